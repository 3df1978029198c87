package org.welletra.DurbinStudent.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.network.JsonFetcher;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple Google Map showing a place-mark at the indicated position and the route to it.
 * If Google Map can't be used at the device, it will show a static google map in a browser.
 */
public class GMapUniLocation extends FragmentActivity {

    /**
     * Static, so the count is shared by every instance of this activity and outlives it; onCreate
     * resets it before each map is shown.
     */
    private static int loadCount = 0; // retry counter for getting my location at onMapLoaded
    private GoogleMap map;
    private LatLng target;
    /**
     * This listener will be invoked when the google-map finished loading.
     * Now it will get my location and then, will get the best route thru data-network only.
     */
    private GoogleMap.OnMapLoadedCallback mapLoadedListener = new GoogleMap.OnMapLoadedCallback() {
        @Override
        public void onMapLoaded() {
            // Counted before the attempt, so the delayed check below allows three attempts in all:
            // counts 1 and 2 schedule a retry, count 3 stops.
            loadCount++;
            try {
                // Returns null while there is no location fix yet; the next line then throws and
                // control falls into the retry path.
                Location myLoc = map.getMyLocation();
                String url = buildDirectionsUrl(myLoc.getLatitude(), myLoc.getLongitude(), target.latitude, target.longitude);
                // The fetch runs off the main thread; the route is drawn from onPostExecute once
                // the JSON arrives.
                new RouteFetchTask().execute(url);

            } catch (Exception e) {
                e.printStackTrace();
                try {
                    // Bound to the looper of the thread running this callback, so the retry runs
                    // on that same thread 250 ms later.
                    final Handler myHandler = new Handler();
                    myHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checked when the delay ends rather than when scheduled, so the third
                            // failure still posts a runnable that does nothing.
                            if (loadCount < 3) {
                                Logger.e("onMapLoaded", "My location getting error, so re-running the method as callback.");
                                mapLoadedListener.onMapLoaded();
                            }
                        }
                    }, 250);
                } catch (StackOverflowError soe) {
                    soe.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    };

    /**
     * Builds the Google Directions API URL to get the route (with alternatives) from API
     *
     * @param fromLat starting point latitude
     * @param fromLong starting point longitude
     * @param toLat ending point latitude
     * @param toLong ending point longitude
     * @return the URL to use
     */
    private String buildDirectionsUrl(double fromLat, double fromLong, double toLat, double toLong) {
        StringBuilder urlToUse = new StringBuilder();
        // Origin and destination go in as "lat,lng" from Double.toString, e.g. "23.7,90.4".
        // alternatives=true may return several routes, but drawRoute uses only the first.
        urlToUse.append("http://maps.googleapis.com/maps/api/directions/json");
        urlToUse.append("?origin=" + Double.toString(fromLat) + "," + Double.toString(fromLong));
        urlToUse.append("&destination=" + Double.toString(toLat) + "," + Double.toString(toLong));
        urlToUse.append("&sensor=false&mode=driving&alternatives=true");
        return urlToUse.toString();
    }

    /**
     * Configures the Map properly
     *
     * @param lati latitude of the passed location
     * @param longi longitude of the passed location
     * @param uName name/title of the passed location
     * @param uAddress address/snippet of the passed location
     * @param gMap reference to the Google Map
     */
    private void setupMap(double lati, double longi, String uName, String uAddress, GoogleMap gMap) {
        map = gMap;
        // A null map means the fragment could not provide one; the activity closes instead of
        // drawing.
        if (map == null) {
            UiUtils.showWarningSnackBar(GMapUniLocation.this, "Google Map is not available!");
            finish();
            return;
        }
        // Must be set before the load callback is registered, because onMapLoaded reads target.
        target = new LatLng(lati, longi);
        // for animating to your destination
        try {
            // Street-level zoom with the camera turned 90 degrees and tilted 40 degrees; a failed
            // animation is logged and setup continues.
            CameraPosition cameraPosition = new CameraPosition.Builder().target(target).zoom(15f).bearing(90).tilt(40).build();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // my location (for the route) needs the location permission; asked for when not granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            map.setMyLocationEnabled(true);
        else
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
        // on complete loading the map, it will draw the route from my location too.
        map.setOnMapLoadedCallback(mapLoadedListener);

        //enable 3D buildings
        map.setBuildingsEnabled(true);
        // add different map options
        try {
            UiSettings uiSettings = map.getUiSettings();
            uiSettings.setZoomControlsEnabled(true);
            uiSettings.setMyLocationButtonEnabled(true); // the my-location button will be seen if my-location enabled!
            uiSettings.setCompassEnabled(true);

            // add ONLY one marker at given coordinates
            map.addMarker(new MarkerOptions().position(target)
                    .title(uName)
                    .snippet(uAddress));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the passed route on the map as poly-line options
     *
     * @param jsonRouteData string of JSON encoded route details
     */
    private void drawRoute(String jsonRouteData) {
        try {
            // Encoded route string from JSon
            List<LatLng> decodedRoute;
            JSONObject jObject = new JSONObject(jsonRouteData);
            //parsing magic ...
            decodedRoute = decodePolyline(jObject.getJSONArray("routes").getJSONObject(0)
                    .getJSONObject("overview_polyline").getString("points"));

            // small line segments are drawn for each small strip of route
            for (int i = 0; i < decodedRoute.size() - 1; i++) {
                LatLng src = decodedRoute.get(i);
                LatLng dest = decodedRoute.get(i + 1);
                map.addPolyline(new PolylineOptions().add(new LatLng(src.latitude, src.longitude),
                        new LatLng(dest.latitude, dest.longitude)).width(5).color(Color.GREEN).geodesic(true));
            }
        } catch (JSONException e) {
            AppUtils.trackCrash(((DurbinApplication) getApplication()),
                    "GMapUniLocation", e, true);
        }
    }

    /**
     * Decoding an encoded poly-line string from JSON-ized content to get the Latitude / Longitude from that.
     * google's algorithm.
     *
     * @param encodedStr JSON-ized string of the encoded poly-line from where lon/lat data will be extracted.
     * @return decoded route details as a list of Lon/Lat pairs
     */
    private List<LatLng> decodePolyline(String encodedStr) {
        // Each point is two values, latitude then longitude, each stored as a difference from the
        // previous point.
        int len = encodedStr.length();
        List<LatLng> decodedPolyPoints = new ArrayList<LatLng>();
        int index = 0;
        int b;
        int shift;
        int result;
        int lat = 0;
        int lng = 0;

        while (index < len) {
            shift = 0;
            result = 0;
            do {
                // Each character carries 5 bits after subtracting 63; a value of 0x20 or more
                // means another chunk follows. A truncated string throws
                // StringIndexOutOfBoundsException, which is not a JSONException and so reaches the
                // catch in onPostExecute.
                b = encodedStr.charAt(index++) - 63;
                result |= (b & 0x1F) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The lowest bit holds the sign: result 2 gives +1, result 1 gives -1, result 3 gives
            // -2.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encodedStr.charAt(index++) - 63;
                result |= (b & 0x1F) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;
            // Coordinates are held as integers in units of 1e-5 degrees; e.g. the single character
            // "A" (65 - 63 = 2) gives a step of +0.00001.
            decodedPolyPoints.add(new LatLng(((double) lat / 100000), ((double) lng / 100000)));
        }
        return decodedPolyPoints;
    }

    /**
     * Check whether GoogleMapApp is installed in the device and Google Play Services is available.
     *
     * @return true if both are there
     */
    private boolean isMapAvailable() {
        try {
            // Throws NameNotFoundException when the maps app is absent, which yields false.
            getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            return isPlayServicesAvailable();
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isPlayServicesAvailable() {
        return GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }

    /**
     * Check for OpenGL ES 2.0 support.
     * if it's supported, then return TRUE, else FALSE
     */
    private boolean isOpenGlSupported() {
        boolean flag = false;
        try {
            ActivityManager mActivityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
            final ConfigurationInfo configurationInfo = mActivityManager.getDeviceConfigurationInfo();
            // The major version sits in the upper 16 bits, so 0x20000 is 2.0 and any later version
            // also passes.
            if (configurationInfo.reqGlEsVersion >= 0x20000) {
                flag = true;
            } else {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        final String uName = intent.getStringExtra("uname");
        final String uAddress = intent.getStringExtra("uaddress");
        // Fallback coordinates, used only when the caller sends no extra.
        final double lati = intent.getDoubleExtra("latti", 23.000011444091797);
        final double longi = intent.getDoubleExtra("longi", 90.00000762939453);

        if (isMapAvailable() && isOpenGlSupported()) { // if the required Google-
            // Map is available at the device, it will show the location of the university
            final int width = (int) (AppUtils.getScreenWidth(GMapUniLocation.this) * 0.80);
            try {
                // Must come before setContentView, which follows below.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setBackgroundDrawable(new ColorDrawable(0));
                getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            } catch (Exception e) {
                e.printStackTrace();
            }

            setContentView(R.layout.gmap_dialog);
            setFinishOnTouchOutside(true);
            // Clears the static retry counter left over from an earlier instance.
            loadCount = 0;

            try {
                getWindow().setBackgroundDrawable(new ColorDrawable(0));
            } catch (Exception e) {
                e.printStackTrace();
            }

            SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.gmapUniLocation);
            // Runs setupMap once the map is ready, with the values read from the intent.
            mapFrag.getMapAsync(gMap -> setupMap(lati, longi, uName, uAddress, gMap));
        } else { // if the required Google-map is not installed at the device or not responding to OpenGL,
            // it will pass the data to any WebBrowser installed at the device.

            final String fileCont = "https://maps.googleapis.com/maps/api/staticmap?" +
                    "center=" + lati + "," + longi + "&" +
                    "zoom=15&" +
                    "size=" + AppUtils.getScreenWidth(this) + "x" + AppUtils.getScreenHeight(this) +
                    "&markers=color:green%7C" +
                    "label:" + uName.charAt(0) + "%7C" + lati + "," + longi;

            // call for default browser
            Intent intnt = new Intent(Intent.ACTION_VIEW);
            // The static-map URL uses %7C, the encoded "|", to separate marker colour, label and
            // position. uName must be non-null and non-empty there, because its first character
            // becomes the marker label.
            intnt.setData(Uri.parse(fileCont));
            startActivity(intnt);
            // Closes this activity so it does not stay behind the browser.
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // removing all map-related references that had been set.
        map = null;
        target = null;

        // removing the existing Fragment if still exists
        try {
            // A commit after state has been saved throws IllegalStateException, which is caught
            // here.
            SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.gmapUniLocation);
            if (mapFrag != null) // if some SupportMapFragment still exists, it will remove it.
            {
                getSupportFragmentManager().beginTransaction().remove(mapFrag).commit();
            }
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
        }
    }

    //Run-time Permission handling starts here ...

    /**
     * Receives the result of the run-time permission request: once granted, my location is enabled
     * and the route is tried again.
     *
     * @param requestCode request-code that initiated the re-call of Activity
     * @param permissions array of needed permissions
     * @param grantResults result of permission-granting attempt
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 101:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && map != null) {
                    map.setMyLocationEnabled(true);
                    loadCount = 0;
                    mapLoadedListener.onMapLoaded();
                }
                break;
        }
    }

    //Run-time Permission handling ends here ...


    /**
     * Task for fetching the route between the passed locations.
     * Requires route in JSON.
     * Calls the drawRoute(string) for drawing map after getting the JSON data
     */
    private class RouteFetchTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urlToUse) {
            // For storing data from web service
            String route = "";
            JsonFetcher routeFetchingUtil = new JsonFetcher();
            try {
                // Fetching the data from web service
                route = routeFetchingUtil.getJSONFromUrl(urlToUse[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the fetch throws, the empty string is returned; it passes the null check in
            // onPostExecute, and the resulting JSONException is reported by drawRoute.
            return route;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Also absorbs non-JSON errors from drawRoute, such as a malformed polyline.
            try {
                if (result != null) {
                    drawRoute(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

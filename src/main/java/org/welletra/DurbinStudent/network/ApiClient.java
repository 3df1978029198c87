/*
 * Sends JSON GET and POST calls to the server through the shared Volley queue and reports each
 * outcome to a ResponseListener as a status code plus a string. Both paths build the URL the same
 * way: a relative path gets AppConstants.baseUrl prepended, the stored api token is appended when
 * asked, and then either a guest path rewrite or a current-seconds stamp may be added. Before
 * queuing, a connectivity check informs the optional InternetListener and, when offline, may show
 * a dialog whose retry re-enters the same method. The overloads funnel into one full getRequest
 * and one full postRequest, whose private helpers parse the status on success or report -110 on
 * error.
 */
package org.welletra.DurbinStudent.network;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request.Priority;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.welletra.DurbinStudent.config.AppConstants;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.StringCipher;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.listener.InternetListener;
import org.welletra.DurbinStudent.listener.RetryListener;
import org.welletra.DurbinStudent.listener.ResponseListener;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "unchecked", "CanBeFinal", "Convert2Lambda" })
public class ApiClient {

    // Log tag used by every log call in this class; getTag hands it to the rest of the package.
    private static final String TAG = "c";

    static String getTag() {
        return TAG;
    }

    //####################################################################################################
    //####################################################################################################
    //============================================= getRequest() ==========================================
    public static void getRequest(final Context context, final String url, final ResponseListener responseListener, Priority requestPriority, boolean token, boolean checkNetBeforeReq) {
         // Passes no InternetListener and isGuestLogin false, and goes through the overload that
         // sets expectsJsonResp to true.
         getRequest(context, url, responseListener, requestPriority, token, checkNetBeforeReq, null, false);
    }

    public static void getRequest(final Context context, final String url, final ResponseListener responseListener,
                                  Priority requestPriority, boolean token, boolean checkNetBeforeReq, InternetListener connectionListener, boolean isLogin) {
       // Forces expectsJsonResp to true, so the reply's status field is read and a reply lacking
       // it is reported as -1.
       getRequest(context, url, responseListener, requestPriority, token, checkNetBeforeReq, true, connectionListener,  isLogin);
    }

    public static void getRequest(final Context context, final String url, final ResponseListener responseListener,
                                  Priority requestPriority, boolean token, boolean checkNetBeforeReq, boolean expectsJsonResp, InternetListener connectionListener) {
        // isGuestLogin defaults to false here, so the guest rewrite is never taken and a current
        // stamp is added whenever token is true.
        getRequest(context, url, responseListener, requestPriority, token, checkNetBeforeReq, expectsJsonResp, connectionListener,  false);
    }

    // Full GET builder that every other getRequest overload ends in; when the device is offline
    // nothing is queued.
    public static void getRequest(final Context context, final String url, final ResponseListener responseListener,
                                  Priority requestPriority, boolean token, boolean checkNetBeforeReq, boolean expectsJsonResp, InternetListener connectionListener, boolean isGuestLogin) {

        String finalUrl = url;

        // Any URL not starting with http is treated as a path relative to AppConstants.baseUrl,
        // e.g. "news/list?" becomes baseUrl + "news/list?".
        if (!url.startsWith("http")){
            finalUrl = AppConstants.baseUrl + url;
        }

        String firstOrPostToken;
        // Picks the token prefix: a URL ending in ? or & takes api_token= directly, any other
        // takes &api_token=, e.g. "list?page=2" becomes "list?page=2&api_token=T".
        if (finalUrl.endsWith("?") || finalUrl.endsWith("&"))
            firstOrPostToken = "api_token=";
        else firstOrPostToken = "&api_token=";

        finalUrl += token ? firstOrPostToken + UserPrefs.getApiToken(context) :"";
        // targetUrl is final so the retry lambda below can capture it.
        final String targetUrl = finalUrl;

        Logger.d(TAG, "isToPromptNet = "+checkNetBeforeReq);

        // Offline path: the listener is told false, and the retry dialog appears only when
        // checkNetBeforeReq is set.
        if (!AppUtils.isNetConnected(context)){
            if (connectionListener != null)
                connectionListener.notifyHasInternet(false);

            Logger.i(TAG, "No internet dialog checking-out  for flag: isToPromptNet="+checkNetBeforeReq);

            // The retry goes through getRequest with the already expanded targetUrl, and
            // always runs with checkNetBeforeReq true and the same isGuestLogin.
            if (checkNetBeforeReq) {
                //Important: pass final variables in LAMBDA
                UiUtils.showNoInternetDialog(context, ()-> getRequest(context, targetUrl, responseListener, requestPriority, token, true, expectsJsonResp, connectionListener, isGuestLogin));
            }
            // Returning here means responseListener gets no callback for this attempt; only a
            // retry from the dialog can lead to one.
            return;
        } else if (connectionListener != null)
            connectionListener.notifyHasInternet(true);

        //#########################################################################################
        //============================ GET request started ===========================================
        //#########################################################################################

        String urlToReq = targetUrl;
        // Guest calls made while no user is logged in have every "/api" in the URL replaced by
        // "/guest", e.g. baseUrl/api/news becomes baseUrl/guest/news, and no current stamp is
        // added.
        if (isGuestLogin && !UserPrefs.isLoggedIn(context)){
            urlToReq = urlToReq.replace("/api", "/guest");
        } else {
            // Otherwise a current parameter holding Unix time in seconds is appended only when the
            // token was requested, joined with & if a query already exists and ? if not; e.g. at
            // 1234567890123 ms it adds current=1234567890.
            if (token && urlToReq.contains("?"))
                urlToReq += "&current=" + ((int) ((long) System.currentTimeMillis() / 1000));
            else if (token)
                urlToReq += "?current=" + ((int) ((long) System.currentTimeMillis() / 1000));
        }
        // FINAL_URL is both the URL that is logged (masked) and the one requested.
        final String FINAL_URL = urlToReq;

        // The api token is masked before the URL is logged
        Logger.e(TAG + " :: GET :", "URL = " + FINAL_URL.replaceAll("api_token=[^&]*", "api_token=***"));

        // Method 0 is GET
        JsonObjectRequest request = new JsonObjectRequest(0, FINAL_URL, null,
                response -> deliverJsonResponse(expectsJsonResp, responseListener, response),
                errorResponse -> reportVolleyError(context, responseListener, errorResponse)) {
            // Returned as the Content-Type header below; the GET itself is built with a null JSON
            // body.
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            // Volley takes higher-priority requests from its queue first; the caller's priority is
            // returned unchanged.
            @Override
            public Priority getPriority() {
                return requestPriority ;
            }

            @Override
            public Map<String, String> getHeaders() {
                // Volley asks for headers when it sends the request, so the map is rebuilt each
                // time and carries the string from AppUtils.getDeviceDetailsJSONString under the
                // device key.
                Map<String, String> params = new HashMap<>();
                //Header
                params.put("Content-Type", getBodyContentType());

                //Params sending device info
                params.put("device", AppUtils.getDeviceDetailsJSONString(context));

                return params;
            }
        };

        // Adding request to request queue
        request.setRetryPolicy(new DefaultRetryPolicy(1000 * 60, 1, 1.0f));
        // The policy above gives a 60 000 ms timeout and one retry with backoff 1.0, so the retry
        // also waits 60 000 ms; the request then joins the process-wide queue held by
        // VolleySingleton.
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }


    //================================================================================================================================
    // The convenience overloads below all use NORMAL priority and send the api token.
    public static void getRequest(final Context context, final String url, final ResponseListener responseListener, InternetListener connectionListener) {
        // Sends the token, checks the network first and shows the retry dialog when offline; the
        // reply's status field is parsed.
        getRequest(context, url, responseListener, Priority.NORMAL, true, true, connectionListener, false);
    }

    public static void getRequest(final Context context, final String url, final ResponseListener responseListener, InternetListener connectionListener, boolean expectsJsonResp) {
        // Same as the overload above but lets the caller set expectsJsonResp; with false the
        // status reported is always 1.
        getRequest(context, url, responseListener, Priority.NORMAL, true, true, expectsJsonResp, connectionListener, false);
    }

    public static void getRequest(final Context context, final String url, final ResponseListener responseListener, InternetListener connectionListener, boolean expectsJsonResp, boolean isGuestLogin) {
        getRequest(context, url, responseListener, Priority.NORMAL, true, true, expectsJsonResp, connectionListener, isGuestLogin);
    }

    // Lets the caller skip the offline dialog; the InternetListener is still told about
    // connectivity.
    public static void getRequest(final Context context, final String url, final ResponseListener responseListener, boolean checkNetBeforeReq, InternetListener connectionListener) {
        getRequest(context, url, responseListener, Priority.NORMAL, true, checkNetBeforeReq, connectionListener, false);
    }

    public static void getRequest(final Context context, final String url, final ResponseListener responseListener, boolean checkNetBeforeReq, InternetListener connectionListener, boolean isGuestLogin) {
        getRequest(context, url, responseListener, Priority.NORMAL, true, checkNetBeforeReq, connectionListener, isGuestLogin);
    }

    //===========================================================================================================================================
    //============================================================ POST REQUEST =================================================================
    //===========================================================================================================================================
    public static void postRequest(final Context context, final String url, Map<String, String> params, ResponseListener responseListener) {
        // A requestCode of -1 goes into the req_code body field; the api token is sent and the
        // network check with its dialog is on.
        postRequest(context, url, -1, params, responseListener, Priority.NORMAL, true);
    }

    public static void postRequest(final Context context, final String url, Map<String, String> params, ResponseListener responseListener, boolean expectApiToken) {
        // Same as above but the caller decides whether the api token is appended to the URL.
        postRequest(context, url, -1, params, responseListener, Priority.NORMAL, expectApiToken);
    }

    public static void postRequest(final Context context, final String url, HashMap<String, String> params, ResponseListener responseListener, boolean expectApiToken, InternetListener connectionListener) {
        postRequest(context, url, -1, params, responseListener, Priority.NORMAL, expectApiToken, true, connectionListener);
    }

    public static void postRequest(final Context context, final String url, HashMap<String, String> params, ResponseListener responseListener, InternetListener connectionListener) {
        postRequest(context, url, -1, params, responseListener, Priority.NORMAL, true, true, connectionListener);
    }

    public static void postRequest(final Context context, final String url, HashMap<String, String> params, ResponseListener responseListener, InternetListener connectionListener, boolean isGuestLogin) {
        postRequest(context, url, -1, params, responseListener, Priority.NORMAL, true, true, connectionListener, isGuestLogin);
    }

    public static void postRequest(final Context context, final String url, int requestCode, Map<String, String> params, ResponseListener responseListener, Priority requestPriority, boolean expectsApiToken) {
        // checkNetBeforeReq defaults to true.
        postRequest(context, url, requestCode, params, responseListener, requestPriority, expectsApiToken, true);
    }

    public static void postRequest(final Context context, final String url, int requestCode, Map<String, String> params, ResponseListener responseListener, Priority requestPriority, boolean expectsApiToken, boolean checkNetBeforeReq) {
        postRequest(context, url, requestCode, params, responseListener, requestPriority, expectsApiToken, checkNetBeforeReq, null);
    }

    public static void postRequest(final Context context, final String url, final int requestCode, final Map<String, String> params, final ResponseListener responseListener, Priority requestPriority, boolean expectsApiToken, final boolean checkNetBeforeReq, InternetListener connectionListener) {
        // isLogin defaults to false, so the guest rewrite is never taken and a current stamp is
        // always added.
        postRequest(context, url, requestCode, params, responseListener, requestPriority, expectsApiToken, checkNetBeforeReq, connectionListener, false);
    }

    // Full POST builder; unlike GET, the current stamp is added whenever the guest rewrite is not
    // taken, even with no token, and the body is a JSON object of base fields merged with params.
    public static void postRequest(final Context context, final String url, final int requestCode, final Map<String, String> params, final ResponseListener responseListener,
                                   Priority requestPriority, boolean expectsApiToken, final boolean checkNetBeforeReq, InternetListener connectionListener, final boolean isLogin) {

        String finalUrl = url;

        // Same base-URL and token-prefix rules as getRequest.
        if (!url.startsWith("http")){
            finalUrl = AppConstants.baseUrl + url;
        }

        String firstOrPostToken;
        if (finalUrl.endsWith("?") || finalUrl.endsWith("&"))
            firstOrPostToken = "api_token=";
        else firstOrPostToken = "&api_token=";

        finalUrl += expectsApiToken ? firstOrPostToken + UserPrefs.getApiToken(context) :"";
        final String requestUrl = finalUrl;


        // Offline path: the listener is told false and nothing is queued, so responseListener is
        // not called for this attempt.
        if (!AppUtils.isNetConnected(context)){
            if (connectionListener != null)
                connectionListener.notifyHasInternet(false);

            if (checkNetBeforeReq){
                // The retry re-runs the full postRequest with the already expanded requestUrl and
                // checkNetBeforeReq forced to true, keeping requestCode, params and isLogin.
                UiUtils.showNoInternetDialog(context, new RetryListener() {
                    @Override
                    public void retry() {
                        postRequest(context, requestUrl, requestCode, params, responseListener, requestPriority, expectsApiToken, true, connectionListener, isLogin);
                    }
                });
            }
            return;
        } else if (connectionListener != null)
            connectionListener.notifyHasInternet(true);


        String urlToReq = requestUrl;
        // Guest rewrite applies only when isLogin is set and nobody is logged in, e.g.
        // baseUrl/api/login becomes baseUrl/guest/login; otherwise a current= seconds stamp is
        // appended using & or ? as for GET.
        if (isLogin && !UserPrefs.isLoggedIn(context))
            urlToReq = urlToReq.replace("/api", "/guest");
        else {
            if (urlToReq.contains("?"))
                urlToReq += "&current="+((int) (System.currentTimeMillis() / 1000));
            else
                urlToReq += "?current="+((int) (System.currentTimeMillis() / 1000));
        }


        final String FINAL_URL = urlToReq;
        // The api token is masked before the URL is logged
        final String loggedUrl = FINAL_URL.replaceAll("api_token=[^&]*", "api_token=***");
        Logger.e(TAG + " :: POST :", "URL = " + loggedUrl);
        // Also logs the masked URL after passing it through StringCipher.cipher.
        Logger.w(TAG + " :: CIPHER :", "URL = " + StringCipher.cipher(loggedUrl));

        // Build JSONObject parameters
        JSONObject requestParams = buildJsonParams(context, requestCode, params);

        // Method 1 is POST
        JsonObjectRequest request = new JsonObjectRequest(1, FINAL_URL, requestParams,
                response -> deliverResponse(responseListener, response),
                errorResponse -> reportVolleyErrorDetailed(context, responseListener, errorResponse)) {
            @Override
            public Map<String, String> getHeaders() {
                // Content-Type comes from Volley's JsonRequest, which reports application/json
                // with utf-8; the device string is sent as a header as well as inside the body.
                Map<String, String> params = new HashMap<>();
                //Header
                params.put("Content-Type", getBodyContentType());

                //Params sending device info
                params.put("device", AppUtils.getDeviceDetailsJSONString(context));

                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // Builds the same merged map as buildJsonParams: base fields first, then caller
                // params replace any with the same key.
                Map<String, String> baseParams = buildBaseParams(context, requestCode);
                for (Map.Entry<String, String> entry : baseParams.entrySet()) {
                    Logger.i(TAG, "Request value entry: ( " + entry.getKey() + ", " + entry.getValue() + " )");
                }
                if (params != null)
                    for (Map.Entry<String, String> keyValue : params.entrySet()) {
                        Logger.i(TAG, "Request value entry: ( " + keyValue.getKey() + ", " + keyValue.getValue() + " )");
                        baseParams.put(keyValue.getKey(), keyValue.getValue());
                    }
                return baseParams;
            }

            @Override
            public Priority getPriority() {
                return requestPriority;
            }
        };

        // Adding request to request queue
        request.setRetryPolicy(new DefaultRetryPolicy(1000 * 60, 2, 1.0f));
        // The policy above gives a 60 000 ms timeout and up to two retries with backoff 1.0, so
        // one POST may be sent three times.
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }



    //============================================= HELPER METHODS ==================================================
    private static void reportVolleyErrorDetailed(Context context, ResponseListener responseListener, VolleyError errorResponse) {
        // Logs what the error carries, then always reports -110 with a fixed message; the try
        // keeps a failure while logging or toasting from skipping that callback.
        try {

            if (errorResponse != null) {
                // A timeout additionally shows a long toast in the given context.
                if (errorResponse instanceof TimeoutError)
                    Toast.makeText(context, "Network Time-out!", Toast.LENGTH_LONG).show();

                int responseCode = -1;
                byte[] data = null;
                NetworkResponse netResp = errorResponse.networkResponse;
                if (netResp != null) {
                    responseCode = netResp.statusCode;
                    data = netResp.data;
                } else {
                    // With no network response (for example on a timeout or lost connection) a
                    // one-byte placeholder keeps the length in the log line below from failing.
                    data = new byte[1];
                }

                Logger.e(TAG, "Background_API_Request : Error : toString=" + errorResponse.toString()
                        + ", net response code=" + ((netResp != null) ? responseCode : "null")
                        + ", NetResponse data length = " + data.length
                );

            } else {
                Logger.e(TAG, "onErrorResponse : Even halar-bai VolleyError is also null (>_<)");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // -110 marks a failed request, distinct from the -1 used when a reply arrives but its
        // status cannot be read.
        responseListener.onResponse(-110, "API Response error! Check connection & tried URL ...");
    }



    // POST success path: forwards the status field read by AppUtils.getIntJ, with -1 given as its
    // default, together with the full JSON text.
    private static void deliverResponse(ResponseListener responseListener, JSONObject response) {

        String responseStr = response.toString();
        Logger.i(TAG, "Background_API_Request : Response got: " + responseStr);

        try {
            int status = AppUtils.getIntJ(response, "status", -1);
            responseListener.onResponse(status, response.toString());

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while reading the status or inside the listener's own onResponse leads
            // to a second call with -1 and the same text.
            responseListener.onResponse(-1, responseStr);

        }
    }




    //========================== getRequest() helper methods =============================
    private static void deliverJsonResponse(boolean expectsJsonResp, ResponseListener responseListener, JSONObject response) {
        // GET success path: when expectsJsonResp is false the status is fixed at 1 and the body is
        // not inspected.
        String responseStr = response.toString();
        Logger.i(TAG, "Background_API_Request : Response got: " + responseStr);

        try {
            int status = 1;
            // getInt throws JSONException when status is missing or not numeric, which is reported
            // as -1 with the raw text.
            if (expectsJsonResp)
                status = response.getInt("status");

            Logger.i(TAG, "GET :: Returning response : status=" + status + ", response=" + responseStr);
            responseListener.onResponse(status, responseStr);
        } catch (JSONException e) {
            e.printStackTrace();
            responseListener.onResponse(-1, responseStr);
        }
    }




    // Error path for GET with the same logging, toast and fixed -110 report as
    // reportVolleyErrorDetailed.
    private static void reportVolleyError(Context context, ResponseListener responseListener, VolleyError errorResponse) {
        try {
            if (errorResponse != null) {

                if (errorResponse instanceof TimeoutError)
                    Toast.makeText(context, "Network Time-out!", Toast.LENGTH_LONG).show();

                int responseCode = -1;
                byte[] data = null;
                NetworkResponse netResp = errorResponse.networkResponse;
                if (netResp != null) {
                    responseCode = netResp.statusCode;
                    data = netResp.data;
                } else {
                    data = new byte[1];
                }

                Logger.e(TAG, "Background_API_Request : Error : toString=" + errorResponse.toString()
                        + ", net response code=" + ((netResp != null) ? responseCode : "null")
                        + ", NetResponse data length = " + data.length
                );

            } else {
                Logger.e(TAG, "onErrorResponse : Even halar-bai VolleyError is also null (>_<)");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        responseListener.onResponse(-110, "API Response error! Check connection & tried URL ...");
    }



    // Merges buildBaseParams with the caller's params, caller values replacing base ones on equal
    // keys (a params entry for uid overrides the stored user id), then copies each pair into the
    // JSONObject sent as the POST body.
    private static JSONObject buildJsonParams(final Context context, final int requestCode, Map<String, String> params) {
        Map<String, String> finalParams = buildBaseParams(context, requestCode);
        for (Map.Entry<String, String> entry : finalParams.entrySet()) {
            Logger.i(TAG, "Request value entry: ( " + entry.getKey() + ", " + entry.getValue() + " )");
        }

        // A null params map leaves only the base fields.
        if (params != null)
            for (Map.Entry<String, String> keyValue : params.entrySet()) {
                Logger.i(TAG, "Request value entry: ( " + keyValue.getKey() + ", " + keyValue.getValue() + " )");
                finalParams.put(keyValue.getKey(), keyValue.getValue());
            }

        JSONObject requestParams = new JSONObject();

        for (Map.Entry<String, String> entry : finalParams.entrySet()) {
            // A pair whose put throws is skipped after printing its stack trace; the rest of the
            // object is still built.
            try {
                requestParams.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return requestParams;
    }




    //Getting Basic Params for RequestParams of API calls
    private static Map<String, String> buildBaseParams(Context context, int requestCode) {

        // Fields every POST body starts with: uid from UserPrefs, req_code as given (-1 from the
        // short overloads), and the device string also sent as a header.
        Map<String, String> params = new HashMap<>();
        params.put("uid", "" + UserPrefs.getUserID(context));
        params.put("req_code", "" + requestCode);

        params.put("device", AppUtils.getDeviceDetailsJSONString(context));

        return params;
    }





}

/*
 * Stands in for the project's missing config.AppUtils: the app-wide static helpers its callers
 * use (JSON getters with safe defaults, parsing and validation, device and network facts, view
 * animations, text and time formatting, images and files, notifications and page tracking).
 * Only the members the code calls are here. Times from the server are "yyyy-MM-dd HH:mm:ss" in
 * the device's time zone.
 */
package org.welletra.DurbinStudent.config;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.activity.ForumDetailsActivity;
import org.welletra.DurbinStudent.activity.NewsDetailsActivity;
import org.welletra.DurbinStudent.activity.NotificationActivity;
import org.welletra.DurbinStudent.activity.SplashScreen;
import org.welletra.DurbinStudent.activity.TutorialList;
import org.welletra.DurbinStudent.listener.Notifier;
import org.welletra.DurbinStudent.model.VideoItem;

public final class AppUtils {

    private static final String TAG = AppUtils.class.getSimpleName();

    /** The format of the server's date-time strings ("created_at" and the like). */
    private static final String SERVER_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String[] EXTRA_TIME_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /** Name prefix and suffix of a partial download in the video cache folder. */
    private static final String TEMP_DOWNLOAD_PREFIX = ".dl_";
    private static final String TEMP_DOWNLOAD_SUFFIX = ".tmp";
    /** The decrypted copy a player writes next to the videos (TutEncPlayActivity). */
    private static final String PLAYER_TEMP_FILE = ".config";

    /** Running expand/collapse animations, so a new one on the same view cancels the old. */
    private static final Map<View, ValueAnimator> runningAnimations = new WeakHashMap<>();

    private AppUtils() {
    }

    // ------------------------------------------------------------------ JSON getters

    private static boolean hasValue(JSONObject object, String key) {
        return object != null && key != null && object.has(key) && !object.isNull(key);
    }

    public static int getIntJ(JSONObject object, String key) {
        return getIntJ(object, key, 0);
    }

    /**
     * Numbers and numeric strings are read; a missing key, a null value, a null object or any
     * other value gives defValue.
     */
    public static int getIntJ(JSONObject object, String key, int defValue) {
        if (!hasValue(object, key)) return defValue;
        try {
            return object.getInt(key);
        } catch (JSONException e) {
            return defValue;
        }
    }

    public static long getLongJ(JSONObject object, String key) {
        return getLongJ(object, key, 0L);
    }

    public static long getLongJ(JSONObject object, String key, long defValue) {
        if (!hasValue(object, key)) return defValue;
        try {
            return object.getLong(key);
        } catch (JSONException e) {
            return defValue;
        }
    }

    public static double getDoubleJ(JSONObject object, String key) {
        return getDoubleJ(object, key, 0d);
    }

    public static double getDoubleJ(JSONObject object, String key, double defValue) {
        if (!hasValue(object, key)) return defValue;
        try {
            return object.getDouble(key);
        } catch (JSONException e) {
            return defValue;
        }
    }

    /** Never null: a missing key or a JSON null gives "". */
    public static String getStringJ(JSONObject object, String key) {
        return getStringJ(object, key, "");
    }

    public static String getStringJ(JSONObject object, String key, String defValue) {
        if (!hasValue(object, key)) return defValue;
        try {
            return object.getString(key);
        } catch (JSONException e) {
            return defValue;
        }
    }

    public static boolean getBooleanJ(JSONObject object, String key) {
        return getBooleanJ(object, key, false);
    }

    /**
     * Accepts true/false, the strings "true"/"false" and "1"/"0", and numbers (non-zero is
     * true), since the server sends flags in either form.
     */
    public static boolean getBooleanJ(JSONObject object, String key, boolean defValue) {
        if (!hasValue(object, key)) return defValue;
        Object value = object.opt(key);
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof Number) return ((Number) value).doubleValue() != 0;
        if (value instanceof String) {
            String s = ((String) value).trim();
            if (s.equalsIgnoreCase("true")) return true;
            if (s.equalsIgnoreCase("false")) return false;
            try {
                return Double.parseDouble(s) != 0;
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }

    /** Null when the key is missing, holds null or holds no object. */
    public static JSONObject getJSONObjectJ(JSONObject object, String key) {
        if (!hasValue(object, key)) return null;
        return object.optJSONObject(key);
    }

    /** Never null: an empty array when the key is missing or holds no array. */
    public static JSONArray getJSONArrayJ(JSONObject object, String key) {
        if (!hasValue(object, key)) return new JSONArray();
        JSONArray array = object.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }

    /** The non-null entries of the array as strings, in order; an empty list for null. */
    public static ArrayList<String> parseStringList(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        if (array == null) return list;
        for (int i = 0; i < array.length(); i++) {
            if (!array.isNull(i)) list.add(array.optString(i));
        }
        return list;
    }

    // ------------------------------------------------------------------ parsing

    public static int parseInt(String text, int defValue) {
        if (text == null) return defValue;
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /** "true"/"false" in any case and "1"/"0"; anything else gives defValue. */
    public static boolean parseBoolean(String text, boolean defValue) {
        if (text == null) return defValue;
        String s = text.trim();
        if (s.equalsIgnoreCase("true") || s.equals("1")) return true;
        if (s.equalsIgnoreCase("false") || s.equals("0")) return false;
        return defValue;
    }

    /** True for null, "" and blank text. */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    // ------------------------------------------------------------------ validation

    /**
     * A user id has at least 2 characters: letters, digits, '.', '_' or '-', no spaces. On
     * failure the field gets the error and the focus.
     */
    public static boolean isUserIdCorrect(EditText field) {
        if (field == null) return false;
        String userId = field.getText() == null ? "" : field.getText().toString();
        String error = null;
        if (userId.trim().length() < 2) {
            error = "User-Id must have at least 2 characters!";
        } else if (!userId.matches("[A-Za-z0-9._-]+")) {
            error = "User-Id can have only English letters, digits, '.', '_' and '-' (no space)!";
        }
        if (error != null) {
            field.setError(error);
            field.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * False when a word of the name (split at anything but letters and digits), or the whole
     * name without spaces, is one of AppConstants.reservedNames, ignoring case.
     */
    public static boolean isNameNotReserved(String name) {
        if (name == null) return true;
        String lower = name.toLowerCase(Locale.US);
        String joined = lower.replaceAll("\\s+", "");
        for (String reserved : AppConstants.reservedNames) {
            if (joined.equals(reserved)) return false;
            for (String word : lower.split("[^\\p{L}\\p{N}]+")) {
                if (word.equals(reserved)) return false;
            }
        }
        return true;
    }

    /**
     * A phone number with its country code: digits only (a leading '+' is allowed), 8 to 15 of
     * them. A Bangladeshi number (880...) must be 880 + 1[3-9] + 8 digits.
     */
    public static boolean isPhoneNumberValid(String phone) {
        if (phone == null) return false;
        String p = phone.trim();
        if (p.startsWith("+")) p = p.substring(1);
        if (!p.matches("[0-9]{8,15}")) return false;
        if (p.startsWith("880")) return p.matches("8801[3-9][0-9]{8}");
        return true;
    }

    /** A GrameenPhone mobile number (017 or 013): 017XXXXXXXX, 88017XXXXXXXX, +88017... or 17XXXXXXXX. */
    public static boolean isGPNumberValid(String phone) {
        if (phone == null) return false;
        String p = phone.trim();
        if (p.startsWith("+")) p = p.substring(1);
        return p.matches("(880|0)?1[37][0-9]{8}");
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /** True when the text is not empty and has only the digits 0-9. */
    public static boolean isNumberOnly(String text) {
        return text != null && text.matches("[0-9]+");
    }

    /** One of the classes the app offers (AppConstants.classLevelNumbers). */
    public static boolean isUserClassValid(int userClass) {
        for (int c : AppConstants.classLevelNumbers) {
            if (c == userClass) return true;
        }
        return false;
    }

    /** One of the groups (streams) the app offers (AppConstants.streamIds). */
    public static boolean isUserGroupValid(int userGroup) {
        for (int g : AppConstants.streamIds) {
            if (g == userGroup) return true;
        }
        return false;
    }

    /** SSC (9-11) and HSC (12-19) classes are split into groups; the others are not. */
    public static boolean isUserClassHasGroup(int userClass) {
        return userClass >= 9 && userClass < 20;
    }

    // ------------------------------------------------------------------ network and device

    public static boolean isNetConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) return null;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            Logger.e(TAG, "No network state permission", e);
            return null;
        }
    }

    /**
     * The Wi-Fi MAC address. Android 6+ hides it (02:00:00:00:00:00), so then the wlan0
     * interface's address is tried, and last the device's ANDROID_ID, so that each device still
     * sends its own value. "" when nothing is available.
     */
    public static String getDeviceMAC(Context context) {
        String mac = null;
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo info = wifiManager.getConnectionInfo();
                if (info != null) mac = info.getMacAddress();
            }
        } catch (Exception e) {
            Logger.w(TAG, "Wi-Fi MAC not readable: " + e);
        }
        if (!isUsableMac(mac)) mac = getInterfaceMac("wlan0");
        if (!isUsableMac(mac)) {
            try {
                mac = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                mac = null;
            }
        }
        return mac == null ? "" : mac;
    }

    private static boolean isUsableMac(String mac) {
        return mac != null && mac.length() > 0 && !mac.equals("02:00:00:00:00:00")
                && !mac.equals("00:00:00:00:00:00");
    }

    private static String getInterfaceMac(String name) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.getName().equalsIgnoreCase(name)) continue;
                byte[] bytes = nif.getHardwareAddress();
                if (bytes == null) return null;
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) {
                    if (sb.length() > 0) sb.append(':');
                    sb.append(String.format(Locale.US, "%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            Logger.w(TAG, "Interface MAC not readable: " + e);
        }
        return null;
    }

    /**
     * The first non-loopback address of the device, IPv4 when useIPv4 is true, else IPv6
     * (without its zone suffix). "" when there is none.
     */
    public static String getDeviceIp(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address.isLoopbackAddress()) continue;
                    String host = address.getHostAddress();
                    if (host == null) continue;
                    boolean isIPv4 = host.indexOf(':') < 0;
                    if (useIPv4 && isIPv4) return host;
                    if (!useIPv4 && !isIPv4) {
                        int zone = host.indexOf('%');
                        return (zone < 0 ? host : host.substring(0, zone)).toUpperCase(Locale.US);
                    }
                }
            }
        } catch (Exception e) {
            Logger.w(TAG, "IP address not readable: " + e);
        }
        return "";
    }

    /**
     * A one-line JSON object describing the device and app: brand, manufacturer, model, device,
     * os_version, sdk, app_version, app_version_code.
     */
    public static String getDeviceDetailsJSONString(Context context) {
        JSONObject details = new JSONObject();
        try {
            details.put("brand", Build.BRAND);
            details.put("manufacturer", Build.MANUFACTURER);
            details.put("model", Build.MODEL);
            details.put("device", Build.DEVICE);
            details.put("os_version", Build.VERSION.RELEASE);
            details.put("sdk", Build.VERSION.SDK_INT);
            if (context != null) {
                try {
                    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    details.put("app_version", info.versionName);
                    details.put("app_version_code", info.versionCode);
                } catch (Exception e) {
                    Logger.w(TAG, "App version not readable: " + e);
                }
            }
        } catch (JSONException e) {
            Logger.e(TAG, "Device details not built", e);
        }
        return details.toString();
    }

    /**
     * True when Google Play services (needed for the fight pushes) are usable; otherwise false
     * and only a log line.
     */
    public static boolean isGooglePlayServiceAvailable(Activity activity) {
        try {
            int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
            if (code == ConnectionResult.SUCCESS) return true;
            Logger.w(TAG, "Google Play services not available, code " + code);
        } catch (Exception e) {
            Logger.e(TAG, "Google Play services check failed", e);
        }
        return false;
    }

    /** The device's Bluetooth name, else its address, else "Unknown device". */
    public static String getBtDeviceName(BluetoothDevice device) {
        if (device == null) return "Unknown device";
        try {
            String name = device.getName();
            if (!isEmpty(name)) return name;
            return device.getAddress();
        } catch (SecurityException e) {
            return "Unknown device";
        }
    }

    /** This device's Bluetooth name, else the phone model. */
    public static String getBtDeviceName(BluetoothAdapter adapter) {
        if (adapter != null) {
            try {
                String name = adapter.getName();
                if (!isEmpty(name)) return name;
            } catch (SecurityException e) {
                Logger.w(TAG, "Bluetooth name not readable: " + e);
            }
        }
        return Build.MODEL;
    }

    // ------------------------------------------------------------------ views

    private static boolean canAnimate(View v) {
        return v.getParent() instanceof View && ((View) v.getParent()).getWidth() > 0
                && v.getWindowToken() != null;
    }

    private static void cancelRunning(View v) {
        ValueAnimator running = runningAnimations.remove(v);
        if (running != null) running.cancel();
    }

    /**
     * Shows the view, growing its height from 0 to its wrapped height when it is on screen. At
     * the end its layout height is back to what the layout set.
     */
    public static void expand(final View v) {
        if (v == null) return;
        cancelRunning(v);
        final ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp == null || v.getVisibility() == View.VISIBLE || !canAnimate(v)) {
            v.setVisibility(View.VISIBLE);
            return;
        }
        final int originalHeight = lp.height;
        int parentWidth = ((View) v.getParent()).getWidth();
        v.measure(View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = originalHeight > 0 ? originalHeight : v.getMeasuredHeight();
        lp.height = 1;
        v.setVisibility(View.VISIBLE);
        v.requestLayout();
        ValueAnimator animator = ValueAnimator.ofInt(1, Math.max(1, targetHeight));
        animator.setDuration(animationDuration(v, targetHeight));
        animator.addUpdateListener(animation -> {
            lp.height = (int) animation.getAnimatedValue();
            v.requestLayout();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                lp.height = originalHeight;
                v.requestLayout();
                runningAnimations.remove(v);
            }
        });
        runningAnimations.put(v, animator);
        animator.start();
    }

    /**
     * Shrinks the view's height to 0 when it is on screen, then hides it (GONE) and puts its
     * layout height back.
     */
    public static void collapse(final View v) {
        if (v == null) return;
        cancelRunning(v);
        final ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp == null || v.getVisibility() != View.VISIBLE || !canAnimate(v) || v.getHeight() <= 0) {
            v.setVisibility(View.GONE);
            return;
        }
        final int originalHeight = lp.height;
        final int initialHeight = v.getHeight();
        ValueAnimator animator = ValueAnimator.ofInt(initialHeight, 0);
        animator.setDuration(animationDuration(v, initialHeight));
        animator.addUpdateListener(animation -> {
            lp.height = (int) animation.getAnimatedValue();
            v.requestLayout();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                v.setVisibility(View.GONE);
                lp.height = originalHeight;
                v.requestLayout();
                runningAnimations.remove(v);
            }
        });
        runningAnimations.put(v, animator);
        animator.start();
    }

    /** About 1 ms per dp of height, kept between 150 and 400 ms. */
    private static long animationDuration(View v, int heightPx) {
        float density = v.getResources().getDisplayMetrics().density;
        long ms = (long) (heightPx / (density <= 0 ? 1 : density));
        return Math.max(150, Math.min(400, ms));
    }

    /**
     * Makes the view shrink a little while pressed (a Rebound spring) and run the action on a
     * click, so a click made without touches (performClick) runs it too.
     */
    public static void setupSpringSystem(final View view, final Notifier action) {
        if (view == null) return;
        final Spring spring = SpringSystem.create().createSpring();
        spring.setSpringConfig(new SpringConfig(300, 12));
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring s) {
                float scale = 1f - (float) s.getCurrentValue() * 0.12f;
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
        });
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    spring.setEndValue(1);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    spring.setEndValue(0);
                    break;
                default:
                    break;
            }
            return false;
        });
        view.setOnClickListener(v -> {
            if (action != null) action.onNotify();
        });
    }

    public static int getColor(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }

    public static Drawable getDrawable(Context context, int drawableResId) {
        return ContextCompat.getDrawable(context, drawableResId);
    }

    public static SpannableString getUnderlinedString(String text) {
        String s = text == null ? "" : text;
        SpannableString underlined = new SpannableString(s);
        underlined.setSpan(new UnderlineSpan(), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return underlined;
    }

    /**
     * Joins the parts with single spaces and makes every other part bold: the parts at even
     * positions when firstBold is true, else those at odd positions.
     */
    public static SpannableString getAlteredBoldStr(String[] parts, boolean firstBold) {
        if (parts == null) return new SpannableString("");
        StringBuilder sb = new StringBuilder();
        int[] starts = new int[parts.length];
        int[] ends = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) sb.append(' ');
            starts[i] = sb.length();
            sb.append(parts[i] == null ? "" : parts[i]);
            ends[i] = sb.length();
        }
        SpannableString text = new SpannableString(sb.toString());
        for (int i = 0; i < parts.length; i++) {
            boolean bold = (i % 2 == 0) == firstBold;
            if (bold && ends[i] > starts[i]) {
                text.setSpan(new StyleSpan(Typeface.BOLD), starts[i], ends[i], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        View focus = activity.getCurrentFocus();
        if (focus == null) focus = activity.getWindow().getDecorView();
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /** Screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Screen height in pixels. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The smaller of the screen's width and height, in pixels. */
    public static int getScreenMinHW(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public static boolean isDevicePortrait(Resources resources) {
        return resources.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Starts the activity with the "bgTransition" shared element (the caller's R.id.bg view)
     * when there is one, as the main menu does; otherwise plainly.
     */
    public static void startActivityWithBgTransition(Activity activity, Intent intent) {
        View bg = activity.findViewById(R.id.bg);
        if (bg != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, bg, "bgTransition");
            activity.startActivity(intent, options.toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    // ------------------------------------------------------------------ text

    /** The number written with Bengali digits, e.g. 125 gives "১২৫". */
    public static String getBengaliNumberStr(long number) {
        String digits = String.valueOf(number);
        StringBuilder sb = new StringBuilder(digits.length());
        for (int i = 0; i < digits.length(); i++) {
            char c = digits.charAt(i);
            if (c >= '0' && c <= '9') sb.append(AppConstants.bengaliDigits[c - '0']);
            else sb.append(c);
        }
        return sb.toString();
    }

    /**
     * The class label as UserPrefs.getUserClassStr builds it: 5-8 are "Class N", 9-11 SSC,
     * 12-19 HSC, 20 Mentor; "" for other values.
     */
    public static String getUserClassName(int userClass, boolean bengali) {
        String[] names = bengali ? AppConstants.classLevelsBengali : AppConstants.classLevels;
        int index;
        if (userClass >= 5 && userClass <= 9) index = userClass - 5;
        else if (userClass >= 10 && userClass < 12) index = 4;
        else if (userClass >= 12 && userClass < 20) index = 5;
        else if (userClass == 20) index = 6;
        else return "";
        return names[index];
    }

    /** The English class label (see getUserClassName). */
    public static String getUserClassText(int userClass) {
        return getUserClassName(userClass, false);
    }

    /** The group (stream) name for group 1-3; "" for other values. */
    public static String getUserGroupName(int userGroup, boolean bengali) {
        for (int i = 0; i < AppConstants.streamIds.length; i++) {
            if (AppConstants.streamIds[i] == userGroup) {
                return bengali ? AppConstants.streamsBengali[i] : AppConstants.streams[i];
            }
        }
        return "";
    }

    /** "HSC (Science)" for a class with groups and a valid group, else the class label. */
    public static String getClassGroupText(int userClass, int userGroup, boolean bengali) {
        String className = getUserClassName(userClass, bengali);
        if (isUserClassHasGroup(userClass) && isUserGroupValid(userGroup)) {
            return className + " (" + getUserGroupName(userGroup, bengali) + ")";
        }
        return className;
    }

    /** Short count: 999, 1.2K, 12K, 123K, 1.5M ... */
    public static String get3LetterFormattedCount(int count) {
        if (count < 0) return "-" + get3LetterFormattedCount(-Math.max(count, -Integer.MAX_VALUE));
        if (count < 1000) return String.valueOf(count);
        String[] units = {"K", "M", "B"};
        double value = count;
        int unit = -1;
        while (value >= 1000 && unit < units.length - 1) {
            value /= 1000;
            unit++;
        }
        if (value < 10) {
            String s = String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10);
            if (s.endsWith(".0")) s = s.substring(0, s.length() - 2);
            return s + units[unit];
        }
        return ((int) value) + units[unit];
    }

    /** A byte count as "512 B", "1.5 KB", "12.3 MB" or "1.2 GB". */
    public static String getFormattedSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    // ------------------------------------------------------------------ time

    /** Seconds as "mm:ss" (TextFormatter.formatTime). */
    public static String getSmallFormattedTime(int seconds) {
        return TextFormatter.formatTime(seconds);
    }

    /** Seconds as "mm:ss" (TextFormatter.formatTime). */
    public static String parseSecondsToTimeStr(int seconds) {
        return TextFormatter.formatTime(seconds);
    }

    /** Now, in the server's format "yyyy-MM-dd HH:mm:ss". */
    public static String getCurrentTimeStamp() {
        return new SimpleDateFormat(SERVER_TIME_FORMAT, Locale.US).format(new Date());
    }

    /**
     * Milliseconds since the epoch of a server time "yyyy-MM-dd HH:mm:ss" (also the ISO "T"
     * form, without seconds or date only). Plain digits are taken as epoch seconds (or
     * milliseconds when that large).
     */
    public static long getTimeStamp(String time) throws ParseException {
        if (time == null) throw new ParseException("null time", 0);
        String t = time.trim();
        if (t.matches("[0-9]+")) {
            long value = Long.parseLong(t);
            return value > 100000000000L ? value : value * 1000L;
        }
        try {
            return new SimpleDateFormat(SERVER_TIME_FORMAT, Locale.US).parse(t).getTime();
        } catch (ParseException e) {
            for (String format : EXTRA_TIME_FORMATS) {
                try {
                    return new SimpleDateFormat(format, Locale.US).parse(t).getTime();
                } catch (ParseException ignored) {
                    // next format
                }
            }
            throw e;
        }
    }

    /**
     * How long ago the server time was: "just now", "5 min ago", "3 hours ago", "2 days ago",
     * or the date ("12 Mar 2019") after a week. Text that is not a time comes back unchanged.
     */
    public static String getTimeElapsedAfterPost(String time) {
        if (isEmpty(time)) return "";
        try {
            return getTimeElapsed(new Date(getTimeStamp(time)));
        } catch (ParseException e) {
            return time;
        }
    }

    /** How long before now the date is (see getTimeElapsedAfterPost). */
    public static String getTimeElapsed(Date date) {
        if (date == null) return "";
        long diff = (System.currentTimeMillis() - date.getTime()) / 1000L;
        if (diff < 60) return "just now";
        long minutes = diff / 60;
        if (minutes < 60) return minutes + " min ago";
        long hours = minutes / 60;
        if (hours < 24) return hours + (hours == 1 ? " hour ago" : " hours ago");
        long days = hours / 24;
        if (days < 7) return days + (days == 1 ? " day ago" : " days ago");
        return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(date);
    }

    // ------------------------------------------------------------------ images and files

    /** The bitmap as Base64 PNG (Base64.DEFAULT), as the upload endpoints take it; "" for null. */
    public static String getImageBase64Str(Bitmap bitmap) {
        if (bitmap == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /** A size x size circle cut from the centre of the bitmap; null for null. */
    public static Bitmap getRoundedImage(Bitmap bitmap, int size) {
        if (bitmap == null || size <= 0) return bitmap;
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        float scale = Math.max((float) size / Math.max(1, bitmap.getWidth()),
                (float) size / Math.max(1, bitmap.getHeight()));
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((size - bitmap.getWidth() * scale) / 2f, (size - bitmap.getHeight() * scale) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    /**
     * Decodes the picture, sub-sampled by powers of 2 while both sides stay at least
     * requiredSize. Null when the file can't be decoded.
     */
    public static Bitmap decodeFile(File file, int requiredSize) {
        if (file == null || !file.exists()) return null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(file)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            int width = bounds.outWidth, height = bounds.outHeight, scale = 1;
            while (requiredSize > 0 && width / 2 >= requiredSize && height / 2 >= requiredSize) {
                width /= 2;
                height /= 2;
                scale *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            try (FileInputStream in = new FileInputStream(file)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | OutOfMemoryError e) {
            Logger.e(TAG, "Picture not decoded: " + file, e);
            return null;
        }
    }

    /** The R.drawable id of that name (e.g. "flag_bd"), 0 when there is none. */
    public static int getResId(String drawableName) {
        if (drawableName == null) return 0;
        try {
            return R.drawable.class.getField(drawableName).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isAboveLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAboveOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Draws the window's content into a PNG named fileName in the app's cache folder ("shots"),
     * which the FileProvider shares.
     */
    public static File getScreenshot(Window window, String fileName) throws IOException {
        View root = window.getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(window.getContext().getCacheDir(), "shots");
        if (!dir.exists() && !dir.mkdirs()) throw new IOException("Can't create " + dir);
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Offers the picture to other apps (chooser), through the app's FileProvider. */
    public static void shareImage(Context context, File imageFile) {
        if (context == null || imageFile == null || !imageFile.exists()) return;
        try {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", imageFile);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent chooser = Intent.createChooser(intent, "Share via");
            if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            Logger.e(TAG, "Picture not shared", e);
            UiUtils.showToastShort(context, "No app found to share the picture.");
        }
    }

    /** The cached (downloaded or received) file of the video: its file_url's last segment. */
    private static File getVideoFile(VideoItem video) {
        if (video == null) return null;
        String url = video.getFileUrl();
        if (url == null || url.trim().length() == 0) return null;
        String name = url.substring(url.lastIndexOf('/') + 1);
        if (name.length() == 0) return null;
        return new File(AppConstants.cacheFile, name);
    }

    /** Whether the video's file is in the video cache folder. */
    public static boolean videoFileExists(VideoItem video) {
        File file = getVideoFile(video);
        return file != null && file.isFile();
    }

    /** Same test as videoFileExists. */
    public static boolean fileExists(VideoItem video) {
        return videoFileExists(video);
    }

    /** The partial-download file of a video, in the video cache folder. */
    public static File getTempDownloadingVideoFile(Context context, int videoId) {
        return new File(AppConstants.cacheFile, TEMP_DOWNLOAD_PREFIX + videoId + TEMP_DOWNLOAD_SUFFIX);
    }

    /**
     * Deletes the temporary files in the video cache folder: the player's decrypted ".config"
     * copy and partial downloads. Videos stay.
     */
    public static void cleanupCacheDirectory() {
        File[] files = AppConstants.cacheFile.listFiles();
        if (files == null) return;
        for (File file : files) {
            String name = file.getName();
            boolean temp = name.equals(PLAYER_TEMP_FILE)
                    || (name.startsWith(TEMP_DOWNLOAD_PREFIX) && name.endsWith(TEMP_DOWNLOAD_SUFFIX));
            if (temp && file.isFile() && !file.delete()) {
                Logger.w(TAG, "Could not delete " + file);
            }
        }
    }

    /**
     * Hands the download to the system DownloadManager, into external storage / subDir /
     * fileName, with a notification. Returns its id, or -1 when it could not be queued.
     */
    public static long queueDownload(DownloadManager downloadManager, String url, String title,
                                     String description, String subDir, String fileName) {
        if (downloadManager == null || isEmpty(url)) return -1;
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), subDir);
            if (!dir.exists() && !dir.mkdirs()) Logger.w(TAG, "Could not create " + dir);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(title);
            request.setDescription(description);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationUri(Uri.fromFile(new File(dir, fileName)));
            return downloadManager.enqueue(request);
        } catch (Exception e) {
            Logger.e(TAG, "Download not queued: " + url, e);
            return -1;
        }
    }

    /** Copies the whole input to the output; neither stream is closed. */
    public static void copyI2OStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    /** The YouTube thumbnail picture of a video id. */
    public static String getYtThumbnail(String youtubeVideoId) {
        // The "durbin.youtubeImages" setting points it at another host (a stand-in on this machine)
        return System.getProperty("durbin.youtubeImages", "https://img.youtube.com") + "/vi/" + youtubeVideoId + "/hqdefault.jpg";
    }

    // ------------------------------------------------------------------ app

    public static void copyToClipboard(Context context, String text) {
        if (context == null) return;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) return;
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        UiUtils.showToastShort(context, "Copied to clipboard");
    }

    /** Opens the app's page in the Play Store app, or in the browser when there is none. */
    public static void gotoPlayStorePage(Context context) {
        String pkg = context.getPackageName();
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(market);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(web);
            } catch (ActivityNotFoundException e2) {
                Logger.e(TAG, "No app to open the store page", e2);
            }
        }
    }

    /** Logs the signing key hash (the form Facebook login asks for), for setup only. */
    @SuppressWarnings("deprecation")
    public static void logHashKey(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null) return;
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Logger.d("KeyHash", Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            }
        } catch (Exception e) {
            Logger.w(TAG, "Key hash not readable: " + e);
        }
    }

    /** The app's recent log lines (logcat -d, last 300 lines, at most 20000 chars); "" if none. */
    public static String getLogCatDetails() {
        StringBuilder log = new StringBuilder();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-t", "300", "-v", "time"});
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    log.append(line).append('\n');
                }
            }
        } catch (Exception e) {
            Logger.w(TAG, "Logcat not readable: " + e);
        } finally {
            if (process != null) process.destroy();
        }
        int max = 20000;
        return log.length() > max ? log.substring(log.length() - max) : log.toString();
    }

    /** Sends a screen view named pageName through the app tracker. */
    public static void trackPage(DurbinApplication application, String pageName) {
        if (application == null) return;
        try {
            Tracker tracker = application.getTracker(DurbinApplication.TrackerType.APP_TRACKER);
            tracker.setScreenName(pageName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            Logger.w(TAG, "Page not tracked: " + e);
        }
    }

    /** Sends an exception hit ("where: what") through the app tracker and logs it. */
    public static void trackCrash(DurbinApplication application, String where, Throwable error, boolean fatal) {
        Logger.e(TAG, "Crash in " + where, error);
        if (application == null) return;
        try {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "exception");
            hit.put("&exd", where + ": " + (error == null ? "" : error.toString()));
            hit.put("&exf", fatal ? "1" : "0");
            application.getTracker(DurbinApplication.TrackerType.APP_TRACKER).send(hit);
        } catch (Exception e) {
            Logger.w(TAG, "Crash not tracked: " + e);
        }
    }

    /**
     * Shows a system notification for an incoming app notification, unless the user turned
     * instant notifications off in Settings (UserPrefs INSTANT_NOTIF, 1 = on). It goes to the
     * channel named after the app (created here first), like the contest reminder. A tap opens
     * what the notification list would: the forum post (types 1, 2), the news (8), the
     * tutorials (9), else the notification list; SplashScreen when logged out.
     */
    public static void generateNotification(Context context, String text, int type, int targetId) {
        if (context == null) return;
        if (UserPrefs.getInstNotifSettings(context) != 1) {
            Logger.i(TAG, "Instant notifications are off; not shown: " + text);
            return;
        }
        String channelId = context.getString(R.string.app_name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(
                        new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
            }
        }

        Intent intent;
        if (!UserPrefs.isLoggedIn(context)) {
            intent = new Intent(context, SplashScreen.class);
        } else if (type == 1 || type == 2) {
            intent = new Intent(context, ForumDetailsActivity.class);
            intent.putExtra("post_id", targetId);
        } else if (type == 8) {
            intent = new Intent(context, NewsDetailsActivity.class);
            intent.putExtra("news_id", targetId);
        } else if (type == 9) {
            intent = new Intent(context, TutorialList.class);
        } else {
            intent = new Intent(context, NotificationActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int notificationId = (int) (System.currentTimeMillis() & 0x7fffffff);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String body = text == null ? "" : text;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_durbin_green)
                .setContentTitle(channelId)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        try {
            NotificationManagerCompat.from(context).notify(notificationId, builder.build());
        } catch (SecurityException e) {
            Logger.w(TAG, "Notification permission missing: " + e);
        }
    }
}

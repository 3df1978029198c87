/*
 * Sends the app's JSON API calls through Volley: a subclass names the endpoint and HTTP method,
 * addData gathers parameters in one JSONObject, and execute sends them. GET puts the parameters in
 * the query string after api_token and sends no body; other methods send them as the JSON body.
 * The listener sees onStartRequest, then onSuccessResponse or onErrorResponse, then
 * onFinishRequest; a Volley error skips the middle step.
 */
package org.welletra.DurbinStudent.api;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Iterator;

import org.welletra.DurbinStudent.config.AppConstants;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.listener.RequestCallback;
import org.welletra.DurbinStudent.listener.RetryListener;
import org.welletra.DurbinStudent.network.VolleySingleton;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiRequest {
    private static final String baseUrl = AppConstants.baseUrl + "/";
    private static final String TAG = ApiRequest.class.getCanonicalName();
    private Context context;
    private RequestCallback listener;
    private JSONObject params;
    /**
     * Starts at 0 and changes only through increaseCurrentPage, which callers must invoke after
     * each page arrives.
     */
    private int currentPage = 0;

    public ApiRequest(Context context, RequestCallback listener) {
        this.context = context;
        this.listener = listener;
        this.params = new JSONObject();
    }

    static String getTag() {
        return TAG;
    }

    protected abstract String getEndPoint();

    protected abstract int getRequestType();

    /**
     * Volley failures reach the listener only as onFinishRequest, never as onErrorResponse.
     */
    private void handleError(VolleyError error) {
        if (isDebug()) {
            Logger.d(TAG, "error code: " + error.getMessage());
        }
        if (listener != null) {
            listener.onFinishRequest();
        }
    }

    private void handleResponse(JSONObject jsonObject) {
        try {
            // A missing status, time, data or msg field throws JSONException and becomes
            // onErrorResponse(-1, "Invalid response").
            int status = jsonObject.getInt("status");
            int time = jsonObject.getInt("time");
            int now = (int) (System.currentTimeMillis() / 1000);
            // Stores the server clock minus the device clock in seconds under "diff", even for
            // error statuses; e.g. time 1010 and now 1000 store "10".
            UserPrefs.setData(context, "diff", String.valueOf(time - now));
            if (status == 1) {
                if (listener != null) {
                    listener.onSuccessResponse(jsonObject.getJSONObject("data"));
                }
            } else {
                if (listener != null) {
                    listener.onErrorResponse(status, jsonObject.getString("msg"));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onErrorResponse(-1, "Invalid response");
            }
        }
        // Runs after success, error status or parse failure alike.
        if (listener != null) {
            listener.onFinishRequest();
        }
    }

    private boolean isDebug() {
        return true;
    }

    /**
     * GET sends no body because getUrl has already put its parameters in the query string.
     */
    private JSONObject buildParams() {
        if (getRequestType() == Method.GET) {
            return null;
        } else {
            return params;
        }
    }

    /**
     * Values are stored via String.valueOf, so 7 becomes "7" and null becomes "null"; a repeated
     * key replaces the old value, which is how page is overwritten.
     */
    public void addData(String key, Object value) {
        try {
            params.put(key, String.valueOf(value));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void execute() {
        if (AppUtils.isNetConnected(context)) {
            if (listener != null) {
                listener.onStartRequest();
            }
            if (isDebug()) {
                // Logged without the query string so the api token stays out of the logs
                Logger.d(TAG, "API url: " + baseUrl + getEndPoint());
            }
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(getRequestType(), getUrl(), buildParams(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Logger.d(getTag(), "API response: " + response.toString());
                            handleResponse(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.d(getTag(), "error getting response");
                    handleError(error);
                }
            });
            VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
        } else {
            Logger.i(TAG, "No internet dialog checking-out for flag");
            // The retry calls execute again, so connectivity is checked once more before anything
            // is sent.
            UiUtils.showNoInternetDialog(context, new RetryListener() {
                @Override
                public void retry() {
                    execute();
                }
            });
        }
    }

    /**
     * Only values pass through Uri.encode, and keys follow the JSONObject's own order; e.g.
     * ChapterListRequest for subject 7 yields baseUrl + "chapter/list?api_token=" + token +
     * "&subject_id=7".
     */
    public String getUrl() {
        StringBuilder builder = new StringBuilder(baseUrl + getEndPoint());
        builder.append("?api_token=");
        builder.append(UserPrefs.getApiToken(context));
        if (getRequestType() == Method.GET) {
            Iterator<String> iterator = params.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    builder.append("&");
                    builder.append(key);
                    builder.append("=");
                    builder.append(Uri.encode(params.getString(key)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    /**
     * Does not change currentPage; e.g. after two increaseCurrentPage calls it sends page=3, and
     * page stays in params for later executes.
     */
    public void getNextPage() {
        addData("page", currentPage + 1);
        execute();
    }

    /**
     * Sends page=1 but leaves currentPage unchanged.
     */
    public void getFirstPage() {
        addData("page", 1);
        execute();
    }

    public void increaseCurrentPage() {
        currentPage++;
    }
}

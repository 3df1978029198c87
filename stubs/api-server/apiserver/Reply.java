/* Stand-in server (see ApiServer): the reply envelope {status, msg, time, data}. */
package apiserver;

import org.json.JSONException;
import org.json.JSONObject;

public class Reply {
    public final int status;
    public final String msg;
    public final Object data;

    public Reply(int status, String msg, Object data) {
        this.status = status;
        this.msg = msg;
        this.data = data;
    }

    public static Reply ok(Object data) throws JSONException {
        return new Reply(1, "Success", data);
    }

    public static Reply ok(Object data, String msg) throws JSONException {
        return new Reply(1, msg, data);
    }

    public static Reply fail(String msg) throws JSONException {
        return new Reply(0, msg, new JSONObject());
    }

    /** Status -1 with one message per field in data, as the app puts them on its input fields. */
    public static Reply fieldErrors(JSONObject errors, String msg) throws JSONException {
        return new Reply(-1, msg, errors);
    }

    /** Status -3: not enough points. */
    public static Reply notEnoughPoints(int needed) throws JSONException {
        return new Reply(-3, "You need at least " + needed + " points.", new JSONObject());
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("status", status);
        json.put("msg", msg);
        json.put("time", System.currentTimeMillis() / 1000);
        json.put("data", data == null ? JSONObject.NULL : data);
        return json;
    }
}

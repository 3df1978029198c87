/* Stand-in server (see ApiServer): one incoming call, its parameters and its user. */
package apiserver;

import org.json.JSONObject;

import java.util.Map;

public class Call {
    public final ApiServer server;
    public final String method;
    public final String path;
    public final Map<String, String> query;
    public final JSONObject body;
    public final boolean guest;
    public Store.User user;

    Call(ApiServer server, String method, String path, Map<String, String> query, JSONObject body, boolean guest) {
        this.server = server;
        this.method = method;
        this.path = path;
        this.query = query;
        this.body = body;
        this.guest = guest;
    }

    public Store store() {
        return server.store;
    }

    String token() {
        String token = query.get("api_token");
        return token == null ? "" : token;
    }

    /** A parameter from the POST body or, failing that, the query string; "" when absent. */
    public String str(String key) {
        if (body.has(key) && !body.isNull(key)) return String.valueOf(body.opt(key));
        String value = query.get(key);
        return value == null ? "" : value;
    }

    public int num(String key, int fallback) {
        try {
            return Integer.parseInt(str(key).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public int page() {
        return Math.max(1, num("page", 1));
    }
}

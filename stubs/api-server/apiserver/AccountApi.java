/* Stand-in server (see ApiServer): accounts, the home screen's counts, notifications, rules, FCM. */
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountApi {

    void register(ApiServer server) {
        server.guestRoute("/auth/login", this::login);
        server.guestRoute("/auth/register", this::register);
        server.guestRoute("/auth/forgot", this::forgot);
        server.guestRoute("/v3/rule", c -> Reply.ok(c.store().list("rules")));
        server.route("/menu/count", this::menuCount);
        server.route("/noti/list", this::notifications);
        server.route("/noti/seen", this::seen);
        server.route("/fcm/register", c -> {
            c.user.fcm = c.str("fcm");
            return Reply.ok(new JSONObject());
        });
    }

    private Reply login(Call c) throws JSONException {
        Store.User user = c.store().userByName(c.str("username").trim());
        if (user == null)
            return Reply.fieldErrors(new JSONObject().put("username", "No account has this user id."), "Login failed");
        if (!user.password.equals(c.str("password")))
            return Reply.fieldErrors(new JSONObject().put("password", "The password is wrong."), "Login failed");
        return Reply.ok(user.toJson(), "Logged in");
    }

    private Reply register(Call c) throws JSONException {
        String username = c.str("username").trim();
        JSONObject errors = new JSONObject();
        if (username.length() < 2) errors.put("username", "The user id must have at least 2 characters.");
        else if (c.store().userByName(username) != null) errors.put("username", "This user id is already taken.");
        if (c.str("password").length() < 4) errors.put("password", "The password must have at least 4 characters.");
        if (errors.length() > 0) return Reply.fieldErrors(errors, "Registration failed");
        Store.User user = c.store().addUser(username, c.str("name").isEmpty() ? username : c.str("name"), c.str("phone"),
                c.str("password"), c.num("s_class", 5), c.num("s_group", 0));
        return Reply.ok(user.toJson(), "Registered");
    }

    private Reply forgot(Call c) throws JSONException {
        Store.User user = c.store().userByName(c.str("username").trim());
        if (user == null) return Reply.fail("No account has this user id.");
        return Reply.ok(new JSONObject(), "No new password is sent by this stand-in; the password of " + user.username + " is unchanged.");
    }

    private Reply menuCount(Call c) throws JSONException {
        Store s = c.store();
        Store.User u = c.user;
        JSONObject data = new JSONObject()
                .put("career", pair("total", s.list("careers").length(), "seen", u.done("career").size()))
                .put("versity", pair("total", s.list("universities").length(), "seen", u.done("versity").size()))
                .put("problems", pair("total", s.list("problems").length(), "solved", u.done("problem").size()))
                .put("contest", pair("total", s.list("contests").length(), "joined", u.done("contest").size()))
                .put("fight", new JSONObject().put("total", s.list("fights").length()))
                .put("forum", pair("total", s.list("posts").length(), "seen", u.done("forum").size()))
                .put("news", pair("total", s.list("news").length(), "seen", u.done("news").size()))
                .put("video", pair("total", s.list("tutorials").length(), "seen", u.done("video").size()))
                .put("point", u.points)
                .put("support", s.content.optString("support", ""));
        return Reply.ok(data);
    }

    private static JSONObject pair(String k1, int v1, String k2, int v2) throws JSONException {
        return new JSONObject().put(k1, v1).put(k2, v2);
    }

    /** The notifications for this user (those with no user_id are for everyone), newest first. */
    private Reply notifications(Call c) throws JSONException {
        return Reply.ok(Store.page(notificationsOf(c.store(), c.user), c.page()));
    }

    private static JSONArray notificationsOf(Store store, Store.User user) throws JSONException {
        JSONArray all = store.list("notifications");
        JSONArray mine = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject n = all.getJSONObject(i);
            if (n.optInt("user_id", user.id) != user.id) continue;
            mine.put(new JSONObject(n.toString()).put("seen", user.done("noti").contains(n.optInt("id")) ? 1 : 0));
        }
        return mine;
    }

    /** For tests, which may not touch the server's JSON: the number of items in a data-file list. */
    public static int size(ApiServer server, String key) {
        try {
            return server.store.list(key).length();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** For tests: how many of the user's notifications (first page) are not seen yet. */
    public static int unseenNotifications(ApiServer server, Store.User user) {
        try {
            JSONArray page = Store.page(notificationsOf(server.store, user), 1).getJSONArray("data");
            int unseen = 0;
            for (int i = 0; i < page.length(); i++) if (page.getJSONObject(i).optInt("seen") == 0) unseen++;
            return unseen;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Reply seen(Call c) throws JSONException {
        int id = c.num("noti_id", -1);
        if (c.store().find("notifications", id) == null) return Reply.fail("No such notification.");
        c.user.done("noti").add(id);
        return Reply.ok(new JSONObject(), "Marked as seen.");
    }
}

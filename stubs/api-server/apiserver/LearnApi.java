/*
 * Stand-in server (see ApiServer): tutorials. Categories, topics and videos come from the data
 * file ("tutorial_categories", "tutorial_topics", "tutorials"); bookmarks, seen videos, video and
 * class unlocks, comments and points are kept per user. Each video's file is served at
 * /files/tutorials/tutorial-<id><ext> as the app's players read it: a new AES key and IV per file (bytes
 * 0-31), then the AES/CTR encryption of the video's clear media file (its "media" path).
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LearnApi {

    private static final long DAY = 24 * 3600L;
    /** A video unlocked with points stays unlocked for a month; a class for a year. */
    private static final long VIDEO_UNLOCK = 30 * DAY, CLASS_UNLOCK = 365 * DAY;

    void register(ApiServer server) {
        server.guestRoute("/v2/topic/all", this::topics);
        server.guestRoute("/tutorial/all", this::videos);
        server.route("/wildcard/check", c -> Reply.ok(new JSONObject().put("left", daysLeft(c.user, "class_unlocks", c.num("class", -1)))));
        // The real server checks the transaction with bKash again; that billing service answers unpaid.
        server.route("/wildcard", c -> Reply.fail("The bKash payment of transaction " + c.str("trxId") + " could not be verified."));
        server.route("/topic/bookmark", this::bookmark);
        server.route("/topic/bookmarks", this::bookmarks);
        server.route("/v3/tutorial/show", this::show);
        server.route("/tutorial/unlocks", this::unlocks);
        server.route("/tutorial/comment/list", this::comments);
        server.route("/tutorial/comment/save", this::saveComment);
        server.route("/tutorial/comment/remove", this::removeComment);
        server.route("/tutorial/comment/report", this::reportComment);
        server.rawRoute("/files/tutorials/", exchange -> serveFile(server, exchange));
        new YoutubeThumbnails().register(server);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Whole days (rounded up) left of the user's unlock of key's id, 0 when none or expired. */
    private static int daysLeft(Store.User user, String key, int id) {
        if (user == null) return 0;
        long left = user.data.optJSONObject(key) == null ? 0 : user.data.optJSONObject(key).optLong("" + id) - now();
        return left <= 0 ? 0 : (int) ((left + DAY - 1) / DAY);
    }

    private static void unlock(Store.User user, String key, int id, long seconds) throws JSONException {
        if (user.data.optJSONObject(key) == null) user.data.put(key, new JSONObject());
        user.data.getJSONObject(key).put("" + id, now() + seconds);
    }

    private static JSONObject topicJson(Store.User user, JSONObject t) throws JSONException {
        return new JSONObject().put("id", t.getInt("id")).put("user_class", t.getInt("user_class"))
                .put("name_bn", t.optString("name_bn")).put("name_en", t.optString("name_en"))
                .put("image", t.optString("image"))
                .put("bookmark", user != null && user.done("topic_bookmark").contains(t.getInt("id")))
                .put("seen", user != null && user.done("topic").contains(t.getInt("id")));
    }

    private static JSONObject categoryJson(JSONObject c) throws JSONException {
        return new JSONObject().put("id", c.getInt("id")).put("name_bn", c.optString("name_bn"))
                .put("name_en", c.optString("name_en")).put("priority", c.optInt("priority"));
    }

    /** Categories with the class's topics (categories without one are left out). */
    private Reply topics(Call c) throws JSONException {
        int cls = c.num("class", -1);
        JSONArray categories = c.store().list("tutorial_categories"), topics = c.store().list("tutorial_topics");
        JSONArray data = new JSONArray();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            JSONArray mine = new JSONArray();
            for (int j = 0; j < topics.length(); j++) {
                JSONObject t = topics.getJSONObject(j);
                if (t.getInt("category_id") == category.getInt("id") && t.getInt("user_class") == cls)
                    mine.put(topicJson(c.user, t));
            }
            if (mine.length() > 0) data.put(categoryJson(category).put("topics", mine));
        }
        return Reply.ok(data);
    }

    private static int classOf(Store store, JSONObject video) throws JSONException {
        JSONObject topic = store.find("tutorial_topics", video.getInt("topic_id"));
        return topic == null ? -1 : topic.getInt("user_class");
    }

    /** Free, unlocked by points, or in a class the user unlocked. */
    private static boolean unlocked(Store store, Store.User user, JSONObject video) throws JSONException {
        return video.optInt("price") < 1 || daysLeft(user, "video_unlocks", video.getInt("id")) > 0
                || daysLeft(user, "class_unlocks", classOf(store, video)) > 0;
    }

    /** A free-view rule (GET /v3/rule) in effect now for the class, read as the app reads them. */
    private static boolean freeNow(Store store, int cls) throws JSONException {
        Calendar today = Calendar.getInstance();
        JSONArray rules = store.list("rules");
        for (int i = 0; i < rules.length(); i++) {
            JSONObject r = rules.getJSONObject(i);
            int type = r.optInt("rule_type_id");
            boolean on = type == 1 ? Store.now().compareTo(r.optString("start")) >= 0 && Store.now().compareTo(r.optString("end")) <= 0
                    : type == 2 ? r.optInt("day") == today.get(Calendar.DAY_OF_WEEK) - 1
                    : type == 3 ? r.optInt("m_date") == today.get(Calendar.DATE)
                    : type == 4 && r.optInt("m_date") == today.get(Calendar.DATE) && r.optInt("month") == today.get(Calendar.MONTH);
            if (on) return contains(r.optJSONArray("classes"), cls);
        }
        return false;
    }

    private static boolean contains(JSONArray array, int value) {
        for (int i = 0; array != null && i < array.length(); i++)
            if (array.optInt(i, Integer.MIN_VALUE) == value) return true;
        return false;
    }

    private static String fileName(JSONObject video) throws JSONException {
        String media = video.optString("media");
        return "tutorial-" + video.getInt("id") + media.substring(Math.max(0, media.lastIndexOf('.')));
    }

    /** A video's file is listed only to a user who may have it (free or unlocked); a locked one's is empty, as with no media. */
    private static JSONObject videoJson(Call c, JSONObject v) throws JSONException {
        return new JSONObject().put("id", v.getInt("id")).put("name_bn", v.optString("name_bn"))
                .put("name_en", v.optString("name_en")).put("youtube", v.optString("youtube"))
                .put("file_url", v.optString("media").isEmpty() || !unlocked(c.store(), c.user, v) ? "" : c.server.hostUrl() + "/files/tutorials/" + fileName(v))
                .put("length", v.optInt("length")).put("price", v.optInt("price"))
                .put("seen", c.user != null && c.user.done("video").contains(v.getInt("id")))
                .put("unlocked", unlocked(c.store(), c.user, v));
    }

    private Reply videos(Call c) throws JSONException {
        int topic = c.num("topic_id", -1);
        JSONArray all = c.store().list("tutorials"), data = new JSONArray();
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getInt("topic_id") == topic) data.put(videoJson(c, all.getJSONObject(i)));
        return Reply.ok(data);
    }

    private Reply bookmark(Call c) throws JSONException {
        int id = c.num("topic_id", -1);
        if (c.store().find("tutorial_topics", id) == null) return Reply.fail("No such topic.");
        boolean added = c.user.done("topic_bookmark").add(id);
        if (!added) c.user.done("topic_bookmark").remove(id);
        return Reply.ok(new JSONObject(), added ? "Topic bookmarked" : "Bookmark removed");
    }

    private Reply bookmarks(Call c) throws JSONException {
        JSONArray topics = c.store().list("tutorial_topics"), mine = new JSONArray();
        for (int i = 0; i < topics.length(); i++)
            if (c.user.done("topic_bookmark").contains(topics.getJSONObject(i).getInt("id")))
                mine.put(topicJson(c.user, topics.getJSONObject(i)));
        return Reply.ok(Store.page(mine, c.page()));
    }

    /** The video's details; a locked priced video is unlocked here for its price (-3 when short). */
    private Reply show(Call c) throws JSONException {
        JSONObject v = c.store().find("tutorials", c.num("tut_id", -1));
        if (v == null) return Reply.fail("No such video.");
        if (!unlocked(c.store(), c.user, v) && !freeNow(c.store(), classOf(c.store(), v))) {
            int price = v.optInt("price");
            if (c.user.points < price) return Reply.notEnoughPoints(price);
            c.user.points -= price;
            unlock(c.user, "video_unlocks", v.getInt("id"), VIDEO_UNLOCK);
        }
        c.user.done("video").add(v.getInt("id"));
        c.user.done("topic").add(v.getInt("topic_id"));
        JSONObject data = videoJson(c, v).put("youtube_id", v.optString("youtube"))
                .put("description", v.optString("description")).put("tutor", v.optString("tutor"))
                .put("created_at", v.optString("created_at")).put("updated_at", v.optString("created_at"))
                .put("stamps", v.optJSONArray("stamps") == null ? new JSONArray() : v.getJSONArray("stamps"))
                .put("point_me", c.user.points);
        return Reply.ok(data);
    }

    private Reply unlocks(Call c) throws JSONException {
        JSONArray all = c.store().list("tutorials"), mine = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject v = all.getJSONObject(i);
            int left = daysLeft(c.user, "video_unlocks", v.getInt("id"));
            if (left < 1) continue;
            JSONObject topic = c.store().find("tutorial_topics", v.getInt("topic_id"));
            mine.put(videoJson(c, v).put("remain", left).put("topic", topicJson(c.user, topic))
                    .put("category", categoryJson(c.store().find("tutorial_categories", topic.getInt("category_id")))));
        }
        return Reply.ok(Store.page(mine, c.page()));
    }

    private static JSONArray commentList(Store store) throws JSONException {
        if (!store.state.has("tutorial_comments")) store.state.put("tutorial_comments", new JSONArray());
        return store.state.getJSONArray("tutorial_comments");
    }

    private Reply comments(Call c) throws JSONException {
        JSONArray all = commentList(c.store()), mine = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject k = all.getJSONObject(i);
            if (k.getInt("tut_id") != c.num("tut_id", -1)) continue;
            Store.User author = c.store().users.get(k.getInt("user_id"));
            JSONArray reports = k.getJSONArray("reports");
            mine.put(new JSONObject().put("id", k.getInt("id")).put("body", k.getString("body"))
                    .put("created_at", k.getString("created_at")).put("updated_at", k.getString("created_at"))
                    .put("report_count", reports.length()).put("report", contains(reports, c.user.id))
                    .put("user", author.thumbnail().put("district", author.district)));
        }
        return Reply.ok(Store.page(mine, c.page()));
    }

    private Reply saveComment(Call c) throws JSONException {
        if (c.store().find("tutorials", c.num("tut_id", -1)) == null) return Reply.fail("No such video.");
        if (c.str("body").trim().isEmpty()) return Reply.fail("The comment is empty.");
        int id = c.store().state.optInt("tutorial_comment_id") + 1;
        c.store().state.put("tutorial_comment_id", id);
        commentList(c.store()).put(new JSONObject().put("id", id).put("tut_id", c.num("tut_id", -1))
                .put("user_id", c.user.id).put("body", c.str("body")).put("created_at", Store.now())
                .put("reports", new JSONArray()));
        return Reply.ok(new JSONObject().put("id", id), "Comment posted");
    }

    private static int commentIndex(Call c) throws JSONException {
        JSONArray all = commentList(c.store());
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getInt("id") == c.num("comment_id", -1)) return i;
        return -1;
    }

    private Reply removeComment(Call c) throws JSONException {
        int i = commentIndex(c);
        if (i < 0) return Reply.fail("No such comment.");
        if (commentList(c.store()).getJSONObject(i).getInt("user_id") != c.user.id)
            return Reply.fail("Only its author can remove a comment.");
        commentList(c.store()).remove(i);
        return Reply.ok(new JSONObject(), "Comment removed");
    }

    private Reply reportComment(Call c) throws JSONException {
        int i = commentIndex(c);
        if (i < 0) return Reply.fail("No such comment.");
        JSONArray reports = commentList(c.store()).getJSONObject(i).getJSONArray("reports");
        if (!contains(reports, c.user.id)) reports.put(c.user.id);
        return Reply.ok(new JSONObject(), "Reported");
    }

    /** GET /files/tutorials/<name>: a video's file, key and IV first (a new pair per file), then its encrypted media. */
    private static void serveFile(ApiServer server, HttpExchange exchange) throws IOException {
        byte[] body = null;
        try {
            synchronized (server) {
                String name = exchange.getRequestURI().getPath().substring("/files/tutorials/".length());
                JSONArray all = server.store.list("tutorials");
                for (int i = 0; i < all.length() && body == null; i++)
                    if (fileName(all.getJSONObject(i)).equals(name)) body = encrypted(server.store, name, all.getJSONObject(i));
            }
        } catch (JSONException | GeneralSecurityException e) {
            throw new IOException(e);
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) out.write(body);
        } catch (IOException e) {
            // the size probe reads the headers only and hangs up
        }
    }

    private static byte[] encrypted(Store store, String name, JSONObject video) throws JSONException, IOException, GeneralSecurityException {
        if (!store.state.has("tutorial_keys")) store.state.put("tutorial_keys", new JSONObject());
        JSONObject keys = store.state.getJSONObject("tutorial_keys");
        byte[] keyIv = new byte[32];
        if (keys.has(name)) keyIv = java.util.Base64.getDecoder().decode(keys.getString(name));
        else {
            new SecureRandom().nextBytes(keyIv);
            keys.put(name, java.util.Base64.getEncoder().encodeToString(keyIv));
        }
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyIv, 0, 16, "AES"), new IvParameterSpec(keyIv, 16, 16));
        byte[] media = cipher.doFinal(Files.readAllBytes(new File(video.getString("media")).toPath()));
        byte[] file = Arrays.copyOf(keyIv, 32 + media.length);
        System.arraycopy(media, 0, file, 32, media.length);
        return file;
    }

    // ------------------------------------------------------------ for tests (plain values only)

    public static boolean isTopicBookmarked(ApiServer server, int userId, int topicId) {
        synchronized (server) {
            return server.store.users.get(userId).done("topic_bookmark").contains(topicId);
        }
    }

    /** Bodies of the video's comments, oldest first, each with its report count: "body (n)". */
    public static java.util.List<String> commentsOf(ApiServer server, int tutId) {
        java.util.List<String> out = new java.util.ArrayList<>();
        synchronized (server) {
            try {
                JSONArray all = commentList(server.store);
                for (int i = 0; i < all.length(); i++)
                    if (all.getJSONObject(i).getInt("tut_id") == tutId)
                        out.add(all.getJSONObject(i).getString("body") + " (" + all.getJSONObject(i).getJSONArray("reports").length() + ")");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    /** A comment by the user, as if posted from another device. */
    public static void addComment(ApiServer server, int userId, int tutId, String body) {
        synchronized (server) {
            try {
                int id = server.store.state.optInt("tutorial_comment_id") + 1;
                server.store.state.put("tutorial_comment_id", id);
                commentList(server.store).put(new JSONObject().put("id", id).put("tut_id", tutId).put("user_id", userId)
                        .put("body", body).put("created_at", Store.now()).put("reports", new JSONArray()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The clear media of the video's file, which the app's player must read back from the download. */
    public static byte[] clearMedia(ApiServer server, int tutId) throws IOException {
        synchronized (server) {
            try {
                return Files.readAllBytes(new File(server.store.find("tutorials", tutId).getString("media")).toPath());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

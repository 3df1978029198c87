/*
 * Stand-in server (see ApiServer): the forum. Posts ("posts") and replies ("replies") are kept in
 * the store's lists, each with the ids of the users who liked or disliked it and the reports made
 * on it; the posts a user follows are the user's done("post_follow"). A few example questions come
 * from the data file. Asking spends points, a dislike spends the disliker's and costs the
 * poster's, a like earns the poster one; a reply notifies the poster (a notification and an FCM
 * push). Pictures come as base64 PNG and are handed back as data URLs.
 */
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class ForumApi {

    static final int POST_COST = 5, DISLIKE_COST = 1, DISLIKE_LOSS = 2, LIKE_GAIN = 1;

    void register(ApiServer server) {
        server.guestRoute("/forum/post/list",
                c -> postPage(c, p -> c.user == null || p.optInt("class") == c.user.cls));
        server.route("/forum/post/juniors", c -> postPage(c, p -> p.optInt("class") < c.user.cls));
        server.route("/forum/post/bookmarks", c -> postPage(c, p -> c.user.done("post_follow").contains(p.optInt("id"))));
        server.route("/forum/post/show", this::show);
        server.route("/forum/post/new", this::newPost);
        server.route("/forum/post/update", this::updatePost);
        server.route("/forum/post/delete", this::deletePost);
        server.route("/forum/post/like", c -> votePost(c, true));
        server.route("/forum/post/dislike", c -> votePost(c, false));
        server.route("/forum/post/bookmark", this::follow);
        server.route("/forum/post/report", c -> report(c, find(c, "posts", "post_id")));
        server.route("/forum/post/activity", this::activity);
        // MyStatsFragment's four lists: plain arrays of posts
        server.route("/forum/post/created", c -> postArray(c, p -> p.optInt("user_id") == c.num("user_id", c.user.id)));
        server.route("/forum/post/likes", c -> postArray(c, p -> has(p, "likers", c.user.id)));
        server.route("/forum/post/replies", c -> postArray(c, p -> repliedBy(c.store(), p, c.user.id)));
        server.route("/forum/post/reports", c -> postArray(c, p -> reportedBy(p, c.user.id)));
        server.guestRoute("/forum/reply/list", this::replies);
        server.route("/forum/reply/new", this::newReply);
        server.route("/forum/reply/update", this::updateReply);
        server.route("/forum/reply/delete", this::deleteReply);
        server.route("/forum/reply/like", c -> voteReply(c, true));
        server.route("/forum/reply/dislike", c -> voteReply(c, false));
        server.route("/forum/reply/report", c -> report(c, find(c, "replies", "reply_id")));
    }

    // ------------------------------------------------------------------ posts

    private Reply postPage(Call c, Predicate<JSONObject> which) throws JSONException {
        return Reply.ok(Store.page(posts(c, which), c.page()));
    }

    private Reply postArray(Call c, Predicate<JSONObject> which) throws JSONException {
        return Reply.ok(Store.page(posts(c, which), c.page()).getJSONArray("data"));
    }

    /** The posts that match, newest first, as the app reads them. */
    private JSONArray posts(Call c, Predicate<JSONObject> which) throws JSONException {
        JSONArray all = c.store().list("posts"), out = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--)
            if (which.test(all.getJSONObject(i))) out.put(postJson(c.store(), all.getJSONObject(i), c.user));
        return out;
    }

    private Reply show(Call c) throws JSONException {
        JSONObject post = find(c, "posts", "post_id");
        if (post == null) return Reply.fail("No such question.");
        c.user.done("forum").add(post.getInt("id"));
        return Reply.ok(postJson(c.store(), post, c.user));
    }

    private Reply newPost(Call c) throws JSONException {
        String body = c.str("body").trim();
        if (body.length() < 5) return Reply.fail("Please write your question (at least 5 characters).");
        JSONObject subject = subject(c.store(), c.num("subject_id", -1), c.user.cls, c.user.group);
        if (subject == null) return Reply.fail("Please select your question's subject.");
        if (c.user.points < POST_COST) return Reply.notEnoughPoints(POST_COST);
        c.user.points -= POST_COST;
        JSONArray posts = c.store().list("posts");
        JSONObject post = new JSONObject().put("id", nextId(posts)).put("user_id", c.user.id)
                .put("class", c.user.cls).put("group", c.user.group).put("subject_id", subject.getInt("id"))
                .put("title", c.str("title").trim()).put("body", body).put("image", image(c.str("image")))
                .put("created_at", Store.now());
        posts.put(post);
        return Reply.ok(new JSONObject().put("id", post.getInt("id")).put("url", post.getString("image")),
                "Your question is posted.");
    }

    private Reply updatePost(Call c) throws JSONException {
        JSONObject post = find(c, "posts", "post_id");
        if (post == null) return Reply.fail("No such question.");
        if (post.optInt("user_id") != c.user.id) return Reply.fail("You can edit only your own question.");
        if (c.str("body").trim().isEmpty()) return Reply.fail("The question can't be empty.");
        JSONObject subject = subject(c.store(), c.num("subject_id", post.optInt("subject_id")), c.user.cls, c.user.group);
        if (subject != null) post.put("subject_id", subject.getInt("id"));
        post.put("title", c.str("title").trim()).put("body", c.str("body").trim());
        if (image(c.str("image")).length() > 0) post.put("image", image(c.str("image")));
        else if (c.str("rm_img").equals("true")) post.put("image", "");
        return Reply.ok(new JSONObject().put("url", post.getString("image")), "Post updated");
    }

    private Reply deletePost(Call c) throws JSONException {
        JSONObject post = find(c, "posts", "post_id");
        if (post == null) return Reply.fail("No such question.");
        if (post.optInt("user_id") != c.user.id) return Reply.fail("You can delete only your own question.");
        remove(c.store().list("posts"), post);
        JSONArray replies = c.store().list("replies");
        for (int i = replies.length() - 1; i >= 0; i--)
            if (replies.getJSONObject(i).optInt("post_id") == post.getInt("id")) replies.remove(i);
        return Reply.ok(new JSONObject(), "Post deleted");
    }

    /** Toggles the user's like or dislike; data {like, dislike, point_you (the poster's), point_me}. */
    private Reply votePost(Call c, boolean like) throws JSONException {
        JSONObject post = find(c, "posts", "post_id");
        if (post == null) return Reply.fail("No such question.");
        Reply refused = vote(c, post, like);
        if (refused != null) return refused;
        return Reply.ok(new JSONObject().put("like", count(post, "likers")).put("dislike", count(post, "dislikers"))
                .put("point_you", user(c.store(), post).optInt("points")).put("point_me", c.user.points));
    }

    private Reply follow(Call c) throws JSONException {
        JSONObject post = find(c, "posts", "post_id");
        if (post == null) return Reply.fail("No such question.");
        Set<Integer> followed = c.user.done("post_follow");
        if (followed.remove(post.getInt("id"))) return Reply.ok(new JSONObject(), "Unfollowed");
        followed.add(post.getInt("id"));
        return Reply.ok(new JSONObject(), "Followed");
    }

    private Reply activity(Call c) throws JSONException {
        Store s = c.store();
        int me = c.user.id, asked = 0, replied = 0, liked = 0, reported = 0;
        JSONArray all = s.list("posts");
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            if (p.optInt("user_id") == me) asked++;
            if (repliedBy(s, p, me)) replied++;
            if (has(p, "likers", me)) liked++;
            if (reportedBy(p, me)) reported++;
        }
        return Reply.ok(new JSONObject().put("post", asked).put("reply", replied).put("like", liked).put("report", reported));
    }

    // ------------------------------------------------------------------ replies

    /** A post's replies, oldest first: {current_page, per_page, total, to, data}. */
    private Reply replies(Call c) throws JSONException {
        JSONObject post = find(c, "posts", "post_id");
        if (post == null) return Reply.fail("No such question.");
        if (c.user != null) c.user.done("forum").add(post.getInt("id"));
        JSONArray all = c.store().list("replies"), mine = new JSONArray();
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).optInt("post_id") == post.getInt("id"))
                mine.put(replyJson(c.store(), all.getJSONObject(i), c.user));
        JSONObject page = Store.page(mine, c.page());
        return Reply.ok(page.put("per_page", Store.PAGE_SIZE).put("to", Math.min(mine.length(), c.page() * Store.PAGE_SIZE)));
    }

    private Reply newReply(Call c) throws JSONException {
        JSONObject post = find(c, "posts", "post_id");
        if (post == null) return Reply.fail("No such question.");
        String body = c.str("body").trim();
        if (body.length() < 2) return Reply.fail("Please write your answer.");
        Store s = c.store();
        JSONArray replies = s.list("replies");
        JSONObject reply = new JSONObject().put("id", nextId(replies)).put("post_id", post.getInt("id"))
                .put("user_id", c.user.id).put("body", body).put("image", image(c.str("image")))
                .put("created_at", Store.now()).put("updated_at", Store.now());
        replies.put(reply);
        Store.User poster = s.users.get(post.optInt("user_id"));
        if (poster != null && poster != c.user) {
            // a notification for the list and the FCM push that announces it (type 2 opens the post)
            JSONArray notes = s.list("notifications");
            JSONObject note = new JSONObject().put("id", nextId(notes)).put("user_id", poster.id)
                    .put("title", c.user.name + " replied to your question").put("body", body)
                    .put("created_at", Store.now()).put("type", 2).put("target", post.getInt("id"));
            notes.put(note);
            Map<String, String> push = new HashMap<>();
            for (String key : new String[]{"id", "title", "body", "type", "target"}) push.put(key, note.getString(key));
            push.put("time", note.getString("created_at"));
            s.push(poster, push);
        }
        return Reply.ok(new JSONObject().put("id", reply.getInt("id")).put("url", reply.getString("image")), "Reply posted");
    }

    private Reply updateReply(Call c) throws JSONException {
        JSONObject reply = find(c, "replies", "reply_id");
        if (reply == null) return Reply.fail("No such reply.");
        if (reply.optInt("user_id") != c.user.id) return Reply.fail("You can edit only your own reply.");
        if (c.str("body").trim().length() < 2) return Reply.fail("Please write your answer.");
        reply.put("body", c.str("body").trim()).put("updated_at", Store.now());
        if (c.str("rm_img").equals("true")) reply.put("image", "");
        return Reply.ok(new JSONObject(), "Reply updated");
    }

    private Reply deleteReply(Call c) throws JSONException {
        JSONObject reply = find(c, "replies", "reply_id");
        if (reply == null) return Reply.fail("No such reply.");
        if (reply.optInt("user_id") != c.user.id) return Reply.fail("You can delete only your own reply.");
        remove(c.store().list("replies"), reply);
        return Reply.ok(new JSONObject(), "Reply deleted");
    }

    /** Toggles the user's like or dislike; data {like, dislike, point_you (the replier's), liked, disliked}. */
    private Reply voteReply(Call c, boolean like) throws JSONException {
        JSONObject reply = find(c, "replies", "reply_id");
        if (reply == null) return Reply.fail("No such reply.");
        Reply refused = vote(c, reply, like);
        if (refused != null) return refused;
        return Reply.ok(new JSONObject().put("like", count(reply, "likers")).put("dislike", count(reply, "dislikers"))
                .put("point_you", user(c.store(), reply).optInt("points"))
                .put("liked", has(reply, "likers", c.user.id)).put("disliked", has(reply, "dislikers", c.user.id)));
    }

    /**
     * Toggles a like (the author earns LIKE_GAIN) or a dislike (the voter spends DISLIKE_COST and
     * the author loses DISLIKE_LOSS; undone, both come back). Returns the refusal, or null.
     */
    private Reply vote(Call c, JSONObject item, boolean like) throws JSONException {
        Store.User me = c.user, author = c.store().users.get(item.optInt("user_id"));
        if (author == me) author = null;
        if (like) {
            boolean on = toggle(item, "likers", me.id);
            if (author != null) author.points += on ? LIKE_GAIN : -LIKE_GAIN;
            return null;
        }
        if (!has(item, "dislikers", me.id) && me.points < DISLIKE_COST)
            return new Reply(-3, "You need at least " + DISLIKE_COST + " point to dislike.", new JSONObject());
        int sign = toggle(item, "dislikers", me.id) ? 1 : -1;
        me.points -= sign * DISLIKE_COST;
        if (author != null) author.points = Math.max(0, author.points - sign * DISLIKE_LOSS);
        return null;
    }

    /** A report with its reason ("body"), once per user. */
    private Reply report(Call c, JSONObject item) throws JSONException {
        if (item == null) return Reply.fail("Nothing to report.");
        if (c.str("body").trim().isEmpty()) return Reply.fail("Please write why you report it.");
        if (reportedBy(item, c.user.id)) return Reply.fail("You have already reported it.");
        JSONArray reports = item.optJSONArray("reports");
        if (reports == null) item.put("reports", reports = new JSONArray());
        reports.put(new JSONObject().put("user_id", c.user.id).put("body", c.str("body").trim()));
        return Reply.ok(new JSONObject(), "Reported");
    }

    // ------------------------------------------------------------------ the JSON the app reads

    /** Post.parsePostItem's form, with the viewer's flags (none for a guest). */
    private static JSONObject postJson(Store s, JSONObject p, Store.User viewer) throws JSONException {
        int me = viewer == null ? -1 : viewer.id, id = p.getInt("id");
        // who reacted: the likers and then the repliers, latest first (SnActor)
        List<Integer> actors = new ArrayList<>();
        JSONArray likers = p.optJSONArray("likers"), replies = s.list("replies");
        for (int i = likers == null ? -1 : likers.length() - 1; i >= 0; i--) actors.add(likers.getInt(i));
        int replyCount = 0;
        for (int i = replies.length() - 1; i >= 0; i--) {
            JSONObject r = replies.getJSONObject(i);
            if (r.optInt("post_id") != id) continue;
            replyCount++;
            if (!actors.contains(r.optInt("user_id"))) actors.add(r.optInt("user_id"));
        }
        JSONArray actorJson = new JSONArray();
        for (int userId : actors) {
            Store.User u = s.users.get(userId);
            if (u != null) actorJson.put(new JSONObject().put("id", u.id).put("name", u.name).put("image", u.image)
                    .put("class", u.cls).put("group", u.group).put("institute", u.institute));
        }
        JSONObject subject = subject(s, p.optInt("subject_id"), p.optInt("class"), p.optInt("group"));
        return new JSONObject().put("id", id).put("class", p.optInt("class"))
                .put("title", p.optString("title")).put("body", p.optString("body")).put("image", p.optString("image"))
                .put("created_at", p.optString("created_at"))
                .put("likes", count(p, "likers")).put("dislikes", count(p, "dislikers")).put("replies", replyCount)
                .put("followed", viewer != null && viewer.done("post_follow").contains(id)).put("liked", has(p, "likers", me))
                .put("disliked", has(p, "dislikers", me)).put("replied", repliedBy(s, p, me))
                .put("reported", reportedBy(p, me)).put("user", user(s, p))
                .put("subject", subject == null ? general(p.optInt("class"), p.optInt("group")) : subject)
                .put("likers", actorJson);
    }

    /** Reply.parseReply's form. */
    private static JSONObject replyJson(Store s, JSONObject r, Store.User viewer) throws JSONException {
        int me = viewer == null ? -1 : viewer.id;
        return new JSONObject().put("id", r.getInt("id")).put("body", r.optString("body")).put("image", r.optString("image"))
                .put("created_at", r.optString("created_at")).put("updated_at", r.optString("updated_at"))
                .put("likes", count(r, "likers")).put("dislikes", count(r, "dislikers"))
                .put("reports", r.has("reports") ? r.getJSONArray("reports").length() : 0).put("status", 0)
                .put("liked", has(r, "likers", me)).put("disliked", has(r, "dislikers", me))
                .put("correct", false).put("wronged", false).put("reported", reportedBy(r, me))
                .put("user", user(s, r));
    }

    /** The author (MinUser's form): a user of the store, or the "user" an example post carries. */
    private static JSONObject user(Store s, JSONObject item) throws JSONException {
        Store.User u = s.users.get(item.optInt("user_id", -1));
        if (u == null) return item.has("user") ? item.getJSONObject("user") : new JSONObject();
        return new JSONObject().put("id", u.id).put("username", u.username).put("name", u.name).put("image", u.image)
                .put("institute", u.institute).put("district", u.district).put("points", u.points);
    }

    /** Subject id 0 is General; any other must be in the data file. */
    private static JSONObject subject(Store s, int id, int cls, int group) throws JSONException {
        return id == 0 ? general(cls, group) : s.find("subjects", id);
    }

    private static JSONObject general(int cls, int group) throws JSONException {
        return new JSONObject().put("id", 0).put("name_bn", "সাধারণ").put("name_en", "General")
                .put("class", cls).put("group", group).put("image", "").put("type", 0);
    }

    // ------------------------------------------------------------------ helpers

    private static JSONObject find(Call c, String list, String idKey) throws JSONException {
        return c.store().find(list, c.num(idKey, -1));
    }

    private static boolean repliedBy(Store s, JSONObject post, int userId) {
        JSONArray replies = s.content.optJSONArray("replies");
        for (int i = 0; replies != null && i < replies.length(); i++)
            if (replies.optJSONObject(i).optInt("post_id") == post.optInt("id")
                    && replies.optJSONObject(i).optInt("user_id") == userId) return true;
        return false;
    }

    private static boolean reportedBy(JSONObject item, int userId) {
        JSONArray reports = item.optJSONArray("reports");
        for (int i = 0; reports != null && i < reports.length(); i++)
            if (reports.optJSONObject(i).optInt("user_id") == userId) return true;
        return false;
    }

    private static boolean has(JSONObject item, String key, int userId) {
        JSONArray ids = item.optJSONArray(key);
        for (int i = 0; ids != null && i < ids.length(); i++)
            if (ids.optInt(i) == userId) return true;
        return false;
    }

    /** Adds or removes the id; true when it is now in. */
    private static boolean toggle(JSONObject item, String key, int userId) throws JSONException {
        JSONArray ids = item.optJSONArray(key);
        if (ids == null) item.put(key, ids = new JSONArray());
        for (int i = 0; i < ids.length(); i++)
            if (ids.getInt(i) == userId) {
                ids.remove(i);
                return false;
            }
        ids.put(userId);
        return true;
    }

    private static int count(JSONObject item, String key) {
        JSONArray ids = item.optJSONArray(key);
        return ids == null ? 0 : ids.length();
    }

    private static int nextId(JSONArray list) {
        int max = 0;
        for (int i = 0; i < list.length(); i++) max = Math.max(max, list.optJSONObject(i).optInt("id"));
        return max + 1;
    }

    private static void remove(JSONArray list, JSONObject item) {
        for (int i = 0; i < list.length(); i++)
            if (list.opt(i) == item) {
                list.remove(i);
                return;
            }
    }

    /** A base64 PNG as a data URL the image loader shows; "" when there is none. */
    private static String image(String base64) {
        String data = base64.replaceAll("\\s", "");
        return data.length() < 10 ? "" : "data:image/png;base64," + data;
    }

    // ------------------------------------------------------------------ for tests (plain values only)

    /** Another user asks a question (a General one), as the composer would; its id. */
    public static int ask(ApiServer server, Store.User user, String body) throws JSONException {
        synchronized (server) {
            return ((JSONObject) new ForumApi().newPost(act(server, user, "subject_id", "0", "body", body)).data).getInt("id");
        }
    }

    /** Another user replies to a post; its id. */
    public static int answer(ApiServer server, Store.User user, int postId, String body) throws JSONException {
        synchronized (server) {
            return ((JSONObject) new ForumApi().newReply(act(server, user, "post_id", "" + postId, "body", body)).data).getInt("id");
        }
    }

    /** The user follows a post. */
    public static void follow(ApiServer server, Store.User user, int postId) throws JSONException {
        synchronized (server) {
            new ForumApi().follow(act(server, user, "post_id", "" + postId));
        }
    }

    private static Call act(ApiServer server, Store.User user, String... params) throws JSONException {
        JSONObject body = new JSONObject();
        for (int i = 0; i < params.length; i += 2) body.put(params[i], params[i + 1]);
        Call c = new Call(server, "POST", "", new HashMap<>(), body, false);
        c.user = user;
        return c;
    }
}

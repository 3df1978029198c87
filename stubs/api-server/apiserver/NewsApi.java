/*
 * Stand-in server (see ApiServer): news and bookmarks. Articles and their tags come from the data
 * file ("news", "news_tags"); each user's reads, likes and bookmarks are kept in user.done sets
 * ("news", "news_like", "news_bookmark"), guests' reads and all shares in store.state.
 */
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsApi {

    private static final String GUEST_READS = "news_guest_reads";
    private static final String SHARES = "news_shares";

    void register(ApiServer server) {
        server.guestRoute("/news/list", c -> Reply.ok(Store.page(articles(c, 0), c.page())));
        server.guestRoute("/news/tagged", c -> Reply.ok(Store.page(articles(c, c.num("tag_id", -1)), c.page())));
        server.route("/news/bookmarks", this::bookmarks);
        server.guestRoute("/news/show", this::show);
        server.guestRoute("/news/read", this::read);
        server.route("/news/like", this::like);
        server.route("/news/bookmark", this::bookmark);
        server.guestRoute("/news/share", this::share);
    }

    /** The articles, newest first, all of them (tagId 0) or those with the tag. */
    private JSONArray articles(Call c, int tagId) throws JSONException {
        JSONArray all = c.store().list("news");
        JSONArray out = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject item = all.getJSONObject(i);
            if (tagId == 0 || hasTag(item, tagId)) out.put(article(c, item));
        }
        return out;
    }

    private static boolean hasTag(JSONObject item, int tagId) {
        JSONArray tags = item.optJSONArray("tags");
        for (int i = 0; tags != null && i < tags.length(); i++)
            if (tags.optInt(i) == tagId) return true;
        return false;
    }

    /** An article as the app parses it (News.parseNewsItem), with this user's flags and the counts. */
    private JSONObject article(Call c, JSONObject item) throws JSONException {
        int id = item.getInt("id");
        JSONArray tags = new JSONArray();
        JSONArray tagIds = item.optJSONArray("tags");
        for (int i = 0; tagIds != null && i < tagIds.length(); i++) {
            JSONObject tag = c.store().find("news_tags", tagIds.getInt(i));
            if (tag != null) tags.put(tag);
        }
        String image = item.optString("image", "");
        // A picture kept on this server is named by its path in the data file.
        if (image.startsWith("/")) image = c.server.baseUrl().replaceAll("/api$", "") + image;
        Store.User u = c.user;
        int reads = count(c, "news", id) + counter(c, GUEST_READS).optInt("" + id);
        return new JSONObject()
                .put("id", id)
                .put("title_bn", item.optString("title_bn", "")).put("title_en", item.optString("title_en", ""))
                .put("body_bn", item.optString("body_bn", "")).put("body_en", item.optString("body_en", ""))
                .put("created_at", item.optString("created_at", "")).put("updated_at", item.optString("created_at", ""))
                .put("image", image).put("video", item.optString("video", ""))
                .put("bookmark", u != null && u.done("news_bookmark").contains(id))
                .put("read", u != null && u.done("news").contains(id))
                .put("like", u != null && u.done("news_like").contains(id))
                .put("read_count", reads).put("reach_count", reads)
                .put("share_count", counter(c, SHARES).optInt("" + id))
                .put("like_count", count(c, "news_like", id))
                .put("tags", tags);
    }

    /** A counter per article id kept in store.state under the key. */
    private static JSONObject counter(Call c, String key) throws JSONException {
        JSONObject counts = c.store().state.optJSONObject(key);
        if (counts == null) c.store().state.put(key, counts = new JSONObject());
        return counts;
    }

    /** How many users have the id in their set of this kind. */
    private static int count(Call c, String kind, int id) {
        int n = 0;
        for (Store.User user : c.store().users.values())
            if (user.done(kind).contains(id)) n++;
        return n;
    }

    private JSONObject find(Call c) throws JSONException {
        return c.store().find("news", c.num("news_id", -1));
    }

    private Reply bookmarks(Call c) throws JSONException {
        JSONArray all = articles(c, 0);
        JSONArray marked = new JSONArray();
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getBoolean("bookmark")) marked.put(all.get(i));
        return Reply.ok(Store.page(marked, c.page()));
    }

    private Reply show(Call c) throws JSONException {
        JSONObject item = find(c);
        return item == null ? Reply.fail("No such news.") : Reply.ok(article(c, item));
    }

    private Reply read(Call c) throws JSONException {
        JSONObject item = find(c);
        if (item == null) return Reply.fail("No such news.");
        String id = "" + item.getInt("id");
        if (c.user != null) {
            c.user.done("news").add(item.getInt("id"));
        } else {
            JSONObject reads = counter(c, GUEST_READS);
            reads.put(id, reads.optInt(id) + 1);
        }
        return Reply.ok(new JSONObject());
    }

    private Reply like(Call c) throws JSONException {
        JSONObject item = find(c);
        if (item == null) return Reply.fail("No such news.");
        int id = item.getInt("id");
        boolean liked = c.user.done("news_like").add(id) || !c.user.done("news_like").remove(id);
        return Reply.ok(new JSONObject().put("count", count(c, "news_like", id)), liked ? "Liked" : "Like removed");
    }

    private Reply bookmark(Call c) throws JSONException {
        JSONObject item = find(c);
        if (item == null) return Reply.fail("No such news.");
        int id = item.getInt("id");
        boolean marked = c.user.done("news_bookmark").add(id) || !c.user.done("news_bookmark").remove(id);
        return Reply.ok(new JSONObject(), marked ? "Bookmarked" : "Bookmark removed");
    }

    private Reply share(Call c) throws JSONException {
        JSONObject item = find(c);
        if (item == null) return Reply.fail("No such news.");
        String id = "" + item.getInt("id");
        JSONObject shares = counter(c, SHARES);
        shares.put(id, shares.optInt(id) + 1);
        return Reply.ok(new JSONObject().put("count", shares.getInt(id)), "Shared");
    }
}

/*
 * Stand-in server (see ApiServer): profile, pictures, guardians and their packages, points and
 * their history, GrameenPhone billing, feedback. Guardians, packages and sample
 * pictures come from the data file ("guardians": each names its student by "username";
 * "packages"; "pictures"); what users change is kept in the store. GrameenPhone billing is a billing service: its stand-in never completes a payment.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

class ProfileApi {

    /** The districts the app offers (AppConstants.districts); the app sends a 1-based index. */
    private static final String[] DISTRICTS = {"Bagerhat", "Bandarban", "Barguna", "Barisal", "Bhola", "Bogra",
            "Brahmanbaria", "Chandpur", "Chittagong", "Chuadanga", "Comilla", "Cox's Bazar", "Dhaka", "Dinajpur",
            "Faridpur", "Feni", "Gaibandha", "Gazipur", "Gopalganj", "Habiganj", "Jaipurhat", "Jamalpur", "Jessore",
            "Jhalakathi", "Jhenaidah", "Khagrachari", "Khulna", "Kishoreganj", "Kurigram", "Kushtia", "Lakshmipur",
            "Lalmonirhat", "Madaripur", "Magura", "Manikganj", "Meherpur", "Moulvibazar", "Munshiganj", "Mymensingh",
            "Naogaon", "Narail", "Narayanganj", "Narsingdi", "Natore", "Nawabganj", "Netrakona", "Nilphamari",
            "Noakhali", "Pabna", "Panchagarh", "Parbattya Chattagram", "Patuakhali", "Pirojpur", "Rajbari", "Rajshahi",
            "Rangpur", "Satkhira", "Shariatpur", "Sherpur", "Sirajganj", "Sunamganj", "Sylhet", "Tangail",
            "Thakurgaon"};
    /** Where pictures are served: uploaded ones and the data file's "pictures" (name: Base64 PNG). */
    private static final String PICTURES = "/files/pictures/";
    /** Points a share or a rewarded ad may credit at most. */
    private static final int MAX_SHARE_POINTS = 50;

    void register(ApiServer server) {
        server.rawRoute(PICTURES, exchange -> picture(server, exchange));
        server.route("/profile/update/image", c -> picture(c, false));
        server.route("/profile/update/banner", c -> picture(c, true));
        server.route("/profile/update/info", this::updateInfo);
        server.route("/profile/update/password", this::updatePassword);
        server.route("/profile/other/info", this::otherInfo);
        server.route("/profile/other/forum", this::otherForum);
        server.route("/parent/list", this::guardians);
        server.route("/parent/save", this::saveGuardian);
        server.route("/package/list", this::packages);
        server.route("/package/assign", this::assignPackage);
        server.route("/point/history", c -> Reply.ok(Store.page(history(c.user), c.page())));
        server.route("/point/increase", this::increasePoints);
        server.route("/v3/buy-with-gp", this::buyWithGp);
        server.route("/v3/subscribe", this::gpSubscribe);
        server.guestRoute("/feedback/save", this::feedback);
    }

    // ------------------------------------------------------------------ pictures

    /** Keeps a picture sent as Base64 and returns the address it is served at. */
    static String storePicture(Call c, String base64, String kind) throws JSONException {
        String name = kind + "-" + UUID.randomUUID().toString().replace("-", "") + ".png";
        c.store().state.put("picture:" + name, base64.replaceAll("\\s", ""));
        return c.server.hostUrl() + PICTURES + name;
    }

    private static void picture(ApiServer server, HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PICTURES.length());
        String base64;
        synchronized (server) {
            JSONObject pictures = server.store.content.optJSONObject("pictures");
            base64 = server.store.state.optString("picture:" + name, pictures == null ? null : pictures.optString(name, null));
        }
        if (base64 == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Base64.getDecoder().decode(base64);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Reply picture(Call c, boolean banner) throws JSONException {
        String image = c.str("image");
        if (image.isEmpty()) return Reply.fail("No picture was sent.");
        String url = storePicture(c, image, (banner ? "banner-" : "avatar-") + c.user.id);
        if (banner) c.user.banner = url;
        else c.user.image = url;
        return Reply.ok(new JSONObject().put("url", url), banner ? "Cover picture updated" : "Profile picture updated");
    }

    // ------------------------------------------------------------------ profile

    private Reply updateInfo(Call c) throws JSONException {
        Store.User u = c.user;
        String username = c.str("name").trim();
        if (c.str("full_name").trim().length() < 2) return Reply.fail("The name is too short.");
        if (username.length() < 2) return Reply.fail("The user id is too short.");
        Store.User other = c.store().userByName(username);
        if (other != null && other != u) return Reply.fail("This user id is already taken.");
        u.username = username;
        u.name = c.str("full_name").trim();
        u.phone = c.str("phone");
        u.cls = c.num("class", u.cls);
        u.group = c.num("group", u.cls > 8 && u.cls < 20 ? u.group : 0);
        int district = c.num("district", 0);
        if (district > 0 && district <= DISTRICTS.length) u.district = DISTRICTS[district - 1];
        if (!c.str("gender").isEmpty()) u.gender = c.str("gender");
        if (!c.str("dob").isEmpty()) u.dob = c.str("dob");
        if (!c.str("institute").isEmpty()) u.institute = c.str("institute");
        if (!c.str("email").isEmpty()) u.email = c.str("email");
        if (!c.str("address").isEmpty()) u.address = c.str("address");
        return Reply.ok(new JSONObject(), "Profile updated");
    }

    private Reply updatePassword(Call c) throws JSONException {
        if (!c.user.password.equals(c.str("old"))) return Reply.fail("The old password does not match.");
        if (c.str("new").length() < 4) return Reply.fail("The new password must have at least 4 characters.");
        c.user.password = c.str("new");
        return Reply.ok(new JSONObject(), "Password updated");
    }

    /**
     * A user's forum activity as the forum keeps it (ForumApi, which serves the user's own at GET
     * /forum/post/activity): questions asked, questions replied to, liked and reported.
     */
    private static JSONObject forumActivity(Store s, int userId) throws JSONException {
        int asked = 0, replied = 0, liked = 0, reported = 0;
        JSONArray posts = s.list("posts"), replies = s.list("replies");
        for (int i = 0; i < posts.length(); i++) {
            JSONObject p = posts.getJSONObject(i);
            if (p.optInt("user_id") == userId) asked++;
            for (int j = 0; j < replies.length(); j++)
                if (replies.getJSONObject(j).optInt("post_id") == p.optInt("id")
                        && replies.getJSONObject(j).optInt("user_id") == userId) {
                    replied++;
                    break;
                }
            if (ids(p.optJSONArray("likers")).contains(userId)) liked++;
            JSONArray reports = p.optJSONArray("reports");
            for (int j = 0; reports != null && j < reports.length(); j++)
                if (reports.getJSONObject(j).optInt("user_id") == userId) {
                    reported++;
                    break;
                }
        }
        return new JSONObject().put("post", asked).put("reply", replied).put("like", liked).put("report", reported);
    }

    private static List<Integer> ids(JSONArray array) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) ids.add(array.optInt(i));
        return ids;
    }

    private Reply otherInfo(Call c) throws JSONException {
        Store.User u = c.store().users.get(c.num("user_id", -1));
        if (u == null) return Reply.fail("No such user.");
        return Reply.ok(new JSONObject().put("banner", u.banner).put("class", u.cls).put("group", u.group)
                .put("institute", u.institute).put("district", u.district));
    }

    private Reply otherForum(Call c) throws JSONException {
        Store.User u = c.store().users.get(c.num("user_id", -1));
        if (u == null) return Reply.fail("No such user.");
        return Reply.ok(forumActivity(c.store(), u.id).put("right", u.done("right_answer").size()));
    }

    // ------------------------------------------------------------------ guardians and packages

    private JSONObject guardian(Call c, int id) throws JSONException {
        JSONObject g = c.store().find("guardians", id);
        return g != null && c.user.username.equalsIgnoreCase(g.optString("username")) ? g : null;
    }

    private Reply guardians(Call c) throws JSONException {
        JSONArray all = c.store().list("guardians");
        JSONArray mine = new JSONArray();
        for (int i = 0; i < all.length(); i++)
            if (guardian(c, all.getJSONObject(i).optInt("id")) != null) mine.put(all.getJSONObject(i));
        return Reply.ok(mine);
    }

    private Reply saveGuardian(Call c) throws JSONException {
        if (c.str("name").trim().length() < 2) return Reply.fail("The name is too short.");
        JSONObject g = guardian(c, c.num("id", 0));
        if (g == null) {
            JSONArray all = c.store().list("guardians");
            int id = 1;
            for (int i = 0; i < all.length(); i++) id = Math.max(id, all.getJSONObject(i).optInt("id") + 1);
            g = new JSONObject().put("id", id).put("username", c.user.username).put("image", "").put("created_at", Store.now());
            all.put(g);
        }
        g.put("name", c.str("name").trim()).put("phone", c.str("phone")).put("email", c.str("email"))
                .put("updated_at", Store.now());
        if (!c.str("address").isEmpty()) g.put("address", c.str("address"));
        return Reply.ok(g, "Guardian saved");
    }

    private Reply packages(Call c) throws JSONException {
        JSONObject g = guardian(c, c.num("guardian_id", 0));
        if (g == null) return Reply.fail("No such guardian.");
        JSONArray all = c.store().list("packages");
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = new JSONObject(all.getJSONObject(i).toString());
            list.put(p.put("selected", p.optInt("id") == g.optInt("package_id", -1)));
        }
        return Reply.ok(list);
    }

    /** A package is paid by bKash, and no payment is ever verified here, so none is assigned. */
    private Reply assignPackage(Call c) throws JSONException {
        if (guardian(c, c.num("parent_id", 0)) == null) return Reply.fail("No such guardian.");
        if (c.store().find("packages", c.num("package_id", 0)) == null) return Reply.fail("No such package.");
        return Reply.fail("No verified payment was found for this package.");
    }

    // ------------------------------------------------------------------ points

    private static JSONArray history(Store.User u) throws JSONException {
        JSONArray history = u.data.optJSONArray("point_history");
        if (history == null) {
            history = new JSONArray();
            u.data.put("point_history", history);
        }
        return history;
    }

    /** Changes the user's points and records it (newest first) in the history GET /point/history pages. */
    static void addPoints(Store.User u, int amount, String title, int targetId) throws JSONException {
        u.points += amount;
        JSONArray history = history(u);
        JSONObject entry = new JSONObject().put("id", history.length() + 1).put("amount", amount).put("title", title)
                .put("created_at", Store.now()).put("target_id", targetId);
        JSONArray newest = new JSONArray().put(entry);
        for (int i = 0; i < history.length(); i++) newest.put(history.get(i));
        u.data.put("point_history", newest);
    }

    /**
     * Credits a share or a rewarded ad (action "fb_share"). A bKash purchase (action "bKash") needs a
     * transaction that bKash confirms as paid to us; the bKash check is a billing service whose
     * stand-in never confirms one, so no purchase is credited.
     */
    private Reply increasePoints(Call c) throws JSONException {
        int amount = c.num("amount", 0);
        String action = c.str("action");
        if (action.equals("bKash")) return Reply.fail("The bKash transaction could not be verified.");
        if (!action.equals("fb_share")) return Reply.fail("Unknown action.");
        if (amount < 1 || amount > MAX_SHARE_POINTS) return Reply.fail("Invalid amount.");
        addPoints(c.user, amount, action, -1);
        return Reply.ok(new JSONObject().put("point_me", c.user.points), "Points added");
    }

    /** Stand-in for GrameenPhone billing: a transaction is opened, but no OTP is sent. */
    private Reply buyWithGp(Call c) throws JSONException {
        String phone = c.str("phone").replaceAll("[^0-9]", "");
        if (!phone.matches("(88)?01[37][0-9]{8}")) return Reply.fail("This is not a GrameenPhone number.");
        if (c.num("value", 0) < 1) return Reply.fail("Invalid price.");
        return Reply.ok(new JSONObject().put("transactionId", "GP" + UUID.randomUUID().toString().replace("-", "")),
                "Transaction opened; no OTP is sent by this stand-in");
    }

    /** Stand-in for GrameenPhone's OTP check: no charge is ever confirmed, so nothing is paid. */
    private Reply gpSubscribe(Call c) throws JSONException {
        if (c.str("otpTransactionId").isEmpty()) return Reply.fail("Invalid transaction.");
        return new Reply(0, "Payment failed",
                new JSONObject().put("message", "GrameenPhone did not confirm the payment. Nothing was charged."));
    }

    // ------------------------------------------------------------------ feedback

    private Reply feedback(Call c) throws JSONException {
        if (c.str("body").trim().isEmpty()) return Reply.fail("Please write your feedback.");
        c.store().list("feedback").put(new JSONObject().put("user_id", c.user == null ? -1 : c.user.id)
                .put("type", c.str("type")).put("body", c.str("body")).put("created_at", Store.now()));
        return Reply.ok(new JSONObject(), "Thanks for your feedback!");
    }
}

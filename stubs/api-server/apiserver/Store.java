/*
 * Stand-in server (see ApiServer): its store. The content that editors would enter comes from the
 * data file; users, their points, what they saw and did, and the pushes waiting for them are kept
 * here in memory.
 */
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {

    public static final int PAGE_SIZE = 10;

    public static class User {
        public int id;
        public String username, name, phone, password, token;
        public String email = "", institute = "", address = "", district = "", gender = "", dob = "";
        public String image = "", banner = "", fcm = "";
        public int cls, group, points;
        /** Ids seen or done per kind: "news", "career", "versity", "forum", "video", "problem", "contest". */
        public final Map<String, Set<Integer>> done = new HashMap<>();
        /** Anything else an area keeps per user (bookmarks, unlocks, answers ...), by its own keys. */
        public final JSONObject data = new JSONObject();
        /** What the real server would push through Firebase Cloud Messaging, oldest first. */
        public final List<Map<String, String>> pushes = new ArrayList<>();

        public Set<Integer> done(String kind) {
            return done.computeIfAbsent(kind, k -> new HashSet<>());
        }

        /** The user object that login and register hand back. */
        public JSONObject toJson() throws JSONException {
            JSONObject profile = new JSONObject()
                    .put("id", id).put("user_class", cls).put("user_group", group).put("version", 1)
                    .put("gender", gender).put("institute", institute).put("dob", dob).put("address", address)
                    .put("district", district).put("image", image).put("banner", banner).put("points", points);
            return new JSONObject().put("id", id).put("username", username).put("name", name).put("email", email)
                    .put("phone", phone).put("api_token", token).put("profile", profile);
        }

        /** The short form other users see (Thumbnail in the app). */
        public JSONObject thumbnail() throws JSONException {
            return new JSONObject().put("id", id).put("name", name).put("username", username).put("image", image)
                    .put("points", points).put("institute", institute);
        }
    }

    public final JSONObject content;
    public final Map<Integer, User> users = new LinkedHashMap<>();
    /** Anything else an area keeps for everyone (likes, registrations, fights ...), by its own keys. */
    public final JSONObject state = new JSONObject();
    private int nextUserId = 1;

    Store(JSONObject content) {
        this.content = content;
    }

    /** A list of the data file ("news", "careers", ...); empty when the file has none. */
    public JSONArray list(String key) throws JSONException {
        JSONArray array = content.optJSONArray(key);
        if (array == null) {
            array = new JSONArray();
            content.put(key, array);
        }
        return array;
    }

    public JSONObject find(String key, int id) throws JSONException {
        JSONArray array = list(key);
        for (int i = 0; i < array.length(); i++)
            if (array.getJSONObject(i).optInt("id") == id) return array.getJSONObject(i);
        return null;
    }

    public User addUser(String username, String name, String phone, String password, int cls, int group) {
        User user = new User();
        user.id = nextUserId++;
        user.username = username;
        user.name = name;
        user.phone = phone;
        user.password = password;
        user.cls = cls;
        user.group = group;
        user.points = content.optInt("starting_points", 100);
        user.token = UUID.randomUUID().toString().replace("-", "");
        users.put(user.id, user);
        return user;
    }

    public User userByName(String username) {
        for (User user : users.values())
            if (user.username.equalsIgnoreCase(username)) return user;
        return null;
    }

    public User userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User user : users.values())
            if (token.equals(user.token)) return user;
        return null;
    }

    /** Keeps a push for the user, as FCM would deliver it: a map of strings. */
    public void push(User user, Map<String, String> data) {
        if (user != null) user.pushes.add(data);
    }

    /** Takes the user's waiting pushes, oldest first. */
    public List<Map<String, String>> takePushes(int userId) {
        User user = users.get(userId);
        if (user == null) return new ArrayList<>();
        List<Map<String, String>> taken = new ArrayList<>(user.pushes);
        user.pushes.clear();
        return taken;
    }

    /** One page of items: {current_page, last_page, total, data:[...]}. */
    public static JSONObject page(JSONArray all, int page) throws JSONException {
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.length(), page * PAGE_SIZE); i++) data.put(all.get(i));
        return new JSONObject().put("current_page", page).put("last_page", Math.max(1, (all.length() + PAGE_SIZE - 1) / PAGE_SIZE))
                .put("total", all.length()).put("data", data);
    }

    /** The time format the app parses ("created_at" and the like). */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }
}

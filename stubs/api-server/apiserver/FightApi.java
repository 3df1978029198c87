/*
 * Stand-in server (see ApiServer): quiz fights, and the contest-and-fight hub's fight list and
 * winners. A fight is kept in store.list("fights") with its chapter's problems (data file
 * "problems" by chapter_id, at most "fight_problems"); it goes open -> locked (accepted) -> started
 * (confirmed: started_at, finished_at after the 10 s countdown and "fight_seconds") and is decided
 * at the first verdict after its end: marks +5 right, -1.25 wrong, the higher wins (0 = tie), and
 * the points ("fight_win_points", "fight_tie_points") are paid once. The handshake is pushed to the
 * other side as FCM would (tag "fight", type = the app's FightActionType: ACCEPT 1, CANCEL 2,
 * CONFIRM 3, REJECT 4, ANSWER_COUNT 5; body = the fight, or [creator, acceptor] answer counts with
 * "id" the fight; title = the server's time). /fight/opponent pairs a bot ("fight_bots", ids
 * 100002..102952, the range the app treats as bots); the app sends the bot's answers. Heroes and
 * leaders count the decided fights and the earlier records of "fighters".
 */
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FightApi {

    static final int ACCEPT = 1, CANCEL = 2, CONFIRM = 3, REJECT = 4, ANSWER_COUNT = 5;
    static final int COUNTDOWN = 10;

    void register(ApiServer server) {
        server.route("/fight/list", this::openFights);
        server.route("/fight/new", this::newFight);
        server.route("/fight/delete", this::delete);
        server.route("/fight/dead", this::dead);
        server.route("/fight/opponent", this::opponent);
        server.route("/fight/accept", this::accept);
        server.route("/fight/confirm", this::confirm);
        server.route("/fight/reject", this::reject);
        server.route("/fight/cancel", this::cancel);
        server.route("/fight/show", this::show);
        server.route("/fight/answer", this::answer);
        server.route("/fight/opponent-submit", this::botAnswers);
        server.route("/fight/verdict", this::verdict);
        server.route("/fight/history", this::history);
        server.route("/fight/items", this::items);
        server.route("/fight/winners", this::winners);
        server.route("/hero/list", c -> Reply.ok(Store.page(board(c.store(), c.num("class", c.user.cls), "win"), c.page())));
        server.route("/leader/list", c -> Reply.ok(Store.page(board(c.store(), c.num("class", c.user.cls), "correct"), c.page())));
    }

    private static JSONArray byKey(JSONArray all, String key, int value) throws JSONException {
        JSONArray found = new JSONArray();
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).optInt(key) == value) found.put(all.get(i));
        return found;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ------------------------------------------------------------------ the fight and its JSON

    private static JSONObject fight(Call c) throws JSONException {
        JSONObject f = c.store().find("fights", c.num("fight_id", -1));
        return f == null || "deleted".equals(f.getString("state")) ? null : f;
    }

    private static boolean isBot(int id) {
        return id > 100001 && id <= 102952;
    }

    private static JSONObject thumbnail(Store s, int id) throws JSONException {
        Store.User u = s.users.get(id);
        if (u != null) return u.thumbnail();
        for (String key : new String[]{"fight_bots", "fighters"}) {
            JSONArray all = s.list(key);
            for (int i = 0; i < all.length(); i++) {
                JSONObject user = all.getJSONObject(i).optJSONObject("user");
                if (user == null) user = all.getJSONObject(i);
                if (user.getInt("id") == id) return new JSONObject(user.toString());
            }
        }
        return null;
    }

    private static JSONObject chapter(Store s, JSONObject f) throws JSONException {
        JSONObject ch = s.find("chapters", f.getInt("chapter_id"));
        return new JSONObject().put("id", ch.getInt("id")).put("subject_id", ch.optInt("subject_id"))
                .put("name_bn", ch.getString("name_bn")).put("name_en", ch.optString("name_en"))
                .put("level", ch.optInt("level", 1)).put("type", ch.optInt("type"));
    }

    private static Object time(JSONObject f, String key) throws JSONException {
        return f.getLong(key) == 0 ? JSONObject.NULL : f.getLong(key);
    }

    /** The app's Fight: id, created_at, started_at, finished_at, chapter, creator, acceptor, winner. */
    static JSONObject summary(Store s, JSONObject f) throws JSONException {
        int acceptor = f.getInt("acceptor");
        return new JSONObject().put("id", f.getInt("id")).put("created_at", f.getLong("created_at"))
                .put("started_at", time(f, "started_at")).put("finished_at", time(f, "finished_at"))
                .put("chapter", chapter(s, f)).put("creator", thumbnail(s, f.getInt("creator")))
                .put("acceptor", acceptor == 0 ? JSONObject.NULL : thumbnail(s, acceptor))
                .put("winner", f.opt("winner"));
    }

    /** 1 open, 2 locked, 3 running, 4 processing, 5 complete, 6 expired (open for over an hour). */
    private static int status(JSONObject f) throws JSONException {
        switch (f.getString("state")) {
            case "open":
                return now() - f.getLong("created_at") > 3600 ? 6 : 1;
            case "locked":
                return 2;
            default:
                if (now() < f.getLong("finished_at")) return 3;
                return f.isNull("winner") ? 4 : 5;
        }
    }

    private static double mark(Store s, JSONObject answers) throws JSONException {
        double mark = 0;
        for (String key : ContestApi.keys(answers))
            mark += answers.getInt(key) == s.find("problems", Integer.parseInt(key)).getInt("answer") ? 5 : -1.25;
        return mark;
    }

    private static int correct(Store s, JSONObject answers) throws JSONException {
        int right = 0;
        for (String key : ContestApi.keys(answers))
            if (answers.getInt(key) == s.find("problems", Integer.parseInt(key)).getInt("answer")) right++;
        return right;
    }

    /** The hub's FightItem: id, status, times, subject, chapter, creator and acceptor with their marks. */
    private static JSONObject item(Store s, JSONObject f) throws JSONException {
        JSONObject chapter = chapter(s, f);
        JSONObject subject = new JSONObject(s.find("subjects", chapter.getInt("subject_id")).toString());
        boolean decided = !f.isNull("winner");
        JSONObject creator = thumbnail(s, f.getInt("creator")).put("mark", decided ? mark(s, f.getJSONObject("answers1")) : 0);
        JSONObject acceptor = f.getInt("acceptor") == 0 ? null
                : thumbnail(s, f.getInt("acceptor")).put("mark", decided ? mark(s, f.getJSONObject("answers2")) : 0);
        return new JSONObject().put("id", f.getInt("id")).put("status", status(f))
                .put("created_at", f.getLong("created_at")).put("started_at", f.getLong("started_at"))
                .put("finished_at", f.getLong("finished_at")).put("subject", subject).put("chapter", chapter)
                .put("creator", creator).put("acceptor", acceptor == null ? JSONObject.NULL : acceptor);
    }

    private static List<JSONObject> newestFirst(Store s) throws JSONException {
        List<JSONObject> fights = new ArrayList<>();
        JSONArray all = s.list("fights");
        for (int i = all.length() - 1; i >= 0; i--)
            if (!"deleted".equals(all.getJSONObject(i).getString("state"))) fights.add(all.getJSONObject(i));
        return fights;
    }

    /** Keeps a fight push for the user (bots get none), as the real server sends it by FCM. */
    private static void push(Store s, int userId, int type, String body, JSONObject f) throws JSONException {
        Map<String, String> data = new HashMap<>();
        data.put("tag", "fight");
        data.put("type", String.valueOf(type));
        data.put("body", body);
        data.put("id", String.valueOf(f.getInt("id")));
        data.put("title", String.valueOf(now()));
        data.put("confirm", String.valueOf(type == CONFIRM));
        data.put("reject", String.valueOf(type == REJECT));
        s.push(s.users.get(userId), data);
    }

    // ------------------------------------------------------------------ lists

    private Reply openFights(Call c) throws JSONException {
        JSONArray open = new JSONArray();
        for (JSONObject f : newestFirst(c.store())) if (status(f) == 1) open.put(summary(c.store(), f));
        return Reply.ok(Store.page(open, c.page()));
    }

    private Reply items(Call c) throws JSONException {
        JSONArray items = new JSONArray();
        for (JSONObject f : newestFirst(c.store())) items.put(item(c.store(), f));
        return Reply.ok(Store.page(items, c.page()));
    }

    /** The user's fights that have started, newest first. */
    private Reply history(Call c) throws JSONException {
        JSONArray mine = new JSONArray();
        for (JSONObject f : newestFirst(c.store()))
            if ("started".equals(f.getString("state")) && (f.getInt("creator") == c.user.id || f.getInt("acceptor") == c.user.id))
                mine.put(summary(c.store(), f));
        return Reply.ok(Store.page(mine, c.page()));
    }

    /** Per fighter of the class: total fights, wins and right answers, best first by the key. */
    private static JSONArray board(Store s, int cls, String by) throws JSONException {
        Map<Integer, JSONObject> rows = new LinkedHashMap<>();
        JSONArray seeded = s.list("fighters");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject r = seeded.getJSONObject(i);
            if (cls < 0 || r.optInt("class") == cls)
                rows.put(r.getJSONObject("user").getInt("id"), new JSONObject(r.toString()));
        }
        JSONArray all = s.list("fights");
        for (int i = 0; i < all.length(); i++) {
            JSONObject f = all.getJSONObject(i);
            if (!"started".equals(f.getString("state")) || f.isNull("winner")) continue;
            for (int side = 1; side <= 2; side++) {
                int id = f.getInt(side == 1 ? "creator" : "acceptor");
                Store.User u = s.users.get(id);
                if (u == null || (cls >= 0 && u.cls != cls)) continue;
                JSONObject row = rows.get(id);
                if (row == null) rows.put(id, row = new JSONObject().put("user", u.thumbnail()).put("total", 0).put("win", 0).put("correct", 0));
                row.put("total", row.getInt("total") + 1)
                        .put("win", row.getInt("win") + (f.getInt("winner") == id ? 1 : 0))
                        .put("correct", row.getInt("correct") + correct(s, f.getJSONObject("answers" + side)));
            }
        }
        List<JSONObject> list = new ArrayList<>(rows.values());
        list.sort((a, b) -> b.optInt(by) != a.optInt(by) ? b.optInt(by) - a.optInt(by) : a.optInt("total") - b.optInt("total"));
        JSONArray board = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject r = list.get(i);
            board.put(new JSONObject().put("id", r.getJSONObject("user").getInt("id")).put("position", i + 1)
                    .put("total", r.getInt("total")).put("win", r.getInt("win")).put("correct", r.getInt("correct"))
                    .put("user", r.getJSONObject("user")));
        }
        return board;
    }

    /** The hub's card: the three with most wins, as Winner {user keys, winnable, topic}. */
    private Reply winners(Call c) throws JSONException {
        JSONArray heroes = board(c.store(), -1, "win"), winners = new JSONArray();
        for (int i = 0; i < Math.min(3, heroes.length()); i++) {
            JSONObject h = heroes.getJSONObject(i);
            winners.put(new JSONObject(h.getJSONObject("user").toString()).put("winnable", "Fight hero #" + (i + 1))
                    .put("topic", h.getInt("win") + " wins in " + h.getInt("total") + " fights"));
        }
        return Reply.ok(winners);
    }

    // ------------------------------------------------------------------ throw, pair, delete

    private Reply newFight(Call c) throws JSONException {
        return Reply.ok(summary(c.store(), create(c.store(), c.user, c.num("chapter_id", -1))), "Fight created");
    }

    /** A new open fight of the user on the chapter (the user's other open fights are dropped). */
    private static JSONObject create(Store s, Store.User user, int chapterId) throws JSONException {
        JSONObject chapter = s.find("chapters", chapterId);
        if (chapter == null || chapter.optInt("type") == 1) throw new IllegalArgumentException("No such chapter.");
        JSONArray problems = byKey(s.list("problems"), "chapter_id", chapterId), ids = new JSONArray();
        for (int i = 0; i < problems.length() && i < s.content.optInt("fight_problems", 5); i++)
            ids.put(problems.getJSONObject(i).getInt("id"));
        JSONArray all = s.list("fights");
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getInt("creator") == user.id && "open".equals(all.getJSONObject(i).getString("state")))
                all.getJSONObject(i).put("state", "deleted");
        JSONObject f = new JSONObject().put("id", all.length() + 1).put("chapter_id", chapterId).put("creator", user.id)
                .put("acceptor", 0).put("created_at", now()).put("started_at", 0).put("finished_at", 0).put("state", "open")
                .put("problem_ids", ids).put("answers1", new JSONObject()).put("answers2", new JSONObject())
                .put("winner", JSONObject.NULL).put("paid", new JSONArray());
        all.put(f);
        return f;
    }

    private Reply delete(Call c) throws JSONException {
        JSONObject f = fight(c);
        if (f == null || f.getInt("creator") != c.user.id) return Reply.fail("No such fight of yours.");
        if (!"open".equals(f.getString("state"))) return Reply.fail("This fight has been accepted.");
        f.put("state", "deleted");
        return Reply.ok(new JSONObject(), "Fight deleted");
    }

    /** Of the ids asked about, those that are no longer open fights. */
    private Reply dead(Call c) throws JSONException {
        JSONArray ids = new JSONArray(c.str("ids").isEmpty() ? "[]" : c.str("ids")), dead = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject f = c.store().find("fights", ids.getInt(i));
            if (f == null || !"open".equals(f.getString("state")) || status(f) != 1) dead.put(ids.getInt(i));
        }
        return Reply.ok(new JSONObject().put("dead", dead));
    }

    /** No student came: a bot accepts the user's open fight, and the creator is asked to confirm. */
    private Reply opponent(Call c) throws JSONException {
        JSONObject f = fight(c);
        if (f == null || f.getInt("creator") != c.user.id || status(f) != 1) return Reply.fail("The fight is not open.");
        JSONArray bots = c.store().list("fight_bots");
        if (bots.length() == 0) return Reply.fail("No opponent found.");
        f.put("acceptor", bots.getJSONObject(f.getInt("id") % bots.length()).getInt("id")).put("state", "locked");
        push(c.store(), c.user.id, ACCEPT, summary(c.store(), f).toString(), f);
        return Reply.ok(new JSONObject(), "Opponent found");
    }

    // ------------------------------------------------------------------ the handshake

    private Reply accept(Call c) throws JSONException {
        JSONObject f = fight(c);
        if (f == null || status(f) != 1) return Reply.fail("This fight is no longer open.");
        if (f.getInt("creator") == c.user.id) return Reply.fail("You can't accept your own fight.");
        f.put("acceptor", c.user.id).put("state", "locked");
        push(c.store(), f.getInt("creator"), ACCEPT, summary(c.store(), f).toString(), f);
        return Reply.ok(summary(c.store(), f), "Waiting for the challenger");
    }

    private Reply confirm(Call c) throws JSONException {
        JSONObject f = fight(c);
        if (f == null || f.getInt("creator") != c.user.id || !"locked".equals(f.getString("state")))
            return Reply.fail("Can't accept this fight.");
        f.put("state", "started").put("started_at", now())
                .put("finished_at", now() + COUNTDOWN + c.store().content.optInt("fight_seconds", 120));
        push(c.store(), f.getInt("acceptor"), CONFIRM, summary(c.store(), f).toString(), f);
        return Reply.ok(summary(c.store(), f), "Fight confirmed");
    }

    /** The creator turns the acceptor down (reject) or the acceptor stops waiting (cancel): open again. */
    private Reply reject(Call c) throws JSONException {
        JSONObject f = fight(c);
        if (f == null || f.getInt("creator") != c.user.id || !"locked".equals(f.getString("state")))
            return Reply.fail("Nothing to reject.");
        push(c.store(), f.getInt("acceptor"), REJECT, summary(c.store(), f).toString(), f);
        f.put("acceptor", 0).put("state", "open");
        return Reply.ok(new JSONObject(), "Fight rejected");
    }

    private Reply cancel(Call c) throws JSONException {
        JSONObject f = fight(c);
        if (f == null || f.getInt("acceptor") != c.user.id || !"locked".equals(f.getString("state")))
            return Reply.fail("Nothing to cancel.");
        push(c.store(), f.getInt("creator"), CANCEL, summary(c.store(), f).toString(), f);
        f.put("acceptor", 0).put("state", "open");
        return Reply.ok(new JSONObject(), "Fight cancelled");
    }

    // ------------------------------------------------------------------ the fight itself

    private static JSONArray pairs(JSONObject answers) throws JSONException {
        JSONArray pairs = new JSONArray();
        for (String key : ContestApi.keys(answers)) pairs.put(new JSONArray().put(Integer.parseInt(key)).put(answers.getInt(key)));
        return pairs;
    }

    private static boolean inFight(JSONObject f, int userId) throws JSONException {
        return f.getInt("creator") == userId || f.getInt("acceptor") == userId;
    }

    /** A started fight to its two sides; once decided (complete), to anyone, as the hub offers it to all. */
    private Reply show(Call c) throws JSONException {
        JSONObject f = fight(c);
        if (f == null || !"started".equals(f.getString("state")) || !inFight(f, c.user.id) && status(f) != 5) return Reply.fail("No such fight of yours.");
        JSONArray problems = new JSONArray(), ids = f.getJSONArray("problem_ids");
        for (int i = 0; i < ids.length(); i++) problems.put(ContestApi.problemJson(c.store().find("problems", ids.getInt(i))));
        return Reply.ok(summary(c.store(), f).put("problems", problems)
                .put("answers1", pairs(f.getJSONObject("answers1"))).put("answers2", pairs(f.getJSONObject("answers2"))));
    }

    /** Stores an answer of one side while the fight runs; false when it can't be taken. */
    private static boolean store(Store s, JSONObject f, int side, int problem, int option) throws JSONException {
        if (now() < f.getLong("started_at") || now() > f.getLong("finished_at")) return false;
        boolean inFight = false;
        for (int i = 0; i < f.getJSONArray("problem_ids").length(); i++) inFight |= f.getJSONArray("problem_ids").getInt(i) == problem;
        if (!inFight || option < 1 || option > s.find("problems", problem).getJSONArray("options").length()) return false;
        f.getJSONObject("answers" + side).put(String.valueOf(problem), option);
        return true;
    }

    private static String counts(JSONObject f) throws JSONException {
        return new JSONArray().put(f.getJSONObject("answers1").length()).put(f.getJSONObject("answers2").length()).toString();
    }

    private Reply answer(Call c) throws JSONException {
        JSONObject f = fight(c);
        if (f == null || !inFight(f, c.user.id) || !"started".equals(f.getString("state"))) return Reply.fail("No such fight of yours.");
        int side = f.getInt("creator") == c.user.id ? 1 : 2;
        if (!store(c.store(), f, side, c.num("problem_id", -1), c.num("option", 0))) return Reply.fail("The answer was not taken.");
        push(c.store(), f.getInt(side == 1 ? "acceptor" : "creator"), ANSWER_COUNT, counts(f), f);
        return Reply.ok(new JSONObject().put("count", f.getJSONObject("answers" + side).length()));
    }

    /** The bot's answers, which the creator's app makes up and sends. */
    private Reply botAnswers(Call c) throws JSONException {
        JSONObject f = fight(c);
        if (f == null || f.getInt("creator") != c.user.id || !isBot(f.getInt("acceptor")) || !"started".equals(f.getString("state")))
            return Reply.fail("No fight with a bot.");
        JSONArray submissions = new JSONArray(c.str("submissions").isEmpty() ? "[]" : c.str("submissions"));
        for (int i = 0; i < submissions.length(); i++)
            store(c.store(), f, 2, submissions.getJSONObject(i).optInt("problem_id"), submissions.getJSONObject(i).optInt("option"));
        push(c.store(), c.user.id, ANSWER_COUNT, counts(f), f);
        return Reply.ok(new JSONObject());
    }

    /** After the end: the winner (decided once), both sides' answers and the caller's points. */
    private Reply verdict(Call c) throws JSONException {
        JSONObject f = fight(c);
        if (f == null || !inFight(f, c.user.id) || !"started".equals(f.getString("state"))) return Reply.fail("No such fight of yours.");
        if (now() < f.getLong("finished_at") - 1) return Reply.fail("The fight is still running.");
        decide(c.store(), f);
        return Reply.ok(summary(c.store(), f).put("answers1", pairs(f.getJSONObject("answers1")))
                .put("answers2", pairs(f.getJSONObject("answers2"))).put("point_me", c.user.points));
    }

    private static void decide(Store s, JSONObject f) throws JSONException {
        if (!f.isNull("winner")) return;
        double m1 = mark(s, f.getJSONObject("answers1")), m2 = mark(s, f.getJSONObject("answers2"));
        int winner = m1 > m2 ? f.getInt("creator") : m2 > m1 ? f.getInt("acceptor") : 0;
        f.put("winner", winner);
        for (String side : new String[]{"creator", "acceptor"}) {
            Store.User u = s.users.get(f.getInt(side));
            if (u == null) continue;
            if (winner == u.id) u.points += s.content.optInt("fight_win_points", 10);
            else if (winner == 0) u.points += s.content.optInt("fight_tie_points", 5);
            f.getJSONArray("paid").put(u.id);
        }
    }

    // ------------------------------------------------------------------ for tests (plain values)

    /** The user threw a fight on the chapter from another device; its id. */
    public static int thrown(ApiServer server, Store.User user, int chapterId) {
        synchronized (server) {
            try {
                return create(server.store, user, chapterId).getInt("id");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The fight's state ("open", "locked", "started", "deleted") and its acceptor's id. */
    public static String state(ApiServer server, int fightId) {
        synchronized (server) {
            JSONObject f = find(server, fightId);
            return f.optString("state") + " " + f.optInt("acceptor");
        }
    }

    /** The other side's device: its creator confirms (true) or rejects (false) the acceptor. */
    public static void creatorAnswers(ApiServer server, int fightId, boolean confirm) {
        asUser(server, fightId, "creator", confirm ? "confirm" : "reject");
    }

    /** The other side's device: the user accepts the fight, or (null) its acceptor stops waiting. */
    public static void acceptorAnswers(ApiServer server, int fightId, Store.User acceptor) {
        asUser(server, fightId, acceptor == null ? "acceptor" : "user " + acceptor.id, acceptor == null ? "cancel" : "accept");
    }

    private static void asUser(ApiServer server, int fightId, String who, String what) {
        synchronized (server) {
            try {
                JSONObject f = find(server, fightId);
                Call call = new Call(server, "POST", "", new HashMap<>(), new JSONObject().put("fight_id", fightId), false);
                call.user = server.store.users.get(who.startsWith("user ") ? Integer.parseInt(who.substring(5)) : f.getInt(who));
                FightApi api = new FightApi();
                Reply reply = what.equals("confirm") ? api.confirm(call) : what.equals("reject") ? api.reject(call)
                        : what.equals("accept") ? api.accept(call) : api.cancel(call);
                if (reply.status != 1) throw new IllegalStateException(reply.msg);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Fights confirmed from now on last that many seconds after the countdown. */
    public static void lasting(ApiServer server, int seconds) {
        synchronized (server) {
            try {
                server.store.content.put("fight_seconds", seconds);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** How many answers each side of the fight has on the server: "creator acceptor". */
    public static String answered(ApiServer server, int fightId) {
        synchronized (server) {
            JSONObject f = find(server, fightId);
            return f.optJSONObject("answers1").length() + " " + f.optJSONObject("answers2").length();
        }
    }

    /** A decided fight between two users on the chapter, the creator right on its first problems. */
    public static int played(ApiServer server, Store.User creator, Store.User acceptor, int chapterId, int creatorRight, int acceptorRight) {
        synchronized (server) {
            try {
                JSONObject f = create(server.store, creator, chapterId);
                f.put("acceptor", acceptor.id).put("state", "started").put("started_at", now() - 600).put("finished_at", now() - 480);
                JSONArray ids = f.getJSONArray("problem_ids");
                for (int i = 0; i < ids.length(); i++) {
                    int answer = server.store.find("problems", ids.getInt(i)).getInt("answer");
                    f.getJSONObject("answers1").put(ids.getString(i), i < creatorRight ? answer : answer % 4 + 1);
                    f.getJSONObject("answers2").put(ids.getString(i), i < acceptorRight ? answer : answer % 4 + 1);
                }
                decide(server.store, f);
                return f.getInt("id");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static JSONObject find(ApiServer server, int fightId) {
        try {
            return server.store.find("fights", fightId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Stand-in server (see ApiServer): contests. The contests come from the data file ("contests":
 * id, name_bn, level, starts_in and minutes (from the time the store was made), count (others
 * registered), code (private contests) or null, sponsor or null, problem_ids into "problems"),
 * with the results of earlier participants ("contest_ranks") and the coins of the first places
 * ("contest_rewards"). Registrations (user.done("contest")), answers (user.data
 * "contest_answers") and the reward, paid once (user.done("contest_reward")), are kept per user.
 * Marks: a problem's "mark" (default 1) when right, minus its "neg_mark" (default 0.25) when wrong.
 */
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ContestApi {

    void register(ApiServer server) {
        server.route("/contest/list", this::list);
        server.route("/contest/register", this::register);
        server.route("/contest/winners", this::winners);
        server.route("/contest/show", this::show);
        server.route("/contest/answer", this::answer);
        server.route("/v2/contest/rank", this::rank);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Contest times count from the time the store was made, so a test's store has fresh ones. */
    private static long epoch(Store store) throws JSONException {
        if (!store.state.has("contest_epoch")) store.state.put("contest_epoch", now());
        return store.state.getLong("contest_epoch");
    }

    static long startedAt(Store store, JSONObject contest) throws JSONException {
        return epoch(store) + contest.optLong("starts_in") * 60;
    }

    static long finishedAt(Store store, JSONObject contest) throws JSONException {
        if (contest.has("ends")) return contest.getLong("ends");
        return startedAt(store, contest) + contest.optLong("minutes", 30) * 60;
    }

    private static int registered(Store store, int contestId) {
        int count = 0;
        for (Store.User u : store.users.values()) if (u.done("contest").contains(contestId)) count++;
        return count;
    }

    private JSONObject contestJson(Store store, Store.User user, JSONObject contest) throws JSONException {
        long started = startedAt(store, contest);
        return new JSONObject()
                .put("id", contest.getInt("id"))
                .put("name_bn", contest.getString("name_bn"))
                .put("time", new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH).format(new Date(started * 1000)))
                .put("level", contest.optInt("level", 1))
                .put("started_at", started)
                .put("finished_at", finishedAt(store, contest))
                .put("count", contest.optInt("count") + registered(store, contest.getInt("id")))
                .put("register", user.done("contest").contains(contest.getInt("id")))
                .put("code", contest.isNull("code") ? JSONObject.NULL : contest.getString("code"))
                .put("sponsor", contest.isNull("sponsor") ? JSONObject.NULL : contest.getJSONObject("sponsor"));
    }

    /** Newest start first: upcoming, then running, then past. */
    private Reply list(Call c) throws JSONException {
        Store s = c.store();
        List<JSONObject> contests = new ArrayList<>();
        JSONArray all = s.list("contests");
        for (int i = 0; i < all.length(); i++) contests.add(all.getJSONObject(i));
        contests.sort((a, b) -> Long.compare(b.optLong("starts_in"), a.optLong("starts_in")));
        JSONArray data = new JSONArray();
        for (JSONObject contest : contests) data.put(contestJson(s, c.user, contest));
        return Reply.ok(Store.page(data, c.page()));
    }

    private Reply register(Call c) throws JSONException {
        Store s = c.store();
        JSONObject contest = s.find("contests", c.num("contest_id", -1));
        if (contest == null) return Reply.fail("No such contest.");
        if (now() >= finishedAt(s, contest)) return Reply.fail("This contest is over.");
        if (!contest.isNull("code") && !contest.getString("code").equals(c.str("code").trim()))
            return Reply.fail("The contest code doesn't match!");
        if (!c.user.done("contest").add(contest.getInt("id")))
            return Reply.fail("You are already registered for this contest.");
        return Reply.ok(new JSONObject().put("register", true).put("contest", contestJson(s, c.user, contest)),
                "Registered for " + contest.getString("name_bn"));
    }

    /** The problem as the app's Problem reads it: id, body, image, answer, options. */
    static JSONObject problemJson(JSONObject p) throws JSONException {
        JSONArray images = p.optJSONArray("images");
        return new JSONObject().put("id", p.getInt("id")).put("body", p.getString("body"))
                .put("image", images != null && images.length() > 0 ? images.getString(0) : p.optString("image", ""))
                .put("answer", p.getInt("answer")).put("options", p.getJSONArray("options"));
    }

    private static JSONObject answers(Store.User user, int contestId) throws JSONException {
        JSONObject all = user.data.optJSONObject("contest_answers");
        if (all == null) user.data.put("contest_answers", all = new JSONObject());
        JSONObject mine = all.optJSONObject(String.valueOf(contestId));
        if (mine == null) all.put(String.valueOf(contestId), mine = new JSONObject());
        return mine;
    }

    /** The problems and the user's answers: after the start for those registered, after the end for all. */
    private Reply show(Call c) throws JSONException {
        Store s = c.store();
        JSONObject contest = s.find("contests", c.num("contest_id", -1));
        if (contest == null) return Reply.fail("No such contest.");
        if (now() < startedAt(s, contest)) return Reply.fail("The contest hasn't started yet.");
        if (now() < finishedAt(s, contest) && !c.user.done("contest").contains(contest.getInt("id")))
            return Reply.fail("Please register for this contest first.");
        JSONArray problems = new JSONArray();
        JSONArray ids = contest.getJSONArray("problem_ids");
        for (int i = 0; i < ids.length(); i++) problems.put(problemJson(s.find("problems", ids.getInt(i))));
        JSONObject mine = answers(c.user, contest.getInt("id"));
        JSONArray pairs = new JSONArray();
        for (String key : keys(mine))
            pairs.put(new JSONArray().put(Integer.parseInt(key)).put(mine.getInt(key)));
        return Reply.ok(new JSONObject().put("problems", problems).put("answers", pairs));
    }

    private Reply answer(Call c) throws JSONException {
        Store s = c.store();
        JSONObject contest = s.find("contests", c.num("contest_id", -1));
        if (contest == null) return Reply.fail("No such contest.");
        if (!c.user.done("contest").contains(contest.getInt("id"))) return Reply.fail("Please register for this contest first.");
        if (now() < startedAt(s, contest) || now() > finishedAt(s, contest)) return Reply.fail("The contest is not running.");
        int problem = c.num("problem_id", -1), option = c.num("option", 0);
        if (!contains(contest.getJSONArray("problem_ids"), problem)) return Reply.fail("No such problem in this contest.");
        if (option < 1 || option > s.find("problems", problem).getJSONArray("options").length())
            return Reply.fail("No such option.");
        answers(c.user, contest.getInt("id")).put(String.valueOf(problem), option);
        return Reply.ok(new JSONObject(), "Answer saved.");
    }

    static List<String> keys(JSONObject object) {
        List<String> keys = new ArrayList<>();
        object.keys().forEachRemaining(keys::add);
        return keys;
    }

    private static boolean contains(JSONArray array, int value) {
        for (int i = 0; i < array.length(); i++) if (array.optInt(i) == value) return true;
        return false;
    }

    private static double mark(Store s, JSONObject answers) throws JSONException {
        double mark = 0;
        for (String key : keys(answers)) {
            JSONObject p = s.find("problems", Integer.parseInt(key));
            mark += answers.getInt(key) == p.getInt("answer") ? p.optDouble("mark", 1) : -p.optDouble("neg_mark", 0.25);
        }
        return mark;
    }

    /** Everyone who took the contest, best mark first: {id, mark, position, user}. */
    private static JSONArray ranking(Store s, int contestId) throws JSONException {
        List<JSONObject> entries = new ArrayList<>();
        JSONArray seeded = s.list("contest_ranks");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject r = seeded.getJSONObject(i);
            if (r.getInt("contest_id") == contestId)
                entries.add(new JSONObject().put("mark", r.getDouble("mark")).put("user", r.getJSONObject("user")));
        }
        for (Store.User u : s.users.values()) {
            JSONObject all = u.data.optJSONObject("contest_answers");
            JSONObject mine = all == null ? null : all.optJSONObject(String.valueOf(contestId));
            if (mine != null && mine.length() > 0)
                entries.add(new JSONObject().put("mark", mark(s, mine)).put("user", u.thumbnail()));
        }
        entries.sort((a, b) -> Double.compare(b.optDouble("mark"), a.optDouble("mark")));
        JSONArray ranks = new JSONArray();
        for (int i = 0; i < entries.size(); i++)
            ranks.put(entries.get(i).put("id", i + 1).put("position", i + 1));
        return ranks;
    }

    /** A page of the rank list; on the first page after the end, the user's reward, paid once. */
    private Reply rank(Call c) throws JSONException {
        Store s = c.store();
        JSONObject contest = s.find("contests", c.num("contest_id", -1));
        if (contest == null) return Reply.fail("No such contest.");
        int id = contest.getInt("id");
        JSONArray ranks = ranking(s, id);
        Object reward = JSONObject.NULL;
        if (c.page() == 1 && now() > finishedAt(s, contest) && !c.user.done("contest_reward").contains(id)) {
            for (int i = 0; i < ranks.length(); i++) {
                if (ranks.getJSONObject(i).getJSONObject("user").getInt("id") != c.user.id) continue;
                JSONArray coins = s.list("contest_rewards");
                int coin = i < coins.length() ? coins.getInt(i) : 0;
                c.user.done("contest_reward").add(id);
                c.user.points += coin;
                reward = new JSONObject().put("position", i + 1).put("point_me", coin);
            }
        }
        return Reply.ok(new JSONObject().put("reward", reward).put("list", Store.page(ranks, c.page())));
    }

    /** The first of each past contest: Winner {user keys, district, winnable (the contest), topic}. */
    private Reply winners(Call c) throws JSONException {
        Store s = c.store();
        JSONArray winners = new JSONArray();
        JSONArray all = s.list("contests");
        for (int i = 0; i < all.length(); i++) {
            JSONObject contest = all.getJSONObject(i);
            if (now() <= finishedAt(s, contest)) continue;
            JSONArray ranks = ranking(s, contest.getInt("id"));
            if (ranks.length() == 0) continue;
            JSONObject first = ranks.getJSONObject(0);
            winners.put(new JSONObject(first.getJSONObject("user").toString())
                    .put("winnable", contest.getString("name_bn")).put("topic", "1st with " + first.getDouble("mark") + " marks"));
        }
        return Reply.ok(winners);
    }

    /** For tests: the option the user's answer to the contest's problem has on the server, 0 if none. */
    public static int answerOf(ApiServer server, Store.User user, int contestId, int problemId) {
        synchronized (server) {
            try {
                return answers(user, contestId).optInt(String.valueOf(problemId));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** For tests: the contest ends that many seconds from now (as if its time had passed). */
    public static void endsIn(ApiServer server, int contestId, int seconds) {
        synchronized (server) {
            try {
                server.store.find("contests", contestId).put("ends", now() + seconds);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** For tests: the user registered for the contest and answered its problem (as an earlier run would have). */
    public static void took(ApiServer server, Store.User user, int contestId, int problemId, int option) {
        synchronized (server) {
            try {
                user.done("contest").add(contestId);
                answers(user, contestId).put(String.valueOf(problemId), option);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

/*
 * Stand-in server (see ApiServer): subjects, chapters and the exams built from them. Subjects,
 * chapters, MCQ problems ("problems"), grammar items ("grammar") and English model tests
 * ("model_tests") come from the data file; each exam handed out, its submitted answers and mark,
 * and the problem reports are kept in the store.
 */
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ExamApi {

    void register(ApiServer server) {
        server.guestRoute("/subject/list", this::subjects);
        server.guestRoute("/chapter/list", this::chapters);
        server.route("/exam/new", this::newExam);
        server.route("/exam/submit", this::submitExam);
        server.route("/problem/report", this::report);
        server.route("/grammar/exam", this::grammarExam);
        server.route("/grammar/submit", c -> submitMark(c, "grammar"));
        server.route("/model-test/exam", this::modelTest);
        server.route("/model-test/submit", c -> submitMark(c, "model"));
    }

    /** Every subject of the class; the app keeps those of the user's group and of group 0. */
    private Reply subjects(Call c) throws JSONException {
        int cls = c.num("class", -1);
        JSONArray all = c.store().list("subjects");
        JSONArray found = new JSONArray();
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).optInt("class") == cls) found.put(all.getJSONObject(i));
        return Reply.ok(new JSONObject().put("current_page", 1).put("data", found));
    }

    private Reply chapters(Call c) throws JSONException {
        int subject = c.num("subject_id", -1);
        if (c.store().find("subjects", subject) == null) return Reply.fail("No such subject.");
        return Reply.ok(new JSONObject().put("current_page", 1).put("data", byKey(c.store().list("chapters"), "subject_id", subject)));
    }

    /** Up to count problems of the chapter, those of the asked level first. */
    private Reply newExam(Call c) throws JSONException {
        int chapter = c.num("chapter", -1);
        if (c.store().find("chapters", chapter) == null) return Reply.fail("No such chapter.");
        JSONArray problems = pick(byKey(c.store().list("problems"), "chapter_id", chapter), c.num("level", 1), c.num("count", 10));
        int time = problems.length() * c.store().content.optInt("exam_seconds_per_problem", 60);
        JSONObject exam = newRecord(c, "exam", problems, time).put("chapter", chapter);
        return Reply.ok(new JSONObject().put("exam", new JSONObject().put("id", exam.getInt("id")).put("time", time))
                .put("problems", problems).put("graph", graph(c.store(), chapter)));
    }

    /**
     * Keeps the answers and the mark once per exam, marks each answer against the problem's own
     * answer, and pays the points for the correct ones.
     */
    private Reply submitExam(Call c) throws JSONException {
        JSONObject exam = ownExam(c, "exam");
        Reply refused = refusal(c, exam);
        if (refused != null) return refused;
        JSONArray answers;
        try {
            answers = new JSONArray(c.str("answers"));
        } catch (JSONException e) {
            return Reply.fail("The answers could not be read.");
        }
        List<Integer> ids = ints(exam.getJSONArray("problems"));
        int correct = 0;
        for (int i = 0; i < answers.length(); i++) {
            JSONArray row = answers.optJSONArray(i);
            if (row == null || !ids.contains(row.optInt(0))) continue;
            JSONObject problem = c.store().find("problems", row.optInt(0));
            if (problem != null && row.optInt(1) > 0 && row.optInt(1) == problem.optInt("answer")) {
                correct++;
                c.user.done("problem").add(problem.getInt("id"));
            }
        }
        int earned = correct * c.store().content.optInt("exam_points_per_correct", 2);
        c.user.points += earned;
        exam.put("submitted", true).put("mark", c.str("mark")).put("answers", answers).put("correct", correct);
        return Reply.ok(new JSONObject().put("point_me", c.user.points),
                "Result posted. You earned " + earned + " points.");
    }

    private Reply report(Call c) throws JSONException {
        int id = c.num("id", c.num("problem_id", -1));
        if (c.store().find("problems", id) == null && c.store().find("grammar", id) == null)
            return Reply.fail("No such problem.");
        if (c.str("body").trim().isEmpty()) return Reply.fail("Please write what is wrong with this problem.");
        state(c.store(), "reports").put(new JSONObject().put("problem", id).put("user", c.user.id)
                .put("body", c.str("body").trim()));
        return Reply.ok(new JSONObject(), "Report posted.");
    }

    private Reply grammarExam(Call c) throws JSONException {
        int chapter = c.num("chapter_id", -1);
        if (c.store().find("chapters", chapter) == null) return Reply.fail("No such chapter.");
        JSONArray items = pick(byKey(c.store().list("grammar"), "chapter_id", chapter), c.num("level", 1), c.num("count", 10));
        int time = items.length() * c.store().content.optInt("grammar_seconds_per_item", 60);
        JSONObject exam = newRecord(c, "grammar", items, time);
        return Reply.ok(new JSONObject().put("exam", new JSONObject().put("id", exam.getInt("id")).put("time", time))
                .put("problems", items));
    }

    /** The subject's model test: {exam, mcq, true_false, with_clues, without_clues, table}. */
    private Reply modelTest(Call c) throws JSONException {
        JSONArray tests = byKey(c.store().list("model_tests"), "subject_id", c.num("subject_id", -1));
        if (tests.length() == 0) return Reply.fail("No model test for this subject.");
        JSONObject test = new JSONObject(tests.getJSONObject(0).toString());
        int time = test.optInt("time", 600);
        JSONObject exam = newRecord(c, "model", new JSONArray(), time);
        test.remove("subject_id");
        test.remove("time");
        return Reply.ok(test.put("exam", new JSONObject().put("id", exam.getInt("id")).put("time", time)));
    }

    /** Grammar and model test: the device marks the answers; the mark is kept once per exam. */
    private Reply submitMark(Call c, String kind) throws JSONException {
        JSONObject exam = ownExam(c, kind);
        Reply refused = refusal(c, exam);
        if (refused != null) return refused;
        exam.put("submitted", true).put("mark", c.str("mark"));
        return Reply.ok(new JSONObject(), "Result posted.");
    }

    // ------------------------------------------------------------------ helpers

    private static JSONArray byKey(JSONArray all, String key, int value) throws JSONException {
        JSONArray found = new JSONArray();
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).optInt(key, -1) == value) found.put(all.getJSONObject(i));
        return found;
    }

    private static JSONArray pick(JSONArray items, int level, int count) throws JSONException {
        JSONArray picked = new JSONArray();
        for (int pass = 0; pass < 2; pass++)
            for (int i = 0; i < items.length() && picked.length() < count; i++)
                if ((items.getJSONObject(i).optInt("level", 1) == level) == (pass == 0)) picked.put(items.getJSONObject(i));
        return picked;
    }

    private static JSONArray state(Store store, String key) throws JSONException {
        JSONArray list = store.state.optJSONArray(key);
        if (list == null) {
            list = new JSONArray();
            store.state.put(key, list);
        }
        return list;
    }

    private static JSONObject newRecord(Call c, String kind, JSONArray items, int time) throws JSONException {
        JSONArray exams = state(c.store(), "exams");
        JSONArray ids = new JSONArray();
        for (int i = 0; i < items.length(); i++) ids.put(items.getJSONObject(i).getInt("id"));
        JSONObject exam = new JSONObject().put("id", exams.length() + 1).put("kind", kind).put("user", c.user.id)
                .put("problems", ids).put("time", time).put("submitted", false);
        exams.put(exam);
        return exam;
    }

    /** The caller's exam of that kind named by exam_id, or null; every attempt is counted. */
    private static JSONObject ownExam(Call c, String kind) throws JSONException {
        JSONObject counts = c.store().state.optJSONObject("submits");
        if (counts == null) c.store().state.put("submits", counts = new JSONObject());
        counts.put(kind, counts.optInt(kind) + 1);
        JSONArray exams = state(c.store(), "exams");
        int id = c.num("exam_id", -1);
        if (id < 1 || id > exams.length()) return null;
        JSONObject exam = exams.getJSONObject(id - 1);
        return exam.getString("kind").equals(kind) && exam.getInt("user") == c.user.id ? exam : null;
    }

    private static Reply refusal(Call c, JSONObject exam) throws JSONException {
        if (exam == null) return Reply.fail("No such exam.");
        if (exam.getBoolean("submitted")) return Reply.fail("This exam has already been submitted.");
        return null;
    }

    /** [[mark, number of submitted exams of the chapter with that whole mark], ...] by mark. */
    private static JSONArray graph(Store store, int chapter) throws JSONException {
        Map<Integer, Integer> counts = new TreeMap<>();
        JSONArray exams = state(store, "exams");
        for (int i = 0; i < exams.length(); i++) {
            JSONObject exam = exams.getJSONObject(i);
            if (exam.optInt("chapter", -1) != chapter || !exam.getBoolean("submitted")) continue;
            int mark = (int) Math.round(exam.optDouble("mark", 0));
            counts.merge(mark, 1, Integer::sum);
        }
        JSONArray graph = new JSONArray();
        for (Map.Entry<Integer, Integer> e : counts.entrySet()) graph.put(new JSONArray().put(e.getKey()).put(e.getValue()));
        return graph;
    }

    private static List<Integer> ints(JSONArray array) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.optInt(i));
        return list;
    }

    // ------------------------------------------------------------------ for tests (plain values)

    /** The marks kept for the user's submitted exams of a kind ("exam", "grammar", "model"). */
    public static List<String> marks(ApiServer server, int userId, String kind) {
        synchronized (server) {
            List<String> marks = new ArrayList<>();
            JSONArray exams = server.store.state.optJSONArray("exams");
            for (int i = 0; exams != null && i < exams.length(); i++) {
                JSONObject exam = exams.optJSONObject(i);
                if (exam.optInt("user") == userId && kind.equals(exam.optString("kind")) && exam.optBoolean("submitted"))
                    marks.add(exam.optString("mark"));
            }
            return marks;
        }
    }

    /** How many submissions of a kind arrived, accepted or refused. */
    public static int submitCount(ApiServer server, String kind) {
        synchronized (server) {
            JSONObject counts = server.store.state.optJSONObject("submits");
            return counts == null ? 0 : counts.optInt(kind);
        }
    }

    /** "problem id: text" of every report kept. */
    public static List<String> reports(ApiServer server) {
        synchronized (server) {
            List<String> reports = new ArrayList<>();
            JSONArray all = server.store.state.optJSONArray("reports");
            for (int i = 0; all != null && i < all.length(); i++)
                reports.add(all.optJSONObject(i).optInt("problem") + ": " + all.optJSONObject(i).optString("body"));
            return reports;
        }
    }
}

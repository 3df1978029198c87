/*
 * Stand-in server (see ApiServer): careers and universities (CareerListActivity,
 * CareerDetailsActivity, CareerUniList, UniDetailsActivity). The data file holds "careers" (each
 * with its "courses" as department_id and degree_id), "universities" (each with the "programmes"
 * it offers: department_id, degree_id, year in months, credit, price, seat, semesters, require_*),
 * and the "departments" and "degrees" they name. A logged-in user who opens a career or a
 * university has it counted as seen ("career" and "versity", read by /menu/count).
 */
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CareerApi {

    void register(ApiServer server) {
        server.guestRoute("/career/list", this::careers);
        server.guestRoute("/career/show", this::career);
        server.guestRoute("/versity/list", this::universities);
        server.guestRoute("/versity/show", this::university);
    }

    /** Every career, names and ';'-separated surnames only: a plain array, not a page. */
    private Reply careers(Call c) throws JSONException {
        JSONArray all = c.store().list("careers");
        JSONArray data = new JSONArray();
        for (int i = 0; i < all.length(); i++)
            data.put(names(all.getJSONObject(i), new JSONObject()));
        return Reply.ok(data);
    }

    private Reply career(Call c) throws JSONException {
        JSONObject career = c.store().find("careers", c.num("career_id", -1));
        if (career == null) return Reply.fail("Career not found.");
        JSONObject data = names(career, new JSONObject());
        for (String key : new String[]{"brief_bn", "brief_en", "job_bn", "job_en", "story_bn", "story_en"})
            data.put(key, career.optString(key, "none"));
        JSONArray courses = new JSONArray();
        JSONArray given = career.optJSONArray("courses");
        for (int i = 0; given != null && i < given.length(); i++) {
            JSONObject course = given.getJSONObject(i);
            courses.put(new JSONObject()
                    .put("department", named(c, "departments", course.optInt("department_id")))
                    .put("degree", named(c, "degrees", course.optInt("degree_id"))));
        }
        data.put("courses", courses);
        if (c.user != null) c.user.done("career").add(career.getInt("id"));
        return Reply.ok(data);
    }

    /**
     * The universities that offer a course of the career, a page at a time (page 0 is page 1).
     * One row per university, with the first of its programmes that fits the career.
     */
    private Reply universities(Call c) throws JSONException {
        JSONObject career = c.store().find("careers", c.num("career_id", -1));
        JSONArray rows = new JSONArray();
        JSONArray all = c.store().list("universities");
        for (int i = 0; career != null && i < all.length(); i++) {
            JSONObject uni = all.getJSONObject(i);
            JSONObject programme = fittingProgramme(uni, career.optJSONArray("courses"));
            if (programme == null) continue;
            JSONObject row = names(uni, new JSONObject())
                    .put("address_bn", uni.optString("address_bn")).put("address_en", uni.optString("address_en"))
                    .put("logo", uni.optString("logo"))
                    .put("year", programme.optInt("year")).put("price", programme.optInt("price"))
                    .put("department", named(c, "departments", programme.optInt("department_id")))
                    .put("degree", named(c, "degrees", programme.optInt("degree_id")));
            rows.put(row);
        }
        return Reply.ok(Store.page(rows, c.page()));
    }

    /** One university with one of its programmes (versity_id, department_id, degree_id). */
    private Reply university(Call c) throws JSONException {
        JSONObject uni = c.store().find("universities", c.num("versity_id", -1));
        JSONObject programme = uni == null ? null : programme(uni, c.num("department_id", -1), c.num("degree_id", -1));
        if (programme == null) return Reply.fail("University not found.");
        JSONObject data = new JSONObject(uni.toString());
        data.remove("programmes");
        JSONObject department = named(c, "departments", programme.getInt("department_id"));
        for (String key : new String[]{"year", "credit", "price", "seat", "semesters", "require_bn", "require_en"})
            department.put(key, programme.opt(key));
        data.put("department", department).put("degree", named(c, "degrees", programme.getInt("degree_id")));
        if (c.user != null) c.user.done("versity").add(uni.getInt("id"));
        return Reply.ok(data);
    }

    private static JSONObject fittingProgramme(JSONObject uni, JSONArray courses) throws JSONException {
        for (int i = 0; courses != null && i < courses.length(); i++) {
            JSONObject course = courses.getJSONObject(i);
            JSONObject programme = programme(uni, course.optInt("department_id"), course.optInt("degree_id"));
            if (programme != null) return programme;
        }
        return null;
    }

    private static JSONObject programme(JSONObject uni, int departmentId, int degreeId) throws JSONException {
        JSONArray programmes = uni.optJSONArray("programmes");
        for (int i = 0; programmes != null && i < programmes.length(); i++) {
            JSONObject p = programmes.getJSONObject(i);
            if (p.optInt("department_id") == departmentId && p.optInt("degree_id") == degreeId) return p;
        }
        return null;
    }

    /** {id, name_bn, name_en} of a department or degree. */
    private static JSONObject named(Call c, String key, int id) throws JSONException {
        JSONObject item = c.store().find(key, id);
        return new JSONObject().put("id", id).put("name_bn", item == null ? "" : item.optString("name_bn"))
                .put("name_en", item == null ? "" : item.optString("name_en"));
    }

    private static JSONObject names(JSONObject from, JSONObject to) throws JSONException {
        for (String key : new String[]{"id", "name_bn", "name_en", "surname_bn", "surname_en"})
            to.put(key, from.opt(key) == null ? "" : from.opt(key));
        return to;
    }
}

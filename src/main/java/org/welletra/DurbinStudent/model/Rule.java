/*
 * Models a rule with id, repeat type, name, start and end strings, day, date, month and an
 * attached "classes" array, read from server JSON through AppUtils getters. parseList walks a JSON
 * array of rule objects and collects each through parseRule. Elements that are not objects are
 * skipped after their stack trace is printed, so the result keeps the order of the elements that
 * parsed. The classes array is stored as the JSONArray reference and returned by getJaClasses as
 * is, so callers that change it change the rule's own copy.
 */
package org.welletra.DurbinStudent.model;

import java.util.ArrayList;

import org.welletra.DurbinStudent.config.AppUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Rule {
    private int id,repeatType,day,date,month;
    private String name, startAt, endAt;
    private JSONArray jaClasses;

    public Rule(int id, int repeatType,String name, String startAt, String endAt, int day, int date, int month, JSONArray jaClasses) {
        this.id = id;
        this.repeatType = repeatType;
        this.name = name;
        this.startAt = startAt;
        this.endAt = endAt;
        this.day = day;
        this.date = date;
        this.month = month;
        this.jaClasses = jaClasses;
    }

    /**
     * JSON keys differ from field names: "rule_type_id" fills repeatType, "start" and "end" fill
     * startAt and endAt, and "m_date" fills date. The argument order must match the constructor,
     * with name third, before the two times, and day, date and month after them.
     */
    public static Rule parseRule(JSONObject joRule){
        return new Rule(
                AppUtils.getIntJ(joRule,"id"),
                AppUtils.getIntJ(joRule,"rule_type_id"),
                AppUtils.getStringJ(joRule,"name"),
                AppUtils.getStringJ(joRule,"start"),
                AppUtils.getStringJ(joRule,"end"),
                AppUtils.getIntJ(joRule,"day"),
                AppUtils.getIntJ(joRule,"m_date"),
                AppUtils.getIntJ(joRule,"month"),
                AppUtils.getJSONArrayJ(joRule,"classes")
        );
    }

    public static ArrayList<Rule> parseList(JSONArray jaRules){
        JSONObject joRule = null;
        ArrayList<Rule> rules = new ArrayList<>();
        Rule rule;
        // The length is read once before the loop, so the array is not re-measured on each pass.
        for (int i = 0, l = jaRules.length(); i < l; i++) {
            try {
                joRule = jaRules.getJSONObject(i);
                rule = parseRule(joRule);
                rules.add(rule);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rules;
    }

    public int getDate() {
        return date;
    }

    public int getDay() {
        return day;
    }

    public String getEndAt() {
        return endAt;
    }

    public int getId() {
        return id;
    }

    public JSONArray getJaClasses() {
        return jaClasses;
    }

    public int getMonth() {
        return month;
    }

    public String getName() {
        return name;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public String getStartAt() {
        return startAt;
    }

    @Override
    public String toString() {
        return "Rule{" +
                "id=" + id +
                ", repeatType=" + repeatType +
                ", name='" + name + '\'' +
                ", startAt='" + startAt + '\'' +
                ", endAt='" + endAt + '\'' +
                ", day=" + day +
                ", date=" + date +
                ", month=" + month +
                ", jaClasses=" + jaClasses +
                '}';
    }
}

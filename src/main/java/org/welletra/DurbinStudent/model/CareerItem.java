/*
 * Holds one career entry's paired Bn/En text and builds it either from a server JSON object or
 * from a database cursor row. parseCareerInfo reads the plain fields through AppUtils getters and
 * turns the "courses" array into the requirement text, formatting up to three department/degree
 * pairs for each of the two variants. parseCursorToCareer reads thirteen columns by fixed index
 * instead. Both paths end in the constructor, which rewrites semicolons in the two surname
 * strings, so stored values are already ready for display. The class is Serializable, so an
 * instance can be written out whole with standard Java serialization.
 */
package org.welletra.DurbinStudent.model;

import android.database.Cursor;

import java.io.Serializable;

import org.welletra.DurbinStudent.config.AppUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CareerItem implements Serializable {
    private int id;
    /**
     * Each piece of text is kept as a Bn/En pair; reqBn and reqEn hold the course lines built by
     * the formatters below when parsed from JSON.
     */
    private String nameBn, nameEn, surnameBn, surnameEn,briefBn, briefEn,
                reqBn, reqEn, jobBn, jobEn, sucStoriesBn, sucStoriesEn;

    public CareerItem(int id,String nameBn, String nameEn,
                      String surnameBn, String surnameEn,
                      String briefBn, String briefEn, String reqBn,
                      String reqEn, String jobBn, String jobEn,
                      String sucStoriesBn, String sucStoriesEn) {
        this.id = id;
        this.nameBn = nameBn;
        this.nameEn = nameEn;
        // Surname strings arrive semicolon-separated, and each ";" becomes ", ", so "A;B" is
        // stored as "A, B". The argument is dereferenced here, so a null surname throws at this
        // point.
        this.surnameBn = surnameBn.replaceAll(";",", ");
        this.surnameEn = surnameEn.replaceAll(";",", ");
        this.briefBn = briefBn;
        this.briefEn = briefEn;
        this.reqBn = reqBn;
        this.reqEn = reqEn;
        this.jobBn = jobBn;
        this.jobEn = jobEn;
        this.sucStoriesBn = sucStoriesBn;
        this.sucStoriesEn = sucStoriesEn;

    }

    /**
     * Builds the Bn requirement text from at most the first three array elements, each written as
     * "* " plus the department name, the Bengali suffix "-এ" and the degree name. Both nested
     * objects are fetched before anything is appended, so an element missing "degree" or
     * "department" adds nothing; its stack trace is printed and the loop goes on.
     */
    private static String formatDegreesBn(JSONArray jaDegrees) {
        StringBuilder strBdr = new StringBuilder();
        int length = jaDegrees.length();
        int maxDepts = 3;
        for (int i = 0; i < length && i<maxDepts; i++) {
            try {
                JSONObject joDeptDegree = jaDegrees.getJSONObject(i);
                JSONObject joJDegree = joDeptDegree.getJSONObject("degree");
                JSONObject joDepartment = joDeptDegree.getJSONObject("department");
                strBdr.append("* ")
                        .append(AppUtils.getStringJ(joDepartment, "name_bn"))
                        .append("-এ ")
                        .append(AppUtils.getStringJ(joJDegree,"name_bn"));
              // A newline follows only the first two entries, and only when another element
              // exists. For example, with length 2 a newline is added after index 0 but not after
              // index 1, and with length 5 none is added after index 2.
              if (i<2 && i<(length-1))  strBdr.append("\n");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // trim removes a newline left dangling when a later element failed to parse.
        return strBdr.toString().trim();
    }

    /**
     * The En counterpart writes each of up to three entries as "degree in department" and puts a
     * newline before each one. The result therefore starts with a newline whenever at least one
     * entry succeeds, and unlike the Bn version it is returned untrimmed.
     */
    private static String formatDegreesEn(JSONArray jaDegrees) {
        StringBuilder strBdr = new StringBuilder();
        int length = jaDegrees.length();
        int maxDepts = 3;
        for (int i = 0; i < length && i<maxDepts; i++) {
            try {
                JSONObject joDeptDegree = jaDegrees.getJSONObject(i);
                JSONObject joJDegree = joDeptDegree.getJSONObject("degree");
                JSONObject joDepartment = joDeptDegree.getJSONObject("department");
                strBdr.append("\n* ")
                        .append(AppUtils.getStringJ(joJDegree,"name_en"))
                        .append(" in ")
                        .append(AppUtils.getStringJ(joDepartment, "name_en"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return strBdr.toString();
    }

    /**
     * The same "courses" array feeds both formatters, and their outputs fill the reqBn and reqEn
     * constructor slots.
     */
    public static CareerItem parseCareerInfo(JSONObject joInfo) {
        JSONArray jaDegrees = AppUtils.getJSONArrayJ(joInfo,"courses");
        return new CareerItem(
                AppUtils.getIntJ(joInfo,"id"),
                AppUtils.getStringJ(joInfo, "name_bn"),
                AppUtils.getStringJ(joInfo, "name_en"),
                AppUtils.getStringJ(joInfo, "surname_bn"),
                AppUtils.getStringJ(joInfo, "surname_en"),
                AppUtils.getStringJ(joInfo,"brief_bn"),
                AppUtils.getStringJ(joInfo,"brief_en"),
                formatDegreesBn(jaDegrees),
                formatDegreesEn(jaDegrees),
                AppUtils.getStringJ(joInfo, "job_bn"),
                AppUtils.getStringJ(joInfo, "job_en"),
                AppUtils.getStringJ(joInfo, "story_bn"),
                AppUtils.getStringJ(joInfo, "story_en"));
    }

    /**
     * Expects a cursor already positioned on a row. Column order differs from the constructor's
     * argument order: columns 7–10 hold job and story text and 11–12 the requirement text, so the
     * locals are reordered when passed on.
     */
    public static CareerItem parseCursorToCareer(Cursor cursor){
        int id = cursor.getInt(0);
        String nameBn = cursor.getString(1);
        String nameEn = cursor.getString(2);
        String surNameBn = cursor.getString(3);
        String surNameEn = cursor.getString(4);
        String brefBn = cursor.getString(5);
        String brefEn = cursor.getString(6);
        String jobBn = cursor.getString(7);
        String jobEn = cursor.getString(8);
        String strBn = cursor.getString(9);
        String strEn = cursor.getString(10);
        String reqBn = cursor.getString(11);
        String reqEn = cursor.getString(12);
        CareerItem item = new CareerItem(id, nameBn, nameEn,
                surNameBn, surNameEn, brefBn, brefEn, reqBn, reqEn,
                jobBn,jobEn,strBn,strEn);
        return item;
    }

    public String getBriefBn() {
        return briefBn;
    }

    public String getBriefEn() {
        return briefEn;
    }

    public int getId() {
        return id;
    }

    public String getJobBn() {
        return jobBn;
    }

    public String getJobEn() {
        return jobEn;
    }

    public String getNameBn() {
        return nameBn;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getReqBn() {
        return reqBn;
    }

    public String getReqEn() {
        return reqEn;
    }

    public String getSucStoriesBn() {
        return sucStoriesBn;
    }

    public String getSucStoriesEn() {
        return sucStoriesEn;
    }

    public String getSurnameBn() {
        // Reassigns the field in place. The constructor has already replaced every semicolon and
        // ", " contains none, so repeated calls return the same string.
        surnameBn = surnameBn.replaceAll(";",", ");
        return surnameBn;
    }

    public String getSurnameEn() {
        return surnameEn;
    }

    @Override
    public String toString() {
        return "CareerItem{" +
                "id=" + id +
                ", nameBn='" + nameBn + '\'' +
                ", nameEn='" + nameEn + '\'' +
                ", surnameBn='" + surnameBn + '\'' +
                ", surnameEn='" + surnameEn + '\'' +
                ", briefBn='" + briefBn + '\'' +
                ", briefEn='" + briefEn + '\'' +
                ", reqBn='" + reqBn + '\'' +
                ", reqEn='" + reqEn + '\'' +
                ", jobBn='" + jobBn + '\'' +
                ", jobEn='" + jobEn + '\'' +
                ", sucStoriesBn='" + sucStoriesBn + '\'' +
                ", sucStoriesEn='" + sucStoriesEn + '\'' +
                '}';
    }
}

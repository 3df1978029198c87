/*
 * Holds a compact user profile: id, user and full names, picture URL, institute, district and
 * points. Every constructor routes through setFields, and fields a constructor does not take are
 * set to "". parseMinUser builds an instance from a JSON object, and toJsonObj writes one back
 * using the same key names. After construction, only institute and point can be changed.
 */
package org.welletra.DurbinStudent.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import static org.welletra.DurbinStudent.config.AppUtils.getIntJ;
import static org.welletra.DurbinStudent.config.AppUtils.getStringJ;

/**
 * Fields are protected rather than private, so subclasses can read them directly without the
 * getters.
 */
public class MinUser implements Serializable {
    protected int id;
    protected String userName, fullName;
    protected String profilePicUrl;
    protected String institute, district;
    protected int point;

    /**
     * id and point start at 0 and every string at "", so no getter returns null for a default
     * instance.
     */
    public MinUser() {
        setFields(0, "", "", "", "", "", 0);
    }

    /**
     * The single name fills both userName and fullName, and institute and district become "".
     */
    public MinUser(int id, String name, String profilePicUrl, int point) {
        setFields(id, name, name, profilePicUrl, "", "", point);
    }


    public MinUser(int id, String userName, String fullName, String profilePicUrl, int point) {
        setFields(id, userName, fullName, profilePicUrl, "", "", point);
    }

    public MinUser(int id, String userName, String fullName, String profilePicUrl, String institute, String district, int point) {
        setFields(id, userName, fullName, profilePicUrl, institute, district, point);
    }

    /**
     * Takes institute but not district, so district becomes "".
     */
    public MinUser(int id, String userName, String fullName, String profilePicUrl, String institute, int point) {
        setFields(id, userName, fullName, profilePicUrl, institute, "", point);
    }

    /**
     * The one place fields are assigned. A new field needs a parameter here and a value in every
     * constructor's call.
     */
    private void setFields(int id, String userName, String fullName, String profilePicUrl, String institute, String district, int point) {
        this.id = id;
        this.userName = userName;
        this.fullName = fullName;
        this.profilePicUrl = profilePicUrl;
        this.institute = institute;
        this.district = district;
        this.point = point;
    }

    /**
     * Key mapping: "username" goes to userName, "name" to fullName and "image" to profilePicUrl.
     * "points" is read with a third argument of 0, while "id" is read without one.
     */
    public static MinUser parseMinUser(JSONObject object) {
        return new MinUser(getIntJ(object, "id"), getStringJ(object, "username"), getStringJ(object, "name"), getStringJ(object, "image"), getStringJ(object, "institute"), getStringJ(object, "district"), getIntJ(object, "points", 0));
    }

    public int getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public String getInstitute() {
        return institute;
    }

    public int getPoint() {
        return point;
    }

    public String getDistrict() {
        return district;
    }

    public void setInstitute(String institute) {
        this.institute = institute;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    /**
     * Writes the keys that parseMinUser reads, apart from district, which is not written.
     * JSONException from put propagates to the caller.
     */
    public JSONObject toJsonObj() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", getId());
        json.put("username", getUserName());
        json.put("name", getFullName());
        json.put("image", getProfilePicUrl());
        json.put("points", getPoint());
        json.put("institute", getInstitute());
        return json;
    }

    /**
     * The output leaves out institute and district.
     */
    @Override
    public String toString() {
        return "MinUser{" +
                "id=" + id +
                ", userName='" + userName + '\'' +
                ", fullName='" + fullName + '\'' +
                ", profilePicUrl='" + profilePicUrl + '\'' +
                ", point=" + point +
                '}';
    }
}

/*
 * Extends MinUser with a student's full profile data: class, group, gender, version and contact
 * details. parseUser merges two JSON objects into one instance, taking account fields from userJ
 * and profile fields from profileJ. The no-argument constructor gives a placeholder profile
 * instead. Identity, name, picture, point, district and institute live in MinUser fields, which
 * this class reads and writes directly or through setInstitute and getInstitute.
 */
package org.welletra.DurbinStudent.model;

import java.io.Serializable;

import org.welletra.DurbinStudent.config.AppUtils;
import org.json.JSONObject;

public class UserProfile extends MinUser implements Serializable {
    private static final String TAG = "ax";
    private int profileId;

    private int version;
    private int classs, group, gender;
    private String email, dob, address, contact, coverPicUrl;

    /**
     * Placeholder values are id and profileId -1, class 5, group 0, gender 1 and version 0. Every
     * text field is set to an empty string rather than null, so string reads on a fresh profile do
     * not hit null.
     */
    public UserProfile() {
        super(-1, "", "", 0);
        this.profileId = -1;
        this.version = 0;
        this.classs = 5;
        this.group = 0;
        this.gender = 1;
        this.email = "";
        setInstitute("");
        this.dob = "";
        this.address = "";
        this.contact = "";
        this.district = "";
        this.coverPicUrl = "";
    }

    /**
     * Picture URL and point go to the five-argument super constructor. Institute is set afterwards
     * through setInstitute, and district is assigned straight to the inherited field.
     */
    public UserProfile(int id, int profileId, int version,
                       int classs, int group, int gender,
                       String userName, String fullName,
                       String email, String inst, String dob, String address,
                       String contact, String district,
                       String profilePicUrl, String coverPicUrl, int point) {
        super(id, userName, fullName, profilePicUrl, point);
        this.profileId = profileId;
        this.version = version;
        this.classs = classs;
        this.group = group;
        this.gender = gender;
        this.email = email;
        setInstitute(inst);
        this.dob = dob;
        this.address = address;
        this.contact = contact;
        this.district = district;
        this.coverPicUrl = coverPicUrl;
    }

    /**
     * Only "user_group" and "points" are read with an explicit fallback of 0; every other key is
     * read without one. The profile's own id comes from profileJ while the user id comes from
     * userJ, so the two are taken from different objects.
     */
    public static UserProfile parseUser(JSONObject userJ, JSONObject profileJ) {
        int id = AppUtils.getIntJ(userJ, "id");
        String userName = AppUtils.getStringJ(userJ, "username");
        String fullName = AppUtils.getStringJ(userJ, "name");
        String email = AppUtils.getStringJ(userJ, "email");
        String contact = AppUtils.getStringJ(userJ, "phone");

        int profileId = AppUtils.getIntJ(profileJ, "id");

        int classs = AppUtils.getIntJ(profileJ, "user_class");
        int group = AppUtils.getIntJ(profileJ, "user_group", 0);
        int version = AppUtils.getIntJ(profileJ, "version");

        int gender = AppUtils.getIntJ(profileJ, "gender");
        String inst = AppUtils.getStringJ(profileJ, "institute");
        String dob = AppUtils.getStringJ(profileJ, "dob");
        String address = AppUtils.getStringJ(profileJ, "address");
        String district = AppUtils.getStringJ(profileJ, "district");
        String profilePicUrl = AppUtils.getStringJ(profileJ, "image");
        String coverPicUrl = AppUtils.getStringJ(profileJ, "banner");
        int point = AppUtils.getIntJ(profileJ, "points", 0);

        return new UserProfile(
                id, profileId, version,
                classs, group, gender,
                userName, fullName,
                email, inst, dob,
                address, contact, district,
                profilePicUrl, coverPicUrl, point
        );
    }

    public String getAddress() {
        return address;
    }

    public int getClasss() {
        return classs;
    }

    public String getContact() {
        return contact;
    }

    public String getCoverPicUrl() {
        return coverPicUrl;
    }

    @Override
    public String getDistrict() {
        return district;
    }

    public String getDob() {
        return dob;
    }

    public String getEmail() {
        return email;
    }

    public int getGender() {
        return gender;
    }

    public int getGroup() {
        return group;
    }

    /**
     * These overrides return the inherited fields directly rather than calling the superclass
     * getters.
     */
    @Override
    public int getId() {
        return id;
    }

    public String getInst() {
        return getInstitute();
    }

    @Override
    public int getPoint() {
        return point;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public void setPoint(int point) {
        this.point = point;
    }

    /**
     * Prints the profile fields first, then MinUser's own toString on a new line. "inst" is read
     * through getInstitute because the value lives in the superclass.
     */
    @Override
    public String toString() {
        return "User{" +
                "profileId=" + profileId +
                ", version=" + version +
                ", classs=" + classs +
                ", group=" + group +
                ", gender=" + gender +
                ", email='" + email + '\'' +
                ", inst='" + getInstitute() + '\'' +
                ", dob='" + dob + '\'' +
                ", address='" + address + '\'' +
                ", contact='" + contact + '\'' +
                ", district='" + district + '\'' +
                ", coverPicUrl='" + coverPicUrl + '\'' +
                '}' + "\n" + super.toString();
    }
}

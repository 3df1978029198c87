/*
 * Holds the full detail of one university program. This covers the fields a list row shows, plus
 * an about text, requirements, contact details, a location, seats and semesters. parseUniversity
 * reads top-level university keys from d. It reads program keys from the nested "department" and
 * "degree" objects, and joins the department and degree names into a single label. The constructor
 * passes the list-level arguments to the superclass and also builds a second UniversityListItem,
 * uli, from the same values. Nothing changes a field after construction.
 */
package org.welletra.DurbinStudent.model;

import org.welletra.DurbinStudent.config.AppUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class University extends UniversityListItem {
    private String aboutUniBn, aboutUniEn, subRequirementsBn, subRequirementsEn;
    private String bannerUrl;
    private int type, rank;
    private int estYear;
    private String phoneNo, website;
    private double longitude, latitude;
    private int seats, semesters;
    /**
     * A separate UniversityListItem built from the same arguments passed to super. Besides the
     * constructor, only toString uses it here.
     */
    private UniversityListItem uli;

    /**
     * The argument order differs from the order of the fields. The super-level values come first,
     * then seats and semesters, then the two images, the texts, the contacts, type, rank, the
     * founding year and finally longitude before latitude.
     */
    public University(int id, String nameBn, String nameEn, String surnameBn, String surnameEn, String addressBn, String addressEn, int departmentId, int degreeId, String departmentNameBn, String departmentNameEn, int duration, int credit, int price, int seats, int semesters, String imgUrlLogo, String bannerUrl, String aboutUniBn, String aboutUniEn, String subRequirementsBn, String subRequirementsEn, String phoneNo, String website, int type, int rank, int estYear, double longitude, double latitude) {
        super(id, nameBn, nameEn, surnameBn, surnameEn, addressBn, addressEn, departmentId, degreeId, departmentNameBn, departmentNameEn, duration, credit, price, imgUrlLogo);
        this.seats = seats;
        this.semesters = semesters;
        this.aboutUniBn = aboutUniBn;
        this.aboutUniEn = aboutUniEn;
        this.bannerUrl = bannerUrl;
        this.subRequirementsBn = subRequirementsBn;
        this.subRequirementsEn = subRequirementsEn;
        this.type = type;
        this.rank = rank;
        this.estYear = estYear;
        this.phoneNo = phoneNo;
        this.website = website;
        this.longitude = longitude;
        this.latitude = latitude;
        uli = new UniversityListItem(id, nameBn, nameEn, surnameBn, surnameEn, addressBn, addressEn, departmentId, degreeId, departmentNameBn, departmentNameEn, duration, credit, price, imgUrlLogo);
    }

    /**
     * "department" and "degree" are fetched with getJSONObject. If either is missing or is not an
     * object, the error is logged and null is returned, so callers must check for null.
     */
    public static University parseUniversity(JSONObject d) {
        try {
            final JSONObject dp = d.getJSONObject("department");
            final JSONObject dg = d.getJSONObject("degree");

            // The two "year" keys mean different things. The one in department becomes the program
            // duration, and the one at the top level becomes estYear. The department label joins
            // the two names: a department named "CSE" with a degree named "BSc" gives "CSE (BSc)".
            // The requirements texts come from department, not from the university object.
            return new University(
                    AppUtils.getIntJ(d, "id"),
                    AppUtils.getStringJ(d, "name_bn"),
                    AppUtils.getStringJ(d, "name_en"),
                    AppUtils.getStringJ(d, "surname_bn"),
                    AppUtils.getStringJ(d, "surname_en"),
                    AppUtils.getStringJ(d, "address_bn"),
                    AppUtils.getStringJ(d, "address_en"),
                    AppUtils.getIntJ(dp, "id"),
                    AppUtils.getIntJ(dg, "id"),
                    AppUtils.getStringJ(dp, "name_bn") + " (" + AppUtils.getStringJ(dg, "name_bn") + ")",
                    AppUtils.getStringJ(dp, "name_en") + " (" + AppUtils.getStringJ(dg, "name_en") + ")",
                    AppUtils.getIntJ(dp, "year"),
                    AppUtils.getIntJ(dp, "credit"),
                    AppUtils.getIntJ(dp, "price"),
                    AppUtils.getIntJ(dp, "seat"),
                    AppUtils.getIntJ(dp, "semesters"),
                    AppUtils.getStringJ(d, "logo"),
                    AppUtils.getStringJ(d, "banner"),
                    AppUtils.getStringJ(d, "about_bn"),
                    AppUtils.getStringJ(d, "about_en"),
                    AppUtils.getStringJ(dp, "require_bn"),
                    AppUtils.getStringJ(dp, "require_en"),
                    AppUtils.getStringJ(d, "phone"),
                    AppUtils.getStringJ(d, "url"),
                    AppUtils.getIntJ(d, "type"),
                    AppUtils.getIntJ(d, "rank"),
                    AppUtils.getIntJ(d, "year"),
                    AppUtils.getDoubleJ(d, "longitude"),
                    AppUtils.getDoubleJ(d, "latitude")

            );
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True returns the Bengali about text, false the English one.
     */
    public String getAboutUni(boolean bn) {
        return bn ? getAboutUniBn() : getAboutUniEn();
    }

    public String getAboutUniBn() {
        return aboutUniBn;
    }

    public String getAboutUniEn() {
        return aboutUniEn;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }


    public int getEstYear() {
        return estYear;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public int getSeats() {
        return seats;
    }

    /**
     * Any count below 2 shows as "--", so 0 and 1 both display "--", while 40 displays "40". The
     * text is the same whichever value bn has.
     */
    public String getSeatsStr(boolean bn) {
        int i = getSeats();
        if (i < 2) return "--";
        return i + "";
    }

    public int getSemesters() {
        return semesters;
    }

    /**
     * Here the cut-off is 1, not 2: a value of 0 or less shows "--", and 1 shows "1".
     */
    public String getSemestersStr(boolean bn) {
        int i = getSemesters();
        if (i < 1) return "--";
        return i + "";
    }

    public String getWebsite() {
        return website;
    }

    @Override
    public String toString() {
        return "University{" +
                "aboutUniBn='" + aboutUniBn + '\'' +
                ", aboutUniEn='" + aboutUniEn + '\'' +
                ", subRequirementsBn='" + subRequirementsBn + '\'' +
                ", subRequirementsEn='" + subRequirementsEn + '\'' +
                ", bannerUrl='" + bannerUrl + '\'' +
                ", type=" + type +
                ", rank=" + rank +
                ", estYear=" + estYear +
                ", phoneNo='" + phoneNo + '\'' +
                ", website='" + website + '\'' +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", seats=" + seats +
                ", semesters=" + semesters +
                ", uli=" + uli +
                '}';
    }
}

/*
 * Models one university programme entry, built from a JSON object with nested "department" and
 * "degree" objects, and formats its cost, credit and duration for display in Bengali or English.
 * parseUniversityList reads each entry, combines department and degree names into one label per
 * language, and stores the numbers as read. The getXxxStr methods turn those numbers into text,
 * using AppUtils.getBengaliNumberStr on the Bengali branch. The boolean bengali parameter on each
 * formatter picks the language, and nothing is changed after construction.
 */
package org.welletra.DurbinStudent.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.welletra.DurbinStudent.config.AppUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UniversityListItem implements Serializable {
    private int id;
    private String nameBn, nameEn;
    private String surnameBn, surnameEn, addressBn, addressEn;
    private int deptId, degId;
    private String degNameBn, degNameEn;
    private int duration; // in Month.
    private int credit;
    private int cost; // Below 10000 is shown as almost free.
    private String logoUrl;

    public static ArrayList<UniversityListItem> parseUniversityList(JSONArray universities) {
        ArrayList<UniversityListItem> universityListItems = new ArrayList<>();
        int len = universities.length();
        for (int i = 0; i < len; i++) {
            try {
                JSONObject univItem = universities.getJSONObject(i);
                // Both nested objects are required. If either is missing, or any key read below is
                // absent, the whole entry is skipped through the catch, so the list holds only
                // complete entries.
                JSONObject dept = univItem.getJSONObject("department");
                JSONObject deg = univItem.getJSONObject("degree");
                // The degree label is built as "department (degree)": department "Physics" and
                // degree "BSc" give "Physics (BSc)". Duration comes from the "year" key, cost from
                // "price", and credit is fixed at 160 for every parsed item.
                universityListItems.add(new UniversityListItem
                        (
                                univItem.getInt("id"),
                                univItem.getString("name_bn"),
                                univItem.getString("name_en"),
                                univItem.getString("surname_bn"),
                                univItem.getString("surname_en"),
                                univItem.getString("address_bn"),
                                univItem.getString("address_en"),
                                dept.getInt("id"),
                                deg.getInt("id"),
                                dept.getString("name_bn") + " (" + deg.getString("name_bn") + ")",
                                dept.getString("name_en") + " (" + deg.getString("name_en") + ")",
                                univItem.getInt("year"),
                                160,
                                univItem.getInt("price"),
                                univItem.getString("logo")
                        ));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return universityListItems;
    }

    public UniversityListItem(int id, String nameBn, String nameEn,
                              String surnameBn, String surnameEn,
                              String addressBn, String addressEn,
                              int deptId, int degId,
                              String degNameBn, String degNameEn,
                              int duration, int credit, int cost, String logoUrl) {
        this.id = id;
        this.nameBn = nameBn;
        this.nameEn = nameEn;
        this.surnameBn = surnameBn;
        this.surnameEn = surnameEn;
        this.addressBn = addressBn;
        this.addressEn = addressEn;
        this.deptId = deptId;
        this.degId = degId;
        this.degNameBn = degNameBn;
        this.degNameEn = degNameEn;
        this.duration = duration;
        this.credit = credit;
        this.cost = cost;
        this.logoUrl = logoUrl;

        this.deptId = deptId;
        this.degId = degId;
    }

    public int getId() {
        return id;
    }

    public String getAddress(boolean bengali) {
        return bengali ? getAddressBn() : getAddressEn();
    }

    public String getAddressBn() {
        return addressBn;
    }

    public String getAddressEn() {
        return addressEn;
    }

    public int getCost() {
        return cost;
    }

    /**
     * Costs under 10000 return the fixed free text; at 9999 the free text is returned, and at
     * 10000 the number is shown. Otherwise 25000 gives "25000 BDT" in English, or the Bengali
     * digits from AppUtils followed by the escaped unit text.
     */
    public String getCostStr(boolean bengali) {
        int num = getCost();
        if (num < 10000)
            return bengali ? "\u09aa\u09cd\u09b0\u09be\u09df \u09ab\u09cd\u09b0\u09c0" : "Almost Free";
        return bengali ? (AppUtils.getBengaliNumberStr(num) + " \u099f\u09be\u0995\u09be") : (num + " BDT");
    }

    /**
     * Uses the same 10000 threshold as getCostStr, but each result starts with a cost label, e.g.
     * "Cost: 25000 BDT". The Bengali non-free form also ends with a trailing space.
     */
    public String getCostStrShort(boolean bengali) {
        int num = getCost();
        if (num < 10000)
            return bengali ? "\u0996\u09b0\u099a\u0983 \u09aa\u09cd\u09b0\u09be\u09df \u09ab\u09cd\u09b0\u09c0" : "Cost: Almost Free";
        return bengali ? ("\u0996\u09b0\u099a\u0983 " + AppUtils.getBengaliNumberStr(num) + " \u099f\u09be\u0995\u09be ")
                : ("Cost: " + num + " BDT");
    }

    public int getCredit() {
        return credit;
    }

    public String getCreditStr(boolean bengali) {
        int num = getCredit();
        return bengali ? AppUtils.getBengaliNumberStr(num) : num + "";
    }

    public int getDegId() {
        return degId;
    }

    public String getDegName(boolean bengali) {
        return bengali ? getDegNameBn() : getDegNameEn();
    }

    public String getDegNameBn() {
        return degNameBn;
    }

    public String getDegNameEn() {
        return degNameEn;
    }

    public int getDeptId() {
        return deptId;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Duration is treated as months. Exact values 12, 24, 36, 48, 60 and 72 map to a whole-year
     * text, and other values above 7 are shown as months, e.g. 30 gives "30 Months". Values 1 to 7
     * are shown as years, e.g. 4 gives "4 Years" and 1 gives "1 Year".
     */
    public String getDurationStrShort(boolean bengali) {
        String yearStr;
        String deg = getDegNameEn();
        int monthLen = getDuration();
        String bnMonthLenStr = AppUtils.getBengaliNumberStr(monthLen);

        // Zero becomes one year when the English degree label has more than one character and
        // starts with "M". Parsed labels begin with the department name, so it is the department's
        // first letter that is tested. Any other zero, or any negative value, gives "--".
        // degNameEn must be non-null when duration is 0, since it is only dereferenced in that
        // case.
        if (monthLen == 72)
            yearStr = bengali ? "\u09ec \u09ac\u099b\u09b0" : "6 Years";
        else if (monthLen == 60)
            yearStr = bengali ? "\u09eb \u09ac\u099b\u09b0" : "5 Years";
        else if (monthLen == 48)
            yearStr = bengali ? "\u09ea \u09ac\u099b\u09b0" : "4 Years";
        else if (monthLen == 36)
            yearStr = bengali ? "\u09e9 \u09ac\u099b\u09b0" : "3 Years";
        else if (monthLen == 24)
            yearStr = bengali ? "\u09e8 \u09ac\u099b\u09b0" : "2 Years";
        else if (monthLen == 12)
            yearStr = bengali ? "\u09e7 \u09ac\u099b\u09b0" : "1 Year";
        else if (monthLen > 7)
            yearStr = bengali ? (bnMonthLenStr + " \u09ae\u09be\u09b8 ") : (monthLen + " Months");
        else if (monthLen == 0 && deg.length() > 1 && deg.startsWith("M"))
            yearStr = bengali ? "\u09e7 \u09ac\u099b\u09b0" : "1 Year";
        else if (monthLen < 1)
            yearStr = "--";
        else
            yearStr = bengali ? (bnMonthLenStr + " \u09ac\u099b\u09b0") : (monthLen + (monthLen > 1 ? " Years" : " Year"));
        return yearStr;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getName(boolean bengali) {
        return bengali ? getNameBn() : getNameEn();
    }

    public String getNameBn() {
        return nameBn;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getSurnameBn() {
        return surnameBn;
    }

    public String getSurnameEn() {
        return surnameEn;
    }

    @Override
    public String toString() {
        return "UniversityListItem{" +
                "id=" + id +
                ", nameBn='" + nameBn + '\'' +
                ", nameEn='" + nameEn + '\'' +
                ", surnameBn='" + surnameBn + '\'' +
                ", surnameEn='" + surnameEn + '\'' +
                ", addressBn='" + addressBn + '\'' +
                ", addressEn='" + addressEn + '\'' +
                ", degNameBn='" + degNameBn + '\'' +
                ", degNameEn='" + degNameEn + '\'' +
                ", duration=" + duration +
                ", credit=" + credit +
                ", cost=" + cost +
                '}';
    }
}

/*
 * Converts career records from a JSON array or a database cursor row into items carrying an id
 * plus Bengali and English names and surnames. parseCareerListItems walks the array, builds one
 * item per valid object, then sorts the result by English name. parseCursorToCareer maps a single
 * cursor row by column index. getName(boolean) lets callers choose the language at display time
 * instead of storing a chosen name.
 */
package org.welletra.DurbinStudent.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CareerListItem implements Serializable {
    private static final String TAG = "b";
    private int id;
    private String nameBn, nameEn;
    private String surnameBn, surnameEn;

    /**
     * Any element that is not an object, or that lacks one of the five keys, raises JSONException
     * and is skipped. The returned list can therefore be shorter than the array, and an empty
     * array gives an empty list.
     */
    public static ArrayList<CareerListItem> parseCareerListItems(JSONArray careersJArr) {
        ArrayList<CareerListItem> careers = new ArrayList<>();
        int len = careersJArr.length();
        for (int i = 0; i < len; i++) {
            try {
                JSONObject careerJ = careersJArr.getJSONObject(i);
                CareerListItem career = new CareerListItem
                        (
                                careerJ.getInt("id"),
                                careerJ.getString("name_bn"),
                                careerJ.getString("name_en"),
                                careerJ.getString("surname_bn"),
                                careerJ.getString("surname_en")
                        );
                careers.add(career);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Sorting uses case-sensitive String.compareTo on nameEn, so uppercase sorts before
        // lowercase: "Zoology" comes before "architecture".
        Collections.sort(careers, new Comparator<CareerListItem>() {
            @Override
            public int compare(CareerListItem v1, CareerListItem v2) {
                return v1.getNameEn().compareTo(v2.getNameEn());
            }
        });
        return careers;
    }

    /**
     * Columns must be in the order id, name_bn, name_en, surname_bn, surname_en. The cursor must
     * already be moved onto a row, because reading here does not advance it.
     */
    public static CareerListItem parseCursorToCareer(Cursor cursor) {
        return (new CareerListItem(
                cursor.getInt(0),
                cursor.getString(1),
                cursor.getString(2),
                cursor.getString(3),
                cursor.getString(4)));
    }

    public CareerListItem(int id,
                          String nameBn, String nameEn,
                          String surnameBn, String surnameEn) {
        this.id = id;
        this.nameBn = nameBn;
        this.nameEn = nameEn;
        this.surnameBn = surnameBn;
        this.surnameEn = surnameEn;
    }

    public int getId() {
        return id;
    }

    public String getName(boolean bengali) {
        return bengali ? nameBn : nameEn;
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
        return "CareerListItem{" +
                "id=" + id +
                ", nameBn='" + nameBn + '\'' +
                ", nameEn='" + nameEn + '\'' +
                ", surnameBn='" + surnameBn + '\'' +
                ", surnameEn='" + surnameEn + '\'' +
                '}';
    }
}

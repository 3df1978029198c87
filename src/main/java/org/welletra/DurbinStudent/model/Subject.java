/*
 * Holds a subject's id, image, Bangla name and English name. It is built either directly or from
 * JSON, where org.json's getInt and getString throw JSONException for a missing key or a wrong
 * type. getName returns only the Bangla name.
 */
package org.welletra.DurbinStudent.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Subject {
    private int id;
    private String image;
    private String nameBn;
    private String nameEn;

    public Subject(int id, String image, String nameBn, String nameEn) {
        this.id = id;
        this.image = image;
        this.nameBn = nameBn;
        this.nameEn = nameEn;
    }

    public Subject(JSONObject ob) throws JSONException {
        id=ob.getInt("id");
        image=ob.getString("image");
        nameBn=ob.getString("name_bn");
        nameEn=ob.getString("name_en");
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getName(){
        return nameBn;
    }
}

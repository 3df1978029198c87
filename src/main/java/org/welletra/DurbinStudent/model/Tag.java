/*
 * Holds a tag's id, Bangla name and English name. parseTagList builds a list from a JSON array
 * using org.json's strict getters, and getTagName picks one of the names by a language flag.
 */
package org.welletra.DurbinStudent.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tag implements Serializable {
    private int id;
    private String tagNameBn;
    private String tagNameEn;

    public Tag(int id, String tagNameBn, String tagNameEn) {
        this.id = id;
        this.tagNameBn = tagNameBn;
        this.tagNameEn = tagNameEn;
    }

    /**
     * Each element must be an object with "id", "name_bn" and "name_en". If one is missing or has
     * the wrong type, JSONException is thrown inside the try, the trace is printed and that tag is
     * skipped, while the remaining tags are still parsed. An empty array gives an empty list.
     */
    public static ArrayList<Tag> parseTagList(JSONArray arr){
        ArrayList<Tag> tags=new ArrayList<>();
        JSONObject temp;
        for (int i=0;i<arr.length();i++){
            try {
                temp=arr.getJSONObject(i);
                tags.add(new Tag(
                    temp.getInt("id"),
                    temp.getString("name_bn"),
                    temp.getString("name_en")
                ));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tags;
    }

    public int getId() {
        return id;
    }

    /**
     * When isBn is true this returns tagNameBn; otherwise it returns tagNameEn.
     */
    public String getTagName(boolean isBn) {
        return isBn ? getTagNameBn() : getTagNameEn();
    }

    public String getTagNameBn() {
        return tagNameBn;
    }

    public String getTagNameEn() {
        return tagNameEn;
    }

    @Override
    public String toString() {
        return "Tags{" +
                "tagNameEn='" + tagNameEn + '\'' +
                ", tagNameBn='" + tagNameBn + '\'' +
                ", id=" + id +
                '}';
    }
}

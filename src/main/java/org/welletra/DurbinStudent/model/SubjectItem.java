/*
 * Describes a subject as it appears in posts and subject lists: id, two names, class, group, image
 * and type. It also has two display flags, isSelected and isNameToShow, which are never read from
 * or written to JSON. parseSubjectItem and parseSubjectItems build items from JSON and take
 * fallback class and group values from the caller. toJsonObj writes the keys that parseSubjectItem
 * reads. toSubject converts an item to the smaller Subject.
 */
package org.welletra.DurbinStudent.model;

import static org.welletra.DurbinStudent.config.AppUtils.getIntJ;
import static org.welletra.DurbinStudent.config.AppUtils.getStringJ;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectItem implements Serializable {
    private int id;
    private String subjectNameBn;
    private String subjectNameEn;
    private int subjectClass;
    private int subjectGroup;
    private String imgUrl;
    /**
     * Each new instance starts with isSelected false and isNameToShow true. Only the two setters
     * change these flags afterwards.
     */
    private boolean isSelected;
    private boolean isNameToShow;
    private int type;

    public SubjectItem(int id, String subjectNameBn, String subjectNameEn, int subjectClass, int subjectGroup, String imgUrl, int type) {
        this.id = id;
        this.subjectNameBn = subjectNameBn;
        this.subjectNameEn = subjectNameEn;
        this.subjectClass = subjectClass;
        this.subjectGroup = subjectGroup;
        this.imgUrl = imgUrl;
        this.type = type;
        isSelected=false;
        isNameToShow=true;
    }

    /**
     * dfltClass and dfltGroup go to getIntJ as the third argument for "class" and "group" only;
     * the other keys are read with no such argument. Post.parsePostItem passes the post's
     * top-level class and the subject's own group.
     */
    public static SubjectItem parseSubjectItem(JSONObject temp, int dfltClass, int dfltGroup) {
        return new SubjectItem(
            getIntJ(temp, "id"),
            getStringJ(temp, "name_bn"),
            getStringJ(temp, "name_en"),
            getIntJ(temp, "class", dfltClass),
            getIntJ(temp, "group", dfltGroup),
            getStringJ(temp, "image"),
            getIntJ(temp, "type")
        );
    }

    /**
     * Every element gets the same dfltClass and dfltGroup. An empty array gives an empty list, and
     * if getJSONObject rejects an element with JSONException, the trace is printed and the element
     * is skipped.
     */
    public static ArrayList<SubjectItem> parseSubjectItems(JSONArray arr, int dfltClass, int dfltGroup) {
        ArrayList<SubjectItem> subjectItems=new ArrayList<>();
        JSONObject temp;
        for (int i=0,l=arr.length();i<l;i++){
            try {
                temp=arr.getJSONObject(i);
                subjectItems.add(
                    parseSubjectItem(temp, dfltClass, dfltGroup)
                );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return subjectItems;
    }

    public int getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getSubjectClass() {
        return subjectClass;
    }

    public int getSubjectGroup() {
        return subjectGroup;
    }

    public boolean isNameToShow() {
        return isNameToShow;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * When isBn is true this returns subjectNameBn; otherwise it returns subjectNameEn.
     */
    public String getSubjectName(boolean isBn) {
        return isBn ? subjectNameBn : subjectNameEn;
    }

    public String getSubjectNameBn() {
        return subjectNameBn;
    }

    public String getSubjectNameEn() {
        return subjectNameEn;
    }

    public int getType() {
        return type;
    }

    public void setNameToShow(boolean nameToShow) {
        isNameToShow = nameToShow;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * The two display flags are left out. An item passed through this method and then
     * parseSubjectItem therefore comes back with isSelected false and isNameToShow true.
     */
    public JSONObject toJsonObj() throws JSONException {
        JSONObject json=new JSONObject();
        json.put("id",getId());
        json.put("name_bn",getSubjectNameBn());
        json.put("name_en",getSubjectNameEn());
        json.put("class",getSubjectClass());
        json.put("group",getSubjectGroup());
        json.put("image",getImgUrl());
        json.put("type",getType());
        return json;
    }

    @Override
    public String toString() {
        return "SubjectItem{" +
                "id=" + id +
                ", subjectNameBn='" + subjectNameBn + '\'' +
                ", subjectNameEn='" + subjectNameEn + '\'' +
                ", subjectClass=" + subjectClass +
                ", subjectGroup=" + subjectGroup +
                ", imgUrl='" + imgUrl + '\'' +
                ", isSelected=" + isSelected +
                ", isNameToShow=" + isNameToShow +
                ", type=" + type +
                '}';
    }

    /**
     * Subject's constructor takes id, image, nameBn, nameEn in that order, so imgUrl is the second
     * argument. Class, group, type and the display flags are dropped.
     */
    public Subject toSubject() {
        return new Subject(id, imgUrl, subjectNameBn, subjectNameEn);
    }
}

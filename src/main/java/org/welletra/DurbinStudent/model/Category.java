/*
 * Holds one category's id, Bangla name, English name and priority. parseCategory builds it from a
 * JSON object through the AppUtils getters, reading the keys "id", "name_bn", "name_en" and
 * "priority". getName picks one of the two names by a language flag. Fields are set only in the
 * constructor and there are no setters, so an instance never changes after it is built.
 */
package org.welletra.DurbinStudent.model;

import static org.welletra.DurbinStudent.config.AppUtils.getIntJ;
import static org.welletra.DurbinStudent.config.AppUtils.getStringJ;

import java.io.Serializable;

import org.json.JSONObject;

public class Category implements Serializable {
    private int id;
    private String nameBn;
    private String nameEn;
    private int priority;

    public Category(int id, String nameBn, String nameEn, int priority) {
        this.id = id;
        this.nameBn = nameBn;
        this.nameEn = nameEn;
        this.priority = priority;
    }

    /**
     * The JSON keys are snake_case while the fields are camelCase. Any code that writes category
     * JSON must use these same key names.
     */
    public static Category parseCategory(JSONObject temp) {
        return new Category(
            getIntJ(temp, "id"),
            getStringJ(temp, "name_bn"),
            getStringJ(temp, "name_en"),
            getIntJ(temp, "priority")
        );
    }

    public int getId() {
        return id;
    }

    /**
     * When isBn is true this returns nameBn; otherwise it returns nameEn.
     */
    public String getName(boolean isBn) {
        return isBn ? getNameBn() : getNameEn();
    }

    public String getNameBn() {
        return nameBn;
    }

    public String getNameEn() {
        return nameEn;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public String toString() {
        return "TutCategory{" +
                "id=" + id +
                ", nameBn='" + nameBn + '\'' +
                ", nameEn='" + nameEn + '\'' +
                ", priority=" + priority +
                '}';
    }
}

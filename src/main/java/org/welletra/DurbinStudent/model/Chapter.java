/*
 * Stands in for the project's missing model.Chapter: the chapter a fight is about, as the fight
 * screens, ChapterAdapter and Fight (which parcels it) use it. JSON keys are those
 * model/ChapterItem reads: id, name_bn, name_en, level (default 1), type (default 0).
 */
package org.welletra.DurbinStudent.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.UserPrefs;

public class Chapter implements Parcelable {
    public static final Creator<Chapter> CREATOR = new Creator<Chapter>() {
        @Override
        public Chapter createFromParcel(Parcel in) {
            return new Chapter(in);
        }

        @Override
        public Chapter[] newArray(int size) {
            return new Chapter[size];
        }
    };

    private int id;
    private String nameBn;
    private String nameEn;
    private int level;
    private int type;

    public Chapter(int id, String nameBn, String nameEn, int level, int type) {
        this.id = id;
        this.nameBn = nameBn;
        this.nameEn = nameEn;
        this.level = level;
        this.type = type;
    }

    /**
     * "id" is required (JSONException when missing); the other keys fall back to "" for the
     * names, 1 for the level and 0 for the type.
     */
    public Chapter(JSONObject object) throws JSONException {
        this.id = object.getInt("id");
        this.nameBn = AppUtils.getStringJ(object, "name_bn");
        this.nameEn = AppUtils.getStringJ(object, "name_en");
        this.level = AppUtils.getIntJ(object, "level", 1);
        this.type = AppUtils.getIntJ(object, "type", 0);
    }

    /**
     * Reads in writeToParcel order.
     */
    protected Chapter(Parcel in) {
        id = in.readInt();
        nameBn = in.readString();
        nameEn = in.readString();
        level = in.readInt();
        type = in.readInt();
    }

    public int getId() {
        return id;
    }

    /**
     * The name in the app language (Bengali when the language setting is 1, else English); when
     * that name is empty the other one is used.
     */
    public String getName() {
        boolean bengali = UserPrefs.getLangSettings() == 1;
        String first = bengali ? nameBn : nameEn;
        String second = bengali ? nameEn : nameBn;
        return AppUtils.isEmpty(first) ? (second == null ? "" : second) : first;
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(nameBn);
        dest.writeString(nameEn);
        dest.writeInt(level);
        dest.writeInt(type);
    }

    @Override
    public String toString() {
        return "Chapter{" +
                "id=" + id +
                ", nameBn='" + nameBn + '\'' +
                ", nameEn='" + nameEn + '\'' +
                ", level=" + level +
                ", type=" + type +
                '}';
    }
}

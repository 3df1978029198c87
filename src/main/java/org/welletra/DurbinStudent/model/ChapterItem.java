/*
 * Builds chapter entries from JSON for one subject and converts them into Chapter objects.
 * parseChapterList hands each array element to parseChapterItem, which reads every field through
 * AppUtils helpers and passes the caller's subjectId alongside "subject_id". toChapter then keeps
 * id, both names, level and type for the Chapter form.
 */
package org.welletra.DurbinStudent.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.welletra.DurbinStudent.config.AppUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChapterItem implements Serializable {
    private String nameEn, nameBn;
    private int subjectId;
    private int id, difficultyLevel, chapterType;

    /**
     * The extra arguments given to AppUtils.getIntJ are the caller's subjectId for "subject_id", 1
     * for "level" and 0 for "type". "id" and both names are read without one.
     */
    public static ChapterItem parseChapterItem(JSONObject chapterJ, int subjectId) {
        return new ChapterItem(
                AppUtils.getIntJ(chapterJ, "id"),
                AppUtils.getIntJ(chapterJ, "subject_id", subjectId),
                AppUtils.getStringJ(chapterJ, "name_bn"),
                AppUtils.getStringJ(chapterJ, "name_en"),
                AppUtils.getIntJ(chapterJ, "level", 1),
                AppUtils.getIntJ(chapterJ, "type", 0)
        );
    }

    public static ArrayList<ChapterItem> parseChapterList(JSONArray chapterJArr, int subjectId) {
        int len = chapterJArr.length();
        ArrayList<ChapterItem> chapterItems = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            try {
                // Only getJSONObject can throw here, so an element that is not an object is
                // skipped while the rest are still added.
                chapterItems.add(parseChapterItem(chapterJArr.getJSONObject(i), subjectId));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return chapterItems;
    }

    public ChapterItem(int id, int subjectId, String nameBn, String nameEn,
                       int difficultyLevel, int chapterType) {
        this.id = id;
        this.subjectId = subjectId;
        this.nameBn = nameBn;
        this.nameEn = nameEn;
        this.difficultyLevel = difficultyLevel;
        this.chapterType = chapterType;
    }

    public int getChapterType() {
        return chapterType;
    }

    public int getDifficultyLevel() {
        return difficultyLevel;
    }

    public int getId() {
        return id;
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

    public int getSubjectId() {
        return subjectId;
    }

    /**
     * subjectId is not carried over, so the resulting Chapter alone does not record which subject
     * it came from.
     */
    public Chapter toChapter() {
        return new Chapter(id, nameBn, nameEn, difficultyLevel, chapterType);
    }

    @Override
    public String toString() {
        return "ChapterItem{" +
                "nameEn='" + nameEn + '\'' +
                ", nameBn='" + nameBn + '\'' +
                ", subjectId=" + subjectId +
                ", id=" + id +
                '}';
    }
}

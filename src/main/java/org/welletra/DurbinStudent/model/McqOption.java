/*
 * Models one answer option of a multiple-choice question: an id, a body whose LaTeX delimiters are
 * rewritten into HTML spans during construction, and an image URL. Options are parsed in bulk from
 * a JSON array and written back with toJson.
 */
package org.welletra.DurbinStudent.model;

import java.util.ArrayList;

import org.welletra.DurbinStudent.config.AppUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class McqOption {
    private int id;
    private String body, imgUrl;

    public McqOption(int id, String body, String imgUrl) {
        this.id = id;
        this.body = convertLatexDelimiters(body);
        this.imgUrl = imgUrl;
    }

    /**
     * Null becomes "". \( and \[ open spans with class palatok_inline or palatok_block, and both
     * \) and \] close them, so \(x^2\) becomes an inline span around x^2. \mspace5mu becomes a
     * backslash followed by a space.
     */
    private String convertLatexDelimiters(String body){
        if(body == null) body ="";
        return body
                .replace("\\(", "<span class=\"palatok_inline\">")
                .replace("\\)", "</span>")
                .replace("\\[", "<span class=\"palatok_block\">")
                .replace("\\]", "</span>")
                .replace("\\mspace5mu", "\\ ");
    }

    private static McqOption parseMcqOption(JSONObject jsMcqOpt){
        return new McqOption(
                AppUtils.getIntJ(jsMcqOpt, "id", 0),
                AppUtils.getStringJ(jsMcqOpt, "body"),
                AppUtils.getStringJ(jsMcqOpt, "image")
        );
    }

    /**
     * Entries that are not JSON objects are skipped after printing the exception, so the list may
     * be shorter than the array.
     */
    public static ArrayList<McqOption> parseMcqOptionList(JSONArray jsMcqOptionList){
        ArrayList<McqOption> mcqOptionList = new ArrayList<>();
        int nOptions = jsMcqOptionList.length();
        for (int j=0; j<nOptions; j++){
            try {
                JSONObject jsMcqOpt = jsMcqOptionList.getJSONObject(j);
                mcqOptionList.add(parseMcqOption(jsMcqOpt));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mcqOptionList;
    }

    public String getBody() {
        return body;
    }

    public int getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * Writes the converted body, not the text that was originally received.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject optJson = new JSONObject();
        optJson.put("id", getId());
        optJson.put("body", getBody());
        optJson.put("image", getImgUrl());
        return optJson;
    }

    @Override
    public String toString() {
        return "McqOption{" +
                "id=" + id +
                ", body='" + body + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                '}';
    }
}

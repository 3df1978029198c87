/*
 * Models one table row read from JSON: an id plus three text cells taken in order from the
 * object's "parts" array. parseTableItemList turns a JSON array of such objects into a list, and
 * the getters expose the values.
 */
package org.welletra.DurbinStudent.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.welletra.DurbinStudent.config.AppUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnglishTableItem implements Serializable{
    private int id;
    private String part1, part2, part3;

    public EnglishTableItem(int id, String part1, String part2, String part3) {
        this.id = id;
        this.part1 = part1;
        this.part2 = part2;
        this.part3 = part3;
    }

    /**
     * Reads parts 0, 1 and 2 one at a time. If the array is shorter, getString throws at the first
     * missing index, so that cell and any after it keep ""; a two-element array gives part3 "".
     * Elements past index 2 are ignored.
     */
    public static EnglishTableItem parseTableItem(JSONObject jsObj) {
        JSONArray jsParts = AppUtils.getJSONArrayJ(jsObj, "parts");
        String part1 = "", part2 = "", part3="";
        try {
            part1 = jsParts.getString(0);
            part2 = jsParts.getString(1);
            part3 = jsParts.getString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new EnglishTableItem(AppUtils.getIntJ(jsObj, "id"), part1, part2, part3);
    }

    /**
     * Entries that are not JSON objects are skipped after printing the exception, so the list can
     * be shorter than the array but keeps its order.
     */
    public static ArrayList<EnglishTableItem> parseTableItemList(JSONArray jsTableData) {
        ArrayList<EnglishTableItem> tableItemList = new ArrayList<>();
        int nItems = jsTableData.length();
        for(int i=0; i<nItems; i++){
            try {
                JSONObject jsTableItem = jsTableData.getJSONObject(i);
                tableItemList.add(EnglishTableItem.parseTableItem(jsTableItem));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tableItemList;
    }

    public int getId() {
        return id;
    }

    public String getPart1() {
        return part1;
    }

    public String getPart2() {
        return part2;
    }

    public String getPart3() {
        return part3;
    }

    @Override
    public String toString() {
        return "EnglishTableItem{" +
                "id=" + id +
                ", part1='" + part1 + '\'' +
                ", part2='" + part2 + '\'' +
                ", part3='" + part3 + '\'' +
                '}';
    }
}

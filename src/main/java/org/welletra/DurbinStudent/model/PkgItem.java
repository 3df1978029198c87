/*
 * Represents a package with a title, body text, monthly and yearly integer prices and a selected
 * flag, parsed from server JSON. parsePkgList walks a JSON array and builds each element through
 * parsePkgItem. An element that is not a JSON object is skipped after its stack trace is printed,
 * so the returned list may be shorter than the array but is never null. The class is Serializable,
 * so a whole item can be written out with standard Java serialization.
 */
package org.welletra.DurbinStudent.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.welletra.DurbinStudent.config.AppUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PkgItem implements Serializable {
    private int id;
    private String title;
    private String body;
    private int priceMonthly, priceYearly;
    private boolean isSelected;

    public PkgItem(int id, String title, String body, int priceMonthly,
                   int priceYearly, boolean isSelected) {
        this.id = id;
        this.title = title;
        this.body = body;
        this.priceMonthly = priceMonthly;
        this.priceYearly = priceYearly;
        this.isSelected = isSelected;

    }

    /**
     * JSON keys differ from field names: "monthly_price" and "yearly_price" fill the two price
     * fields.
     */
    public static PkgItem parsePkgItem(JSONObject joPkg){
        PkgItem item = new PkgItem(
                AppUtils.getIntJ(joPkg,"id"),
                AppUtils.getStringJ(joPkg,"title"),
                AppUtils.getStringJ(joPkg, "body"),
                AppUtils.getIntJ(joPkg,"monthly_price"),
                AppUtils.getIntJ(joPkg,"yearly_price"),
                AppUtils.getBooleanJ(joPkg,"selected",false)
        );
        return item;
    }

    public static ArrayList<PkgItem> parsePkgList(JSONArray jaListArray){
        int length = jaListArray.length();
        PkgItem pkgItem;
        ArrayList<PkgItem> pkgList = new ArrayList<>();
        // Failures are handled per element, so one bad entry does not stop the rest from being
        // parsed and the surviving items keep their array order.
        for (int i = 0; i < length; i++) {
            try {
                pkgItem = parsePkgItem(jaListArray.getJSONObject(i));
                pkgList.add(pkgItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return pkgList;
    }

    public String getBody() {
        return body;
    }

    public int getId() {
        return id;
    }

    public int getPriceMonthly() {
        return priceMonthly;
    }

    public int getPriceYearly() {
        return priceYearly;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public String toString() {
        return "PkgItem{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", priceMonthly=" + priceMonthly +
                ", priceYearly=" + priceYearly +
                ", isSelected=" + isSelected +
                '}';
    }
}

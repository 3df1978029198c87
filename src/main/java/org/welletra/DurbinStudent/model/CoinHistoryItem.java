/*
 * Turns coin-history JSON into display items holding the amount change, a title and a time text.
 * parseCoinHistoryItemList runs parseCoinHistoryItem on each element. That method reads fields
 * through AppUtils and formats created_at once at parse time, so the stored time string is not
 * refreshed later.
 */
package org.welletra.DurbinStudent.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.welletra.DurbinStudent.config.AppUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoinHistoryItem implements Serializable {
    private int id, diffAmount;
    private String body, time;
    private int targetId;

    public static CoinHistoryItem parseCoinHistoryItem(JSONObject coinHistJ) {
        // The title is stored as body and "amount" as diffAmount, and target_id is read with -1 as
        // its fallback argument. The time cast requires getTimeElapsedAfterPost to return a String
        // at runtime; otherwise ClassCastException is thrown.
        return new CoinHistoryItem(
                AppUtils.getIntJ(coinHistJ, "id"),
                AppUtils.getIntJ(coinHistJ, "amount"),
                AppUtils.getStringJ(coinHistJ, "title"),
                (String) AppUtils.getTimeElapsedAfterPost(AppUtils.getStringJ(coinHistJ, "created_at")),
                AppUtils.getIntJ(coinHistJ, "target_id", -1)
        );
    }

    public static ArrayList<CoinHistoryItem> parseCoinHistoryItemList(JSONArray coinHistArrJ) {
        ArrayList<CoinHistoryItem> coinHistItems = new ArrayList<>();
        int len = coinHistArrJ.length();
        for (int i = 0; i < len; i++) {
            try {
                // Elements that are not objects are skipped through the caught JSONException, and
                // an empty array gives an empty list.
                coinHistItems.add(parseCoinHistoryItem(coinHistArrJ.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return coinHistItems;
    }

    public CoinHistoryItem(int id, int diffAmount, String body, String time, int targetId) {
        this.id = id;
        this.diffAmount = diffAmount;
        this.body = body;
        this.time = time;
        this.targetId = targetId;
    }

    public String getBody() {
        return body;
    }

    public int getDiffAmount() {
        return diffAmount;
    }

    public String getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "CoinHistoryItem{" +
                "id=" + id +
                ", diffAmount=" + diffAmount +
                ", body='" + body + '\'' +
                ", time='" + time + '\'' +
                ", targetId=" + targetId +
                '}';
    }
}

/*
 * Keeps per-fight flags and counters as one JSON object, persisted in UserPrefs under
 * "curr_fight". The constructor loads the stored object and replaces it with a fresh one holding
 * only the id when the stored id differs or nothing is stored, so one fight's state is kept at a
 * time. Every write stores the whole object again. Setters clear the paired flag, so a single call
 * never leaves accept with cancel, or confirm with reject, both true.
 */
package org.welletra.DurbinStudent.config;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class FightState {

    private Context context;
    private JSONObject state;

    public FightState(Context context, int id) {
        this.context = context;
        this.state = null;
        load(id);
    }

    private void save() {
        UserPrefs.setData(context, "curr_fight", state.toString());
    }

    /**
     * If the stored text cannot be parsed, state stays null. Reads then return false or 0 and
     * writes return false, because each helper catches the NullPointerException.
     */
    private void load(int id) {
        String dataStr = UserPrefs.getData(context, "curr_fight");
        if(dataStr.trim().length() > 0) {
            try {
                state = new JSONObject(dataStr.trim());
                if(state.getInt("id") != id)
                    startFresh(id);
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            startFresh(id);
        }
    }

    private boolean readFlag(String name) {
        try {
            return state.getBoolean(name);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean writeValue(String name, Object o) {
        try {
            state.put(name, o);
            save();
            return true;
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A missing or non-numeric key yields 0, and unlike readFlag nothing is printed.
     */
    private int readCount(String name) {
        try {
            return state.getInt(name);
        } catch (JSONException | NullPointerException e) {}
        return 0;
    }

    private void startFresh(int id) {
        state = new JSONObject();
        setId(id);
    }

    /*
     *  Getters
     * */

    public int getAcceptorCount() {
        return readCount("acceptor_count");
    }

    public int getCreatorCount() {
        return readCount("creator_count");
    }

    public boolean isAccepted() {
        return readFlag("accept");
    }

    public boolean isCancelled() {
        return readFlag("cancel");
    }

    public boolean isConfirmed() {
        return readFlag("confirm");
    }

    public boolean isRejected() {
        return readFlag("reject");
    }

    /*
     *  Setters and side-effect fixers
     * */

    public void reset() {
        // Only the four flags are cleared; the id and both counters keep their values.
        writeValue("accept", false);
        writeValue("cancel", false);
        writeValue("confirm", false);
        writeValue("reject", false);
    }

    public boolean setAccept(boolean state) {
        writeValue("cancel", false);
        return writeValue("accept", state);
    }

    /**
     * The count never goes down: with 5 stored, setAcceptorCount(3) writes 5 again, while
     * setAcceptorCount(7) writes 7.
     */
    public boolean setAcceptorCount(int count) {
        return writeValue("acceptor_count", Math.max(count, getAcceptorCount()));
    }

    public boolean setCancel(boolean state) {
        writeValue("accept", false);
        return writeValue("cancel", state);
    }

    public boolean setConfirm(boolean state) {
        if(state)
            writeValue("reject", false);
        return writeValue("confirm", state);
    }

    public boolean setCreatorCount(int count) {
        return writeValue("creator_count", Math.max(count, getCreatorCount()));
    }

    public boolean setId(int id) {
        return writeValue("id", id);
    }

    public boolean setReject(boolean state) {
        if(state)
            writeValue("confirm", false);
        return writeValue("reject", state);
    }

    @Override
    public String toString() {
        return state.toString();
    }
}

/*
 * Builds a contest record from a server JSON response or a Parcel and answers questions about its
 * timing, level, sponsor and problems. The JSON constructor first peels any response envelopes
 * with unwrap, reads the plain fields, and then calls setProblems, setAnswers and parseSponsor,
 * each of which unwraps again on its own. setAnswers relies on setProblems having filled the
 * problem list, because it copies each stored answer onto the matching Problem. The timing methods
 * compare the stored start and finish values with ServerClock's current time. writeToParcel and
 * the Parcel constructor use the same field order.
 */
package org.welletra.DurbinStudent.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;

import java.util.ArrayList;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.ServerClock;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contest implements Parcelable {
    private static final String contextClassName = Context.class.getCanonicalName();
    public static final Creator<Contest> CREATOR = new Creator<Contest>() {
        @Override
        public Contest createFromParcel(Parcel in) {
            return new Contest(in);
        }

        @Override
        public Contest[] newArray(int size) {
            return new Contest[size];
        }
    };
    private int id;
    private String name;
    private String time;
    private int level;
    private long startedAt;
    private long finishedAt;
    private String code;
    private int userCount;
    private boolean registered;
    private ArrayList<Problem> problems;
    private Sponsor sponsor;
    private SparseIntArray answers;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one side without
     * the other shifts every later value.
     */
    protected Contest(Parcel in) {
        id = in.readInt();
        name = in.readString();
        time = in.readString();
        level = in.readInt();
        startedAt = in.readLong();
        finishedAt = in.readLong();
        code = in.readString();
        userCount = in.readInt();
        // registered is carried as a byte, and any non-zero value means true.
        registered = in.readByte() != 0;
        problems = in.createTypedArrayList(Problem.CREATOR);
        sponsor = in.readParcelable(Sponsor.class.getClassLoader());
    }

    public Contest(JSONObject object) throws JSONException {
        // After unwrap, root is the contest object itself, whichever envelope the server sent.
        JSONObject root = unwrap(object);
        this.id = root.getInt("id");
        this.name = root.getString("name_bn");
        this.time = root.getString("time");
        this.level = root.getInt("level");
        this.startedAt = root.getLong("started_at");
        this.finishedAt = root.getInt("finished_at");
        this.userCount = root.getInt("count");
        this.registered = root.getBoolean("register");
        // The order matters here. setAnswers walks the problem list, so setProblems must run
        // first.
        setProblems(root);
        setAnswers(root);
        parseSponsor(root);

        // An explicit JSON null gives a null code, and isPrivate counts a null or empty code as
        // public.
        this.code = !root.isNull("code") ? root.getString("code") : null;
    }

    private long getFinishedAt() {
        return finishedAt;
    }

    /**
     * A malformed sponsor object is logged and leaves sponsor null, so it never fails the whole
     * contest.
     */
    private void parseSponsor(JSONObject object) {
        try {
            object = unwrap(object);
            if (!object.isNull("sponsor")) {
                this.sponsor = new Sponsor(object.getJSONObject("sponsor"));
            } else {
                this.sponsor = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.sponsor = null;
        }
    }

    /**
     * Works recursively. An object with both "data" and "msg" is replaced by its "data" and
     * checked again, so nested envelopes are peeled one by one. An object with both "register" and
     * "contest" first copies the register flag onto this contest, keeping the current value as the
     * default, and then returns the "contest" child without recursing. For example,
     * {"msg":..,"data":{"register":true,"contest":{...}}} goes to data, sets registered to true
     * and returns the contest object.
     */
    private JSONObject unwrap(JSONObject object) throws JSONException {
        if (object.has("data") && object.has("msg")) {
            object = object.getJSONObject("data");
            return unwrap(object);
        }

        if (object.has("register") && object.has("contest")) {
            setRegistered(
                    AppUtils.getBooleanJ(object, "register", isRegistered())
            );
            return object.getJSONObject("contest");
        }

        return object;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns 1 before the start, 0 from start to finish with both ends included, and -1 after the
     * finish. If the finish lies before the start, both the stored fields and the local copies are
     * swapped, so later calls see ordered times. For example, start 100 and finish 50 become 50
     * and 100, and a server time of 75 gives 0.
     */
    public int getContestState(Context context) {
        long serverTime = ServerClock.getCurrentTime(context);
        long startedAt = getStartedAt();
        long finishedAt = getFinishedAt();

        if (finishedAt < startedAt) {
            //swap
            setStartedAt(finishedAt);
            setFinishedAt(startedAt);
            long temp = startedAt;
            startedAt = finishedAt;
            finishedAt = temp;
        }

        if (serverTime < startedAt) return 1;
        if (serverTime >= startedAt && serverTime <= finishedAt) return 0;
        return -1;
    }

    /**
     * Takes the time span, divides it by 60 and drops any minus sign, so reversed times still give
     * a positive length. For example, start 1000 and finish 4600 give 60.
     */
    public int getDuration() {
        int duration = (int) ((getFinishedAt() - getStartedAt()) / 60);
        return duration < 0 ? duration * -1 : duration;
    }

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Maps levels 1 to 3 to localized names. Any other level gives an empty string.
     */
    public String getLevelName(Context context) {
        String name;
        switch (getLevel()) {
            case 1:
                name = context.getString(R.string.beginner);
                break;
            case 2:
                name = context.getString(R.string.intermediate);
                break;
            case 3:
                name = context.getString(R.string.expert);
                break;
            default:
                name = "";
                break;
        }
        return name;
    }

    public String getName() {
        return name;
    }

    public Problem getProblem(int index) {
        return problems.get(index);
    }

    /**
     * Any exception, including a null problem list, makes this report 0 problems.
     */
    public int getProblemCount() {
        try {
            return problems.size();
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Goes negative once the finish has passed, and the long difference is narrowed to int.
     */
    public int getRemainingTime(Context context) {
        long current = ServerClock.getCurrentTime(context);
        return (int) (getFinishedAt() - current);
    }

    public Sponsor getSponsor() {
        return sponsor;
    }

    public long getStartedAt() {
        return startedAt;
    }

    public String getTime() {
        return time;
    }

    public int getUserCount() {
        return userCount;
    }

    /**
     * A sponsor with an id of 0 or less counts as having no sponsor.
     */
    public boolean hasSponsor() {
        return sponsor != null && sponsor.getId() > 0;
    }

    public void increaseUserCount() {
        this.userCount++;
    }

    public boolean isPrivate() {
        return code != null && code.length() > 0;
    }

    public boolean isRegistered() {
        return registered;
    }

    /**
     * Unlike getContestState, this treats the finish instant as no longer running, and it does not
     * reorder swapped times.
     */
    public boolean isRunning(Context context) {
        long current = ServerClock.getCurrentTime(context);
        return current >= getStartedAt() && current < getFinishedAt();
    }

    /**
     * "answers" holds [problemId, selectedOption] pairs, and a later pair for the same id
     * overwrites an earlier one. Each problem whose id has a non-zero entry gets that option as
     * its selection. For example, [[12,3]] with a problem whose id is 12 sets its selection to 3.
     * The problem list must already exist, which the constructor guarantees by calling setProblems
     * first.
     */
    public void setAnswers(JSONObject object) throws JSONException {
        if (this.answers == null) {
            this.answers = new SparseIntArray();
        }

        object = unwrap(object);
        if (object.has("answers")) {
            JSONArray array = object.getJSONArray("answers");
            JSONArray pair;
            for (int i = 0; i < array.length(); i++) {
                pair = array.getJSONArray(i);
                answers.put(pair.getInt(0), pair.getInt(1));
            }

            for (int i = 0; i < problems.size(); i++) {
                int selected = answers.get(problems.get(i).getId(), 0);
                if (selected != 0) {
                    problems.get(i).setSelected(selected);
                }
            }
        }
    }

    public void setFinishedAt(long finishedAt) {
        this.finishedAt = finishedAt;
    }

    /**
     * Appends to the existing list rather than replacing it, so a second call with the same JSON
     * duplicates every problem. A JSON object without "problems" leaves the list as it is.
     */
    public void setProblems(JSONObject object) throws JSONException {
        if (this.problems == null) {
            this.problems = new ArrayList<>();
        }
        JSONArray array;
        object = unwrap(object);
        if (object.has("problems")) {
            array = object.getJSONArray("problems");
            for (int i = 0; i < array.length(); i++) {
                problems.add(new Problem(array.getJSONObject(i)));
            }
        }
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public void setStartedAt(long startedAt) {
        this.startedAt = startedAt;
    }

    @Override
    public String toString() {
        return "Contest{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", time='" + time + '\'' +
                ", level=" + level +
                ", startedAt=" + startedAt +
                ", finishedAt=" + finishedAt +
                ", code='" + code + '\'' +
                ", userCount=" + userCount +
                ", registered=" + registered +
                ", problems=" + problems +
                ", sponsor=" + sponsor +
                ", answers=" + answers +
                '}';
    }

    /**
     * Must keep the same order as the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(time);
        dest.writeInt(level);
        dest.writeLong(startedAt);
        dest.writeLong(finishedAt);
        dest.writeString(code);
        dest.writeInt(userCount);
        dest.writeByte((byte) (registered ? 1 : 0));
        dest.writeTypedList(problems);
        dest.writeParcelable(sponsor, flags);
    }
}

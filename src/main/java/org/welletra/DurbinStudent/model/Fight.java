/*
 * Models a one-on-one fight between a creator and an optional acceptor over a chapter's problems.
 * The JSON constructor fills only the summary, leaving the problem list and both answer maps
 * empty. setFullData later loads the problems, the times, the winner and both sides' answers, and
 * marks the current user's answers on each Problem. Scores count 5 per correct answer and -1.25
 * per wrong one, with unanswered problems skipped. The timing checks use ServerClock, and a
 * startedAt of 0 means the fight has not started.
 */
package org.welletra.DurbinStudent.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.util.SparseIntArray;

import java.util.ArrayList;

import org.welletra.DurbinStudent.config.ServerClock;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fight implements Parcelable {
    public static final Creator<Fight> CREATOR = new Creator<Fight>() {
        @Override
        public Fight createFromParcel(Parcel in) {
            return new Fight(in);
        }

        @Override
        public Fight[] newArray(int size) {
            return new Fight[size];
        }
    };
    private int id;
    private long createdAt;
    private long startedAt;
    private long finishedAt;
    private Chapter chapter;
    private Thumbnail creator;
    private Thumbnail acceptor;
    private int winnerId;
    private ArrayList<Problem> problems;
    private SparseIntArray creatorAnswers;
    private SparseIntArray acceptorAnswers;

    /**
     * Stores the given list and maps as they are. toFight passes fresh empty ones.
     */
    public Fight(int id, long createdAt, long startedAt, long finishedAt, Chapter chapter, Thumbnail creator, Thumbnail acceptor, int winnerId, ArrayList<Problem> problems, SparseIntArray creatorAnswers, SparseIntArray acceptorAnswers) {
        this.id = id;
        this.createdAt = createdAt;
        this.startedAt = startedAt;
        this.finishedAt = finishedAt;
        this.chapter = chapter;
        this.creator = creator;
        this.acceptor = acceptor;
        this.winnerId = winnerId;
        this.problems = problems;
        this.creatorAnswers = creatorAnswers;
        this.acceptorAnswers = acceptorAnswers;
    }

    /**
     * Must read in the same order writeToParcel writes.
     */
    protected Fight(Parcel in) {
        id = in.readInt();
        createdAt = in.readLong();
        startedAt = in.readLong();
        finishedAt = in.readLong();
        chapter = in.readParcelable(Chapter.class.getClassLoader());
        creator = in.readParcelable(Thumbnail.class.getClassLoader());
        acceptor = in.readParcelable(Thumbnail.class.getClassLoader());
        winnerId = in.readInt();
        problems = in.createTypedArrayList(Problem.CREATOR);
    }

    /**
     * A null started_at or finished_at becomes 0. A null acceptor leaves the field null. winnerId
     * starts at -1 and changes only if "winner" is present and non-null. The problems and answers
     * start empty until setFullData runs.
     */
    public Fight(JSONObject object) throws JSONException {
        this.id = object.getInt("id");
        this.createdAt = object.getLong("created_at");
        setStartedAt(object);
        setFinishedAt(object);
        this.chapter = new Chapter(object.getJSONObject("chapter"));
        this.creator = new Thumbnail(object.getJSONObject("creator"));
        if (!object.isNull("acceptor")) {
            this.acceptor = new Thumbnail(object.getJSONObject("acceptor"));
        }
        this.winnerId = -1;
        setWinnerId(object);
        this.problems = new ArrayList<>();
        this.creatorAnswers = new SparseIntArray();
        this.acceptorAnswers = new SparseIntArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Thumbnail getAcceptor() {
        return acceptor;
    }

    public SparseIntArray getAcceptorAnswers() {
        return acceptorAnswers;
    }

    /**
     * Looks up the acceptor's answer for each problem, with -1 meaning unanswered. Answers for ids
     * not in the problem list are ignored. For example, 2 correct, 1 wrong and 1 blank give 5 + 5
     * - 1.25 = 8.75.
     */
    public float getAcceptorMark() {
        float mark = 0;
        for (int i = 0; i < problems.size(); i++) {
            int answer = acceptorAnswers.get(problems.get(i).getId(), -1);
            if (answer != -1) {
                if (answer == problems.get(i).getAnswer()) {
                    mark += 5;
                } else {
                    mark -= 1.25;
                }
            }
        }
        return mark;
    }

    public Chapter getChapter() {
        return chapter;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public Thumbnail getCreator() {
        return creator;
    }

    public SparseIntArray getCreatorAnswers() {
        return creatorAnswers;
    }

    /**
     * Scores the creator's answers the same way getAcceptorMark scores the acceptor's.
     */
    public float getCreatorMark() {
        float mark = 0;
        for (int i = 0; i < problems.size(); i++) {
            int answer = creatorAnswers.get(problems.get(i).getId(), -1);
            if (answer != -1) {
                if (answer == problems.get(i).getAnswer()) {
                    mark += 5;
                } else {
                    mark -= 1.25;
                }
            }
        }
        return mark;
    }

    public long getFinishedAt() {
        return finishedAt;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the acceptor only when the id matches the creator. Any other id gets the creator,
     * and the acceptor returned here may be null.
     */
    public Thumbnail getOpponent(int id) {
        return creator.getId() == id ? acceptor : creator;
    }

    /**
     * The argument is used as a list position, not as a problem id.
     */
    public Problem getProblem(int id) {
        return problems.get(id);
    }

    public int getProblemCount() {
        try {
            return problems.size();
        } catch (Exception ex) {
            return 0;
        }
    }

    public ArrayList<Problem> getProblems() {
        return problems;
    }

    /**
     * The result is negative after the finish, and the long difference is narrowed to int.
     */
    public int getRemainingTime(Context context) {
        long current = ServerClock.getCurrentTime(context);
        return (int) (getFinishedAt() - current);
    }

    /**
     * Server times are in seconds, so both values are scaled to milliseconds. The text is rounded
     * to whole minutes in abbreviated form.
     */
    @SuppressLint("DefaultLocale")
    public CharSequence getTimeAgo(Context context) {
        long current = ServerClock.getCurrentTime(context) * 1000L;
        long prevSpan = getCreatedAt() * 1000L;
        return DateUtils.getRelativeTimeSpanString(prevSpan, current, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
    }

    public int getWinnerId() {
        return winnerId;
    }

    /**
     * Becomes true only after setFullData or setProblems has added at least one problem.
     */
    public boolean hasFullInfo() {
        return problems.size() > 0;
    }

    /**
     * A fight that never started is not finished, even when finishedAt is also 0.
     */
    public boolean isFinished(Context context) {
        if (startedAt == 0) {
            return false;
        }
        return ServerClock.getCurrentTime(context) >= finishedAt;
    }

    /**
     * The start instant counts as running and the finish instant does not.
     */
    public boolean isRunning(Context context) {
        if (startedAt == 0) {
            return false;
        }
        long current = ServerClock.getCurrentTime(context);
        return current >= startedAt && current < finishedAt;
    }

    public void setAcceptor(Thumbnail thumbnail) {
        this.acceptor = thumbnail;
    }

    /**
     * Reads [problemId, answer] pairs from "answers2" and merges them into the existing map. A
     * later pair for the same id wins, and a missing key leaves the map unchanged.
     */
    public void setAcceptorAnswers(JSONObject object) throws JSONException {
        if (acceptorAnswers == null) {
            acceptorAnswers = new SparseIntArray();
        }

        if (object.has("answers2")) {
            JSONArray array = object.getJSONArray("answers2");
            JSONArray answer;

            for (int i = 0; i < array.length(); i++) {
                answer = array.getJSONArray(i);
                acceptorAnswers.put(answer.getInt(0), answer.getInt(1));
            }
        }
    }

    /**
     * Works like setAcceptorAnswers, but reads from "answers1" into the creator's map.
     */
    public void setCreatorAnswers(JSONObject object) throws JSONException {
        if (creatorAnswers == null) {
            creatorAnswers = new SparseIntArray();
        }

        if (object.has("answers1")) {
            JSONArray array = object.getJSONArray("answers1");
            JSONArray answer;
            for (int i = 0; i < array.length(); i++) {
                answer = array.getJSONArray(i);
                creatorAnswers.put(answer.getInt(0), answer.getInt(1));
            }
        }
    }

    public void setFinishedAt(JSONObject object) throws JSONException {
        this.finishedAt = object.isNull("finished_at") ? 0 : object.getLong("finished_at");
    }

    /**
     * Loads the detail response and then marks the viewer's own answers on the problems. The
     * answers come from creatorAnswers when the stored user id equals the creator's, and from
     * acceptorAnswers for anyone else. For example, if the user is the creator and creatorAnswers
     * maps 7 to 2, problem 7 gets selection 2. setProblems appends, so calling this twice
     * duplicates the problems.
     */
    public void setFullData(Context context, JSONObject object) throws JSONException {
        setWinnerId(object);
        setProblems(object);
        setStartedAt(object);
        setFinishedAt(object);
        setCreatorAnswers(object);
        setAcceptorAnswers(object);

        int uid = UserPrefs.getUserID(context);
        int answer;
        int length = problems.size();

        if (getCreator().getId() == uid) {
            //user is the creator....
            for (int i = 0; i < length; i++) {
                answer = creatorAnswers.get(problems.get(i).getId(), -1);
                if (answer != -1) {
                    problems.get(i).setSelected(answer);
                }
            }
        } else {
            for (int i = 0; i < length; i++) {
                answer = acceptorAnswers.get(problems.get(i).getId(), -1);
                if (answer != -1) {
                    problems.get(i).setSelected(answer);
                }
            }
        }
    }

    /**
     * Appends to the existing list, which must not be null. The JSON constructor and toFight both
     * supply an empty list.
     */
    public void setProblems(JSONObject object) throws JSONException {
        if (object.has("problems")) {
            JSONArray problems = object.getJSONArray("problems");
            for (int i = 0; i < problems.length(); i++) {
                this.problems.add(new Problem(problems.getJSONObject(i)));
            }
        }
    }

    public void setStartedAt(JSONObject object) throws JSONException {
        this.startedAt = object.isNull("started_at") ? 0 : object.getLong("started_at");
    }

    /**
     * If the winner is absent or null, the current value is kept, which is -1 from the
     * constructor.
     */
    public void setWinnerId(JSONObject object) throws JSONException {
        if (object.has("winner") && !object.isNull("winner")) {
            winnerId = object.getInt("winner");
        }
    }

    @Override
    public String toString() {
        return "Fight{" +
                "id=" + id +
                ", createdAt=" + createdAt +
                ", startedAt=" + startedAt +
                ", finishedAt=" + finishedAt +
                ", chapter=" + chapter +
                ", creator=" + creator +
                ", acceptor=" + acceptor +
                ", winnerId=" + winnerId +
                ", problems=" + problems +
                ", creatorAnswers=" + creatorAnswers +
                ", acceptorAnswers=" + acceptorAnswers +
                '}';
    }

    /**
     * The order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(createdAt);
        dest.writeLong(startedAt);
        dest.writeLong(finishedAt);
        dest.writeParcelable(chapter, flags);
        dest.writeParcelable(creator, flags);
        dest.writeParcelable(acceptor, flags);
        dest.writeInt(winnerId);
        dest.writeTypedList(problems);
    }
}

/*
 * Lightweight list entry for a fight, holding a status code, the times, the subject, the chapter
 * and the two fighters. parseItem reads the JSON through AppUtils getters and treats an acceptor
 * whose id is below 1 as no acceptor. The nested objects travel through a Parcel as Serializable
 * values. toFight turns the entry into a summary Fight and picks the winner from the fighters'
 * marks.
 */
package org.welletra.DurbinStudent.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;

import java.util.ArrayList;

import org.welletra.DurbinStudent.config.AppUtils;
import org.json.JSONObject;

public class FightItem implements Parcelable {
    public static final Creator<FightItem> CREATOR = new Creator<FightItem>() {
        @Override
        public FightItem createFromParcel(Parcel in) {
            return new FightItem(in);
        }

        @Override
        public FightItem[] newArray(int size) {
            return new FightItem[size];
        }
    };
    public static int STATUS_OPEN = 1;
    public static int STATUS_LOCKED = 2;
    public static int STATUS_RUNNING = 3;
    public static int STATUS_PROCESSING = 4;
    public static int STATUS_COMPLETE = 5;
    public static int STATUS_EXPIRED = 6;
    private int id;
    private int status;
    private long createdAt;
    private long startedAt;
    private long finishedAt;
    private SubjectItem subject;
    private ChapterItem chapter;
    private Fighter creator;
    private Fighter acceptor;

    public FightItem(int id, int status, long createdAt, long startedAt, long finishedAt, SubjectItem subject, ChapterItem chapter, Fighter creator, Fighter acceptor) {
        this.id = id;
        this.status = status;
        this.createdAt = createdAt;
        this.startedAt = startedAt;
        this.finishedAt = finishedAt;
        this.subject = subject;
        this.chapter = chapter;
        this.creator = creator;
        this.acceptor = acceptor;
    }

    public FightItem(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The parsed subject id is passed on to the chapter parser. The acceptor is parsed first so
     * that one with an id below 1 can become null.
     */
    public static FightItem parseItem(JSONObject object) {
        SubjectItem subjectItem = SubjectItem.parseSubjectItem(AppUtils.getJSONObjectJ(object, "subject"), 5, 0);
        Fighter acceptor = Fighter.parseFighter(AppUtils.getJSONObjectJ(object, "acceptor"));

        return new FightItem(
                AppUtils.getIntJ(object, "id"),
                AppUtils.getIntJ(object, "status"),
                AppUtils.getLongJ(object, "created_at"),
                AppUtils.getLongJ(object, "started_at"),
                AppUtils.getLongJ(object, "finished_at"),
                subjectItem,
                ChapterItem.parseChapterItem(AppUtils.getJSONObjectJ(object, "chapter"), subjectItem.getId()),
                Fighter.parseFighter(AppUtils.getJSONObjectJ(object, "creator")),
                acceptor.getId() < 1 ? null : acceptor
        );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Fighter getAcceptor() {
        return acceptor;
    }

    public ChapterItem getChapter() {
        return chapter;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public Fighter getCreator() {
        return creator;
    }

    public long getFinishedAt() {
        return finishedAt;
    }

    public int getId() {
        return id;
    }

    public long getStartedAt() {
        return startedAt;
    }

    public int getStatus() {
        return status;
    }

    public SubjectItem getSubject() {
        return subject;
    }

    /**
     * && binds tighter than ||, so each side checks its own fighter for null before comparing ids.
     * The result is true if either fighter has the given id.
     */
    public boolean hasUser(int userID) {
        return (acceptor != null && acceptor.getId() == userID || creator != null && creator.getId() == userID);
    }

    /**
     * Reads each nested object back with readSerializable and casts it. The order must match
     * writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        id = in.readInt();
        status = in.readInt();
        createdAt = in.readLong();
        startedAt = in.readLong();
        finishedAt = in.readLong();
        subject = (SubjectItem) in.readSerializable();
        chapter = (ChapterItem) in.readSerializable();
        creator = (Fighter) in.readSerializable();
        acceptor = (Fighter) in.readSerializable();
    }

    /**
     * The fighter with more marks becomes the winner. A tie or a missing acceptor leaves -1. For
     * example, creator 20 and acceptor 15 make the creator's id the winner. The new Fight has
     * empty problems and answer maps, so hasFullInfo stays false until setFullData is called.
     */
    public Fight toFight() {
        int winnerId = -1;
        if (acceptor != null) {
            if (acceptor.getMarks() > creator.getMarks()) {
                winnerId = acceptor.id;
            } else if (creator.getMarks() > acceptor.getMarks()) {
                winnerId = creator.id;
            }
        }

        Thumbnail acceptor = this.acceptor != null ? this.acceptor.toThumbnail() : null;
        Thumbnail creator = this.creator.toThumbnail();
        return new Fight(id, createdAt, startedAt, finishedAt, this.chapter.toChapter(), creator, acceptor, winnerId, new ArrayList<>(), new SparseIntArray(), new SparseIntArray());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getId());
        dest.writeInt(getStatus());
        dest.writeLong(getCreatedAt());
        dest.writeLong(getStartedAt());
        dest.writeLong(getFinishedAt());
        dest.writeSerializable(getSubject());
        dest.writeSerializable(getChapter());
        dest.writeSerializable(getCreator());
        dest.writeSerializable(getAcceptor());
    }
}

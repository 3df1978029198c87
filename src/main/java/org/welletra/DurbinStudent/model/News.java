/*
 * Models a news item with headline and body in two language versions (the Bn and En fields), plus
 * timestamps, media, sponsor, tags, counters and per-user flags. parseCursorToNews builds an item
 * from a database row by column position. parseNewsItem builds one from a JSON object, and
 * parseNewsList applies it to each element of an array. The two sources differ in what they
 * supply: only the cursor gives highlight and sponsor, and only JSON gives tags. After
 * construction, only the share and like counts and the bookmark and like flags can be changed.
 */
package org.welletra.DurbinStudent.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static org.welletra.DurbinStudent.config.AppUtils.getBooleanJ;
import static org.welletra.DurbinStudent.config.AppUtils.getIntJ;
import static org.welletra.DurbinStudent.config.AppUtils.getJSONArrayJ;
import static org.welletra.DurbinStudent.config.AppUtils.getStringJ;

public class News implements Serializable {
    private static final String TAG = "y";
    private int id;
    private String updatedAt;
    private String createdAt;
    private String newsHeadlineEn;
    private String newsHeadlineBn;
    private String newsBodyEn;
    private String newsBodyBn;
    private String imgUrl;
    private String videoId;
    private String categoryName;
    private String sponsorProvider;
    /**
     * From a cursor this is always an empty list; from JSON it is parsed from the "tags" array.
     */
    private ArrayList<Tag> tagList;
    private int readCount;
    private int reachCount;
    private int likeCount;
    private int shareCount;
    private boolean isRead;
    private boolean isBookmarked;
    /**
     * Only a cursor row can set this true; parseNewsItem always passes false.
     */
    private boolean isHighlighted;
    private boolean isLiked;

    /**
     * The parameter order differs from the field layout. Counts come as read, reach, like, share;
     * flags as read, bookmarked, highlighted, liked; headlines and bodies as En then Bn. Callers
     * must follow this order, because swapped values of the same type compile without error.
     */
    public News(int id, int readCount, int reachCount, int likeCount, int shareCount, boolean isRead, boolean isBookmarked, boolean isHighlighted, boolean isLiked, String updatedAt, String createdAt, String newsHeadlineEn, String newsHeadlineBn, String newsBodyEn, String newsBodyBn, String categoryName, String imgUrl, String videoId, String sponsorProvider, ArrayList<Tag> tagList) {
        this.id = id;
        this.readCount = readCount;
        this.reachCount = reachCount;
        this.likeCount = likeCount;
        this.shareCount = shareCount;
        this.isRead = isRead;
        this.isBookmarked = isBookmarked;
        this.isHighlighted = isHighlighted;
        this.isLiked = isLiked;
        this.updatedAt = updatedAt;
        this.createdAt = createdAt;
        this.newsHeadlineEn = newsHeadlineEn;
        this.newsHeadlineBn = newsHeadlineBn;
        this.newsBodyEn = newsBodyEn;
        this.newsBodyBn = newsBodyBn;
        this.categoryName = categoryName;
        this.imgUrl = imgUrl;
        this.videoId = videoId;
        this.sponsorProvider = sponsorProvider;
        this.tagList = tagList;
    }

    /**
     * Reads columns by fixed index, so the query must return them in this order: 0 id, 1–2
     * headline Bn/En, 3–4 body Bn/En, 5 updated, 6 created, 7 image, 8 video, 9 read, 10 reach, 11
     * share, 12 like, 13 bookmark, 14 read flag, 15 liked, 16 highlight, 17 sponsor.
     */
    public static News parseCursorToNews(Cursor cursor) {
        int id = cursor.getInt(0);
        String nhb = cursor.getString(1);
        String nhe = cursor.getString(2);
        String nbb = cursor.getString(3);
        String nbe = cursor.getString(4);
        String ua = cursor.getString(5);
        String ca = cursor.getString(6);
        String img = cursor.getString(7);
        String video = cursor.getString(8);
        int read = cursor.getInt(9);
        int reach = cursor.getInt(10);
        int share = cursor.getInt(11);
        int like = cursor.getInt(12);
        // Flags are stored as integers, and only exactly 1 counts as true, so a stored 2 reads as
        // false.
        boolean isBookmarked = cursor.getInt(13) == 1;
        boolean isRead = cursor.getInt(14) == 1;
        boolean isLiked = cursor.getInt(15) == 1;
        boolean highlight = cursor.getInt(16) == 1;
        String spon = cursor.getString(17);
        // Column 12 (like) is placed before column 11 (share) to match the constructor's order.
        // The category is "" and the tag list is empty, because the row has no such columns.
        return new News(id, read, reach, like, share, isRead, isBookmarked, highlight, isLiked, ua, ca, nhe, nhb, nbe, nbb, "", img, video, spon, new ArrayList<>());
    }

    /**
     * Tags are parsed first from the "tags" array. Every string field is trimmed. categoryName is
     * set to the literal "category", sponsor to "" and highlight to false.
     */
    public static News parseNewsItem(JSONObject object) {
        ArrayList<Tag> tl = Tag.parseTagList(getJSONArrayJ(object, "tags"));

        int id = getIntJ(object, "id");
        String nhb = getStringJ(object, "title_bn").trim();
        String nhe = getStringJ(object, "title_en").trim();
        String nbb = getStringJ(object, "body_bn").trim();
        String nbe = getStringJ(object, "body_en").trim();
        String ca = getStringJ(object, "created_at").trim();
        String ua = getStringJ(object, "updated_at").trim();
        String img = getStringJ(object, "image").trim();
        String video = getStringJ(object, "video").trim();

        // The JSON keys "bookmark", "read" and "like" become the per-user flags. The separate
        // *_count keys become the totals.
        boolean isBookmarked = getBooleanJ(object, "bookmark");
        boolean isRead = getBooleanJ(object, "read");
        boolean isLiked = getBooleanJ(object, "like");
        int read = getIntJ(object, "read_count");
        int reach = getIntJ(object, "reach_count");
        int share = getIntJ(object, "share_count");
        int like = getIntJ(object, "like_count");

        return new News(id, read, reach, like, share, isRead, isBookmarked, false, isLiked, ua, ca, nhe, nhb, nbe, nbb, "category", img, video, "", tl);
    }

    /**
     * Each element is parsed on its own. If getJSONObject throws (for example, because the element
     * is not an object), the stack trace is printed and only that element is skipped. A
     * three-element array with a string in the middle therefore gives two items, and an empty
     * array gives an empty list.
     */
    public static ArrayList<News> parseNewsList(JSONArray array) {
        ArrayList<News> newsList = new ArrayList<>();
        for (int i = 0, l = array.length(); i < l; i++) {
            try {
                newsList.add(parseNewsItem(array.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return newsList;
    }

    public int getId() {
        return id;
    }

    public int getReadCount() {
        return readCount;
    }

    public int getReachCount() {
        return reachCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public boolean isRead() {
        return isRead;
    }

    public boolean isBookmarked() {
        return isBookmarked;
    }

    public void setBookmarked(boolean bookmarked) {
        isBookmarked = bookmarked;
    }

    public boolean isHighlighted() {
        return isHighlighted;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean liked) {
        isLiked = liked;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getNewsHeadlineEn() {
        return newsHeadlineEn;
    }

    public String getNewsHeadlineBn() {
        return newsHeadlineBn;
    }

    /**
     * true selects the Bn headline and false the En one; getNewsBody below uses the same rule.
     */
    public String getNewsHeadline(boolean bnHeadline) {
        return bnHeadline ? newsHeadlineBn : newsHeadlineEn;
    }

    public String getNewsBodyEn() {
        return newsBodyEn;
    }

    public String getNewsBodyBn() {
        return newsBodyBn;
    }

    public String getNewsBody(boolean bnNews) {
        return bnNews ? getNewsBodyBn() : getNewsBodyEn();
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getSponsorProvider() {
        return sponsorProvider;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes are seen by this item.
     */
    public ArrayList<Tag> getTagList() {
        return tagList;
    }

    @Override
    public String toString() {
        return "News{" +
                "id=" + id +
                ", readCount=" + readCount +
                ", reachCount=" + reachCount +
                ", likeCount=" + likeCount +
                ", shareCount=" + shareCount +
                ", isRead=" + isRead +
                ", isBookmarked=" + isBookmarked +
                ", isHighlighted=" + isHighlighted +
                ", isLiked=" + isLiked +
                ", updatedAt='" + updatedAt + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", newsHeadlineEn='" + newsHeadlineEn + '\'' +
                ", newsHeadlineBn='" + newsHeadlineBn + '\'' +
                ", newsBodyEn='" + newsBodyEn + '\'' +
                ", newsBodyBn='" + newsBodyBn + '\'' +
                ", categoryName='" + categoryName + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", videoId='" + videoId + '\'' +
                ", sponsorProvider='" + sponsorProvider + '\'' +
                ", tagList=" + tagList +
                '}';
    }
}

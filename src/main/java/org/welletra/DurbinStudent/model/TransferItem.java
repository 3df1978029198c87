/*
 * Holds a transfer record for a video: a title, a formatted size string, speed, percentage, the
 * total and transferred byte counts, and the VideoItem itself. newInstance builds a record only
 * when the video's file is already in the cache folder and takes its size from disk. The second
 * constructor builds a placeholder without checking any file. Only the file size has a setter;
 * speed, percentage and transferred bytes keep their constructed values.
 */
package org.welletra.DurbinStudent.model;

import java.io.File;
import java.io.Serializable;

import org.welletra.DurbinStudent.config.AppConstants;
import org.welletra.DurbinStudent.config.AppUtils;

public class TransferItem implements Serializable {
    private String title;
    private String fileDetails;
    private float speed;
    private int percentage;
    private long fileSizeInBytes;
    private long transferredSizeInBytes;
    private VideoItem video;

    public TransferItem(String title, String fileDetails, float speed, int percentage, long fileSizeInBytes, long transferredSizeInBytes, VideoItem video) {
        this.title = title;
        this.fileDetails = fileDetails;
        this.speed = speed;
        this.percentage = percentage;
        this.fileSizeInBytes = fileSizeInBytes;
        this.transferredSizeInBytes = transferredSizeInBytes;
        this.video = video;
    }

    /**
     * Makes a placeholder: the size string is empty, the file size is a fixed 100 bytes until
     * setFileSizeInBytes replaces it, and progress is zero.
     */
    public TransferItem(VideoItem video, boolean isBn) {
        this.title = video.getTitle(isBn);
        this.fileDetails = "";
        this.speed = 0f;
        this.percentage = 0;
        this.fileSizeInBytes = 100L;
        this.transferredSizeInBytes = 0L;
        this.video = video;
    }

    /**
     * The file name is the part of the video's file URL after its last "/", and it is looked up
     * under AppConstants.cacheFile. For example, "videos/lesson1.mp4" becomes "lesson1.mp4". A URL
     * with no "/" gives lastIndexOf -1, so the whole string is used. Returns null when no regular
     * file exists at that path, so callers must check for null.
     */
    public static TransferItem newInstance(VideoItem video, boolean isBn){
        String fileUrl=video.getFileUrl();
        File file=new File(AppConstants.cacheFile,fileUrl.substring(fileUrl.lastIndexOf("/")+1));
        if (!file.isFile()){
            return null;
        }
        String title = video.getTitle(isBn);
        long fileSizeInBytes = file.length();
        // The size string is built from the byte count on disk by AppUtils.getFormattedSize, while
        // the raw count is kept in fileSizeInBytes.
        String fileDetails = AppUtils.getFormattedSize(fileSizeInBytes);

        return new TransferItem(title,fileDetails,0f,0,fileSizeInBytes,0,video);
    }

    public String getFileDetails() {
        return fileDetails;
    }

    public long getFileSizeInBytes() {
        return fileSizeInBytes;
    }

    public float getSpeed() {
        return speed;
    }

    public String getTitle() {
        return title;
    }

    public long getTransferredSizeInBytes() {
        return transferredSizeInBytes;
    }

    /**
     * Returns the VideoItem this record was built for.
     */
    public VideoItem getVidLi() {
        return video;
    }

    public void setFileSizeInBytes(long fileSizeInBytes) {
        this.fileSizeInBytes = fileSizeInBytes;
    }

    @Override
    public String toString() {
        return "TransferringFileItem{" +
                "title='" + title + '\'' +
                ", fileDetails='" + fileDetails + '\'' +
                ", speed='" + speed + '\'' +
                ", percentage=" + percentage +
                ", fileSizeInBytes=" + fileSizeInBytes +
                ", transferredSizeInBytes=" + transferredSizeInBytes +
                ", vidLi=" + video +
                '}';
    }
}

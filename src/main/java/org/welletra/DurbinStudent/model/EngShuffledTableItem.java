/*
 * Plain holder for one row of a shuffled table: id, body and originalPos are fixed once
 * constructed, and setCurrentPos changes only currentPos, so comparing the two positions shows
 * whether the row is back in its starting place.
 */
package org.welletra.DurbinStudent.model;

/**
 * A table entry carrying both its original and its current position; a move changes the current
 * one.
 */
public class EngShuffledTableItem {
    private int id;
    private int originalPos;
    private int currentPos;
    private String body;

    public EngShuffledTableItem(int id, int originalPos, int currentPos, String body) {
        this.id = id;
        this.originalPos = originalPos;
        this.currentPos = currentPos;
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public int getCurrentPos() {
        return currentPos;
    }

    public int getId() {
        return id;
    }

    /**
     * Accepts any int; no check against the table size is made here.
     */
    public void setCurrentPos(int currentPos) {
        this.currentPos = currentPos;
    }

    public int getOriginalPos() {
        return originalPos;
    }

    @Override
    public String toString() {
        return "EngShuffledTableItem{" +
                "id=" + id +
                ", originalPos=" + originalPos +
                ", currentPos=" + currentPos +
                ", body='" + body + '\'' +
                '}';
    }
}

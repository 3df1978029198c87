/*
 * Pairs an int image resource id with a display name for one pop-up list action. Both fields are
 * set once in the constructor and only read afterwards, with toString giving a debug form.
 */
package org.welletra.DurbinStudent.model;

public class PopUpListActionItem {
    private int imgResId;
    private String name;

    public PopUpListActionItem(int imgResId, String name) {
        this.imgResId = imgResId;
        this.name = name;
    }

    public int getImgResId() {
        return imgResId;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "PopUpListActionItem{" +
                "imgResId=" + imgResId +
                ", name='" + name + '\'' +
                '}';
    }
}

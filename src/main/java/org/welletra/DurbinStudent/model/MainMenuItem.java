/*
 * Describes one main-menu tile: an action id, two notification counters, a completed-of-total
 * count, an image resource, a label and two color resources. All values are fixed at construction
 * and afterwards only read through getters.
 */
package org.welletra.DurbinStudent.model;

public class MainMenuItem {
    private int actionId, nNotifTop, nNotifBottom, nTotal, nCompleted, imgResId, primaryColorResId, secondaryColorResId;
    private String menuName;

    /**
     * Takes nine arguments, eight of them int. menuName sits between imgResId and
     * primaryColorResId, not in its field-list place, and swapping any two ints still compiles, so
     * check the argument order at each call site.
     */
    public MainMenuItem(int actionId, int nNotifTop, int nNotifBottom, int nTotal, int nCompleted, int imgResId, String menuName, int primaryColorResId, int secondaryColorResId) {
        this.actionId = actionId;
        this.nNotifTop=nNotifTop;
        this.nNotifBottom=nNotifBottom;
        this.nTotal = nTotal;
        this.nCompleted = nCompleted;
        this.imgResId = imgResId;
        this.menuName = menuName;
        this.primaryColorResId = primaryColorResId;
        this.secondaryColorResId = secondaryColorResId;
    }

    public int getActionId() {
        return actionId;
    }

    public int getImgResId() {
        return imgResId;
    }

    public String getMenuName() {
        return menuName;
    }

    public int getPrimaryColorResId() {
        return primaryColorResId;
    }

    public int getSecondaryColorResId() {
        return secondaryColorResId;
    }

    /**
     * nCompleted and nTotal are stored exactly as given; nothing checks that completed stays
     * within total.
     */
    public int getnCompleted() {
        return nCompleted;
    }

    public int getnNotifBottom() {
        return nNotifBottom;
    }

    public int getnNotifTop() {
        return nNotifTop;
    }

    public int getnTotal() {
        return nTotal;
    }

    @Override
    public String toString() {
        return "MainMenuItem{" +
                "actionId=" + actionId +
                ", nNotifTop=" + nNotifTop +
                ", nNotifBottom=" + nNotifBottom +
                ", nTotal=" + nTotal +
                ", nCompleted=" + nCompleted +
                ", imgResId=" + imgResId +
                ", menuName='" + menuName + '\'' +
                ", primaryColorResId=" + primaryColorResId +
                ", secondaryColorResId=" + secondaryColorResId +
                '}';
    }
}

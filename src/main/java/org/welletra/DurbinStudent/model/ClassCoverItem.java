/*
 * Holds one class entry's list position, numeric class value, display name and colour resource id.
 * All fields are set once in the constructor and have no setters, and Serializable lets instances
 * pass through Java serialization.
 */
package org.welletra.DurbinStudent.model;

import java.io.Serializable;

public class ClassCoverItem implements Serializable {
    private int position, classValue;
    private int colorResId;
    private String className;

    /**
     * position and classValue are stored separately, so an entry's index need not equal its class
     * number.
     */
    public ClassCoverItem(int position, int classValue, String className, int colorResId) {
        this.position = position;
        this.classValue = classValue;
        this.className = className;
        this.colorResId = colorResId;
    }

    public String getClassName() {
        return className;
    }

    public int getClassValue() {
        return classValue;
    }

    public int getColorResId() {
        return colorResId;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public String toString() {
        return "ClassCoverItem{" +
                "position=" + position +
                ", classValue=" + classValue +
                ", className='" + className + '\'' +
                ", colorResId=" + colorResId +
                '}';
    }
}

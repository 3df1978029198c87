/*
 * Holds an immutable id and name pair. Implementing Serializable lets it be written out whole with
 * standard Java serialization, and toString gives a debug form.
 */
package org.welletra.DurbinStudent.model;

import java.io.Serializable;

public class SearchableItem implements Serializable {
    private int id;
    private String name;

    public SearchableItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "SearchableItem{" +
                "id=" + id +
                ", name='" + name + '\'' +
                '}';
    }
}

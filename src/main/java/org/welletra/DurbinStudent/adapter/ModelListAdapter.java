/*
 * Generic base for RecyclerView adapters backed by an ArrayList; subclasses inflate and bind the
 * rows. Each mutator changes the list and then fires the matching fine-grained notification, so
 * RecyclerView redraws only the affected rows. Index errors in single-item operations are caught
 * and printed, leaving the list unchanged and unnotified.
 */
package org.welletra.DurbinStudent.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public abstract class ModelListAdapter<MODEL> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String tag = "ac";
    private ArrayList<MODEL> items;

    public ModelListAdapter(ArrayList<MODEL> items) {
        this.items = items;
    }

    public void add(int index, MODEL model) {
        try {
            items.add(index, model);
            notifyItemInserted(index);
        } catch (IndexOutOfBoundsException ioe) {
            ioe.printStackTrace();
        }
    }

    public void add(MODEL model) {
        try {
            items.add(model);
            notifyItemInserted(getItemCount() - 1);
        } catch (IndexOutOfBoundsException ioe) {
            ioe.printStackTrace();
        }
    }

    public void addAll(ArrayList<MODEL> newItems) {
        // The start position must be read before addAll. For example, 3 existing items plus 2 new
        // ones notify the range (3, 2).
        int insertPos = getItemCount();
        items.addAll(newItems);
        int addedCount = newItems.size();
        notifyItemRangeInserted(insertPos, addedCount);
    }

    /**
     * Duplicates are found by equal toString() output, checked against the list as it grows.
     * Repeated entries inside newItems are therefore appended only once.
     */
    public void addUniquely(ArrayList<MODEL> newItems) {
        try {
            int newItemCount = newItems.size();
            for (int j = 0; j < newItemCount; j++) {
                MODEL newItem = newItems.get(j);
                int myItemCount = items.size();
                boolean isNew = false;
                for (int i = 0; i < myItemCount; i++)
                    if (newItem.toString().equals(items.get(i).toString())) {
                        isNew = true;
                        break;
                    }
                if (!isNew) {
                    items.add(newItem);
                    notifyItemInserted(myItemCount);
                }
            }
        } catch (IndexOutOfBoundsException ioe) {
            ioe.printStackTrace();
        }
    }

    public void clear() {
        // The count must be read before clearing; read afterwards, the removed range would be (0,
        // 0).
        int end = getItemCount();
        items.clear();
        notifyItemRangeRemoved(0, end);
    }

    public ArrayList<MODEL> getAllItems() {
        return items;
    }

    public MODEL getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void refreshWith(ArrayList<MODEL> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * An index equal to the count passes this guard. ArrayList.remove then throws, and the catch
     * absorbs it without notifying.
     */
    public void remove(int index) {
        try {
            if (index > getItemCount())
                return;
            items.remove(index);
            notifyItemRemoved(index);
        } catch (IndexOutOfBoundsException ioe) {
            ioe.printStackTrace();
        }
    }

    public void remove(MODEL model) {
        try {
            // A model not in the list gives index -1. Removing at -1 throws, and the catch absorbs
            // it without notifying.
            int index = items.indexOf(model);
            items.remove(index);
            notifyItemRemoved(index);
        } catch (IndexOutOfBoundsException ioe) {
            ioe.printStackTrace();
        }
    }

    public void update(int index, MODEL newModel) {
        try {
            items.set(index, newModel);
            notifyItemChanged(index);
        } catch (IndexOutOfBoundsException ioe) {
            ioe.printStackTrace();
        }
    }
}

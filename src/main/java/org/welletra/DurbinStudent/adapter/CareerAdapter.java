/*
 * RecyclerView adapter that shows career names as a clickable text list, in Bengali or English by
 * the saved language setting. It works directly on the list passed to its constructor, so the
 * caller sees every change. addUniquely appends items whose ids are absent and renewList replaces
 * the contents. A tap on a row's text goes to the ItemClickListener with the item and its holder.
 */
package org.welletra.DurbinStudent.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.listener.ItemClickListener;
import org.welletra.DurbinStudent.model.CareerListItem;
import org.welletra.DurbinStudent.holders.CareerItemHolder;

public class CareerAdapter extends RecyclerView.Adapter<CareerItemHolder> {

    private static final String tag = "a";
    /**
     * This field is static, so every CareerAdapter shares it. Each new instance overwrites it from
     * the current setting, which also switches the language of adapters already on screen at their
     * next bind.
     */
    private static boolean isBengali;
    private ArrayList<CareerListItem> items;
    private Activity activity;
    private ItemClickListener<CareerListItem> listener;

    public CareerAdapter(Activity activity, ArrayList<CareerListItem> items, ItemClickListener<CareerListItem> listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        isBengali = UserPrefs.getLangSettings(activity) == 1;
    }

    /**
     * Each candidate is checked against the list as it stands, including items appended earlier in
     * this same call. For example, ids [1,2] plus new ids [2,3,3] append only one 3, notified at
     * position 2.
     */
    public void addUniquely(ArrayList<CareerListItem> newItems) {
        for (CareerListItem item : newItems) {
            int size = items.size();
            boolean isNew = false;
            for (int i = 0; i < size; i++)
                if (item.getId() == items.get(i).getId()) {
                    isNew = true;
                    break;
                }
            if (!isNew) {
                items.add(item);
                notifyItemInserted(size);
            }
        }
    }

    public ArrayList<CareerListItem> getAllItems() {
        return items;
    }

    public CareerListItem getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions report type 0 and odd positions type 1. onCreateViewHolder ignores the
        // type, so both inflate the same layout.
        return position % 2 == 0 ? 0: 1;
    }

    @Override
    public void onBindViewHolder(final CareerItemHolder holder, int position) {
        final CareerListItem item = items.get(position);
        holder.careerText.setText(isBengali ? item.getNameBn() : item.getNameEn());
        holder.careerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickItem(item, holder);
            }
        });
    }

    @Override
    public CareerItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.career_list_item, parent, false);
        return new CareerItemHolder(view);
    }

    /**
     * newItems must be a different list from items. clear runs first, so passing the adapter's own
     * list would leave it empty.
     */
    public void renewList(ArrayList<CareerListItem> newItems) {
        items.clear();
        for (int i = 0; i < newItems.size(); i++) {
            items.add(i, newItems.get(i));
        }
        Logger.e(tag, "Renewed Item-count: " + getItemCount());
        notifyDataSetChanged();
    }

}

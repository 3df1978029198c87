/*
 * Shows universities in a RecyclerView and passes row taps to an ItemClickListener. Each row has a
 * logo, name, address, degree, cost and duration. The constructor's list is kept and changed in
 * place: addUniquely appends items with new ids, and renewList replaces the whole contents and
 * redraws everything. getAllItems hands out that same list, so changes made through it reach the
 * adapter without any notice.
 */
package org.welletra.DurbinStudent.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.listener.ItemClickListener;
import org.welletra.DurbinStudent.model.UniversityListItem;
import org.welletra.DurbinStudent.config.ImageLoader;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.holders.UniversityViewHolder;

public class UniversityAdapter extends RecyclerView.Adapter<UniversityViewHolder> {

    private static final String TAG = "ap";

    /**
     * Static, so every instance shares it and each construction resets it from the current
     * language setting; 1 selects Bengali text.
     */
    private static boolean isBengali;

    private ArrayList<UniversityListItem> items;
    private ItemClickListener<UniversityListItem> clickListener;
    private Activity activity;

    public UniversityAdapter(Activity activity, ArrayList<UniversityListItem> items, ItemClickListener<UniversityListItem> clickListener) {
        this.activity = activity;
        this.items = items;
        this.clickListener = clickListener;
        isBengali = UserPrefs.getLangSettings(activity) == 1;
    }

    public void addUniquely(ArrayList<UniversityListItem> items) {
        int totalCount = items.size();

        for (int i = 0; i < totalCount; i++) {
            UniversityListItem item = items.get(i);
            // Taken per incoming item, so an item added earlier in the batch also blocks a later
            // copy with the same id.
            int currentItemCount = getItemCount();

            boolean alreadyContained = false;
            for(int j = 0; j < currentItemCount; j++) {
                if (item.getId() == this.items.get(j).getId()) {
                    alreadyContained = true;
                    break;
                }
            }

            if(!alreadyContained) {
                this.items.add(item);
                // The appended item lands at the old size.
                notifyItemInserted(currentItemCount);
            }
        }
    }

    public ArrayList<UniversityListItem> getAllItems() {
        return items;
    }

    public UniversityListItem getItem(int index) {
        return items.get(index);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions get type 0 and odd ones type 1. onCreateViewHolder inflates the same
        // layout for both, so the types only keep recycled holders in separate pools.
        return (position %2 == 0) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull UniversityViewHolder holder, int position) {
        final UniversityListItem item = items.get(position);
        // Called on each bind, so a reused row's logo is replaced with the current item's.
        ImageLoader.loadOriginalImage(activity, holder.uniLogo, item.getLogoUrl());
        holder.uniName.setText(item.getName(isBengali));
        holder.uniAddress.setText(item.getAddress(isBengali));
        holder.subDegree.setText(item.getDegName(isBengali));
        holder.subCost.setText(item.getCostStrShort(isBengali));
        holder.subCredit.setText(item.getDurationStrShort(isBengali));
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onClickItem(item, holder);
            }
        });
    }

    @NonNull
    @Override
    public UniversityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.uni_list_item, parent, false);
        return new UniversityViewHolder(rowView);
    }

    public void renewList(ArrayList<UniversityListItem> items) {
        this.items.clear();
        // Copies by index into the emptied list, so the new order matches the argument's order.
        for(int i = 0; i < items.size(); i++)
            this.items.add(i, items.get(i));
        Logger.e(TAG, "Renewed Item-count: " + getItemCount());
        // A full refresh is sent because the counts before and after may differ in any way.
        notifyDataSetChanged();
    }
}

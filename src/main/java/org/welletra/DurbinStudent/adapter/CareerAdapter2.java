/*
 * Shows ChapterItem careers as one text row each in a RecyclerView and hands row clicks to an
 * ItemClickListener. The list given to the constructor is kept and changed in place. addUniquely
 * appends items with new ids and clear empties the list, and each sends the matching RecyclerView
 * notice. The language flag is read once, so names stay in one language for the adapter's life.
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
import org.welletra.DurbinStudent.model.ChapterItem;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.holders.CareerItemAltHolder;

public class CareerAdapter2 extends RecyclerView.Adapter<CareerItemAltHolder> {

    private static final String TAG = "c";

    private ArrayList<ChapterItem> careers;
    private ItemClickListener<ChapterItem> listener;
    private Activity activity;
    private boolean isBengali;

    public CareerAdapter2(Activity activity, ArrayList<ChapterItem> careers, ItemClickListener<ChapterItem> listener) {
        this.activity = activity;
        // A language setting of 1 selects the Bengali names; a later change of setting needs a new
        // adapter.
        isBengali = UserPrefs.getLangSettings(activity) == 1;
        this.careers = careers;
        this.listener = listener;
    }

    static String getLogTag() {
        return TAG;
    }

    public void addUniquely(ArrayList<ChapterItem> items) {
        int totalCount = items.size();

        for (int i = 0; i < totalCount; i++) {
            ChapterItem item = items.get(i);
            // Read again for each incoming item, so an item added earlier in the same batch is
            // checked too. With ids [1,2] present, adding [2,3,3] appends one 3 at index 2 and
            // skips the rest.
            int currentItemCount = getItemCount();

            boolean alreadyContained = false;
            for(int j = 0; j < currentItemCount; j++) {
                if (item.getId() == this.careers.get(j).getId()) {
                    alreadyContained = true;
                    break;
                }
            }

            if(!alreadyContained) {
                this.careers.add(item);
                // The new item sits at the old size, which is its position.
                notifyItemInserted(currentItemCount);
            }
        }
    }

    public void clear() {
        // The size is taken before clearing because the removal notice needs the old count.
        int totalCount = getItemCount();
        careers.clear();
        notifyItemRangeRemoved(0, totalCount);
    }

    @Override
    public int getItemCount() {
        return careers.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final CareerItemAltHolder holder, int position) {
        final ChapterItem item = careers.get(position);
        holder.careerText.setText(item.getName(isBengali));
        // Only the text view takes clicks, and the holder is passed on so the listener can reach
        // the row's views.
        holder.careerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.d(TAG, "llItemViewHolder :: Item clicked: " + item.toString());
                if (listener != null) {
                    listener.onClickItem(item, holder);
                } else {
                    Logger.e(TAG, "chapterClickListener is null !!!");
                }
            }
        });
    }

    @NonNull
    @Override
    public CareerItemAltHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.career_list_item, parent, false);
        return new CareerItemAltHolder(rowView);
    }
}

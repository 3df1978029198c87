/*
 * RecyclerView adapter showing subjects as an icon with an optional name, and a selected state per
 * row. addUniquely merges one subject by id, either replacing the matching row or appending it. A
 * tap on a row goes to the ItemClickListener with the subject and its holder. The list passed to
 * the constructor is used directly, not copied.
 */
package org.welletra.DurbinStudent.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.ImageLoader;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.listener.ItemClickListener;
import org.welletra.DurbinStudent.model.SubjectItem;
import org.welletra.DurbinStudent.holders.SubjectHolder;

public class SubjectListAdapter extends RecyclerView.Adapter<SubjectHolder> {
    private final static String tag = "af";

    private ArrayList<SubjectItem> items;
    private Activity activity;
    private ItemClickListener<SubjectItem> listener;
    private boolean isBengali;

    public SubjectListAdapter(Activity activity, ArrayList<SubjectItem> items, ItemClickListener<SubjectItem> listener) {
        this.activity = activity;
        // Here any language value other than 0 selects Bengali, unlike the adapters that test for
        // exactly 1.
        this.isBengali = UserPrefs.getLangSettings(activity) != 0;
        this.items = items;
        this.listener = listener;
    }

    static String getTag() {
        return tag;
    }

    /**
     * A matching id replaces that row in place and refreshes it; otherwise the subject is
     * appended. For example, with ids [4,7], a new subject 7 updates position 1, while subject 9
     * is inserted at position 2.
     */
    public void addUniquely(SubjectItem subject) {
        int itemCount = getItemCount();
        boolean isNew = true;

        for (int i = 0; i < itemCount; i++) {
            if (subject.getId() == getItem(i).getId()) {
                isNew = false;
                items.set(i, subject);
                notifyItemChanged(i);
                break;
            }
        }

        if (isNew) {
            items.add(subject);
            notifyItemInserted(itemCount);
        }
    }

    public SubjectItem getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final SubjectHolder holder, int position) {
        final SubjectItem subject = items.get(position);

        ImageLoader.loadOriginalImage(activity, holder.iconImage, subject.getImgUrl());

        holder.nameText.setText(subject.getSubjectName(isBengali));
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(tag, "llItemViewHolder :: Item clicked: " + subject.toString());
                // A null listener is tolerated: the tap is logged and nothing else happens.
                if (listener != null)
                    listener.onClickItem(subject, holder);
                else Logger.e(tag, "subjClickListener is null !!!");
            }
        });

        // Both branches are needed because holders are recycled. Without them, a holder that last
        // showed a selected or nameless subject would keep that state.
        if (subject.isSelected())
            holder.setSelected(true);
        else holder.setSelected(false);

        if (subject.isNameToShow())
            holder.nameText.setVisibility(View.VISIBLE);
        else holder.nameText.setVisibility(View.GONE);
    }

    @Override
    public SubjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.subject_list_item, parent, false);
        return new SubjectHolder(view);
    }
}

/*
 * Fills a list or grid view with class cover tiles and reports a tapped tile to a
 * CoverSelectionListener. Each tile shows a class name, a top label and a background colour. Row
 * views are reused through convertView, with a holder kept in the view's tag, so child views are
 * looked up only when a row is first inflated.
 */
package org.welletra.DurbinStudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.model.ClassCoverItem;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UserPrefs;

public class ClassCoverAdapter extends BaseAdapter {

    private static final String TAG = "d";

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ClassCoverItem> classes;
    private boolean isBengali;
    private CoverSelectionListener listener;

    public ClassCoverAdapter(Context context, ArrayList<ClassCoverItem> classes, CoverSelectionListener listener) {
        this.context = context;
        isBengali = UserPrefs.getLangSettings(context) == 1;
        inflater = LayoutInflater.from(context);
        this.classes = classes;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public ClassCoverItem getItem(int position) {
        return classes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position gets id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassCoverHolder holder;
        // A row is inflated only when there is no view to reuse; a reused view already carries its
        // holder in the tag.
        if(convertView == null) {
            holder = new ClassCoverHolder();
            convertView = inflater.inflate(R.layout.class_cover_item, parent, false);
            holder.container = convertView.findViewById(R.id.rlClassCoverHolderItem);
            holder.classNameView = convertView.findViewById(R.id.tvClassCoverItem);
            holder.topLabelView = convertView.findViewById(R.id.tvClassTopCoverItem);
            convertView.setTag(holder);
        } else {
            holder = (ClassCoverHolder) convertView.getTag();
        }

        final ClassCoverItem item = getItem(position);
        Logger.v(TAG, "Item configuring: " + item.toString());

        holder.classNameView.setText(item.getClassName());
        // Uses a fixed Bengali word when the language setting is 1, and the string resource
        // otherwise.
        holder.topLabelView.setText((isBengali)? "শ্রেণী" : context.getString(R.string._class));
        // Set in both directions on every bind, because a reused row may still be hidden from an
        // earlier item with class value 20.
        holder.topLabelView.setVisibility((item.getClassValue() == 20)? View.GONE : View.VISIBLE);
        holder.container.setBackgroundColor(ContextCompat.getColor(context, item.getColorResId()));
        // Replaced on each bind so that a reused row reports its current item.
        holder.container.setOnClickListener(v -> notifyCoverSelected(item, v));

        return convertView;
    }

    private void notifyCoverSelected(ClassCoverItem item, View v) {
        this.listener.onCoverItemSelected(item);
    }

    private class ClassCoverHolder
    {
        View container;
        TextView classNameView;
        TextView topLabelView;
    }

    public interface CoverSelectionListener {
        void onCoverItemSelected(ClassCoverItem coverItem);
    }
}

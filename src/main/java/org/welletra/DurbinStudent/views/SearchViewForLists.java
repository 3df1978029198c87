/*
 * Stands in for the project's missing views.SearchViewForLists: the action view of
 * menu/menu_search in CareerListActivity and CareerUniList. It is an androidx SearchView whose
 * text box suggests, while the user types, the entries of a list adapter (TextItemAdapter rows of
 * SearchableItem) whose name contains the typed text, ignoring case. setAdapter and
 * setOnItemClickListener reach that suggestion list; the item a listener gets from
 * parent.getItemAtPosition is the adapter's own item.
 */
package org.welletra.DurbinStudent.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;

import androidx.appcompat.widget.SearchView;

import java.util.ArrayList;
import java.util.Locale;

import org.welletra.DurbinStudent.model.SearchableItem;

public class SearchViewForLists extends SearchView {

    public SearchViewForLists(Context context) {
        super(context);
    }

    public SearchViewForLists(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchViewForLists(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The SearchView's own text box, found by type so no library resource id is needed. */
    private SearchAutoComplete getTextBox() {
        return findTextBox(this);
    }

    private static SearchAutoComplete findTextBox(View view) {
        if (view instanceof SearchAutoComplete) return (SearchAutoComplete) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SearchAutoComplete found = findTextBox(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The suggestions: the adapter's items whose name (SearchableItem.getName, else toString)
     * contains the typed text. Suggestions show from the first typed character.
     */
    public void setAdapter(ListAdapter adapter) {
        SearchAutoComplete textBox = getTextBox();
        if (textBox == null) return;
        textBox.setThreshold(1);
        textBox.setAdapter(adapter == null ? null : new ContainsFilterAdapter(adapter));
    }

    /** Called when a suggestion is tapped. */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        SearchAutoComplete textBox = getTextBox();
        if (textBox != null) textBox.setOnItemClickListener(listener);
    }

    /**
     * Shows the rows of the wrapped adapter whose text contains the typed text; each row is
     * drawn by the wrapped adapter at its own position.
     */
    private static final class ContainsFilterAdapter extends BaseAdapter implements Filterable {
        private final ListAdapter source;
        private ArrayList<Integer> shown = new ArrayList<>();
        private final Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                ArrayList<Integer> matches = new ArrayList<>();
                if (query.length() > 0) {
                    for (int i = 0; i < source.getCount(); i++) {
                        String text = textOf(source.getItem(i));
                        if (text.toLowerCase(Locale.getDefault()).contains(query)) matches.add(i);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                shown = results.values == null ? new ArrayList<>() : (ArrayList<Integer>) results.values;
                if (shown.isEmpty()) notifyDataSetInvalidated();
                else notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return textOf(resultValue);
            }
        };

        ContainsFilterAdapter(ListAdapter source) {
            this.source = source;
        }

        private static String textOf(Object item) {
            if (item instanceof SearchableItem) {
                String name = ((SearchableItem) item).getName();
                return name == null ? "" : name;
            }
            return item == null ? "" : item.toString();
        }

        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public Object getItem(int position) {
            return source.getItem(shown.get(position));
        }

        @Override
        public long getItemId(int position) {
            return source.getItemId(shown.get(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return source.getView(shown.get(position), convertView, parent);
        }

        @Override
        public Filter getFilter() {
            return filter;
        }
    }
}

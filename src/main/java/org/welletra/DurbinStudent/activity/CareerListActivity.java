/*
 * Lists careers, starting from the copy cached in the local career table and merging in page 1
 * from the server; each server page is also written back to that table. careerList keeps the full
 * merged list while the adapter may hold a filtered subset. Submitting a search filters the
 * adapter, and Back restores the full list before it ever closes the screen. Search suggestions
 * are rebuilt from careerList each time the options menu is built. Picking a suggestion or tapping
 * a row opens the details screen with that list item.
 */
package org.welletra.DurbinStudent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.adapter.CareerAdapter;
import org.welletra.DurbinStudent.adapter.TextItemAdapter;
import org.welletra.DurbinStudent.config.AppConstants;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.database.CareerDao;
import org.welletra.DurbinStudent.listener.InternetListener;
import org.welletra.DurbinStudent.listener.ResponseListener;
import org.welletra.DurbinStudent.network.ApiClient;
import org.welletra.DurbinStudent.model.CareerListItem;
import org.welletra.DurbinStudent.model.SearchableItem;
import org.welletra.DurbinStudent.views.SearchViewForLists;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CareerListActivity extends BaseActivity {
    private static final String TAG = CareerListActivity.class.getSimpleName();

    /**
     * Lets the anonymous listeners in loadCareers reach the log tag.
     */
    static String getTag() {
        return TAG;
    }

    /**
     * The full merged list, kept apart from the adapter's contents. When careerList is larger than
     * the adapter's item count, the code treats that as an active search filter.
     */
    private ArrayList<CareerListItem> careerList;
    private CareerAdapter adapter;
    private AVLoadingIndicatorView progressBar;
    private TextView emptyView;
    /**
     * Created once in onCreate and reused to store each server page.
     */
    private CareerDao careerDb;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_career_list;
    }

    @Override
    protected SpannableString getPageTitle() {
        return new SpannableString(getString(R.string.txt_title_vision));
    }

    @Override
    protected Toolbar getToolBar() {
        return findViewById(R.id.toolbar);
    }

    @Override
    protected boolean isGuestAllowed() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // A careerList larger than the adapter means a search filter is showing, so Back restores
        // the full list instead of closing; with no filter it behaves normally.
        if (careerList.size() > adapter.getItemCount()) {
            adapter.renewList(careerList);
            emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        } else super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // find views and hook click listener(s)
        progressBar = findViewById(R.id.pbarLoading);
        progressBar.setVisibility(View.GONE);
        emptyView = findViewById(R.id.tvNoCareerInList);// find the empty-view
        RecyclerView rvCareerList = findViewById(R.id.rvCareerList);
        rvCareerList.setLayoutManager(new LinearLayoutManager(this));

        careerDb = new CareerDao(this);
        ArrayList<CareerListItem> cachedCareerList = careerDb.getCareerList(isBengali);
        // careerList is a new ArrayList copy, so filtering or renewing the adapter's list leaves
        // careerList unchanged.
        careerList = new ArrayList<>(cachedCareerList);

        adapter = new CareerAdapter(this, cachedCareerList, this::onCareerClick);
        rvCareerList.setAdapter(adapter);

        // fetch the list (and initiate the empty view)
        loadCareers(1);
        // Tapping the empty view retries page 1.
        emptyView.setOnClickListener(this::onEmptyViewClicked);

        emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Requests one page; the fourth argument is true only while the adapter is empty. On any
     * response code other than 1, or on a JSON error, the handler only hides the indicator.
     */
    private void loadCareers(int page) {
        ApiClient.getRequest(this,
                AppConstants.careerListUrl + page, new ResponseListener() {
                    @Override
                    public void onResponse(int responseCode, String response) {
                        progressBar.setVisibility(View.GONE);
                        if (responseCode == 1) {
                            try {
                                JSONObject res = new JSONObject(response);
                                JSONArray jsonList = res.getJSONArray("data");
                                ArrayList<CareerListItem> result = CareerListItem.parseCareerListItems(jsonList);
                                Logger.i(getTag(), "Parsed Career list size=" + result.size());

                                // The page is sorted before it is merged, and the merged list is
                                // sorted again afterwards.
                                sortCareers(result);
                                // With a filter showing, the adapter holds only the matches, so
                                // the full list is added back first; otherwise the list copied
                                // into careerList below would lose the filtered-out careers and
                                // the filter would be dropped.
                                if (careerList.size() > adapter.getItemCount()) {// list is filtered
                                    adapter.addUniquely(careerList);// so add the full list back first
                                }
                                adapter.addUniquely(result);// add/merge new items into current list

                                careerList.clear();// clear list
                                careerList.addAll(adapter.getAllItems());// set list with merged items
                                sortCareers(careerList);
                                // Rebuilding the menu rebuilds the suggestions from the updated
                                // careerList.
                                invalidateOptionsMenu();// rebuilds the search suggestions

                                // Only the new page is stored, not the merged list.
                                careerDb.insertAllListItem(result);// store in DB

                                emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, adapter.getItemCount() == 0, new InternetListener() {
                    @Override
                    public void notifyHasInternet(boolean hasInternet) {
                        progressBar.setVisibility(hasInternet ? View.VISIBLE : View.GONE);

                        // The empty view appears only when there is nothing to show and no
                        // connection; with a connection the indicator shows instead while the
                        // request runs.
                        boolean showEmptyView = adapter.getItemCount() <= 0 && !hasInternet;
                        emptyView.setVisibility(showEmptyView ? View.VISIBLE : View.GONE);
                    }
                }, true);
    }


    private void onEmptyViewClicked(View view) {
        loadCareers(1);
    }

    /**
     * Matches the lowercased query as a substring of the name or surname in either language. It
     * searches only the items the adapter currently holds, so a second search narrows the results
     * of the first; Back restores the whole list. For example, "Eng" becomes "eng" and matches
     * "Engineer". Every name and surname getter must return non-null.
     */
    private void filterCareers(String queryWords) {
        String query = queryWords.toLowerCase();
        ArrayList<CareerListItem> filteredList = new ArrayList<>();

        int size = adapter.getItemCount();
        for (int i = 0; i < size; i++) {
            CareerListItem item = adapter.getItem(i);
            String nameBn = item.getNameBn().toLowerCase();
            String nameEn = item.getNameEn().toLowerCase();
            String surnameBn = item.getSurnameBn().toLowerCase();
            String surnameEn = item.getSurnameEn().toLowerCase();
            if (nameBn.contains(query) || nameEn.contains(query) || surnameBn.contains(query) || surnameEn.contains(query)) {
                filteredList.add(item);
            }
        }

        int count = filteredList.size();
        // With 1 match the message reads "1 career is found."; with 3 it reads "3 careers are
        // found.".
        if (count > 0)
            UiUtils.showSnackMsg(this, count + (count > 1 ? " careers are" : " career is") + " found.");
        else
            UiUtils.showWarningSnackBar(this, "No career matches your search :(\n(Press back to return)");

        adapter.renewList(filteredList);
        emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Sorts in place using String.compareTo on the name in the current language. This orders by
     * character code and is case-sensitive, so "Zoology" sorts before "architect".
     */
    private void sortCareers(ArrayList<CareerListItem> list) {
        Collections.sort(list, new Comparator<CareerListItem>() {
            @Override
            public int compare(CareerListItem o1, CareerListItem o2) {
                String str1 = o1.getName(isBengali);
                String str2 = o2.getName(isBengali);
                return str1.compareTo(str2);
            }
        });
    }


    private void openCareerDetails(CareerListItem item) {
        Intent intent = new Intent(this, CareerDetailsActivity.class);
        // CLEAR_TOP means that if a details screen is already in the task, it and everything above
        // it are closed, and a new one starts with this item instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("career", item);
        AppUtils.startActivityWithBgTransition(this, intent);
    }


    /**
     * The view holder is not needed; only the item is forwarded.
     */
    private void onCareerClick(CareerListItem item, RecyclerView.ViewHolder vh) {
        openCareerDetails(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        final MenuItem searchItem = menu.findItem(R.id.actionSearch);
        final SearchViewForLists searchView = (SearchViewForLists) searchItem.getActionView();

        // Without the custom search view the menu still shows, but with no search behaviour.
        if (searchView == null) {
            Logger.e(TAG, "SearchView NULL >:(");

        } else {
            // Suggestions come from careerList as it is when the menu is built; a loaded list
            // rebuilds the menu.
            TextItemAdapter adapter = new TextItemAdapter(this, buildSearchItems());
            searchView.setAdapter(adapter);
            searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each suggestion carries only an id and a text, so the id is looked up in
                    // careerList to get the full item.
                    SearchableItem item = (SearchableItem) parent.getItemAtPosition(position);
                    openCareerById(item.getId());
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // close searchView
                    if (!searchView.isIconified())
                        searchView.setIconified(true);

                    // Filtering runs only on submit; typing alone changes nothing here.
                    filterCareers(query);
                    searchItem.collapseActionView();

                    return false;
                }
            });
        }
        return true;
    }

    /**
     * Adds four suggestions per career: the English and Bangla names and both surnames, all with
     * the same id, so a search on any of them opens the same career. For example, 10 careers give
     * 40 entries.
     */
    private ArrayList<SearchableItem> buildSearchItems() {
        ArrayList<SearchableItem> searchableList = new ArrayList<>();
        for (CareerListItem item : careerList) {
            searchableList.add(new SearchableItem(item.getId(), item.getNameEn()));
            searchableList.add(new SearchableItem(item.getId(), item.getNameBn()));
            searchableList.add(new SearchableItem(item.getId(), item.getSurnameBn()));
            searchableList.add(new SearchableItem(item.getId(), item.getSurnameEn()));
        }
        return searchableList;
    }

    /**
     * Does a linear search of careerList; if the id is not found it only logs an error and nothing
     * opens.
     */
    private void openCareerById(int searchedId) {
        for (CareerListItem item : careerList) {
            if (item.getId() == searchedId) {
                openCareerDetails(item);
                return;
            }
        }
        Logger.e(TAG, "can't find the searched item's ID : " + searchedId);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen to the application's page tracking each time it returns to the
        // foreground.
        AppUtils.trackPage((DurbinApplication) getApplication(), TAG);
    }
}

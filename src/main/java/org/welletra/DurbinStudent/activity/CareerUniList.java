/*
 * Shows the universities linked to one career, taken from the intent extra "career", as a paged
 * list that grows when the user pulls up from the bottom. loadPage sends a GET request, and
 * onUniversityPageResponse parses the reply and merges the new page into the adapter without
 * duplicates. It then copies the adapter contents back into the universities field and rebuilds
 * the options menu, so the search suggestions cover every loaded item. A submitted search narrows
 * the adapter to the matching items, and the back key restores the full list before it lets the
 * screen close.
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

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.adapter.TextItemAdapter;
import org.welletra.DurbinStudent.adapter.UniversityAdapter;
import org.welletra.DurbinStudent.config.AppConstants;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.model.CareerListItem;
import org.welletra.DurbinStudent.model.SearchableItem;
import org.welletra.DurbinStudent.model.UniversityListItem;
import org.welletra.DurbinStudent.network.ApiClient;
import org.welletra.DurbinStudent.views.SearchViewForLists;
import org.json.JSONException;
import org.json.JSONObject;

public class CareerUniList extends BaseActivity {

  private static final String logTag = CareerUniList.class.getSimpleName();
  /**
   * Last page number reported by the server; onCreate sets it to 0 and each good response replaces
   * it with current_page.
   */
  private int currentPage = 1;
  private CareerListItem career;
  /**
   * True when the language setting is 1; it picks which name getPageTitle shows.
   */
  private boolean showBengali;

  private UniversityAdapter adapter;
  private SwipyRefreshLayout refreshLayout;
  private TextView emptyView;
  /**
   * Every university loaded so far. While a filter is active the adapter holds fewer items than
   * this list, and onBackPressed and onUniversityPageResponse use that size difference to detect a
   * filter.
   */
  private ArrayList<UniversityListItem> universities;

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_career_uni_list;
  }

  @Override
  protected SpannableString getPageTitle() {
    // Reads the extra itself when career is still null, so the title does not depend on onCreate
    // having run first.
    if (career == null) {
      career = (CareerListItem) getIntent().getSerializableExtra("career");
    }
    Logger.i(logTag, "Getting page-title :: Received career-list item: " + career);
    return new SpannableString("" + career.getName(showBengali));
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
    // A filtered view is showing when the adapter holds fewer items than universities; back then
    // restores the full list instead of closing the screen, for example bringing 20 items back
    // where 3 were shown.
    if (universities.size() > adapter.getItemCount()){
      adapter.renewList(universities);
      emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }
    else{
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    showBengali = UserPrefs.getLangSettings(this) == 1;

    career = (CareerListItem) getIntent().getSerializableExtra("career");
    universities = new ArrayList<>();

    // Starts empty; items arrive only through addUniquely in onUniversityPageResponse.
    adapter = new UniversityAdapter(this, new ArrayList<>(),
        (item, holder) -> onUniversityClicked(item, holder));

    emptyView = findViewById(R.id.tvNoUniInList);
    emptyView.setVisibility(View.GONE);

    RecyclerView recyclerView = findViewById(R.id.recyclerView);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.setAdapter(adapter);

    refreshLayout = findViewById(R.id.swipeRefreshLayoutOrangeLib);
    // Only the bottom edge triggers a refresh, so a pull always means loading the next page.
    refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
    refreshLayout.setOnRefreshListener(direction -> onLoadMore(direction));

    // The first request asks for page 0; after that the page number comes from the server's
    // current_page.
    currentPage = 0;
    loadPage(0);
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    getMenuInflater().inflate(R.menu.menu_search, menu);

    MenuItem item = menu.findItem(R.id.actionSearch);
    SearchViewForLists searchView = (SearchViewForLists) item.getActionView();
    if (searchView == null) {
      Logger.e(logTag, "SearchView NULL >:(");
    }
    else {
      // Suggestions are built from the universities loaded so far; each loaded page rebuilds the
      // menu, so they follow the pages.
      searchView.setAdapter(new TextItemAdapter(this, buildSearchItems()));

      searchView.setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(v, hasFocus));
      searchView.setOnItemClickListener((parent, view, pos, l) -> onSearchItemClick(parent, view, pos, l));

      searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
          // Iconifies the open search field, filters, then collapses the action view; returning
          // false leaves the default submit handling in place.
          if (!searchView.isIconified()) {
            searchView.setIconified(true);
          }
          filterUniversities(query);
          item.collapseActionView();
          return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
          // Typing does nothing; only a submitted query filters the list.
          return false;
        }
      });
    }

    return true;
  }

  @Override
  protected void onResume() {
    super.onResume();
    AppUtils.trackPage((DurbinApplication) getApplication(), logTag);
  }

  private static void onFocusChanged(View view, boolean hasFocus) {
    if (hasFocus) {
      Logger.w(logTag, "Has Received Focus");
    }
    else {
      Logger.w(logTag, "Has Lost Focus");
    }
  }

  /**
   * Matches case-insensitively against the four name fields of the items currently in the adapter,
   * not against universities, so a second search narrows the previous result further. For example,
   * the query "Tech" becomes "tech" and keeps any item whose Bengali or English name or surname
   * contains it.
   */
  private void filterUniversities(String langStr) {

    final String lang = langStr.toLowerCase();

    ArrayList<UniversityListItem> searchedUni = new ArrayList<>();
    int len = adapter.getItemCount();

    for (int i = 0; i < len; i++) {
      UniversityListItem uni = adapter.getItem(i);
      String nBn = uni.getNameBn().toLowerCase();
      String nEn = uni.getNameEn().toLowerCase();
      String sBn = uni.getSurnameBn().toLowerCase();
      String sEn = uni.getSurnameEn().toLowerCase();

      if (nBn.contains(lang) ||
          nEn.contains(lang) ||
          sBn.contains(lang) ||
          sEn.contains(lang)) {
        searchedUni.add(uni);
      }
    }

    // The count shapes the message: 1 gives "1 university is found." and 5 gives "5 universities
    // are found."; zero shows a warning that points to the back key instead.
    int itemsLoaded = searchedUni.size();
    if (itemsLoaded > 0) {
      StringBuilder builder = new StringBuilder();
      builder.append(itemsLoaded)
          .append(itemsLoaded > 1 ? " universities are" : " university is")
          .append(" found.");

      UiUtils.showSnackMsg(this, builder.toString());
    }
    else {
      UiUtils.showWarningSnackBar(this,
          "No university matches your search :(\n(Press back to return)");
    }

    // Replaces the adapter contents with the matches, while universities keeps the full set for
    // onBackPressed.
    adapter.renewList(searchedUni);
    emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
  }

  /**
   * The suggestion id is a university id (see buildSearchItems); a university hidden by the current
   * filter is not found and is only logged.
   */
  private void onSearchItemClick(AdapterView parent, View view, int position, long id) {
    int uniId = ((SearchableItem) parent.getItemAtPosition(position)).getId();
    openUniById(uniId);
  }

  private void showLoadError() {
    UiUtils.showWarningSnackBar(this, "Error getting university list!\nPlease tray again later ...");
  }

  /**
   * Asks for the page after the last one loaded: a response with current_page 2 makes the next
   * pull request page 3, and a failed request leaves currentPage as it was, so the next pull asks
   * for the same page again.
   */
  private void onLoadMore(SwipyRefreshLayoutDirection direction) {
    loadPage(currentPage + 1);
  }

  private void openUniDetails(UniversityListItem uni) {
    Intent intent = new Intent(this, UniDetailsActivity.class);
    intent.putExtra("uni_li", uni);
    // With CLEAR_TOP, if a details screen is already in the task, the screens above it are closed
    // and that screen gets this intent instead of a new copy being stacked.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    AppUtils.startActivityWithBgTransition(this, intent);
  }

  private void openUniById(int uniId) {
    // Searches the adapter, not universities, so only items visible under the current filter can
    // be opened; the first matching id wins.
    List<UniversityListItem> cItems = adapter.getAllItems();
    int len = cItems.size();
    for (int i = 0; i < len; i++) {
      UniversityListItem cItem = cItems.get(i);
      if (cItem.getId() == uniId) {
        openUniDetails(cItem);
        return;
      }
    }

    Logger.e(logTag, "can't find the ID : " + uniId);
  }

  private void loadPage(int page) {
    // Turns the spinner on only when it is not already showing, as when the user's pull has
    // already started it.
    if(!refreshLayout.isRefreshing()){
      refreshLayout.setRefreshing(true);
    }
    // The page number is appended directly after the base URL, so that constant must end with the
    // page parameter; career_id limits the results to this career.
    String url = AppConstants.versityListUrl + page + "&career_id=" + career.getId();

    // Hides the empty message while the request runs.
    emptyView.setVisibility(View.GONE);
    ApiClient.getRequest(this, url,
        (httpCode, result) -> onUniversityPageResponse(httpCode, result),
        loading -> showLoading(loading), true, true);
  }

  /**
   * Builds six suggestions per university, all carrying the university id, so a click on any name,
   * surname or address variant resolves through openUniById; 10 universities give 60 suggestions.
   */
  private ArrayList<SearchableItem> buildSearchItems() {
    ArrayList<SearchableItem> items = new ArrayList<>();
    for (UniversityListItem uni : universities) {
      int index = uni.getId();
      items.add(new SearchableItem(index, uni.getNameBn()));
      items.add(new SearchableItem(index, uni.getNameEn()));
      items.add(new SearchableItem(index, uni.getSurnameBn()));
      items.add(new SearchableItem(index, uni.getSurnameEn()));
      items.add(new SearchableItem(index, uni.getAddressBn()));
      items.add(new SearchableItem(index, uni.getAddressEn()));
    }

    return items;
  }

  private void onUniversityClicked(UniversityListItem uni, RecyclerView.ViewHolder holder) {
    openUniDetails(uni);
  }

  private void showLoading(boolean loading) {
    // The empty message is hidden while loading and shown whenever loading stops.
    emptyView.setVisibility(loading ? View.GONE : View.VISIBLE);
    refreshLayout.setRefreshing(loading);
  }

  private void onUniversityPageResponse(int httpCode, String result) {
    refreshLayout.setRefreshing(false);
    // This handler treats a code of 1 as success; any other code, or JSON that fails to parse,
    // falls through to the load error.
    if (httpCode == 1) {
      try {
        JSONObject obj = new JSONObject(result);
        // The payload is nested: an outer data object holds current_page and an inner data array
        // of universities.
        obj = obj.getJSONObject("data");
        currentPage = obj.getInt("current_page");

        ArrayList<UniversityListItem> fetchedUni = UniversityListItem.parseUniversityList(obj.getJSONArray("data"));
        Logger.i(logTag, "Parsed University list size=" + fetchedUni.size());

        // When a filter is active the adapter holds only the matches, so the full set is merged
        // back in first; the new page is then added to the whole list, which drops the filter.
        if (universities.size() > adapter.getItemCount()){
          adapter.addUniquely(universities);
        }
        adapter.addUniquely(fetchedUni);
        // universities is rebuilt from the adapter so that both hold the same deduplicated items.
        universities.clear();
        universities.addAll(adapter.getAllItems());
        // Rebuilds the menu so that onCreateOptionsMenu makes suggestions from the updated list.
        invalidateOptionsMenu();

        emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);

        return;
      }
      catch (JSONException e) {
        e.printStackTrace();
      }
    }

    showLoadError();
  }
}

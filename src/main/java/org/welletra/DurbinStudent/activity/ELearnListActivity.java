/*
 * Shows e-learning topics in two linked pagers, a cover pager and a content pager, both fed by a
 * shared LearnTopicsViewModel. onCreate builds the pagers from the view model's class items first,
 * then sends a topic request and a lock check for each class level in AppConstants. Topic replies
 * are parsed and sorted by priority on a background thread, written to the category and topic DAOs
 * on another thread, and passed back to the view model on the UI thread. Lock checks set a
 * per-class days-left flag on the view model, first from UserPrefs and then from the server.
 */
package org.welletra.DurbinStudent.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;

import androidx.core.view.LinkagePager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import me.crosswall.lib.coverflow.core.LinkagePagerContainer;
import me.crosswall.lib.coverflow.core.PageItemClickListener;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.AppConstants;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.database.TutCategoryDao;
import org.welletra.DurbinStudent.database.TutTopicDao;
import org.welletra.DurbinStudent.listener.Callback;
import org.welletra.DurbinStudent.listener.InternetListener;
import org.welletra.DurbinStudent.listener.ResponseListener;
import org.welletra.DurbinStudent.network.ApiClient;
import org.welletra.DurbinStudent.model.Category;
import org.welletra.DurbinStudent.model.CategoryWithTopics;
import org.welletra.DurbinStudent.model.ClassCoverItem;
import org.welletra.DurbinStudent.model.TutTopic;
import org.welletra.DurbinStudent.fragments.ClassCoverFragment;
import org.welletra.DurbinStudent.fragments.ClassItemFragment;
import org.welletra.DurbinStudent.viewmodel.LearnTopicsViewModel;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ELearnListActivity extends BaseActivity {
  private TutCategoryDao tutCategoryDb;

  private TutTopicDao tutTopicDb;

  private LearnTopicsViewModel viewModel;

  private final String TAG = ELearnListActivity.class.getSimpleName();

  /**
   * Stateless shared instance used to sort each parsed category list so higher priority comes
   * first.
   */
  private final Comparator<CategoryWithTopics> priorityComparator = PriorityComparator.INSTANCE;

  /**
   * Built on first use by findCachedView; maps a view id to the view found for it.
   */
  private HashMap viewCache;

  // Multiplier on the class count for the pagers' page count
  private final int pagerMaxOffset = 1;

  /**
   * Sends one separate request per class level; replies can arrive in any order, and each one
   * updates only its own class in the view model.
   */
  private final void loadAllTopics() {
    for (int classLevel : AppConstants.classLevelNumbers) {
      loadTopics(classLevel);
    }

  }

  private final void loadTopics(int classLevel) {
    String topicsUrl = AppConstants.baseUrl + "/v2/topic/all?class=" + classLevel + "&";
    Logger.d(this.TAG, "Hitting the URL: " + topicsUrl);
    // The internet listener shows the loader only when a connection exists, and the response
    // listener hides it again. Guest access follows isGuestAllowed, which returns true here.
    ApiClient.getRequest(this, topicsUrl, new ResponseListener() {
      public final void onResponse(int responseCode, String apiContent) {
        AVLoadingIndicatorView loadingView = (AVLoadingIndicatorView) ELearnListActivity.this.findCachedView(R.id.avlivLoadingTutListEL);
        // The loader is hidden on every reply, whether it succeeded or failed.
        loadingView.setVisibility(View.GONE);
        Logger.i(ELearnListActivity.this.TAG, "v2 Response got: " + apiContent);
        // Success needs a response code of 1 and a readable "data" array; any other code, or a
        // JSON error, falls through to showServerError with the raw body.
        if(responseCode == 1){
          try {
            JSONArray ja = (new JSONObject(apiContent)).getJSONArray("data");
            ELearnListActivity.this.processTopicJson(classLevel, ja);
            // Returning here skips the error snackbar below.
            return;
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }

        ELearnListActivity.this.showServerError(apiContent);
      }
    }, new InternetListener() {
      public final void notifyHasInternet(boolean hasInternet) {
        AVLoadingIndicatorView loadingView = (AVLoadingIndicatorView) ELearnListActivity.this.findCachedView(R.id.avlivLoadingTutListEL);
        loadingView.setVisibility(hasInternet?View.VISIBLE:View.GONE);
      }
    }, this.isGuestAllowed());
  }

  /**
   * Parsing and sorting run off the UI thread. The callback goes back through runOnUiThread before
   * touching the view model. The same list is also passed to saveTopicsToDb, which writes it on
   * yet another thread while the callback runs.
   */
  private final void processTopicJson(int classLevel, JSONArray jsonArray) {
    Callback<ArrayList<CategoryWithTopics>> topicsCallback = new Callback<ArrayList<CategoryWithTopics>>() {
      public final void callback(ArrayList<CategoryWithTopics> tutCatTopics) {
        ELearnListActivity.this.runOnUiThread(new Runnable() {
          public final void run() {
            LearnTopicsViewModel model = ELearnListActivity.this.viewModel;
            model.setList(classLevel, tutCatTopics);
          }
        });
      }
    };
    Thread parseThread = new Thread(new Runnable() {
      public final void run() {

        ArrayList<CategoryWithTopics> tutCatTopics = CategoryWithTopics.parseCategoryList(classLevel, jsonArray);
        // Sorts in place before both the database write and the view model update, so both see the
        // list in descending priority.
        Collections.sort(tutCatTopics, ELearnListActivity.this.priorityComparator);
        ELearnListActivity.this.saveTopicsToDb(tutCatTopics);
        topicsCallback.callback(tutCatTopics);
      }
    });

    parseThread.start();
  }

  protected int getLayoutResId() {
    return R.layout.activity_elearn_list;
  }

  /**
   * Shows the body's "msg" field as a warning snackbar; if the body is not JSON or has no "msg",
   * the fixed fallback text is shown instead.
   */
  private final void showServerError(String apiContent) {
    String msgError;

    try {
      msgError = (new JSONObject(apiContent)).getString("msg");
    } catch (JSONException e) {
      e.printStackTrace();
      msgError = "Invalid request! Try again later please ...";
    }

    UiUtils.showWarningSnackBar((Activity) this, msgError);
  }

  /**
   * Runs the inserts on a new thread so the parse thread does not wait on the database. The try
   * covers only creating and starting that thread; the inserts run later on it. Each category row
   * is written before its own topics.
   */
  private final void saveTopicsToDb(ArrayList<CategoryWithTopics> categories) {
    try {
      Runnable saveTask = new Runnable() {
        public final void run() {
          for (CategoryWithTopics tt : categories) {
            ELearnListActivity.this.tutCategoryDb.insertTutCategory((Category)tt);

            for (TutTopic topic : tt.getTopicList()) {
              ELearnListActivity.this.tutTopicDb.insertTutTopic(topic);
            }
          }

        }
      };

      Thread saveThread = new Thread(saveTask);
      saveThread.start();
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  protected SpannableString getPageTitle() {
    return new SpannableString((CharSequence) this.getString(R.string.app_name));
  }

  /**
   * Both pager adapters multiply their item count by this; at 1, each pager has one page per class
   * item.
   */
  public final int getPagerMaxOffset() {
    return this.pagerMaxOffset;
  }

  private final void checkAllLockStatuses() {
    for (int classLevel : AppConstants.classLevelNumbers) {
      this.checkLockStatus(classLevel);
    }
  }

  /**
   * Does nothing for users who are not logged in. Otherwise the view model first gets the days
   * left stored in UserPrefs, so a lock state exists before the server replies, and the server
   * value then overwrites it.
   */
  private final void checkLockStatus(int classLevel) {
    if (!this.isLoggedIn()) {
      return;
    }

    Context ctx = this;
    int daysLeft = UserPrefs.getDaysLeft(ctx, classLevel);
    LearnTopicsViewModel model = this.viewModel;
    if (model != null) {
      model.setLockFlag(classLevel, daysLeft);
    }

    // No internet listener is passed and the guest flag is false for this call. A response code
    // other than 1, or a JSON error, changes nothing, so the UserPrefs value stays.
    ApiClient.getRequest(ctx, "/wildcard/check?class=" + classLevel, new ResponseListener() {
      public final void onResponse(int responseCode, String apiContent) {
        if(responseCode == 1){
          try {
            JSONObject jo = (new JSONObject(apiContent)).getJSONObject("data");
            // A null data object sets zero days left for this class.
            if(jo == null){
              LearnTopicsViewModel model = ELearnListActivity.this.viewModel;
              if(model != null){
                model.setLockFlag(classLevel, 0);
              }
              return;
            }

            // Reads "left" with 0 as the default, e.g. a data object with left 12 sets 12 days for
            // this class.
            int daysLeft = AppUtils.getIntJ(jo, "left", 0);

            LearnTopicsViewModel model = ELearnListActivity.this.viewModel;
            if (model != null) {
              model.setLockFlag(classLevel, daysLeft);
            }

          } catch (JSONException e) {
            e.printStackTrace();
          }
        }


      }
    }, false, (InternetListener) null);
  }

  // Maps a class level to its page index in the class pagers
  private final int mapClassToIndex(int classLevel) {
    // Only the six listed classes get their own index; any other value, e.g. class 9, falls to 6.
    // Class 10, for example, maps to 4.
    switch(classLevel) {
    case 5:
      return 0;
    case 6:
      return 1;
    case 7:
      return 2;
    case 8:
      return 3;
    case 10:
      return 4;
    case 12:
      return 5;
    default:
      return 6;
    }
  }

  /**
   * Both pagers use the same class-item list, so page i of the cover pager and page i of the
   * content pager show the same class. Each pager is set as the other's linkage pager so they
   * scroll together, and tapping a cover item also sets the content pager's page directly. The
   * cover pager starts on the user's stored class.
   */
  private final void setUpPagers() {
    Logger.d("###", "parallaxHeight:" + this.getResources().getDimensionPixelSize(R.dimen.cover_pager_height));
    LinkagePagerContainer container = (LinkagePagerContainer) this.findCachedView(R.id.pager_container_el);
    container.setPageItemClickListener(new PageItemClickListener() {
      public final void onItemClick(View view, int position) {
        LinkagePager tutPager = (LinkagePager) ELearnListActivity.this.findCachedView(R.id.pagerTut);
        tutPager.setCurrentItem(position);
      }
    });
    ((LinkagePagerContainer) this.findCachedView(R.id.pager_container_el)).setOverlapEnabled(true);
    LinkagePagerContainer pagerContainer = (LinkagePagerContainer) this.findCachedView(R.id.pager_container_el);
    LinkagePager coverPager = pagerContainer.getViewPager();
    LearnTopicsViewModel model = this.viewModel;

    // The items depend on the isBengali flag.
    ArrayList<ClassCoverItem> classItems = model.getAllClassItems(this.isBengali);
    FragmentManager fm = this.getSupportFragmentManager();
    CoverPagerAdapter coverAdapter = new CoverPagerAdapter(fm, classItems);
    coverPager.setAdapter(coverAdapter);
    // Both pagers keep five offscreen pages on each side.
    coverPager.setOffscreenPageLimit(5);
    (new me.crosswall.lib.coverflow.CoverFlow.Builder()).withLinkage(coverPager).pagerMargin(-5.0F).scale(0.3F).spaceSize(0.0F).build();
    FragmentManager tutFm = this.getSupportFragmentManager();
    TutPagerAdapter tutAdapter = new TutPagerAdapter(tutFm, classItems);
    LinkagePager tutPager = (LinkagePager) this.findCachedView(R.id.pagerTut);
    tutPager.setOffscreenPageLimit(5);
    LinkagePager tutPagerView = (LinkagePager) this.findCachedView(R.id.pagerTut);
    tutPagerView.setAdapter(tutAdapter);
    coverPager.setLinkagePager((LinkagePager) this.findCachedView(R.id.pagerTut));
    ((LinkagePager) this.findCachedView(R.id.pagerTut)).setLinkagePager(coverPager);
    // Set only after both adapters and the two-way linkage are in place.
    coverPager.setCurrentItem(this.getUserClassIndex());
  }

  private final int getUserClassIndex() {
    int userClass = UserPrefs.getUserClass(this);
    return this.mapClassToIndex(userClass);
  }

  /**
   * Finds each view once and keeps it. A stored null looks the same as a missing key, so a view
   * that was not found is looked up again on the next call.
   */
  public View findCachedView(int viewId) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View view = (View) this.viewCache.get(viewId);
    if (view == null) {
      view = this.findViewById(viewId);
      this.viewCache.put(viewId, view);
    }

    return view;
  }

  protected boolean isGuestAllowed() {
    return true;
  }

  /**
   * The DAOs and view model must exist before setUpPagers, which reads class items from the view
   * model, and before the topic and lock requests, whose callbacks write to them.
   */
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Context context = this;
    this.tutCategoryDb = new TutCategoryDao(context);
    this.tutTopicDb = new TutTopicDao(context);
    LearnTopicsViewModel model = ViewModelProviders.of(this).get(LearnTopicsViewModel.class);
    this.viewModel = model;
    this.setUpPagers();
    this.loadAllTopics();
    this.checkAllLockStatuses();
  }

  private final class CoverPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    private ArrayList<ClassCoverItem> coverList;

    public CoverPagerAdapter(FragmentManager fm, ArrayList<ClassCoverItem> coverList) {
      super(fm);
      this.coverList = coverList;
    }

    public int getCount() {
      // With the multiplier at 1, a list of 7 items gives 7 pages.
      return this.coverList.size() * ELearnListActivity.this.getPagerMaxOffset();
    }

    public Fragment getItem(int position) {
      ClassCoverFragment.Companion companion = ClassCoverFragment.Companion;
      ArrayList<ClassCoverItem> list = this.coverList;
      // The modulo maps any page index back onto the list, e.g. position 8 in a 7-item list is
      // item 1; with the multiplier at 1 the position never reaches the list size.
      ClassCoverItem item = list.get(position % list.size());
      return (Fragment)companion.newInstance(item);
    }
  }

  private final class TutPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    private ArrayList<ClassCoverItem> coverList;

    public TutPagerAdapter(FragmentManager fm, ArrayList<ClassCoverItem> coverList) {
      super(fm);
      this.coverList = coverList;
    }

    public int getCount() {
      return this.coverList.size() * ELearnListActivity.this.getPagerMaxOffset();
    }

    public Fragment getItem(int position) {
      ClassItemFragment.Companion companion = ClassItemFragment.Companion;
      ArrayList<ClassCoverItem> list = this.coverList;
      // Uses the same wrap-around as the cover adapter, so page i here shows the same
      // ClassCoverItem as cover page i, as a ClassItemFragment.
      ClassCoverItem item = list.get(position % list.size());
      return (Fragment)companion.newInstance(item);
    }
  }
}

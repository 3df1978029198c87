/*
 * Lists video tutorials by school class. A cover flow of seven class items sets which class is
 * current. Each change first shows topics saved in the local database, then fetches that class's
 * topics from the server, parses and sorts them on a worker thread, saves them again, and shows
 * them only if that class is still current. Alongside this, the class's unlock state is read from
 * preferences and then from the server, which sets the shared locked and lockedClass fields and
 * the notice banner. Those fields gate the floating menu's share and receive actions and choose
 * the class the unlock dialog opens with, while the dialog validates its input, asks for
 * confirmation and hands the payment check to BkashPayment.
 */
package org.welletra.DurbinStudent.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.wang.avi.AVLoadingIndicatorView;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.adapter.ClassCoverAdapter;
import org.welletra.DurbinStudent.adapter.TopicCategoryAdapter;
import org.welletra.DurbinStudent.config.AppConstants;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.BkashPayment;
import org.welletra.DurbinStudent.config.Emoticons;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.database.TutCategoryDao;
import org.welletra.DurbinStudent.database.TutTopicDao;
import org.welletra.DurbinStudent.forum.JsonHelper;
import org.welletra.DurbinStudent.listener.Callback;
import org.welletra.DurbinStudent.model.Category;
import org.welletra.DurbinStudent.model.CategoryWithTopics;
import org.welletra.DurbinStudent.model.ClassCoverItem;
import org.welletra.DurbinStudent.model.TutTopic;
import org.welletra.DurbinStudent.network.ApiClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TutorialList extends BaseActivity {
    private static final String TAG = TutorialList.class.getSimpleName();

    private FeatureCoverFlow categoryCoverFlow;
    private TopicCategoryAdapter categoryAdapter;

    private AVLoadingIndicatorView loadingIndicator;
    private TextView noItemView, unlockNoticeView;

    private TutCategoryDao tutCategoryDao;
    private TutTopicDao tutTopicDao;

    /**
     * Starts locked, so share and receive are refused until a status check for the current class
     * clears it; only lockClass and showUnlockedNotice change it.
     */
    private boolean locked = true;
    /**
     * Class the unlock dialog opens with when the banner is tapped; stays 5 until a status check
     * stores the checked class here.
     */
    private int lockedClass = 5;

    /**
     * Orders categories by descending priority, both for server results and for the cached list;
     * e.g. priorities 2 and 9 sort as 9, then 2.
     */
    private final Comparator<CategoryWithTopics> priorityComparator = (first, second)
            -> compareByPriority(first, second);
    /**
     * Class value of the cover-flow item last settled on; -1 means none yet. It stops a reload of
     * the same class and lets late server results for another class be dropped.
     */
    private int currentClass = -1;

    /**
     * Read only once, in onCreate; while it is false, checkUnlockStatus skips all lock handling.
     */
    private boolean loggedIn = false;

    /**
     * A positive result places first after second; e.g. first 3 and second 7 give 4, so the
     * priority 7 category comes earlier.
     */
    private static int compareByPriority(CategoryWithTopics first, CategoryWithTopics second) {
        return second.getPriority() - first.getPriority();
    }

    /**
     * Static accessor so the anonymous scroll listener can log with this class's tag.
     */
    static String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loggedIn = UserPrefs.isLoggedIn(this);

        // The loader stays hidden until loadTopics reports loading through setLoading, and the
        // empty-state text stays visible until a load ends with categories.
        loadingIndicator = findViewById(R.id.avlivLoadingTutList);
        loadingIndicator.setVisibility(View.GONE);

        noItemView = findViewById(R.id.tvNoItem);
        noItemView.setText(Emoticons.getSmiledText(this, getString(R.string.no_video)));
        noItemView.setVisibility(View.VISIBLE);

        unlockNoticeView = findViewById(R.id.tvNoticeUnlock);
        unlockNoticeView.setVisibility(View.GONE);
        // Tapping the banner opens the unlock dialog only while the class is locked.
        unlockNoticeView.setOnClickListener(this::onUnlockNoticeClick);

        // Both DAOs are used by the cover-flow listener's cache read and by the background save
        // thread.
        tutCategoryDao = new TutCategoryDao(this);
        tutTopicDao = new TutTopicDao(this);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        assert recyclerView != null;
        // Scrolling is turned off in both directions, so the list itself never scrolls.
        recyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        // A zero change duration redraws updated rows without the default cross-fade.
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setNestedScrollingEnabled(false);

        // Starts empty; the scroll listener and showCategories fill it, and its items are what the
        // share and receive screens are given.
        categoryAdapter = new TopicCategoryAdapter(this, new ArrayList<>());
        recyclerView.setAdapter(categoryAdapter);

        // Must run after the adapter, DAOs and notice view exist, because the cover flow's scroll
        // listener uses all of them.
        setUpClassCoverFlow();
        findViewById(R.id.vUnlockedVideoOpener)
                .setOnClickListener(this::onUnlockedVideosClick);

        setUpFabMenu();
    }

    /**
     * Same login gate as the floating menu's unlocked-videos button, but with no menu to close.
     */
    private void onUnlockedVideosClick(View view) {
        if (ensureLoggedIn(this)) return;

        startActivity(new Intent(this, TutVideoUnlockedActivity.class));
    }

    /**
     * Returns true when the user is not logged in, after a toast and opening AccessActivity, so
     * callers return early on true and go on on false.
     */
    private static boolean ensureLoggedIn(Context context) {
        if (!UserPrefs.isLoggedIn(context)) {
            UiUtils.showToastLong(context, "Please log-in to continue.");
            context.startActivity(new Intent(context, AccessActivity.class));

            return true;
        }

        return false;
    }

    /**
     * Wires the three floating buttons; each handler closes the menu before acting, and the menu
     * also closes on touches outside it.
     */
    private void setUpFabMenu() {
        FloatingActionMenu fam = findViewById(R.id.famTutList);
        fam.setClosedOnTouchOutside(true);

        View fabUnlockedVideos = findViewById(R.id.fabUnlockedVideos);
        // fabShareVideos opens BtSharer and fabReceiveVideos opens BtReceiver.
        fabUnlockedVideos.setOnClickListener(view -> onUnlockedVideosFabClicked(fam, view));

        View fabShareVideos = findViewById(R.id.fabShareVideos);
        fabShareVideos.setOnClickListener(view -> onShareClicked(fam, view));

        View fabReceiveVideos = findViewById(R.id.fabReceiveVideos);
        fabReceiveVideos.setOnClickListener(view -> onReceiveClicked(fam, view));

        // Every button gets the same primary and pressed colours in code.
        styleFab((FloatingActionButton) fabShareVideos);
        styleFab((FloatingActionButton) fabReceiveVideos);
        styleFab((FloatingActionButton) fabUnlockedVideos);
    }

    private void onShareClicked(FloatingActionMenu fam, View fabSender) {
        launchVideoScreen(fam, BtSharer.class, false);
    }

    private void onReceiveClicked(FloatingActionMenu fam, View fabReceiver) {
        launchVideoScreen(fam, BtReceiver.class, true);
    }

    /**
     * Share and receive both need a logged-in user and an unlocked class. The intent carries every
     * category now in the adapter as one JSON string under tut_video_list, with startReceiver
     * passed on to JsonHelper: false for BtSharer, true for BtReceiver. A locked class gets a
     * toast instead.
     */
    private void launchVideoScreen(FloatingActionMenu fam,
                                   Class<? extends BaseActivity> classWithVideoList,
                                   boolean startReceiver) {
        // The menu closes even when the login or lock check stops the launch.
        fam.close(true);

        if (ensureLoggedIn(this)) return;

        if (!locked) {
            Intent shareIntent = new Intent(this, classWithVideoList);
            shareIntent.putExtra("tut_video_list",
                    JsonHelper.getJsonArrayStr(this, categoryAdapter.getAllItems(), startReceiver));
            startActivity(shareIntent);
        } else showClassLockedToast();
    }

    private void styleFab(FloatingActionButton fab) {
        fab.setColorNormalResId(R.color.colorPrimary);
        fab.setColorPressedResId(R.color.colorPrimaryDark);
    }

    private void onUnlockedVideosFabClicked(FloatingActionMenu fam, View fabUnlockedVideos) {
        fam.close(true);

        if (ensureLoggedIn(this)) return;

        startActivity(new Intent(this, TutVideoUnlockedActivity.class));
    }

    /**
     * Shows the server's "msg" text as a warning, or a generic message when the body has no "msg".
     */
    private void showServerWarning(String json) {
        String message;
        try {
            JSONObject jsonObject = new JSONObject(json);
            message = jsonObject.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();

            // Reached for a body that is not JSON or has no string under msg.
            message = "Invalid request! Try again later please ...";
        }

        UiUtils.showWarningSnackBar(this, message);
    }

    @SuppressWarnings("unchecked")
    private void parseCategories(int classId, JSONArray jsonCategoryList, Callback callback) {
        ArrayList<CategoryWithTopics> categoryList = CategoryWithTopics
                .parseCategoryList(classId, jsonCategoryList);

        Collections.sort(categoryList, priorityComparator);
        saveCategoriesAsync(categoryList);

        callback.callback(categoryList);
    }

    /**
     * Inserts each category and then its topics on a new thread, and the caller does not wait for
     * it to finish.
     */
    private void saveCategoriesAsync(ArrayList<CategoryWithTopics> categoryList) {
        try {
            new Thread(() -> {
                for (CategoryWithTopics c : categoryList) {
                    tutCategoryDao.insertTutCategory(c);

                    for (TutTopic t : c.getTopicList()) tutTopicDao.insertTutTopic(t);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showClassLockedToast() {
        UiUtils.showToastLong(this,
                "Please unlock this class to enable this feature.");
    }

    /**
     * Forwards the entered ID, promo code and class to BkashPayment with the dialog's loader, and
     * routes the returned string to handleUnlockResult.
     */
    private static void checkTransaction(Context ctx,
                                         int classId,
                                         String txnId,
                                         String promoCode,
                                         AVLoadingIndicatorView loadingIndicator,
                                         Dialog dialog,
                                         EditText etPromo,
                                         EditText eText) {

        BkashPayment.checkTransactionIdForClass(ctx,
                classId,
                txnId,
                promoCode,
                loadingIndicator,
                res -> handleUnlockResult(dialog, etPromo, eText, res));
    }

    /**
     * Closes the dialog on success, else shows the error on the promo-code or transaction-ID field.
     */
    private static void handleUnlockResult(Dialog dialog,
                                           EditText etPromo,
                                           EditText eText,
                                           String res) {
        // Null, empty and "success" all count as success; e.g. "Invalid promo code" marks the
        // promo field, and any other text marks the transaction-ID field.
        boolean isSuccess = res == null || res.length() < 1 || res.equals("success");

        if (isSuccess) {
            dialog.dismiss();
        } else if (res.startsWith("Invalid promo")) {
            etPromo.setError(res);
        } else eText.setError(res);
    }

    /**
     * The lock flag is stored under the class checked, docId, which also becomes the class the
     * unlock dialog opens with.
     */
    private void lockClass(int docId) {
        locked = true;
        UserPrefs.setClassLocked(this, docId, locked);
        lockedClass = docId;

        // The banner becomes a blue lock prompt that opens the unlock dialog through
        // onUnlockNoticeClick.
        unlockNoticeView.setVisibility(View.VISIBLE);
        unlockNoticeView.setText(getText(R.string.unlock_all_videos_of_this_class_for_1_year));
        unlockNoticeView.setBackgroundColor(ContextCompat.getColor(this, R.color.material_blue800));
        // From API 17 the relative variant puts the icon at the start edge, which follows
        // right-to-left layouts; older versions use the left edge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            unlockNoticeView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_lock_white_24dp, 0, 0, 0);
        } else {
            unlockNoticeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lock_white_24dp, 0, 0, 0);
        }
    }

    private void onUnlockNoticeClick(View view) {
        if (locked) showUnlockDialog(lockedClass);
    }

    /**
     * Requires log-in, then builds the dialog anew on each call; any exception while building or
     * showing it is printed and swallowed.
     */
    private void showUnlockDialog(int classId) {
        if (ensureLoggedIn(this)) return;

        try {
            final Dialog dialog = new Dialog(this, R.style.AppTheme_DialogTheme);

            dialog.setContentView(R.layout.dialog_unlock_class);

            final Spinner spClass = dialog.findViewById(R.id.spnrClassUnlockDialog);

            ArrayAdapter<String> classAdapter = new ArrayAdapter<>(this,
                    R.layout.spinner_textview_item, AppConstants.classLevels);

            spClass.setAdapter(classAdapter);
            // A class below 5 means no specific class, so the user's saved class is preselected;
            // e.g. class 10 gives index 4, and an unknown class gives 6.
            int userClassIndex = classToIndex(classId < 5 ? UserPrefs.getUserClass(this)
                    : classId);
            spClass.setSelection(userClassIndex);

            final EditText eText = dialog
                    .findViewById(R.id.etbKashTrxIdClassUnlockDialog);
            final EditText etPromo = dialog
                    .findViewById(R.id.etbKashPromoCodeClassUnlockDialog);
            final AVLoadingIndicatorView loadingIndicator = dialog
                    .findViewById(R.id.avlivClassUnlockDialog);

            CheckBox cbxTermsAndConditions = dialog
                    .findViewById(R.id.cbxUnlockClassTermsAndConditions);

            // This link only opens the terms page.
            dialog.findViewById(R.id.tvUnlockClassTermsAndConditions)
                    .setOnClickListener(this::openTermsPage);

            dialog.findViewById(R.id.btnCancelClassUnlockDialog)
                    .setOnClickListener(view -> dismissDialog(dialog, view));

            // All checks and the payment call happen in onUnlockConfirm; the dialog stays open
            // until success, cancel or the how-to link closes it.
            dialog.findViewById(R.id.btnOkClassUnlockDialog)
                    .setOnClickListener(view -> onUnlockConfirm(etPromo,
                            eText,
                            cbxTermsAndConditions,
                            this,
                            spClass,
                            loadingIndicator,
                            dialog,
                            view));
            // Opening the how-to guide cancels this dialog first, so the user must reopen it
            // afterwards.
            dialog.findViewById(R.id.tvHowToGetTrxId)
                    .setOnClickListener(view -> onBkashHowTo(dialog, this, view));

            UiUtils.setDialogThemes(dialog);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openTermsPage(View view) {
        startActivity(new Intent(this, TutorialTermsAndConditions.class));
    }

    /**
     * Order of checks: a transaction ID shorter than two characters is reported first, then an
     * unchecked terms box. Only when both pass is the class read from the spinner and a
     * confirmation shown; e.g. "7" fails and "7A" passes the length check. The promo code is
     * passed on unchecked and may be empty.
     */
    private static void onUnlockConfirm(EditText etPromo,
                                        final EditText eText,
                                        CheckBox cbxTermsAndConditions,
                                        Context context,
                                        Spinner spClass,
                                        final AVLoadingIndicatorView loadingIndicator,
                                        final Dialog dialog,
                                        View btnOk) {
        String promoCode = etPromo.getText().toString();
        String txnId = eText.getText().toString();
        int minimumLength = 2;

        if (txnId.length() < minimumLength) {
            eText.setError("Wrong transaction-ID!");
        } else if(!cbxTermsAndConditions.isChecked()) {
            UiUtils.showToastLong(context, "Terms & Conditions must be agreed.");
            cbxTermsAndConditions.setError("Terms & Conditions must be agreed.");
        } else {
            // Class value and label are read at the same spinner position, so classLevelNumbers
            // and classLevels must stay index-aligned.
            int classId = AppConstants.classLevelNumbers[spClass
                    .getSelectedItemPosition()];

            String contentText = "Are you sure to unlock all videos of "
                    + AppConstants.classLevels[spClass
                    .getSelectedItemPosition()]
                    + " for the next 1 year (around 365 days)?";

            // The payment check starts only from the confirmation's positive action.
            UiUtils.showSimpleDialog(context, "Confirm Class Unlock", contentText,
                    () -> checkTransaction(context, classId, txnId, promoCode,
                            loadingIndicator, dialog, etPromo, eText));
        }
    }

    private static void onBkashHowTo(Dialog dialog, Context context, View view) {
        dialog.cancel();

        BkashPayment.bkashHowToPrompt(context);
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.cancel();
    }

    /**
     * Adapter taps go to onCategorySelected, and the listener loads a class whenever scrolling
     * settles on a new one; the last step opens at the user's saved class.
     */
    private void setUpClassCoverFlow() {
        categoryCoverFlow = findViewById(R.id.coverflowTutCategory);

        ArrayList<ClassCoverItem> classes = buildClassItems();

        assert categoryCoverFlow != null;
        categoryCoverFlow.setAdapter(new ClassCoverAdapter(this,
                classes, this::onCategorySelected));
        categoryCoverFlow
                .setOnScrollPositionListener(new FeatureCoverFlow.OnScrollPositionListener() {

                    @Override
                    public void onScrolledToPosition(int position) {
                        Logger.d(TutorialList.getTag(),
                                "onScrolledToPosition : New position: "
                                        + position);

                        // Position indexes the list from buildClassItems, whose item positions
                        // equal their list indices 0 to 6.
                        int classId = classes.get(position).getClassValue();

                        // Settling on the same class again, e.g. after a tap on the current item,
                        // reloads nothing.
                        if (currentClass != classId) {
                            currentClass = classId;
                            // Clearing before the cache read keeps the previous class's topics out
                            // of the grouping below.
                            categoryAdapter.clear();

                            // Runs before the topic loads, so the banner and lock flag follow the
                            // new class.
                            checkUnlockStatus(classId);

                            // Show the locally saved topics, grouped into their categories
                            for (TutTopic topic : tutTopicDao
                                    .getTutTopicsForClass(classId)) {
                                ArrayList<CategoryWithTopics> allCat = categoryAdapter
                                        .getAllItems();
                                boolean addCategory = true;

                                // Linear search for the topic's category by id. On a match the
                                // topic is appended unless one with the same id is already there,
                                // and the search stops.
                                for (int i = 0, size = allCat.size(); i < size; i++) {
                                    CategoryWithTopics category = allCat.get(i);
                                    boolean catIdMatches = category.getId() == topic
                                            .getCategoryId();

                                    if (catIdMatches) {
                                        addCategory = false;

                                        boolean addTopic = true;

                                        for (TutTopic t : category.getTopicList()) {
                                            if (t.getId() == topic.getId()) {
                                                addTopic = false;
                                                break;
                                            }
                                        }

                                        if (addTopic)
                                            categoryAdapter.getItem(i).getTopicList()
                                                    .add(topic);

                                        break;
                                    }
                                }

                                // A new category takes its topics from tutTopicDao.getAllTutTopics
                                // for that category id, so later topics already in that list are
                                // skipped by the id check.
                                if (addCategory) {
                                    Category category = tutCategoryDao
                                            .getTutCategory(topic.getCategoryId());

                                    categoryAdapter.add(new CategoryWithTopics(
                                            category.getId(), category.getNameBn(),
                                            category.getNameEn(), category.getPriority(),
                                            tutTopicDao.getAllTutTopics(
                                                    category.getId())));
                                }
                            }

                            // Sorts the list returned by getAllItems by priority, then notifies
                            // the adapter once.
                            Collections.sort(categoryAdapter.getAllItems(),
                                    priorityComparator);
                            categoryAdapter.notifyDataSetChanged();

                            // The server load comes after the cache read, so cached topics show
                            // first, and loadTopics sees the count just built.
                            loadTopics(classId);
                        }
                    }

                    @Override
                    public void onScrolling() {
                    }
                });
        // e.g. a saved class of 8 opens at position 3.
        categoryCoverFlow.scrollToPosition(classToIndex());
    }

    private void onCategorySelected(ClassCoverItem classCoverItem) {
        // Scrolls to the tapped item before any class is shown, or when it is not the current class.
        if (currentClass < 1 || currentClass != classCoverItem.getClassValue())
            categoryCoverFlow.scrollToPosition(classCoverItem.getPosition());
    }

    /**
     * The saved day count gives an immediate banner. The server's answer for the same class then
     * overrides it when it arrives with result 1.
     */
    private void checkUnlockStatus(final int classId) {
        if (!loggedIn) return;

        int daysLeft = UserPrefs.getDaysLeft(this, classId);

        // Zero or fewer days locks; e.g. 0 locks, while 1 shows "1 more days".
        if (daysLeft < 1) lockClass(classId);
        else showUnlockedNotice(classId, daysLeft);

        ApiClient.getRequest(this, "/wildcard/check?class=" + classId,
                (result, responseBody) -> handleUnlockStatusResponse(classId, result, responseBody),
                false,
                null);
    }

    /**
     * Only result 1 is acted on; other results keep the state set from the saved day count. A
     * missing left field reads as 0 and locks the class.
     */
    private void handleUnlockStatusResponse(int classId, int result, String responseBody) {
        if (result == 1) {
            try {
                JSONObject jsonObject = new JSONObject(responseBody).getJSONObject("data");
                if (jsonObject != null) {
                    int left = AppUtils.getIntJ(jsonObject, "left", 0);

                    if (left < 1) lockClass(classId);
                    else showUnlockedNotice(classId, left);
                } else lockClass(classId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void showUnlockedNotice(int classId, int daysLeft) {
        // Both callers pass at least one day, so this clears locked and stores the unlocked state
        // for classId.
        locked = daysLeft < 1;
        UserPrefs.setClassLocked(this, classId, locked);
        lockedClass = classId;

        unlockNoticeView.setVisibility(View.VISIBLE);
        unlockNoticeView.setText("Class unlocked for " + daysLeft + " more days.");
        unlockNoticeView.setBackgroundColor(ContextCompat.getColor(this, R.color.material_orange800));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            unlockNoticeView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_lock_open_white_24dp, 0, 0, 0);
        } else {
            unlockNoticeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lock_white_24dp, 0, 0, 0);
        }
    }

    /**
     * Replaces the adapter's contents with the server list, dropping the cached rows shown before,
     * and updates the empty-state text from the new count.
     */
    private void showCategories(ArrayList<CategoryWithTopics> categories) {
        categoryAdapter.clear();
        categoryAdapter.addAll(categories);
        noItemView.setVisibility(categoryAdapter.getItemCount() < 1 ? View.VISIBLE
                : View.GONE);
    }

    /**
     * Inverse of classToIndex over cover-flow positions: 0 to 5 map to classes 5, 6, 7, 8, 10 and
     * 12, and any other index, including 6, maps to 20.
     */
    private int indexToClass(int index) {
        if (index == 0) return 5;
        if (index == 1) return 6;
        if (index == 2) return 7;
        if (index == 3) return 8;
        if (index == 4) return 10;
        if (index == 5) return 12;

        return 20;
    }

    private int classToIndex() {
        return classToIndex(UserPrefs.getUserClass(this));
    }

    /**
     * Classes 9 and 11 have no cover item, so they and any unknown or unset value fall to index 6,
     * the Mentor item with class value 20.
     */
    private int classToIndex(int userClass) {
        if (userClass == 5) return 0;
        if (userClass == 6) return 1;
        if (userClass == 7) return 2;
        if (userClass == 8) return 3;
        if (userClass == 10) return 4;
        if (userClass == 12) return 5;

        return 6;
    }

    /**
     * Each item carries its position, class value, a Bengali or English label chosen by isBengali,
     * and a colour. Positions equal list indices, which the scroll listener and classToIndex rely
     * on.
     */
    private ArrayList<ClassCoverItem> buildClassItems() {
        ArrayList<ClassCoverItem> tutCategories = new ArrayList<>();

        tutCategories.add(new ClassCoverItem(0, 5, isBengali ? "৫ম" : "V",
                R.color.bg_class_5));
        tutCategories.add(
                new ClassCoverItem(1, 6, isBengali ? "৬ষ্ঠ" : "VI", R.color.bg_class_6));
        tutCategories.add(new ClassCoverItem(2, 7, isBengali ? "৭ম" : "VII",
                R.color.bg_class_7));
        tutCategories.add(new ClassCoverItem(3, 8, isBengali ? "৮ম" : "VIII",
                R.color.bg_class_8));
        tutCategories.add(new ClassCoverItem(4, 10, isBengali ? "এস.এস.সি." : "SSC",
                R.color.bg_class_ssc));
        tutCategories.add(new ClassCoverItem(5, 12, isBengali ? "এইচ.এস.সি." : "HSC",
                R.color.bg_class_hsc));
        tutCategories.add(new ClassCoverItem(6, 20, isBengali ? "মেন্টর" : "Mentor",
                R.color.bg_class_mentor));

        return tutCategories;
    }

    private void loadTopics(final int classId) {
        final String URL = AppConstants.baseUrl + "/v2/topic/all?class=" + classId + "&";
        Logger.d(TAG, "Hitting the URL: " + URL);

        // The fourth argument is true only when the cache read produced no categories, and loading
        // changes go to setLoading.
        ApiClient.getRequest(this,
                URL,
                (result, responseBody) -> handleTopicResponse(classId, result, responseBody),
                categoryAdapter.getItemCount() < 1,
                loading -> setLoading(loading),
                isGuestAllowed());
    }

    /**
     * The empty-state text shows only once loading has ended and the adapter has no categories.
     */
    private void setLoading(boolean loading) {
        loadingIndicator.setVisibility(loading ? View.VISIBLE : View.GONE);
        noItemView.setVisibility(!loading && categoryAdapter.getItemCount() < 1 ? View.VISIBLE
                : View.GONE);
    }

    /**
     * The loader is hidden first in every outcome. A result other than 1, or a body without a data
     * array, shows the server's msg text instead.
     */
    private void handleTopicResponse(int classId, int result, String responseBody) {
        loadingIndicator.setVisibility(View.GONE);

        Logger.i(TAG, "v2 Response got: " + responseBody);
        if (result == 1) {
            try {
                JSONObject jsonObject = new JSONObject(responseBody);
                JSONArray jsonCategoryList = jsonObject.getJSONArray("data");

                loadCategoriesAsync(classId, jsonCategoryList);
            } catch (JSONException e) {
                e.printStackTrace();

                showServerWarning(responseBody);
            }
        } else showServerWarning(responseBody);
    }

    /**
     * Parsing and sorting run off the UI thread; the callback posts the result back, and it is
     * shown only while its class is still the current one.
     */
    private void loadCategoriesAsync(int classId, JSONArray jsonCategoryList) {
        Callback<ArrayList> callback = categories -> runOnUiThread(() -> {
            // e.g. class 6 is requested and the user scrolls to 7 before it parses: the class 6
            // list is not shown, though parseCategories still saves it.
            if (classId == currentClass) showCategories(categories);
        });
        new Thread(() -> parseCategories(classId, jsonCategoryList, callback)).start();
    }

    private int getSelectedClass() {
        // Maps the cover flow's current position back to a class value.
        return indexToClass(categoryCoverFlow.getScrollPosition());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_tut_list;
    }

    @Override
    protected Toolbar getToolBar() {
        return findViewById(R.id.toolbar);
    }

    @Override
    protected SpannableString getPageTitle() {
        return SpannableString.valueOf(getString(R.string.txt_title_e_learning));
    }

    /**
     * Guests may open this screen; only the actions that call ensureLoggedIn ask for log-in.
     */
    @Override
    protected boolean isGuestAllowed() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Records a page view under this class's simple name on each resume.
        AppUtils.trackPage((DurbinApplication) getApplication(), getClass().getSimpleName());
    }
}

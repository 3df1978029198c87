/*
 * Shows the user's subjects for their class and group and, in a sliding side panel, the chapters
 * of the chosen subject, from which an MCQ or grammar exam starts with the chosen question count
 * and difficulty. onCreate reads class and group from preferences, or asks for them through
 * chained pickers, and then setupContent fills both lists. Subject and chapter lists are first
 * shown from the local database and then refreshed over the network, and each response is written
 * back to the database. The panel's slide animations, the back button and closeChapterPanel share
 * two kinds of state: the panel's visibility and expand state, and the subject rows' selected and
 * name-shown flags.
 */
package org.welletra.DurbinStudent.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.adapter.CareerAdapter2;
import org.welletra.DurbinStudent.adapter.SubjectListAdapter;
import org.welletra.DurbinStudent.config.AppConstants;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.database.ChapterDao;
import org.welletra.DurbinStudent.database.SubjectDao;
import org.welletra.DurbinStudent.listener.ResponseListener;
import org.welletra.DurbinStudent.network.ApiClient;
import org.welletra.DurbinStudent.model.ChapterItem;
import org.welletra.DurbinStudent.model.SubjectItem;
import org.honorato.multistatetogglebutton.MultiStateToggleButton;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SSSubjectListSliding extends BaseActivity {

    private final static String logTag = SSSubjectListSliding.class.getSimpleName();

    /**
     * Static, so every instance shares it; each onCreate resets it from the language preference,
     * and it is read when the chosen chapter's name is shown.
     */
    private static boolean isBanglaLanguage = false;
    private FloatingActionButton fabBackChapterList, fabStartMcqExam;
    private Button btnStartExam;
    private RecyclerView subjectListView;
    private TextView chapterNameView;
    private AVLoadingIndicatorView loadingIndicator;

    /**
     * Exam options sent with each chapter exam; initExamOptionToggles resets them to 10 questions
     * and level 1, and the toggle listeners update them after that.
     */
    private int difficultyLevel, numMcqQuestions;
    /**
     * Both stay -1 until onCreate reads the preferences; the pickers overwrite them when the
     * stored class is not valid.
     */
    private int userClass = -1, userGroup = -1;
    private SubjectDao subjectStore;
    /**
     * Created lazily by loadChapters before any chapter request is sent, so onChaptersResponse can
     * use it.
     */
    private ChapterDao chapterStore;

    private SubjectListAdapter subjectAdapter;
    private CareerAdapter2 chapterAdapter;
    private SlidingUpPanelLayout slidingPanel;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_sliding_subject_list;
    }

    @Override
    protected SpannableString getPageTitle() {
        return new SpannableString(getString(R.string.txt_title_exam));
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
        // Back steps out one layer at a time: an expanded chapter sheet collapses first, then a
        // visible chapter panel slides away, and only then does the activity handle back as usual.
        if (slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            slidingPanel.
                    setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (slidingPanel.getVisibility() == View.VISIBLE) {
            closeChapterPanel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any stored value other than 0 selects Bangla names, including the -1 that the settings
        // screen stores for its default choice.
        isBanglaLanguage = UserPrefs.getLangSettings(this) != 0;

        slidingPanel = findViewById(R.id.suplQSelector);
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

        chapterNameView = findViewById(R.id.tvChapterNameSS);

        loadingIndicator = findViewById(R.id.pbarLoading);
        loadingIndicator.setVisibility(View.GONE);

        subjectListView = findViewById(R.id.rvSubjectList);
        fabStartMcqExam = findViewById(R.id.fabStartMcqExamSS);
        btnStartExam = findViewById(R.id.btnStartExam);
        fabBackChapterList = findViewById(R.id.fabBackChapterList);
        fabBackChapterList.setVisibility(View.GONE);

        userClass = UserPrefs.getUserClass(this);
        userGroup = UserPrefs.getUserGroup(this);

        // setupContent queries by userClass and userGroup, so a stored valid class goes straight
        // to it; otherwise the class picker, and for classes with groups the group picker, must
        // finish first.
        if (AppUtils.isUserClassValid(userClass)) {
            setupContent(this);
        } else {
            showClassPicker();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.trackPage((DurbinApplication) getApplication(), getClass().getSimpleName());
    }

    /**
     * Slides the chapter panel in when isOpen is true and out otherwise. Opening while the panel
     * is already visible means another subject was tapped, so animateHidePanel replays an
     * out-and-in slide instead. When opening ends, subject names are hidden and the back FAB fades
     * in; when closing starts, names return and the FAB fades out.
     */
    private void animatePanel(boolean isOpen) {
        if (slidingPanel.getVisibility() == View.VISIBLE && isOpen) {
            animateHidePanel();
            return;
        }

        slidingPanel.setVisibility(View.VISIBLE);

        Animation anim = AnimationUtils.loadAnimation(this,
                isOpen ? R.anim.slide_in_from_right :
                        R.anim.slide_out_to_right);
        slidingPanel.startAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (!isOpen) {
                    setSubjectNamesVisible(true);

                    if (fabBackChapterList.getVisibility() == View.VISIBLE) {
                        fabBackChapterList.startAnimation(AnimationUtils
                                .loadAnimation(SSSubjectListSliding.this, R.anim.fab_out));
                        fabBackChapterList.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility is settled only when the animation ends, so the panel stays drawn for
                // the whole slide out before becoming GONE.
                slidingPanel.setVisibility(isOpen ? View.VISIBLE : View.GONE);
                if (isOpen) {
                    setSubjectNamesVisible(false);
                    if (fabBackChapterList.getVisibility() == View.GONE) {
                        fabBackChapterList.startAnimation(AnimationUtils
                                .loadAnimation(SSSubjectListSliding.this, R.anim.fab_in));
                        fabBackChapterList.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Plays a slide-out and then a slide-in on the visible panel, collapsing an expanded chapter
     * sheet first. Subject names show and the list background turns transparent at the start; 450
     * ms after the slide-in begins, the dimmed background is restored.
     */
    private void animateHidePanel() {
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        Animation anim = AnimationUtils.loadAnimation(this,R.anim.slide_out_to_right);
        slidingPanel.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setSubjectNamesVisible(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation inAnim = AnimationUtils.loadAnimation(SSSubjectListSliding.this,R.anim.slide_in_from_right);
                slidingPanel.startAnimation(inAnim);
                subjectListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        subjectListView.setBackgroundColor(AppUtils.getColor(SSSubjectListSliding.this, R.color.black_20_percent));
                    }
                }, 450);
            }
        });
    }

    /**
     * Cancels the dialog; the view argument lets it be called straight from a click lambda.
     */
    private static void dismissDialog(final Dialog alertDialog, View v) {
        alertDialog.cancel();
    }

    /**
     * isChapterLoading carries isDataExists, so the spinner changes only when no cached chapters
     * were shown, and a background refresh behind an open panel does not flash it.
     */
    private void toggleLoading(boolean isChapterLoading, boolean isVisible) {
        if (!isChapterLoading) {
            loadingIndicator.setVisibility(isVisible ?
                    View.VISIBLE : View.GONE);
        }
    }

    private void loadChapters(final SubjectItem subject) {
        if (chapterStore == null) {
            chapterStore = new ChapterDao(SSSubjectListSliding.this);
        }

        ArrayList<ChapterItem> chapters = chapterStore
                .getChapterList(subject.getId());

        // More than two cached chapters are needed to show the cache at once. With zero, one or
        // two, the panel waits for the network response. For example, 5 cached chapters open the
        // panel now, and the later response only updates the database.
        final boolean isDataExists = chapters != null && chapters.size() > 2;
        if (isDataExists) {
            showChapters(subject, chapters);
        }

        final String subUrl = "/chapter/list?subject_id=" + subject.getId() + "&";
        // The response handler and the loading callback both capture isDataExists, so each knows
        // whether the cache was already shown.
        ApiClient.getRequest(this, subUrl,
                (status, response) -> onChaptersResponse(subject, isDataExists, status, response),
                Request.Priority.NORMAL,
                true, !isDataExists, isLoading -> toggleLoading(isDataExists, isLoading), isGuestAllowed());
    }

    /**
     * Model tests always start at difficulty level 1, whatever the toggles hold, and open only for
     * a logged-in user.
     */
    private void openModelTest(int subId) {
        if (!isLoginRequired()) {
            Intent modelTestActivity = new Intent(SSSubjectListSliding.this,
                    SSEnglishModelTest.class);
            modelTestActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            modelTestActivity.putExtra("difficulty_level", 1);
            modelTestActivity.putExtra("subject_id", subId);
            startActivity(modelTestActivity);
        }
    }

    private void showMarksDistributionDialog() {
        try{
            Dialog dialog = new Dialog(this,R.style.AppTheme_DialogTheme);
            dialog.setContentView(R.layout.dialog_mcq_marks_distribution);

            dialog.findViewById(R.id.tvTitleDialog).setOnClickListener(v -> dismissDialog(dialog,v));
            UiUtils.setDialogThemes(dialog);
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Replaces the chapter list, marks only the tapped subject as selected and slides the panel
     * open. If no row's id matches, selectedItemIdx stays 0 and the first subject is marked.
     */
    private void showChapters(SubjectItem subject, ArrayList<ChapterItem> chapterList) {
        chapterAdapter.clear();
        chapterAdapter.addUniquely(chapterList);

        int totalSubjects = subjectAdapter.getItemCount();
        int selectedItemIdx = 0;
        for (int idx = 0; idx < totalSubjects; idx++) {
            subjectAdapter.getItem(idx).setSelected(false);
            if (subjectAdapter.getItem(idx).getId() == subject.getId()) {
                selectedItemIdx = idx;
            }
        }
        subjectAdapter.getItem(selectedItemIdx).setSelected(true);
        subjectAdapter.notifyDataSetChanged();

        //Open up the panel sliding
        animatePanel(true);
    }

    /**
     * Expanding shows the chapter's name and stores the chapter as the tag of both start controls,
     * where startChapterExam later reads it; collapsing leaves the previous tags in place.
     */
    private void setChapterPanel(ChapterItem chapter, boolean isExpand) {
        if (isExpand) {
            slidingPanel.
                    setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            chapterNameView.setText(chapter.getName(isBanglaLanguage));

            fabStartMcqExam.setTag(chapter);
            btnStartExam.setTag(chapter);
        } else {
            slidingPanel.
                    setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * Finishes the activity when the class dialog is cancelled without a valid class, because the
     * screen cannot load subjects without one.
     */
    private void onClassDialogCancel(DialogInterface dialog) {
        if (!AppUtils.isUserClassValid(userClass)) {
            finish();
        }
    }

    private void onClassSelected(DialogInterface dialog, int which) {
        // which indexes AppConstants.classLevels, the labels shown in the dialog, and also
        // classLevelNumbers here, so the two arrays must stay in the same order. Classes without
        // groups use group 0.
        userClass = AppConstants.classLevelNumbers[which];
        if (AppUtils.isUserClassHasGroup(userClass)) {
            showGroupPicker();
        } else {
            userGroup = 0;
            setupContent(this);
        }
        dialog.dismiss();
    }

    private void showClassPicker() {
        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(this);
        alertDialogBuilder.setItems(AppConstants.classLevels,
                (dialog, which) -> onClassSelected(dialog, which));

        AlertDialog alertDialog = alertDialogBuilder.create();
        UiUtils.setDialogThemes(alertDialog);

        // Back and outside touches cannot close the picker, so the user must pick a class; the
        // cancel listener still finishes the activity if the dialog is cancelled another way with
        // no valid class.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnCancelListener(this::onClassDialogCancel);
        alertDialog.show();

    }

    private void showGroupPicker() {
        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(this);
        alertDialogBuilder.setItems(AppConstants.streams,
                (dialog, which) -> onGroupSelected(dialog, which));

        AlertDialog alertDialog = alertDialogBuilder.create();
        UiUtils.setDialogThemes(alertDialog);

        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnCancelListener(this::checkGroupOrExit);
        alertDialog.show();
    }

    /**
     * On cancel, continues only with a valid group; otherwise the activity closes.
     */
    private void checkGroupOrExit(DialogInterface dialog) {
        if (!AppUtils.isUserGroupValid(userGroup)) {
            finish();
        } else {
            setupContent(this);
        }
    }

    private void onGroupSelected(DialogInterface dialog, int which) {
        // Uses the same index pairing as the class picker: which selects a label from streams in
        // the dialog and the matching id from streamIds here.
        userGroup = AppConstants.streamIds[which];
        if (!AppUtils.isUserGroupValid(userGroup)) {
            finish();
        } else {
            setupContent(this);
        }
        dialog.dismiss();
    }

    /**
     * Order matters here. The subject adapter is filled from the database before
     * closeChapterPanel, which iterates it, and before loadSubjects, which checks its count to
     * decide whether cached data exists. The chapter adapter starts empty and is filled by
     * showChapters.
     */
    private void setupContent(Activity activity) {

        initExamOptionToggles();

        subjectListView.setLayoutManager(new LinearLayoutManager(activity));
        subjectStore = new SubjectDao(activity);

        ArrayList<SubjectItem> cachedSubjects = subjectStore
                .getSubjectList(userClass, userGroup);
        Logger.i(logTag, "Total subjects retrieved from DB: " + cachedSubjects.size());

        subjectAdapter = new SubjectListAdapter(activity, cachedSubjects,
                (item, holder) ->onSubjectItemClick(item, holder));
        // Zero change duration makes changed subject rows update without a change animation.
        subjectListView.getItemAnimator().setChangeDuration(0);
        subjectListView.setAdapter(subjectAdapter);

        RecyclerView chapterListView = findViewById(R.id.rvChapterList);
        assert chapterListView != null;

        chapterListView.setLayoutManager(new LinearLayoutManager(activity));
        chapterListView.getItemAnimator().setChangeDuration(0);

        chapterAdapter = new CareerAdapter2(activity, new ArrayList<>(),
                (item, holder) -> onChapterItemClick(item, holder));
        chapterListView.setAdapter(chapterAdapter);

        fabStartMcqExam.setOnClickListener(view -> onStartExamFabClick(view));
        btnStartExam.setOnClickListener(view -> onStartExamButtonClick(view));
        fabBackChapterList.setOnClickListener(view -> onBackToSubjectsClick(view));
        findViewById(R.id.tvMarkCriteria).setOnClickListener(view -> onMarkCriteriaClick(view));

        closeChapterPanel();
        loadSubjects(userClass, userGroup);
    }

    private void onMarkCriteriaClick(View view) {
        showMarksDistributionDialog();
    }

    private void onStartExamButtonClick(View view) {
        startChapterExam((ChapterItem) view.getTag());
    }

    /**
     * Toggle index 0 maps to level 1, index 1 to level 2, and so on.
     */
    private void setDifficulty(int idx) {
        this.difficultyLevel = idx + 1;
    }

    /**
     * The toggle index maps to steps of ten questions: 0 gives 10, 1 gives 20, 2 gives 30.
     */
    private void setNumQuestions(int idx) {
        this.numMcqQuestions = (idx * 10) + 10;
    }

    private void initExamOptionToggles() {
        MultiStateToggleButton mstb;

        mstb = findViewById(R.id.mstbNumMcq);
        assert mstb != null;

        mstb.setValue(0);
        // The field is set next to the toggle so the two match at index 0 even before any listener
        // fires.
        this.numMcqQuestions = 10;
        mstb.setOnValueChangedListener(idx -> setNumQuestions(idx));

        mstb = findViewById(R.id.mstbDifficultiesMcq);
        assert mstb != null;

        mstb.setValue(0);
        this.difficultyLevel = 1;
        mstb.setOnValueChangedListener(idx -> setDifficulty(idx));
    }

    private void onSubjectItemClick(SubjectItem item, RecyclerView.ViewHolder holder) {
        // Type 1 subjects are model tests and skip the chapter panel; every other type loads
        // chapters.
        if (item.getType() == 1) {
            closeChapterPanel();
            openModelTest(item.getId());
        } else {
            loadChapters(item);
        }
    }

    private void onChapterItemClick(ChapterItem item, RecyclerView.ViewHolder holder) {
        // Only chapter types 0 and 1 open the start sheet; taps on any other type do nothing.
        if (item.getChapterType() == 0 ||
                item.getChapterType() == 1) {
            setChapterPanel(item, true);
        }
    }

    // Shows the indicator only while the subject list is still empty
    private void setLoadingVisible(boolean isChapterLoading, boolean isVisible) {
        loadingIndicator.setVisibility(isChapterLoading ?
                (isVisible ? View.VISIBLE : View.GONE) :
                View.GONE);
    }

    /**
     * Type 1 chapters open the grammar activity and all others the MCQ exam, and both receive the
     * current question count, difficulty and chapter id. A null tag means no chapter has been
     * expanded yet, so it is only logged.
     */
    private void startChapterExam(ChapterItem chapter) {
        if (!isLoginRequired()) {
            if (chapter != null) {
                Intent mcqIntent;
                if (chapter.getChapterType() == 1) {
                     mcqIntent = new Intent(SSSubjectListSliding.this,
                             SSEngGrammarActivity.class);
                } else {
                     mcqIntent = new Intent(SSSubjectListSliding.this,
                                   SSMcqExam.class);
                }
                    mcqIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mcqIntent.putExtra("num_mcq_questions", numMcqQuestions);
                    mcqIntent.putExtra("difficulty_level", difficultyLevel);

                    Logger.i(logTag, "FAB Tag got as Chapter: " + chapter.toString());
                    mcqIntent.putExtra("chapter_id", chapter.getId());
                    startActivity(mcqIntent);
            } else {
                Logger.e(logTag, "NULL Chapter got from the FAB Tag");
            }
        }
    }

    /**
     * Status 1 means success: the chapters under data.data are parsed with the subject id, saved,
     * and shown only if the cache was not already displayed. Any other status, or JSON that does
     * not parse, falls through to the error snackbar.
     */
    private void onChaptersResponse(SubjectItem subject, boolean isDataExists, int status,
                                    String response) {
        loadingIndicator.setVisibility(View.GONE);
        try {
            if (status == 1) {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray chapterJsonArray = jsonObject.getJSONObject("data")
                        .getJSONArray("data");
                ArrayList<ChapterItem> chapterList = ChapterItem
                        .parseChapterList(chapterJsonArray, subject.getId());
                chapterStore.insertAllChapters(chapterList);

                if (!isDataExists) {
                    showChapters(subject, chapterList);
                }
                return;
            }
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        showLoadError("Error getting the chapter list!");
    }

    private void onStartExamFabClick(View view) {
        startChapterExam((ChapterItem) view.getTag());
    }

    private void onBackToSubjectsClick(View view) {
        closeChapterPanel();
    }

    /**
     * When nobody is logged in, returns true after showing a toast and opening the login screen,
     * so callers start nothing.
     */
    private boolean isLoginRequired() {
        if (!UserPrefs.isLoggedIn(this)) {
            UiUtils.showToastLong(this, "Please log-in to continue.");
            startActivity(new Intent(this, AccessActivity.class));
            return true;
        }
        return false;
    }

    /**
     * Messages that are null or shorter than two characters are replaced by the generic error
     * text, so an empty server msg still shows something.
     */
    private void showLoadError(String message) {
        UiUtils.showErrorSnackBar(this, (message == null || message.length() < 2) ?
                "Error in loading! Please try again later ..." : message);
    }

    /**
     * Hides names while the chapter panel covers the list and dims the list with 20 percent black;
     * showing them makes the background transparent again.
     */
    private void setSubjectNamesVisible(boolean isVisible) {
        int totalSubjects = subjectAdapter.getItemCount();
        for (int idx = 0; idx < totalSubjects; idx++) {
            subjectAdapter.getItem(idx).setNameToShow(isVisible);
        }
        subjectAdapter.notifyDataSetChanged();
        subjectListView.setBackgroundColor(AppUtils.getColor(this,
                isVisible ? R.color.transparent : R.color.black_20_percent));
    }

    /**
     * Slides the panel out if it is visible, then clears every subject's selection and shows its
     * name again. The null check covers slidingPanel only, so subjectAdapter must already exist
     * when this runs.
     */
    private void closeChapterPanel() {
        if (slidingPanel != null) {
            if (slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
                slidingPanel
                        .setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
            if (slidingPanel.getVisibility() == View.VISIBLE) {
                animatePanel(false);
            }
        }

        int totalSubjects = subjectAdapter.getItemCount();
        for (int idx = 0; idx < totalSubjects; idx++) {
            subjectAdapter.getItem(idx).setSelected(false);
            subjectAdapter.getItem(idx).setNameToShow(true);
        }
        subjectAdapter.notifyDataSetChanged();
    }

    private void loadSubjects(int classId, int groupId) {
        // One cached subject is enough to count as existing data, which keeps the spinner hidden
        // during the refresh.
        final boolean isDataExists = subjectAdapter.getItemCount() >= 1;

        ApiClient.getRequest(this, AppConstants.baseUrl +
                "/subject/list?class=" +
                classId + "&group=" + groupId, new ResponseListener() {
                    @Override
                    public void onResponse(int status, String response) {
                        loadingIndicator.setVisibility(View.GONE);
                        try {
                            // The body is parsed before the status check so a failure message can
                            // be read from its msg field; a body that is not JSON lands in the
                            // catch.
                            JSONObject jsonObj = new JSONObject(response);
                            if (status == 1) {
                                JSONArray jsonArray = jsonObj.getJSONObject("data")
                                        .getJSONArray("data");
                                ArrayList<SubjectItem> subjectList = SubjectItem
                                        .parseSubjectItems(jsonArray, classId, groupId);

                                if (subjectStore == null) {
                                    subjectStore = new SubjectDao(SSSubjectListSliding.this);
                                }
                                // Every parsed subject is saved to the database, but only those
                                // whose group equals groupId or is 0 are added to the visible list
                                // through addUniquely.
                                for (SubjectItem item : subjectList) {
                                    int subGroup = item.getSubjectGroup();
                                    if (subGroup == groupId || subGroup == 0) {
                                        subjectAdapter.addUniquely(item);
                                    }
                                    subjectStore.insertSubject(item);
                                }
                            } else {
                                showLoadError(jsonObj.getString("msg"));
                            }
                        } catch (JSONException exp) {
                            exp.printStackTrace();
                            showLoadError("Error getting the subject list :(");
                        }
                    }
                }, Request.Priority.NORMAL,
                true, !isDataExists, isLoading -> setLoadingVisible(!isDataExists, isLoading), isGuestAllowed());
    }
}

/*
 * Lets the user write a question for their class forum and shows the class's posts in a list.
 * onViewCreated loads an interstitial ad, wires the form in bindViews, fills the adapter with
 * posts cached in PostStorage for the user's class, fetches the subject list and requests the next
 * post page. The post button runs validateAndSubmit, then a confirmation dialog, then submitPost,
 * which locks the form while postQuestion sends the request; onQuestionPosted unlocks it and
 * resets it on success. A picture chosen in GetPic reaches processCapturedPic either from
 * onActivityResult or from a fixed temp path in onResume, and ends up as the Base64 string in
 * picBase64. currentPage is shared by both swipe directions and updated by each list response.
 */
package org.welletra.DurbinStudent.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.CallbackManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.activity.GetPic;
import org.welletra.DurbinStudent.activity.TutorialList;
import org.welletra.DurbinStudent.adapter.PostAdapter;
import org.welletra.DurbinStudent.config.AppConstants;
import org.welletra.DurbinStudent.config.AppUtils;
import android.util.Base64;
import org.welletra.DurbinStudent.config.ImageLoader;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.database.PostStorage;
import org.welletra.DurbinStudent.listener.Callback;
import org.welletra.DurbinStudent.listener.InternetListener;
import org.welletra.DurbinStudent.listener.ResponseListener;
import org.welletra.DurbinStudent.forum.PostActions;
import org.welletra.DurbinStudent.network.ApiClient;
import org.welletra.DurbinStudent.model.Post;
import org.welletra.DurbinStudent.model.SubjectItem;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyClassPostsFragment extends Fragment {

    private static final String LOG_TAG = "y";

    /**
     * Created once per fragment instance and kept when the view is recreated; passed to
     * PostAdapter and given every activity result.
     */
    private CallbackManager callbackManager;
    private PostAdapter postAdapter;
    private SwipyRefreshLayout refreshLayout;
    private RecyclerView postList;
    private InterstitialAd interstitialAd;
    private SubjectItem selectedSubject;
    private ArrayList<SubjectItem> subjects;
    /**
     * Base64 text of the chosen picture, or "" when none; sent as the "image" parameter and
     * checked (length > 10) when deciding whether to re-expand the preview.
     */
    private String picBase64;
    private ImageView picView;
    private boolean isEnglishLang;
    private boolean userVisible, viewReady = false;
    /**
     * Page the server last confirmed. onViewCreated does not reset it, so a recreated view
     * requests the page after the last one loaded instead of page 1.
     */
    private int currentPage;
    /**
     * Set when the picker is launched and cleared only in onResume, after the fixed temp file has
     * been processed.
     */
    private boolean picPending = false;

    public static MyClassPostsFragment newInstance() {
        MyClassPostsFragment fragment = new MyClassPostsFragment();
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result, including canceled ones, is handed to the callback manager before the
        // fragment's own handling.
        if(callbackManager!=null){
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        Logger.i(LOG_TAG,"onActivityResult : result="+resultCode+", request="+requestCode);

        // Non-OK results stop here without clearing picPending, so onResume still tries the fixed
        // temp file afterwards.
        if(resultCode!=Activity.RESULT_OK){
            return;
        }
        // An exception in either branch, such as one from a null data intent, is only printed and
        // does not reach the fragment.
        try {
            // 100 is the request code openPicPicker uses; the path of the temporary picture
            // arrives in the "TEMP_PIC_PATH" extra.
            if (requestCode == 100) {
                String tempPicFileFromCamera = data.getStringExtra("TEMP_PIC_PATH");
                Logger.d(LOG_TAG,"Temp. pic. file got as : "+tempPicFileFromCamera);
                processCapturedPic(tempPicFileFromCamera);

            }

            else if(requestCode==110){
                // Request 110 returns an edited post under "updated_post"; the adapter replaces
                // the entry at the index getIndexOf finds for it.
                Logger.w(LOG_TAG, "Post update acked : " + data.toString());
                Post updatedPost = (Post) data.getSerializableExtra("updated_post");
                Logger.v(LOG_TAG, "Updated post: " + updatedPost);
                if (updatedPost != null) {
                    int positionInList = postAdapter.getIndexOf(updatedPost);
                    postAdapter.update(positionInList, updatedPost);
                }
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_sn_my_q, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.i(LOG_TAG,"onResume : picFlag = "+picPending);
        if(picPending){
            // Reads a fixed path under AppConstants.baseDir rather than an intent extra; clearing
            // the flag afterwards limits this to once per picker launch.
            processCapturedPic(AppConstants.baseDir.getAbsolutePath()+"/you_take_temp.png");
            picPending = false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewReady = false;

        //  ====================variable initialization====================
        final Activity act = getActivity();

        loadInterstitialAd(act);

        //  ====================initialize values & view====================
        isEnglishLang = UserPrefs.getLangSettings(act)==1;
        // Drops any picture left over from a previous view of this fragment.
        picBase64 = "";
        bindViews(view);

        // ====================initialize recycler view + adapter====================
        postList = view.findViewById(R.id.rvMyClassPosts);
        // Both scroll directions are disabled, and together with setNestedScrollingEnabled(false)
        // the list never scrolls by itself.
        postList.setLayoutManager(new LinearLayoutManager(act) {
            public boolean canScrollVertically() {
                return false;
            }

            public boolean canScrollHorizontally() {
                return false;
            }
        });
        // A zero change duration makes in-place updates, such as the one from request 110, redraw
        // without an animation.
        postList.getItemAnimator().setChangeDuration(0);
        postList.setNestedScrollingEnabled(false);
        // prepare adapter with post list
        int classNum = UserPrefs.getUserClass(getActivity());
        if(callbackManager==null){
            callbackManager = CallbackManager.Factory.create();
        }
        // Starts from the posts cached for the user's class, so rows appear before the server
        // responds.
        postAdapter = new PostAdapter(act, new PostStorage(getActivity()).getOwnPostList(classNum), callbackManager);
        // pass it to recycler view
        postList.setAdapter(postAdapter);

        //  ============swipy refresh layout (For bi-directional load) ================
        refreshLayout = view.findViewById(R.id.srlMyClassPosts);
        // Both edges trigger loads; onRefreshDirection maps the bottom to the next page and the
        // top to page 1.
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        refreshLayout.setOnRefreshListener(
                (direction)->{
                onRefreshDirection(direction);
            });

        //  ============load subject list from server with application's class num ================
        PostActions.syncSubjectListForPosting(
                act,
                UserPrefs.getUserClass(act),
                UserPrefs.getUserGroup(act),
                this::setSubjects
        );

        //  ================load post list from server with application's class num================
        loadPostPage(currentPage+1);
    }


    //  =================== initialization ======================

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Read by loadPostPage, which shows a progress bar only while the adapter is empty and
        // this is true.
        userVisible = visible;
    }


    //  =================== event handling ======================

    private void setRefreshing(boolean hasInternet) {
        refreshLayout.setRefreshing(hasInternet);
    }

    private void scheduleTutorial() {
        // Waits 750 ms before the tutorial dialog; this is called only from the ad's close
        // callback.
        new Handler().postDelayed(this::showTutorialDialog, 750);
    }

    //  --------------------dialog & picker opening--------------------

    private void showTutorialDialog(){
        Activity act = getActivity();
        String rateName = getString(R.string.app_name);
        String feature = getString(R.string.txt_title_e_learning);

        UiUtils.showDialog(act, TutorialList.class, R.drawable.emo_smile_excited, "Would you like to make your concept more clear & stronger by watching a video tutorial in " + rateName + "'s " + feature + " feature?");
    }

    private void openPicPicker(View view) {
        Intent intent = new Intent(getActivity(), GetPic.class);
        intent.putExtra("is_rect", true);
        intent.putExtra("is_to_crop", true);
        startActivityForResult(intent, 100);
        // Set after launching the picker, so the next onResume also decodes the fixed temp file.
        picPending = true;
        Logger.e(LOG_TAG, "is_rect = true && has just set picFlag = " + picPending);
    }

    private void showSubjectPicker(TextView target) {
        Activity activity = (Activity) getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Post Subject");

        // subjects is still null until the subject list from syncSubjectListForPosting arrives.
        if(subjects==null){
            subjects = new ArrayList<>();
        }

        int length = subjects.size();
        // The dialog always gets at least one entry: with 0 subjects the general subject is
        // inserted at index 0 and names gets size 1; with 4 subjects names gets 4.
        int size = length<1? 1 : length;
        int start = 0;

        // Adding the general subject if the list is empty
        if(length<1){
            subjects.add(start, PostActions.getGeneralSubject(getActivity()));
        }

        final String[] names = new String[size];
        while(start<size) {
            names[start] = subjects.get(start).getSubjectName(isEnglishLang);
            start++;
        }

        // Attaching the item list to the dialog
        builder.setItems(names, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int itemIndex) {
                // The clicked index maps straight into subjects because names was filled from it
                // in the same order.
                selectedSubject = subjects.get(itemIndex);

                target.setText(names[itemIndex]);
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
    }

    //  --------------------content loading & validations & result processing and show--------------------

    private void onRefreshDirection(SwipyRefreshLayoutDirection direction) {
        // A bottom pull loads the page after currentPage; a top pull asks for page 1 again and
        // merges it through addUniquely without clearing existing rows.
        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            loadPostPage(currentPage + 1);
        } else {
            loadPostPage(1);
        }
    }

    private void processCapturedPic(String tempPicFileFromCamera) {
        try {
            //  ================Prepare picture encoded to base64 string================

            Logger.d(LOG_TAG,"Temp. pic. file got as : "+tempPicFileFromCamera);

            //  Create a bitmap from the temporary file location
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // decodeFile returns null for a missing or undecodable file; the preview and picBase64
            // then stay as they were.
            final Bitmap profileBitmap = BitmapFactory.decodeFile(tempPicFileFromCamera, options);

            if (profileBitmap != null  && picView!=null) {
                picView.setImageBitmap(profileBitmap);
                picView.setVisibility(View.VISIBLE);

                //  ================Bitmap to Base64================
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 90 has no effect.
                profileBitmap.compress(Bitmap.CompressFormat.PNG, 90, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                // Flag 0 is Base64.DEFAULT, which inserts line breaks into the encoded text.
                picBase64 = Base64.encodeToString(byteArray, 0);

                ImageLoader.scaleImageViewToImage(getActivity(), picView, profileBitmap);
            }

            // Deleting cached picture after processing
            File cached = new File(tempPicFileFromCamera);
            // The temp file is deleted whether or not decoding worked; a failed delete only skips
            // the log line.
            if (cached.delete()) {
                Logger.i(LOG_TAG, "Cached image deleted: " + tempPicFileFromCamera);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private void submitPost(final Button postButton, Button subjectButton, ImageView addPicView, String title, final ProgressBar bar, EditText etTitle, LinearLayout layoutToCollapse) {
        // Snow3 dims the button texts while the form is locked; onQuestionPosted restores them
        // because postQuestion calls back for every status.
        final int color = AppUtils.getColor(getActivity(), R.color.Snow3);
        postButton.setEnabled(false);
        postButton.setTextColor(color);
        subjectButton.setEnabled(false);
        subjectButton.setTextColor(color);
        addPicView.setEnabled(false);

        // An empty title is sent and the typed text goes in as the body, so the question travels
        // under the "body" parameter.
        postQuestion("", title, bar, (success)->{
            onQuestionPosted(postButton, subjectButton, addPicView, etTitle, layoutToCollapse, success);
        });
    }

    private void onQuestionPosted(Button postButton, Button subjectButton, ImageView addPicView, EditText etTitle, LinearLayout layoutToCollapse, Boolean success) {
        Activity act = getActivity();
        // The post time is recorded after failed attempts as well as successful ones.
        UserPrefs.setPostTime(act);
        int color = AppUtils.getColor(act, R.color.Snow);
        postButton.setEnabled(true);
        postButton.setTextColor(color);
        subjectButton.setEnabled(true);
        subjectButton.setTextColor(color);
        addPicView.setEnabled(true);

        if(success){
            etTitle.setText("");
            subjectButton.setText("Subject");
            // Cleared so the next question needs a fresh pick; validateAndSubmit rejects a null
            // subject.
            selectedSubject = null;
            picBase64 = "";
            picView.setImageResource(R.drawable.banner_placeholder);

            AppUtils.collapse(picView);
            AppUtils.collapse(layoutToCollapse);

            UiUtils.showToastLong(act, "Your question is posted");
            if(this.postList !=null) {
                // Scrolls to position 0, where postQuestion inserted the new post.
                this.postList.postDelayed(this::scrollToTop, 350);
            }

            // Promt user for interested rating for app ...
            UiUtils.showRatingPrompt(act);

            // The ad is shown only if it has already loaded; the tutorial is scheduled only when
            // such an ad is closed.
            if(this.interstitialAd !=null && this.interstitialAd.isLoaded()){
                this.interstitialAd.show();
                // Showing tutorial picker dialog only when ad is presented
                this.interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        scheduleTutorial();
                    }
                });
            }
        }else {
            // postQuestion may already have shown a dialog or snackbar for the same failed status
            // before this warning.
            if(isVisible()){
                UiUtils.showWarningSnackBar(act, "Error in posting! Please try again later :(");
            }
        }

    }

    /**
     * Status 1 inserts the new post at the top. Status -3 means too few points, and -4 shows
     * nothing. Any other status shows the server message when it is longer than 3 characters,
     * otherwise a generic warning. The callback runs for every status.
     */
    private void postQuestion(String title, String body, final ProgressBar bar, final Callback<Boolean> callback) {
        //  ================http post request setting & send and then receive and process via interface================

        final HashMap<String, String> param = buildPostParams(title, body);

        ApiClient.postRequest(getActivity(), "/forum/post/new?", param, new ResponseListener() {
            @Override
            public void onResponse(int status, String jsonResponse) {
                // Collapsed before parsing, so the bar hides even when the response is not JSON.
                AppUtils.collapse(bar);
                String msg = "";
                try {
                    // msg stays "" when the response is not JSON, which leads to the generic
                    // warning for unknown statuses.
                    msg = AppUtils.getStringJ(new JSONObject(jsonResponse), "msg");
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                boolean success = false;
                if (status == 1) {
                    success = true;

                    // If "data" cannot be read, id -1 and an empty url are kept, and the post is
                    // still added to the list.
                    int postId = -1;
                    String url = "";

                    try {
                        JSONObject posted = new JSONObject(jsonResponse).getJSONObject("data");
                        postId = AppUtils.getIntJ(posted, "id");
                        url = AppUtils.getStringJ(posted, "url");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    Post newPost = buildPost(postId, title, body, url);
                    postAdapter.add(0, newPost);
                } else if (status == -3) {
                    UiUtils.showNotEnoughPointDialog(getActivity(), "You need minimum 5 point to post a question!");
                } else if (status==-4) {
                    // nothing is shown, and the callback below unlocks the form again
                }
                else if (msg != null && msg.length() > 3) {
                    UiUtils.showDialog(getActivity(), R.drawable.emo_sad, msg);
                } else {
                    UiUtils.showWarningSnackBar(getActivity(), "Error in posting! Try again later ...");
                }
                callback.callback(success);
            }

        }, new InternetListener() {
            @Override
            public void notifyHasInternet(boolean connected) {
                if (connected) {
                    AppUtils.expand(bar);
                } else {
                    AppUtils.collapse(bar);
                }
            }
        });
    }

    private HashMap<String, String> buildPostParams(String title, String body) {
        HashMap<String, String> param = new HashMap<>();
        param.put("title", title);
        param.put("body", body);
        // selectedSubject must not be null here; validateAndSubmit checks it before the
        // confirmation dialog leads to submitPost.
        param.put("subject_id", "" + selectedSubject.getId());
        param.put("image", picBase64);
        return param;
    }

    /**
     * postQuestion passes its post id, title, body and url into these parameters in that order;
     * the other fields come from UserPrefs, the current timestamp and fixed literals.
     */
    private Post buildPost(int newPid, String description, String scriptForYt, String videoId) {
        Activity act = getActivity();
        return new Post(newPid, UserPrefs.getUserID(act), UserPrefs.getUserClass(act), UserPrefs.getUserGroup(act), selectedSubject, description, scriptForYt, videoId, AppUtils.getCurrentTimeStamp(), 0, 0, 0, -1, 0, true, false, false, false, false, UserPrefs.getCurMinUser(act), new ArrayList<>());
    }

    private void clearPic() {
        AppUtils.collapse(picView);
        picView.setImageResource(R.drawable.banner_placeholder);
        picBase64 = "";
    }

    private void validateAndSubmit(EditText etTitle, Button subjectButton, Button postButton, ImageView addPicView, ProgressBar bar, LinearLayout layoutToCollapse, View view) {
        // Checks run in order: posting interval, then text length, then subject; the first failure
        // returns. E.g. "  abc  " trims to 3 characters and fails the length check.
        if(!PostActions.isPostTimeAllowed(getActivity())){
            UiUtils.showToastLong(getActivity(), "Posts are not allowed within 2 minutes!");
            return;
        }
        String description = etTitle.getText().toString();

        if(description.trim().length()<5){
            etTitle.setError("Please specify the question ...");
            return;
        }

        // A subject with a negative id is rejected just like a missing one.
        if(selectedSubject==null || selectedSubject.getId()<0){
            subjectButton.setError("Please select your post's subject!");
            UiUtils.showToastLong(getActivity(), "Please select your post's subject!");
            return;
        }

        // 5 point is being spend to ask the question
        UiUtils.showDialogWithNeverShow(getActivity(), R.drawable.emo_warning, "You are about to spend 5 point to ask this question.\n\nAre you sure to spend and ask?", "dislike_dialog_never_show", ()->{
            submitPost(postButton, subjectButton, addPicView, description, bar, etTitle, layoutToCollapse);
        });
    }


    private void loadPostPage(int page) {
        final Activity act = getActivity();
        String resource = "/forum/post/list?page=" + page;
        // E.g. with cached posts already in the adapter, no progress bar is shown even on the
        // first load.
        boolean showProgBar = postAdapter.getItemCount() == 0 && userVisible;

        ApiClient.getRequest(act, resource, (status, jsonResponse) -> handlePostListResponse(act, status, jsonResponse), showProgBar, (hasInternet) -> setRefreshing(hasInternet));
    }

    private void loadInterstitialAd(Activity act){
        try{
            // Wrapped in try so a failure while creating or loading the ad is only printed and
            // setup continues.
            this.interstitialAd = new InterstitialAd(act);
            this.interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            AdRequest adRequest =
                    new AdRequest.Builder()
                            .build();
            this.interstitialAd.loadAd(adRequest);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void handlePostListResponse(Activity act, int status, String jsonResponse) {
        // Stopped before parsing, so both swipe directions end their spinner on any response.
        refreshLayout.setRefreshing(false);
        boolean gotPostArray = false;
        if (status == 1) {
            try {
                JSONObject postPage = new JSONObject(jsonResponse).getJSONObject("data");
                // Falls back to the current value, so a response without "current_page" does not
                // advance paging.
                currentPage = AppUtils.getIntJ(postPage, "current_page", currentPage);

                // The posts sit in a "data" array nested inside the outer "data" object.
                JSONArray postArray = postPage.getJSONArray("data");
                ArrayList<Post> posts = Post.parsePostList(postArray);
                postAdapter.addUniquely(posts);

                // Cached after being merged, so the stored copy follows what the server returned.
                cachePosts(posts);

                // An empty adapter gives a warning; an empty page with older rows present (e.g.
                // pulling past the last page) gives the milder "no more" message.
                if (postAdapter.getItemCount() < 1 && isVisible()) {
                    UiUtils.showWarningSnackBar(act, "There are no posts in your class!");
                } else if (posts.size() < 1 && isVisible()) {
                    UiUtils.showSnackMsg(act, "No more posts in your class.");
                }
                // Sorting happens only when new posts arrived and the fragment is visible.
                if (posts.size() > 0 && isVisible()) postAdapter.sortItems();
                gotPostArray = true;
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        // A non-1 status and a JSON error both end here with the same parsing-error message.
        if (!gotPostArray) {
            if (isVisible())
                UiUtils.showWarningSnackBar(act, "Error in parsing the post-list of your class!");
        }
    }

    private void cachePosts(final ArrayList<Post> searchedPostList) {
        // Handler.post only defers the writes to a later turn of the current thread's loop;
        // getActivity is checked again because the fragment may be detached by then.
        Handler postHandler = new Handler();
        postHandler.post(new Runnable() {
            @Override
            public void run() {
                FragmentActivity con = getActivity();
                if (con == null) return;
                PostStorage storage = new PostStorage(con);
                for (Post post : searchedPostList) {
                    storage.insertPost(post);
                }

                // Trimmed after all inserts so the cache for the user's class is limited once per
                // page.
                storage.limitCacheSize(UserPrefs.getUserClass(con));
            }
        });
    }

    private void setSubjects(ArrayList<SubjectItem> subList) {
        // Copied so the list kept here and the caller's list do not change each other, e.g. when
        // showSubjectPicker inserts the general subject.
        this.subjects = new ArrayList<>(subList);
    }

    private void scrollToTop() {
        postList.smoothScrollToPosition(0);
    }

    private void bindViews(View view) {
        //  ================find views : ControlHolder, title, Subject btn, progBar================
        final EditText etTitle  = view.findViewById(R.id.etTitleNewPost);
        // Only the title field is used for the question; the body field stays hidden.
        view.findViewById(R.id.etBodyNewPost).setVisibility(View.GONE);
        final ProgressBar bar = view.findViewById(R.id.pbarLoading);

        picView = view.findViewById(R.id.ivNewPost);

        final LinearLayout layoutToCollapse = view.findViewById(R.id.llControlHolderNewPost);

        final Button subjectButton = view.findViewById(R.id.btnSubjectNewPost);
        subjectButton.setOnClickListener(v -> onSubjectClicked(subjectButton, v));

        //  ==== progress bar, control holder and picture are hidden initially ====
        bar.setVisibility(View.GONE);
        layoutToCollapse.setVisibility(View.GONE);
        picView.setVisibility(View.GONE);
        // Tapping the preview asks for confirmation before clearPic removes the picture.
        picView.setOnClickListener((v) -> confirmDeleteImage(view, v));

        ImageView addPicView = view.findViewById(R.id.ivAddPicNewPost);
        //    ---------------------addPicView -- OnClick ---------------------
        addPicView.setOnClickListener(this::openPicPicker);

        //  ================find views : etTitle, postButton - OnClickListener================
        final ImageView finalAddPicView = addPicView;
        final Button postButton = view.findViewById(R.id.btnNewPost);
        //    ---------------------postButton -- OnClick ---------------------
        postButton.setOnClickListener(v -> validateAndSubmit(etTitle, subjectButton, postButton, finalAddPicView, bar, layoutToCollapse, v));


        //  ================etTitle focus listener================
        //    ---------------------etTitle -- focus ---------------------
        etTitle.setOnFocusChangeListener((v, hasFocus)->{
            updateHintForFocus(etTitle, layoutToCollapse, v, hasFocus);
        });
    }

    private void updateHintForFocus(EditText etTitle, LinearLayout layoutToCollapse, View v, boolean hasFocus) {
        if (hasFocus) {
            etTitle.setHint("Type your question here ...");
            if (layoutToCollapse.getVisibility() != View.VISIBLE) {
                AppUtils.expand(layoutToCollapse);
            }
            // A picBase64 longer than 10 characters is treated as a stored picture whose preview
            // should come back.
            if (picBase64 != null && picBase64.length() > 10 && picView.getVisibility() != View.VISIBLE) {
                AppUtils.expand(picView);
            }
        } else if (etTitle.getText().toString().length() < 1) {
            // On losing focus with text still typed, the form stays expanded; only an empty field
            // collapses it.
            etTitle.setHint(getString(R.string.ask_your_question));
            AppUtils.collapse(picView);
            AppUtils.collapse(layoutToCollapse);
        }
    }

    private void confirmDeleteImage(View view, View v) {
        UiUtils.showDialog(view.getContext(), R.drawable.emo_warning, "Are you sure to delete this image?", ()->clearPic());
    }

    private void onSubjectClicked(Button subjectButton, View v) {
        showSubjectPicker(subjectButton);
    }
}

/*
 * Lists and posts comments for one tutorial, received as the "video" serializable extra. The first
 * load asks for page 1. Pulling up at the bottom asks for currentPage + 1, where currentPage comes
 * from the server's "current_page", and addUniquely merges the new rows. A posted comment is built
 * locally and inserted at the top without reloading the list.
 */
package org.welletra.DurbinStudent.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.adapter.CommentAdapter;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.listener.InternetListener;
import org.welletra.DurbinStudent.listener.ResponseListener;
import org.welletra.DurbinStudent.model.TutComment;
import org.welletra.DurbinStudent.model.VideoItem;
import org.welletra.DurbinStudent.network.ApiClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TutCommentActivity extends BaseActivity {

    /**
     * Read from the intent in getPageTitle or onCreate, whichever runs first; both guard against
     * reading it twice.
     */
    private VideoItem tutorial;
    private SwipyRefreshLayout refreshLayout;
    private RecyclerView commentRecycler;
    private CommentAdapter commentAdapter;
    /**
     * Holds the last page the server reported; 0 before any load, so the first request asks for
     * page 1.
     */
    private int currentPage;
    private AVLoadingIndicatorView loadingIndicator;
    private EditText commentInput;

    private void postComment(){
        final String body = commentInput.getText().toString();
        // Only an empty body is rejected with an inline error; whitespace-only text is still
        // posted.
        if(body.length() < 1){
            commentInput.setError("Please specify your comment.");
            commentInput.requestFocus();
            return;
        }

        HashMap<String, String> postParam = new HashMap<>();
        postParam.put("tut_id", "" + tutorial.getId());
        postParam.put("body", body);

        ApiClient.postRequest(this, "/tutorial/comment/save?", postParam, new ResponseListener() {
            @Override
            public void onResponse(int calledOF, String message) {
                // The posting spinner is hidden on every response, whether it succeeded or not.
                loadingIndicator.setVisibility(View.GONE);
                boolean hasSuccess = calledOF == 1;
                if (hasSuccess) {
                    int cmntId = -1;
                    try {
                        JSONObject jdata = new JSONObject(message).getJSONObject("data");
                        // The id stays -1 if the response lacks it or fails to parse, and the
                        // comment is still added locally.
                        cmntId = AppUtils.getIntJ(jdata, "id", -1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String timeStamp = AppUtils.getCurrentTimeStamp();
                    // Both the created and updated times use the device's current time. The author
                    // is the stored current user, starting with 0 and false for the remaining
                    // fields.
                    TutComment comment = new TutComment(cmntId, body, timeStamp, timeStamp, UserPrefs.getCurMinUser(TutCommentActivity.this), 0, false);
                    commentAdapter.add(comment, 0);
                    if(commentRecycler != null) {
                        commentRecycler.smoothScrollToPosition(0);
                    }
                    commentInput.setText("");
                }
            }
        }, new InternetListener() {
            @Override
            public void notifyHasInternet(boolean hasInternet) {
                // The spinner shows only while a request is actually sent, which needs
                // connectivity.
                loadingIndicator.setVisibility(hasInternet ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_tut_comment;
    }

    @Override
    protected Toolbar getToolBar() {
        return findViewById(R.id.toolbar);
    }

    @Override
    protected SpannableString getPageTitle() {
        if(tutorial == null) {
            tutorial = (VideoItem) getIntent().getSerializableExtra("video");
        }
        // A missing tutorial or a title under 2 characters falls back to the generic e-learning
        // title.
        String title = (tutorial == null || tutorial.getTitle(isBengali).length() < 2) ? getString(R.string.txt_title_e_learning) : tutorial.getTitle(isBengali);
        return new SpannableString(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(tutorial == null) {
            tutorial = (VideoItem) getIntent().getSerializableExtra("video");
        }
        currentPage = 0;

        commentInput = findViewById(R.id.etTutComment);
        loadingIndicator = findViewById(R.id.pbarPostTutComment);
        loadingIndicator.setVisibility(View.GONE);

        commentRecycler = findViewById(R.id.rvTutComment);
        commentRecycler.setLayoutManager(new LinearLayoutManager(this));
        // A zero change duration updates existing rows without a crossfade.
        commentRecycler.getItemAnimator().setChangeDuration(0);
        commentRecycler.setNestedScrollingEnabled(false);

        commentAdapter = new CommentAdapter(this, new ArrayList<TutComment>());
        commentRecycler.setAdapter(commentAdapter);

        refreshLayout = findViewById(R.id.srlTutComment);
        // With only the BOTTOM direction, pulling up at the end of the list works as "load more"
        // rather than refreshing from the top.
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        refreshLayout.setOnRefreshListener(direction -> onSwipeRefresh(direction));
        loadComments(this, tutorial, currentPage + 1);

        findViewById(R.id.tvPostComment).setOnClickListener(v -> onPostClicked(v));
    }

    private void loadComments(final Activity activity, VideoItem tutorial, int pageNum) {
        ApiClient.getRequest(activity, "/tutorial/comment/list?page="
            + pageNum + "&tut_id=" + tutorial.getId() + "&", new ResponseListener() {

            @Override
            public void onResponse(int calledOf, String message) {
                refreshLayout.setRefreshing(false);
                // A successful parse returns early. A failure code or a JSON error falls through
                // to the error snackbar. For example, if page 2 loads, currentPage becomes 2 and
                // the next swipe asks for page 3.
                if (calledOf == 1) {
                    try {
                        JSONObject jdata = new JSONObject(message).getJSONObject("data");
                        JSONArray arr = jdata.getJSONArray("data");
                        commentAdapter.addUniquely(TutComment.parseTutCommentList(arr));
                        currentPage = jdata.getInt("current_page");
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                UiUtils.showErrorSnackBar(activity, "Error in updating the comment-list");
            }
        }, new InternetListener() {
            @Override
            public void notifyHasInternet(boolean hasInternet) {
                // The refresh indicator turns on only when the request goes out, and the response
                // handler clears it.
                refreshLayout.setRefreshing(hasInternet);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.trackPage(((DurbinApplication) getApplication()), this.getClass().getSimpleName());
    }

    private void onSwipeRefresh(SwipyRefreshLayoutDirection direction) {
        loadComments(TutCommentActivity.this, tutorial, currentPage + 1);
    }

    private void onPostClicked(View view) {
        postComment();
    }
}

/*
 * Shows a paged list of comments for one tutorial video and lets the user post a new one.
 * onViewCreated reads the video from the arguments, sets up a RecyclerView backed by a
 * CommentAdapter, requests page currentPage + 1, and wires a bottom pull-to-refresh that asks for
 * the next page each time. loadComments merges fetched comments into the adapter and stores the
 * page number the server reports. postComment sends a comment and puts it at the top on success.
 * One floating button either opens the input panel or sends its text, and isNewCommentVisible
 * decides which a tap means.
 */
package org.welletra.DurbinStudent.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.HashMap;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.adapter.CommentAdapter;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.listener.Callback;
import org.welletra.DurbinStudent.network.ApiClient;
import org.welletra.DurbinStudent.model.TutComment;
import org.welletra.DurbinStudent.model.VideoItem;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TutCommentFragment extends Fragment {

    private RecyclerView recyclerView;
    private SwipyRefreshLayout swipeRefreshLayout;

    private CommentAdapter commentAdapter;
    /**
     * True while the input panel is open, so the next button tap sends instead of opening.
     */
    private boolean isNewCommentVisible = false;

    /**
     * Holds the last page number the server reported; each request asks for currentPage + 1.
     */
    private int currentPage;

    public TutCommentFragment() {
        // Required empty public constructor
    }

    /**
     * Fetches one page. The first lambda handles the response and the second reacts to the
     * connectivity check.
     */
    private void loadComments(final Activity activity, VideoItem videoItem, int page) {

        String url = "/tutorial/comment/list?page=" + page + "&tut_id=" + videoItem.getId() + "&";

        ApiClient.getRequest(activity, url, (resultCode, message) -> {

            // The spinner stops on every response, whether it succeeded or failed.
            swipeRefreshLayout.setRefreshing(false);

            boolean good = false;

            // Only resultCode 1 is parsed; any other code falls through to the error snackbar.
            if (resultCode == 1) {

                try {

                    // The response nests the page object under "data", and the comment array sits
                    // under a second "data" inside it.
                    final JSONObject jData = new JSONObject(message).getJSONObject("data");

                    JSONArray jCommentList = jData.getJSONArray("data");

                    ArrayList<TutComment> commentList = TutComment.parseTutCommentList(jCommentList);

                    commentAdapter.addUniquely(commentList);
                    // The page advances only after a successful parse. For example, after page 2
                    // loads, currentPage is 2 and the next pull asks for 3; if that fails,
                    // currentPage stays 2 and the next pull asks for 3 again.
                    currentPage = jData.getInt("current_page");

                    good = true;

                } catch (JSONException e) {
                    // A malformed body leaves good false, so the error snackbar below is shown.
                    e.printStackTrace();
                }
            }

            if (!good) {
                UiUtils.showErrorSnackBar(activity, "Error in updating the comment-list :(");
            }

        }, isVisible(), hasInternet -> {

            // Turns the spinner on when online and off when offline.
            swipeRefreshLayout.setRefreshing(hasInternet);
        });
    }

    /**
     * Clears the input and shows or hides the panel, with a send icon while it is open and an edit
     * icon otherwise.
     */
    private void toggleNewCommentUi(View full,
                                    EditText etBodyTutComment,
                                    FloatingActionButton fabPostTutComment,
                                    boolean addComment) {

        etBodyTutComment.setText("");

        fabPostTutComment.setImageResource(addComment ?
                R.drawable.ic_send_white_24dp :
                R.drawable.ic_edit_white_24dp);

        RelativeLayout rlNewTutCommentHolder = (RelativeLayout)
                full.findViewById(R.id.rlNewTutCommentHolder);

        rlNewTutCommentHolder.setVisibility(addComment ?
                View.VISIBLE :
                View.GONE);

        // The close button is bound again on each toggle. It hides the panel and resets the flag,
        // so the next button tap opens it again.
        full.findViewById(R.id.ivCloseNewTutCommentUI).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                etBodyTutComment.setText("");
                rlNewTutCommentHolder.setVisibility(View.GONE);

                fabPostTutComment.setImageResource(R.drawable.ic_edit_white_24dp);
                isNewCommentVisible = false;
            }
        });
    }

    /**
     * Starts with the panel flag closed and the edit icon, then binds the button that drives open
     * and send.
     */
    private void setupCommentInput(View full, VideoItem videoItem) {

        EditText etBodyTutComment = full.findViewById(R.id.etBodyTutComment);

        FloatingActionButton fabPostTutComment = (FloatingActionButton)
                full.findViewById(R.id.fabPostTutComment);

        fabPostTutComment.setImageResource(R.drawable.ic_edit_white_24dp);

        isNewCommentVisible = false;

        CoordinatorLayout clTutComment = full.findViewById(R.id.clTutComment);

        fabPostTutComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag flips first: false to true means open the panel, and true to false
                // means the user is sending.
                isNewCommentVisible = !isNewCommentVisible;

                if (isNewCommentVisible) {

                    toggleNewCommentUi(full, etBodyTutComment, fabPostTutComment, isNewCommentVisible);

                } else {

                    String commentBody = etBodyTutComment.getText().toString();

                    // The panel stays open until the post succeeds, so the flag goes back to open.
                    isNewCommentVisible = true;

                    // On success the flag clears and the panel closes with the input emptied. On
                    // failure the panel stays open and keeps the typed text.
                    postComment(commentBody, videoItem, isAdded -> {

                        if (isAdded) {

                            isNewCommentVisible = false;
                            toggleNewCommentUi(full, etBodyTutComment, fabPostTutComment, isNewCommentVisible);

                        } else {

                            UiUtils.showWarningSnackBar(clTutComment, "Not posted! Try again later please ...");
                        }
                    });
                }
            }
        });
    }

    private void postComment(final String commentBody, VideoItem videoItem, Callback<Boolean> callback) {

        final Activity activity = getActivity();

        // Bodies under 2 characters are rejected before any request. The callback is not called,
        // so the panel stays open.
        if (commentBody == null || commentBody.length() < 2) {

            UiUtils.showWarningSnackBar(activity, "Please specify more ...");
            return;
        }

        final HashMap<String, String> newComment = new HashMap<>();

        // The id is put in as a string because the form map holds only strings.
        newComment.put("tut_id", "" + videoItem.getId());
        newComment.put("body", commentBody);

        ApiClient.postRequest(activity, "/tutorial/comment/save?", newComment,
                (resultCode, message) -> {

                    // Only resultCode 1 counts as added. The callback below still runs for every
                    // server answer.
                    final boolean isCommentAdded = resultCode == 1;

                    if (isCommentAdded) {

                        // Stays -1 if data.id is absent or the body fails to parse, and the
                        // comment is still shown locally.
                        int id = -1;

                        try {
                            id = AppUtils.getIntJ(new JSONObject(message).getJSONObject("data"),
                                    "id", -1);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Created and updated times both use the local current timestamp, because
                        // nothing from the server's reply besides the id is read.
                        String timeStamp = AppUtils.getCurrentTimeStamp();

                        TutComment tutComment = new TutComment(id, commentBody, timeStamp, timeStamp,
                                UserPrefs.getCurMinUser(activity), 0, false);

                        // The new comment goes to position 0 and the list scrolls there, so it
                        // appears at the top.
                        commentAdapter.add(tutComment, 0);

                        if (recyclerView != null) {

                            recyclerView.smoothScrollToPosition(0);
                        }
                    }

                    callback.callback(isCommentAdded);
                },
                isVisible(),
                hasInternet -> {
                }
        );
    }

    /**
     * Stores the video as a Serializable argument under "tut_video_li", which onViewCreated reads
     * back.
     */
    public static TutCommentFragment newInstance(VideoItem videoItem) {

        Bundle args = new Bundle();
        args.putSerializable("tut_video_li", videoItem);

        TutCommentFragment fragment = new TutCommentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.frag_tut_comment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Activity activity = getActivity();
        final VideoItem videoItem = (VideoItem)
                getArguments().getSerializable("tut_video_li");

        // Reset so the first request below asks for page 1.
        currentPage = 0;

        recyclerView = view.findViewById(R.id.rvTutComment);

        // The layout manager refuses scrolling in both directions and nested scrolling is off
        // below, so the list does not scroll on its own.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });

        // A zero change duration makes item updates redraw without the change animation.
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setNestedScrollingEnabled(false);

        commentAdapter = new CommentAdapter(activity, new ArrayList<>());
        recyclerView.setAdapter(commentAdapter);

        swipeRefreshLayout = view.findViewById(R.id.srlTutComment);
        swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        // Each bottom pull asks for the page after the last one loaded.
        swipeRefreshLayout.setOnRefreshListener(direction -> loadComments(activity, videoItem, currentPage + 1));

        loadComments(activity, videoItem, currentPage + 1);
        setupCommentInput(view, videoItem);
    }
}

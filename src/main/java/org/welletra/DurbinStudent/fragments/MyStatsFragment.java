/*
 * Shows four collapsible sections of the user's forum activity: asked, replied, liked and reported
 * posts, each with its count in the header. onViewCreated first requests all four counts in one
 * call. The callback stores the counts and writes them into the headers, then uses pickSection to
 * choose one section whose first page is loaded and expanded automatically. After that, tapping a
 * header toggles its section. Opening a section reloads page 1 into its holder, closing collapses
 * it, and a zero count only shows a toast. Each loaded row opens its post's detail page when
 * tapped.
 */
package org.welletra.DurbinStudent.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.listener.Callback;
import org.welletra.DurbinStudent.listener.InternetListener;
import org.welletra.DurbinStudent.listener.ResponseListener;
import org.welletra.DurbinStudent.forum.PostActions;
import org.welletra.DurbinStudent.network.ApiClient;
import org.welletra.DurbinStudent.model.SnActivityItem;
import org.json.JSONException;
import org.json.JSONObject;

public class MyStatsFragment extends Fragment {

    // Section ids, also handed to the activity-item parser
    private static final int SECTION_ASKED = 71;
    private static final int SECTION_REPLIED = 72;
    private static final int SECTION_LIKED = 73;
    private static final int SECTION_REPORTED = 74;

    public static MyStatsFragment newInstance() {
        return new MyStatsFragment();
    }

    /**
     * Filled by the loadCounts callback and read by the header click handlers. They stay 0 until
     * that callback runs, so taps made earlier report "No Item".
     */
    private int askedCount, repliedCount, likedCount, reportedCount;
    /**
     * Holds the last setUserVisibleHint value, which is passed as the flag of each
     * ApiClient.getRequest call.
     */
    private boolean userVisible;

    /**
     * Counts must be ordered asked, replied, liked, reported, as loadCounts builds them. Asked
     * wins if its count exceeds 3. Otherwise replied wins if it exceeds asked, then liked or
     * reported if either is non-zero, and asked is the fallback. Examples: {5,9,0,0} gives asked,
     * {2,5,0,0} gives replied, {3,1,2,0} gives liked, and {0,0,0,0} falls back to asked.
     */
    private int pickSection(Integer[] qCounts) {
        if (qCounts[0] > 3)
            return SECTION_ASKED;
        if (qCounts[1] > qCounts[0])
            return SECTION_REPLIED;
        if (qCounts[2] > 0)
            return SECTION_LIKED;
        if (qCounts[3] > 0)
            return SECTION_REPORTED;
        return SECTION_ASKED;
    }

    /**
     * The holder is cleared first, so repeated loads replace rows instead of adding to them. Each
     * row shows the post body and, when tapped, opens that post through PostActions with false as
     * the last argument.
     */
    private void populateActivityList(LinearLayout llHolder, ArrayList<SnActivityItem> snActivityItems) {
        llHolder.removeAllViews();

        for (final SnActivityItem item : snActivityItems) {
            View activityItem = LayoutInflater.from(llHolder.getContext()).inflate(R.layout.sn_activity_item,
                    llHolder, false);
            ((TextView) activityItem.findViewById(R.id.tvTitleSnActivityItem)).setText(item.getSnPostItem().getBody());
            activityItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PostActions.showDetailsPage(getActivity(), item.getSnPostItem(),
                            false);
                }
            });

            // The row was inflated with attachToRoot set to false, so it appears only once it is
            // added here.
            llHolder.addView(activityItem);
        }
    }

    /**
     * Fetches page 1 of one section and fills llHolder with its rows, then expands sectionContent
     * if it is hidden. All callers pass the same holder for both arguments. The section id selects
     * the URL and also tells the item parser which kind of list it is reading.
     */
    private void loadSection(final AVLoadingIndicatorView progressBar, final int activitySection, final View sectionContent,
                             final LinearLayout llHolder) {
        final Activity activity = getActivity();

        String url;

        // Only the asked section adds the user's id from UserPrefs to the URL, and every URL
        // requests page 1.
        url = (activitySection == SECTION_LIKED) ? "/forum/post/likes?page=1"
                : (activitySection == SECTION_ASKED) ? "/forum/post/created?user_id="
                + UserPrefs.getUserID(getActivity()) + "&page=1&" : (activitySection == SECTION_REPLIED) ? "/forum/post/replies?page=1"
                : (activitySection == SECTION_REPORTED) ? "/forum/post/reports?page=1" : "";

        ApiClient.getRequest(activity, url, new ResponseListener() {
            @Override
            public void onResponse(int statusCode, String response) {
                // The indicator is hidden first, so it clears for every status.
                progressBar.setVisibility(View.GONE);

                if (statusCode == 1) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        ArrayList<SnActivityItem> snActivityList = SnActivityItem.parseSnActivityItemList
                                (AppUtils.getJSONArrayJ(jsonResponse, "data"), activitySection);

                        populateActivityList(llHolder, snActivityList);

                        // The section is expanded only if it is not already visible, so reloading
                        // an open section does not expand it a second time.
                        if (sectionContent.getVisibility() != View.VISIBLE)
                            AppUtils.expand(sectionContent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Non-success statuses show an error. A JSONException is only logged, which
                    // leaves the indicator hidden and the holder unchanged.
                    UiUtils.showErrorSnackBar(activity, "Error! Please try again later ...");
                }
            }
        }, userVisible, new InternetListener() {
            @Override
            public void notifyHasInternet(boolean isConnected) {
                // The section's indicator is shown while a request can be sent and hidden when
                // offline.
                progressBar.setVisibility((isConnected) ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Requests all four counts in one call and hands them to the callback in the order asked,
     * replied, liked, reported. pickSection and the onViewCreated callback both read the counts by
     * that position. progressBars must list the four section indicators in the same order.
     */
    private void loadCounts(final AVLoadingIndicatorView[] progressBars, final Callback<Integer[]> callback) {
        final Activity activity = getActivity();

        ApiClient.getRequest(activity, "/forum/post/activity?",
                new ResponseListener() {
            @Override
            public void onResponse(int statusCode, String response) {
                progressBars[0].setVisibility(View.GONE);
                progressBars[1].setVisibility(View.GONE);
                progressBars[2].setVisibility(View.GONE);
                progressBars[3].setVisibility(View.GONE);
                if (statusCode == 1) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        JSONObject data = jsonResponse.getJSONObject("data");

                        // The response keys post, reply, like and report map to the asked,
                        // replied, liked and reported counts.
                        int askCount = AppUtils.getIntJ(data, "post");
                        int replyCount = AppUtils.getIntJ(data, "reply");
                        int likeCount = AppUtils.getIntJ(data, "like");
                        int reportCount = AppUtils.getIntJ(data, "report");
                        Integer[] qCounts = {askCount, replyCount, likeCount, reportCount};

                        callback.callback(qCounts);
                        // Returning here skips the warning below, which is reached for any status
                        // other than 1 and for a parse failure.
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Since this is a async function, by the time the callback is called, the view may have been detached
                // So check the fragment is currently visible or not!!!
                if (isVisible()) {
                    UiUtils.showWarningSnackBar(activity, "");
                }
            }
        }, userVisible,
                new InternetListener() {
            @Override
            public void notifyHasInternet(boolean isConnected) {
                // All four indicators toggle together, because this one request covers every
                // count.
                int visibility = (isConnected) ? (View.VISIBLE) : View.GONE;
                progressBars[0].setVisibility(visibility);
                progressBars[1].setVisibility(visibility);
                progressBars[2].setVisibility(visibility);
                progressBars[3].setVisibility(visibility);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_sn_my_stats_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The headers show the counts and act as toggles. The holders below are emptied and the
        // indicators hidden, so every section starts with no rows and no spinner.
        final TextView tvAsked = view.findViewById(R.id.tvAskedQHeader);
        final TextView tvReplied = view.findViewById(R.id.tvRepliedQHeader);
        final TextView tvLiked = view.findViewById(R.id.tvLikedQHeader);
        final TextView tvReported = view.findViewById(R.id.tvReportedQuestions);

        final LinearLayout llAsked = view.findViewById(R.id.llAskedQuestionsHolder);
        llAsked.removeAllViews();
        final LinearLayout llReplied = view.findViewById(R.id.llRepliedQuestionsHolder);
        llReplied.removeAllViews();
        final LinearLayout llLiked = view.findViewById(R.id.llLikedQuestionsHolder);
        llLiked.removeAllViews();
        final LinearLayout llReported = view.findViewById(R.id.llReportedQuestionsHolder);
        llReported.removeAllViews();

        final AVLoadingIndicatorView pbarAsked = view.findViewById(R.id.pbarAskedQuestion);
        pbarAsked.setVisibility(View.GONE);
        final AVLoadingIndicatorView pbarReplied = view.findViewById(R.id.pbarRepliedQuestion);
        pbarReplied.setVisibility(View.GONE);
        final AVLoadingIndicatorView pbarLiked = view.findViewById(R.id.pbarLikedQuestion);
        pbarLiked.setVisibility(View.GONE);
        final AVLoadingIndicatorView pbarReported = view.findViewById(R.id.pbarReportedQuestion);
        pbarReported.setVisibility(View.GONE);

        // The try covers only starting the request; the callback runs later, outside it.
        try {
            loadCounts(new AVLoadingIndicatorView[]{pbarAsked, pbarReplied, pbarLiked, pbarReported},

                    new Callback<Integer[]>() {

                        @Override
                        public void callback(Integer[] qCounts) {
                            // The counts are saved before the isAdded check, so the header click
                            // handlers see them even if the callback stops early.
                            askedCount = qCounts[0];
                            repliedCount = qCounts[1];
                            likedCount = qCounts[2];
                            reportedCount = qCounts[3];
                            // getString needs the fragment attached to an activity, so a callback
                            // that arrives after detaching stops here.
                            if (!isAdded())
                                return;

                            tvAsked.setText(getString(R.string.asked_questions) + " (" + askedCount + ")");
                            tvReplied.setText(getString(R.string.replied_questions) + " (" + repliedCount + ")");
                            tvLiked.setText(getString(R.string.liked_questions) + " (" + likedCount + ")");
                            tvReported.setText(getString(R.string.reported_questions) + " (" + reportedCount + ")");

                            // The section chosen here is opened automatically, and its indicator
                            // and holder are picked to match.
                            int section = pickSection(qCounts);

                            // Any id other than asked, replied or liked falls through to the
                            // reported views.
                            final AVLoadingIndicatorView progressBar = (section == SECTION_ASKED) ?
                                    pbarAsked :
                                    (section == SECTION_REPLIED) ? pbarReplied :
                                            (section == SECTION_LIKED) ? pbarLiked :
                                                    pbarReported;

                            final LinearLayout llHolder = (section == SECTION_ASKED) ?
                                    llAsked :
                                    (section == SECTION_REPLIED) ? llReplied :
                                            (section == SECTION_LIKED) ? llLiked :
                                                    llReported;

                            // The holder also serves as the view that loadSection expands after
                            // loading.
                            loadSection(progressBar, section, llHolder, llHolder);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The activity is captured once here and used by the click handlers for toasts and
        // colours.
        final Context context = getActivity();

        tvAsked.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping a section with a zero count only shows a toast and leaves the section's
                // state unchanged.
                if (askedCount < 1) {
                    UiUtils.showToastLong(context, "No Item");
                    return;
                }
                // Any visibility other than GONE counts as open, so a section that is INVISIBLE is
                // collapsed on tap.
                boolean expanded = llAsked.getVisibility() != View.GONE;

                // The header turns primary dark while its section opens and returns to the darker
                // text colour when it closes.
                tvAsked.setTextColor(ContextCompat.getColor(context,
                        (!expanded) ? R.color.colorPrimaryDark : R.color.black_87_percent));
                if (!expanded) {
                    // If the holder already has more than one row, the section expands at once to
                    // show those rows while loadSection refetches. Otherwise loadSection expands
                    // it after the reply arrives.
                    if (llAsked.getChildCount() > 1)
                        AppUtils.expand(llAsked);
                    // Every opening refetches page 1, replacing any rows loaded before.
                    loadSection(pbarAsked, SECTION_ASKED, llAsked, llAsked);
                } else {
                    AppUtils.collapse(llAsked);
                }
            }
        });

        // This is the same toggle as the asked header, applied to the replied section and its
        // count.
        tvReplied.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (repliedCount < 1) {
                    UiUtils.showToastLong(context, "No Item");
                    return;
                }
                boolean expanded = llReplied.getVisibility() != View.GONE;

                tvReplied.setTextColor(ContextCompat.getColor(context,
                        (!expanded) ? R.color.colorPrimaryDark : R.color.black_87_percent));
                if (!expanded) {
                    if (llReplied.getChildCount() > 1)
                        AppUtils.expand(llReplied);
                    loadSection(pbarReplied, SECTION_REPLIED, llReplied, llReplied);
                } else {
                    AppUtils.collapse(llReplied);
                }
            }
        });

        // This is the same toggle as the asked header, applied to the liked section and its count.
        tvLiked.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (likedCount < 1) {
                    UiUtils.showToastLong(context, "No Item");
                    return;
                }
                boolean expanded = llLiked.getVisibility() != View.GONE;

                tvLiked.setTextColor(ContextCompat.getColor(context,
                        (!expanded) ? R.color.colorPrimaryDark : R.color.black_87_percent));
                if (!expanded) {
                    if (llLiked.getChildCount() > 1)
                        AppUtils.expand(llLiked);
                    loadSection(pbarLiked, SECTION_LIKED, llLiked, llLiked);
                } else {
                    AppUtils.collapse(llLiked);
                }
            }
        });

        // This is the same toggle as the asked header, applied to the reported section and its
        // count.
        tvReported.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reportedCount < 1) {
                    UiUtils.showToastLong(context, "No Item");
                    return;
                }
                boolean isExpanded = llReported.getVisibility() != View.GONE;

                tvReported.setTextColor(ContextCompat.getColor(context,
                        (!isExpanded) ? R.color.colorPrimaryDark : R.color.black_87_percent));
                if (!isExpanded) {
                    if (llReported.getChildCount() > 1)
                        AppUtils.expand(llReported);
                    loadSection(pbarReported, SECTION_REPORTED, llReported, llReported);
                } else {
                    AppUtils.collapse(llReported);
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
    }
}

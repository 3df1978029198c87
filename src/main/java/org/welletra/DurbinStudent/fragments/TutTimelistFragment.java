/*
 * Shows the timestamp list of one tutorial video, first from the copy in TutVideoStore and then
 * refreshed from the server. onAttach casts the host context to Callback and MessageReceiver. A
 * tapped timestamp goes to the host's Callback, and the loaded description goes to its
 * MessageReceiver. onVideoLoaded stores the server copy, rebuilds the list when a new copy was
 * parsed, updates the empty-state text and saves the user's points. Result code -3 closes the host
 * activity.
 */
package org.welletra.DurbinStudent.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.adapter.TimeStampAdapter;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.database.TutVideoStore;
import org.welletra.DurbinStudent.listener.Callback;
import org.welletra.DurbinStudent.listener.MessageReceiver;
import org.welletra.DurbinStudent.network.ApiClient;
import org.welletra.DurbinStudent.model.TutVideo;
import org.welletra.DurbinStudent.model.VideoItem;
import org.json.JSONException;
import org.json.JSONObject;

public class TutTimelistFragment extends Fragment {

    /**
     * Local copy read in onViewCreated; it is reused when the server data cannot be parsed into a
     * video.
     */
    private TutVideo tutorialVideo;
    private TutVideoStore videoDatabase;

    private Callback<Integer> timestampCallback;
    private MessageReceiver messageListener;

    private TimeStampAdapter timestampAdapter;

    public TutTimelistFragment() {
        // Required empty public constructor
    }

    private void onTimestampClick(AdapterView<?> parent, View view, int pos, long id) {

        // The list has no header: position n is adapter item n, whose timestamp is passed to the
        // host.
        if (timestampCallback == null || pos < 0) {
            return;
        }

        timestampCallback.callback(timestampAdapter
                .getItem(pos)
                .getTimeStamp());
    }

    /**
     * Shows the spinner only while online, and hides the empty-state text either way during the
     * request.
     */
    private static void setLoadingState(AVLoadingIndicatorView pBarLoading, TextView tvNoItem, boolean visible) {

        pBarLoading.setVisibility(visible ? View.VISIBLE : View.GONE);
        tvNoItem.setVisibility(View.GONE);
    }

    private void onVideoLoaded(AVLoadingIndicatorView viewProgress, VideoItem videoItem,
                               TextView tvNoItem, Activity activity, int resultCode, String message) {

        viewProgress.setVisibility(View.GONE);

        boolean success = false;

        if (resultCode == 1) {

            try {

                JSONObject jData = new JSONObject(message).getJSONObject("data");

                // parseVideoItem can return null. In that case the stored copy is written back
                // unchanged and the list is left as is.
                TutVideo loadedTutVideo = TutVideo.parseVideoItem(videoItem.getTopicId(), jData.toString());

                loadedTutVideo = loadedTutVideo == null ?
                        tutorialVideo : loadedTutVideo;

                // Runs on every parsed response, writing either the new copy or the existing one
                // back to the store.
                videoDatabase.insertTutVideo(loadedTutVideo);

                if (messageListener != null) {

                    messageListener.passMessage(loadedTutVideo.getDescription());
                }

                // This compares references, so the list is rebuilt only when a newly parsed video
                // replaced the stored one.
                if (loadedTutVideo != tutorialVideo) {
                    timestampAdapter.clear();
                    timestampAdapter.addAll(loadedTutVideo.getVideoTimeStampList());
                }
                timestampAdapter.notifyDataSetChanged();

                if (timestampAdapter.getCount() < 1) {

                    tvNoItem.setVisibility(View.VISIBLE);

                } else {

                    tvNoItem.setVisibility(View.GONE);
                }

                // point_me updates the saved points; when it is absent, the current saved value is
                // written back unchanged.
                int pointMe = AppUtils.getIntJ(jData, "point_me", UserPrefs.getUserPoints(activity));

                UserPrefs.setUserPoints(activity, pointMe);

                success = true;

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (resultCode == -3) {

            // For result -3 a toast is shown and the host activity finishes, and the return skips
            // the error snackbar.
            UiUtils.showToastLong(activity, "Not enough points to unlock the video");
            activity.finish();
            return;
        }

        // Reached for a parse failure or any result code other than 1 and -3.
        if (!success) {

            UiUtils.showErrorSnackBar(activity, "Sorry ... The details can't be loaded!");
        }
    }

    public static TutTimelistFragment newInstance(VideoItem videoItem) {

        Bundle args = new Bundle();
        args.putSerializable("tut_video_li", videoItem);

        TutTimelistFragment fragment = new TutTimelistFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host context must implement both Callback and MessageReceiver, or these casts throw
        // ClassCastException.
        timestampCallback = (Callback) context;
        messageListener = (MessageReceiver) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.frag_tut_timestamps, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Activity activity = getActivity();

        videoDatabase = new TutVideoStore(activity);

        final VideoItem videoItem = (VideoItem)
                getArguments().getSerializable("tut_video_li");

        assert videoItem != null;

        // The store must hold this video, because its timestamp list is read right below.
        tutorialVideo = videoDatabase.getTutVideo(videoItem.getId());

        final AVLoadingIndicatorView viewProgress = (AVLoadingIndicatorView)
                view.findViewById(R.id.pbarLoading);

        viewProgress.setVisibility(View.GONE);

        ListView timeListView = view.findViewById(R.id.lvTimelistTutPlayFrag);

        // The adapter starts from the stored timestamps, so the list shows before the server
        // answers.
        timestampAdapter = new TimeStampAdapter(activity, tutorialVideo.getVideoTimeStampList());
        timeListView.setAdapter(timestampAdapter);

        TextView tvNoItem = view.findViewById(R.id.tvNoItem);

        if (timestampAdapter.getCount() < 1) {

            tvNoItem.setVisibility(View.VISIBLE);

        } else {

            tvNoItem.setVisibility(View.GONE);
        }

        timeListView.setOnItemClickListener((parent, v, position, id) ->
                onTimestampClick(parent, v, position, id));

        viewProgress.setVisibility(View.GONE);

        // The fourth argument is true only when no timestamps are stored and the fragment is
        // visible.
        ApiClient.getRequest(activity, "/v3/tutorial/show?tut_id=" + videoItem.getId() + "&",
                (resultCode, message) -> onVideoLoaded(viewProgress, videoItem, tvNoItem,
                        activity, resultCode, message),
                (timestampAdapter.getCount() == 0) && isVisible(),
                hasInternet -> setLoadingState(viewProgress, tvNoItem, hasInternet));
    }
}

/*
 * Shows the exam result page in a WebView backed by a ReviewBridge under the JavaScript name
 * "Palatok", with a not-submitted notice on top. A Handler polls the host ExamView every 500 ms
 * until isExamFinished() is true, then hides the notice. The poll is cancelled in onDestroyView
 * and callback is cleared in onDetach, so a late tick either never runs or returns early.
 */
package org.welletra.DurbinStudent.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.listener.ExamView;
import org.welletra.DurbinStudent.bridge.ReviewBridge;

public class McqResultFragment extends Fragment {
    public McqResultFragment() {}
    private ExamView callback;
    /**
     * Kept so onDestroyView can cancel the pending poll tick.
     */
    private Handler pollHandler;
    public static McqResultFragment newInstance() {
        Bundle args = new Bundle();
        McqResultFragment f = new McqResultFragment();
        f.setArguments(args);

        return f;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement ExamView. Both the poll and the
        // bridge rely on this reference.
        callback = (ExamView) context;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_mcq_result, container, false);
    }
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Load review page:
        WebView myWebView = view.findViewById(R.id.wvMcqResultFrag);
        myWebView.setVerticalScrollBarEnabled(false);
        myWebView.setHorizontalScrollBarEnabled(false);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= 11){
            myWebView.getSettings().setDisplayZoomControls(false);
            myWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        myWebView.addJavascriptInterface(new ReviewBridge(getActivity(), callback), "Palatok");
        myWebView.loadUrl("file:///android_asset/exam_result/index.php");

        //If exam not submitted?:
        final TextView noticeView = view.findViewById(R.id.tvExamNotSubmittedMcqResultFrag);
        // Starts visible, and only the poll below hides it. Even when the exam is already
        // finished, the notice disappears at the first check after 500 ms.
        noticeView.setVisibility( View.VISIBLE );
        //Keep checking whether the exam is finished; once it is, hide the notice textview:
        final Handler handler = new Handler();
        pollHandler = handler;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // callback is cleared in onDetach, so a tick after detaching stops without
                // rescheduling.
                if(callback==null) {
                    return;
                }
                // Once the exam is finished the runnable is not reposted, so polling ends;
                // otherwise it reposts itself every 500 ms.
                if( callback.isExamFinished() ) {
                    noticeView.setVisibility( View.GONE );
                }
                else {
                    final int delay = 500;//ms milliseconds
                    handler.postDelayed(this, delay);
                }
            }
        }, 500);//Start looking forward after 500 ms
    }
    @Override
    public void onDestroyView() {
        if (pollHandler != null) {
            // Passing null removes every pending callback on this handler, so the poll never
            // touches a destroyed view.
            pollHandler.removeCallbacksAndMessages(null);
            pollHandler = null;
        }
        super.onDestroyView();
    }
    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }
}

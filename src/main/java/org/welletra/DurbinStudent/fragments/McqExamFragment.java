/*
 * Hosts an exam page in a WebView loaded from the app's assets, with JavaScript on and an
 * ExamBridge exposed to the page as "Palatok". The host activity must implement ExamView. It is
 * captured in onAttach and handed to the bridge, so onAttach has to run before onViewCreated. The
 * fragment instance is retained across configuration changes.
 */
package org.welletra.DurbinStudent.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.listener.ExamView;
import org.welletra.DurbinStudent.bridge.ExamBridge;

public class McqExamFragment extends Fragment {
    private static final String TAG = "l";
    public McqExamFragment() {}
    private ExamView callback;
    /**
     * Packs chapter, difficulty and question count into the arguments bundle.
     */
    public static McqExamFragment newInstance(int chapterId, int difficultyLevel, int numMcqQuestions) {
        Bundle args = new Bundle();
        args.putInt("chapter_id", chapterId);
        args.putInt("difficulty_level", difficultyLevel);
        args.putInt("num_mcq_questions", numMcqQuestions);

        McqExamFragment f = new McqExamFragment();
        f.setArguments(args);
        return f;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement ExamView.
        callback = (ExamView) context;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so the fragment instance and its fields survive activity recreation such as
        // rotation.
        setRetainInstance(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_mcq_exam_wv_holder, container, false);
    }
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView myWebView = view.findViewById(R.id.wvProblemSet);
        myWebView.setVerticalScrollBarEnabled(false);
        myWebView.setHorizontalScrollBarEnabled(false);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setBuiltInZoomControls(true);
        // setDisplayZoomControls and setLayerType need API 11. Pinch zoom stays on while the
        // on-screen zoom buttons are hidden.
        if (Build.VERSION.SDK_INT >= 11){
            myWebView.getSettings().setDisplayZoomControls(false);
            myWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Page scripts reach the ExamView captured in onAttach through this bridge, under the name
        // "Palatok".
        myWebView.addJavascriptInterface(new ExamBridge(getActivity(), callback), "Palatok");
        myWebView.loadUrl("file:///android_asset/problem_page/index.php");
    }
}

/*
 * Exposes contest state to page script in a WebView, where each method marked JavascriptInterface
 * can be called from JavaScript. Every call goes to the host, which the constructor gets by
 * casting its context. Lookups through getContest() are wrapped so that any exception becomes a
 * fallback value (0, "", false or true) instead of an error reaching script. The page reads the
 * problem count, fetches each problem as JSON, posts answers, and signals when rendering is done
 * so the host can proceed.
 */
package org.welletra.DurbinStudent.bridge;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.listener.ContestCallback;

public class ContestBridge {

    private Context context;
    private ContestCallback contestHost;

    /**
     * The context must implement ContestCallback or the cast throws ClassCastException. It is also
     * kept to supply the clock for isRunning and getRemainingTime, the network check and the
     * screen size.
     */
    public ContestBridge(Context context)
    {
        this.context = context;
        contestHost = (ContestCallback) context;
    }


    @JavascriptInterface
    public int getProblemSetSize()
    {
        try {
            return contestHost.getContest().getProblemCount();
        }
        catch (Exception e)
        {

        }
        return 0;
    }

    /**
     * On any failure an empty string, not null, comes back, so script should treat "" as a missing
     * problem.
     */
    @JavascriptInterface
    public String getProblem(int qx)
    {
        try{
            return contestHost.getContest().getProblem(qx).toJson().toString();
        }
        catch (Exception e)
        {
        }
        return "";
    }


    @JavascriptInterface
    public void setUserAnswer(int qx, int ans)
    {
        try{
            contestHost.setUserAnswer(qx, ans);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    @JavascriptInterface
    public void setProblemLoaded(boolean flag)
    {
        // The flag is ignored, and every call notifies the host that the paper is ready.
        Log.d("palatok", "problem load complete");
        contestHost.onExamPaperReady();
    }


    @JavascriptInterface
    public boolean isExamRunning()
    {
        try {
            return contestHost.getContest().isRunning(context);
        }
        catch (Exception e)
        {
            return false;
        }
    }


    @JavascriptInterface
    public boolean isExamFinished()
    {
        // Finished once the server clock reaches the end, so a contest not yet started is not
        // finished. A failed lookup reports the exam as finished.
        try {
            return contestHost.getContest().getRemainingTime(context) <= 0;
        }
        catch (Exception e)
        {
            return true;
        }
    }


    @JavascriptInterface
    public boolean isFightAvailable()
    {
        // Relies on getProblemSetSize turning failures into 0, so a missing contest reads as
        // unavailable.
        return getProblemSetSize() > 0;
    }


    @JavascriptInterface
    public boolean hasInternet()
    {
        return AppUtils.isNetConnected(context);
    }


    @JavascriptInterface
    public void showLog(String xlog)
    {
        Log.d("palatok", xlog);
    }


    // Font size chosen from the smaller screen dimension
    @JavascriptInterface
    public int getFontSize()
    {
        // For example, hw 350 passes the first three tests and returns 12 at the < 400 check, and
        // 600 or more gives 15.
        int hw = AppUtils.getScreenMinHW(context);
        if(hw < 100) return 11;
        if(hw < 200) return 11;
        if(hw < 300) return 12;
        if(hw < 400) return 12;
        if(hw < 500) return 13;
        if(hw < 600) return 14;
        return 15;
    }


    @JavascriptInterface
    public void showExamOver()
    {
        if(contestHost!=null)
        {
            contestHost.showSnack("Contest is over !", 3);
        }
    }


}

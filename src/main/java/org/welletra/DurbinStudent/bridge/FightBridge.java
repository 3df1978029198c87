/*
 * Offers the same script surface as ContestBridge, but is backed by the host's fight object. The
 * constructor casts its context to FightViewCallback, and every lookup goes through getFight().
 * Exceptions from these lookups are caught and replaced with 0, "" or false, so script never
 * receives them. The page reads the problem count and the JSON for each problem, posts answers,
 * and reports when rendering is done.
 */
package org.welletra.DurbinStudent.bridge;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.listener.FightViewCallback;

public class FightBridge {

    private Context context;
    private FightViewCallback fightHost;

    public FightBridge(Context context)
    {
        this.context = context;
        // Throws ClassCastException if the context does not implement FightViewCallback.
        fightHost = (FightViewCallback) context;
    }


    @JavascriptInterface
    public int getProblemSetSize()
    {
        try {
            return fightHost.getFight().getProblemCount();
        }
        catch (Exception e)
        {

        }
        // Reached when getFight() or getProblemCount() throws, which makes isFightAvailable report
        // false.
        return 0;
    }

    @JavascriptInterface
    public String getProblem(int qx)
    {
        try{
            return fightHost.getFight().getProblem(qx).toJson().toString();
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
            fightHost.setUserAnswer(qx, ans);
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
        fightHost.onExamPaperReady();
    }


    @JavascriptInterface
    public boolean isExamRunning()
    {
        try {
            return fightHost.getFight().isRunning(context);
        }
        catch (Exception e)
        {
            return false;
        }
    }


    @JavascriptInterface
    public boolean isExamFinished()
    {
        // Finished state comes from the fight's isFinished rather than remaining time. A failed
        // lookup reports not finished, the opposite of ContestBridge, where a failure counts as
        // finished.
        try {
            return fightHost.getFight().isFinished(context);
        }
        catch (Exception e)
        {
            return false;
        }
    }


    @JavascriptInterface
    public boolean isFightAvailable()
    {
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
        // For example, hw 250 passes the first two tests and returns 12 at the < 300 check.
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
        if(fightHost !=null)
        {
            fightHost.showSnack("Fight is over !", 3);
        }
    }


}

/*
 * Gives a review page a read-only view of exam results, where every call forwards to the ExamView
 * session or reads the screen size. No method records answers, files reports or starts the exam.
 * Script can fetch problem bodies, images, solutions, the user's and the correct answer labels,
 * verdicts per problem and the marks. isDownloadComplete and isExamFinished expose session state
 * that script can check before rendering. No exceptions are caught, so an exception thrown by the
 * session is not handled in this class.
 */
package org.welletra.DurbinStudent.bridge;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.listener.ExamView;

public class ReviewBridge {

    private Context context;
    private ExamView session;

    public ReviewBridge(Context xcontext, ExamView session)
    {
        this.context = xcontext;
        this.session = session;
    }


    // Font size chosen from the smaller screen dimension
    @JavascriptInterface
    public int getFontSize()
    {
        // For example, hw 450 passes the first four tests and returns 13 at the < 500 check.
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
    public void debug(String xlog)
    {
        // Logs under the "javascript" tag, unlike ExamBridge, which logs through Logger with its
        // own TAG.
        Log.d("javascript", xlog);
    }


    @JavascriptInterface
    public boolean isExamFinished()
    {
        return session.isExamFinished();
    }


    @JavascriptInterface
    public boolean isGraphAvailable()
    {
        return session.isGraphAvailable();
    }


    @JavascriptInterface
    public String getProblemBody(int px)
    {
        return session.getProblemBody(px);
    }


    @JavascriptInterface
    public String getBase64Image(int qx)
    {
        // Despite the name, this reads the session's problem image, the same call ExamBridge uses
        // for getProblemImage.
        return session.getProblemImage(qx);
    }

    @JavascriptInterface
    public String getAnsImage(int ax)
    {
        return session.getAnsImage(ax);
    }

    @JavascriptInterface
    public String getSolutionImage(int sx)
    {
        return session.getSolutionImage(sx);
    }


    @JavascriptInterface
    public int getProblemSetSize()
    {
        return session.getProblemSetSize();
    }


    @JavascriptInterface
    public double getGrade()
    {
        return session.getGrade();
    }


    @JavascriptInterface
    public int getMathFlag()
    {
        return session.getMathFlag();
    }

    @JavascriptInterface
    public String getCorrectAns(int qx)
    {
        return session.getCorrectAnsLabel(qx);
    }

    @JavascriptInterface
    public int getProblemVerdict(int qx)
    {
        return session.getProblemVerdict(qx);
    }

    @JavascriptInterface
    public String getProblemSolution(int sx)
    {
        return session.getProblemSolution(sx);
    }

    @JavascriptInterface
    public boolean hasSolution(int sx)
    {
        return session.hasSolution(sx);
    }

    @JavascriptInterface
    public String getUserAns(int qx)
    {
        return session.getUserAnsLabel(qx);
    }


    @JavascriptInterface
    public boolean isDownloadComplete()
    {
        return session.isDownloadComplete();
    }


    @JavascriptInterface
    public int getX(int sx)
    {
        return session.getX(sx);
    }

    @JavascriptInterface
    public int getY(int sx)
    {
        // Narrowed by the int cast as in ExamBridge.getY, so a floating value loses its fractional
        // part.
        return (int) session.getY(sx);
    }


    @JavascriptInterface
    public double getMyMarks()
    {
        return session.getObtainedMarks();
    }

    @JavascriptInterface
    public String getObtainedMarks()
    {
        // String form of the double from getMyMarks, so a whole 8 becomes "8.0".
        return String.valueOf(getMyMarks());
    }

    @JavascriptInterface
    public String getTotalMarks()
    {
        return String.valueOf(session.getTotalMarks());
    }


    @JavascriptInterface
    public String getAnsHtml(int ax)
    {
        return session.getAnsHtml(ax);
    }

}

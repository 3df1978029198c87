/*
 * Serves an exam page in a WebView by forwarding almost every script call to the ExamView session
 * passed in. The session owns all problem, answer and marking state, and this class only adapts
 * values for JavaScript. Problem text, option bodies, images, solutions and verdicts are fetched
 * by index, and answers flow back through setUserAnswer, which also triggers a short vibration. A
 * few results are computed here: the font size from the screen size, a wrapping millisecond
 * counter, and string forms of the marks. Unlike the contest and fight bridges, nothing here
 * catches exceptions, so an exception thrown by the session is not handled in this class.
 */
package org.welletra.DurbinStudent.bridge;

import android.content.Context;
import android.os.Vibrator;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.listener.ExamView;

public class ExamBridge {

    private Context context;
    private Vibrator vibrator;
    private ExamView session;

    private static final String TAG = "c";

    public ExamBridge( Context xcontext, ExamView session)
    {
        this.context = xcontext;
        this.session = session;

        // The vibrator is fetched once here and reused on every setUserAnswer call.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @JavascriptInterface
    public String getProblemImage(int qx)
    {
        return session.getProblemImage(qx);
    }

    /**
     * Returns the same result as getProblemImage, since both names read the session's problem
     * image.
     */
    @JavascriptInterface
    public String getBase64Image(int qx)
    {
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
    public String getOptionImage(int a, int op)
    {
        return session.getOptionImage(a, op);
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
    public String getOptionBody(int a, int op)
    {
        return session.getOptionBody(a,op);
    }


    @JavascriptInterface
    public String getAnsHtml(int ax)
    {
        return session.getAnsHtml(ax);
    }


    @JavascriptInterface
    public int getX(int sx)
    {
        return session.getX(sx);
    }

    @JavascriptInterface
    public int getY(int sx)
    {
        // The session value is narrowed by the int cast before it reaches script, so a floating
        // value such as 12.9 becomes 12.
        return (int) session.getY(sx);
    }


    @JavascriptInterface
    public String getProblemJsonStr(int qx)
    {
        return session.getProblemJsonStr(qx);
    }

    @JavascriptInterface
    public void debug(String str)
    {
        Logger.d (TAG, str);
    }


    @JavascriptInterface
    public void setUserAnswer(int qx, int ans)
    {
        session.setUserAnswer(qx, ans);
        // Vibrates for 50 ms only after the session has recorded the answer.
        vibrator.vibrate(50);
    }

    @JavascriptInterface
    public int getProblemSetSize()
    {
        return session.getProblemSetSize();
    }

    @JavascriptInterface
    public boolean isProblemReported(int qx)
    {
        return session.isProblemReported(qx);
    }

    @JavascriptInterface
    public void submitReport(int qx)
    {
        // Reports are always filed with an empty second argument, so script can choose only the
        // problem index.
        session.submitReport(qx, "");
    }

    @JavascriptInterface
    public String getProblemSolution(int sx)
    {
        return session.getProblemSolution(sx);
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
    public int getCurrTime()
    {
        // Taking the millisecond clock modulo 10,000,000 keeps the value inside int range. It
        // climbs to 9,999,999 and then wraps to 0 every 10,000 seconds, so differences are
        // meaningful only over short spans.
        return (int)(System.currentTimeMillis() % 10000000);
    }


    @JavascriptInterface
    public int getProblemVerdict(int qx)
    {
        return session.getProblemVerdict(qx);
    }

    @JavascriptInterface
    public boolean hasSolution(int sx)
    {
        return session.hasSolution(sx);
    }

    @JavascriptInterface
    public boolean isDownloadComplete()
    {
        return session.isDownloadComplete();
    }

    @JavascriptInterface
    public double getMyMarks()
    {
        return session.getObtainedMarks();
    }

    @JavascriptInterface
    public String getObtainedMarks()
    {
        // Built from the double returned by getMyMarks, so 7.5 becomes "7.5" and a whole 8 becomes
        // "8.0".
        return String.valueOf(getMyMarks());
    }

    @JavascriptInterface
    public String getTotalMarks()
    {
        return String.valueOf(session.getTotalMarks());
    }

    @JavascriptInterface
    public boolean isExamFinished()
    {
        return session.isExamFinished();
    }

    @JavascriptInterface
    public void startExam()
    {
        session.startExam();
    }

    // Font size chosen from the smaller screen dimension
    @JavascriptInterface
    public int getFontSize()
    {
        // For example, hw 50 returns 11 at the first test and 550 returns 14.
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
    public int getUserAnswer(int qx)
    {
        return session.getUserAnswer(qx);
    }

    /**
     * Returns the session's answer label, while getUserAnswer returns the numeric answer for the
     * same index. getCorrectAns and getCorrectAnswer split the same way.
     */
    @JavascriptInterface
    public String getUserAns(int qx)
    {
        return session.getUserAnsLabel(qx);
    }


    @JavascriptInterface
    public String getCorrectAns(int qx)
    {
        return session.getCorrectAnsLabel(qx);
    }

    @JavascriptInterface
    public int getCorrectAnswer(int qx)
    {
        return session.getCorrectAnswer(qx);
    }

    @JavascriptInterface
    public void showExamFinishedMessage()
    {
        Toast.makeText(context, "Exam is Over!", Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void setProblemLoaded(boolean stat)
    {
        // Unlike ContestBridge and FightBridge, this passes the flag through to the session.
        session.setProblemLoaded(stat);

    }

    @JavascriptInterface
    public boolean isExamRunning()
    {
        return session.isExamRunning();
    }
}

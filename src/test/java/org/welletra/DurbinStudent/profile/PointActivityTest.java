/*
 * Covers the points screen's ways to earn and buy points, with a fake server holding the user's
 * balance. A Facebook share and a rewarded video ad add points to both the server record and
 * UserPrefs, and the share then appears in the history tab. Unpaid bKash and GrameenPhone
 * purchases must leave the balance at 100. A failed forum post, refused for too few points, leads
 * through its dialog to the Premium tab. The ad test also checks that recreating the screen does
 * not leave animations running.
 */
package org.welletra.DurbinStudent.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import apiserver.Store;

import com.facebook.internal.NativeProtocol;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.material.tabs.TabLayout;
import com.nineoldandroids.animation.ValueAnimator;

import java.time.Duration;

import org.junit.Test;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.activity.ForumActivity;
import org.welletra.DurbinStudent.activity.PointActivity;
import org.welletra.DurbinStudent.activity.ProfileActivity;
import org.welletra.DurbinStudent.activity.VideoAd;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.fragments.PointGainFragment;

public class PointActivityTest extends ProfileAreaTest {

    private PointActivity openPoints() throws Exception {
        return drawer(logIn("rafi", "secret1"), R.id.drawerPoints, PointActivity.class);
    }

    @Test
    public void facebookShareEarnsPointsListedInTheHistoryTab() throws Exception {
        Store.User rafi = newStudent("rafi", "8801712345678");
        PointActivity points = openPoints();

        click(points, R.id.btnFbSharePoints);
        Intent facebook = shadowOf(points).getNextStartedActivity();
        // The share starts the Facebook SDK's own activity. Its result is built by the SDK's
        // NativeProtocol with a post_id, just as a completed share would return.
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        Bundle posted = new Bundle();
        posted.putString("post_id", "1234_5678");
        shadowOf(points).receiveResult(facebook, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(facebook, posted, null));
        // A new student starts with 100 points, and the share adds 20, giving 120.
        waitUntil("the share's points", () -> UserPrefs.getUserPoints(points) == 120);
        assertEquals(120, rafi.points);

        ProfileActivity profile = drawer(points, R.id.drawerProfile, ProfileActivity.class);
        // The profile's coin count is a second way into the points screen.
        click(profile, R.id.rntvCoinsProfile);
        PointActivity again = next(profile, PointActivity.class);
        ((TabLayout) again.findViewById(R.id.tabsPoint)).getTabAt(1).select();
        RecyclerView history = again.findViewById(R.id.recyclerView);
        // boundRow is used because this screen's coin animations never end, so the clock cannot be
        // advanced to lay out rows. The newest entry is the +20 from the share.
        assertEquals("+20", text(boundRow(history, 0), R.id.tvDiffCoinHistoryItem));
        assertEquals("Durbin Student app was shared in Facebook.", text(boundRow(history, 0), R.id.tvBodyCoinHistoryItem));
    }

    @Test
    public void pointsBoughtByBkashOrGrameenPhoneAreNotCreditedUnpaid() throws Exception {
        Store.User rafi = newStudent("rafi", "8801712345678");
        PointActivity points = openPoints();

        click(points, R.id.btnBuy1kPoints);
        clickIn(latestDialog(), R.id.llBKashPaySelDialog);
        // Before paying, the bKash dialog links to a help video, which opens on YouTube.
        clickIn(latestDialog(), R.id.tvSeeVideobKashBuyDialog);
        VideoAd video = next(points, VideoAd.class);
        assertEquals("YouTube video: 6bcOA-i_3HE", text(video, R.id.tvVideoIdVideoAd));
        click(video, R.id.btnWatchVideoAd);
        assertEquals("https://www.youtube.com/watch?v=6bcOA-i_3HE", shadowOf(video).getNextStartedActivity().getDataString());

        click(points, R.id.btnBuy1kPoints);
        clickIn(latestDialog(), R.id.llBKashPaySelDialog);
        clickIn(latestDialog(), R.id.btnEnterTrxIdbKashBuyDialog);
        Dialog trxId = latestDialog();
        typeIn(trxId, R.id.etbKashTrxIdDialog, "8N7A6D5C4B");
        ((CheckBox) trxId.findViewById(R.id.cbxBKashTermsAndConditions)).setChecked(true);
        clickIn(trxId, R.id.btnOkbKashTrxIdDialog);
        waitForToast("Invalid Reference");

        click(points, R.id.btnBuy2kPoints);
        clickIn(latestDialog(), R.id.llGpPaySelDialog);
        Dialog number = latestDialog();
        typeIn(number, R.id.etPhoneGpNumberDialog, "01712345678");
        clickIn(number, R.id.btnNextGpNumberDialog);
        waitForToast("OTP sent to 01712345678");
        Dialog otp = latestDialog();
        typeIn(otp, R.id.etPinGpOtpDialog, "4321");
        clickIn(otp, R.id.btnDoneGpOtpDialog);
        // Neither payment route is confirmed: bKash reports an invalid reference, and GrameenPhone
        // rejects the OTP.
        waitForToast("GrameenPhone did not confirm the payment. Nothing was charged.");
        // The balance stays at 100 both on the server and in the app's prefs.
        assertEquals(100, rafi.points);
        assertEquals(100, UserPrefs.getUserPoints(points));
    }

    @Test
    public void earnPointsInTheNotEnoughPointsDialogOpensThePremiumTab() throws Exception {
        // Three points are set on the server's record before login, which is too few for the new
        // post below.
        newStudent("rafi", "8801712345678").points = 3;
        ForumActivity forum = openForum(logIn("rafi", "secret1"));
        ((EditText) forum.findViewById(R.id.etTitleNewPost)).setText("Why do we need subjects?");
        forum.findViewById(R.id.btnSubjectNewPost).performClick();
        ListView subjects = ((AlertDialog) latestDialog()).getListView();
        // The subject dialog's list is searched by text, and "General" is chosen by simulating an
        // item click on a freshly built row view.
        for (int i = 0; i < subjects.getCount(); i++)
            if (subjects.getItemAtPosition(i).toString().equals("General"))
                subjects.performItemClick(subjects.getAdapter().getView(i, null, subjects), i, i);
        forum.findViewById(R.id.btnNewPost).performClick();
        // The post is confirmed. The server's refusal then opens the dialog with the Earn button.
        clickIn(latestDialog(), R.id.btnOkDialog);

        waitUntil("the not-enough-points dialog", () -> latestDialog().findViewById(R.id.btnEarnPointDialog) != null);
        clickIn(latestDialog(), R.id.btnEarnPointDialog);
        PointActivity points = next(forum, PointActivity.class);
        // The screen opened from the dialog starts on the tab whose title is Premium.
        assertEquals("Premium", ((TabLayout) points.findViewById(R.id.tabsPoint)).getTabAt(
                ((ViewPager) points.findViewById(R.id.vpCoin)).getCurrentItem()).getText().toString());
    }

    @Test
    public void rewardedVideoAdEarnsItsPoints() throws Exception {
        Store.User rafi = newStudent("rafi", "8801712345678");
        PointActivity points = openPoints();
        click(points, R.id.btnVideoAdPoints);
        clickIn(latestDialog(), R.id.btnOkDialog);
        waitForToast("Loading the video ad ...");

        // the ad network, once the user has watched the ad, rewards through the listener the app set
        PointGainFragment premium = null;
        for (Fragment f : points.getSupportFragmentManager().getFragments())
            if (f instanceof PointGainFragment) premium = (PointGainFragment) f;
        // The test calls the fragment's reward listener directly, as the ad network would, with 50
        // coins: 100 plus 50 gives 150.
        premium.onRewarded(new RewardItem() {
            @Override
            public String getType() {
                return "coins";
            }

            @Override
            public int getAmount() {
                return 50;
            }
        });
        waitUntil("the ad's points", () -> UserPrefs.getUserPoints(points) == 150);
        assertEquals(150, rafi.points);

        // a rotation: the old screen's coins stop turning with it, and the new screen's two turn
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int turning = ValueAnimator.getCurrentAnimationsCount();
        points.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After recreate() the count is unchanged, so the old screen's animators have stopped and
        // the new screen has started the same number.
        assertEquals(turning, ValueAnimator.getCurrentAnimationsCount());
    }
}

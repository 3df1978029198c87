package org.welletra.DurbinStudent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.LearnApi;
import apiserver.Store;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.database.TutTopicDao;

/** Tutorials (J35-J38, J40, J41): from the E-learning tile, against the in-process server. */
public class TutorialsTest extends LearnTest {

    @Test
    public void guestBrowsesClassesWithCategoriesByPriority() throws Exception {
        Activity access = next(launch(), AccessActivity.class);
        click(access, R.id.tvExploreAsGuestAccess);
        TutorialList tutorials = openTutorials(next(access, MainMenu.class));

        ((FeatureCoverFlow) tutorials.findViewById(R.id.coverflowTutCategory)).scrollToPosition(3);
        showFrames(tutorials);
        RecyclerView categories = tutorials.findViewById(R.id.recyclerView);
        waitUntil("class VIII's categories", () -> categories.getAdapter().getItemCount() == 2);
        waitUntil("their rows", () -> findText(categories, "Algebra") != null);
        // Science (priority 5) before Mathematics (2), with Mathematics' two topics
        assertEquals("Science", ((TextView) categories.getChildAt(0).findViewById(R.id.tvTitleTutCTItem)).getText().toString());
        assertNotNull(findText(categories.getChildAt(1), "Geometry"));
        waitUntil("the topics stored", () -> new TutTopicDao(context()).getTutTopicsForClass(8).size() == 3);
    }

    @Test
    public void classUnlockIsRefusedWhenBkashHasNoPayment() throws Exception {
        newUser("mitu", "secret1");
        TutorialList tutorials = openTutorials(logIn("mitu", "secret1"));
        TextView notice = tutorials.findViewById(R.id.tvNoticeUnlock);
        waitUntil("the lock notice", () -> notice.getVisibility() == View.VISIBLE);
        assertEquals(tutorials.getString(R.string.unlock_all_videos_of_this_class_for_1_year), notice.getText().toString());

        notice.performClick();
        Dialog unlock = ShadowDialog.getLatestDialog();
        EditText trxId = unlock.findViewById(R.id.etbKashTrxIdClassUnlockDialog);
        trxId.setText("8");
        unlock.findViewById(R.id.btnOkClassUnlockDialog).performClick();
        assertEquals("Wrong transaction-ID!", trxId.getError().toString());
        trxId.setText("8KJ4TR92XC");
        unlock.findViewById(R.id.btnOkClassUnlockDialog).performClick();
        assertEquals("Terms & Conditions must be agreed.", ShadowToast.getTextOfLatestToast());
        ((CheckBox) unlock.findViewById(R.id.cbxUnlockClassTermsAndConditions)).setChecked(true);
        unlock.findViewById(R.id.btnOkClassUnlockDialog).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOkDialog).performClick();

        waitUntil("bKash's answer", () -> "Invalid Reference".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(unlock.isShowing());
        assertTrue(UserPrefs.isClassLocked(context(), 8));
        assertEquals(tutorials.getString(R.string.unlock_all_videos_of_this_class_for_1_year), notice.getText().toString());
    }

    @Test
    public void paidClassShowsItsDaysLeft() throws Exception {
        Store.User user = newUser("rupa", "secret1");
        LearnApi.recordClassUnlock(server, user.id, 8, 200);
        TutorialList tutorials = openTutorials(logIn("rupa", "secret1"));
        TextView notice = tutorials.findViewById(R.id.tvNoticeUnlock);
        waitUntil("the unlocked notice", () -> notice.getText().toString().equals("Class unlocked for 200 more days."));
        assertFalse(UserPrefs.isClassLocked(context(), 8));
        assertTrue(UserPrefs.isClassLocked(context(), 7));
    }
}

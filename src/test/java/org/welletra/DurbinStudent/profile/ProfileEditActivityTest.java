/*
 * Tests the profile editor against the app's API server. Each test first creates the "rafi"
 * account in the server's store, and then openEditor logs in and opens the editor from the profile
 * screen. Fields are changed through the editor's own dialogs, and pick taps a row and chooses an
 * item from its list. After the save button is pressed, the test reads the Store.User object it
 * kept, which shows whether the save reached the server's record.
 */
package org.welletra.DurbinStudent.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import apiserver.Store;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.activity.ProfileActivity;
import org.welletra.DurbinStudent.activity.ProfileEditActivity;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.model.Country;

public class ProfileEditActivityTest extends ProfileAreaTest {

    /**
     * Call this only after the account exists, since it logs in with that name and the password
     * "secret1". It returns the editor that the profile screen's edit button opens.
     */
    private ProfileEditActivity openEditor() throws Exception {
        ProfileActivity profile = drawer(logIn("rafi", "secret1"), R.id.drawerProfile, ProfileActivity.class);
        click(profile, R.id.fabEditNameProfile);
        return next(profile, ProfileEditActivity.class);
    }

    /** Taps the row and picks the item of the list dialog it opens. */
    private static AlertDialog pick(ProfileEditActivity edit, int row, int item) {
        click(edit, row);
        // This reads the most recent dialog, so it relies on the row tap having just opened a list
        // dialog. The item is a zero-based position in that list.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        return dialog;
    }

    @Test
    public void editedDetailsAreSavedOnTheServerAndInPrefs() throws Exception {
        Store.User rafi = newStudent("rafi", "8801712345678");
        ProfileEditActivity edit = openEditor();

        // The asserts after the save confirm these positions: class item 5 saves as cls 12, group
        // item 1 as group 2, district item 12 as "Dhaka" and gender item 1 as "1".
        pick(edit, R.id.llClassProfileEdit, 5);
        pick(edit, R.id.llGroupProfileEdit, 1);
        pick(edit, R.id.tvDistrictProfileEdit, 12);
        pick(edit, R.id.tvGenderProfileEdit, 1);
        click(edit, R.id.tvBirthdayProfileEdit);
        // Lets the tap's work run so the date picker fragment is attached before it is looked up
        // by its tag.
        idle();
        DatePickerDialog picker = (DatePickerDialog) edit.getFragmentManager().findFragmentByTag("Birthday_Picker");
        // The month argument counts from zero, so month 0 with day 5 shows below as "5 January,
        // 2008".
        picker.onDayOfMonthSelected(2008, 0, 5);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        assertEquals("5 January, 2008", text(edit, R.id.tvBirthdayProfileEdit));

        // The country list opens with the country of the stored number checked. Here 8801712345678
        // splits into code 880 (Bangladesh) and local part 1712345678.
        click(edit, R.id.llPhoneNumberHolderProfileEdit);
        ListView countries = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
        Country checked = (Country) countries.getAdapter().getItem(countries.getCheckedItemPosition());
        assertEquals("Bangladesh", checked.getCountryName());
        assertEquals("880", text(edit, R.id.tvCountryCodeProfileEdit));
        assertEquals("1712345678", text(edit, R.id.etPhoneNumberProfileEdit));
        type(edit, R.id.etInstituteProfileEdit, "Notre Dame College");

        click(edit, R.id.fabSaveProfileEdit);
        // The save finishes some time after the tap, so the test waits for its toast before
        // checking the finishing flag and the server record.
        waitForToast("Profile has been updated.");
        assertTrue(edit.isFinishing());
        assertEquals(12, rafi.cls);
        assertEquals(2, rafi.group);
        assertEquals("Dhaka", rafi.district);
        assertEquals("1", rafi.gender);
        assertEquals("5 January, 2008", rafi.dob);
        assertEquals("Notre Dame College", rafi.institute);
        // The saved phone is the code and local part joined again: 880 followed by 1712345678.
        assertEquals("8801712345678", rafi.phone);
        assertEquals("Dhaka", UserPrefs.getUserDistrict(edit));
        assertEquals("Notre Dame College", UserPrefs.getUserInstitution(edit));
        assertEquals("HSC (Commerce)", UserPrefs.getClassGroupText(edit));
    }

    @Test
    public void passwordDialogMarksAWrongOldPasswordThenChangesIt() throws Exception {
        Store.User rafi = newStudent("rafi", "8801712345678");
        ProfileEditActivity edit = openEditor();
        click(edit, R.id.tvPasswordProfileEdit);
        Dialog dialog = latestDialog();
        // Both new-password fields are filled first, so the first OK tap can fail only on the old
        // password.
        typeIn(dialog, R.id.etNewPassword, "fresh99");
        typeIn(dialog, R.id.etConfNewPassword, "fresh99");

        typeIn(dialog, R.id.etOldPassword, "guess1");
        clickIn(dialog, R.id.btnOkPwdUpdateDialog);
        EditText old = dialog.findViewById(R.id.etOldPassword);
        // The error appears some time after the tap, so the test polls for it. The dialog staying
        // open shows that a wrong old password does not close it.
        waitUntil("the old password's error", () -> old.getError() != null);
        assertEquals("The old password does not match.", old.getError().toString());
        assertTrue(dialog.isShowing());

        typeIn(dialog, R.id.etOldPassword, "secret1");
        clickIn(dialog, R.id.btnOkPwdUpdateDialog);
        // With the right old password, the same dialog sends the change and closes, and the server
        // record then holds "fresh99".
        waitForToast("Password is updated");
        assertFalse(dialog.isShowing());
        assertEquals("fresh99", rafi.password);
    }

    @Test
    public void aForeignNumberKeepsItsOwnDialCode() throws Exception {
        Store.User rafi = newStudent("rafi", "447911123456");
        ProfileEditActivity edit = openEditor();
        assertEquals("44", text(edit, R.id.tvCountryCodeProfileEdit));
        assertEquals("7911123456", text(edit, R.id.etPhoneNumberProfileEdit));

        click(edit, R.id.fabSaveProfileEdit);
        waitForToast("Profile has been updated.");
        assertEquals("447911123456", rafi.phone);
    }
}

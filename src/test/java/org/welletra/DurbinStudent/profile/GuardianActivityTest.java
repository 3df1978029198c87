/*
 * Tests the guardian screen, reached from the drawer's profile by tapping the single guardian row.
 * One test reads the guardian's locked fields and package list, edits the phone and address, and
 * reopens the screen to see the saved values come back. The other test starts a monthly package
 * purchase with a transaction id that was never paid and expects it to be refused.
 */
package org.welletra.DurbinStudent.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.activity.GuardianActivity;
import org.welletra.DurbinStudent.activity.ProfileActivity;

public class GuardianActivityTest extends ProfileAreaTest {

    /** From the drawer's profile, the first guardian row. */
    private GuardianActivity openGuardian(android.app.Activity from) throws Exception {
        // Each call goes through the drawer again, so the second visit in the first test loads the
        // guardian afresh and does not reuse the first screen.
        ProfileActivity profile = drawer(from, R.id.drawerProfile, ProfileActivity.class);
        LinearLayout guardians = profile.findViewById(R.id.llGuardianListHolder);
        waitUntil("the guardian list", () -> guardians.getChildCount() > 0);
        // The student has exactly one guardian, so row 0 is always Karim Ahmed.
        assertEquals(1, guardians.getChildCount());
        guardians.getChildAt(0).performClick();
        return next(profile, GuardianActivity.class);
    }

    @Test
    public void guardianIsEditedAndListsThePackages() throws Exception {
        newStudent("rafi", "8801712345678");
        GuardianActivity guardian = openGuardian(logIn("rafi", "secret1"));
        assertEquals("Karim Ahmed", text(guardian, R.id.etNameGuardian));
        // The name field stays disabled even before the edit button is pressed.
        assertFalse(guardian.findViewById(R.id.etNameGuardian).isEnabled());
        RecyclerView packages = guardian.findViewById(R.id.rvPkgItemsGuardian);
        assertEquals("Weekly report", text(row(packages, 0), R.id.tvTitlePkgItem));
        assertEquals("Daily report", text(row(packages, 1), R.id.tvTitlePkgItem));

        // The same button first unlocks the fields and, on the second press, saves them.
        click(guardian, R.id.fabEditGuardian);
        type(guardian, R.id.etPhoneNumberGuardian, "8801911000000");
        type(guardian, R.id.etAddressGuardian, "5 Road 2, Dhanmondi");
        click(guardian, R.id.fabEditGuardian);
        waitForToast("Guardian saved");
        assertFalse(guardian.findViewById(R.id.etPhoneNumberGuardian).isEnabled());

        // Reopening through the profile proves the phone and address were stored, not just left in
        // the old screen's fields.
        GuardianActivity again = openGuardian(guardian);
        assertEquals("8801911000000", text(again, R.id.etPhoneNumberGuardian));
        assertEquals("5 Road 2, Dhanmondi", text(again, R.id.etAddressGuardian));
    }

    @Test
    public void packageIsNotAssignedWithoutAPaidBkashTransaction() throws Exception {
        newStudent("rafi", "8801712345678");
        GuardianActivity guardian = openGuardian(logIn("rafi", "secret1"));
        RecyclerView packages = guardian.findViewById(R.id.rvPkgItemsGuardian);
        // Tapping the row opens it, which exposes the monthly button clicked on the next line.
        row(packages, 0).performClick();
        row(packages, 0).findViewById(R.id.btnMonthlyPkgItem).performClick();

        Dialog trxId = latestDialog();
        typeIn(trxId, R.id.etbKashTrxIdDialog, "8N7A6D5C4B");
        clickIn(trxId, R.id.btnOkbKashTrxIdDialog);
        waitForToast("Invalid Reference");
        // After the refusal the dialog stays open, so the user can correct the id.
        assertTrue(trxId.isShowing());
        // Running any remaining main-thread work must not replace the refusal with a later toast.
        idle();
        assertEquals("Invalid Reference", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Checks the student's own profile, opened from the drawer. It shows the details stored on the
 * fake server, the forum question count, and the guardian list. The coin count opens the points
 * screen on its first page, and the guardian row opens the guardian screen.
 */
package org.welletra.DurbinStudent.profile;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;

import apiserver.ForumApi;
import apiserver.Store;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.activity.GuardianActivity;
import org.welletra.DurbinStudent.activity.MainMenu;
import org.welletra.DurbinStudent.activity.PointActivity;
import org.welletra.DurbinStudent.activity.ProfileActivity;

public class ProfileActivityTest extends ProfileAreaTest {

    @Test
    public void ownProfileShowsDetailsForumActivityAndGuardians() throws Exception {
        // newStudent registers class 10, group 1, which the profile shows as "SSC (Science)".
        Store.User rafi = newStudent("rafi", "8801712345678");
        rafi.institute = "Dhaka College";
        ForumApi.ask(server, rafi, "Why is the sky blue?");
        ForumApi.ask(server, rafi, "How do magnets work?");
        MainMenu home = logIn("rafi", "secret1");

        ProfileActivity profile = drawer(home, R.id.drawerProfile, ProfileActivity.class);
        assertEquals("Dhaka College", text(profile, R.id.tvInstituteProfile));
        assertEquals("8801712345678", text(profile, R.id.tvContactNoProfile));
        assertEquals("SSC (Science)", text(profile, R.id.tvClassGroupProfile));
        // Two questions were asked above, so the count reads "2" once the server's counts arrive.
        waitUntil("the forum activity counts", () -> text(profile, R.id.tvSNQuestionCountProfile).equals("2"));
        LinearLayout guardians = profile.findViewById(R.id.llGuardianListHolder);
        waitUntil("the guardian list", () -> guardians.getChildCount() == 1);
        assertEquals("Karim Ahmed", text(guardians.getChildAt(0), R.id.tvNameGuardian));
        assertEquals("8801711000000", text(guardians.getChildAt(0), R.id.tvPhoneGuardian));

        click(profile, R.id.rntvCoinsProfile);
        PointActivity points = next(profile, PointActivity.class);
        // Opening from the coin count starts the pager on page 0.
        assertEquals(0, ((ViewPager) points.findViewById(R.id.vpCoin)).getCurrentItem());
        // The guardian list on the profile still responds after the points screen was started from
        // it.
        guardians.getChildAt(0).performClick();
        next(profile, GuardianActivity.class);
    }
}

/*
 * Opens another user's profile from the avatar on their forum question and checks the details and
 * counts loaded for them. The shared indexOf helper finds a question in the forum list by its
 * text, so the test can poll until the server's posts arrive.
 */
package org.welletra.DurbinStudent.profile;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.ForumApi;
import apiserver.Store;

import org.junit.Test;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.activity.ForumActivity;
import org.welletra.DurbinStudent.activity.MainMenu;
import org.welletra.DurbinStudent.activity.OtherProfile;
import org.welletra.DurbinStudent.adapter.ModelListAdapter;

public class OtherProfileTest extends ProfileAreaTest {

    @Test
    public void askersProfileOpensFromTheirQuestion() throws Exception {
        Store.User mina = newUser("mina", "secret2");
        // The institute and district are set on the server's record before login, so the profile
        // loads them from there.
        mina.institute = "Viqarunnisa Noon School";
        mina.district = "Dhaka";
        ForumApi.ask(server, mina, "How do I add one half and one third?");
        newUser("rafi", "secret1");
        MainMenu home = logIn("rafi", "secret1");

        ForumActivity forum = openForum(home);
        RecyclerView questions = forum.findViewById(R.id.rvMyClassPosts);
        int[] at = {-1};
        // The assignment inside the lambda stores the index found, and polling stops once it is 0
        // or more.
        waitUntil("mina's question", () -> (at[0] = indexOf(questions, "one half and one third")) >= 0);
        row(questions, at[0]).findViewById(R.id.ivUserPostItem).performClick();

        OtherProfile profile = next(forum, OtherProfile.class);
        waitUntil("mina's details", () -> text(profile, R.id.tvInstituteProfile).equals("Viqarunnisa Noon School"));
        assertEquals("Class 8", text(profile, R.id.tvClassGroupProfile));
        assertEquals("Dhaka", text(profile, R.id.tvDistrictOtherProfile));
        // Mina asked one question, so her question count reads "1" once it loads.
        waitUntil("mina's forum counts", () -> text(profile, R.id.tvSNQuestionCountProfile).equals("1"));
    }

    /**
     * Matches on each item's toString(). It returns -1 while the adapter is still null or no item
     * contains the text, which keeps a waitUntil poll going.
     */
    static int indexOf(RecyclerView list, String text) {
        ModelListAdapter<?> adapter = (ModelListAdapter<?>) list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++)
            if (adapter.getItem(i).toString().contains(text)) return i;
        return -1;
    }
}

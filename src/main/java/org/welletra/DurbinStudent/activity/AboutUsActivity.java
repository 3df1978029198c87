/*
 * Shows the about page: it gives BaseActivity its layout, toolbar and app-name title, turns off
 * the notification and login-required flags, and in onCreate puts a new AboutFragment into its
 * holder view.
 */
package org.welletra.DurbinStudent.activity;

import android.os.Bundle;
import android.text.SpannableString;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.fragments.AboutFragment;

/**
 * Activity that shows the about page.
 */

public class AboutUsActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_about;
    }

    @Override
    protected boolean isToShowNotif() {
        return false;
    }

    @Override
    protected SpannableString getPageTitle() {
        return new SpannableString(getString(R.string.app_name));
    }

    @Override
    protected Toolbar getToolBar() {
        return findViewById(R.id.toolbar);
    }

    @Override
    protected boolean isLogInMust() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fgm = getSupportFragmentManager();
        // replace rather than add means the holder ends up with a single AboutFragment, even if a
        // fragment was already there.
        fgm.beginTransaction().replace(R.id.flAboutFragmentHolder, AboutFragment.newInstance()).commit();
    }
}

/*
 * Shows a static terms page on top of BaseActivity. The layout supplies both the content and the
 * toolbar, which gets the localized terms title. No login is required, notifications are turned
 * off for this page, and each resume records a page view with the application's tracker.
 */
package org.welletra.DurbinStudent.activity;

import android.os.Bundle;
import android.text.SpannableString;

import androidx.appcompat.widget.Toolbar;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.AppUtils;

public class TermsAndConditions extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_terms_and_conditions;
    }

    @Override
    protected Toolbar getToolBar() {
        return findViewById(R.id.toolbar);
    }

    @Override
    protected SpannableString getPageTitle() {
        return new SpannableString(getString(R.string.txt_terms_and_conditions));
    }

    @Override
    protected boolean isLogInMust() {
        return false;
    }

    @Override
    protected boolean isToShowNotif() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.trackPage(((DurbinApplication) getApplication()), this.getClass().getSimpleName());
    }
}

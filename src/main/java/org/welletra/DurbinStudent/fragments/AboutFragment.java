/*
 * Shows the app's About screen by inflating a fixed layout, reading the installed version from the
 * package manager, and filling five text views with either the Bengali or the default strings,
 * chosen by the stored language setting. It keeps no state of its own and needs no arguments.
 */
package org.welletra.DurbinStudent.fragments;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.UserPrefs;

/**
 * Fragment with no extras
 *
 * Responsible for showing About fragment
 *
 */
public class AboutFragment extends Fragment {

    /**
     * Gives the fragment an empty arguments Bundle, so the caller passes it nothing.
     */
    public static AboutFragment newInstance() {
        Bundle args = new Bundle();
        AboutFragment fragment = new AboutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_about_durbin, container, false);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Any non-zero language setting selects Bengali; only 0 keeps the default strings.
        boolean isInBengaliLang = UserPrefs.getLangSettings(getActivity()) != 0;

        String versionName;
        try {
            // Flag 0 asks only for the basic package data, which is enough to read versionName.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the app's own package cannot be found, a fixed version string is shown instead,
            // so the label still carries a version.
            versionName = "2.5.15";
        }

        TextView tvAppName = view.findViewById(R.id.tvAppName);
        TextView tvVersion = view.findViewById(R.id.tvVersion);
        TextView tvDeveloper = view.findViewById(R.id.tvDevelopedBy);
        TextView tvDurbinLabs = view.findViewById(R.id.tvDurbinLabs);
        TextView tvAboutDurbinApp = view.findViewById(R.id.tvAboutDurbinApp);

        tvAppName.setText(getString(isInBengaliLang ? R.string.app_name_bn : R.string.app_name));
        // The prefix is a literal rather than a string resource, which is why the lint text
        // warning is suppressed above; in Bengali mode the label reads "সংস্করণ " followed by the
        // version name.
        tvVersion.setText((isInBengaliLang ? "সংস্করণ " : "version ") + versionName);
        tvDeveloper.setText(getString(isInBengaliLang ? R.string.developed_by_bn : R.string.developed_by));
        tvDurbinLabs.setText(getString(isInBengaliLang ? R.string.durbin_labs_bn : R.string.durbin_labs));
        tvAboutDurbinApp.setText(getString(isInBengaliLang ? R.string.about_durbin_app_bn : R.string.about_durbin_app));
    }
}

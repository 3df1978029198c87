/*
 * Lets the user set three preferences through radio buttons: display language, instant
 * notifications and image loading. Each click writes the new index to UserPrefs and sets the
 * checked state of its group's buttons by hand. onCreate finds the buttons, makes this activity
 * their click listener and then applies the stored values, which also writes them back unchanged.
 * A reset button restores English, notifications on and images on. The version name is read from
 * the package manager and shown at the bottom, with a fixed string used if the lookup fails.
 */
package org.welletra.DurbinStudent.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UserPrefs;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = SettingsActivity.class.getSimpleName();

    private RadioButton defaultLangButton, englishLangButton, banglaLangButton, imageOffButton, imageOnButton,
            imageWifiButton, notifOnButton, notifOffButton;

    /**
     * Must run before attachListenersAndApplySettings, which attaches listeners to these buttons.
     */
    private void findViews() {

        defaultLangButton = findViewById(R.id.rbDefaultLangSettings);
        englishLangButton = findViewById(R.id.rbEnLangSettings);
        banglaLangButton = findViewById(R.id.rbBnLangSettings);

        notifOnButton = findViewById(R.id.rbInstNotifOnSettings);
        notifOffButton = findViewById(R.id.rbInstNotifOffSettings);

        imageOffButton = findViewById(R.id.rbImageOffSettings);
        imageOnButton = findViewById(R.id.rbImageOnSettings);
        imageWifiButton = findViewById(R.id.rbImageWifiSettings);
    }

    /**
     * Index 0 means off, 1 on and 2 Wi-Fi only. Cases 0 and 1 break out so the Wi-Fi button is
     * cleared after the switch, while case 2 returns right after checking it. Any other index is
     * still saved but leaves the buttons as they were.
     */
    private void setImageSetting(int index) {
        Logger.i(TAG, "setImageSettings - " + index);

        UserPrefs.setImageSettings(this, index);

        switch (index) {
            case 0:
                imageOffButton.setChecked(true);
                imageOnButton.setChecked(false);
                break;
            case 1:
                imageOffButton.setChecked(false);
                imageOnButton.setChecked(true);
                break;
            case 2:
                imageOffButton.setChecked(false);
                imageOnButton.setChecked(false);
                imageWifiButton.setChecked(true);
                return;
            default:
                return;
        }

        imageWifiButton.setChecked(false);
    }

    /**
     * Listeners are attached before the stored values are applied. The setters both save and
     * check, so loading rewrites the same values to UserPrefs.
     */
    private void attachListenersAndApplySettings() {
        defaultLangButton.setOnClickListener(this);
        englishLangButton.setOnClickListener(this);
        banglaLangButton.setOnClickListener(this);

        notifOnButton.setOnClickListener(this);
        notifOffButton.setOnClickListener(this);

        imageOffButton.setOnClickListener(this);
        imageOnButton.setOnClickListener(this);
        imageWifiButton.setOnClickListener(this);

        setLangSetting(UserPrefs.getLangSettings(this));
        setInstNotifSetting(UserPrefs.getInstNotifSettings(this));
        setImageSetting(UserPrefs.getImageSettings(this));
    }

    /**
     * 1 checks On; any other value, including the 0 the Off button sends, checks Off.
     */
    private void setInstNotifSetting(int index) {
        Logger.i(TAG, "setInstNotifSettings " + index);
        UserPrefs.setInstNotifSettings(this, index);
        if (index == 1) {
            notifOffButton.setChecked(false);
            notifOnButton.setChecked(true);
        } else {
            notifOffButton.setChecked(true);
            notifOnButton.setChecked(false);
        }
    }

    /**
     * 1 checks Bangla and 0 checks English; any other value, such as the -1 from the default
     * button, checks Default.
     */
    private void setLangSetting(int index) {
        Logger.i(TAG, "setLangSettings" + index);
        UserPrefs.setLangSettings(this, index);
        if (index == 1) {
            defaultLangButton.setChecked(false);
            englishLangButton.setChecked(false);
            banglaLangButton.setChecked(true);
        } else {
            if (index == 0) {
                defaultLangButton.setChecked(false);
                englishLangButton.setChecked(true);
            } else {
                defaultLangButton.setChecked(true);
                englishLangButton.setChecked(false);
            }
            banglaLangButton.setChecked(false);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_settings;
    }

    @Override
    protected SpannableString getPageTitle() {
        return new SpannableString("Settings");
    }

    @Override
    protected Toolbar getToolBar() {
        return findViewById(R.id.toolbar);
    }

    @Override
    public void onClick(View v) {
        // Every radio button and the reset FAB share this handler, which picks a branch by view
        // id. Reset applies English (0), notifications on (1) and images on (1), saving each one
        // as it is applied.
        switch (v.getId()) {
            case R.id.rbDefaultLangSettings:
                setLangSetting(-1);
                break;
            case R.id.rbEnLangSettings:
                setLangSetting(0);
                break;
            case R.id.rbBnLangSettings:
                setLangSetting(1);
                break;
            case R.id.rbInstNotifOnSettings:
                setInstNotifSetting(1);
                break;
            case R.id.rbInstNotifOffSettings:
                setInstNotifSetting(0);
                break;
            case R.id.rbImageOffSettings:
                setImageSetting(0);
                break;
            case R.id.rbImageOnSettings:
                setImageSetting(1);
                break;
            case R.id.rbImageWifiSettings:
                setImageSetting(2);
                break;
            case R.id.fabResetSettings:
                setLangSetting(0);
                setInstNotifSetting(1);
                setImageSetting(1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViews();
        attachListenersAndApplySettings();

        FloatingActionButton fabReset = findViewById(R.id.fabResetSettings);
        assert fabReset != null;
        fabReset.setOnClickListener(this);

        String packageName = getPackageName();
        // Shown only if the package lookup below throws and the real version name cannot be read.
        String versionName = "2.5.15";

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException exp) {
            exp.printStackTrace();
        }

        TextView appVersionView = findViewById(R.id.tvVersion);
        appVersionView.setText("App version : " + versionName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.trackPage((DurbinApplication) getApplication(), getClass().getSimpleName());
    }
}

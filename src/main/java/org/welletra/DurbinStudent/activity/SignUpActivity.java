/*
 * Runs a multi-page sign-up flow inside one fragment holder. The fragments report their choices
 * through passType, passClass and passBasicInfo, which store them in fields, and call
 * transitToPage to move forward. Pages 1 and 2 swap in the class or basic-info fragment, and page
 * 3 validates the stored fields and posts them to the register endpoint. The caller's Callback
 * gets a SignUpResponseModel for each local validation error, for progress state and for
 * server-side rejections. On success the returned profile and token are saved and the app restarts
 * at the splash screen.
 */
package org.welletra.DurbinStudent.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.SpannableString;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.HashMap;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.AppConstants;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.fragments.SignUpBasicFragment;
import org.welletra.DurbinStudent.fragments.SignUpClassFragment;
import org.welletra.DurbinStudent.fragments.SignUpTypeFragment;
import org.welletra.DurbinStudent.listener.BasicInfoReceiver;
import org.welletra.DurbinStudent.listener.Callback;
import org.welletra.DurbinStudent.listener.PageTransitioner;
import org.welletra.DurbinStudent.model.SignUpResponseModel;
import org.welletra.DurbinStudent.model.UserProfile;
import org.welletra.DurbinStudent.network.ApiClient;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends BaseActivity implements BasicInfoReceiver, PageTransitioner {
    private static final String logTag = SignUpActivity.class.getSimpleName();

    /**
     * A classLevel of 20 marks the user type chosen in passType that has no class; values 5 to 12
     * are school classes. groupNumber is -1 for type 20 and 0 until a group is picked.
     */
    private int classLevel;
    private int groupNumber;
    private String username;
    private String fullName;
    private String phoneNumber;
    private String password;
    private SignUpBasicFragment groupFragment;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_sign_up;
    }

    @Override
    protected Toolbar getToolBar() {
        return null;
    }

    @Override
    protected SpannableString getPageTitle() {
        return new SpannableString(getString(R.string.txt_create_new_acc));
    }

    @Override
    protected boolean isLogInMust() {
        return false;
    }

    @Override
    protected boolean isLoggedIn() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The first page is the type selector. It is not added to the back stack, so pressing back
        // here leaves the activity.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.llSignUpFragHolder, SignUpTypeFragment.newInstance())
                .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.trackPage(((DurbinApplication) getApplication()), this.getClass().getSimpleName());
    }

    @Override
    public void transitToPage(int pageIndex, ArrayList<Pair<View, String>> transViews, final Callback<SignUpResponseModel> callback) {
        Fragment pageFrag = null;

        switch (pageIndex) {
            case 1: {
                // With classLevel 20 the class page is skipped and basic info opens directly.
                // Otherwise the class picker opens, seeded with the current level (5 after
                // passType picks a non-20 type).
                pageFrag = classLevel != 20 ? SignUpClassFragment.newInstance(classLevel) : SignUpBasicFragment.newInstance(classLevel, groupNumber);
                break;
            }
            case 2: {
                groupFragment = SignUpBasicFragment.newInstance(classLevel, groupNumber);
                pageFrag = groupFragment;
                break;
            }
            // Page 3 builds no fragment, so pageFrag stays null and no transaction or vibration
            // happens; only validation and submission run.
            case 3: {
                // Submit the signUp Data
                validateSignUp(username, phoneNumber, password, password, callback);
                break;
            }
        }
        if (pageFrag != null) {
            Logger.i(logTag, "Going to page: " + pageIndex + " with shared-element size = " + (transViews != null ? "" + transViews.size() : "null"));
            // The four animations cover enter, exit, pop-enter and pop-exit. Adding to the back
            // stack lets back return to the previous page.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out, R.anim.slide_in, R.anim.slide_out_to_right)
                    .replace(R.id.llSignUpFragHolder, pageFrag).addToBackStack(null);
            // Each pair links a view in the current page to a transition name in the next page,
            // for shared-element animation.
            if (transViews != null && transViews.size() > 0) {
                for (Pair<View, String> tView : transViews) {
                    transaction.addSharedElement(tView.first, tView.second);
                }
            }
            transaction.commit();

            // A 100 ms vibration is the feedback for every real page change.
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(100);
        }
    }

    @Override
    public void passBasicInfo(String username, String name, String password, String phoneNo) {
        this.username = username;
        // A null name or one shorter than 2 characters falls back to the username, so "A" is
        // replaced by the username.
        fullName = (name != null && name.length() >= 2) ? name : username;
        phoneNumber = phoneNo;
        this.password = password;
    }

    @Override
    public void passClass(int clazz, int group) {
        this.classLevel = clazz;
        this.groupNumber = group;
    }

    @Override
    public void passType(int userType) {
        // Picking type 20 sets class 20 with group -1. Any other type resets to class 5 and group
        // 0, which overwrites an earlier class choice if the type page is revisited.
        if (userType == 20) {
            classLevel = 20;
            groupNumber = -1;
        } else {
            classLevel = 5;
            groupNumber = 0;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void validateSignUp(String username,
                                String phone,
                                String password,
                                String retypedPassword,
                                final Callback<SignUpResponseModel> callback) {
        SignUpResponseModel response;
        // A leading "8800" loses one zero, so "8800171..." becomes "880171...". The rewritten
        // value is used only for the validity check below, while submitSignUp sends the
        // phoneNumber field.
        phone = phone.startsWith("8800") ? "880" + phone.substring(4) : phone;
        // The checks run in order and the first failure wins. Its code (1 name, 4 phone, 2 short
        // password, 3 mismatch) reaches the callback at the end. The fields are read without null
        // checks, so the fragments must have passed basic info first.
        if (username.length() < 3) {
            UiUtils.showToastShort(this, "Name not properly given!");
            response = new SignUpResponseModel(1);
        } else if (!AppUtils.isNameNotReserved(username)) {
            UiUtils.showToastShort(this, "Can't use the reserved word: " + username);
            response = new SignUpResponseModel(1);
        } else if (!AppUtils.isPhoneNumberValid(phone)) {
            UiUtils.showToastShort(this, "Phone number is not valid.");
            response = new SignUpResponseModel(4);
        } else if (password.length() < 4) {
            UiUtils.showToastShort(this, "Password length must be minimum 4!");
            response = new SignUpResponseModel(2);
        } else if (!password.equals(retypedPassword)) {
            UiUtils.showToastShort(this, "Password doesn't match!");
            response = new SignUpResponseModel(3);
            response.setErrType(3);
        } else {
            String warningMsg = null;
            // Accepted levels are 5 through 12 or exactly 20; for example, 4 or 13 gets the class
            // warning.
            if (!(classLevel >= 5
                    && (classLevel <= 12 || classLevel >= 20) && classLevel <= 20)) {
                warningMsg = "Please tell us about your class.";
            } else {
                // Only classes 9 to 12 need group 1, 2 or 3. Class 10 with group 0 warns, while
                // class 8 or type 20 never does.
                if (!(classLevel <= 8 || classLevel >= 20 || groupNumber == 1 || groupNumber == 2 || groupNumber == 3)) {
                    warningMsg = "Please tell us about your group.";
                }
            }
            // Both branches return before the final callback. On submit, the network listeners
            // report to the caller; on a warning, only the snackbar is shown.
            if (warningMsg == null) {
                // submit the sign Up request now...
                submitSignUp(callback);
                return;
            } else {
                UiUtils.showWarningSnackBar(this, warningMsg);
                return;
            }
        }
        callback.callback(response);
    }

    private void submitSignUp(final Callback<SignUpResponseModel> callback) {
        // The request body comes entirely from the fields. Class and group are sent as decimal
        // strings, for example "20" and "-1".
        HashMap<String, String> postParam = new HashMap<>();
        postParam.put("username", username);
        postParam.put("name", fullName);
        postParam.put("phone", phoneNumber);
        postParam.put("password", password);
        postParam.put("s_class", "" + classLevel);
        postParam.put("s_group", "" + groupNumber);
        postParam.put("mac_addr", AppUtils.getDeviceMAC(SignUpActivity.this));
        postParam.put("ip_addr", AppUtils.getDeviceIp(true));

        final Activity activity = this;
        // The response lambda passes the result code and body to onSignUpResponse. The last lambda
        // forwards the loading state to the caller through notifyResult.
        ApiClient.postRequest(this, AppConstants.registerUrl, postParam, (k, v) -> onSignUpResponse(callback, activity, k, v), false, b -> notifyResult(callback, b));
    }

    /**
     * The caller is first told that loading has stopped. Code 1 means registered, -1 carries
     * per-field server errors, and any other code shows the server's message.
     */
    private void onSignUpResponse(Callback<SignUpResponseModel> callback, Activity activity, int callbackF, String resp) {
        callback.callback(new SignUpResponseModel(false));
        if (callbackF == 1) {
            JSONObject jdata = null, juser = null;
            String apiToken = "";
            try {
                // If parsing fails, jdata and juser stay null and the token stays empty. They are
                // still passed to saveUserPrefs, and the splash screen is still launched.
                jdata = new JSONObject(resp).getJSONObject("data");
                juser = jdata.getJSONObject("profile");
                apiToken = jdata.getString("api_token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UserPrefs.saveUserPrefs(UserProfile.parseUser(jdata, juser), apiToken, activity);
            launchSplash(activity, true);
        } else if (callbackF == -1) {
            parseSignUpData(resp, callback);
        } else {
            UiUtils.showWarningSnackBar(activity, getErrorMessage(resp));
        }
    }

    private static void notifyResult(Callback<SignUpResponseModel> callback, boolean isShowing) {
        callback.callback(new SignUpResponseModel(isShowing));
    }

    private void parseSignUpData(String jsonData, Callback<SignUpResponseModel> callback) {
        try {
            // A non-empty mac_addr entry is treated as the device-limit message and opens a dialog
            // whose close button ends this activity. Otherwise the per-field messages are handed
            // to the caller.
            JSONObject jdata = new JSONObject(jsonData),
                    jOData = jdata.getJSONObject("data");
            String
                    username = AppUtils.getStringJ(jOData, "username"),
                    pass = AppUtils.getStringJ(jOData, "password"),
                    phone = AppUtils.getStringJ(jOData, "phone"),
                    errorMsg = AppUtils.getStringJ(jOData, "mac_addr");

            if (!AppUtils.isEmpty(errorMsg)) {
                UiUtils.showMatConfirmation(
                        this, "Device Limit Exceeded",
                        errorMsg, null,
                        null, "CLOSE", null,
                        this::finish
                );
            } else {
                callback.callback(new SignUpResponseModel(username, pass, phone, false));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String getErrorMessage(String jsonData) {
        String errMsg = null;
        try {
            JSONObject jResp = new JSONObject(jsonData);
            errMsg = AppUtils.getStringJ(jResp, "msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A missing "msg", an unparsable body, or a message under 2 characters all show the
        // generic network error.
        if (errMsg == null || errMsg.length() < 2) {
            errMsg = "Network Error! Try again later.";
        }
        return errMsg;
    }

    private void launchSplash(Activity activity, boolean showNotification) {
        UiUtils.showToastShort(this, getString(R.string.welcome));
        Intent newAct = new Intent(activity, SplashScreen.class);
        // CLEAR_TOP with intro=true lets SplashScreen forward the intro flag to the main menu once
        // it sees the user logged in.
        newAct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        newAct.putExtra("intro", showNotification);
        startActivity(newAct);
        finish();
    }
}

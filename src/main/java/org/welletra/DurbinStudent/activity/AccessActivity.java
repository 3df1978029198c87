/*
 * Runs the login screen and checks sign-up input. Input goes from submitForm to validateLoginInput
 * or validateSignUpInput. Each validator either flags a field or posts to the server through
 * ApiClient. The response handlers then save the profile and token with UserPrefs and open
 * SplashScreen, or they show the server's errors. The static loginMode flag and the selected
 * class, group and country index are shared state: the dialogs write them and the validators read
 * them. initViews must run before showLoginUi and the dialogs, because they use the views it looks
 * up.
 */
package org.welletra.DurbinStudent.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.adapter.CountryAdapter;
import org.welletra.DurbinStudent.config.AppConstants;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.listener.Callback;
import org.welletra.DurbinStudent.network.ApiClient;
import org.welletra.DurbinStudent.model.Country;
import org.welletra.DurbinStudent.model.UserProfile;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Activity to manage user and displays the login and
 * sign up into the user account.</p>
 * <p>
 * if the login was successful, it go to the
 * {@link SplashScreen} activity.
 *
 * @see SplashScreen
 */

public class AccessActivity extends BaseActivity {
    private static final String TAG = AccessActivity.class.getSimpleName();
    /**
     * Static, so one value is shared by every instance of this activity and outlives any single
     * one; showLoginUi sets it true and onBackPressed reads it.
     */
    private static boolean loginMode = true; // for log-in activity
    private MaterialProgressBar progressBar;
    private EditText usernameField;
    private EditText passwordField;
    private EditText confirmPasswordField;
    private EditText phoneField;
    /**
     * Position in the country list last picked; it stays -1 until a country is chosen, and in that
     * case showCountryDialog starts from Country.getBDPos.
     */
    private int selectedCountryIndex = -1;
    private LinearLayout accountTypeLayout;
    private LinearLayout classLayout;
    private LinearLayout groupLayout;
    private TextView accountTypeView;
    private TextView classView;
    private TextView groupView;
    /**
     * Class code sent as s_class: 5 to 12 from the class dialog, or item + 19 for an account type
     * other than the first; validateSignUpInput accepts only 5 to 12 or exactly 20.
     */
    private int selectedClass;
    /**
     * Group code sent as s_group: 0 while the group section is hidden, 1 or 2 from the group
     * dialog (item + 1), and -1 for account types other than the first.
     */
    private int selectedGroup;
    private TextView countryCodeView;
    private ImageView countryFlagView;
    private Button loginButton;
    private AppCompatCheckBox termsCheckBox;
    private CallbackManager callbackManager;


    /**
     * Reads the top-level msg of an error body; a parse failure, a missing msg or one shorter than
     * 2 characters gives the generic text, so a msg of x yields the fallback.
     */
    private String getErrorMessage(String errorJson) {
        String msg = null;
        try {
            JSONObject json = new JSONObject(errorJson);
            msg = AppUtils.getStringJ(json, "msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return (msg == null || msg.length() < 2) ? "Error! Please try again later" : msg;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_access;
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
    protected boolean isToShowNotif() {
        return false;
    }

    @Override
    protected boolean isLoggedIn() {
        return false;
    }

    @Override
    protected boolean isLogInMust() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Facebook CallbackManager created in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // In sign-up mode, Back returns to the login form instead of leaving; on API 21 and up,
        // leaving uses finishAfterTransition so exit transitions can run.
        if (!loginMode) {
            showLoginUi();
        } else if (Build.VERSION.SDK_INT >= 21) finishAfterTransition();
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        Logger.d(TAG, "AccessActivity :done on-create ");
        // setting up the necessary components
        initViews();

        // Runs after initViews because it collapses accountTypeLayout, which setupSectionViews
        // looks up; the form always starts in login mode.
        showLoginUi();
        AppUtils.hideKeyboard(this);
        // explore as guest button
        findViewById(R.id.tvExploreAsGuestAccess).setOnClickListener(this::onExploreAsGuestClicked);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen under TAG on every resume, not only on first creation.
        AppUtils.trackPage((DurbinApplication) getApplication(), TAG);
    }


    private void initViews() {
        termsCheckBox = findViewById(R.id.accbAgreeAppTermsAccess);
        usernameField = findViewById(R.id.etUserName);
        passwordField = findViewById(R.id.etPassword);
        confirmPasswordField = findViewById(R.id.etConfPassword);
        phoneField = findViewById(R.id.etPhoneNumber);
        countryCodeView = findViewById(R.id.tvCountryCodeLogIn);
        countryFlagView = findViewById(R.id.ivCountryFlagLogIn);
        progressBar = findViewById(R.id.pbarAccess);
        // Hidden until a request starts; setLoadingState, setProgressVisible and sendSignUpRequest
        // switch it on and off.
        progressBar.setVisibility(View.GONE);
        setupSectionViews();

        // making the terms un-derlined
        TextView terms = findViewById(R.id.tvTC);
        assert terms != null;
        // The span covers the full length of the label's current text, so the whole terms label is
        // underlined.
        SpannableString content = new SpannableString(terms.getText().toString());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        terms.setText(content);
        // adding the listeners
        loginButton = findViewById(R.id.btnAccess);
        if (loginButton != null) loginButton.setOnClickListener(this::onSubmitClicked);

        // Lets the keyboard's Done action on the password field submit the form the same way the
        // button does.
        passwordField.setOnEditorActionListener(this::onEditorAction);

        findViewById(R.id.rlCountryCodeLogIn).setOnClickListener(this::onCountryClicked);
        TextView create = findViewById(R.id.tvCreateNewAccPrompt);
        if (create != null) {
            create.setVisibility(View.VISIBLE);
            SpannableString spannableString = new SpannableString(create.getText().toString());
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
            create.setText(spannableString);
            create.setOnClickListener(this::onSignUpClicked);
        }
    }

    private void onSubmitClicked(View view) {
        submitForm();
    }

    /**
     * Consumes only IME_ACTION_DONE; returning false for any other action leaves it to the default
     * handling.
     */
    private boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        if (id == EditorInfo.IME_ACTION_DONE) {
            submitForm();
            return true;
        }
        return false;
    }

    private void onCountryClicked(View view) {
        showCountryDialog();
    }

    private void onClassClicked(View view) {
        showClassDialog();
    }

    private void onGroupClicked(View view) {
        showGroupDialog();
    }

    private void submitForm() {
        String username = usernameField.getText().toString();
        // Joins the country code text and the local number with no separator, e.g. 880 and
        // 0123456789 give 8800123456789; only the sign-up path uses this value.
        String phoneNumber = countryCodeView.getText().toString() + phoneField.getText().toString();
        String password = passwordField.getText().toString();
        String confirmPassword = confirmPasswordField.getText().toString();

        // loginMode picks the validator; each validator re-enables loginButton itself when it
        // rejects the input.
        if (loginMode) validateLoginInput(username, password);
        else
            validateSignUpInput(usernameField.getText().toString(), phoneNumber, password, confirmPassword);
    }


    /**
     * Checks in order and stops at the first failure: at least 2 characters,
     * AppUtils.isUserIdCorrect, at least 4 password characters, then at least 4 after trimming
     * outer spaces; e.g. a password of two letters padded by two spaces on each side passes the
     * length check but fails the trimmed one.
     */
    private void validateLoginInput(String userId, String password) {
        if (userId == null || userId.length() < 2) {
            usernameField.setError("User name is not correct!");
        } else if (!AppUtils.isUserIdCorrect(usernameField)) {
            // invalid id: only the button is re-enabled
        } else if (password.length() < 4) {
            passwordField.setError("Password length must be minimum 4!");
        } else if (password.trim().length() < 4) {
            passwordField.setError("Minimum space-less 4 characters please ...");
        } else {
            sendLoginRequest(userId, password);
            return;
        }
        // Reached only after a failed check; a successful one returns right after sending, so the
        // request's loading callback controls the button.
        loginButton.setEnabled(true);
    }

    private void validateSignUpInput(String name, String phone, String filterPass1, String filterPass2) {
        // Drops a 0 typed right after the 880 prefix, e.g. 8800123456789 becomes 880123456789,
        // before the phone check and the request.
        if (phone.startsWith("8800")) phone = "880" + phone.substring(4);
        if (name.length() < 3) {
            usernameField.setError("Name not properly given!");
            usernameField.requestFocus();

        } else if (!AppUtils.isNameNotReserved(name)) {
            usernameField.setError("Can't use the reserved word: " + name);
            usernameField.requestFocus();

        } else if (!AppUtils.isPhoneNumberValid(phone)) {
            phoneField.setError("Phone number is not valid.");
            phoneField.requestFocus();

        } else if (filterPass1.length() < 4) {
            passwordField.setError("Password length must be minimum 4!");
            passwordField.requestFocus();

        } else if (!filterPass1.equals(filterPass2)) {
            confirmPasswordField.setError("Password doesn't match!");
            confirmPasswordField.requestFocus();

        } else if (selectedClass < 5 || (selectedClass > 12 && selectedClass < 20) || selectedClass > 20) {
            UiUtils.showWarningSnackBar(this, "Please tell us about your class.");

        } else if ((selectedClass > 8 && selectedClass < 20)
                && (selectedGroup < 1 || selectedGroup > 2)) {
            UiUtils.showWarningSnackBar(this, "Please tell us about your group.");

        } else if (!termsCheckBox.isChecked()) {
            UiUtils.showWarningSnackBar(this, "Terms must be agreed! Please read & check it.");
        } else {
            sendSignUpRequest(name, phone, filterPass1);
            return;
        }
        loginButton.setEnabled(true);
    }


    private void sendLoginRequest(String userId, String password) {
        String url = AppConstants.loginUrl;
        HashMap<String, String> param = new HashMap<>();
        param.put("username", userId);
        param.put("password", password);
        // The device MAC and IP from AppUtils are sent with the credentials; sign-up sends the
        // same pair.
        param.put("mac_addr", AppUtils.getDeviceMAC(this));
        param.put("ip_addr", AppUtils.getDeviceIp(true));
        // setLoadingState is passed as the loading callback so the bar and button follow the
        // request; handleLoginResponse receives the result code and body.
        ApiClient.postRequest(this, url, param, this::handleLoginResponse, false, this::setLoadingState);
    }


    private void sendSignUpRequest(String username, String phoneNumber, String filterPassword) {
        String url = AppConstants.registerUrl;
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("name", username);
        // The entered name fills both name and username.
        paramsMap.put("username", username);
        paramsMap.put("phone", phoneNumber);
        paramsMap.put("password", filterPassword);
        paramsMap.put("s_class", "" + selectedClass);
        paramsMap.put("s_group", "" + selectedGroup);
        paramsMap.put("mac_addr", AppUtils.getDeviceMAC(this));
        paramsMap.put("ip_addr", AppUtils.getDeviceIp(true));
        // Unlike login, the button is disabled here, and the callback setProgressVisible only
        // toggles the bar, so the button stays off until handleSignUpResponse re-enables it.
        progressBar.setVisibility(View.VISIBLE);
        loginButton.setEnabled(false);
        ApiClient.postRequest(this, url, paramsMap, this::handleSignUpResponse, false, this::setProgressVisible);
    }


    /**
     * Result codes as handled here: 1 means success, -1 means field errors under data, and
     * anything else gets a generic message; the bar and button are reset first in every case.
     */
    private void handleLoginResponse(int code, String result) {
        progressBar.setVisibility(View.GONE);
        loginButton.setEnabled(true);
        if (code == 1) {
            JSONObject dataJObj, jObj;
            String token;
            try {
                // Success needs both data.profile and data.api_token; if either is missing, the
                // exception is only printed, nothing is saved and the screen stays as it is.
                dataJObj = new JSONObject(result).getJSONObject("data");
                jObj = dataJObj.getJSONObject("profile");
                token = dataJObj.getString("api_token");
                UserPrefs.saveUserPrefs(UserProfile.parseUser(dataJObj, jObj), token, this);
                // false marks an existing account, so SplashScreen receives intro set to false.
                openSplashScreen(false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (code == -1) {
            showServerFieldErrors(result);
        } else {
            UiUtils.showWarningSnackBar(this, getErrorMessage(result));
        }
    }

    /**
     * Handles the codes the same way as login, but success opens SplashScreen with intro set to
     * true.
     */
    private void handleSignUpResponse(int code, String result) {
        progressBar.setVisibility(View.GONE);
        loginButton.setEnabled(true);
        if (code == 1) {
            JSONObject dataJSONObj = null;
            JSONObject jObj = null;
            String token = "";
            try {
                dataJSONObj = new JSONObject(result).getJSONObject("data");
                jObj = dataJSONObj.getJSONObject("profile");
                token = dataJSONObj.getString("api_token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UserPrefs.saveUserPrefs(UserProfile.parseUser(dataJSONObj, jObj), token, this);
            openSplashScreen(true);
        } else if (code == -1) {
            showServerFieldErrors(result);
        } else {
            UiUtils.showWarningSnackBar(this, getErrorMessage(result));
        }
    }

    /**
     * Login's loading callback: true shows the bar and disables the button, and false reverses
     * both.
     */
    private void setLoadingState(boolean isLoading) {
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        loginButton.setEnabled(!isLoading);
    }

    private void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * Shows at most one server error: username takes priority over password; if data has neither,
     * the top-level msg goes to a snackbar, and a body with no data object is only logged.
     */
    private void showServerFieldErrors(String json) {
        JSONObject dataJSONObj;
        try {
            dataJSONObj = new JSONObject(json).getJSONObject("data");
            if (dataJSONObj.has("username")) {
                String msg = AppUtils.getStringJ(dataJSONObj, "username");
                usernameField.setError(msg);
                usernameField.requestFocus();
            } else if (dataJSONObj.has("password")) {
                String msg = AppUtils.getStringJ(dataJSONObj, "password");
                passwordField.setError(msg);
                passwordField.requestFocus();
            } else {
                UiUtils.showWarningSnackBar(this, getErrorMessage(json));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onSignUpClicked(View view) {
        // Opens SignUpActivity on top of this one; this activity is not finished, so Back returns
        // here.
        Intent intent = new Intent(this, SignUpActivity.class);
        startActivity(intent);
    }


    /**
     * CLEAR_TOP together with finish() keeps this screen from staying under SplashScreen; the
     * intro extra tells it whether the user just registered.
     */
    private void openSplashScreen(boolean justRegistered) {
        UiUtils.showToastShort(this, getString(R.string.welcome));
        Intent intent = new Intent(this, SplashScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("intro", justRegistered);
        startActivity(intent);
        finish();
    }

    private void setupSectionViews() {
        accountTypeLayout = findViewById(R.id.llAccTypeAccess);
        classLayout = findViewById(R.id.llClassAccess);
        groupLayout = findViewById(R.id.llGroupAccess);
        accountTypeView = findViewById(R.id.tvAccTypeAccess);
        classView = findViewById(R.id.tvClassAccess);
        groupView = findViewById(R.id.tvGroupAccess);
        // These defaults match the first class choice and a hidden group section;
        // setGroupSectionVisible(false) sets the group to 0 again.
        selectedClass = 5;
        selectedGroup = 0;
        accountTypeLayout.setOnClickListener(this::onAccountTypeClicked);
        classLayout.setOnClickListener(this::onClassClicked);
        groupLayout.setOnClickListener(this::onGroupClicked);
        setGroupSectionVisible(false);
    }

    private void onAccountTypeClicked(View view) {
        showAccountTypeDialog();
    }

    private void showAccountTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Account Type");
        builder.setItems(AppConstants.userTypes, this::onAccountTypeSelected);
        AlertDialog alertDialog = builder.create();
        Window window = alertDialog.getWindow();
        // The animation style is set on the window attributes before show, so the dialog opens
        // with it.
        window.getAttributes().windowAnimations = R.style.DialogAnimation;
        alertDialog.show();
    }

    /**
     * The first account type shows the class picker reset to class 5 and hides the group. Any
     * other type hides both, stores item + 19 as the class and sets the group to -1; item 1 gives
     * 20, which sign-up accepts without a group.
     */
    private void onAccountTypeSelected(DialogInterface dialog, int item) {
        accountTypeView.setText(AppConstants.userTypes[item]);
        if (item == 0) {
            classLayout.setVisibility(View.VISIBLE);
            selectedClass = 5;
            classView.setText(AppConstants.classLevels[0]);

            groupLayout.setVisibility(View.GONE);
            selectedGroup = 0;
        } else {
            classLayout.setVisibility(View.GONE);
            selectedClass = item + 19;
            groupLayout.setVisibility(View.GONE);
            selectedGroup = -1;
        }
        dialog.dismiss();
    }

    private void showClassDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Current Class");
        builder.setItems(AppConstants.classLevels, this::onClassSelected);
        AlertDialog alertDialog = builder.create();
        Window window = alertDialog.getWindow();
        window.getAttributes().windowAnimations = R.style.DialogAnimation;
        alertDialog.show();
    }

    private void showGroupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Current Group");
        builder.setItems(AppConstants.streams, this::onGroupSelected);
        AlertDialog alertDialog = builder.create();
        Window window = alertDialog.getWindow();
        window.getAttributes().windowAnimations = R.style.DialogAnimation;
        alertDialog.show();
    }

    private void onClassSelected(DialogInterface dialogInterface, int item) {
        classView.setText(AppConstants.classLevels[item]);
        // Remaps two entries: item 4 becomes class 10 and item 5 becomes class 12; every other
        // item maps to item + 5, e.g. item 0 to class 5 and item 3 to class 8.
        if (item == 4) item += 1;
        else if (item == 5) item += 2;
        selectedClass = item + 5;
        // Classes above 8 show the group picker reset to the first stream (group 1); all others
        // hide it and set the group to 0.
        setGroupSectionVisible(selectedClass > 8);
        dialogInterface.dismiss();
    }

    private void onGroupSelected(DialogInterface dialogInterface, int item) {
        groupView.setText(AppConstants.streams[item]);
        // Stores 1-based group codes, so the first stream is 1 and the second is 2, the two values
        // sign-up accepts.
        selectedGroup = item + 1;
        dialogInterface.dismiss();
    }

    private void setGroupSectionVisible(boolean visible) {
        if (visible) {
            groupLayout.setVisibility(View.VISIBLE);
            groupView.setText(AppConstants.streams[0]);
            selectedGroup = 1;
        } else {
            groupLayout.setVisibility(View.GONE);
            selectedGroup = 0;
        }
    }

    /**
     * Collapses the phone, class/group, terms and account-type sections, sets the confirm-password
     * layout weight to 0, shows the forgot-password link and labels the button Log in.
     */
    private void showLoginUi() {
        Logger.w(TAG, "Showing log-in UI");
        AppUtils.collapse(findViewById(R.id.llPhoneNumberHolderAccess));

        TextInputLayout confPwd = findViewById(R.id.tilConfPassword);
        if (confPwd != null) {
            LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) confPwd.getLayoutParams();
            lParams.weight = 0.0f;
            confPwd.setLayoutParams(lParams);
        }

        TextView forgot = findViewById(R.id.tvForgetPasswordAccess);
        AppUtils.expand(forgot);
        forgot.setOnClickListener(this::onForgotPasswordClicked);

        LinearLayout layout = findViewById(R.id.llClassGroupHolder);
        if (layout != null) AppUtils.collapse(layout);

        layout = findViewById(R.id.llTCHolder);
        if (layout != null) AppUtils.collapse(layout);

        TextView prompt = findViewById(R.id.tvCreateNewAccPrompt);

        if (prompt != null)
            prompt.setText(AppUtils.getUnderlinedString(getString(R.string.txt_create_new_acc)));

        if (accountTypeLayout != null) AppUtils.collapse(accountTypeLayout);

        Button loginBtn = findViewById(R.id.btnAccess);
        if (loginBtn != null) loginBtn.setText(R.string.txt_log_in);

        loginMode = true;
    }

    private void onForgotPasswordClicked(View v) {
        showForgotPasswordDialog();
    }


    private void showForgotPasswordDialog() {
        // Builds a new dialog on each call; the send button starts a reset request and the title
        // view closes the dialog.
        Dialog dialog = new Dialog(this, R.style.AppTheme_DialogTheme);
        dialog.setContentView(R.layout.dialog_pwd_retrieve);
        EditText userId = dialog.findViewById(R.id.etUserNameForgetPwdRetDialog);
        final TextView messageTv = dialog.findViewById(R.id.tvMsgPwdRetDialog);
        View sendButton = dialog.findViewById(R.id.btnPwdRetDialog);
        sendButton.setOnClickListener((view) -> onRetrievePasswordClicked(userId, messageTv, view));
        View closeBtn = dialog.findViewById(R.id.tvTitlePwdRetDialog);
        closeBtn.setOnClickListener((view) -> dismissDialog(dialog, view));
        UiUtils.setDialogThemes(dialog);
        dialog.show();
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private void onRetrievePasswordClicked(EditText userIdField, final TextView messageTv, View view) {
        String userId = userIdField.getText().toString();
        // A username under 2 characters is flagged in the dialog and no request is sent.
        if (userId.length() < 2) {
            userIdField.setError("User-name too-short!");
        } else {
            // The phone is sent empty; the server's reply text is written into the dialog's
            // message view.
            requestPasswordReset(userId, "", messageTv::setText);
        }
    }


    private void requestPasswordReset(String userId, String phone, final Callback<String> callback) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("username", userId);
        paramsMap.put("phone", phone);
        // Posts to the fixed path /auth/forgot and passes no loading callback, unlike login and
        // sign-up.
        ApiClient.postRequest(this, "/auth/forgot", paramsMap,
                (code, result) -> handleForgotPasswordResponse(this, callback, code, result),
                false);
    }

    /**
     * Static and given the activity explicitly; code 1 adds a toast, but every reply updates the
     * message view, showing Done when msg is missing or empty or the body is not JSON.
     */
    private static void handleForgotPasswordResponse(AccessActivity activity, Callback callback, int code, String result) {
        if (code == 1) {
            UiUtils.showToastLong(activity, "New password is sent to your registered number");
        }
        String msg = null;
        try {
            msg = AppUtils.getStringJ(new JSONObject(result), "msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.callback((msg == null || msg.length() < 1) ? "Done" : msg);
    }

    private void onExploreAsGuestClicked(View view) {
        // Opens MainMenu and finishes this screen, so Back from there does not return to the login
        // form.
        Intent intent = new Intent(this, MainMenu.class);
        startActivity(intent);
        finish();
    }


    private void onCountrySelected(CountryAdapter adapter, DialogInterface currentDialog, int item) {
        Country country = adapter.getItem(item);
        Toast.makeText(this, "Selected country: " + country.getCountryName(), Toast.LENGTH_LONG).show();
        Logger.e(TAG, country.toString());
        // Caps phone input at 11 characters for the 880 prefix or the bd code and at 12 otherwise;
        // setFilters replaces any filter set earlier.
        if (country.getPhonePrefix().equals("880") || country.getCountryCode().equals("bd")) {
            phoneField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        } else {
            phoneField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        }
        countryCodeView.setText("" + country.getPhonePrefix());
        // Builds a resource name such as flag_bd from the country code, lower-cased with
        // Locale.ENGLISH so the device locale cannot change it, and loads that resource into the
        // flag view through Glide.
        String flag = "flag_" + country.getCountryCode().toLowerCase(Locale.ENGLISH);
        Glide.with(this).load(Integer.valueOf(AppUtils.getResId(flag))).into(countryFlagView);
        // Remembered so the next country dialog opens with this entry checked.
        selectedCountryIndex = item;
        currentDialog.dismiss();
    }

    private void showCountryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Regions Phone Codes");
        builder.setIcon(R.mipmap.ic_launcher);
        ArrayList<Country> countries = Country.getAllCountryList();
        // With no earlier choice, the dialog starts at the index Country.getBDPos returns for the
        // newly built list.
        if (selectedCountryIndex < 0) selectedCountryIndex = Country.getBDPos(countries);
        CountryAdapter countryAdapter = new CountryAdapter(this, countries);
        builder.setSingleChoiceItems(countryAdapter, selectedCountryIndex,
                (dialog, item) -> onCountrySelected(countryAdapter, dialog, item));
        AlertDialog countryDialog = builder.create();
        Window window = countryDialog.getWindow();
        window.getAttributes().windowAnimations = R.style.DialogAnimation;
        countryDialog.show();
    }
}

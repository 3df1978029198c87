/*
 * Runs the screen where a student edits their profile. onCreate reads the stored class and group,
 * and initViews fills every field from UserPrefs. Dialogs for class, group, district, gender,
 * birthday and country write their choices into shared fields (userClass, userGroup, districtId,
 * genderNo, countryPos). Saving passes those fields and the text inputs through buildProfileParams
 * and posts them to the profile update endpoint; on success the sent values are copied back into
 * UserPrefs and the screen closes. A picked picture and a password change each go through their
 * own request, separate from the main save.
 */
package org.welletra.DurbinStudent.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.wang.avi.AVLoadingIndicatorView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.adapter.CountryAdapter;
import org.welletra.DurbinStudent.config.AppConstants;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.ImageLoader;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.listener.Callback;
import org.welletra.DurbinStudent.network.ApiClient;
import org.welletra.DurbinStudent.model.Country;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileEditActivity extends BaseActivity {
    /**
     * Indexed by the date picker's zero-based month, so index 0 is January and 11 is December.
     */
    private final static String[] MONTH_NAMES = new String[] { "January", "February", "March", "April", "May",
            "June", "July", "August", "September", "October", "November", "December" };
    private static final String TAG = "ProfileEditActivity";
    private AVLoadingIndicatorView loadingIndicator;
    private ImageView profileImage;
    private EditText fullNameField, userNameField, phoneField, instituteField, emailField, addressField;
    private TextView classText, groupText, countryCodeText, districtText, genderText, birthdayText,
            passwordText;
    private LinearLayout phoneHolder, classHolder, groupHolder;
    private ProgressBar picProgress;
    /**
     * State shared between the selection dialogs and buildProfileParams. districtId and countryPos
     * start at -1, which means nothing has been picked yet; genderNo is sent only when it is above
     * -1.
     */
    private int userClass, userGroup, districtId, genderNo, countryPos;
    /**
     * district holds the display name. saveLocalProfile stores this name, while the request sends
     * districtId.
     */
    private String district, picBase64;
    private ImageView countryFlag;

    /**
     * buildProfileParams returns null after it has already put an error on the failing field, so a
     * null result simply sends nothing.
     */
    private void saveProfile() {
        final HashMap<String, String> params = buildProfileParams();
        final Activity activity = this;
        if (params != null) {
            // The second lambda shows and hides the page loading indicator while the request runs.
            // The first lambda gets the same params map, so only the values actually sent are
            // stored locally.
            ApiClient.postRequest(activity, "/profile/update/info?", params, (callResult, result) -> onProfileUpdateResult(activity, params, callResult, result), loading -> setUpdateLoading(loading));
        }
    }

    /**
     * The progress bar is stopped first, so it clears whether or not the upload succeeded.
     */
    private void onPictureUploadResult(int successId, String result) {
        picProgress.setIndeterminate(false);
        picProgress.setVisibility(View.GONE);
        if (successId == 1) {
            // Stores the URL the server returns under data.url. If the reply can't be parsed,
            // parseImageUrl stores an empty string.
            UserPrefs.setUserProPicURL(ProfileEditActivity.this, parseImageUrl(result));
            UiUtils.showSnackMsg(ProfileEditActivity.this, "Profile picture updated");
        } else {
            UiUtils.showWarningSnackBar(ProfileEditActivity.this,
                    "Error in updating the picture!");
        }
    }

    /**
     * Static handler for the password reply. It reports through the callback rather than touching
     * the dialog, so the caller decides whether to close it.
     */
    private static void onPasswordUpdateResult(Activity activity, Callback<Boolean> callback, EditText oldPassword, int successId, String result) {
        String msg;
        boolean done;
        if (successId == 1) {
            msg = "Password is updated";
            UiUtils.showToastLong(activity, msg);
            done = true;
        } else {
            try {
                // On failure, the server's "msg" text is preferred. A reply that isn't JSON falls
                // back to a generic message.
                msg = new JSONObject(result).getString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
                msg = "Error! Please try again later ...";
            }
            // A reply saying the old password does not match is shown on the old-password field.
            // Any other failure becomes a toast.
            if (msg.contains("not match")) {
                oldPassword.setError(msg);
            } else {
                UiUtils.showToastLong(activity, msg);
            }
            done = false;
        }
        callback.callback(done);
    }

    /**
     * The checks run in order and only the first failure is reported. fieldToShowWarning defaults
     * to the confirm field, which is where the last two checks report.
     */
    private void onPasswordDialogOk(Dialog dialogLayer, View view) {
        final EditText oldPassword = dialogLayer.findViewById(R.id.etOldPassword);
        final EditText newPassword = dialogLayer.findViewById(R.id.etNewPassword);
        final EditText confNewPassword = dialogLayer.findViewById(R.id.etConfNewPassword);
        final String oldPwd = oldPassword.getText().toString();
        final String newPwd = newPassword.getText().toString();
        final String confNewPwd = confNewPassword.getText().toString();
        String msg = null;
        EditText fieldToShowWarning = confNewPassword;
        // Every password field needs at least 4 characters. An old password of "abc" stops here,
        // before the new password is even looked at.
        if (oldPwd.length() < 4) {
            fieldToShowWarning = oldPassword;
            msg = "Minimum length is 4 !";
        } else if (newPwd.length() < 4) {
            fieldToShowWarning = newPassword;
            msg = "Minimum length is 4 !";
        } else if (confNewPwd.length() < 4) {
            msg = "Minimum length is 4 !";
        } else if (!newPwd.equals(confNewPwd)) {
            msg = "Password doesn't match with the new password.";
        }
        if (msg != null) {
            fieldToShowWarning.setError(msg);
        } else {
            // The indicator is hidden again in onPasswordChangeDone once the server has answered.
            loadingIndicator.setVisibility(View.VISIBLE);
            requestPasswordUpdate(oldPassword, oldPwd, newPwd,
                    new Callback<Boolean>() {
                        @Override
                        public void callback(Boolean result) {
                            onPasswordChangeDone(dialogLayer, result);
                        }
                    });
        }
    }

    /**
     * The dialog closes only on success. After a failure it stays open with the typed values, so
     * the user can correct them and retry.
     */
    private void onPasswordChangeDone(Dialog dialogLayer, Boolean done) {
        loadingIndicator.setVisibility(View.GONE);
        if (done) {
            dialogLayer.dismiss();
        }
    }

    /**
     * Copies each successfully sent parameter into UserPrefs by key. Keys that aren't listed here,
     * if any, are ignored.
     */
    private void saveLocalProfile(Context context, HashMap<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (key.compareTo("address") == 0) {
                UserPrefs.setUserAddress(context, value);
            } else if (key.compareTo("class") == 0) {
                // Numeric values are parsed with the current stored value as fallback, so text
                // that doesn't parse keeps the old class. The same applies to group and gender
                // below.
                UserPrefs.setUserClass(context, AppUtils.parseInt(value, UserPrefs.getUserClass(context)));
            } else if (key.compareTo("group") == 0) {
                UserPrefs.setUserGroup(context, AppUtils.parseInt(value, UserPrefs.getUserGroup(context)));
            } else if (key.compareTo("district") == 0) {
                // Stores the chosen district name from the field rather than the numeric id in
                // value.
                UserPrefs.setUserDistrict(context, district);
            } else if (key.compareTo("gender") == 0) {
                UserPrefs.setStudentGenderNo(context, AppUtils.parseInt(value, UserPrefs.getStudentGenderNo(context)));
            } else if (key.compareTo("full_name") == 0) {
                UserPrefs.setFullName(context, value);
            } else if (key.compareTo("name") == 0) {
                UserPrefs.setUserName(context, value);
            } else if (key.compareTo("phone") == 0) {
                UserPrefs.setUserContactNo(context, value);
            } else if (key.compareTo("institute") == 0) {
                UserPrefs.setUserInstitute(context, value);
            } else if (key.compareTo("email") == 0) {
                UserPrefs.setUserEmail(context, value);
            } else if (key.compareTo("dob") == 0) {
                UserPrefs.setUserDob(context, value);
            }
        }
    }

    /**
     * Runs when the info update request ends. Local storage changes only after the server accepts
     * the update, and the activity finishes only on that success path.
     */
    private void onProfileUpdateResult(Context context, HashMap<String, String> params, int successId, String result) {
        this.loadingIndicator.setVisibility(View.GONE);
        if (successId == 1) {
            saveLocalProfile(context, params);
            UiUtils.showToastShort(context,
                    "Profile has been updated.");
            finish();
        } else {
            showUpdateError(result);
        }
    }

    /**
     * which indexes the parallel arrays AppConstants.streams and streamIds, so the label and the
     * id sent stay in step.
     */
    private void onGroupSelected(DialogInterface dialog, int which) {
        groupText.setText(AppConstants.streams[which]);
        userGroup = AppConstants.streamIds[which];
        dialog.dismiss();
    }

    private void onPasswordClick(View view) {
        showPasswordDialog();
    }

    /**
     * Sends only "old" and "new"; the confirmation was already checked in onPasswordDialogOk.
     */
    private void requestPasswordUpdate(final EditText oldPassword, String oldPwd, String newPwd, Callback<Boolean> callback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("old", oldPwd);
        params.put("new", newPwd);
        final Activity activity = this;
        ApiClient.postRequest(activity, "/profile/update/password?", params, (successId, result) -> onPasswordUpdateResult(activity, callback, oldPassword, successId, result));
    }

    /**
     * Builds text such as "5 March, " followed by the year, for day 5 and month 2.
     * buildProfileParams sends this text as the "dob" value.
     */
    private void onBirthdaySet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        String date = day + " " + MONTH_NAMES[month] + ", " + year;
        birthdayText.setTextColor(AppUtils.getColor(this, R.color.black_87_percent));
        birthdayText.setText(date);
    }

    /**
     * Uses the server's "msg" when it has at least 2 characters. Otherwise, including when the
     * reply isn't JSON, a generic error is shown.
     */
    private void showUpdateError(String result) {
        String msg = null;
        try {
            JSONObject jObject = new JSONObject(result);
            msg = AppUtils.getStringJ(jObject, "msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UiUtils.showErrorSnackBar(this, msg == null || msg.length() < 2 ? "Error! Try again later ..."
                : msg);
    }

    /**
     * which indexes the adapter that showCountryDialog built from Country.getAllCountryList.
     */
    private void onCountrySelected(CountryAdapter countryAdapter, DialogInterface dialog, int which) {
        Country country = countryAdapter.getItem(which);
        Toast.makeText(this, "Selected country: " + country.getCountryName(), Toast.LENGTH_LONG)
                .show();
        Logger.e(TAG, country.toString());
        // Bangladeshi numbers are limited to 11 digits, others to 12
        if (country.getPhonePrefix().equals("880") || country.getCountryCode().equals("bd")) {
            // Replaces every filter on the phone field with a single length filter.
            phoneField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
        } else {
            phoneField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
        }
        // Only the prefix label changes. Digits already typed stay, and buildProfileParams joins
        // them to the new prefix.
        countryCodeText.setText(country.getPhonePrefix() + "");
        String flagDrawableName = Country.getDrawableNameForCountry(country);
        Glide.with(this).load(AppUtils.getResId(flagDrawableName)).into(countryFlag);
        // Remembered so the next country dialog opens with this entry checked.
        countryPos = which;
        dialog.dismiss();
    }

    /**
     * Called on every class change. Showing the group row resets the group to 1 with the science
     * label, and hiding it clears the group to 0 so no group is sent.
     */
    private void toggleGroupVisibility(boolean showGrp) {
        if (showGrp) {
            groupHolder.setVisibility(View.VISIBLE);
            groupText.setText(getString(R.string.txt_science));
            userGroup = 1;
        } else {
            groupHolder.setVisibility(View.GONE);
            userGroup = 0;
        }
    }

    /**
     * Checks run in the order fields appear. Full name, user id and phone are required, and a
     * failure returns null with the field error set. Institute, email and address are optional:
     * invalid ones are left out with a warning, but the save continues.
     */
    private HashMap<String, String> buildProfileParams() {
        HashMap<String, String> params = new HashMap<>();
        // Class is always sent. Group is sent only for class numbers 9 to 19, and only when a
        // group is set.
        params.put("class", userClass + "");
        if (userClass > 8 && userClass < 20 && userGroup != 0) {
            params.put("group", userGroup + "");
        }
        // districtId stays -1 from onCreate until a district is picked, so an untouched district
        // is not sent.
        if (districtId > 0) {
            params.put("district", districtId + "");
        }
        if (genderNo > -1) {
            params.put("gender", genderNo + "");
        }
        String birthday = birthdayText.getText().toString();
        // "Birthday" is the placeholder initViews shows when no date is stored, so it must
        // not be sent as a date.
        if (birthday.length() > 1 && !birthday.equals("Birthday")) {
            params.put("dob", birthday);
        }
        String fullName = this.fullNameField.getText().toString();

        if (fullName.length() > 1) {
            params.put("full_name", fullName);
        } else {
            this.fullNameField.setError("Name can't be blank!");
            return null;
        }
        // When this check fails, no error is set here, and the method returns null.
        boolean userIdOk = AppUtils.isUserIdCorrect(this.userNameField);
        if (userIdOk) {
            String userId = userNameField.getText().toString();
            if (userId.length() > 1) {
                params.put("name", userId);
            } else {
                this.userNameField.setError("User-Id can't be blank!");
                return null;
            }
        } else {
            return null;
        }

        // The phone number sent is the prefix label followed by the typed digits. For example,
        // "880" plus ten typed digits gives a 13-character value. Anything of 5 characters or
        // fewer is rejected before the validity check.
        String phone = this.countryCodeText.getText().toString() + this.phoneField.getText().toString();
        if (phone.length() > 5 && AppUtils.isPhoneNumberValid(phone)) {
            params.put("phone", phone);
        } else {
            this.phoneField.setError("Phone number is not correct!");
            return null;
        }

        String institute = instituteField.getText().toString();
        // Institute text of 2 or more characters is sent. A single character gets a warning and is
        // dropped. Empty text is silently left out.
        if (institute.length() > 1 && !institute.equals("")) {
            params.put("institute", institute);
        } else if (!institute.equals("") && institute.length() > 0) {
            instituteField.setError("Not correct institute, so won't be saved!");
        }

        String email = this.emailField.getText().toString();
        // An email is sent only if it has 2 or more characters and passes the validity check. Any
        // other non-empty email gets a warning and is not sent, and the save continues.
        if (email.length() > 1 && !email.equals("") && AppUtils.isEmailValid(email)) {
            params.put("email", email);
        } else if (email.length() > 0 && (!email.equals("") || !AppUtils.isEmailValid(email))) {
            emailField.setError("Incorrect email won't be saved!");
        }

        String address = addressField.getText().toString();
        // Same rule as the institute: 2 or more characters are sent, a single character gets a
        // warning, and empty text is skipped.
        if (address.length() > 1 && !address.equals("")) {
            params.put("address", address);
        } else if (address.length() > 0 && !address.equals("")) {
            this.addressField.setError("Address incorrect, so won't be saved!");
        }

        return params;
    }

    private static void cancelPasswordDialog(Dialog dialogLayer, View view) {
        dialogLayer.cancel();
    }

    /**
     * which indexes the parallel arrays classLevels and classLevelNumbers.
     */
    private void onClassSelected(DialogInterface dialog, int which) {
        classText.setText(AppConstants.classLevels[which]);
        userClass = AppConstants.classLevelNumbers[which];
        // Class numbers 9 to 19 have a group, matching the range used in buildProfileParams and
        // initViews.
        toggleGroupVisibility(userClass > 8 && userClass < 20);
        dialog.dismiss();
    }

    private void onBirthdayClick(View view) {
        showBirthdayPicker();
    }

    /**
     * Posts the encoded image under "image". setPicLoading drives the small picture progress bar
     * while the request runs.
     */
    private void uploadProfileImage(String base64) {
        Logger.i(TAG, "Base64 img got as: " + base64);
        final HashMap<String, String> params = new HashMap<>();
        params.put("image", base64);
        final Activity activity = this;
        ApiClient.postRequest(activity, "/profile/update/image?", params, (successId, result) -> onPictureUploadResult(successId, result), loading -> setPicLoading(loading));
    }

    /**
     * Visibility and indeterminate mode are switched together, so the bar only animates while it
     * is shown.
     */
    private void setPicLoading(boolean showLoading) {
        picProgress.setVisibility(showLoading ? View.VISIBLE : View.GONE);
        picProgress.setIndeterminate(showLoading);
    }


    /**
     * Pulls data.url out of the upload reply. It returns an empty string when parsing throws.
     */
    private String parseImageUrl(String jsonStr) {
        String imgUrl = "";
        try {
            JSONObject jObject = new JSONObject(jsonStr);
            JSONObject dataObj = AppUtils.getJSONObjectJ(jObject, "data");
            imgUrl = AppUtils.getStringJ(dataObj, "url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return imgUrl;
    }

    /**
     * Reads every stored value into its field and wires each click target to its dialog. It relies
     * on userClass having been read in onCreate before this runs.
     */
    private void initViews() {
        picBase64 = "";
        this.profileImage = findViewById(R.id.ivUserProfileEdit);
        ImageLoader.loadProfilePicRounded(this, this.profileImage, UserPrefs.getUserProPicURL(this));
        this.profileImage.setOnClickListener(view -> pickProfilePicture(view));
        fullNameField = findViewById(R.id.etFullNameProfileEdit);
        fullNameField.setText(UserPrefs.getFullName(this));
        userNameField = findViewById(R.id.etUserNameProfileEdit);
        userNameField.setText(UserPrefs.getUserName(this));
        classHolder = findViewById(R.id.llClassProfileEdit);
        classHolder.setOnClickListener(view -> onClassClick(view));
        classText = findViewById(R.id.tvClassProfileEdit);
        classText.setText(UserPrefs.getUserClassStr(this));
        groupHolder = findViewById(R.id.llGroupProfileEdit);
        groupHolder.setOnClickListener(view -> onGroupClick(view));
        groupText = findViewById(R.id.tvGroupProfileEdit);
        groupText.setText(UserPrefs.getUserGroupName(this));
        // Hides the group row on entry unless the stored class is between 9 and 19.
        groupHolder.setVisibility(userClass > 8 && userClass < 20 ? View.VISIBLE : View.GONE);
        phoneField = findViewById(R.id.etPhoneNumberProfileEdit);
        countryFlag = findViewById(R.id.ivCountryFlagProfileEdit);
        countryCodeText = findViewById(R.id.tvCountryCodeProfileEdit);
        // get the corresponding country
        String phoneNo = UserPrefs.getUserContactNo(this);
        String phonePre = "880";
        Country country;
        // Numbers stored with the "880" prefix get the default country directly. Any other number
        // is looked up by its prefix.
        if (phoneNo.startsWith(phonePre)) {
            country = Country.getBDAsDefault();
        } else {
            country = Country.getCountryByPhone(phoneNo);
            phonePre = country.getPhonePrefix();
        }
        countryCodeText.setText(phonePre);
        ImageLoader.loadLocalResPic(this, countryFlag,
                AppUtils.getResId(Country.getDrawableNameForCountry(country)));
        // Shows only the digits after the prefix, because the prefix has its own label and is
        // added back in buildProfileParams.
        phoneField.setText(phoneNo.substring(phonePre.length()));
        phoneHolder = findViewById(R.id.llPhoneNumberHolderProfileEdit);
        phoneHolder.setOnClickListener(view -> onPhoneClick(view));
        instituteField = findViewById(R.id.etInstituteProfileEdit);
        instituteField.setText(UserPrefs.getUserInstitution(this));
        emailField = findViewById(R.id.etEmailProfileEdit);
        emailField.setText(UserPrefs.getUserEmail(this));
        addressField = findViewById(R.id.etAddressProfileEdit);
        addressField.setText(UserPrefs.getUserAddress(this));
        districtText = findViewById(R.id.tvDistrictProfileEdit);
        district = UserPrefs.getUserDistrict(this);
        // An empty stored district shows a dimmer placeholder. Picking a district later switches
        // it to the darker text colour.
        if (district == null || district.length() < 1) {
            district = "District";
            districtText.setTextColor(AppUtils.getColor(this, R.color.black_54_percent));
        } else {
            districtText.setTextColor(AppUtils.getColor(this, R.color.black_87_percent));
        }
        districtText.setText(district);
        districtText.setOnClickListener(view -> onDistrictClick(view));
        genderNo = UserPrefs.getStudentGenderNo(this);
        genderText = findViewById(R.id.tvGenderProfileEdit);
        String gender = UserPrefs.getStudentGenderName(this);
        // An empty gender name shows the unspecified placeholder in the dimmer colour. genderNo is
        // still loaded from storage, as set just above.
        if (gender == null || gender.length() < 1) {
            gender = UserPrefs.unspecifiedGender;
            genderText.setTextColor(AppUtils.getColor(this, R.color.black_54_percent));
        } else {
            genderText.setTextColor(AppUtils.getColor(this, R.color.black_87_percent));
        }
        genderText.setText(gender);
        genderText.setOnClickListener(view -> onGenderClick(view));
        birthdayText = findViewById(R.id.tvBirthdayProfileEdit);
        String bDay = UserPrefs.getUserDob(this);
        // The "Birthday" placeholder set here is the value buildProfileParams refuses to send as a
        // date.
        if (bDay == null || bDay.length() < 1) {
            bDay = "Birthday";
            birthdayText.setTextColor(AppUtils.getColor(this, R.color.black_54_percent));
        } else {
            birthdayText.setTextColor(AppUtils.getColor(this, R.color.black_87_percent));
        }
        birthdayText.setText(bDay);
        birthdayText.setOnClickListener(view -> onBirthdayClick(view));
        passwordText = findViewById(R.id.tvPasswordProfileEdit);
        passwordText.setOnClickListener(view -> onPasswordClick(view));
    }

    /**
     * The list position itself becomes the gender number, so the order of AppConstants.genders
     * defines the codes sent.
     */
    private void onGenderSelected(DialogInterface dialog, int which) {
        genderNo = which;
        genderText.setTextColor(AppUtils.getColor(this, R.color.black_87_percent));
        genderText.setText(AppConstants.genders[which]);
        dialog.dismiss();
    }

    private void onGenderClick(View view) {
        showGenderDialog();
    }

    private void setUpdateLoading(boolean isLoading) {
        this.loadingIndicator.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    private void showDistrictDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(AppConstants.districts, (dialog, which) -> onDistrictSelected(dialog, which));
        AlertDialog dialog = builder.create();
        UiUtils.setDialogThemes(dialog);
        dialog.show();
    }

    /**
     * which indexes AppConstants.districts.
     */
    private void onDistrictSelected(DialogInterface dialog, int which) {
        districtText.setTextColor(AppUtils.getColor(this, R.color.black_87_percent));
        district = AppConstants.districts[which];
        districtText.setText(district);
        // district ids are 1-based
        districtId = which + 1;
    }

    private void onDistrictClick(View v) {
        showDistrictDialog();
    }

    private void showGenderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(AppConstants.genders, (dialog, which) -> onGenderSelected(dialog, which));
        AlertDialog dialog = builder.create();
        UiUtils.setDialogThemes(dialog);
        dialog.show();
    }

    private void onPhoneClick(View view) {
        showCountryDialog();
    }

    /**
     * Opens a full-screen translucent dialog. Cancel just cancels it; OK hands the dialog to
     * onPasswordDialogOk, which reads the three fields from it.
     */
    private void showPasswordDialog() {
        final Dialog dialogLayer = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialogLayer.setContentView(R.layout.dialog_update_password);
        View.OnClickListener onCancel = view -> cancelPasswordDialog(dialogLayer, view);
        dialogLayer.findViewById(R.id.btnCancelPwdUpdateDialog).setOnClickListener(onCancel);
        // This lookup finds the indicator inside the dialog layout and only hides it.
        // onPasswordDialogOk and onPasswordChangeDone use the activity's loadingIndicator field.
        final AVLoadingIndicatorView loadingIndicator = dialogLayer.findViewById(R.id.pbarLoading);
        loadingIndicator.setVisibility(View.GONE);
        View.OnClickListener onOk = view -> onPasswordDialogOk(dialogLayer, view);
        dialogLayer.findViewById(R.id.btnOkPwdUpdateDialog).setOnClickListener(onOk);
        UiUtils.setDialogThemes(dialogLayer);
        dialogLayer.show();
    }

    private void onGroupClick(View view) {
        showGroupDialog();
    }

    @SuppressWarnings("deprecation")
    private void showBirthdayPicker() {
        final Calendar calendar = Calendar.getInstance();
        // The picker reports a zero-based month, which onBirthdaySet uses directly as the
        // MONTH_NAMES index.
        final DatePickerDialog dpd = DatePickerDialog.newInstance((view, year, month, day) -> {
            onBirthdaySet(view, year, month, day);
        },
                // Initial year selection
                calendar.get(Calendar.YEAR) - 16,
                // Initial month selection
                calendar.get(Calendar.MONTH),
                // Initial day selection
                calendar.get(Calendar.DAY_OF_MONTH));
        dpd.setThemeDark(true);
        // Show Date Picker Dialog
        dpd.show(getFragmentManager(), "Birthday_Picker");
    }

    /**
     * Builds a fresh country list on each opening. The checked row comes from countryPos, and
     * before any pick it falls back to the position that Country.getBDPos finds.
     */
    private void showCountryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        ArrayList<Country> countries = Country.getAllCountryList();
        if (countryPos < 0) {
            countryPos = Country.getBDPos(countries);
        }
        CountryAdapter countryAdapter = new CountryAdapter(this, countries);
        builder.setSingleChoiceItems(countryAdapter, countryPos, (dialog, which) -> onCountrySelected(countryAdapter, dialog, which));
        AlertDialog gDialog = builder.create();
        UiUtils.setDialogThemes(gDialog);
        gDialog.show();
    }

    /**
     * 101 is the request code that onActivityResult checks before reading the picked file.
     */
    private void pickProfilePicture(View view) {
        Intent intent = new Intent(this, GetPic.class);
        startActivityForResult(intent, 101);
    }

    /**
     * Lists the labels from AppConstants.classLevels, and onClassSelected maps the picked position
     * to a class number.
     */
    private void showClassLevelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(AppConstants.classLevels, (dialog, which) -> onClassSelected(dialog, which));
        AlertDialog dialog = builder.create();
        UiUtils.setDialogThemes(dialog);
        dialog.show();
    }

    private void showGroupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(AppConstants.streams, (dialog, which) -> onGroupSelected(dialog, which));
        AlertDialog dialog = builder.create();
        UiUtils.setDialogThemes(dialog);
        dialog.show();
    }

    private void onSaveClick(View view) {
        saveProfile();
    }

    private void onClassClick(View view) {
        showClassLevelDialog();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_profile_edit;
    }

    @Override
    protected SpannableString getPageTitle() {
        return new SpannableString("Edit Profile");
    }

    @Override
    protected Toolbar getToolBar() {
        return findViewById(R.id.toolbar);
    }

    /**
     * 101 is the request code pickProfilePicture uses to start GetPic, which returns the file path in
     * "TEMP_PIC_PATH". The image is rounded at 200 before encoding, so the uploaded picture is the
     * one shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Make sure the request was successful
        if (resultCode == RESULT_OK && requestCode == 101) {
            String filePath = data.getStringExtra("TEMP_PIC_PATH");
            Logger.d(TAG, "Temp. pic. file got as : " + filePath);
            Logger.i(TAG, "Request code: " + requestCode);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
            bitmap = AppUtils.getRoundedImage(bitmap, 200);
            picBase64 = AppUtils.getImageBase64Str(bitmap);
            profileImage.setImageBitmap(bitmap);
            // The rounded bitmap is shown before the upload starts. A failed upload therefore
            // leaves the new picture on screen, with only a warning shown.
            uploadProfileImage(picBase64);
        }
    }

    /**
     * userClass and userGroup are read before initViews, which uses userClass for the group
     * row. districtId starts at -1 so the district is sent only after one is picked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.loadingIndicator = findViewById(R.id.pbarLoading);
        loadingIndicator.setVisibility(View.GONE);
        picProgress = findViewById(R.id.pbarPicProfileEdit);
        picProgress.setVisibility(View.GONE);
        picBase64 = "";
        userClass = UserPrefs.getUserClass(this);
        userGroup = UserPrefs.getUserGroup(this);
        // -1 marks both the district and the country as not yet picked, as used by
        // buildProfileParams and showCountryDialog.
        districtId = -1;
        countryPos = -1;
        initViews();
        findViewById(R.id.fabSaveProfileEdit).setOnClickListener(view -> onSaveClick(view));
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reports a page view under the class's simple name every time the screen resumes, not
        // just when it is first created.
        AppUtils.trackPage((DurbinApplication) getApplication(), this.getClass().getSimpleName());
    }
}

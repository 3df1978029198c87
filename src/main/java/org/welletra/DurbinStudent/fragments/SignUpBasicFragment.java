/*
 * Collects the account details for sign-up (user name, full name, password with confirmation, and
 * a phone number built from a picked country prefix), checks them locally, then hands them to the
 * host activity and asks it to move to page 3. onAttach casts the host to BasicInfoReceiver and
 * PageTransitioner. The transition callback returns SignUpResponseModel values, and
 * showSignUpResult uses them to toggle the progress bar and button and to mark the field the
 * server rejected. The "class" and "group" arguments from newInstance only set the header labels.
 * The country picker sets the prefix, the phone length limit and the flag, and remembers which row
 * was picked.
 */
package org.welletra.DurbinStudent.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Locale;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.activity.TermsAndConditions;
import org.welletra.DurbinStudent.adapter.CountryAdapter;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.listener.BasicInfoReceiver;
import org.welletra.DurbinStudent.listener.PageTransitioner;
import org.welletra.DurbinStudent.model.Country;
import org.welletra.DurbinStudent.model.SignUpResponseModel;

public class SignUpBasicFragment extends Fragment {
    private static final String TAG = "t";

    /**
     * Both listeners are the same host activity object, set in onAttach. The host must implement
     * both interfaces, or the casts there throw ClassCastException.
     */
    private BasicInfoReceiver classListener;
    private PageTransitioner navListener;

    private EditText phoneInput;
    private EditText userNameInput;
    private EditText fullNameInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private TextView countryCodeText;
    private ImageView flagImage;
    private AppCompatCheckBox termsCheckBox;
    /**
     * -1 means no country has been picked yet. The first time the picker opens, it replaces -1
     * with the position from Country.getBDPos. After a pick, this holds the adapter position, so
     * the dialog reopens with that row checked.
     */
    private int selectedCountry = -1;

    public SignUpBasicFragment() {
    }

    private void showCountryPicker() {
        final Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Regions Phone Codes");
        builder.setIcon(R.mipmap.ic_launcher);

        ArrayList<Country> countryList = Country.getAllCountryList();
        if (selectedCountry < 0)
            selectedCountry = Country.getBDPos(countryList);

        final CountryAdapter adapter = new CountryAdapter(activity, countryList);
        // selectedCountry is the row checked when the dialog opens. A tap goes to
        // onCountrySelected, which stores the new position and closes the dialog.
        builder.setSingleChoiceItems(adapter, selectedCountry,
                (dialog, which) -> {
                    onCountrySelected(adapter, activity, dialog, which);
                });

        AlertDialog dialog = builder.create();
        // The animation style is set on the window after create() and before show().
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
    }

    private void openTermsAndConditions(View v) {
        Intent intent = new Intent(getActivity(), TermsAndConditions.class);
        startActivity(intent);
    }

    private void submitSignUp(MaterialProgressBar progressBar, Button btnSignUp) {

        String countryCode = countryCodeText.getText().toString();
        String phonePart = phoneInput.getText().toString();
        // Prefix and typed digits are joined with no separator. For example, prefix 880 with typed
        // 0123456789 gives 8800123456789, which the check below turns into 880123456789.
        String phoneNumber = countryCode + phonePart;
        String userName = userNameInput.getText().toString();
        String fullName = fullNameInput.getText().toString();
        String password = passwordInput.getText().toString();
        String confPassword = confirmPasswordInput.getText().toString();

        // Drop the leading zero typed after the 880 country code
        if (phoneNumber.startsWith("8800"))
            phoneNumber = "880" + phoneNumber.substring(4);

        boolean error = false;
        FragmentActivity activity = getActivity();

        // The else-if chain reports only the first failing check. Every branch that sets error
        // also sets focusView.
        View focusView = null;
        if (userName.length() < 3) {
            userNameInput.setError("Name not properly given!");
            focusView = userNameInput;
            error = true;
        } else if (fullName.length() < 3) {
            fullNameInput.setError("Full-name not properly given!");
            focusView = fullNameInput;
            error = true;
        } else if (!AppUtils.isNameNotReserved(userName)) {
            userNameInput.setError("Can't use the reserved name: "+userName);
            focusView = userNameInput;
            error = true;
        } else if (!AppUtils.isNameNotReserved(fullName)) {
            fullNameInput.setError("Can't use the reserved name: "+fullName);
            focusView = fullNameInput;
            error = true;
        } else if (!AppUtils.isUserIdCorrect(userNameInput)) {
            return;
        } else if (!AppUtils.isPhoneNumberValid(phoneNumber)) {
            phoneInput.setError("Phone number is not valid.");
            focusView = phoneInput;
            error = true;
        } else if (password.length() < 4) {
            passwordInput.setError("Password length must be minimum 4!");
            focusView = passwordInput;
            error = true;
        } else if (!password.equals(confPassword)) {
            confirmPasswordInput.setError("Password doesn't match!");
            focusView = confirmPasswordInput;
            error = true;
        } else if (!termsCheckBox.isChecked()) {
            UiUtils.showWarningSnackBar(activity, "Terms must be agreed! Please read & check it.");
            return;
        }

        // error is only true together with a non-null focusView, so requestFocus cannot be called
        // on null here.
        if (error) {
            focusView.requestFocus();
            return;
        }

        // else sending request for create a account
        classListener.passBasicInfo(userName, fullName, password, phoneNumber);

        // Page 3 is requested with no shared views. Any SignUpResponseModel the host passes back
        // is handed to showSignUpResult, along with the same progress bar and button captured
        // here.
        navListener.transitToPage(3, null,
                x -> showSignUpResult(progressBar, btnSignUp, x));

    }

    private void onSubmitClicked(MaterialProgressBar progressBar,
                                 Button btnSignUp, View v) {
        submitSignUp(progressBar, btnSignUp);
    }


    /**
     * While isToLoad is true, the spinner shows and the button is disabled so it cannot be pressed
     * again. Error type 1 marks the user name, 4 the phone, 2 the password and 3 the confirmation
     * field; any other value marks nothing.
     */
    private void showSignUpResult(MaterialProgressBar progressBar, Button btnSignUp, SignUpResponseModel model) {

        if (model.isToLoad()) {
            progressBar.setVisibility(View.VISIBLE);
            btnSignUp.setEnabled(false);
        } else {
            progressBar.setVisibility(View.GONE);
            btnSignUp.setEnabled(true);
        }

        EditText inputField = null;
        if (model.getErrType() == 1) {
            userNameInput.setError(model.getMsgUserName());
            inputField = userNameInput;
        } else if (model.getErrType() == 4) {
            phoneInput.setError(model.getMsgPhoneNumber());
            inputField = phoneInput;
        } else if (model.getErrType() == 2) {
            passwordInput.setError(model.getMsgPassword());
            inputField = passwordInput;
        } else if (model.getErrType() == 3) {
            // Type 3 puts the password message on the confirmation field; there is no separate
            // message for the confirmation.
            confirmPasswordInput.setError(model.getMsgPassword());
            inputField = confirmPasswordInput;
        }

        if (inputField != null) {
            inputField.requestFocus();
        }
    }

    private void onCountrySelected(CountryAdapter adapter, Activity activity, DialogInterface dialog, int which) {
        // This local variable hides the field of the same name; the field is written through
        // this.selectedCountry further down.
        Country selectedCountry = adapter.getItem(which);
        Toast.makeText(activity, "Selected country: " + selectedCountry.getCountryName(), Toast.LENGTH_LONG).show();

        Logger.e(TAG, selectedCountry.toString());

        // A prefix of 880 or a code of bd limits the phone field to 11 characters; any other
        // country allows 12.
        if (selectedCountry.getPhonePrefix().equals("880")
                || selectedCountry.getCountryCode().equals("bd")) {
            // setFilters replaces the field's whole filter array, so any filter set earlier on
            // phoneInput is dropped.
            phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        } else {
            phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        }
        countryCodeText.setText("" + selectedCountry.getPhonePrefix());

        // Locale.ENGLISH keeps the lowercasing independent of the device language. For example,
        // code "BD" always becomes the resource name "flag_bd".
        String flagResName = "flag_" + selectedCountry.getCountryCode().toLowerCase(Locale.ENGLISH);
        Glide.with(activity)
                .load(AppUtils.getResId(flagResName))
                .into(flagImage);

        // The position is stored so the next showCountryPicker opens with this row checked.
        this.selectedCountry = which;
        dialog.dismiss();
    }

    private void onCountryCodeClicked(View v) {
        showCountryPicker();
    }

    private void onBackClicked(View v) {
        // Popping the back stack returns to the previous sign-up page.
        getFragmentManager().popBackStack();
    }


    /**
     * Stores the class level under "class" and the group under "group"; onViewCreated reads both
     * back to build the header.
     */
    public static SignUpBasicFragment newInstance(int classLevel, int group) {
        Bundle args = new Bundle();
        args.putInt("class", classLevel);
        args.putInt("group", group);

        SignUpBasicFragment fragment = new SignUpBasicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        classListener = (BasicInfoReceiver) context;
        navListener = (PageTransitioner) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_sign_up_basic, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String accType, userClass, streamId;

        Bundle args = getArguments();
        int userClassV = args.getInt("class");
        int streamIdV = args.getInt("group");

        // Class level 20 is shown as "Mentor"; every other value shows the student string.
        accType = userClassV == 20
                ? "Mentor"
                : getString(R.string.student);
        userClass = AppUtils.getUserClassText(userClassV);
        // The language setting is turned into a boolean (true only when it equals 1) for the group
        // name lookup.
        streamId = AppUtils.getUserGroupName(streamIdV, UserPrefs.getLangSettings(getActivity())
                == 1);

        TextView tvAccType = view.findViewById(R.id.tvAccTypeSU);
        tvAccType.setText(accType);

        TextView tvClass = view.findViewById(R.id.tvClassTopSU);
        // Class level 20 hides the class label; other values show the text from getUserClassText.
        if (userClassV == 20) tvClass.setVisibility(View.GONE);
        else {
            tvClass.setVisibility(View.VISIBLE);
            tvClass.setText(userClass);
        }

        TextView tvStream = view.findViewById(R.id.tvGroupTopSU);
        // Group 0 or -1 hides the group label.
        if (streamIdV == 0 || streamIdV == -1) tvStream.setVisibility(View.GONE);
        else {
            tvStream.setVisibility(View.VISIBLE);
            tvStream.setText(streamId);
        }

        view.findViewById(R.id.ivBackSU).setOnClickListener(v -> onBackClicked(v));

        phoneInput = view.findViewById(R.id.etPhoneNumber);
        userNameInput = view.findViewById(R.id.etUserName);
        fullNameInput = view.findViewById(R.id.etFullName);
        passwordInput = view.findViewById(R.id.etPassword);
        confirmPasswordInput = view.findViewById(R.id.etConfPassword);
        termsCheckBox = view.findViewById(R.id.accbAgreeAppTermsSU);

        countryCodeText = view.findViewById(R.id.tvCountryCodeSU);
        flagImage = view.findViewById(R.id.ivCountryFlagSU);

        view.findViewById(R.id.rlCountryCodeSU).setOnClickListener(v -> onCountryCodeClicked(v));
        view.findViewById(R.id.tvTcSU).setOnClickListener(v -> openTermsAndConditions(v));

        MaterialProgressBar progressBar = view.findViewById(R.id.pbarSU);
        // The progress bar stays hidden until a SignUpResponseModel reports loading.
        progressBar.setVisibility(View.GONE);

        Button btnSubmit = view.findViewById(R.id.btnSignUp);
        // The progress bar and button are captured here and passed through submitSignUp into the
        // result callback.
        btnSubmit.setOnClickListener(v ->
                onSubmitClicked(progressBar, btnSubmit, v));
    }
}

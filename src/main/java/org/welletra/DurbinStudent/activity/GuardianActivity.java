/*
 * Shows one guardian's details in an editable form, with a list of that guardian's packages below
 * it. onCreate fills the four fields from a serialized Guardian extra and locks them, or leaves
 * them open for a new entry. It then builds the package list and fetches it from the server. The
 * floating button switches between edit mode and saving: saveGuardian validates and posts the
 * fields, and onGuardianSaved locks the form and stores the returned id. Every progress callback
 * drives the one loading indicator.
 */
package org.welletra.DurbinStudent.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.adapter.PackageAdapter;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.network.ApiClient;
import org.welletra.DurbinStudent.model.Guardian;
import org.welletra.DurbinStudent.model.PkgItem;
import org.json.JSONException;
import org.json.JSONObject;

public class GuardianActivity extends BaseActivity {

    /**
     * Server id of the guardian. It stays 0 when no guardian extra is passed, and it is sent both
     * as the package filter and as the id of a save.
     */
    private int guardianId;
    private PackageAdapter packageAdapter;
    private AVLoadingIndicatorView loadingIndicator;
    private EditText nameInput, phoneInput, emailInput, addressInput;
    private FloatingActionButton editFab;

    private ImageView guardianImage;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_guardian;
    }

    @Override
    protected SpannableString getPageTitle() {
        return new SpannableString("Guardian");
    }

    @Override
    protected Toolbar getToolBar() {
        return findViewById(R.id.toolbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadingIndicator = findViewById(R.id.pbarLoading);
        // Hidden at start; the request callbacks show it while a call runs.
        loadingIndicator.setVisibility(View.GONE);

        guardianImage = findViewById(R.id.ivGuardian);

        nameInput = findViewById(R.id.etNameGuardian);
        phoneInput = findViewById(R.id.etPhoneNumberGuardian);
        emailInput = findViewById(R.id.etEmailGuardian);
        addressInput = findViewById(R.id.etAddressGuardian);

        editFab = findViewById(R.id.fabEditGuardian);
        editFab.setOnClickListener((View v) -> onEditFabClick(v));

        Intent intent = getIntent();
        // With an existing guardian the form opens read-only; without one it opens editable so a
        // new guardian can be entered.
        if(intent.hasExtra("guardian_model")) {
            Guardian g = (Guardian) intent.getSerializableExtra("guardian_model");

            guardianId = g.getId();

            nameInput.setText(g.getName());
            phoneInput.setText(g.getPhone());
            emailInput.setText(g.getEmail());
            addressInput.setText(g.getPostalAddress());

            setFormEnabled(false);

        } else setFormEnabled(true);

        RecyclerView packageItems = findViewById(R.id.rvPkgItemsGuardian);

        // Turns off the RecyclerView's own scrolling in both directions, so the list never scrolls
        // by itself.
        LinearLayoutManager packageLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };

        packageItems.setLayoutManager(packageLayoutManager);
        // guardianId is passed as an int, so the adapter keeps the value it has at this point. The
        // adapter shows or hides the shared indicator through showLoading.
        packageAdapter = new PackageAdapter(this, new ArrayList<>(),
                guardianId, (visible) -> showLoading(visible));
        packageItems.setAdapter(packageAdapter);

        // Runs after the adapter is set, so the response has an adapter to fill.
        loadPackages();
    }

    private void loadPackages() {
        // The query uses the current guardianId, so for a new guardian it asks for guardian_id=0.
        ApiClient.getRequest(
                this,
                "/package/list?guardian_id=" + guardianId,
                (status, response) -> onPackagesResponse(status, response),
                (visible) -> setLoadProgressVisible(visible)
        );
    }

    private void onPackagesResponse(int status, String response) {

        // Hidden first, whatever the status, so a failed request does not leave it spinning.
        loadingIndicator.setVisibility(View.GONE);

        if(status == 1) {

            try {
                JSONObject res = new JSONObject(response);
                ArrayList<PkgItem> list = PkgItem.parsePkgList(AppUtils.getJSONArrayJ(res, "data"));
                // An empty result leaves any rows already shown in place; a non-empty one replaces
                // them all.
                if (list.size() > 0) {
                    packageAdapter.clear();
                    packageAdapter.addAll(list);
                }

            } catch (JSONException e) {
                // A malformed body is only logged, and the list stays as it was.
                e.printStackTrace();
            }
        }
    }

    /**
     * On status 1 the form is locked again and the saved guardian's id kept. Any other status
     * leaves it editable, so the user can correct the fields and save again.
     */
    private void onGuardianSaved(Context context, int status, String response) {
        loadingIndicator.setVisibility(View.GONE);
        if(status == 1) {
            UiUtils.showToastLong(context, "Guardian saved");
            setFormEnabled(false);
            // A new guardian takes the id the server gave it, so the next save updates it.
            try {
                // If "data" has no "id", the current id is kept. If "data" itself is missing, the
                // exception skips the update while the form stays locked.
                guardianId = new JSONObject(response).getJSONObject("data").optInt("id", guardianId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // saves the form when editing, otherwise switches it to edit mode
    private void onEditFabClick(View v) {

        // The name field stands for the mode, because setFormEnabled always switches all four
        // fields together.
        if(nameInput.isEnabled()) {
            saveGuardian();

        } else {
            setFormEnabled(true);
        }
    }

    private void showLoading(Boolean visible) {
        loadingIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setFormEnabled(boolean enable) {
        nameInput.setEnabled(enable);
        phoneInput.setEnabled(enable);
        emailInput.setEnabled(enable);
        addressInput.setEnabled(enable);

        // The button shows a save icon while editing and an edit icon while locked.
        editFab.setImageResource(enable ? R.drawable.ic_save_white_24dp : R.drawable.ic_edit_white_24dp);
    }

    private void saveGuardian() {

        String name = nameInput.getText().toString();
        String mobile = phoneInput.getText().toString();
        String email = emailInput.getText().toString();

        // Checks run in order and stop at the first failure, so each tap marks at most one field.
        // For example, "A" fails the name length check, while "Al" passes it and moves on to the
        // phone.
        if(name == null || name.length() < 2) {
            nameInput.setError("Name is too short!");

        } else if(mobile == null || mobile.length() < 2 || !AppUtils.isPhoneNumberValid(mobile)) {
            phoneInput.setError("Phone number is not valid!");

        } else if(email == null || email.length() < 2 || !AppUtils.isEmailValid(email)) {
            emailInput.setError("Email is not valid!");

        }else {
            // The reserved-name check only runs once name, phone and email are all valid.
            if(!AppUtils.isNameNotReserved(name)) {
                nameInput.setError("Please use another name!");

            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put("name", name);
                map.put("phone", mobile);
                map.put("email", email);
                // The id goes as text; it is "0" for a guardian not yet saved.
                map.put("id", guardianId + "");
                // The address is sent as typed, with no check.
                map.put("address", addressInput.getText().toString());

                ApiClient.postRequest(
                        this,
                        "/parent/save?",
                        map,
                        (status, response) -> onGuardianSaved(this, status, response),
                        (visible) -> setSaveProgressVisible(visible)
                );
            }
        }
    }

    /**
     * Save, load and adapter progress all drive this one indicator, so whichever callback runs
     * last decides whether it shows.
     */
    private void setSaveProgressVisible(boolean visible) {
        loadingIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setLoadProgressVisible(boolean visible) {
        loadingIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reports the screen under its class name on every resume.
        AppUtils.trackPage((DurbinApplication)getApplication(), getClass().getSimpleName());
    }
}

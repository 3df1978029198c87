/*
 * Shows one university programme. The list item passed in is bound at once; a GET then brings the
 * full University, which is bound over the same views and adds the extra fields. The map, phone
 * and website actions read only the stored University, so they do nothing until that load
 * succeeds. A failed load keeps the list values and shows a warning.
 */
package org.welletra.DurbinStudent.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.ImageLoader;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.model.University;
import org.welletra.DurbinStudent.model.UniversityListItem;
import org.welletra.DurbinStudent.network.ApiClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Details of one university programme. Extra "uni_li": the UniversityListItem picked in
 * CareerUniList; its values show at once, then GET /versity/show (guests too) brings the full
 * University (about, banner, seats, semesters, year, phone, website, location). The map button
 * opens GMapUniLocation with "uname", "uaddress", "latti" and "longi".
 */
public class UniDetailsActivity extends BaseActivity {

    /**
     * Used as the page name for tracking and as the log tag.
     */
    private static final String TAG = UniDetailsActivity.class.getSimpleName();
    /** Takes the university id, its department id and degree id. */
    private static final String UNI_DETAILS_PATH = "/versity/show?versity_id=";

    /**
     * May already be set by getPageTitle during super.onCreate, which is why onCreate reads the
     * extra only when it is still null.
     */
    private UniversityListItem uniItem;
    /**
     * Null until the details load; openMap, dialPhone and openWebsite return early while it is
     * null.
     */
    private University university;
    private View loadingView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_uni_details;
    }

    @Override
    protected SpannableString getPageTitle() {
        // Runs inside super.onCreate, so the extra is read here too.
        if (uniItem == null) {
            uniItem = (UniversityListItem) getIntent().getSerializableExtra("uni_li");
        }
        // Without the extra, the title falls back to a string resource.
        return new SpannableString(uniItem == null ? getString(R.string.txt_title_vision) : uniItem.getName(isBengali));
    }

    @Override
    protected Toolbar getToolBar() {
        return findViewById(R.id.toolbar);
    }

    @Override
    protected boolean isGuestAllowed() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (uniItem == null) {
            uniItem = (UniversityListItem) getIntent().getSerializableExtra("uni_li");
        }
        // Without the item there is nothing to bind or request, so the screen closes before any
        // view is touched.
        if (uniItem == null) {
            toast("University not found");
            finish();
            return;
        }
        loadingView = findViewById(R.id.pbarLoadingUniDetails);
        // Hidden at first; the request's loading callback shows it.
        loadingView.setVisibility(View.GONE);

        // The list values appear before the network answers.
        bindListItem(uniItem);

        findViewById(R.id.btnMapUniDetails).setOnClickListener(v -> openMap());
        findViewById(R.id.tvPhoneUniDetails).setOnClickListener(v -> dialPhone());
        findViewById(R.id.tvWebsiteUniDetails).setOnClickListener(v -> openWebsite());

        loadDetails();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.trackPage((DurbinApplication) getApplication(), TAG);
    }

    private void loadDetails() {
        // Id 3, department 5 and degree 2 give
        // "/versity/show?versity_id=3&department_id=5&degree_id=2&".
        String url = UNI_DETAILS_PATH + uniItem.getId()
                + "&department_id=" + uniItem.getDeptId()
                + "&degree_id=" + uniItem.getDegId() + "&";
        // setLoading receives the loading flag for the request.
        ApiClient.getRequest(this, url, this::onDetailsLoaded, this::setLoading, true, true);
    }

    private void setLoading(boolean loading) {
        if (loadingView != null) {
            loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    private void onDetailsLoaded(int status, String response) {
        // The loader is hidden on every outcome, success or not.
        setLoading(false);
        if (status == 1) {
            try {
                JSONObject data = new JSONObject(response).getJSONObject("data");
                University details = University.parseUniversity(data);
                // A null result from the parser is treated like a failed load.
                if (details != null) {
                    university = details;
                    // University is passed where a UniversityListItem is expected, so the server's
                    // values overwrite the ones shown from the list.
                    bindListItem(details);
                    bindDetails(details);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Also reached when the status is 1 but the JSON cannot be parsed.
        Logger.w(TAG, "University details not loaded, status=" + status);
        UiUtils.showWarningSnackBar(this, "University details could not be loaded!");
    }

    private void bindListItem(UniversityListItem uni) {
        boolean bn = isBengali;
        setText(R.id.tvNameUniDetails, uni.getName(bn));
        setText(R.id.tvAddressUniDetails, uni.getAddress(bn));
        setText(R.id.tvDeptUniDetails, uni.getDegName(bn));
        setText(R.id.tvDurationUniDetails, uni.getDurationStrShort(bn));
        setText(R.id.tvCreditUniDetails, uni.getCreditStr(bn));
        setText(R.id.tvCostUniDetails, uni.getCostStr(bn));
        ImageLoader.loadProfilePicRounded(this, (ImageView) findViewById(R.id.ivLogoUniDetails), uni.getLogoUrl());
    }

    private void bindDetails(University uni) {
        boolean bn = isBengali;
        setText(R.id.tvSeatsUniDetails, uni.getSeatsStr(bn));
        setText(R.id.tvSemestersUniDetails, uni.getSemestersStr(bn));
        // An establishment year of 0 or less shows as "--".
        setText(R.id.tvEstYearUniDetails, uni.getEstYear() > 0 ? String.valueOf(uni.getEstYear()) : "--");
        setText(R.id.tvAboutUniDetails, uni.getAboutUni(bn));
        setText(R.id.tvPhoneUniDetails, AppUtils.isEmpty(uni.getPhoneNo()) ? "--" : uni.getPhoneNo());
        setText(R.id.tvWebsiteUniDetails, AppUtils.isEmpty(uni.getWebsite()) ? "--" : uni.getWebsite());
        if (!AppUtils.isEmpty(uni.getBannerUrl())) {
            ImageLoader.loadOriginalImage(this, (ImageView) findViewById(R.id.ivBannerUniDetails), uni.getBannerUrl());
        }
    }

    /**
     * A view missing from the layout is skipped, and null text is shown as empty.
     */
    private void setText(int viewId, String text) {
        TextView textView = findViewById(viewId);
        if (textView != null) {
            textView.setText(text == null ? "" : text);
        }
    }

    private void openMap() {
        if (university == null) return;
        Intent intent = new Intent(this, GMapUniLocation.class);
        intent.putExtra("uname", university.getName(isBengali));
        intent.putExtra("uaddress", university.getAddress(isBengali));
        intent.putExtra("latti", university.getLatitude());
        intent.putExtra("longi", university.getLongitude());
        startActivity(intent);
    }

    private void dialPhone() {
        if (university == null || AppUtils.isEmpty(university.getPhoneNo())) {
            return;
        }
        startExternal(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + university.getPhoneNo())));
    }

    private void openWebsite() {
        if (university == null || AppUtils.isEmpty(university.getWebsite())) {
            return;
        }
        String site = university.getWebsite().trim();
        if (!site.startsWith("http")) {
            site = "http://" + site;
        }
        startExternal(new Intent(Intent.ACTION_VIEW, Uri.parse(site)));
    }

    /**
     * If no installed app handles the intent, a toast is shown instead of a crash.
     */
    private void startExternal(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            toast("No app can open this.");
        }
    }
}

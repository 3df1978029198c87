/*
 * Shows one career's details. The list item passed in the launching intent supplies the id and the
 * title. A copy cached in the local career table is bound at once, and when the device is online
 * the server copy is requested, stored in that table and bound again over the same views. Binding
 * picks Bangla or English text from the saved language setting, hides each section whose text is
 * empty or "none", and lets the user tap long sections to expand or collapse them. A floating
 * button forwards the same list item to the university list screen.
 */
package org.welletra.DurbinStudent.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Random;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.AppConstants;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.database.CareerDao;
import org.welletra.DurbinStudent.network.ApiClient;
import org.welletra.DurbinStudent.model.CareerItem;
import org.welletra.DurbinStudent.model.CareerListItem;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetTextI18n")
public class CareerDetailsActivity extends BaseActivity {
    private static final String TAG = CareerDetailsActivity.class.getSimpleName();

    private AVLoadingIndicatorView progressBar;
    /**
     * Holds the item passed under the "career" extra. getPageTitle or onCreate loads it, whichever
     * runs first, so both check for null before reading the intent.
     */
    private CareerListItem careerItem;
    /**
     * Set in onCreate only after super.onCreate returns, so any read before that sees false.
     */
    private boolean isBangla;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_career_details;
    }

    @Override
    protected SpannableString getPageTitle() {
        // The caller must pass the "career" extra; without it careerItem stays null and the
        // getName call below throws a NullPointerException.
        if (careerItem == null)
            careerItem = ((CareerListItem) getIntent().getSerializableExtra("career"));
        Logger.i(TAG, "Getting page-title :: Passed career-list item: " + careerItem);
        // Concatenating with "" turns a null name into the text "null" instead of passing null on.
        return new SpannableString("" + careerItem.getName(isBangla));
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

        int language = UserPrefs.getLangSettings(this);
        // Only language setting 1 selects Bangla; any other value falls back to English.
        isBangla = (language == 1);

        if (careerItem == null)
            careerItem = ((CareerListItem) getIntent().getSerializableExtra("career"));
        Logger.i(TAG, "Passed career-list item: " + careerItem);

        // The button passes on the list item from the intent, not the fetched details, so it works
        // even before any details have loaded.
        FloatingActionButton fab = findViewById(R.id.fabUniSearchCareerDetails);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CareerDetailsActivity.this, CareerUniList.class);
                intent.putExtra("career", careerItem);
                AppUtils.startActivityWithBgTransition(CareerDetailsActivity.this, intent);
            }
        });


        // find the loading indicator
        progressBar = findViewById(R.id.pbarLoading);
        assert progressBar != null;
        progressBar.setVisibility(View.GONE);


        // Fetch the career from DB (if previously stored in DB)
        CareerDao careerDb = new CareerDao(this);
        // The cached copy is shown first so the screen has content offline; a later server reply
        // overwrites the same views.
        boolean isStored = careerDb.isFieldExist(careerItem.getId());
        if(isStored) {
            CareerItem cItem = careerDb.getCareer(careerItem.getId());
            bindCareerDetails(cItem);
        }


        // Fetch the career details from server (if net is connected)
        if (!AppUtils.isNetConnected(this)) {
            // The no-internet dialog appears only when nothing was cached; with a cached copy the
            // screen stays on it without a message.
            if (!isStored)
                UiUtils.showNoInternetDialog(this, null);
        } else {
            fetchCareerDetails(careerItem.getId());
        }


        // hide the search hint: after 3 sec about one time in four, else at once
        int delay = (new Random().nextInt(100) % 4 == 0)? 3000 : 0;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                View hint = findViewById(R.id.tvHintUniSearchCareerDetails);
                // The null check covers a layout that has no hint view.
                if(hint != null){
                    Animation fadeOutAnim = AnimationUtils.loadAnimation(CareerDetailsActivity.this, R.anim.fade_out);
                    hint.startAnimation(fadeOutAnim);
                    hint.setVisibility(View.GONE);
                }

            }
        }, delay);
    }

    /**
     * The id is appended directly to careerShowUrl, so id 42 requests careerShowUrl followed by
     * "42".
     */
    private void fetchCareerDetails(int id) {
        // The server's reply goes to onCareerDetailsResponse, and loading state changes go to setLoading.
        ApiClient.getRequest(this, AppConstants.careerShowUrl + id, this::onCareerDetailsResponse, this::setLoading, true, true);
    }

    /**
     * Only response code 1 counts as success. Any other code, or a body without a "data" object,
     * ends in the warning snackbar. On success the parsed item is written to the career table
     * before binding, so a later offline visit finds it, and the return skips the error.
     */
    private void onCareerDetailsResponse(int responseCode, String response) {
        // Hides the indicator on every reply, whatever setLoading was last told.
        progressBar.setVisibility(View.GONE);
        if (responseCode == 1) {
            try {
                JSONObject res = new JSONObject(response);
                JSONObject data = res.getJSONObject("data");
                CareerItem item = CareerItem.parseCareerInfo(data);
                Logger.i(TAG, "Parsed career: " + item.toString());
                new CareerDao(this).insertCareer(item);
                bindCareerDetails(item);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        showUpdateError();
    }

    /**
     * Sets the five headings first. For each section it then picks the text for the current
     * language, turns the "none" placeholder into an empty string, trims the rest, and hands the
     * card, heading, body and arrow views to bindSection, which decides what is visible. The
     * getters must not return null, because equals is called on each result.
     */
    private void bindCareerDetails(CareerItem item) {

        ((TextView) findViewById(R.id.tvHeadSurNamesCareerDetails)).setText(isBangla ?
                "অন্যান্য নাম" :
                getString(R.string.txt_also_known_as));
        ((TextView) findViewById(R.id.tvHeadBriefCareerDetails)).setText(isBangla ?
                " সংক্ষিপ্ত বিবরণ" :
                getString(R.string.txt_brief_description));
        ((TextView) findViewById(R.id.tvReqHeadCareerDetails)).setText(isBangla ?
                " যোগ্যতা":
                getString(R.string.txt_career_requirements));
        ((TextView) findViewById(R.id.tvJobsHeadCareerDetails)).setText(isBangla ?
                " চাকরী  ক্ষেত্র" :
                getString(R.string.txt_job_perspectives));
        ((TextView) findViewById(R.id.tvSSHeadCareerDetails)).setText(isBangla ?
                " সাফল্যগাঁথা" :
                getString(R.string.txt_successful_stories));

        String sn = isBangla ? item.getSurnameBn() : item.getSurnameEn();
        String bt = isBangla ? item.getBriefBn() : item.getBriefEn();
        String reqT = isBangla ? item.getReqBn() : item.getReqEn();
        String jobT = isBangla ? item.getJobBn() : item.getJobEn();
        String successStories = isBangla ? item.getSucStoriesBn() : item.getSucStoriesEn();

        // Only the exact text "none" is blanked; the check runs before trimming, so " none " ends
        // up as "none" and is shown.
        sn = sn.equals("none") ? "" : sn.trim();
        bt = bt.equals("none") ? "" : bt.trim();
        reqT = reqT.equals("none") ? "" : reqT.trim();
        jobT = jobT.equals("none") ? "" : jobT.trim();
        successStories = successStories.equals("none") ? "" : successStories.trim();

        View cvSN = findViewById(R.id.cvSurNamesCareerDetails);
        View cvBT = findViewById(R.id.cvBriefCareerDetails);
        View cvReq = findViewById(R.id.cvReqCareerDetails);
        View cvJob = findViewById(R.id.cvJobsCareerDetails);
        View cvSS = findViewById(R.id.cvSSCareerDetails);

        TextView tvSNHead = findViewById(R.id.tvHeadSurNamesCareerDetails);
        TextView tvBTHead = findViewById(R.id.tvHeadBriefCareerDetails);
        TextView tvReqHead = findViewById(R.id.tvReqHeadCareerDetails);
        TextView tvJobHead = findViewById(R.id.tvJobsHeadCareerDetails);
        TextView tvSSHead = findViewById(R.id.tvSSHeadCareerDetails);

        TextView tvSN = findViewById(R.id.tvBodySurNamesCareerDetails);
        TextView tvBT = findViewById(R.id.tvBodyBriefCareerDetails);
        TextView tvReq = findViewById(R.id.tvReqCareerDetails);
        TextView tvJobs = findViewById(R.id.tvJobsCareerDetails);
        TextView tvSS = findViewById(R.id.tvSSCareerDetails);

        View imgSN = findViewById(R.id.arwSurNamesCareerDetails);
        View imgBT = findViewById(R.id.arwBriefCareerDetails);
        View imgReq = findViewById(R.id.arwReqCareerDetails);
        View imgJob = findViewById(R.id.arwJobsCareerDetails);
        View imgSS = findViewById(R.id.arwSSCareerDetails);

        bindSection(cvSN, tvSNHead, tvSN, imgSN, getString(R.string.txt_also_known_as), sn);
        bindSection(cvBT, tvBTHead, tvBT, imgBT, getString(R.string.txt_brief_description), bt);
        bindSection(cvReq, tvReqHead, tvReq, imgReq, getString(R.string.txt_career_requirements), reqT);
        bindSection(cvJob, tvJobHead, tvJobs, imgJob, getString(R.string.txt_job_perspectives), jobT);
        bindSection(cvSS, tvSSHead, tvSS, imgSS, getString(R.string.txt_successful_stories), successStories);
    }


    /**
     * Used for any failed or unparsable update; cached content already bound stays on screen.
     */
    private void showUpdateError() {
        CoordinatorLayout parent = findViewById(R.id.colCareerDetails);
        UiUtils.showWarningSnackBar(parent, "Can't update! Try again later please ...");
    }

    private void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }


    /**
     * An empty or null body hides the whole card. A body of up to 180 characters is shown in full
     * with the arrow hidden. A longer body shows its first 80 characters plus " ..." with the
     * arrow visible, and tapping the card toggles it.
     */
    private void bindSection(View cv, final TextView tvHead, final TextView tvBody, final View img, final String head, final String body) {

        if (body != null && body.length() > 0) {
            cv.setVisibility(View.VISIBLE);
            // For example, a 200-character body first shows 84 characters: 80 of text plus " ...".
            if (body.length() > 180) {// long text: show a shortened preview
                tvBody.setText(body.substring(0, 80) + " ...");
                img.setVisibility(View.VISIBLE);
                cv.setOnClickListener(v -> toggleSection(tvBody, body, img, v));

            } else {
                tvBody.setText(body);
                img.setVisibility(View.GONE);
            }
        } else {
            cv.setVisibility(View.GONE);
        }
    }

    /**
     * Decides the direction from the text now shown. The collapsed preview is 84 characters, never
     * over 180, so a tap expands it. The full body is always over 180 characters, since only such
     * bodies get a listener, so the next tap collapses it. The arrow is set to 90 degrees when
     * collapsing and to 0 when expanding.
     */
    private static void toggleSection(TextView tvBody, String body, View img, View v) {
        float rotateAngle = 0f;

        if (tvBody.getText().toString().length() > 180) {
            tvBody.setText(body.substring(0, 80) + " ...");
            rotateAngle = 90f;

        } else {
            AppUtils.expand(tvBody);
            tvBody.setText(body);
        }

        img.setRotation(rotateAngle);//expand collapse arrow operation
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen to the application's page tracking each time it returns to the
        // foreground.
        AppUtils.trackPage((DurbinApplication) getApplication(), TAG);
    }
}

/*
 * Shows the signed-in student's profile. It fills its views from values kept in UserPrefs, loads
 * forum activity counts and the guardian list from the API, lets the user pick and upload a new
 * cover picture, and draws a pie chart from fixed numbers. onCreate binds views and click handlers
 * once, and each onResume calls refreshProfile, which fills the views and starts both network
 * requests. A picked picture returns through onActivityResult, is shown as a preview, and is
 * posted by uploadPicture. On success the returned URL is written to UserPrefs, so later refreshes
 * load the new image. Request code 100 selects the profile-picture path and any other code selects
 * the cover path.
 */
package org.welletra.DurbinStudent.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.adapter.GuardianAdapter;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.ImageLoader;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.listener.InternetListener;
import org.welletra.DurbinStudent.listener.ResponseListener;
import org.welletra.DurbinStudent.network.ApiClient;
import org.welletra.DurbinStudent.model.Guardian;
import org.welletra.DurbinStudent.views.RiseNumberTextView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static accessor so the chart's anonymous selection listener can log under the same tag as
     * the rest of the class.
     */
    static String getLogTag() {
        return logTag;
    }

    /**
     * Expects a response shaped like {"data":{"url":...}} and returns the inner url. If the
     * response text is not valid JSON, the exception is printed and an empty string is returned,
     * which the caller then stores as the new picture URL.
     */
    private String parseUploadedImageUrl(String res) {
        JSONObject json;
        try {
            json = new JSONObject(res);
            JSONObject data = AppUtils.getJSONObjectJ(json, "data");
            return AppUtils.getStringJ(data, "url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Makes the indicator visible now and posts a runnable that hides it again after timeMS
     * milliseconds. For example, uploadPicture passes 4000, so the spinner stays for four seconds
     * after a successful upload.
     */
    private void showLoadingTemporarily(int timeMS) {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.VISIBLE);
        }

        loadingIndicator.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable runs later on the view's message queue, so it repeats the null
                // check before hiding the indicator.
                if (loadingIndicator != null) {
                    loadingIndicator.setVisibility(View.GONE);
                }
            }
        }, timeMS);
    }

    /**
     * Each count is written twice: into a large view that also registers this activity as its
     * click listener, and into a second "Sm" view that only shows the number. Appending "" turns
     * the int into its decimal text, so 12 becomes "12".
     */
    private void showActivityCounts(int post, int reply, int like, int report) {

        TextView tvSNQuestionCountProfile = findViewById(R.id.tvSNQuestionCountProfile);
        tvSNQuestionCountProfile.setText(post + "");
        tvSNQuestionCountProfile.setOnClickListener(this);

        TextView tvSNQueSmCountProfile = findViewById(R.id.tvSNQueSmCountProfile);
        tvSNQueSmCountProfile.setText(post + "");

        TextView tvSNReplyCountProfile = findViewById(R.id.tvSNReplyCountProfile);
        tvSNReplyCountProfile.setText(reply + "");
        tvSNReplyCountProfile.setOnClickListener(this);

        TextView tvSNRepliesSmCountProfile = findViewById(R.id.tvSNRepliesSmCountProfile);
        tvSNRepliesSmCountProfile.setText(reply + "");

        TextView tvSNLikeCountProfile = findViewById(R.id.tvSNLikeCountProfile);
        tvSNLikeCountProfile.setText(like + "");
        tvSNLikeCountProfile.setOnClickListener(this);

        TextView tvSNLikesSmCountProfile = findViewById(R.id.tvSNLikesSmCountProfile);
        tvSNLikesSmCountProfile.setText(like + "");

        TextView tvSNReportCountProfile = findViewById(R.id.tvSNReportCountProfile);
        tvSNReportCountProfile.setText(report + "");
        tvSNReportCountProfile.setOnClickListener(this);

    }

    /**
     * Anchor for the warning snackbars that loadActivityCounts shows when the request or its
     * parsing fails.
     */
    private CoordinatorLayout coordinatorLayout;
    private static final String logTag = "ProfileActivity";
    /**
     * Looked up once in onCreate and reused by refreshProfile, the upload callback and
     * onActivityResult to show the current or freshly picked picture.
     */
    private ImageView profileImage, coverImage;
    private GuardianAdapter guardianAdapter;
    /**
     * Shared by the upload and activity-count requests. Each request's internet callback shows it,
     * and each response hides it, so whichever response arrives first hides it for both.
     */
    private AVLoadingIndicatorView loadingIndicator;

    /**
     * Encodes the bitmap as base64 and posts it under the key "image". picFlag 100 goes to the
     * profile-image endpoint and anything else, such as the 101 used by the cover picker, goes to
     * the banner endpoint. picFlag is final because the anonymous listener reads it after the
     * method returns.
     */
    private void uploadPicture(final int picFlag, Bitmap bitmap) {
        final String base64 = AppUtils.getImageBase64Str(bitmap);
        Logger.i(logTag, "Base64 img got as: " + base64);

        HashMap<String, String> postParam = new HashMap<>();
        postParam.put("image", base64);

        String service = picFlag == 100 ? "/profile/update/image?" : "/profile/update/banner?";
        ApiClient.postRequest(this, service, postParam, new ResponseListener() {
            @Override
            public void onResponse(int responseState, String response) {
                // The response first hides the indicator. On success it is then shown again for
                // four seconds by showLoadingTemporarily, while the new image is fetched.
                loadingIndicator.setVisibility(View.GONE);
                if (responseState == 1) {
                    String imgPath;
                    String successMsg;
                    showLoadingTemporarily(4000);
                    // The URL is stored in UserPrefs before the image is loaded. A later
                    // refreshProfile reads the same preference, so the new picture survives
                    // leaving and returning to the screen.
                    imgPath = parseUploadedImageUrl(response);

                    if (picFlag == 100) {
                        UserPrefs.setUserProPicURL(ProfileActivity.this, imgPath);
                        ImageLoader.loadProfilePicRounded(ProfileActivity.this, profileImage, imgPath);
                        successMsg = "Profile picture updated";
                    } else {
                        UserPrefs.setUserCoverPicURL(ProfileActivity.this, imgPath);
                        ImageLoader.loadCoverImage(ProfileActivity.this, coverImage, imgPath);
                        successMsg = "Cover picture updated";
                    }
                    UiUtils.showSnackMsg(ProfileActivity.this, successMsg);
                } else {
                    UiUtils.showWarningSnackBar(ProfileActivity.this, "Error in updating the picture!");
                }
            }
        }, new InternetListener() {
            @Override
            public void notifyHasInternet(boolean hasInternet) {
                // The indicator shows only while a connection is reported, so an offline attempt
                // leaves no spinner behind.
                loadingIndicator.setVisibility(hasInternet ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Fetches the guardian list and rebuilds the rows inside guardianHolder. A response state
     * other than 1 changes nothing, so any rows from an earlier refresh stay visible. The internet
     * callback hides the "no guardian" label when online and shows it when offline.
     */
    private void loadGuardians(final LinearLayout guardianHolder) {
        final View tvNoGuardian=findViewById(R.id.tvNoGuardian);
        ApiClient.getRequest(ProfileActivity.this, "/parent/list?", new ResponseListener() {
            @Override
            public void onResponse(int state, String s) {
                if (state == 1) {
                    try {
                        JSONObject j = new JSONObject(s);
                        JSONArray popDetails = AppUtils.getJSONArrayJ(j, "data");

                        ArrayList<Guardian> guardians = Guardian.parseGuardianList(popDetails);
                        // Emptiness is judged on the raw JSON array length, so a data array of
                        // length 0 shows the "no guardian" label and leaves the holder with no
                        // rows.
                        boolean isEmpty = popDetails.length() <= 0;

                        tvNoGuardian.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                        ProfileActivity.this.populateGuardians(guardianHolder, guardians);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // On a parse error the old rows are left in place. The "no guardian" label
                        // shows only if the holder has no rows.
                        int guardianRowCount = guardianHolder.getChildCount();
                        tvNoGuardian.setVisibility(guardianRowCount <= 0 ? View.VISIBLE : View.GONE);
                    }
                }
            }
        },new InternetListener() {
            @Override
            public void notifyHasInternet(boolean hasInternet) {
                tvNoGuardian.setVisibility(hasInternet ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Clears the holder before adding rows, because refreshProfile runs on every onResume and
     * would otherwise append a duplicate set each time. Each row is inflated without attaching and
     * then added, so it takes the holder's layout parameters.
     */
    private void populateGuardians(LinearLayout guardianHolder, ArrayList<Guardian> guardians) {
        guardianHolder.removeAllViews();
        for (final Guardian guardian : guardians) {
            View guardianItem = LayoutInflater.from(this).inflate(R.layout.guardian_item, guardianHolder, false);
            TextView tvGuardianLabel = guardianItem.findViewById(R.id.tvNameGuardian);
            tvGuardianLabel.setText(guardian.getName());

            tvGuardianLabel = guardianItem.findViewById(R.id.tvPhoneGuardian);
            String phoneGot = guardian.getPhone();
            // Phone values that are null or shorter than five characters show "--". For example
            // "123" becomes "--", while a five-character value such as "01712" is shown as is.
            // Email follows the same rule below.
            tvGuardianLabel.setText(phoneGot == null || phoneGot.length() < 5 ? "--" : phoneGot);

            tvGuardianLabel = guardianItem.findViewById(R.id.tvEmailGuardian);
            String emailGot = guardian.getEmail();
            tvGuardianLabel.setText(emailGot == null || emailGot.length() < 5 ? "--" : emailGot);

            // Each row captures its own final guardian, so tapping a row opens GuardianActivity
            // with that row's model under "guardian_model".
            guardianItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent guardianInfoIntent = new Intent(ProfileActivity.this, GuardianActivity.class);
                    guardianInfoIntent.putExtra("guardian_model", guardian);
                    ProfileActivity.this.startActivity(guardianInfoIntent);
                }
            });
            guardianHolder.addView(guardianItem);
        }
    }

    /**
     * Fixed slice sizes that do not come from any request. With percent values enabled, 100, 50
     * and 75 sum to 225 and show as about 44.4%, 22.2% and 33.3%.
     */
    private static final float[] sliceValues = new float[]{100f, 50f, 75f};
    private static final String[] sliceLabels = new String[]{"Right Solutions", "Wrong Solutions", "Unattended"};
    private PieChart examCompletionChart;

    /**
     * Builds the pie chart once from onCreate. It returns early when the layout has no chart view,
     * so the rest of the method can assume a non-null chart.
     */
    private void setUpExamChart() {
        examCompletionChart = findViewById(R.id.pieChartExamQCompletionProfile);

        if (examCompletionChart == null)
            return;

        //enable percent value
        examCompletionChart.setUsePercentValues(true);
        examCompletionChart.setDescription("Self Study Question Solves");

        //Used for styling the chart, currently change for color and transparency
        examCompletionChart.setDrawHoleEnabled(true);
        // The hole radius and transparent circle radius are percentages of the chart radius, so
        // the centre hole stays small at 7 and 10.
        examCompletionChart.setHoleRadius(7f);
        examCompletionChart.setTransparentCircleRadius(10f);

        examCompletionChart.setRotationAngle(0);
        examCompletionChart.setRotationEnabled(true);
        // A tapped slice is only logged. Clearing a selection does nothing.
        examCompletionChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                Logger.i(getLogTag(), "Selected value: " + e.toString());
            }

            @Override
            public void onNothingSelected() {

            }
        });

        /*Used to set the data for the chart
        * */
        List<PieEntry> entries = new ArrayList<>();

        for (int i = 0; i < sliceValues.length; i++) {
            // Each entry carries its index i as its data object alongside the slice value.
            entries.add(new PieEntry(sliceValues[i], i));
        }

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        // Several library palettes are concatenated into one list. The data set assigns colors to
        // slices by position, so the three slices take the first three colors of the combined
        // list.
        ArrayList<Integer> colors = new ArrayList<>();

        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.PASTEL_COLORS)
            colors.add(c);

        colors.add(ColorTemplate.getHoloBlue());

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        // Since percent values are enabled, PercentFormatter shows each slice's share with a
        // percent sign instead of the raw 100, 50 or 75.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.GRAY);
        examCompletionChart.setData(data);

        //undo all highlights
        examCompletionChart.highlightValues(null);
        examCompletionChart.invalidate();

        //styling the legend attached to pie chart
        Legend legend = examCompletionChart.getLegend();
        legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        legend.setXEntrySpace(7f);
        legend.setYEntrySpace(5f);
    }

    /**
     * Opens the full-screen viewer only when AppUtils.isEmpty rejects the URL as not empty, so
     * tapping a picture that was never set does nothing.
     */
    private void openZoomableImage(String url) {
        if (!AppUtils.isEmpty(url)) {
            Intent picActivity = new Intent(ProfileActivity.this, ZoomableImageActivity.class);
            picActivity.putExtra("url", url);
            startActivity(picActivity);
        }
    }

    /**
     * Runs on every onResume, so changes made in ProfileEditActivity or by an upload appear when
     * the user comes back. It re-reads every field from UserPrefs, reassigns the click handlers,
     * and finally starts the activity-count and guardian requests, whose results arrive after this
     * method returns.
     */
    private void refreshProfile() {
        final RiseNumberTextView coinContainer = findViewById(R.id.rntvCoinsProfile);
        coinContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 1250 ms after the refresh, the coin counter counts up from 0 to the stored
                // points over 1500 ms, so the animation replays on each resume.
                coinContainer.setFromNumber(0f).withNumber(UserPrefs.getUserPoints(ProfileActivity.this)).setDuration(1500).start();
            }
        }, 1250);

        coinContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent pointIntent = new Intent(ProfileActivity.this, PointActivity.class);
                // CLEAR_TOP reuses an existing PointActivity in the back stack instead of stacking
                // another. frag_no 0 selects its first page.
                pointIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pointIntent.putExtra("frag_no", 0);
                startActivity(pointIntent);
            }
        });

        ImageLoader.loadProfilePicRounded(this, profileImage, UserPrefs.getUserProPicURL(this));

        // A stored cover URL of length 0 or 1 counts as unset, and the bundled profile background
        // drawable is shown instead.
        if (UserPrefs.getUserCoverPicURL(this).length() > 1) {
            ImageLoader.loadCoverImage(this, coverImage, UserPrefs.getUserCoverPicURL(this));
        } else {
            ImageLoader.loadLocalResPic(this, coverImage, R.drawable.bg_mat_profile);
        }

        // The secondary color marks placeholders or unset values, and the primary color marks real
        // user data. Each field below picks one of them.
        int secondaryTextColor = AppUtils.getColor(this, R.color.black_54_percent);
        int primaryTextColor = AppUtils.getColor(this, R.color.black_87_percent);

        TextView tvClassName = findViewById(R.id.tvClassGroupProfile);
        // Prefixing with "" makes a null preference appear as the four-letter text "null" rather
        // than throwing.
        String classNameText = "" + UserPrefs.getClassGroupText(this);
        tvClassName.setText(classNameText);

        TextView tvInstitution = findViewById(R.id.tvInstituteProfile);
        tvInstitution.setText("" + UserPrefs.getUserInstitution(this));

        TextView tvGender = findViewById(R.id.tvGenderProfile);
        String gender = "" + UserPrefs.getStudentGenderName(this);
        // Gender counts as unset when it is shorter than two characters or equals
        // UserPrefs.unspecifiedGender. Either way the stored text is displayed, and only its color
        // changes.
        if (gender == null || gender.length() < 2 || gender.equals(UserPrefs.unspecifiedGender)) {
            tvGender.setTextColor(secondaryTextColor);
        } else {
            tvGender.setTextColor(primaryTextColor);
        }
        tvGender.setText(gender);

        TextView tvBirthday = findViewById(R.id.tvBirthdayProfile);
        String dob = "" + UserPrefs.getUserDob(this);
        // A date of birth equal to the "Birthday" placeholder, or shorter than two characters, is
        // shown in the secondary color.
        if (dob == null || dob.length() < 2 || dob.equals("Birthday")) {
            tvBirthday.setTextColor(secondaryTextColor);
        } else {
            tvBirthday.setTextColor(primaryTextColor);
        }
        tvBirthday.setText(dob);

        TextView tvPassword = findViewById(R.id.tvPasswordProfile);
        // Always shows a fixed mask and never reads a stored password.
        tvPassword.setText("*** *** ***");

        TextView tvContactNo = findViewById(R.id.tvContactNoProfile);
        tvContactNo.setText("" + UserPrefs.getUserContactNo(this));

        TextView tvEmail = findViewById(R.id.tvEmailProfile);
        String email = "" + UserPrefs.getUserEmail(this);
        // Any value that AppUtils.isEmailValid rejects is replaced by the word "Email" in the
        // secondary color. For example, a stored "abc" shows as "Email".
        if (email == null || email.length() < 2 || !AppUtils.isEmailValid(email)) {
            email = "Email";
            tvEmail.setTextColor(secondaryTextColor);
        } else {
            tvEmail.setTextColor(primaryTextColor);
        }
        tvEmail.setText(email);

        TextView tvAddressPostal = findViewById(R.id.tvAddressProfile);
        String address = "" + UserPrefs.getUserAddress(this);
        // Values shorter than two characters are replaced with the "Postal Address" placeholder.
        // The district below works the same way with "District".
        if (address == null || address.length() < 2 || address.equals("")) {
            tvAddressPostal.setTextColor(secondaryTextColor);
            address = "Postal Address";
        } else {
            tvAddressPostal.setTextColor(primaryTextColor);
        }
        tvAddressPostal.setText(address);

        TextView tvDistrict = findViewById(R.id.tvDistrictProfile);
        String district = "" + UserPrefs.getUserDistrict(this);
        if (district == null || district.length() < 2 || district.equals("")) {
            tvDistrict.setTextColor(secondaryTextColor);
            district = "District";
        } else {
            tvDistrict.setTextColor(primaryTextColor);
        }
        tvDistrict.setText(district);

        loadActivityCounts();
        LinearLayout guardianListContainer = findViewById(R.id.llGuardianListHolder);
        loadGuardians(guardianListContainer);
    }

    /**
     * Requests the forum activity counts and passes the four integers from the "data" object to
     * showActivityCounts. getJSONObject throws when "data" is missing, and that case ends in the
     * same warning snackbar as a failed response state. Any response hides the shared loading
     * indicator first.
     */
    private void loadActivityCounts() {
        ApiClient.getRequest(ProfileActivity.this, "/forum/post/activity?", new ResponseListener() {
            @Override
            public void onResponse(int i, String res) {
                loadingIndicator.setVisibility(View.GONE);
                if (i == 1) {
                    JSONObject json;
                    try {
                        json = new JSONObject(res);
                        json = json.getJSONObject("data");
                        int post = AppUtils.getIntJ(json, "post");
                        int reply = AppUtils.getIntJ(json, "reply");
                        int like = AppUtils.getIntJ(json, "like");
                        int report = AppUtils.getIntJ(json, "report");

                        showActivityCounts(post, reply, like, report);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        UiUtils.showWarningSnackBar(coordinatorLayout, "");
                    }
                } else {
                    UiUtils.showWarningSnackBar(coordinatorLayout, "");
                }
            }
        },new InternetListener() {
            @Override
            public void notifyHasInternet(boolean hasInternet) {
                loadingIndicator.setVisibility(hasInternet?View.VISIBLE:View.GONE);
            }
        });
    }

    /**
     * Makes each of the four section headers toggle its body. A body that is currently VISIBLE is
     * collapsed with AppUtils.collapse, and any other state is expanded with AppUtils.expand.
     */
    private void bindSectionToggles() {

        findViewById(R.id.llBasicProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayout basicProfileInnerContainer = findViewById(R.id.llBasicItemsProfile);
                if (basicProfileInnerContainer.getVisibility() == View.VISIBLE) {
                    AppUtils.collapse(basicProfileInnerContainer);
                } else {
                    AppUtils.expand(basicProfileInnerContainer);
                }
            }
        });
        findViewById(R.id.llStudyNetProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayout socialNetworkInnerContainer = findViewById(R.id.llStudyNetItemsProfile);
                final LinearLayout socialNetworkInnerSubContainer = findViewById(R.id.llStudyNetSmItemsProfile);
                // The study-net header also animates a separate summary container in the opposite
                // direction. Collapsing the body fades the summary in, and expanding it fades the
                // summary out. The summary's visibility flips 510 ms after its animation starts.
                if (socialNetworkInnerContainer.getVisibility() == View.VISIBLE) {
                    AppUtils.collapse(socialNetworkInnerContainer);
                    Animation anim = AnimationUtils.loadAnimation(ProfileActivity.this, R.anim.fade_in);
                    socialNetworkInnerSubContainer.startAnimation(anim);
                    socialNetworkInnerSubContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            socialNetworkInnerSubContainer.setVisibility(View.VISIBLE);
                        }
                    }, 510);

                } else {
                    AppUtils.expand(socialNetworkInnerContainer);
                    Animation anim = AnimationUtils.loadAnimation(ProfileActivity.this, R.anim.fade_out);
                    socialNetworkInnerSubContainer.startAnimation(anim);
                    socialNetworkInnerSubContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            socialNetworkInnerSubContainer.setVisibility(View.GONE);
                        }
                    }, 510);
                }
            }
        });

        findViewById(R.id.llExamProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FrameLayout examInnerContainer = findViewById(R.id.flExamItemsProfile);
                if (examInnerContainer.getVisibility() == View.VISIBLE) {
                    AppUtils.collapse(examInnerContainer);
                } else {
                    AppUtils.expand(examInnerContainer);
                }
            }
        });

        findViewById(R.id.llContestProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayout contestInnerContainer = findViewById(R.id.llContestItemsProfile);
                if (contestInnerContainer.getVisibility() == View.VISIBLE) {
                    AppUtils.collapse(contestInnerContainer);
                } else {
                    AppUtils.expand(contestInnerContainer);
                }
            }
        });
    }

    /**
     * Hook for BaseActivity: the layout resource this screen uses.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_profile;
    }

    @Override
    protected SpannableString getPageTitle() {
        // The page title is the user's display name from UserPrefs. A null value shows as "null"
        // because of the "" prefix.
        return new SpannableString("" + UserPrefs.getOwnShowableName(this));
    }

    @Override
    protected Toolbar getToolBar() {
        return findViewById(R.id.toolbar);
    }

    /**
     * Views are looked up only after super.onCreate, which is where the layout from getLayoutResId
     * is expected to be set. Data is not loaded here but in onResume through refreshProfile.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        coordinatorLayout = findViewById(R.id.clProfile);
        loadingIndicator = findViewById(R.id.avlivLoading);
        // The indicator starts hidden and is shown only by the network callbacks or by
        // showLoadingTemporarily.
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.GONE);
        }

        profileImage = findViewById(R.id.ivUserProfile);
        // The profile and cover images, the camera button and the edit button all route to the
        // shared onClick below.
        profileImage.setOnClickListener(this);

        coverImage = findViewById(R.id.ivCoverProfile);
        coverImage.setOnClickListener(this);

        findViewById(R.id.btnCameraCoverProfile).setOnClickListener(this);

        findViewById(R.id.fabEditNameProfile).setOnClickListener(this);

        bindSectionToggles();
        setUpExamChart();

        //to show rating prompt
        UiUtils.showRatingPrompt(this);
    }

    /**
     * Page tracking runs first, then refreshProfile re-reads all stored values and starts the two
     * requests again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.trackPage((DurbinApplication) getApplication(), getClass().getSimpleName());
        refreshProfile();
    }

    /**
     * Dispatches by view id. The profile and cover images open the zoom viewer with their stored
     * URL, the camera button starts the picker, and the edit button opens the profile editor.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivUserProfile:
                openZoomableImage(UserPrefs.getUserProPicURL(this));
                break;

            case R.id.ivCoverProfile:
                openZoomableImage(UserPrefs.getUserCoverPicURL(this));
                break;

            case R.id.btnCameraCoverProfile:
                Intent getCoverPicIntent = new Intent(ProfileActivity.this, GetPic.class);
                // The picker is started with request code 101, which onActivityResult treats as
                // the cover path because only 100 means the profile picture.
                getCoverPicIntent.putExtra("is_rect", true);
                startActivityForResult(getCoverPicIntent, 101);
                break;

            case R.id.fabEditNameProfile:
                Intent contactActivity = new Intent(this, ProfileEditActivity.class);
                // CLEAR_TOP reuses an existing ProfileEditActivity in the back stack instead of
                // opening a second copy.
                contactActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(contactActivity);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled or failed pick returns early, so only RESULT_OK results go on to decode and
        // upload.
        if (resultCode != RESULT_OK)
            return;

        // The broad catch covers a missing result Intent or a decode problem: the exception is
        // printed and no upload starts.
        try {
            String path = data.getStringExtra("TEMP_PIC_PATH");
            Logger.d(logTag, "Temp. pic. file got as : " + path);
            Logger.i(logTag, "Request code: " + requestCode);

            // Decodes the temporary file written by the picker at full ARGB_8888 quality before
            // previewing and uploading it.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);

            // The preview is set before the upload starts, so the new picture appears at once.
            // Code 100 gets a rounded copy through AppUtils.getRoundedImage, and any other code is
            // shown as is on the cover.
            if (requestCode == 100) {
                profileImage.setImageBitmap(AppUtils.getRoundedImage(bitmap, 200));
            } else {
                coverImage.setImageBitmap(bitmap);
            }
            // onActivityResult runs before onResume, so the refreshProfile that follows reloads
            // both images from the URLs still stored in UserPrefs. The new picture comes back once
            // the upload succeeds and its URL is stored.
            uploadPicture(requestCode, bitmap);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

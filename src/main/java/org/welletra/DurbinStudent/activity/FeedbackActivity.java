/*
 * Collects free-text feedback with a type picked from a spinner and posts it to the server
 * together with recent logcat output. The spinner stores its position in feedbackTypeIndex, and
 * sendFeedback reads it when the send button is tapped. While the request runs, setLoading shows
 * the progress bar and disables the button. onFeedbackResponse resets both and toasts the server's
 * message. onCreate also shows the installed version name, labelled in Bengali or English
 * depending on the saved language setting.
 */
package org.welletra.DurbinStudent.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.HashMap;
import java.util.Map;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.AppConstants;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.network.ApiClient;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

	private static final String TAG = FeedbackActivity.class.getSimpleName();
	/**
	 * Spinner position of the chosen feedback type; it stays 0, the first type, until the user
	 * picks one.
	 */
	private int feedbackTypeIndex = 0;
	private MaterialProgressBar progressBar;
	private Button sendButton;
	private EditText feedbackInput;

	/**
	 * Empty input only sets an error on the field and returns, so no request is made; otherwise
	 * the body, type and log parameters are built and posted.
	 */
	private void sendFeedback() {
		String feedbackText = feedbackInput.getText().toString();
		if (feedbackText.length() < 1) {
			feedbackInput.setError("Please specify your feedback!");
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("body", feedbackText);
		// Positions come from a spinner over this same array, so the modulo normally leaves them
		// unchanged; with 3 types, an index of 4 would still map to 4 % 3 = 1.
		params.put("type", AppConstants.feedbackTypes[feedbackTypeIndex % AppConstants.feedbackTypes.length]);
		// The same logcat text is written to the debug log and sent as the "log" parameter.
		String logcat = AppUtils.getLogCatDetails();
		Logger.d(TAG, "Recent Logcat : " + logcat);
		params.put("log", logcat);
		// onFeedbackResponse receives the outcome, and setLoading is passed as the loading-state
		// callback.
		ApiClient.postRequest(this, "/feedback/save?", params, this::onFeedbackResponse, this::setLoading);
	}

	/**
	 * Progress and button are reset before the success check, so a failed request still re-enables
	 * sending; only success == 1 is parsed, and bad JSON is just printed.
	 */
	private void onFeedbackResponse(int success, String response) {
		progressBar.setVisibility(View.GONE);
		sendButton.setEnabled(true);
		if (success != 1) return;
		try {
			JSONObject feedbackResponse = new JSONObject(response);
			// Falls back to "Feedback received" when the response has no "msg".
			UiUtils.showToastLong(this, AppUtils.getStringJ(feedbackResponse, "msg", "Feedback received"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void onSendClick(View v) {
		sendFeedback();
	}

	/**
	 * Disabling the button while loading stops a second tap from sending the same feedback again.
	 */
	private void setLoading(boolean visibility) {
		progressBar.setVisibility(visibility ? View.VISIBLE : View.GONE);
		sendButton.setEnabled(!visibility);
	}

	@Override
	protected boolean isLogInMust() {
		return false;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_feedback;
	}

	@Override
	protected SpannableString getPageTitle() {
		return new SpannableString("Feedback");
	}

	@Override
	protected Toolbar getToolBar() {
		return findViewById(R.id.toolbar);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// Any non-zero language setting selects the Bengali app name and label.
		boolean langPref = UserPrefs.getLangSettings(this) != 0;
		// Kept as the shown version only when the package lookup throws.
		String appVersion = "2.5.15";
		try {
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView versionText = findViewById(R.id.tvVersion);
		versionText.setText((langPref ? (getString(R.string.app_name_bn) + " ভার্সন ") : (getString(R.string.app_name) + " version "))
				+ appVersion);
		Spinner spinner = findViewById(R.id.spnrFeedbackType);
		// Uses the same array that sendFeedback indexes, so spinner positions line up with
		// feedback types.
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_textview_item, AppConstants.feedbackTypes);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				feedbackTypeIndex = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		feedbackInput = findViewById(R.id.etFeedback);
		progressBar = findViewById(R.id.pbarFeedback);
		// Hidden until a request starts.
		progressBar.setVisibility(View.GONE);
		sendButton = findViewById(R.id.btnSendFeedback);
		sendButton.setOnClickListener(this::onSendClick);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.trackPage((DurbinApplication) getApplication(), TAG);
	}
}

package org.welletra.DurbinStudent.config;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.DialogTitle;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import java.util.HashMap;
import java.util.Random;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.activity.PointActivity;
import org.welletra.DurbinStudent.listener.Callback;
import org.welletra.DurbinStudent.listener.InternetListener;
import org.welletra.DurbinStudent.listener.Notifier;
import org.welletra.DurbinStudent.listener.ResponseListener;
import org.welletra.DurbinStudent.listener.RetryListener;
import org.welletra.DurbinStudent.network.ApiClient;
import org.welletra.DurbinStudent.views.RiseNumberTextView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UiUtils is a utility class that helps to manage different UI and dialog stuffs and their actions.
 * this is aimed to manage the overall Uiu/x of the app.
 */

public class UiUtils {

    private static final String TAG = "f";

    /**
     * Only showRatingPrompt sets this to true. While it is true, showRatingPrompt,
     * showDialogWithNeverShow and the activity-launching showDialog return at once, without
     * showing anything or calling their notifier.
     */
    private static boolean dialogShowing = false;  //indicates if an dialog is already showing or at close stage,
    private static AlertDialog noInternetDialog;  //the attr to open noInternetDialog as singleton, Shouldn't be garbage-collected


    private static void cancelSimpleDialog(Dialog d, View v) {
        d.cancel();
    }

    /**
     * Method to open the wireless and network settings to restore connectivity
     *
     * @param context: current context
     * @param dialog: the dialog from where grand response is fetched
     * @param which: the selected action list index
     */
    private static void openLocationSettings(Context context, DialogInterface dialog, int which) {
        dialog.dismiss();
        context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    /**
     * Method to re initiate the action as user requested via the dialog
     *
     * @param listener: the listener to retry the request
     * @param dialog: the dialog from where grand response is fetched
     * @param which: the selected action list index
     */
    private static void retryRequest(RetryListener listener, DialogInterface dialog, int which) {
        dialog.dismiss();
        listener.retry();
    }

    /**
     * Method to initiate action for notification via dialog
     *
     * @param n: the interface listener
     * @param d: the given dialog
     * @param v: clicked view
     */
    private static void notifyAndCancel(Notifier n, Dialog d, View v) {
        // A null notifier is allowed, and the dialog is cancelled either way.
        if (n != null)
            n.onNotify();
        d.cancel();
    }

    /**
     * Method to initiate notification for the dialog
     *
     * @param n: the interface listener
     * @param mat: the given dialog
     * @param action: selected action ok/n_ok/neutral
     */
    private static void dismissAndNotify(Notifier n, MaterialDialog mat, DialogAction action) {
        // The notifier is called without a null check, which holds because it is attached only
        // when posNotifier is non-null.
        mat.dismiss();
        n.onNotify();
    }

    /**
     * Method to initiate cancel action via dialog button
     *
     * @param d: the current dialog
     * @param v: clicked view
     */
    private static void cancelCommonDialog(Dialog d, View v) {
        d.cancel();
    }

    /**
     * Method to initiate dismiss and notification via dialog button
     *
     * @param n: the interface listener
     * @param d: the current dialog
     * @param v: clicked view
     */
    private static void notifyAndDismiss(Notifier n, Dialog d, View v) {
        if (n != null)
            n.onNotify();
        d.dismiss();
    }

    /**
     * Method to initiate action for notification via dialog ok or cancel
     *
     * @param n: the interface instance, which handles the request or response notification
     * @param mat: current dialog
     * @param which: the response of dialog action.
     */
    private static void notifyOrDismiss(Notifier n, MaterialDialog mat, DialogAction which) {
        if (n != null)
            n.onNotify();
        else
            mat.dismiss();  //if there is no listener simply dismiss the dialog
    }


    //  --------public methods to serve--------------

    public static void setDialogThemes(final Dialog dialog) {   //delegate the method with dim=0.7
        // A dim of 0.7 darkens the content behind the dialog to 70 percent.
        setDialogThemes(dialog, 0.7f);
    }

    /**
     * Set the dialog attributes and theme style at a time
     *
     * @param dialog: the dialog that need to be modified
     * @param dim: the amount of dimming required.
     */
    public static void setDialogThemes(final Dialog dialog, float dim) {
        // Any failure while styling is only printed. The caller still shows the dialog with
        // whatever was applied before the failure.
        try {
            // A touch outside cancels the dialog without running any button handler, so callers
            // cannot assume a button was pressed.
            dialog.setCanceledOnTouchOutside(true);
            final Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);  //center horizontally and vertically
                WindowManager.LayoutParams parms = window.getAttributes();
                parms.dimAmount = dim;
                // Plain assignment replaces every flag already on the window with FLAG_DIM_BEHIND
                // alone. dimAmount only takes effect while this flag is set.
                parms.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;

                //set the window animation
                parms.windowAnimations = R.style.DialogAnimation;
                window.setAttributes(parms);
            }

            //The below code is to set the title text color of the AlertDialog
            if (dialog instanceof AlertDialog) {
                // Looks up the framework title id at run time. If no view matches, title is null
                // and the colour is left unchanged.
                final int alertTitleId = dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null,
                        null);
                View title = dialog.findViewById(alertTitleId);
                // A title view that is not a DialogTitle throws here, and the catch below swallows
                // it.
                if (title != null) {
                    ((DialogTitle) title).setTextColor(ContextCompat.getColor(
                            dialog.getContext(), R.color.black_87_percent));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Dialog showDialog(final Context context, int iconResId, SpannableString msg, final Notifier
            notifier, DialogInterface.OnCancelListener cancelListener) {
        // Wrapping msg in a builder keeps its spans.
        return UiUtils.showDialog(context, iconResId, new SpannableStringBuilder(msg), notifier, cancelListener);
    }

    /**
     * This method generates the custom dialog and shows
     * up any given message within the app_dialog_common layout
     *
     * @param context:        the context of activity
     * @param iconResId:      the resource id of icon for smile
     * @param msg:            the message to display
     * @param notifier:       the notifier interface
     * @param cancelListener: the cancel listener of the dialog
     */
    public static Dialog showDialog(final Context context, int iconResId, SpannableStringBuilder msg, final Notifier
            notifier, DialogInterface.OnCancelListener cancelListener) {

        // Returns null when building or showing fails, so callers must check the result.
        try {
            final Dialog dialog = new Dialog(context, R.style.AppTheme_DialogTheme);
            //setting custom layout for dialog
            dialog.setContentView(R.layout.app_dialog_common);
            ((TextView) dialog.findViewById(R.id.tvMsgDialog)).setText(msg);
            //if icon didn't provide, then ignore that
            if (iconResId != 0)
                ((ImageView) dialog.findViewById(R.id.ivEmoDialog)).setImageResource(iconResId);

            // dismiss, unlike cancel, does not fire the OnCancelListener. So cancelListener runs
            // for the Cancel button, a back press or a touch outside, but never for OK.
            dialog.findViewById(R.id.btnOkDialog).setOnClickListener(v -> notifyAndDismiss(notifier, dialog, v));

            //check if cancelListener is not null-able
            if (cancelListener != null) {
                dialog.setOnCancelListener(cancelListener);

                final Button cancelButton = dialog.findViewById(R.id.btnCancelDialog);

                if (cancelButton != null) {
                    cancelButton.setVisibility(View.VISIBLE);
                    cancelButton.setOnClickListener(v -> cancelCommonDialog(dialog, v));
                }
            }

            setDialogThemes(dialog);
            dialog.show();
            return dialog;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static Dialog showDialog(final Context context, int iconResId, String msg) {
        // Without a notifier the OK button only dismisses the dialog.
        return showDialog(context, iconResId, msg, null);
    }

    public static Dialog showDialog(final Context context, int iconResId, String msg, Notifier
            notifier) {
        return showDialog(context, iconResId, msg, notifier, null);
    }

    public static Dialog showDialog(final Context context, int iconResId, String msg, Notifier
            notifier, DialogInterface.OnCancelListener cancelListener) {
        return showDialog(context, iconResId, new SpannableString(msg), notifier, cancelListener);
    }

    public static void showDialog(final Context context, final Class<? extends Activity> targetActivity, int iconResId, String msg) {
        showDialog(context, targetActivity, iconResId, msg, null);
    }


    /**
     * This method generates the interactive dialog to go to another activity via interaction
     *
     * @param context:        the current context
     * @param targetActivity: the activity-class which will invoked on consenting user approval
     * @param iconResId:      the resource icon smile/sad or others
     * @param msg:            the message to display to users
     * @param cancelListener: the cancel listener for the dialog
     */
    public static void showDialog(final Context context, final Class<? extends Activity> targetActivity, int iconResId, String msg
            , DialogInterface.OnCancelListener cancelListener) {
        if (dialogShowing) {
            return;
        }

        try {
            final Dialog dialog = new Dialog(context, R.style.AppTheme_DialogTheme);
            //setting custom layout for dialog
            dialog.setContentView(R.layout.dialog_app_interactive);
            ((TextView) dialog.findViewById(R.id.tvMsgDialog)).setText(msg);
            //if icon didn't provide, then ignore that
            if (iconResId != 0)
                ((ImageView) dialog.findViewById(R.id.ivEmoDialog)).setImageResource(iconResId);

            dialog.findViewById(R.id.btnCancelDialog).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            dialog.findViewById(R.id.btnGoDialog).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons use cancel, so a supplied cancelListener also fires when the
                    // user chooses Go.
                    dialog.cancel();
                    context.startActivity(new Intent(context, targetActivity));
                }
            });

            if (cancelListener != null) {
                dialog.setOnCancelListener(cancelListener);
            }

            setDialogThemes(dialog);
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to show dialog with yes, ok button and cancel the dialog via "never show again"
     * checkbox ticked. Make sure the string is very unique
     *
     * @param context: current context
     * @param iconResId: the emoji resource id
     * @param msg: the message text for the dialog
     * @param neverShowString: make sure the string is unique
     * @param notifier: the interface listener
     */
    public static void showDialogWithNeverShow(final Context context, int iconResId, String msg,
                                               final String neverShowString,
                                               final Notifier notifier) {
        // This check comes before the never-show lookup. While the flag is set, even a user who
        // chose never-show gets no notifier call.
        if (dialogShowing) {
            return;
        }

        try {
            //if the user already confirmed not to show the dialog again then just initiate the action
            if (UserPrefs.getDialogNeverShow(context, neverShowString)) {
                if (notifier != null)
                    notifier.onNotify();
                return;
            }

            final Dialog dialog = new Dialog(context, R.style.AppTheme_DialogTheme);
            //setting custom layout for dialog
            dialog.setContentView(R.layout.app_dialog_common_never_show);
            ((TextView) dialog.findViewById(R.id.tvMsgDialog)).setText(msg);
            //if icon didn't provide, then ignore that
            if (iconResId != 0)
                ((ImageView) dialog.findViewById(R.id.ivEmoDialog)).setImageResource(iconResId);

            final CheckBox neverShowCheck = dialog.findViewById(R.id.acCbBxNeverShowDialog);

            dialog.findViewById(R.id.btnOkDialog).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //set the never show again for this dialog
                    UserPrefs.setDialogNeverShow(context, neverShowString, neverShowCheck.isChecked());

                    //initiate the action directly
                    if (notifier != null)
                        notifier.onNotify();

                    dialog.cancel();
                }
            });

            setDialogThemes(dialog);
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Method to open snack bar error
     *
     * @param activity: current activity
     * @param msg: the msg to display to user
     */
    public static void showErrorSnackBar(Activity activity, String msg) {
        try {
            // LENGTH_INDEFINITE keeps the error bar up until it is dismissed or replaced.
            SnackbarManager.show(Snackbar.with(activity)
                    .color(ContextCompat.getColor(activity, R.color.error_color))
                    .text(msg)
                    .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                    .animation(true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to open a Custom Confirmation Dialog with maximum personalization via Material
     *
     * @param con        the current context
     * @param title      the title in SpannableString
     * @param msg        the content text in SpannableString
     * @param cv         if you want to use custom view then other attributes will not applicable
     * @param pos        the positive button text
     * @param positiveClr the Color of the positive button
     * @param neg        the negative button text
     * @param negativeClr   the Color of the negative button
     * @param posNotifier    the notifier for positive action
     * @param negNotifier    the notifier for negative action
     */

    public static void showMatConfirmation(final Context con, final SpannableString title, final SpannableString
            msg, final View cv, String pos,@ColorRes int positiveClr, String neg, @ColorRes int negativeClr, final Notifier
                                                   posNotifier, final Notifier negNotifier) {

        // The negative handler is always attached. With negNotifier present it calls the notifier
        // instead of dismissing; it dismisses only when negNotifier is null.
        MaterialDialog.Builder b = (new MaterialDialog.Builder(con)).theme(Theme.LIGHT).title(title)
                .onNegative((mat, action) -> UiUtils.notifyOrDismiss(negNotifier, mat, action));

        // The colour is applied only together with the text. A null pos leaves positiveClr unused.
        if (pos != null) {
            b.positiveText(pos);
            b.positiveColorRes(positiveClr);
        }
        // Without posNotifier this code attaches no positive handler. With one, the dialog is
        // dismissed before the notifier runs.
        if (posNotifier != null) {
            b.onPositive((mat, action) -> dismissAndNotify(posNotifier, mat, action));
        }

        if (neg != null) {
            b.negativeText(neg);
            b.negativeColorRes(negativeClr);
        }

        // A custom view takes precedence and msg is then ignored. The view is wrapped in a scroll
        // view.
        if (cv != null) {
            b.customView(cv, true);
        } else {
            b.content(msg);
        }

        b.show();
    }

    /**
     * Method to open a Custom Confirmation Dialog with maximum personalization via Material
     *
     * @param con        the current context
     * @param title      the title in SpannableString
     * @param msg        the content text in SpannableString
     * @param cv         if you want to use custom view then other attributes will not applicable
     * @param pos        the positive button text
     * @param neg        the negative button text
     * @param posNotifier    the notifier for positive action
     * @param negNotifier    the notifier for negative action
     */
    public static void showMatConfirmation(final Context con, final SpannableString title, final
    SpannableString msg, final View cv, String pos, String neg, final Notifier posNotifier, final Notifier
                                                   negNotifier) {
        // Defaults are the accent colour for the positive button and the secondary text colour for
        // the negative one.
        showMatConfirmation(con, new SpannableString(title), msg == null ? null : new SpannableString(msg), cv, pos, R.color.colorAccent,
                neg, R.color.color_text_secondary, posNotifier, negNotifier);
    }


    /**
     * Method to open a Custom Confirmation Dialog with maximum personalization via Material
     *
     * @param con        the current context
     * @param title      the title in plain string
     * @param msg        the content text in plain string
     * @param cv         if you want to use custom view then other attributes will not applicable
     * @param pos        the positive button text
     * @param negative   the negative button text
     * @param posNotifier    the notifier for positive action
     * @param negNotifier    the notifier for negative action
     */
    public static void showMatConfirmation(final Context con, final String title, final String
            msg, final View cv, final String pos, final String negative, final Notifier posNotifier, final Notifier
                                                   negNotifier) {
        showMatConfirmation(con, new SpannableString(title), msg == null ? null : new SpannableString(msg), cv, pos, negative, posNotifier,
                negNotifier);

    }


    /**
     * This method shows a dialog for no internet connection. the dialog is kept as a
     * singleton, so that only one of it is shown at a time.
     *
     * @param ctx:              the current context to produce the dialog window
     * @param retryListener:    if developer wants to perform the request again after network back
     */
    public static void showNoInternetDialog(final Context ctx, final RetryListener retryListener) {

        // Only a dialog that is still showing blocks a new one. A dismissed instance is replaced
        // by a fresh one built on the new context.
        if (noInternetDialog != null && noInternetDialog.isShowing()) {
            return;
        }

        try {
            AlertDialog.Builder noInternetDialogBuilder = new AlertDialog.Builder(ctx,
                    R.style.DurbinAlertDialogStyle);
            noInternetDialogBuilder.setMessage("No internet! Please connect to internet ...");

            noInternetDialogBuilder.setNegativeButton("Settings", (dialog, which) -> openLocationSettings(ctx, dialog, which));
            if (retryListener != null) {
                // Without a retryListener only the Settings button is offered.
                noInternetDialogBuilder.setPositiveButton("Retry", (dialog, which) -> retryRequest(retryListener, dialog, which));
            }

            noInternetDialog = noInternetDialogBuilder.create();
            setDialogThemes(noInternetDialog);
            noInternetDialog.show();
        }catch (Exception e){
            Logger.e(TAG, "Exception during showing the No-Internet-Dialog.", e);
        }
    }

    public static void showNotEnoughPointDialog(final Context context, String msg) {
        try {
            final Dialog dialog = new Dialog(context, R.style.AppTheme_DialogTheme);
            //setting custom layout for dialog
            dialog.setContentView(R.layout.dialog_not_enough_point);
            ((TextView) dialog.findViewById(R.id.tvMsgDialog)).setText(msg);
            ((ImageView)dialog.findViewById(R.id.ivEmoDialog)).setImageResource(R.drawable.emo_sad);
            dialog.findViewById(R.id.btnEarnPointDialog).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context, PointActivity.class);
                    intent.putExtra("frag_no", 0);
                    context.startActivity(intent);
                    dialog.cancel();
                }
            });

            setDialogThemes(dialog);
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to show the dialog as the user earned some pointCount for his/her action
     *
     * @param context: the current context
     * @param point: how many point was earned
     * @param ptContext: a short description of point earning context
     */
    public static void showPointGainDialog(final Context context, final int point, String ptContext){

        try {
            final Dialog d = new Dialog(context, R.style.AppTheme_DialogTheme);
            d.setContentView(R.layout.dialog_point_increased_simple);
            // Tapping anywhere on the point holder closes the dialog.
            d.findViewById(R.id.flPointIncHolder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.cancel();
                }
            });

            final ImageView coin = d.findViewById(R.id.ivPoint);
                // rotationY goes from 0 to 360 over 1000 ms and repeats without end, so the coin
                // turns once per second.
                final ObjectAnimator oa1 = ObjectAnimator.ofFloat(coin, "rotationY", 0.0f, 360.0f);
                oa1.setDuration(1000);
                oa1.setRepeatCount(ObjectAnimator.INFINITE);
                oa1.setInterpolator(new AccelerateDecelerateInterpolator());
                d.setOnDismissListener(di -> oa1.cancel());

                final RiseNumberTextView rPoint = d.findViewById(R.id.rntvPointCount);
                // Counts up from 0 to point over 1500 ms.
                rPoint.setFromNumber(0).withNumber(point).setDuration(1500);
                // The counter and the coin both wait 1500 ms before starting. The counter then
                // runs for 1500 ms, so the final number appears about 3000 ms after this call.
                rPoint.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!d.isShowing()) return;
                        rPoint.start();
                        oa1.start();
                    }
                }, 1500);

                rPoint.setOnEnd(new RiseNumberTextView.OnEndListener() {
                    @Override
                    public void onEndFinish() {
                        // Replaces the final count with a signed value, so point 5 is shown as
                        // "+5".
                        rPoint.setText("+"+point);
                    }
                });

            final TextView msgTv = d.findViewById(R.id.tvMsgPointsEarned);
            // A null, empty or one-character text hides the line; two or more characters are
            // shown.
            if(ptContext != null && ptContext.length() >= 2) {
                msgTv.setVisibility(View.VISIBLE);
                msgTv.setText(ptContext);
            } else {
                msgTv.setVisibility(View.GONE);
            }

            setDialogThemes(d);
            d.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Method to show the toast that user has spent a point for his/her action.
     *
     * @param context: the current context
     * @param point: the number of points spent
     */
    public static void showPointReductionToast(final Context context, int point) {
        try{
            Toast.makeText(context,"\tYou've spent "+point+" point.\nSee history for more details",Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Show the Rate Prompt dialog to the user, until user reach the good mood or satisfaction
     *
     * @param context: the current context
     */
    public static void showRatingPrompt(final Context context) {
        if (dialogShowing) {
            return;
        }

        try {
            dialogShowing = false;  //re-initialize
            // Once the stored preference forbids the prompt it never appears; the random gate
            // below applies only after this check.
            if (!UserPrefs.isRatePromptAllowed(context))
                return;

            Random rand = new Random();
            // nextInt(99) yields 0 to 98, and only 0, 25, 50 and 75 leave no remainder. So the
            // prompt passes this gate on 4 of 99 calls, about 4 percent.
            if(rand.nextInt(99) % 25 >0) {
                return;
            }

            final Dialog dialog = new Dialog(context, R.style.AppTheme_DialogTheme);
            //setting custom layout for dialog
            dialog.setContentView(R.layout.dialog_star_rating);
            final AppCompatCheckBox neverRateCheck = dialog.findViewById(R.id.acCbBxNeverRatePrompt);

            dialog.findViewById(R.id.ivCloseRatePrompt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing with the X and choosing five stars both store the checkbox state.
                    // Only the five-star button opens the store page.
                    UserPrefs.setRatePromptStatus(context, neverRateCheck.isChecked());
                    dialog.cancel();
                }
            });

            dialog.findViewById(R.id.btn5StarRatePrompt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //set the never show again for this dialog
                    UserPrefs.setRatePromptStatus(context, neverRateCheck.isChecked());
                    AppUtils.gotoPlayStorePage(context);
                    dialog.cancel();
                }
            });

            setDialogThemes(dialog);

            //set the flag to avoid duplication of dialog, until the prompt is closed
            dialogShowing = true;
            dialog.setOnDismissListener(d -> dialogShowing = false);

            dialog.show();

        }catch (Exception  e) {
            //in case of any exception ensure that no flag is blocking the rate prompt
            dialogShowing = false;
            e.printStackTrace();
        }
    }

    /**
     * Method to show the dialog to send report to the server
     *
     * @param activity: the current activity
     * @param params: the params to use in the request
     * @param url: the url to post the report to
     * @param callback: the callback for request status
     */
    public static void showReportDialog(final Activity activity, final HashMap<String, String> params, final
                                        String url, final Callback<Boolean> callback) {
        try {
            final Dialog dialog = new Dialog(activity, R.style.AppTheme_DialogTheme);
            //setting custom layout for dialog
            dialog.setContentView(R.layout.report_dialog);
            final EditText editText = dialog.findViewById(R.id.etReportDialog);
            editText.requestFocus();
            final ProgressBar progressBar = dialog.findViewById(R.id.pbarReportDialog);
            // Stays hidden until a submit reports that internet is available.
            progressBar.setVisibility(View.GONE);

            dialog.findViewById(R.id.btnReportDialog).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String bodyMsg = editText.getText().toString();
                    // Writes into the caller's map and overwrites any earlier "body". Every tap
                    // sends another request with the current text.
                    params.put("body", bodyMsg);
                    ApiClient.postRequest(activity, url, params, new ResponseListener() {
                        @Override
                        public void onResponse(int code, String result) {
                            try{
                                // The progress bar is hidden after every response, success or not,
                                // but only while the activity is not finishing.
                                if(!activity.isFinishing()) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try{
                                                progressBar.setVisibility(View.GONE);
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            // Only code 1 counts as success: the dialog closes, then
                            // callback(true) runs. Any other code reports false and leaves the
                            // dialog open for another try.
                            if(code == 1) {       //code for success
                                dialog.cancel();
                                callback.callback(true);
                            }else {
                                //if the success flag didn't match 1 then there might be
                                // an error occurred
                                String msg = null;
                                try {
                                    // A result that is not JSON, or lacks "msg", leaves msg null.
                                    // That falls back to the generic text below.
                                    msg = AppUtils.getStringJ(new JSONObject(result), "msg");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                if(msg == null || msg.length() < 1) {
                                    msg = "Error occurred! Try again later ...";
                                }
                                final String finalMsg = msg;

                                // The error is shown on the input only if the activity is not
                                // finishing. callback(false) runs either way.
                                if(!activity.isFinishing()) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            editText.setError(finalMsg);
                                        }
                                    });
                                }
                                callback.callback(false);
                            }
                        }
                    }, new InternetListener() {
                        @Override
                        public void notifyHasInternet(boolean hasInternet) {
                            // The bar is shown only when the connection check reports internet;
                            // otherwise it stays hidden.
                            if(hasInternet) {
                                progressBar.setVisibility(View.VISIBLE);
                            } else {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });

            setDialogThemes(dialog);
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Method to show share dialog
     *
     * @param context: current context
     * @param callback: the callback for requested share medium
     */
    public static void showShareDialog(final Context context, final Callback<Boolean> callback){
        // There is no try block here, so any failure while building the dialog reaches the caller.
        // callback is used without a null check and must be non-null.
        final Dialog dialog = new Dialog(context, R.style.AppTheme_DialogTheme);
        dialog.setContentView(R.layout.dialog_share);

        ((Button)dialog.findViewById(R.id.btnFacebookShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss fires no cancel listener. The callback gets true for the Facebook button
                // and false for the other share button.
                dialog.dismiss();
                callback.callback(true);
            }
        });

        ((Button)dialog.findViewById(R.id.btnOtherShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.callback(false);
            }
        });

        UiUtils.setDialogThemes(dialog);
        dialog.show();
    }

    /**
     * This method generates the general simple dialog and shows
     * up the given title and content within the app_simple_dialog layout
     *
     * @param context:        the context of activity
     * @param title:          the title of the dialog
     * @param content:        the text to display to user
     * @param notifier:       the notifier interface
     * @param cancelListener: the cancel listener of the dialog
     */
    public static void showSimpleDialog(final Context context, SpannableString title, SpannableString content,
                                        final Notifier notifier, DialogInterface.OnCancelListener cancelListener) {
        try {
            final Dialog dialog = new Dialog(context, R.style.AppTheme_DialogTheme);
            //setting custom layout for dialog
            dialog.setContentView(R.layout.app_simple_dialog);
            final TextView tvTitle = dialog.findViewById(R.id.tvTitleDialog);
            // A null or empty title hides the title view instead of leaving a blank line.
            if(title == null || title.length() <= 0) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setText(title);
                tvTitle.setVisibility(View.VISIBLE);
            }
            ((TextView) dialog.findViewById(R.id.tvMsgDialog)).setText(content);

            // OK uses cancel here, so a supplied cancelListener fires on OK as well as on Cancel,
            // a back press or a touch outside.
            dialog.findViewById(R.id.btnOkDialog).setOnClickListener(v -> notifyAndCancel(notifier, dialog, v));
            // Unlike showDialog, the Cancel button here always gets a handler, with or without a
            // cancelListener.
            dialog.findViewById(R.id.btnCancelDialog).setOnClickListener(v -> cancelSimpleDialog(dialog, v));

            //check if cancelListener is not null-able
            if (cancelListener != null)
                dialog.setOnCancelListener(cancelListener);

            setDialogThemes(dialog);
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void showSimpleDialog(final Context context, String title, String content, final
    Notifier notifier) {
        showSimpleDialog(context, title, content, notifier, null);
    }

    public static void showSimpleDialog(final Context context, String title, String content, final
    Notifier notifier, DialogInterface.OnCancelListener cancelListener) {
        showSimpleDialog(context, title == null ? null : new SpannableString(title), new SpannableString(content), notifier, cancelListener);
    }

    /**
     * This method generates the snack bar
     *
     * @param activity: the activity for which the snack bar is generating
     * @param msg:      the message to display to the user
     */
    @SuppressWarnings("JavadocReference")
    public static void showSnackMsg(Activity activity, String msg) {
        try {
            SnackbarManager.show(Snackbar.with(activity)
                    .text(msg)
                    .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                    .animation(true));

        } catch (Exception npEx) {
            npEx.printStackTrace();
        }
    }

    /**
     * Method to show a snack bar message within the given coordinator layout
     *
     * @param view: the coordinator layout to show the snack bar in.
     * @param msg: the message to display to user
     */
    public static void showSnackMsg(CoordinatorLayout view, String msg) {
        try {
            com.google.android.material.snackbar.Snackbar.make(view, msg,
                    com.google.android.material.snackbar.Snackbar.LENGTH_LONG).show();
        } catch (Exception npEx) {
            npEx.printStackTrace();
        }
    }

    /**
     * This method generates the Toast
     *
     * @param context: the context for which the Toast is generating
     * @param msg:     the message to display
     */
    public static void showToastLong(Context context, String msg) {
        try {
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
            //center the toast text
            final TextView textView = toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
            if (textView != null) {
                textView.setGravity(Gravity.CENTER);
            }
            toast.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void showToastShort(Context context, String msg) {
        try {
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            //center the toast text
            final TextView textView = toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
            if (textView != null) {
                textView.setGravity(Gravity.CENTER);
            }

            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showWarningSnackBar(Activity activity, String msg) {
        try {
            SnackbarManager.show(Snackbar.with(activity)
                    .text(msg)
                    .color(ContextCompat.getColor(activity, R.color.warning_color))
                    .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                    .animation(true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to open snack bar warning
     *
     * @param view: view for current coordination
     * @param msg: the msg to display to user
     */
    public static void showWarningSnackBar(CoordinatorLayout view, String msg) {
        try {
            com.google.android.material.snackbar.Snackbar snackbar = com.google.android.material.snackbar.Snackbar
                    .make(view, msg, com.google.android.material.snackbar.Snackbar.LENGTH_LONG)
                    .setActionTextColor(ContextCompat.getColor(view.getContext(), R.color.white));
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.warning_color));
            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Shows the screen where a student earns or buys points and unlocks class videos, and binds each
 * button to a dialog or share flow. Point packs and timed unlocks go through a GP number in two
 * steps: showGpNumberDialog posts the phone and price and stores the returned transactionId, then
 * verifyGpOtp posts that id with a PIN typed into the OTP dialog or read from SMS by the host
 * PointActivity. The one-year unlock instead collects a bKash transaction id in its own dialog,
 * which UnlockClassClickListener handles. Facebook and Google+ shares and rewarded video ads
 * credit points through BkashPayment.incrementPoints or UserPrefs, passing or calling the host's
 * Notifier.
 */
package org.welletra.DurbinStudent.fragments

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.google.android.gms.plus.PlusShare
import com.wang.avi.AVLoadingIndicatorView

import org.welletra.DurbinStudent.R
import org.welletra.DurbinStudent.activity.PointActivity
import org.welletra.DurbinStudent.activity.TutorialTermsAndConditions
import org.welletra.DurbinStudent.config.AppConstants
import org.welletra.DurbinStudent.config.AppUtils
import org.welletra.DurbinStudent.config.BkashPayment
import org.welletra.DurbinStudent.config.Logger
import org.welletra.DurbinStudent.config.UiUtils
import org.welletra.DurbinStudent.config.UserPrefs
import org.welletra.DurbinStudent.listener.Notifier
import org.welletra.DurbinStudent.listener.InternetListener
import org.welletra.DurbinStudent.listener.ResponseListener
import org.welletra.DurbinStudent.network.ApiClient
import org.json.JSONException
import org.json.JSONObject

/**
 * The host must implement Notifier (cast in onAttach); the fragment registers itself as the
 * rewarded video ad listener in loadRewardedVideoAd.
 */
class PointGainFragment : Fragment(), RewardedVideoAdListener {

    /**
     * Set on each loadRewardedVideoAd call and released in onDestroyView; null means no ad was
     * requested yet or the view is gone.
     */
    private var rewardedVideoAd: RewardedVideoAd? = null
    /**
     * Host activity cast in onAttach; passed to BkashPayment.incrementPoints and called directly
     * after a video ad result with ad_status 1.
     */
    private var listener: Notifier? = null
    /**
     * OTP dialog shared by showOtpEntryDialog, which always replaces it, and verifyGpOtp, which
     * builds one only while this is still null.
     */
    private var dialog: Dialog? = null
    /**
     * Stored from the buy-with-gp response and sent back as otpTransactionId on verification; an
     * empty string is sent if it was never set.
     */
    private var transactionId: String? = null

    /**
     * Returns v minus 0.2175 of itself as a Float, e.g. 19 gives 19 - 4.1325 = 14.8675; used for
     * the request's amount field.
     */
    private fun netAmount(v: Int) = v - 0.2175f * v

    /**
     * Finds the saved class number in AppConstants.classLevelNumbers to preselect a spinner; the
     * first match wins and an unknown class falls back to position 0.
     */
    private fun getUserClassIndex(): Int {
        val curClassNumber = UserPrefs.getUserClass(activity)
        AppConstants.classLevelNumbers.forEachIndexed { index, classNumber ->
            if (classNumber == curClassNumber) return index
        }
        return 0
    }

    /**
     * Offers two payment routes for a value: the bKash row shows the how-to prompt for the three
     * point packs (1000, 2500, 10000) and the class unlock dialog for any other value, while the
     * GP row opens the number dialog with the same value. Either choice dismisses this picker, and
     * any exception while building it is only printed.
     */
    private fun showGpSelectorDialog(ac: Activity, v: Int) {
        try {
            val dialog = Dialog(ac, R.style.AppTheme_DialogTheme)
            dialog.setContentView(R.layout.dialog_bkash_gp_selector)
            dialog.findViewById<View>(R.id.ivClosePaySelDialog).setOnClickListener(CloseDialogListener(dialog))
            dialog.findViewById<View>(R.id.llBKashPaySelDialog).setOnClickListener {
                if (v == 1000 || v == 2500 || v == 10000) {
                    BkashPayment.bkashHowToPrompt(ac)
                } else {
                    showClassUnlockDialog()
                }
                dialog.dismiss()
            }
            dialog.findViewById<View>(R.id.llGpPaySelDialog).setOnClickListener {
                showGpNumberDialog(ac, v)
                dialog.dismiss()
            }
            UiUtils.setDialogThemes(dialog)
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Binds the buy and unlock buttons: point packs pass their point count and timed unlocks pass
     * a length in hours (24, 720, 4320), which showGpNumberDialog uses as keys for its text and
     * price.
     */
    private fun initBuyButtons(v: View) {

        // Stops if the fragment is not attached, since every dialog below needs the activity.
        val ac = activity ?: return

        //Buy points
        v.findViewById<View>(R.id.btnBuy1kPoints).setOnClickListener { showGpSelectorDialog(ac, 1000) }
        v.findViewById<View>(R.id.btnBuy2kPoints).setOnClickListener { showGpSelectorDialog(ac, 2500) }
        v.findViewById<View>(R.id.btnBuy10kPoints).setOnClickListener { showGpSelectorDialog(ac, 10000) }
        //Unlock class
        v.findViewById<View>(R.id.btnUnlock1Day).setOnClickListener { showGpNumberDialog(ac, 1 * 24) }
        v.findViewById<View>(R.id.btnUnlock1Month).setOnClickListener { showGpNumberDialog(ac, 30 * 24) }
        v.findViewById<View>(R.id.btnUnlock6Months).setOnClickListener { showGpNumberDialog(ac, 6 * 30 * 24) }
        // The one-year unlock skips the GP flow and opens the bKash transaction-id dialog
        // directly.
        v.findViewById<View>(R.id.btnUnlock1Year).setOnClickListener { showClassUnlockDialog() }

        //Maybe auto-show the 'Class Unlock' dialog ?
        val autoShowClassUnlockDialog = arguments?.getBoolean("show_class_unlock_dialog") ?: false
        // Opens the unlock dialog 500 ms later through a Handler on the current (main) thread when
        // the fragment came from newInstance(true).
        if (autoShowClassUnlockDialog) {
            Handler().postDelayed({
                showClassUnlockDialog()
            }, 500)
        }
    }

    /**
     * Posts the PIN with the stored transactionId to /v3/subscribe. It is called with null from
     * the OTP dialog's Done button, which reads the typed PIN, and with the SMS PIN from the
     * LiveData observer set up in showGpNumberDialog, which is written into the field first. Only
     * a 4-digit numeric PIN is posted; anything else marks the field and sends nothing.
     */
    private fun verifyGpOtp(pin: String?) {

        // Builds the dialog here only if showOtpEntryDialog has not, so a PIN arriving from SMS
        // still has a dialog to show in.
        if (dialog == null) {
            dialog = Dialog(activity as Context, R.style.AppTheme_DialogTheme)
            dialog!!.setContentView(R.layout.dialog_gp_otp_input)
            dialog!!.findViewById<View>(R.id.ivCloseGpOtpDialog)?.setOnClickListener {
                dialog?.cancel()
            }
            UiUtils.setDialogThemes(dialog!!)
        }
        // Reopens the dialog if it was closed, e.g. when the SMS PIN arrives after the user
        // cancelled it.
        if (!dialog!!.isShowing) dialog!!.show()
        //Views
        val btnDone = dialog?.findViewById<Button>(R.id.btnDoneGpOtpDialog)
        val pb = dialog?.findViewById<View>(R.id.pbGpOtpDialog)
        // Progress stays hidden until OtpNetworkListener shows it for the request.
        if (pb?.visibility != View.GONE) pb?.visibility = View.GONE
        val etPin = dialog?.findViewById<EditText>(R.id.etPinGpOtpDialog)

        //Auto-complete the pin if we've got one
        if (!AppUtils.isEmpty(pin) && etPin != null) {
            // A non-empty SMS PIN overwrites whatever the user had typed.
            etPin.setText(pin ?: "")
        }

        val pinText = etPin?.text?.toString() ?: ""
        // Example: "0427" is posted; "427" or "04a7" fails and gets the error below.
        if (pinText.length == 4 && AppUtils.isNumberOnly(pinText)) {

            val nv = hashMapOf<String, String>()
            nv["otpTransactionId"] = transactionId ?: ""
            nv["transactionPin"] = pinText

            ApiClient.postRequest(activity,
                    "/v3/subscribe?",
                    nv,
                    object : ResponseListener {
                        // Re-enables the views the network listener locked, then prefers
                        // data.message, falling back to the top-level msg and then a fixed text;
                        // rc 1 means success and closes the dialog.
                        override fun onResponse(rc: Int, res: String?) {

                            try {
                                etPin?.isEnabled = true
                                btnDone?.isEnabled = true
                                pb?.visibility = View.GONE

                                // A body that is not valid JSON ends in the JSONException branch
                                // with a generic failure toast.
                                val jObj = JSONObject(res)

                                val data = AppUtils.getJSONObjectJ(jObj, "data")
                                val apiMessage = AppUtils.getStringJ(data, "message")
                                if (rc == 1) {
                                    val msg = if (AppUtils.isEmpty(apiMessage)) {
                                        AppUtils.getStringJ(jObj, "msg", "OTP verification successful")
                                    } else {
                                        apiMessage
                                    }
                                    UiUtils.showToastLong(activity, msg)
                                    dialog?.dismiss()
                                } else {
                                    val msg = if (AppUtils.isEmpty(apiMessage)) {
                                        AppUtils.getStringJ(jObj, "msg", "Failed to verify the OTP")
                                    } else {
                                        apiMessage
                                    }
                                    UiUtils.showToastLong(activity, msg)
                                }
                            } catch (e: JSONException) {
                                Logger.e("PointGainFrag", "GP OTP verification failure response from API", e)
                                UiUtils.showToastLong(activity, "Failed to verify the OTP")
                            }

                        }
                    },
                    OtpNetworkListener(etPin, btnDone, pb)
            )
        } else {
            // Nothing is sent, so the dialog stays open for another try.
            etPin?.error = "Invalid OTP / PIN"
        }
    }

    /**
     * Opens a fresh OTP dialog, replacing the shared field, once buy-with-gp has returned a
     * transactionId; its Done button sends the typed PIN through verifyGpOtp(null).
     */
    private fun showOtpEntryDialog() {
        dialog = Dialog(activity as Context, R.style.AppTheme_DialogTheme)
        dialog!!.setContentView(R.layout.dialog_gp_otp_input)

        dialog!!.findViewById<View>(R.id.ivCloseGpOtpDialog)?.setOnClickListener {
            dialog?.cancel()
        }

        // Progress starts hidden; verifyGpOtp's network listener toggles it during verification.
        dialog?.findViewById<View>(R.id.pbGpOtpDialog)?.visibility = View.GONE

        //Verify the entered OTP
        dialog!!.findViewById<View>(R.id.btnDoneGpOtpDialog)?.setOnClickListener {
            verifyGpOtp(null)
        }

        UiUtils.setDialogThemes(dialog)
        dialog?.show()
    }

    /**
     * Collects a GP phone number and posts it with the price to /v3/buy-with-gp. value selects the
     * text and price, e.g. 720 shows the one-month line and sends 19; a success response carrying
     * a transactionId closes this dialog and opens the OTP dialog. A value missing from both
     * tables gives empty text and a price of 0.
     */
    private fun showGpNumberDialog(ac: Activity, value: Int) {

        // Is it used for 'buying points' or class unlock ?
        val buyingPoints = value == 1000 || value == 2500 || value == 10000

        //Listen for the SMS for the OTP after 1 seconds from now
        Handler().postDelayed({
            // After 1 s, and only if the host is PointActivity with SMS permission, each PIN its
            // LiveData emits goes to verifyGpOtp; using the activity as owner ties the observer to
            // the activity's lifecycle.
            val pointActivity = ac as? PointActivity
            if (pointActivity != null && pointActivity.checkSMSPermission()) {
                val pinLD = pointActivity.getPinCodeFromSMS()
                pinLD.observe((ac as LifecycleOwner), Observer(this::verifyGpOtp))
            }
        }, 1000)

        val dialog = Dialog(ac, R.style.AppTheme_DialogTheme)
        dialog.setContentView(R.layout.dialog_gp_number_input)

        //Class selection (only useful for unlocking class)
        val tvHintClass = dialog.findViewById<TextView>(R.id.tvHintClassGpNumberDialog)
        val spnrClass = dialog.findViewById<Spinner>(R.id.spnrClassGpNumberDialog)
        // The class picker only matters for unlocks, so point packs hide it and send no class
        // field.
        if (buyingPoints) {
            tvHintClass.visibility = View.GONE
            spnrClass.visibility = View.GONE
        } else {
            tvHintClass.visibility = View.VISIBLE
            spnrClass.visibility = View.VISIBLE
            // The spinner lists classLevels while the request sends classLevelNumbers at the same
            // position, so both lists must keep the same order.
            spnrClass.adapter = ArrayAdapter(ac, R.layout.spinner_textview_item, AppConstants.classLevels)
            spnrClass.setSelection(this.getUserClassIndex())
        }

        //Other views
        val tvContent = dialog.findViewById<TextView>(R.id.tvContentGpNumberDialog)
        tvContent.text = when (value) {
            1000 -> "* Buy 1000 points by 10 BDT"
            2500 -> "* Buy 2500 points by 20 BDT"
            10000 -> "* Buy 10,000 points by 50 BDT"
            24 -> "* Unlock all video of the selected class by 5 BDT for 1 day"
            720 -> "* Unlock all video of the selected class by 19 BDT for 1 month"
            4320 -> "* Unlock all video of the selected class by 49 BDT for 6 months"
            365 -> "* Unlock all video of the selected class by 99 BDT for 1 year"
            else -> ""
        }

        dialog.findViewById<View>(R.id.ivCloseGpNumberDialog).setOnClickListener(DismissDialogListener(dialog))

        //Progress bar
        val pbSpinner = dialog.findViewById<View>(R.id.pbGpNumberDialog)
        pbSpinner.visibility = View.GONE

        //Phone
        val phoneInput = dialog.findViewById<EditText>(R.id.etPhoneGpNumberDialog)

        //Proceed to next action
        val btnNext = dialog.findViewById<Button>(R.id.btnNextGpNumberDialog)


        //Price in BDT
        val amount = when (value) {
            // Price in BDT per value; it is sent as the value field, and netAmount of it as the
            // amount field.
            1000 -> 10
            2500 -> 20
            10000 -> 50
            24 -> 5
            720 -> 19
            4320 -> 49
            365 -> 99
            else -> 0
        }

        btnNext.setOnClickListener {
            val number = phoneInput.text.toString()
            // An invalid number marks the field and returns before any request is built.
            if (!AppUtils.isGPNumberValid(number)) {
                phoneInput.error = "Invalid GrameenPhone Number"
                return@setOnClickListener
            }

            //Prepare network request
            val nv = hashMapOf<String, String>()
            nv["phone"] = number
            if (!buyingPoints) {
                // For period subscription only
                nv["class"] = AppConstants.classLevelNumbers[spnrClass.selectedItemPosition].toString()
            }
            // Example: value 2500 sends value=20 and amount=netAmount(20)=15.65.
            nv["value"] = amount.toString()
            nv["amount"] = netAmount(amount).toString()

            ApiClient.postRequest(
                    activity,
                    "/v3/buy-with-gp?",
                    nv,
                    object : ResponseListener {
                        // Views are restored before parsing so the dialog stays usable even when
                        // the body cannot be read.
                        override fun onResponse(rc: Int, res: String?) {

                            //Re-enable the views
                            btnNext.isEnabled = true
                            phoneInput.isEnabled = true
                            spnrClass.isEnabled = true
                            //Remove progress
                            pbSpinner.visibility = View.GONE

                            try {
                                val jObj = JSONObject(res)
                                if (rc == 1) {
                                    // Get Transaction ID to be validated in next OTP verification step.
                                    this@PointGainFragment.transactionId = AppUtils.getStringJ(AppUtils.getJSONObjectJ(jObj, "data"), "transactionId")
                                    // A success code without a transactionId keeps this dialog
                                    // open so the user can retry.
                                    if (AppUtils.isEmpty(this@PointGainFragment.transactionId)) {
                                        UiUtils.showToastShort(activity, "Invalid Transaction")
                                    } else {
                                        UiUtils.showToastLong(activity, "OTP sent to $number")
                                        dialog.dismiss()
                                        // transactionId is stored above before the OTP dialog
                                        // opens, because verifyGpOtp reads it when the PIN is
                                        // sent.
                                        showOtpEntryDialog()
                                    }
                                }
                            } catch (e: JSONException) {
                                Logger.e("PointGainFrag", "GP OTP generation failure response from API", e)
                            }
                        }
                    },
                    object : InternetListener {
                        // Same toggling as OtpNetworkListener, also locking the class spinner
                        // while hasNetwork is true.
                        override fun notifyHasInternet(hasNetwork: Boolean) {
                            btnNext.isEnabled = !hasNetwork
                            phoneInput.isEnabled = !hasNetwork
                            spnrClass.isEnabled = !hasNetwork
                            pbSpinner.visibility = if (hasNetwork) View.VISIBLE else View.GONE
                        }
                    }
            )
        }
        UiUtils.setDialogThemes(dialog)
        dialog.show()
    }

    /**
     * Binds the share and video ad buttons; points are credited later in the share, ad and
     * activity result callbacks, not here.
     */
    private fun initShareButtons(v: View) {
        //Google plus
        v.findViewById<View>(R.id.btnGooglePlusSharePoints).setOnClickListener {
            shareOnGooglePlus()
        }
        //Facebook
        v.findViewById<View>(R.id.btnFbSharePoints).setOnClickListener {
            shareOnFacebook()
        }
        //Video ad
        v.findViewById<View>(R.id.btnVideoAdPoints).setOnClickListener {
            val ac = activity
            // On confirm, an already loaded ad plays; otherwise a new load starts, and since
            // onRewardedVideoAdLoaded only logs, the user has to tap again once it is ready.
            UiUtils.showDialog(ac, R.drawable.emo_smile_nerdy,
                    "50 more points by loading a video advertisement!\n" +
                            "Are you sure to load it online?", object : Notifier {
                override fun onNotify() {
                    val ad = rewardedVideoAd
                    if (ad != null && ad.isLoaded) {
                        ad.show()
                    } else {
                        UiUtils.showToastLong(ac, "Loading the video ad ...")
                        loadRewardedVideoAd()
                    }
                }
            })
        }
    }

    /**
     * Opens the one-year unlock form with the class spinner preselected from the saved class, a
     * terms checkbox and link, and promo code and transaction-id fields. Validation and submission
     * are done by UnlockClassClickListener, which receives these views and the dialog; the how-to
     * link swaps this dialog for the bKash prompt.
     */
    private fun showClassUnlockDialog() {
        try {
            // Returns quietly if detached; any other failure while building the dialog is printed.
            val ac = activity ?: return
            val dialog = Dialog(ac, R.style.AppTheme_DialogTheme)
            dialog.setContentView(R.layout.dialog_unlock_class)

            //Class spinner
            val spnrClass = dialog.findViewById<Spinner>(R.id.spnrClassUnlockDialog)
            spnrClass.adapter = ArrayAdapter(ac, R.layout.spinner_textview_item, AppConstants.classLevels)
            spnrClass.setSelection(this.getUserClassIndex())

            //Others
            val cbx = dialog.findViewById<CheckBox>(R.id.cbxUnlockClassTermsAndConditions)
            dialog.findViewById<View>(R.id.tvUnlockClassTermsAndConditions).setOnClickListener {
                startActivity(Intent(ac, TutorialTermsAndConditions::class.java))
            }
            val promoCode = dialog.findViewById<EditText>(R.id.etbKashPromoCodeClassUnlockDialog)
            val trxIdInput = dialog.findViewById<EditText>(R.id.etbKashTrxIdClassUnlockDialog)

            //Progress bar
            val aviv = dialog.findViewById<AVLoadingIndicatorView>(R.id.avlivClassUnlockDialog)

            //Buttons
            val btnCancel = dialog.findViewById<View>(R.id.btnCancelClassUnlockDialog)
            val btnOk = dialog.findViewById<View>(R.id.btnOkClassUnlockDialog)

            //Event handlers
            btnCancel.setOnClickListener(CancelDialogListener(dialog))
            btnOk.setOnClickListener(UnlockClassClickListener(promoCode, trxIdInput, cbx, ac, spnrClass, aviv, dialog))
            dialog.findViewById<View>(R.id.tvHowToGetTrxId).setOnClickListener(HowToTrxIdListener(dialog, ac))

            UiUtils.setDialogThemes(dialog)
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shares the store link through the Facebook share dialog and awards 20 points on success. The
     * callback manager is kept in the companion and reused so that onActivityResult can pass it
     * the share result.
     */
    private fun shareOnFacebook() {
        val content = ShareLinkContent.Builder()
                .setContentTitle("#OrbitLearning is Awesome for Bangladeshi students!!")
                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=org.welletra.DurbinStudent"))
                .build()

        val shareDialog = ShareDialog(this)
        shareDialog.registerCallback(
                facebookCallbackManager ?: CallbackManager.Factory.create().also { facebookCallbackManager = it },
                object : FacebookCallback<Sharer.Result> {

                    override fun onCancel() {
                        UiUtils.showToastShort(activity, "Sharing Cancelled")
                    }

                    override fun onError(error: FacebookException) {
                        UiUtils.showToastShort(activity, "Sorry! Sharing has failed!")
                    }

                    override fun onSuccess(result: Sharer.Result) {
                        // Award points after a successful share
                        activity?.let { ac ->
                            UiUtils.showToastShort(ac, "Thanks for sharing!")
                            UiUtils.showToastLong(ac, "Calculating your coin ...")
                            // Credits through BkashPayment with the fb_share tag and the host's
                            // Notifier.
                            BkashPayment.incrementPoints(ac, 20, "", "fb_share", "", listener)
                        }
                    }
                })
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC)
    }

    /**
     * Takes the MobileAds rewarded video instance, registers this fragment for its events and
     * starts a load; success or failure arrives in the listener methods below.
     */
    private fun loadRewardedVideoAd() {
        try {
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity)
            rewardedVideoAd!!.setRewardedVideoAdListener(this)
            rewardedVideoAd!!.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", AdRequest.Builder().build())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Starts the Google+ share with request code 101, which onActivityResult answers with 10
     * points on RESULT_OK.
     */
    private fun shareOnGooglePlus() {
        //Prepare Google Plus share builder
        val httpUri = Uri.parse("https://play.google.com/store/apps/details?id=org.welletra.DurbinStudent")

        val shareBuilder = PlusShare.Builder(this.activity)
                .setText("Orbit Learning is awesome for all students of Bangladesh!\n" +
                        "https://play.google.com/store/apps/details?id=org.welletra.DurbinStudent")
                .setType("text/plain")
                .setContentUrl(httpUri)
                .setContentDeepLinkId("app_link_google_plus")

        startActivityForResult(shareBuilder.intent, 101)
    }

    /**
     * After forwarding, only RESULT_OK is handled: 101 credits 10 points through BkashPayment, and
     * 1010 with ad_status 1 adds 50 points directly to UserPrefs and calls the host's onNotify.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        // The Facebook share result (any outcome) goes to the share dialog's callback
        facebookCallbackManager?.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 101) {

                // Google+ share is done
                Logger.i("PointGainFrag", "Google plus share is OK")
                val ac = activity

                UiUtils.showToastLong(ac, "Sharing is successful! Calculating your share ...")
                BkashPayment.incrementPoints(ac!!, 10, "", "fb_share", "", listener)

            } else if (requestCode == 1010) {
                //Video ad result
                val resultStatus = data!!.getIntExtra("ad_status", 3)
                // A missing ad_status extra defaults to 3, so only an explicit 1 grants points.
                if (resultStatus == 1) {
                    val ac = activity
                    UiUtils.showToastShort(ac, "Congratulations!\nYour coin is being re-calculated ...")
                    // Add the points in user's profile locally
                    UserPrefs.setUserPoints(ac, UserPrefs.getUserPoints(ac) + 50)
                    listener!!.onNotify()
                }
            }

        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host activity does not implement Notifier.
        listener = context as Notifier
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_points, container, false)
    }

    /**
     * Unregistering before destroy keeps ad callbacks from reaching this fragment after its views
     * are gone; onViewCreated starts a new load the next time.
     */
    override fun onDestroyView() {
        rewardedVideoAd?.setRewardedVideoAdListener(null)
        rewardedVideoAd?.destroy(activity)
        rewardedVideoAd = null
        super.onDestroyView()
    }

    /**
     * Credits the ad's reward amount as points, e.g. a reward of 50 coins credits 50 through
     * BkashPayment; nothing happens if the fragment is detached.
     */
    override fun onRewarded(reward: RewardItem) {
        Logger.i("PointGainFrag", "onRewarded : " + reward.toString())
        val v = reward.amount
        val t = reward.type
        activity?.let { ac ->
            UiUtils.showToastShort(ac, "Congratulations! You've earned $v $t.")
            UiUtils.showToastLong(ac, "Crediting you $v point ...")
            // Increment points here
            BkashPayment.incrementPoints(ac, v, "", "fb_share", "", listener)
        }
    }

    override fun onRewardedVideoAdClosed() {
        Logger.i("PointGainFrag", "onRewardedVideoAdClosed")
    }

    /**
     * The ad stays unloaded until the video button starts another load.
     */
    override fun onRewardedVideoAdFailedToLoad(code: Int) {
        Logger.e("PointGainFrag", "onRewardedVideoAdFailedToLoad : $code")
        UiUtils.showToastShort(activity, "Sorry!\nFree coin service is NOT available now.")
    }

    override fun onRewardedVideoAdLeftApplication() {
        Logger.i("PointGainFrag", "onRewardedVideoAdLeftApplication")
    }

    override fun onRewardedVideoAdLoaded() {
        Logger.i("PointGainFrag", "onRewardedVideoAdLoaded")
    }

    override fun onRewardedVideoAdOpened() {
        Logger.i("PointGainFrag", "onRewardedVideoAdOpened")
    }

    override fun onRewardedVideoCompleted() {

    }

    override fun onRewardedVideoStarted() {
        Logger.i("PointGainFrag", "onRewardedVideoStarted")
    }

    /**
     * The ad load starts before the buttons are bound so it has as long as possible to finish
     * before the video button is tapped.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadRewardedVideoAd()
        this.initBuyButtons(view)
        this.initShareButtons(view)
    }

    /**
     * facebookCallbackManager lives in the companion, so all instances share one; newInstance
     * replaces it, and shareOnFacebook creates one only if it is still null.
     */
    companion object {
        /** Required for Facebook sharing */
        private var facebookCallbackManager: CallbackManager? = null

        /**
         * Puts the auto-open flag into the arguments, where initBuyButtons reads it once the view
         * exists.
         */
        fun newInstance(autoShowClassUnlockDialog: Boolean): PointGainFragment {
            facebookCallbackManager = CallbackManager.Factory.create()

            val bundle = Bundle()
            bundle.putBoolean("show_class_unlock_dialog", autoShowClassUnlockDialog)

            val f = PointGainFragment()
            f.arguments = bundle
            return f
        }
    }
}

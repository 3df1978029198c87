/*
 * Shows the user's points screen, with a tab pager for premium and history, an animated coin
 * header, and an SMS listener that extracts a four-digit code. checkSMSPermission asks for
 * RECEIVE_SMS. If it is already granted, the receiver registers at once; otherwise
 * onRequestPermissionsResult registers it when request 139 is granted. IncomingSms posts a
 * matching code to pinCodeLiveData, which callers read through getPinCodeFromSMS. onNotify re-runs
 * the counter animation when stored points change, and onDestroy unregisters the receiver and
 * stops the coin animations.
 */
package org.welletra.DurbinStudent.activity

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.telephony.SmsMessage
import android.text.SpannableString
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.MutableLiveData
import androidx.viewpager.widget.ViewPager
import com.nineoldandroids.animation.ObjectAnimator
import com.google.android.material.tabs.TabLayout
import java.util.StringTokenizer
import org.welletra.DurbinStudent.DurbinApplication
import org.welletra.DurbinStudent.R
import org.welletra.DurbinStudent.config.AppUtils
import org.welletra.DurbinStudent.config.Logger
import org.welletra.DurbinStudent.config.PermissionHelper
import org.welletra.DurbinStudent.config.UserPrefs
import org.welletra.DurbinStudent.listener.Notifier
import org.welletra.DurbinStudent.fragments.PointGainFragment
import org.welletra.DurbinStudent.fragments.PointHistoryFragment
import org.welletra.DurbinStudent.views.RiseNumberTextView

class PointActivity : BaseActivity(), Notifier {

    /**
     * Inner class, so it can post straight into the activity's pinCodeLiveData.
     */
    inner class IncomingSms : BroadcastReceiver() {
        private val tag: String = "IncomingSmsReceiver"

        //Retrieves a map of extended data from the intent.
        override fun onReceive(context: Context, intent: Intent) {
            val bundle = intent.extras
            var smsMessage: SmsMessage?

            if (bundle != null) {
                try {
                    // The "pdus" extra holds the raw PDUs of the incoming message; if it is
                    // missing or not an array, the cast throws and the catch below only logs it.
                    val smsArray = bundle.get("pdus") as Array<*>
                    for (pdu in smsArray) {
                        smsMessage = createSmsMessage(pdu, bundle)

                        val senderNum = smsMessage.displayOriginatingAddress
                        val message = smsMessage.displayMessageBody
                        Logger.i(tag, "senderNum: $senderNum")

                        // Only bodies containing "Durbin" or "OTP" are searched. For example,
                        // "Your OTP: 4821." splits on space, dot, comma, colon and parentheses
                        // into Your, OTP and 4821, and 4821 is posted.
                        if (message.contains("Durbin") || message.contains("OTP")) {
                            val tokenizer = StringTokenizer(message, " .,:()")
                            var smsToken: String
                            while (tokenizer.hasMoreTokens()) {
                                smsToken = tokenizer.nextToken()
                                // The first token that is exactly four characters long and all
                                // digits wins.
                                if (smsToken.length == 4 && AppUtils.isNumberOnly(smsToken)) {
                                    getPinCodeFromSMS().postValue(smsToken)
                                    // Returning here also skips any remaining PDUs and the warning
                                    // below.
                                    return //from onReceive()
                                }
                            }
                        }
                        // Reached for each PDU that is filtered out or has no four-digit token.
                        Logger.w(tag, "Undefined SMS for Northwind Tutoring from $senderNum")
                    }
                } catch (e: Exception) {
                    Logger.e(tag, "Exception smsReceiver: $e", e)
                }
            }
        }

        private fun createSmsMessage(aObject: Any?, bundle: Bundle): SmsMessage {
            // From API 23 the PDU is decoded with the broadcast's "format" extra; older versions
            // use the single-argument overload.
            return if (Build.VERSION.SDK_INT >= 23) {
                val format = bundle.getString("format")
                SmsMessage.createFromPdu(aObject as ByteArray, format)
            } else {
                SmsMessage.createFromPdu(aObject as ByteArray)
            }
        }
    }

    /**
     * registerSmsReceiver sets this true whether or not registration throws. unregisterSmsReceiver resets it to
     * false.
     */
    private var smsReceiverRegistered = false

    private var coinHeader: RiseNumberTextView? = null

    /** Starts the coins, which turn for ever; onDestroy cancels both. */
    private val coinHandler = Handler()

    /**
     * Empty until startCoinAnimation runs; kept so onDestroy can cancel the endlessly repeating
     * rotations.
     */
    private var coinRotations = emptyList<ObjectAnimator>()

    private val smsReceiver = IncomingSms()

    /**
     * postValue lets the receiver hand the code to the main thread, where observers receive it.
     */
    private val pinCodeLiveData = MutableLiveData<String>()

    /**
     * Two pages: position 1 is history, and every other position (that is, 0) is the premium gain
     * fragment.
     */
    private val pagerAdapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
        override fun getCount() = 2

        override fun getItem(position: Int): Fragment {
            return when (position) {
                // The gain fragment receives the launching intent's show_class_unlock_dialog flag,
                // which defaults to false.
                1 -> PointHistoryFragment.newInstance()
                else -> PointGainFragment.newInstance(intent.getBooleanExtra("show_class_unlock_dialog", false))
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return if (position == 1) "History" else "Premium"
        }
    }

    private fun startCoinAnimation() {

        val rotationLeft = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.ivCoinLeft), "rotationY", 0f, 360f)
        rotationLeft.setDuration(1000L)
        // A repeat count of -1 makes the spin repeat without end; each turn is a full 0–360° turn
        // around the Y axis lasting 1000 ms.
        rotationLeft.setRepeatCount(-1)
        rotationLeft.setInterpolator(AccelerateDecelerateInterpolator())

        val rotationRight = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.ivCoinRight), "rotationY", 0f, 360f)
        rotationRight.setDuration(1000L)
        rotationRight.setRepeatCount(-1)
        rotationRight.setInterpolator(AccelerateDecelerateInterpolator())

        coinHeader = findViewById<RiseNumberTextView>(R.id.rntvCoinHeader)

        val coins = UserPrefs.getUserPoints(this@PointActivity)
        // The counter is set to count up from 0 to the stored points, but it does not start until
        // the delayed post below.
        coinHeader!!.setFromNumber(0f).withNumber(coins)

        coinRotations = listOf(rotationLeft, rotationRight)
        // The header count and both coin spins start together 750 ms after setup.
        coinHandler.postDelayed({
            coinHeader!!.start()
            rotationLeft.start()
            rotationRight.start()
        }, 750)
    }

    private fun unregisterSmsReceiver() {
        try {
            unregisterReceiver(smsReceiver)
        } catch (ex: Exception) {
        } finally {
            smsReceiverRegistered = false
        }
    }

    private fun registerSmsReceiver(): Boolean {
        try {
            // Skips a second registration while the flag says the receiver is already registered.
            if (!smsReceiverRegistered) {
                // Only broadcasters holding BROADCAST_SMS can deliver to this receiver.
                registerReceiver(smsReceiver, IntentFilter("android.provider.Telephony.SMS_RECEIVED"),
                        Manifest.permission.BROADCAST_SMS, null)
            }
        } catch (ex: Exception) {
        } finally {
            smsReceiverRegistered = true
        }
        return smsReceiverRegistered
    }

    fun checkSMSPermission(): Boolean {
        // Returns true only if the permission helper reports that RECEIVE_SMS is available now and
        // the receiver flag is set; otherwise the result arrives later in
        // onRequestPermissionsResult.
        if (PermissionHelper.requestSinglePermission(this@PointActivity, Manifest.permission.RECEIVE_SMS, 139,
                        "Please grant the SMS-receive permission, which will only be used to automatically verify your transaction.")) {
            return registerSmsReceiver()
        }
        return false
    }

    override val layoutResId: Int
        get() = R.layout.activity_coin

    override val pageTitle: SpannableString
        get() = SpannableString("Point")

    fun getPinCodeFromSMS(): MutableLiveData<String> {
        return pinCodeLiveData
    }

    override val toolBar: Toolbar
        get() = findViewById<Toolbar>(R.id.toolbar)

    override fun onNotify() {
        coinHeader?.also {
            val currentPoint = UserPrefs.getUserPoints(this@PointActivity)
            // The displayed text is parsed back into a number, with 0 used when it is not numeric.
            val prevPoint = AppUtils.parseInt(it.text.toString(), 0)
            // On a drop, the counter restarts from 0; for example, going from 200 to 150 animates
            // 0→150.
            if (prevPoint > currentPoint) {
                it.setFromNumber(0f).withNumber(currentPoint)
                Handler().postDelayed({ it.start() }, 750)
            } else if (prevPoint < currentPoint) {
                it.setFromNumber(prevPoint.toFloat()).withNumber(currentPoint)
                Handler().postDelayed({ it.start() }, 750)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val viewPager = findViewById<ViewPager>(R.id.vpCoin)
        viewPager.adapter = pagerAdapter
        findViewById<TabLayout>(R.id.tabsPoint).setupWithViewPager(viewPager)
        startCoinAnimation()

        if (intent.hasExtra("frag_no")) {
            // The optional frag_no extra selects the starting tab: 1 opens history, and 0 opens
            // premium.
            viewPager.currentItem = intent.getIntExtra("frag_no", 0)
        }
    }

    override fun onDestroy() {
        // The receiver is unregistered and the coins stopped before the activity is torn down.
        this.unregisterSmsReceiver()
        coinHandler.removeCallbacksAndMessages(null)
        coinRotations.forEach { it.cancel() }
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Registers only for this screen's request code 139, and only when the first permission in
        // the result was granted.
        if (requestCode == 139 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            registerSmsReceiver()
        }
    }

    override fun onResume() {
        super.onResume()
        AppUtils.trackPage(application as DurbinApplication, javaClass.simpleName)
    }

    companion object
}

/*
 * Checks a bKash payment by its transaction id and turns a confirmed amount into app points or a
 * class unlock. Dialogs collect the transaction id, and checkTransactionId queries the bKash
 * transaction check endpoint. Its Callback then receives a Pair of the paid amount and the raw
 * response text, or -101 when the payment is not accepted. For points, postPointIncrement maps the
 * amount to a point tier, and incrementPoints posts that tier to the app server, whose new balance
 * is stored in UserPrefs. For classes, checkTransactionIdForClass applies its own price rules
 * before posting to the server, and results reach the user as toasts.
 */
package org.welletra.DurbinStudent.config

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Pair
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.android.volley.Request
import com.wang.avi.AVLoadingIndicatorView
import org.welletra.DurbinStudent.R
import org.welletra.DurbinStudent.activity.TutorialTermsAndConditions
import org.welletra.DurbinStudent.activity.VideoAd
import org.welletra.DurbinStudent.listener.Callback
import org.welletra.DurbinStudent.listener.InternetListener
import org.welletra.DurbinStudent.listener.Notifier
import org.welletra.DurbinStudent.listener.ResponseListener
import org.welletra.DurbinStudent.network.ApiClient
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no mutable state; three functions read the merchant number from the same string resource,
 * so the number shown to the user and the receiver check use one value.
 */
object BkashPayment {

    /**
     * Returns null when the text is not JSON. Otherwise it asks AppUtils.getStringJ for the "msg"
     * field, passing a generic fallback text. Only the class-unlock failure path uses it, and that
     * path passes the value on unchanged to its callback.
     */
    private fun parseErrorMessage(s: String): String? {
        var errMsg: String? = null
        try {
            val jsonObject = JSONObject(s)
            errMsg = AppUtils.getStringJ(jsonObject, "msg", "Error! Please try again later ...")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return errMsg
    }


    /**
     * Instruction dialog opened from the callback-taking inputTransactionId. Unlike
     * bkashHowToPrompt it stays open when dialing or entering an id, so its enter button stacks a
     * new id dialog on top that reuses the same amountCallback.
     */
    private fun showBkashDialog(context: Context, amountCallback: Callback<Pair<Int, String>>) {
        val bKashPersonalNum = context.getString(R.string._01777667999)
        val dialog = Dialog(context, R.style.AppTheme_DialogTheme)
        dialog.setContentView(R.layout.dialog_buy_point_bkash)
        dialog.findViewById<View>(R.id.vCopyNumberbKashBuyDialog).setOnClickListener { AppUtils.copyToClipboard(context, bKashPersonalNum) }
        dialog.findViewById<View>(R.id.ivClosebKashBuyDialog).setOnClickListener { dialog.cancel() }
        dialog.findViewById<View>(R.id.vDialbKashBuyDialog).setOnClickListener {
            // ACTION_DIAL only prefills the dialer, so no call permission is needed.
            val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:*247#"))
            context.startActivity(callIntent)}
        dialog.findViewById<View>(R.id.btnEnterTrxIdbKashBuyDialog).setOnClickListener {
            inputTransactionId(context, amountCallback)
        }
        UiUtils.setDialogThemes(dialog, 0.75f)
        dialog.show()
    }

    @JvmStatic
    @JvmOverloads
    fun incrementPoints(context: Context, amount: Int, promoCode: String, actionCode: String, bKashResponse: String, notifier: Notifier? = null) {
        val params = HashMap<String, String>()
        params["action"] = actionCode
        params["amount"] = "" + amount
        params["promo"] = promoCode
        params["body"] = bKashResponse
        ApiClient.postRequest(context, "/point/increase?", params, object : ResponseListener {
            override fun onResponse(responseCode: Int, content: String) {
                try {
                    if (responseCode == 1) {
                        val jsonObject = JSONObject(content)
                        val data = AppUtils.getJSONObjectJ(jsonObject, "data")
                        val userPoint = AppUtils.getIntJ(data!!, "point_me")
                        UserPrefs.setUserPoints(context, userPoint)
                        notifier?.onNotify()
                    } else {
                        val jsonObject = JSONObject(content)
                        var msg = AppUtils.getStringJ(jsonObject, "msg")
                        if (msg.isEmpty()) msg = "Error! Try again later please ..."
                        UiUtils.showToastLong(context, msg)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
        })
    }

    /**
     * Shows the difference between two balances. Before 100 and after 350 opens a gain dialog for
     * 250; before 350 and after 100 shows a reduction toast for 250; equal balances show nothing.
     */
    fun checkoutPoints(context: Context, pointBefore: Int, pointAfter: Int) {
        if (pointBefore < pointAfter) {
            UiUtils.showPointGainDialog(context, pointAfter - pointBefore, "")
        } else if (pointBefore > pointAfter) {
            UiUtils.showPointReductionToast(context, pointBefore - pointAfter)
        }
    }

    /**
     * amountCallback gets a positive amount only on full success: status "0000", a receiver equal
     * to the merchant number and an amount above zero. Every other outcome calls back with -101
     * and the raw content, including JSON that cannot be parsed, so callers must treat values
     * below 1 as failure. trxId goes into the query string as typed.
     */
    fun checkTransactionId(context: Context, trxId: String, view: AVLoadingIndicatorView?, amountCallback: Callback<Pair<Int, String>>) {
        val bKashPersonalNum = context.getString(R.string._01777667999)
        // The "durbin.bkashUrl" setting points the check at another host (a stand-in on this machine)
        val bKashHost = System.getProperty("durbin.bkashUrl", "https://www.bkashcluster.com:9081")
        val request = "$bKashHost/dreamwave/merchant/trxcheck/sendmsg?user=YOUR_BKASH_USER&pass=YOUR_BKASH_PASSWORD&msisdn=$bKashPersonalNum&trxid=$trxId"
        ApiClient.getRequest(context, request, object : ResponseListener {
            override fun onResponse(responseCode: Int, content: String) {
                // The loader is hidden on every response before parsing, so it also disappears on
                // failures.
                view?.visibility = View.GONE
                Logger.i("PointManager", "bKash_checker_volley : Response got: $content")
                try {
                    val jsonObject = JSONObject(content)
                    val trxJ = jsonObject.getJSONObject("transaction")
                    Logger.i("PointManager", "Transaction JSON: " + trxJ.toString())
                    val status = AppUtils.getStringJ(trxJ, "trxStatus")
                    Logger.e("PointManager", "status=$status")
                    var msg: String? = null
                    if (status.compareTo("0000") == 0) {

                        // The amount is read as a double and truncated, so 49.99 becomes 49 and
                        // lands in the 20–49 point tier. A missing field gives -1, which fails the
                        // check below.
                        val amount = AppUtils.getDoubleJ(trxJ, "amount", -1.0).toInt()

                        val receiver = AppUtils.getStringJ(trxJ, "receiver")

                        // A matching receiver with an amount of zero or less sets no message, so
                        // that case falls through without a toast to the -101 callback.
                        if (receiver == bKashPersonalNum) {
                            if (amount > 0) {
                                UiUtils.showToastLong(context, "bKash transaction: " + amount + "BDT")
                                amountCallback.callback(Pair.create(amount, content))
                                return
                            }
                        } else {
                            msg = "Sorry! You've not sent the money to our number: $bKashPersonalNum"
                        }
                    } else if (status.compareTo("0010") == 0 || status.compareTo("0011") == 0) {
                        msg = "Transaction Pending"
                    } else if (status.compareTo("0100") == 0) {
                        msg = "Transaction Reversed"
                    } else if (status.compareTo("0111") == 0) {
                        msg = "Transaction Failure"
                    } else if (status.compareTo("1001") == 0) {
                        msg = "Invalid Format"
                    } else if (status.compareTo("1002") == 0) {
                        msg = "Invalid Reference"
                    } else if (status.compareTo("1003") == 0) {
                        msg = "Username or Password was incorrect."
                    } else if (status.compareTo("1004") == 0) {
                        msg = "This transaction ID was not related to this username."
                    } else if (status.compareTo("9999") == 0) {
                        msg = "Invalid request to bKash!\nRecheck your input(s)."
                    } else if (status.compareTo("4001") == 0) {
                        msg = "Too much request to bKash for $trxId!\nPlease try again after a few minutes."
                    } else {
                        msg = "Can't check now! Try again later ..."
                    }
                    // msg can be null here only in the matching-receiver, non-positive-amount
                    // case.
                    if (msg != null) UiUtils.showToastLong(context, msg)
                    amountCallback.callback(Pair.create(-101, content))
                } catch (e: JSONException) {
                    e.printStackTrace()
                    amountCallback.callback(Pair.create(-101, content))
                }

            }
        }, Request.Priority.HIGH, false, true, false, object : InternetListener {
            // Reports connectivity for the request. The loader appears only when there is
            // internet, and the response handler above hides it again.
            override fun notifyHasInternet(hasInternet: Boolean) {
                view?.visibility = if (hasInternet) View.VISIBLE else View.GONE
            }
        })
    }

    /**
     * Generic id dialog. Any id of three or more characters goes to checkTransactionId with the
     * caller's callback, and the dialog stays open for the caller to close.
     */
    fun inputTransactionId(context: Context, amountCallback: Callback<Pair<Int, String>>) {
        val dialog = Dialog(context, R.style.AppTheme_DialogTheme)
        dialog.setContentView(R.layout.dialog_bkash_trxid_input)
        val etTrxIdView = dialog.findViewById<EditText>(R.id.etbKashTrxIdDialog)
        val trxLoader = dialog.findViewById<AVLoadingIndicatorView>(R.id.avlivbKashTrxIdDialog)
        trxLoader.visibility = View.GONE
        dialog.findViewById<View>(R.id.btnCancelbKashTrxIdDialog).setOnClickListener { dialog.cancel() }
        dialog.findViewById<View>(R.id.tvHowToGetTrxId).setOnClickListener { showBkashDialog(context, amountCallback) }
        dialog.findViewById<View>(R.id.btnOkbKashTrxIdDialog).setOnClickListener {
            val trxId = etTrxIdView.text.toString()
            // Only the length is checked: "ab" is refused here, while "abc" is sent to bKash.
            if (trxId.length < 3) {
                etTrxIdView.error = "Transaction id is too short!"
                return@setOnClickListener
            }

            checkTransactionId(context, trxId, trxLoader, amountCallback)

        }
        UiUtils.setDialogThemes(dialog, 0.75f)
        dialog.show()
    }


    /**
     * Points-purchase dialog. It uses the same layout as the callback version, but also reads the
     * promo code field and requires the terms checkbox before any network call.
     */
    fun inputTransactionId(context: Context) {
        val dialog = Dialog(context, R.style.AppTheme_DialogTheme)
        dialog.setContentView(R.layout.dialog_bkash_trxid_input)
        val etTrxIdView = dialog.findViewById<EditText>(R.id.etbKashTrxIdDialog)
        val etPromoCodeView = dialog.findViewById<EditText>(R.id.etbKashPromoCodeDialog)
        val trxLoader = dialog.findViewById<AVLoadingIndicatorView>(R.id.avlivbKashTrxIdDialog)
        trxLoader.visibility = View.GONE
        val cbxBKashTermsAndConditions = dialog.findViewById<CheckBox>(R.id.cbxBKashTermsAndConditions)
        dialog.findViewById<View>(R.id.tvBKashTermsAndConditions)
                .setOnClickListener { context.startActivity(Intent(context, TutorialTermsAndConditions::class.java)) }
        dialog.findViewById<View>(R.id.btnCancelbKashTrxIdDialog).setOnClickListener { dialog.cancel() }
        dialog.findViewById<View>(R.id.btnOkbKashTrxIdDialog).setOnClickListener {
            val trxId = etTrxIdView.text.toString()
            if (trxId.length < 3) {
                etTrxIdView.error = "Transaction id is too short!"
                return@setOnClickListener
            }

            // The promo code is read at click time, may be empty, and passes through to
            // incrementPoints unchecked.
            val promoCode = etPromoCodeView.text.toString()
            if (cbxBKashTermsAndConditions.isChecked) {

                checkTransactionId(context, trxId, trxLoader, object : Callback<Pair<Int, String>> {
                    override fun callback(data: Pair<Int, String>) {
                        val amount = data.first
                        val content = data.second
                        // Runs for every result, including -101. postPointIncrement returns
                        // without a message for amounts of zero or less, and the dialog is
                        // dismissed either way.
                        postPointIncrement(context, amount, promoCode, content)
                        dialog.dismiss()
                    }
                })
            } else {
                val msg = "Terms & Conditions must be agreed."
                UiUtils.showToastLong(context, msg)
                cbxBKashTermsAndConditions.error = msg
            }
        }
        dialog.findViewById<View>(R.id.tvHowToGetTrxId).setOnClickListener {
            // Closing this dialog first means the instructions' enter button opens a fresh id
            // dialog instead of stacking a second one.
            dialog.cancel()
            BkashPayment.bkashHowToPrompt(context)
        }
        UiUtils.setDialogThemes(dialog, 0.75f)
        dialog.show()
    }

    /**
     * Maps taka paid to a point tier: 50 or more gives 7000, 20–49 gives 2500 and 10–19 gives
     * 1000, so a payment of 25 yields 2500. Payments of 1–9 show a "not enough" toast. Zero or
     * below, including the -101 failure value, returns without any message.
     */
    fun postPointIncrement(context: Context, amount: Int, promoCode: String, response: String) {
        var point = 0
        if (amount > 49) {
            point = 7000
        } else if (amount > 19) {
            point = 2500
        } else if (amount > 9) {
            point = 1000
        } else if (amount > 0) {
            UiUtils.showToastLong(context, "Not enough amount paid: $amount Tk")
            return
        } else {
            return
        }

        UiUtils.showToastLong(context, "Getting $point points for you ...")
        BkashPayment.incrementPoints(context, point, promoCode, "bKash", response)
    }

    /**
     * Instructions for buying points. Each action cancels this dialog first. The enter button
     * leads to the terms-checking inputTransactionId(context) flow, not to a caller-supplied
     * callback.
     */
    @JvmStatic
    fun bkashHowToPrompt(context: Context) {
        val bKashPersonalNum = context.getString(R.string._01777667999)
        val dialog = Dialog(context, R.style.AppTheme_DialogTheme)
        dialog.setContentView(R.layout.dialog_buy_point_bkash)
        dialog.findViewById<View>(R.id.vCopyNumberbKashBuyDialog).setOnClickListener { AppUtils.copyToClipboard(context, bKashPersonalNum) }
        dialog.findViewById<View>(R.id.ivClosebKashBuyDialog).setOnClickListener { dialog.cancel() }
        dialog.findViewById<View>(R.id.vDialbKashBuyDialog).setOnClickListener {
            dialog.cancel()
            val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:*247#"))
            context.startActivity(callIntent)
        }
        dialog.findViewById<View>(R.id.btnEnterTrxIdbKashBuyDialog).setOnClickListener {
            dialog.cancel()
            inputTransactionId(context)
        }
        dialog.findViewById<View>(R.id.tvSeeVideobKashBuyDialog).setOnClickListener {
            dialog.cancel()
            val videoAd = Intent(context, VideoAd::class.java)
            // VideoAd reads the video reference from the "url" extra.
            videoAd.putExtra("url", "6bcOA-i_3HE")
            context.startActivity(videoAd)
        }
        UiUtils.setDialogThemes(dialog, 0.75f)
        dialog.show()
    }

    /**
     * Unlocks a class after a verified payment. Failure values below 1 end silently, and a failed
     * price check ends with a toast; in neither case is simpleCallback called. Only a server reply
     * calls simpleCallback, with "success" or the parsed error text, which can be null.
     */
    @JvmStatic
    fun checkTransactionIdForClass(context: Context, classId: Int, trxId: String, promoCode: String, view: AVLoadingIndicatorView?, simpleCallback: Callback<String?>) {
        checkTransactionId(context, trxId, view, object : Callback<Pair<Int, String>> {
            override fun callback(data: Pair<Int, String>) {
                val amount = data.first
                if (amount < 1) return
                // A 69 BDT payment is accepted only together with a Link3 user-id as promo code
                if (amount == 69) {
                    // For 69 the promo code needs at least four characters and an "L3" prefix, so
                    // "L3ab" passes and "L3a" fails. Every other amount must be at least 99: 70 or
                    // 98 is refused, while 99 or 150 proceeds.
                    if (promoCode.length < 4 || !promoCode.startsWith("L3")) {
                        val msg = "Please enter proper Link3 user-id as promo-code."
                        UiUtils.showToastLong(context, msg)
                        return
                    }
                } else if (amount < 99) {
                    val msg = "Sorry your paid amount ${amount}BDT is less than the required 99BDT!"
                    UiUtils.showToastLong(context, msg)
                    return
                }
                // Reuses the loader from the check to cover the unlock request; the response
                // handler hides it again.
                view?.visibility = View.VISIBLE
                val params = HashMap<String, String>()
                params["class"] = "" + classId
                // The raw bKash response text is sent together with the trxId, promo code and
                // class id.
                params["body"] = data.second
                params["trxId"] = "" + trxId
                params["promo"] = promoCode
                ApiClient.postRequest(context, "/wildcard?", params, object : ResponseListener {
                    override fun onResponse(responseCode: Int, content: String) {
                        view?.visibility = View.GONE
                        if (responseCode == 1) {
                            val msg = "Class unlocked"
                            UiUtils.showToastLong(context, msg)
                            simpleCallback.callback("success")
                        } else {
                            val msg = parseErrorMessage(content)
                            UiUtils.showToastLong(context, msg)
                            simpleCallback.callback(msg)
                        }
                    }
                })
            }
        })

    }
}

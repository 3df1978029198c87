/*
 * Validates the one-year class unlock form and, after the user confirms, passes the selected
 * class, the bKash transaction id and the promo code to BkashPayment.checkTransactionIdForClass.
 * The callback closes the dialog on "success"; otherwise it puts the message on the promo field
 * when it starts with "Invalid promo", and on the transaction-id field in every other case.
 */
package org.welletra.DurbinStudent.fragments

import android.app.Dialog
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import androidx.fragment.app.FragmentActivity
import com.wang.avi.AVLoadingIndicatorView
import org.welletra.DurbinStudent.config.AppConstants
import org.welletra.DurbinStudent.config.BkashPayment
import org.welletra.DurbinStudent.config.UiUtils
import org.welletra.DurbinStudent.listener.Callback
import org.welletra.DurbinStudent.listener.Notifier

class UnlockClassClickListener(
        val promoText: EditText,
        val trxText: EditText,
        val box: CheckBox,
        val activity: FragmentActivity,
        val spinner: Spinner,
        val loader: AVLoadingIndicatorView,
        val dialog: Dialog) : View.OnClickListener {
    /**
     * Checks run in order and stop at the first failure: a transaction id of at least 2
     * characters, then the ticked terms box; the promo code may be empty. run gives the return@run
     * labels a block to leave.
     */
    override fun onClick(p0: View?) {
        run {
            val promoCode = promoText.text.toString()
            val trxId = trxText.text.toString()

            if (trxId.length < 2) {
                trxText.error = "Wrong transaction-ID!"
                return@run
            }
            if (!box.isChecked) {
                UiUtils.showToastLong(activity, "Terms & Conditions must be agreed.")
                box.error = "Terms & Conditions must be agreed."
                return@run
            }
            // The class number and the label in the confirmation text come from the same spinner
            // position, so classLevelNumbers and classLevels must line up.
            val classID = AppConstants.classLevelNumbers[spinner.selectedItemPosition]
            UiUtils.showSimpleDialog(activity, "Confirm Class Unlock",
                    "Are you sure to unlock all videos of " +
                            "${AppConstants.classLevels[spinner.selectedItemPosition]} " +
                            "for the next 1 year (around 365 days)?",
                    object : Notifier {
                        override fun onNotify() {
                            // Post the request to check for the transaction ID online
                            BkashPayment.checkTransactionIdForClass(
                                    activity, classID, trxId, promoCode, loader, object : Callback<String?> {
                                override fun callback(message: String?) {
                                    // Only the exact text "success" closes the dialog; a null
                                    // message reaches the transaction-id field as null, which
                                    // clears its error.
                                    if (message == "success") {
                                        //We're good!
                                        dialog.dismiss()
                                    } else {
                                        //Show the error on the related field
                                        when {
                                            message?.startsWith("Invalid promo") == true -> {
                                                promoText.error = message
                                            }

                                            else -> {
                                                trxText.error = message
                                            }
                                        }
                                    }
                                }
                            })
                        }
                    })
        }
    }
}

/*
 * On click, cancels the current dialog first and then opens the bKash how-to prompt on the given
 * activity, so one dialog replaces the other.
 */
package org.welletra.DurbinStudent.fragments

import android.app.Dialog
import android.view.View
import androidx.fragment.app.FragmentActivity
import org.welletra.DurbinStudent.config.BkashPayment

class HowToTrxIdListener(
        val dialog: Dialog,
        val activity: FragmentActivity) : View.OnClickListener {
    override fun onClick(p0: View?) {
        dialog.cancel()
        BkashPayment.bkashHowToPrompt(activity)
    }
}

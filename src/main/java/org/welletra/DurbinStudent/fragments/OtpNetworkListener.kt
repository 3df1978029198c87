/*
 * Locks the given input and button and shows the progress view while hasNetwork is true, and
 * reverses all three when it is false; any null view is skipped.
 */
package org.welletra.DurbinStudent.fragments

import android.view.View
import android.widget.Button
import android.widget.EditText
import org.welletra.DurbinStudent.listener.InternetListener

class OtpNetworkListener(
        private val text: EditText?,
        private val button: Button?,
        private val view: View?) : InternetListener {
    override fun notifyHasInternet(hasNetwork: Boolean) {
        text?.isEnabled = !hasNetwork
        button?.isEnabled = !hasNetwork
        view?.visibility = if (hasNetwork) View.VISIBLE else View.GONE
    }
}

/*
 * Cancels the given dialog when the attached view is clicked; the clicked view is ignored.
 */
package org.welletra.DurbinStudent.fragments

import android.app.Dialog
import android.view.View

class CancelDialogListener(internal val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.cancel()
    }
}

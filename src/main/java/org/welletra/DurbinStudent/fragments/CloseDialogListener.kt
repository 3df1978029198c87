/*
 * Cancels the held dialog when the attached view is clicked; the clicked view is ignored.
 */
package org.welletra.DurbinStudent.fragments

import android.app.Dialog
import android.view.View

class CloseDialogListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(p0: View?) {
        dialog.cancel()
    }
}

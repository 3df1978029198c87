/*
 * Dismisses rather than cancels the dialog on click, so the dialog's cancel listener is not
 * triggered.
 */
package org.welletra.DurbinStudent.fragments

import android.app.Dialog
import android.view.View

class DismissDialogListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}

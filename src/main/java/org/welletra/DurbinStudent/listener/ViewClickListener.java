/*
 * Delete, item and accept click handlers, each receiving the clicked View.
 */
package org.welletra.DurbinStudent.listener;

import android.view.View;

public interface ViewClickListener {

    void onDeleteClick(View view);

    void onItemClick(View view);

    void onAcceptClick(View view);
}

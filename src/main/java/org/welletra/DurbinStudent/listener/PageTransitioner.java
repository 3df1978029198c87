/*
 * Moves to a page by position, given View and String pairs and a callback that receives a
 * SignUpResponseModel.
 */
package org.welletra.DurbinStudent.listener;

import android.view.View;

import java.util.ArrayList;

import androidx.core.util.Pair;

import org.welletra.DurbinStudent.model.SignUpResponseModel;

public interface PageTransitioner {

    void transitToPage(int position, ArrayList<Pair<View, String>> pairList,
                       Callback<SignUpResponseModel> callback);
}

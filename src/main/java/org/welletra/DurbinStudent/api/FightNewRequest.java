/*
 * POST to fight/new that sends the chosen chapter id as chapter_id, a string in the JSON body; the
 * response's data object reaches onSuccessResponse when status is 1.
 */
package org.welletra.DurbinStudent.api;

import android.content.Context;

import com.android.volley.Request.Method;

import org.welletra.DurbinStudent.listener.RequestCallback;

public class FightNewRequest extends ApiRequest {

    public FightNewRequest(Context context, RequestCallback listener, int chapterId) {
        super(context, listener);
        addData("chapter_id", chapterId);
    }

    @Override
    protected String getEndPoint() {
        return "fight/new";
    }

    @Override
    protected int getRequestType() {
        return Method.POST;
    }

}

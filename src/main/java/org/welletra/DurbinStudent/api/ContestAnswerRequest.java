/*
 * POST to contest/answer with no parameters of its own; callers add fields through addData before
 * execute, and they travel as a JSON body of string values.
 */
package org.welletra.DurbinStudent.api;

import android.content.Context;

import com.android.volley.Request.Method;

import org.welletra.DurbinStudent.listener.RequestCallback;

public class ContestAnswerRequest extends ApiRequest {

    public ContestAnswerRequest(Context context, RequestCallback listener) {
        super(context, listener);
    }

    @Override
    protected String getEndPoint() {
        return "contest/answer";
    }

    @Override
    protected int getRequestType() {
        return Method.POST;
    }

}

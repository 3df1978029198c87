/*
 * GET to contest/show; the contest id from the constructor is sent as the contest_id query
 * parameter after api_token, and the request carries no body.
 */
package org.welletra.DurbinStudent.api;

import android.content.Context;

import com.android.volley.Request.Method;

import org.welletra.DurbinStudent.listener.RequestCallback;

public class ContestShowRequest extends ApiRequest {

    public ContestShowRequest(Context context, RequestCallback listener, int contestId) {
        super(context, listener);
        addData("contest_id", contestId);
    }

    @Override
    protected String getEndPoint() {
        return "contest/show";
    }

    @Override
    protected int getRequestType() {
        return Method.GET;
    }

}

/*
 * GET to v2/contest/rank, the only endpoint here under a v2 path; the contest id becomes a
 * contest_id query parameter after api_token, with no body.
 */
package org.welletra.DurbinStudent.api;

import android.content.Context;

import com.android.volley.Request.Method;

import org.welletra.DurbinStudent.listener.RequestCallback;

public class ContestRankRequest extends ApiRequest {


    public ContestRankRequest(Context context, RequestCallback listener,int contestId) {
        super(context, listener);
        addData("contest_id",contestId);
    }

    @Override
    protected String getEndPoint() {
        return "v2/contest/rank";
    }

    @Override
    protected int getRequestType() {
        return Method.GET;
    }

}

/*
 * GET to fight/history with no constructor parameters, so the query string holds just api_token
 * unless page or other fields are added before execute.
 */
package org.welletra.DurbinStudent.api;

import android.content.Context;

import com.android.volley.Request.Method;

import org.welletra.DurbinStudent.listener.RequestCallback;

public class FightHistoryRequest extends ApiRequest {

    public FightHistoryRequest(Context context, RequestCallback listener) {
        super(context, listener);
    }

    @Override
    protected String getEndPoint() {
        return "fight/history";
    }

    @Override
    protected int getRequestType() {
        return Method.GET;
    }

}

/*
 * GET to fight/list with no parameters of its own; getFirstPage or getNextPage would add a page
 * query parameter after api_token.
 */
package org.welletra.DurbinStudent.api;

import android.content.Context;

import com.android.volley.Request.Method;

import org.welletra.DurbinStudent.listener.RequestCallback;

public class FightListRequest extends ApiRequest {

    public FightListRequest(Context context, RequestCallback listener) {
        super(context, listener);
    }

    @Override
    protected String getEndPoint() {
        return "fight/list";
    }

    @Override
    protected int getRequestType() {
        return Method.GET;
    }

}

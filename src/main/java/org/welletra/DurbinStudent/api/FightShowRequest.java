/*
 * GET to fight/show; fight_id is placed in the query string after api_token, with its value passed
 * through Uri.encode, and no body is sent.
 */
package org.welletra.DurbinStudent.api;

import android.content.Context;

import com.android.volley.Request.Method;

import org.welletra.DurbinStudent.listener.RequestCallback;

public class FightShowRequest extends ApiRequest {

    public FightShowRequest(Context context, RequestCallback listener, int fightId) {
        super(context, listener);
        addData("fight_id", fightId);
    }

    @Override
    protected String getEndPoint() {
        return "fight/show";
    }

    @Override
    protected int getRequestType() {
        return Method.GET;
    }

}

/*
 * POST to fight/verdict that sends fight_id as a string in the JSON body; unlike fight/show, the
 * id does not appear in the URL.
 */
package org.welletra.DurbinStudent.api;

import android.content.Context;

import com.android.volley.Request.Method;

import org.welletra.DurbinStudent.listener.RequestCallback;

public class FightVerdictRequest extends ApiRequest {

    public FightVerdictRequest(Context context, RequestCallback listener, int  fightId ) {
        super(context, listener);
        addData("fight_id", fightId);
    }

    @Override
    protected String getEndPoint() {
        return "fight/verdict";
    }

    @Override
    protected int getRequestType() {
        return Method.POST;
    }

}

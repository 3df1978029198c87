/*
 * GET to hero/list filtered by the user's class, read from UserPrefs once in the constructor; a
 * later change to the stored class does not affect an already built request.
 */
package org.welletra.DurbinStudent.api;

import android.content.Context;

import com.android.volley.Request.Method;

import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.listener.RequestCallback;

public class HeroListRequest extends ApiRequest {


    public HeroListRequest(Context context, RequestCallback listener) {
        super(context, listener);
        addData("class", UserPrefs.getUserClass(context));
    }

    @Override
    protected String getEndPoint() {
        return "hero/list";
    }

    @Override
    protected int getRequestType() {
        return Method.GET;
    }

}

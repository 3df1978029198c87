/*
 * POST to fcm/register that puts the given token under "fcm" in the JSON body; the URL carries
 * only api_token, and a null token is sent as "null".
 */
package org.welletra.DurbinStudent.api;

import android.content.Context;

import com.android.volley.Request.Method;

import org.welletra.DurbinStudent.listener.RequestCallback;

public class FcmRegisterRequest extends ApiRequest {

    public FcmRegisterRequest(Context context, RequestCallback listener, String token) {
        super(context, listener);
        addData("fcm", token);
    }

    @Override
    protected String getEndPoint() {
        return "fcm/register";
    }

    @Override
    protected int getRequestType() {
        return Method.POST;
    }


}

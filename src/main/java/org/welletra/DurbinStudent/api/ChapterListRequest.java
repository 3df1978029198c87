/*
 * GET to chapter/list: the subject id from the constructor is stored as a string and appended to
 * the query string after api_token, and no body is sent.
 */
package org.welletra.DurbinStudent.api;

import android.content.Context;

import com.android.volley.Request.Method;

import org.welletra.DurbinStudent.listener.RequestCallback;

public class ChapterListRequest extends ApiRequest {

    public ChapterListRequest(Context context, RequestCallback listener, int subjectId) {
        super(context, listener);
        addData("subject_id", subjectId);
    }

    @Override
    protected String getEndPoint() {
        return "chapter/list";
    }

    @Override
    protected int getRequestType() {
        return Method.GET;
    }

}

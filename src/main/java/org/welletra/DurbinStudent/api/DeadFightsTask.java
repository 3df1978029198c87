/*
 * Stands in for the project's missing api.DeadFightsTask (FightListFragment2.removeDeadFights):
 * asks the server which of the listed open fights no longer exist.
 * POST fight/dead with {"ids": "[12,15,...]"} (at most 100 ids, a JSON array in a string like
 * the other list-valued parameters); the reply's data is {"dead": [ids]} and reaches the
 * callback's onSuccessResponse as that data object.
 */
package org.welletra.DurbinStudent.api;

import android.content.Context;

import com.android.volley.Request.Method;

import java.util.ArrayList;

import org.json.JSONArray;
import org.welletra.DurbinStudent.listener.RequestCallback;

public class DeadFightsTask extends ApiRequest {

    public DeadFightsTask(Context context, RequestCallback listener, ArrayList<Integer> ids) {
        super(context, listener);
        JSONArray array = new JSONArray();
        if (ids != null) {
            for (int i = 0; i < ids.size(); i++) {
                Integer id = ids.get(i);
                if (id != null) array.put(id.intValue());
            }
        }
        addData("ids", array.toString());
    }

    @Override
    protected String getEndPoint() {
        return "fight/dead";
    }

    @Override
    protected int getRequestType() {
        return Method.POST;
    }
}

/*
 * Handles an intent carrying a Fight under "fight_item" by sending a GET request to
 * "fight/opponent" with that fight's id. The no-op listeners mean the response and connectivity
 * results are ignored. A null intent or a missing fight does nothing.
 */
package org.welletra.DurbinStudent.services;

import android.app.IntentService;
import android.content.Intent;

import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.network.ApiClient;
import org.welletra.DurbinStudent.model.Fight;

public final class FightAcceptor extends IntentService {
    public static final Companion companion = new Companion();
    private static final String TAG = FightAcceptor.class.getSimpleName();

    public FightAcceptor() {
        // IntentService uses this string as the name of its worker thread.
        super("AmiFighter");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        Fight fight = intent.getParcelableExtra("fight_item");
        if (fight == null) return;
        Logger.d(TAG, "Fight acceptor fired for - \n" + fight.toString());
        ApiClient.getRequest(this, "fight/opponent?fight_id=" + fight.getId(), NoOpResponseListener.INSTANCE, false, NoOpInternetListener.INSTANCE);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}

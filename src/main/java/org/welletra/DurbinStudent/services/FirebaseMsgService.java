/*
 * Handles each incoming Firebase data message. If "tag" is anything other than "fight", the
 * message becomes a NotifItem: it is saved in NotifStorage when it has a non-empty time and a
 * positive id, and is always shown through AppUtils.generateNotification. If "tag" is "fight", the
 * handler resolves a fight id, updates that fight's FightState and the "diff" preference, then
 * branches on the numeric type: ACCEPT opens FightAcceptActivity, while the other types set flags
 * or counts.
 */
package org.welletra.DurbinStudent.services;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.welletra.DurbinStudent.activity.FightAcceptActivity;
import org.welletra.DurbinStudent.config.FightActionType;
import org.welletra.DurbinStudent.config.FightState;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.database.NotifStorage;
import org.welletra.DurbinStudent.model.Fight;
import org.welletra.DurbinStudent.model.NotifItem;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseMsgService extends FirebaseMessagingService {
    private static final String TAG = FirebaseMsgService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Logger.d(TAG, "Msg got: " + remoteMessage);

        Map<String, String> data = remoteMessage.getData();
        Logger.d(TAG, "Msg Data: " + data);

        Context context = getApplicationContext();
        // Concatenating with "" turns a missing key into the text "null" rather than null. Here
        // "type" holds the message type and "target" the target id.
        String msgType = "" + data.get("type");
        String targetId = "" + data.get("target");
        String fightTag = data.get("tag");

        // A missing tag, or any value that is not exactly "fight", takes the notification path.
        if (fightTag == null || fightTag.compareTo("fight") != 0) {
            // notify type message
            NotifItem incomingNotif = new NotifItem(AppUtils.parseInt(data.get("id"), -1),
                    "" + data.get("title"), "" + data.get("body"),
                    "" + data.get("time"), AppUtils.parseInt(msgType, 0),
                    AppUtils.parseInt(targetId, -1), false);

            // store only if valid
            if (!AppUtils.isEmpty(incomingNotif.getTime()) &&
                    incomingNotif.getId() > 0)
                new NotifStorage(context).insertNotif(incomingNotif);

            Logger.i(TAG, "Formed :: " + incomingNotif.toString());
            // The title is used as the notification text unless it is empty, in which case the
            // body is used.
            AppUtils.generateNotification(context, AppUtils.isEmpty(incomingNotif.getTitle()) ?
                            incomingNotif.getBody() : incomingNotif.getTitle(),
                    incomingNotif.getType(), incomingNotif.getTargetId());
        } else {
            // fight type msg
            Fight fight = null;
            // Set in both branches below. fight stays null for ANSWER_COUNT, which carries no
            // fight JSON.
            int fightId;

            try {
                // "body" carries the fight JSON, except for ANSWER_COUNT, whose body is the
                // [creator, acceptor] counts and whose "id" names the fight. If a fight body does
                // not parse, the whole message is dropped.
                if (AppUtils.parseInt(msgType, 0) == FightActionType.ANSWER_COUNT) {
                    fightId = AppUtils.parseInt(data.get("id"), 0);
                } else {
                    fight = new Fight(new JSONObject("" + data.get("body")));
                    fightId = fight.getId();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            // FightState is keyed by fight id. Confirm and reject are first taken from the
            // message's own "confirm" and "reject" fields, and the type branches below may then
            // set one of them to true.
            FightState fightState = new FightState(context, fightId);
            fightState.setConfirm(
                    AppUtils.parseBoolean(data.get("confirm"), false));
            fightState.setReject(AppUtils.parseBoolean(data.get("reject"), false));

            int tagType = Integer.parseInt(msgType);
            // For fight messages, "title" carries a time in seconds, and the current epoch second
            // is subtracted from it. For example, a title of 5000 when the clock reads 4880 s
            // gives 120, and a time already past gives a negative value.
            int remain = AppUtils.parseInt(data.get("title"), 0) -
                    (int) (System.currentTimeMillis() / 1000);
            String diffPrefKey = "diff";
            // Written as a string for every fight message type, before the branching on type.
            UserPrefs.setData(context, diffPrefKey, String.valueOf(remain));

            if (tagType == FightActionType.ACCEPT) {
                fightState.setAccept(true);
                Intent intent = new Intent(getApplicationContext(), FightAcceptActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // always required
                // fight is non-null here, because only ANSWER_COUNT skips building it.
                intent.putExtra("fight", fight);
                intent.putExtra("fight_id", fightId);

                startActivity(intent);
            } else if (tagType == FightActionType.CANCEL) {
                fightState.setCancel(true);
            } else if (tagType == FightActionType.CONFIRM) {
                // Also persisted under a per-fight key, for example "confirm_42" for fight 42;
                // reject uses "reject_<id>" the same way.
                String confirmPrefKey = "confirm_" + fightId;
                UserPrefs.setData(context, confirmPrefKey, true);
                fightState.setConfirm(true);
            } else if (tagType == FightActionType.REJECT) {
                String rejectPrefKey = "reject_" + fightId;
                UserPrefs.setData(context, rejectPrefKey, true);
                fightState.setReject(true);
            } else if (tagType == FightActionType.ANSWER_COUNT) {
                Logger.d(TAG, "updating user answer count");
                try {
                    // Expects the body to be an array of at least two integers: index 0 is the
                    // creator's count and index 1 the acceptor's. If parsing fails, the counts are
                    // left as they were, but the confirm and reject values set above remain.
                    JSONArray counts = new JSONArray("" + data.get("body"));
                    fightState.setCreatorCount(counts.getInt(0));
                    fightState.setAcceptorCount(counts.getInt(1));
                    Logger.d(TAG, "answer count update complete");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

/*
 * Watches incoming SMS and, for messages from one fixed sender address, takes the token that
 * follows "TrxID" and submits it through BkashPayment. The segments are joined into one text,
 * split on spaces, and scanned until the first transaction ID is found. The lookup result, a code
 * and a sender, is then passed to postPointIncrement from an asynchronous callback.
 */
package org.welletra.DurbinStudent.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Pair;

import java.util.StringTokenizer;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.BkashPayment;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.listener.Callback;

public class SmsReceiver extends BroadcastReceiver {
    private static final String TAG = SmsReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {
        //---get the SMS message passed in---
        Bundle bundle = intent.getExtras();
        SmsMessage[] msgs = null;
        if (bundle != null) {
            //---retrieve the SMS message received---
            Object[] pdus = (Object[]) bundle.get("pdus");
            // "pdus" holds one PDU per SMS segment, and a long message arrives split across
            // several of them.
            msgs = new SmsMessage[pdus.length];
            String strMessage = "";
            boolean isBkashMsg = false;
            for (int i = 0; i < msgs.length; i++) {
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                String strMsgSrc = msgs[i].getOriginatingAddress();
                // Bodies are joined in PDU order so that text split across segments is parsed as
                // one message.
                strMessage += msgs[i].getMessageBody();
                Logger.d(TAG, "Message from : " + strMsgSrc);
                // The whole message qualifies if any of its segments came from the expected sender
                // address.
                if (!isBkashMsg && strMsgSrc.equals("bKash")) isBkashMsg = true;
            }

            String adminNumber = context.getString(R.string._01777667999);
            StringTokenizer for_sender;
            if (isBkashMsg) {
                //Only for TrxID check
                for_sender = new StringTokenizer(strMessage, " ");
                boolean myNumberFound = false;
                // The label lets the loop stop at the first TrxID it handles.
                created:
                do {
                    String strToken = for_sender.nextToken();
                    Logger.i(TAG, "Checking Token : " + strToken);
                    if (!myNumberFound && adminNumber.compareTo(strToken) == 0) {
                        myNumberFound = true;
                    } else if (strToken.compareTo("TrxID") == 0 && for_sender.hasMoreTokens()) {
                        final String trxId = for_sender.nextToken();
                        Logger.d(TAG, "Parsed TrxID = " + trxId);
                        // The lookup reports back through Callback; context is final so that the
                        // callback can use it.
                        BkashPayment.INSTANCE.checkTransactionId(context, trxId, null, new Callback<Pair<Integer, String>>() {
                            @Override
                            public void callback(Pair<Integer, String> pair) {
                                // pair.first is the result code and pair.second is the sender
                                // returned by the lookup; both go on to postPointIncrement.
                                int res = pair.first;
                                String potentialSender = pair.second;
                                BkashPayment.INSTANCE.postPointIncrement(context, res, "", potentialSender);
                            }
                        });
                        break created;
                    }
                } while (for_sender.hasMoreTokens());
            }
        }
    }
}

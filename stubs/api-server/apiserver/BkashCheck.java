/*
 * Stand-in for bKash's transaction check (the "trxcheck" service that config/BkashPayment asks about
 * a transaction id), an outside billing host. The "durbin.bkashHost" setting points the app at this
 * server for it. It knows no payment: every transaction id is answered as an invalid reference, so
 * the app takes its own "not paid" path.
 */
package apiserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

class BkashCheck {

    static final String PATH = "/dreamwave/merchant/trxcheck/sendmsg";

    void register(ApiServer server) {
        server.guestRoute(PATH, this::check);
    }

    private Reply check(Call c) throws JSONException {
        JSONObject transaction = new JSONObject().put("trxId", c.str("trxid")).put("trxStatus", "1002")
                .put("receiver", c.str("msisdn"));
        byte[] body = new JSONObject().put("transaction", transaction).toString().getBytes(StandardCharsets.UTF_8);
        return Reply.bytes(body, "application/json; charset=utf-8");
    }
}

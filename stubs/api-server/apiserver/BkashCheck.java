/*
 * Stand-in for bKash's transaction check service (the trxcheck address that config/BkashPayment
 * names), a billing service: it always answers unpaid. Whatever transaction id it is asked about,
 * it reports status 1002 (no such transaction reached the merchant), so the app's own refusal
 * shows and nothing behind the check runs. The "durbin.bkashUrl" setting points the app here.
 */
package apiserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

class BkashCheck {

    void register(ApiServer server) {
        server.rawRoute("/dreamwave/merchant/trxcheck/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String trxId = query == null || !query.contains("trxid=") ? "" : query.substring(query.indexOf("trxid=") + 6).split("&")[0];
            byte[] body;
            try {
                body = new JSONObject().put("transaction", new JSONObject().put("trxId", trxId).put("trxStatus", "1002"))
                        .toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }
}

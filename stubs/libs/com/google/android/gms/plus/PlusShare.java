/*
 * Stand-in for Google+ PlusShare (com.google.android.gms.plus), which no registry here serves.
 * The builder makes a plain ACTION_SEND Intent carrying the text, type and content URL.
 */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class PlusShare {

    /** Extra that carries the deep-link id in the built Intent. */
    private static final String EXTRA_CONTENT_DEEP_LINK_ID = "com.google.android.gms.plus.CONTENT_DEEP_LINK_ID";

    private PlusShare() {
    }

    public static class Builder {
        private CharSequence text;
        private String type;
        private Uri contentUrl;
        private String deepLinkId;

        public Builder(Activity activity) {
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setContentDeepLinkId(String deepLinkId) {
            this.deepLinkId = deepLinkId;
            return this;
        }

        /** The URL is added to the text unless the text already contains it. */
        public Intent getIntent() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(type != null ? type : "text/plain");
            String body = text == null ? "" : text.toString();
            if (contentUrl != null) {
                String url = contentUrl.toString();
                if (!body.contains(url)) {
                    body = body.isEmpty() ? url : body + "\n" + url;
                }
            }
            intent.putExtra(Intent.EXTRA_TEXT, body);
            if (deepLinkId != null) {
                intent.putExtra(EXTRA_CONTENT_DEEP_LINK_ID, deepLinkId);
            }
            return intent;
        }
    }
}

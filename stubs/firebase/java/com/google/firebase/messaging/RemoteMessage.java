// Stand-in for Firebase Cloud Messaging: a delivered message read from its Bundle: "from", the notification keys
// gcm.n.title, gcm.n.body and gcm.n.image, and every other key as data.
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Only "from" and keys starting with gcm.n. are kept out of getData here; Firebase's RemoteMessage
 * also drops other reserved keys, such as collapse_key and keys starting with google. or gcm.
 */
public class RemoteMessage {
    private final String from;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        from = bundle.getString("from");
        boolean hasNotification = false;
        for (String key : bundle.keySet()) {
            if (key.startsWith("gcm.n.")) {
                hasNotification = true;
            } else if (!key.equals("from")) {
                data.put(key, String.valueOf(bundle.get(key)));
            }
        }
        notification = hasNotification ? new Notification(bundle) : null;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final String image;

        Notification(Bundle bundle) {
            title = bundle.getString("gcm.n.title");
            body = bundle.getString("gcm.n.body");
            image = bundle.getString("gcm.n.image");
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public Uri getImageUrl() {
            return image == null ? null : Uri.parse(image);
        }

        @Override
        public String toString() {
            return "Notification{title=" + title + ", body=" + body + ", image=" + image + "}";
        }
    }
}

// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), for the JVM build: a plain
// stand-in, not the real push service. A message is the data of the extras it was started with.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data = new HashMap<>();

    /**
     * Each extra becomes a data entry, its value as text.
     */
    public RemoteMessage(Bundle extras) {
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value != null)
                data.put(key, String.valueOf(value));
        }
    }

    public Map<String, String> getData() {
        return data;
    }
}

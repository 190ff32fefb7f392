// Stand-in for Firebase's RemoteMessage, under the short name the app uses: a delivered
// message; a() is its data map.
package com.google.firebase.messaging;

import java.util.Map;

public class d {
    private final Map<String, String> data;

    d(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> a() {
        return data;
    }
}

package com.calrolin.tv.remoteconfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The live-events API's events in the home list's shape:
 *   GET {base}/api/live-events   Authorization: Bearer KEY  -> {"data":[{id,title,streams?...}]}
 * Each event's links are the sentinel {"cfytop_event_id": id} that CfytopStreamResolver resolves,
 * carrying the event's own streams when the data has them.
 */
public final class CfytopLiveSource {

    private CfytopLiveSource() {
    }

    /** Throws when the call fails; an event without an id is skipped. */
    public static JSONArray fetch() throws Exception {
        String body = CfytopStreamResolver.httpGet(CfytopStreamResolver.baseUrl() + "/api/live-events");
        if (body == null) throw new Exception("cfytop live events fetch failed");
        JSONArray data = new JSONObject(body).getJSONArray("data");
        JSONArray events = new JSONArray();
        for (int i = 0; i < data.length(); i++) {
            JSONObject e = data.optJSONObject(i);
            if (e == null || !e.has("id")) continue;
            JSONObject sentinel = new JSONObject();
            sentinel.put("cfytop_event_id", e.get("id"));
            JSONArray streams = e.optJSONArray("streams");
            if (streams != null) sentinel.put("streams", streams);
            JSONObject event = new JSONObject();
            event.put("title", e.optString("title", ""));
            event.put("links", sentinel);
            events.put(event);
        }
        return events;
    }
}

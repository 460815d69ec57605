package com.calrolin.tv.remoteconfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Direct mode (remote cfytop_direct, default off): the buttons come from the streams that the
 * sentinel itself carries, without the backend streams call.
 */
public final class CfytopDirect {

    private CfytopDirect() {
    }

    public static boolean isDirect() {
        return CricfyRemoteConfig.getBoolean("cfytop_direct", false);
    }

    /** The sentinel's streams as button entries; an empty array when it carries none. */
    public static JSONArray buildLinks(String sentinel) throws Exception {
        JSONArray streams = new JSONObject(sentinel).optJSONArray("streams");
        return streams == null ? new JSONArray() : CfytopStreamResolver.toButtons(streams);
    }
}

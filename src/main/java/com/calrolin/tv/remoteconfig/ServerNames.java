package com.calrolin.tv.remoteconfig;

import java.util.ArrayList;

/**
 * Replaces server names shown in the player's server picker with generic
 * "Server 1", "Server 2", ... labels.
 *
 * Controlled by the remote config key server_labels (default true); when it is
 * false the real names are passed through unchanged.
 */
public final class ServerNames {

    public static boolean enabled() {
        // Read on every call, so a config change applies from the next label requested.
        return CricfyRemoteConfig.getBoolean("server_labels", true);
    }

    /**
     * Returns the display label for the idx-th entry (0-based).
     * Enabled  -> "Server " + (idx + 1), e.g. "Server 1"
     * Disabled -> the passed-in real name unchanged
     */
    public static String label(String realName, int idx) {
        if (!enabled()) {
            return realName;
        }
        // Indices are 0-based: idx 0 becomes "Server 1".
        return "Server " + (idx + 1);
    }

    /** Returns a list of generic labels of the same size, or the incoming list when null or disabled. */
    public static ArrayList list(ArrayList realNames) {
        if (realNames == null || !enabled()) {
            return realNames;
        }
        ArrayList labels = new ArrayList();
        for (int i = 0; i < realNames.size(); i++) {
            // Only the size of realNames is used; the list holds fresh label Strings.
            labels.add(label(null, i));
        }
        return labels;
    }

}

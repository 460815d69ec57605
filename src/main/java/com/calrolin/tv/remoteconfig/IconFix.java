package com.calrolin.tv.remoteconfig;

import android.net.Uri;

/**
 * Logo / channel icon ka dead host yahan normalize hota hai.
 * Remote "icon_host_replace" set ho to naya host + file name, warna Twemoji URL.
 */
public final class IconFix {

    /**
     * Returns the input unchanged unless it points at the one dead host. Any exception also
     * returns the original URL, so a non-null input never comes back null.
     */
    public static String fix(String url) {
        if (url == null) return url;
        try {
            if (!url.contains("casinoxroyal.net")) return url;

            // Keeps everything after the last slash. A URL that ends in "/" gives an empty file
            // name.
            String file = url.substring(url.lastIndexOf("/") + 1);

            // Host replace
            String replace = CricfyRemoteConfig.getString("icon_host_replace", "");
            if (replace != null) replace = replace.trim();
            // A blank or whitespace-only remote value counts as unset and falls through to the
            // placeholder.
            if (replace != null && !replace.isEmpty()) {
                return replace + file;
            }

            // Generic placeholder
            String f = file.toLowerCase();
            String hex = "1f3c6";               // generic
            // The checks run in this order, so a name that matches several keywords takes the
            // first match.
            if (f.contains("cricket")) hex = "1f3cf";
            else if (f.contains("football") || f.contains("soccer")) hex = "26bd";
            else if (f.contains("bas")) hex = "1f3c0";
            else if (f.contains("moto")) hex = "1f3cd";
            else if (f.contains("box") || f.contains("glove")) hex = "1f94a";

            return "https://cdn.jsdelivr.net/gh/twitter/twemoji@14.0.2/assets/72x72/" + hex + ".png";
        } catch (Throwable t) {
            return url;
        }
    }

    /** String ya Uri dono ke liye same fix; Uri badli ho to nayi Uri */
    public static Object fixObject(Object value) {
        try {
            if (value instanceof String) {
                return fix((String) value);
            }
            if (value instanceof Uri) {
                String s = value.toString();
                String f = fix(s);
                // Reference comparison works because fix returns the very same String object
                // whenever nothing changed.
                if (f != s) {
                    return Uri.parse(f);
                }
            }
            return value;
        } catch (Throwable t) {
            return value;
        }
    }
}

package content.urls;

import android.content.Context;

import com.calrolin.tv.app.ProApplication;

/**
 * URLs of the content files served under the app's base URL.
 */
public final class ContentUrls {
    private ContentUrls() {
    }

    /** The file's URL under appConfig.baseUrl, with exactly one "/" between the two. */
    public static String contentUrl(Context context, String file) {
        String base = ((ProApplication) context.getApplicationContext()).appConfig.baseUrl;
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        while (file.startsWith("/")) {
            file = file.substring(1);
        }
        return base + "/" + file;
    }
}

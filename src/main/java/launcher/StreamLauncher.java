package launcher;

import android.content.Intent;

import com.calrolin.tv.activities.PlayerActivity;

import host.HostActivity;

import java.util.ArrayList;

/**
 * Opens the player on a list of stream entries.
 */
public final class StreamLauncher {

    private StreamLauncher() {
    }

    /**
     * linksJson is the JSON array of entries, whose names are in names; the player labels its
     * buttons from the entries themselves and plays the same way on a TV. newTask opens the player
     * in a task of its own.
     */
    public static void openLinks(HostActivity activity, ArrayList<String> names, String linksJson, String title,
                                 boolean newTask, boolean isTv) {
        Intent i = new Intent(activity, PlayerActivity.class);
        i.putExtra(PlayerActivity.EXTRA_LINKS, linksJson);
        i.putExtra(PlayerActivity.EXTRA_TITLE, title);
        if (newTask) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
    }
}

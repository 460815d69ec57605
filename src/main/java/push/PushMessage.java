package push;

import android.os.Bundle;

/**
 * A received push message: its data payload.
 */
public class PushMessage {
    public final Bundle data;

    public PushMessage(Bundle data) {
        this.data = data;
    }
}

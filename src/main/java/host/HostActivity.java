package host;

import android.app.Activity;

/**
 * Base of the screens that open streams; ProApplication keeps the current one.
 */
public class HostActivity extends Activity {
}

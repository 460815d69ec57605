// Stand-in for the minified compat text view: the framework's TextView.
package o;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class a1_2 extends TextView {
    public a1_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

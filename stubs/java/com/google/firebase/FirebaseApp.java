// Stand-in for the push service's app handle: the push service is not rebuilt here; it holds the
// application context that the messaging stand-in keeps its token in.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    public final Context context;

    public FirebaseApp(Context context) {
        this.context = context.getApplicationContext();
    }
}

// Stand-in for the minified static helper that gives a Room database builder (databaseBuilder).
package com.bumptech.glide;

import android.content.Context;

import w4.q_2;

public final class d_2 {
    private d_2() {
    }

    public static q_2 k(Context context, Class<?> klass, String name) {
        return new q_2(context, klass, name);
    }
}

// Stand-in for the image-loading library's app-module base class.
package glidemodule;

import android.content.Context;

import com.bumptech.glide.b_2;
import com.bumptech.glide.k_2;

public abstract class BaseGlideModule {
    public void registerComponents(Context context, b_2 glide, k_2 registry) {
    }
}

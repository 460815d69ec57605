// Stand-in for the minified image-loading registry; l() puts the network image loader in place.
package com.bumptech.glide;

import imageloader.HttpImageLoaderFactory;

import java.util.ArrayList;
import java.util.List;

public class k_2 {
    public final List<HttpImageLoaderFactory> networkLoaders = new ArrayList<>();

    /** Replaces the network loader: the given factory serves every image URL from now on. */
    public k_2 l(HttpImageLoaderFactory factory) {
        networkLoaders.clear();
        networkLoaders.add(factory);
        return this;
    }
}

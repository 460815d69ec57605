// Stand-in for the minified image-loading library's entry class (Glide); handed to app modules.
package com.bumptech.glide;

public class b_2 {
}

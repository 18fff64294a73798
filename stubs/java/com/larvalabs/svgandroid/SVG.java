// Stand-in for the svg-android library's parsed image: holds a blank Picture of the SVG's size.
package com.larvalabs.svgandroid;

import android.graphics.Picture;

public class SVG {

    private final Picture picture;

    SVG(Picture picture) {
        this.picture = picture;
    }

    public Picture getPicture() {
        return picture;
    }
}

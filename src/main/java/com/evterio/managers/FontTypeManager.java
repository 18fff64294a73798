/*
 * Loads the app's three typefaces from the assets folder through the Context given at
 * construction. Each getter builds a new Typeface on every call; nothing is cached between calls.
 */
package com.evterio.managers;

import android.content.Context;
import android.graphics.Typeface;

public class FontTypeManager {
    private Context c;
    public FontTypeManager(Context c){
        this.c = c;
    }
    public Typeface getPrimaryFont(){
        Typeface tf = Typeface.createFromAsset(c.getAssets(), "fonts/VistaSansSCReg-slo.ttf");
        return tf;
    }
    public Typeface getSecondaryFont(){
        Typeface tf = Typeface.createFromAsset(c.getAssets(), "fonts/Antonio-Regular.ttf");
        return tf;
    }
    public Typeface getUnitFont(){
        Typeface tf = Typeface.createFromAsset(c.getAssets(), "fonts/VistaSanReg.ttf");
        return tf;
    }
}

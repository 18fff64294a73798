/*
 * Maps a stored gender index to its localized label: 0 not set, 1 female, 2 male; any other index
 * throws ArrayIndexOutOfBoundsException.
 */
package com.evterio.managers;

import android.content.Context;

import com.evterio.R;

public class GenderTypeManager {
    private Context context;
    private String[] items;
    public GenderTypeManager(Context c){
        context = c;
        items = new String[]{c.getString(R.string.not_set),c.getString(R.string.female),c.getString(R.string.male)};
    }
    public String getTypeByIndex(int index){
        return items[index];
    }

}

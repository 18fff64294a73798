/*
 * Turns stored diabetes-type integers into display labels and into two yes/no groupings. The
 * Context constructor loads the labels once from string resources, indexed 0 to 3 as non-diabetic,
 * type 1, type 2 and pregnancy. Each grouping check compares an integer with DiabetesType
 * ordinals. That integer is either passed in or is the current user's type, read through a new
 * UserManager.
 */
package com.evterio.managers;

import android.content.Context;

import com.evterio.R;
import com.evterio.enums.DiabetesType;

public class DiabetesTypeManager {
    private Context context;
    private String[] items;
    /**
     * Leaves items unset, so only the grouping checks work on an instance made this way.
     */
    public DiabetesTypeManager(){}
    public DiabetesTypeManager(Context c){
        context = c;
        items = new String[]{c.getString(R.string.non_diabetic),c.getString(R.string.type_one_diabetic),c.getString(R.string.type_two_diabetic),c.getString(R.string.pregnancy_diabetes)};
    }
    /**
     * The index must be 0 to 3; anything else throws ArrayIndexOutOfBoundsException.
     */
    public String getTypeByIndex(int index){
        return items[index];
    }
    public int getDefaultInsulinSensitivity(int type){
        int cf = 0;
        return cf;
    }
    public boolean isType2OrNoneDiabetic(int diabetesType){
        boolean isType2 = diabetesType == DiabetesType.TYPE_2.ordinal();
        boolean isNoneDiabetic = diabetesType == DiabetesType.NONE_DIABETIC.ordinal();
        boolean isNoneOrType2 = isType2 || isNoneDiabetic;
        return isNoneOrType2;
    }
    /**
     * Runs the same test as the int overload on the type UserManager reports at call time.
     */
    public boolean isType2OrNoneDiabetic(){
        int diabetesType = new UserManager().getDiabetesType();
        boolean isType2 = diabetesType == DiabetesType.TYPE_2.ordinal();
        boolean isNoneDiabetic = diabetesType == DiabetesType.NONE_DIABETIC.ordinal();
        boolean isNoneOrType2 = isType2 || isNoneDiabetic;
        return isNoneOrType2;
    }
    public boolean isType1OrPregnancyDiabetes(int diabetesType){
        boolean isType1 = diabetesType == DiabetesType.TYPE_1.ordinal();
        boolean isPregnancy = diabetesType == DiabetesType.PREGNANCY_DIABETIC.ordinal();
        boolean isType1OrPregnancy = isType1 || isPregnancy;
        return isType1OrPregnancy;
    }
    public boolean isType1OrPregnancyDiabetes(){
        int diabetesType = new UserManager().getDiabetesType();
        boolean isType1 = diabetesType == DiabetesType.TYPE_1.ordinal();
        boolean isPregnancy = diabetesType == DiabetesType.PREGNANCY_DIABETIC.ordinal();
        boolean isType1OrPregnancy = isType1 || isPregnancy;
        return isType1OrPregnancy;
    }

}

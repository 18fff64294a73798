/*
 * Holds process-wide state in static fields: the current user, the selected drawer item, a
 * reading-activity flag and a current blood level. The values last only as long as the process.
 */
package com.evterio.helpers.classes;

import com.evterio.ormmodels.UserModel;

public class StaticData {
    private static UserModel userData;
    private static int drawerItemSelected;
    private static boolean isReadingActivity;
    public static double currentBloodLevel;


    public static UserModel getUserData() {
        // Lazily creates an empty UserModel, so callers never get null, even after
        // setUserData(null).
        if(userData == null){
            userData = new UserModel();
        }
        return userData;
    }

    public static void setUserData(UserModel userData) {
        StaticData.userData = userData;
    }

    public static int getDrawerItemSelected() {
        return drawerItemSelected;
    }

    public static void setDrawerItemSelected(int drawerItemSelected) {
        StaticData.drawerItemSelected = drawerItemSelected;
    }

    public static boolean isReadingActivity() {
        return isReadingActivity;
    }

    public static void setReadingActivity(boolean readingActivity) {
        StaticData.isReadingActivity = readingActivity;
    }

}

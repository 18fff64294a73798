/*
 * Collects shared integer codes and text labels as public static fields, so callers compare and
 * pass named values instead of literals. The int groups are separate numbering schemes that reuse
 * small numbers, so a code has meaning only together with the group it came from. The String
 * fields and two of the ints are not final, so any class can reassign them at runtime and every
 * later reader sees the new value.
 */
package com.evterio.helpers.classes;

public class Const {

    /**
     * Codes in the 200 and 300 ranges are distinct within this block, so one switch or comparison
     * can tell them apart.
     */
    public static final int HOMESCREEN = 200;
    public static final int WIZARD = 201;
    public static final int SHOW = 300;
    public static final int HIDE = 301;
    public static final int RESULT_REFRESH_OH_FACTOR = 303;
    public static final int RESULT_MEASURE_CANCELED = 304;

    /**
     * Sync completion codes take 0 through 4 with no duplicates, although they are declared out of
     * numeric order. ALL_SYNC_DATA_END is 0, the same value as GRAMS and FIBERS.
     */
    public static final int ACTIVITY_SYNC_END = 2;
    public static final int INGREDIENT_SYNC_END = 1;
    public static final int ALL_SYNC_DATA_END = 0;
    public static final int MEASUREMENT_SYNC_END = 3;
    public static final int USER_SYNC_END = 4;

    /**
     * Unit codes 0 to 6 and the nutrient codes below use the same numbers, so 3 reads as
     * MILLILITER or FATS depending on which list it is checked against.
     */
    public static final int GRAMS = 0;
    public static final int PIECE = 1;
    public static final int SPOON = 2;
    public static final int MILLILITER = 3;
    public static final int GLASS = 4;
    public static final int CAN = 5;
    public static final int CUP = 6;

    public static final int FIBERS = 0;
    public static final int CALORIES = 1;
    public static final int PROTEINS = 2;
    public static final int FATS = 3;
    public static final int SUGAR = 4;
    public static final int SODIUM = 5;
    public static final int ENERGY_VALUE = 6;

    public static final int BEFORE = 1;


    /**
     * Ends with an empty url query parameter, so appending a document address after it gives the
     * complete viewer request string.
     */
    public static String GOOGLE_DRIVE_PDF_URL = "http://drive.google.com/viewerng/viewer?embedded=true&url=";
    public static String STEP_ONE = "Step one";
    public static String STEP_TWO = "Step two";
    public static String STEP_THREE = "Step three";

    /**
     * Human-readable screen and step labels. Some differ only by a parenthesised suffix, such as
     * the two new carbohydrates factor entries, so any match must use the exact string.
     */
    public static String HOME = "Home";
    public static String ENTER_GLUCOSE_LEVEL = "Enter glucose level";
    public static String NEW_MEASUREMENT = "New measurement";
    public static String FOOD = "Food";
    public static String NEW_INGREDIENT = "New ingredient";
    public static String SELECT_INGREDIENT_MEASUREMENT = "Select ingredient (measurement)";
    public static String NEW_ACTIVITY = "New activity";
    public static String SELECT_ACTIVITY_MEASUREMENT = "Select activity (measurement)";
    public static String RESULT = "Result";
    public static String LOG = "Log";
    public static String LOG_DETAIL = "Log detail";
    public static String SETTINGS = "Settings";

    public static String MY_PROFILE = "My profile";
    public static String MY_DIABETES = "My diabetes";
    public static String NEW_CARBOHYDRATE_FACTOR = "New carbohydrates factor";
    public static String MY_MEALS = "My meals";
    public static String NEW_CORRECTION_FACTOR = "New correction factor";
    public static String CORRECTION_FACTORS = "Correction factors";
    public static String ABOUT = "About";
    public static String ADD_MEASUREMENT_FROM_LOG = "Add measurement from log";

    public static String MY_FOOD_DRINK = "My food/drink";
    public static String MY_ACTIVITIES = "My activities";
    public static String HOW_IT_WORKS = "How it works (measurement)";
    public static String NEW_CARBOHYDRATES_MEASUREMENT = "New carbohydrates factor (measurement)";
    public static String TARGET_GLUCOSE_LEVEL = "Target glucose level";
    public static String RANGE_GLUCOSE_LEVEL = "Range glucose level";
    public static String DURATION_OF_INSULIN_ACTION = "Duration of insulin action";
    public static String DIABETES_TYPE = "Diabetes type";
    public static String TELL_FRIENDS = "Tell friends";
    public static String SETUP_SUCCESS = "Setup success (non diabetic)";

    public static String EDIT_ACTIVITY = "Edit activity";
    public static String EDIT_INGREDIENT = "Edit ingredient";
    public static String EDIT_CARBOHYDRATES_FACTOR = "Edit carbohydrates factor";

    /**
     * Not final, unlike its neighbours, so its value can change at runtime.
     */
    public static int REFRESH_HOME_SCREEN = 399;

    /**
     * Strip and device status codes run from 100 to 107 with no gaps. DETECT_DEVICE sits outside
     * that range at 499 and is not final.
     */
    public static final int INSERT_STRIP = 101;
    public static int DETECT_DEVICE = 499;
    public static final int APPLY_BLOOD_SAMPLE = 102;
    public static final int SMART_2IN1_INSERTED = 100;
    public static final int START_CALCULATING = 103;
    public static final int SMART_2IN1_RESULT = 104;
    public static final int SMART_USED_STRIP = 105;
    public static final int STRIP_REMOVED = 106;
    public static final int SMART_2IN1_NOT_SUPPORTED = 107;
}

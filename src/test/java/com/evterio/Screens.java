package com.evterio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evterio.dataaccesslayer.CorrectionFactorMapper;
import com.evterio.enums.DiabetesType;
import com.evterio.helpermodels.TargetGlucoseRange;
import com.evterio.managers.IngredientManager;
import com.evterio.managers.MealManager;
import com.evterio.managers.TargetGlucoseRangeManager;
import com.evterio.managers.UserManager;
import com.evterio.ormmodels.CorrectionFactorModel;
import com.evterio.ormmodels.UserModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Test helpers that do what the host and the person do: start activities, wait, read and save the screen. */
public final class Screens {
    private Screens() {
    }

    /**
     * Stores what setup stores for a type 1 user (StepThreeActivity and StepOneActivity): the user with
     * target 6.0 mmol/L, its default range and a 4-hour insulin duration, correction factor 2.0, the five
     * meals with carbohydrate factor 10 and the default foods.
     */
    public static UserModel setUpTypeOneUser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UserModel user = new UserModel();
        user.setFullName("anna");
        user.setShortName("anna");
        user.setUserType(DiabetesType.TYPE_1.ordinal());
        user.setTargetGlucoseLevel(6.0);
        TargetGlucoseRange range = new TargetGlucoseRangeManager().getDefault(6.0);
        user.setRangeLow(range.getMinRange());
        user.setRangeHigh(range.getMaxRange());
        user.setInsulinDuration(4);
        user.setIsSetupDone(true);
        new UserManager().add(context, user, false);
        new CorrectionFactorMapper(context).addCorFactor(new CorrectionFactorModel(2.0));
        new MealManager().addMealWithDefaultCarbohydrateFactor(context, 10.0);
        new IngredientManager().addDefaultFoodAndDrink(context);
        return user;
    }

    /** Starts the manifest's launcher activity, lets the splash delay pass and returns the screen it opens. */
    public static Activity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(classOf(launcher), launcher).setup().get();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        return next(splash);
    }

    /** Creates, starts and resumes the activity that the given one started last, as the system would. */
    public static Activity next(Activity from) {
        Intent started = shadowOf(from).getNextStartedActivity();
        if (started == null) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return Robolectric.buildActivity(classOf(started), started).setup().get();
    }

    /** Hands the finished child's result back to the activity that started it for a result, as the system does. */
    public static void finishTo(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the shown TextViews, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The shown view whose text reads the given one, ignoring case (the app's own views change the case). */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the activity's window into a PNG file. */
    public static void savePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

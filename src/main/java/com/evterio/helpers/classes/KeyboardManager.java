/*
 * Shows or hides the on-screen keyboard through InputMethodManager or the window's soft-input
 * mode. Each call looks up the input method service afresh and stores nothing, so the methods may
 * be called in any order; the hide paths use an Activity's window token and fall back to toggling
 * when given a plain Context.
 */
package com.evterio.helpers.classes;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardManager {
    /**
     * Overloads are picked by the argument's static type, so an Activity passed as a Context lands
     * here. toggleSoftInput flips the current state, so a call while the keyboard is already
     * visible hides it.
     */
    public void showKeyboard(Context context){
        InputMethodManager inputMethodManager =
                (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public void showKeyboard(Activity activity){
        // Only sets the window's soft-input mode, which takes effect when this window gains focus
        // rather than at once.
        activity.getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public void showKeyboardForEdit(Context context, EditText edit){
        InputMethodManager inputMethodManager =
                (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // edit needs input focus, or the input method may ignore the request.
        inputMethodManager.showSoftInput(edit,InputMethodManager.SHOW_FORCED);
    }

    public void hideKeyboard(Context context){
        InputMethodManager inputMethodManager =
                (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // If none of this app's views is active in the input method, nothing is hidden.
        if ( inputMethodManager.isActive()){
            if (context instanceof Activity) {
                inputMethodManager.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), 0);
            } else {
                // Without an activity there is no window token, so the keyboard can only be
                // toggled.
                inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS , 0);
            }
        }
    }

    public void hideKeyboardImplicit(Context context){
        InputMethodManager inputMethodManager =
                (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if ( inputMethodManager.isActive()){
            if (context instanceof Activity) {
                // HIDE_IMPLICIT_ONLY keeps a keyboard that was shown explicitly on screen, such as
                // one opened by the SHOW_FORCED calls above.
                inputMethodManager.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else {
                inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY  , 0);
            }
        }
    }

    public void hideKeyboardByWindowState(Activity activity){
        activity.getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void hideSoftKeyboard(Activity activity){
        // If no view has focus, nothing happens.
        if(activity.getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }
}

/*
 * Helpers for EditText fields that move the cursor to the end of the text and validate input,
 * signalling invalid input by throwing Exception with a message.
 */
package com.evterio.helpers.classes;

import android.text.TextUtils;
import android.widget.EditText;

public class EditTextManager {

    public void setCursorAfterText(EditText et){
        try {
            // Empty text is skipped. Any exception, such as one from a null field, is printed and
            // not thrown.
            if (!TextUtils.isEmpty(et.getText().toString())) {
                et.setSelection(et.getText().length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkInputValue(EditText editIntake,String msg) throws Exception {
        String intakeValue = editIntake.getText().toString();
        if(TextUtils.isEmpty(intakeValue)) {
            throw new Exception(msg);
        }
    }

    public void checkIsNotNull(EditText editIntake) throws Exception{
        String intakeValue = editIntake.getText().toString();
        // Empty or non-numeric text throws NumberFormatException, which also reaches the caller.
        // Values such as "0" or "-2" throw the intake message.
        if(Double.valueOf(intakeValue)<=0) {
            throw new Exception("Please type intake value");
        }
    }

}

/*
 * Finds the EditText that currently has focus and hides the soft keyboard for it. Outside window
 * mode, the root fragment is a DialogFragment with its own window. So when the activity's focus is
 * not an EditText, that dialog window's focus is checked too.
 */
package com.naver.glink.android.sdk.ui.base;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.naver.glink.android.sdk.GlinkSdk;

public class KeyboardUtils {
    public static EditText getFocusedEditText(Activity activity) {
        if (activity == null) {
            return null;
        }
        View focusedView = activity.getCurrentFocus();
        if (focusedView instanceof EditText) {
            return (EditText) focusedView;
        } else {
            if (!GlinkSdk.isWindowMode()) {
                DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(BackStackHelper.ROOT_FRAGMENT_TAG);
                if (dialog != null && dialog.getDialog() != null) {
                    focusedView = dialog.getDialog().getWindow().getCurrentFocus();
                    if (focusedView instanceof EditText) {
                        return (EditText) focusedView;
                    }
                }
            }
            // Returns null when neither window holds a focused EditText, which makes hideKeyboard
            // do nothing.
            return null;
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        EditText editText = getFocusedEditText(activity);
        hideSoftInput(activity, editText);
    }

    public static void hideSoftInput(Activity activity, EditText editText) {
        if (activity == null || editText == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 requests no special hide conditions. Focus is also cleared from the field
        // afterwards.
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        editText.clearFocus();
    }
}

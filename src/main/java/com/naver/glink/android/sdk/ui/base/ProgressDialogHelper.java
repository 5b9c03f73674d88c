/*
 * Shows and dismisses loading dialogs through static state: one unnamed dialog that is replaced on
 * each showProgress call, and any number of dialogs keyed by a caller's tag. Every show and
 * dismiss catches exceptions and logs them only when debug logging is enabled for TAG, so
 * exceptions from dialog calls do not reach the caller. dismissAllProgress closes both kinds.
 */
package com.naver.glink.android.sdk.ui.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.naver.glink.android.sdk.ui.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProgressDialogHelper {
    private static final String TAG = "ProgressDialogHelper";
    private static final Map<String, ProgressDialog> dialogsByTag = new HashMap<String, ProgressDialog>();
    /**
     * The single unnamed dialog; null when none is shown or after dismissProgress.
     */
    private static ProgressDialog dialog;

    public static void showProgress(Context context, CharSequence message) {
        // Keeps at most one unnamed dialog: any earlier one is dismissed first.
        dismissProgress();

        try {
            // No message gives the LoadingDialog. A message gives a standard ProgressDialog with
            // that text and no title.
            if (TextUtils.isEmpty(message)) {
                dialog = new LoadingDialog(context);
                dialog.show();
            } else {
                dialog = ProgressDialog.show(context, null, message);
            }
        } catch (Exception e) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "exception: " + e);
            }
        }
    }

    public static void dismissProgress() {
        try {
            if (dialog != null) {
                dialog.dismiss();
                // The field is reset only after a successful dismiss. If dismiss throws, it keeps
                // the old dialog.
                dialog = null;
            }
        } catch (Exception e) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "exception: " + e);
            }
        }
    }

    public static boolean isProgressShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Shows a loading dialog for the tag; does nothing if one already exists with the tag.
     */
    public static void showNamedProgress(Context context, String tag) {
        if (dialogsByTag.get(tag) != null) {
            return;
        }

        try {
            ProgressDialog progressDialog = new LoadingDialog(context);
            progressDialog.show();
            // Stored only after show succeeds, so a failed show leaves the tag free to try again.
            dialogsByTag.put(tag, progressDialog);
        } catch (Exception e) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "exception: " + e);
            }
        }
    }

    public static void dismissNamedProgress(String tag) {
        try {
            // Removed before the dismiss, so a dismiss that throws leaves no stale entry; an
            // unknown tag does nothing.
            ProgressDialog progressDialog = dialogsByTag.remove(tag);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "exception: " + e);
            }
        }
    }

    public static void dismissAllProgress() {
        dismissProgress();
        // Iterate over a copy, since dismissNamedProgress removes entries.
        for (String key : new ArrayList<>(dialogsByTag.keySet())) {
            dismissNamedProgress(key);
        }
    }
}

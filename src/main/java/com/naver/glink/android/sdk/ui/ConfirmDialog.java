/*
 * Static helpers that show a message in an AlertDialog wrapped in a DialogFragment, with a confirm
 * button and optionally a cancel button. Each public show method funnels into open, which fills
 * the DialogImpl fields and shows it under one tag. ConfirmListener receives clicks from both
 * buttons and passes only the positive one on to onConfirm.
 */
package com.naver.glink.android.sdk.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.naver.glink.android.sdk.R;

/**
 * 메시지와 확인(과 취소) 버튼의 다이얼로그.
 */
public class ConfirmDialog {
    private static final String TAG = "glink.confirm";

    /**
     * 버튼마다 onClick이 불리고, 기본 onClick은 확인 버튼에서 onConfirm을 부른다.
     */
    public static class ConfirmListener implements DialogInterface.OnClickListener {
        public void onConfirm(DialogInterface dialog, int which) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Cancel clicks reach here too, because onCreateDialog registers the same listener on
            // both buttons; they are dropped unless a subclass overrides onClick.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                onConfirm(dialog, which);
            }
        }
    }

    public static void show(FragmentManager fragmentManager, String message) {
        show(fragmentManager, message, null);
    }

    /**
     * listener가 있으면 취소 버튼도 보인다.
     */
    public static void show(FragmentManager fragmentManager, String message, ConfirmListener listener) {
        // A non-null listener turns on the cancel button, unlike showAlert, which keeps a listener
        // but shows the confirm button alone.
        open(fragmentManager, message, listener, listener != null);
    }

    public static void showMessage(FragmentManager fragmentManager, String message) {
        open(fragmentManager, message, null, false);
    }

    public static void showConfirm(FragmentManager fragmentManager, String message, ConfirmListener listener) {
        open(fragmentManager, message, listener, true);
    }

    public static void showAlert(FragmentManager fragmentManager, String message, ConfirmListener listener) {
        open(fragmentManager, message, listener, false);
    }

    /**
     * The four public entry points differ only in the listener and cancelButton values they pass
     * here.
     */
    private static void open(FragmentManager fragmentManager, String message, ConfirmListener listener, boolean cancelButton) {
        DialogImpl dialog = new DialogImpl();
        dialog.message = message;
        dialog.listener = listener;
        dialog.cancelButton = cancelButton;
        dialog.show(fragmentManager, TAG);
    }

    public static class DialogImpl extends DialogFragment {
        private String message;
        private ConfirmListener listener;
        private boolean cancelButton;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setPositiveButton(R.string.confirm, listener);
            // Without a listener the confirm button still shows and simply dismisses the dialog.
            if (cancelButton) {
                builder.setNegativeButton(R.string.cancel, listener);
            }
            return builder.create();
        }
    }
}

/*
 * A progress dialog with a transparent style, made non-cancelable, whose content is a custom
 * loading layout set once the superclass has created it.
 */
package com.naver.glink.android.sdk.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.naver.glink.android.sdk.R;

public class LoadingDialog extends ProgressDialog {
  public LoadingDialog(Context context) {
    super(context, R.style.transparent_progress_dialog);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setCancelable(false);

    setContentView(R.layout.dialog_loading);
  }
}

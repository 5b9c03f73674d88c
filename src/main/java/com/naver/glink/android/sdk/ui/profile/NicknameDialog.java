/*
 * Shows a dialog where the user edits a member's nickname and saves it. The view is inflated in
 * onCreateDialog, wired to its text watcher and delete button in onCreateView, then sized and
 * given its confirm handler in onStart's show listener. Each edit goes through NicknameChecker,
 * whose callback sets the coloured hint and enables or disables confirm. Confirm sends the update;
 * success stores the new nickname on the member, sets changed and dismisses. onDismiss then hands
 * the member and the changed flag to the listener.
 */
package com.naver.glink.android.sdk.ui.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.ui.ConfirmDialog;
import com.naver.glink.android.sdk.ui.base.KeyboardUtils;
import com.naver.glink.android.sdk.util.BusProvider;
import com.naver.glink.android.sdk.util.ByteLengthInputFilter;
import com.naver.glink.android.sdk.util.ForwardingTextWatcher;
import com.naver.glink.android.sdk.util.SpannableTextBuilder;

public class NicknameDialog extends DialogFragment {

  private Responses.MemberResponse member;
  private TextView validCheckText;
  private EditText nicknameField;
  private View dialogView;
  private View deleteButton;
  private Button positiveButton;
  private boolean changed;
  private NicknameChecker checker;
  private NicknameChangeListener listener;

  /**
   * Member and listener are kept in fields; the arguments bundle stays empty.
   */
  public static NicknameDialog newInstance(Responses.MemberResponse member, NicknameChangeListener listener) {
    Bundle args = new Bundle();
    NicknameDialog fragment = new NicknameDialog();
    fragment.setArguments(args);
    fragment.member = member;
    fragment.listener = listener;
    return fragment;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Registered with the event bus only while resumed, and unregistered again in onPause.
    BusProvider.getBus().register(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    BusProvider.getBus().unregister(this);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Returns no dialog when member is absent, and stops showing one so that setup does not reach
    // for it; the dismissal is state-loss tolerant because this runs during fragment setup.
    if (member == null) {
      setShowsDialog(false);
      dismissAllowingStateLoss();
      return null;
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(
        getActivity(), android.R.style.Theme_Holo_Light_Dialog);
    dialogView = getActivity().getLayoutInflater().inflate(R.layout.fragment_profile_nickname, null);

    // A null listener here means the builder's handler would dismiss on click; the real handler is
    // attached to the button in onShow, so the dialog closes only after a successful update.
    builder.setPositiveButton(getResources().getText(R.string.confirm), null);
    builder.setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        hideKeyboard(getActivity());
      }
    });
    builder.setTitle(null);
    builder.setView(dialogView);

    return builder.create();
  }

  @Override
  public void onStart() {
    // changed is reset on every start, so the dismiss callback reports true only if an update
    // succeeded since the dialog last started.
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    changed = false;
    getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        // Width is half the screen in landscape and 85% in portrait; a 1080-pixel-wide portrait
        // screen gives int(1080 * 0.85) = 918.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        int windowWidth;
        if (GlinkSdk.isLandscape()) {
          windowWidth = (int) (point.x * 0.5D);
        } else {
          windowWidth = (int) (point.x * 0.85D);
        }
        getDialog().getWindow()
            .setLayout(windowWidth, layoutParams.height);
        getPositiveButton().setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            checker.updateNickname(nicknameField.getText().toString(), member, getActivity());
            hideKeyboard(getActivity());
          }
        });
        // Confirm starts disabled. The check that follows passes the member's own nickname, so it
        // always takes the local branch and shows the grey rule message.
        getPositiveButton().setEnabled(false);
        checker.checkAvailability(member.nickname, false, member, getActivity());
      }
    });

    // DialogFragment.onStart shows the dialog, so the show listener must be set before this call.
    super.onStart();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The checker must exist before the text watcher below can call it.
    initNicknameChecker();
    // Null when onCreateDialog returned early without a member.
    if (dialogView != null) {
      validCheckText = (TextView) dialogView.findViewById(R.id.valid_check_text);
      nicknameField = (EditText) dialogView.findViewById(R.id.nickname);
      nicknameField.setText(member.nickname);
      if (member.nickname != null) {
        // Places the cursor at the end of the prefilled nickname.
        nicknameField.setSelection(nicknameField.getText().length());
      }
      nicknameField.setFilters(new InputFilter[]{new ByteLengthInputFilter(NicknameChecker.MAX_NICKNAME_LENGTH)});
      // Added after the initial setText, so prefilling the field does not trigger a server check.
      nicknameField.addTextChangedListener(new ForwardingTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          // Runs on every keystroke; the checker's one-second delay keeps only the last edit's
          // request.
          checker.checkAvailability(s.toString(), true, member, getActivity());
        }
      });
      deleteButton = dialogView.findViewById(R.id.nickname_deletion);
      deleteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Clearing the text fires the watcher with an empty string, which shows the rule message
          // and disables confirm.
          nicknameField.setText(null);
        }
      });
    }
    // The dialog's own view comes from the builder, so the superclass result is returned
    // unchanged.
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  private void initNicknameChecker() {
    checker = new NicknameChecker(new NicknameChecker.NicknameCheckCallback() {

      @Override
      public void onChecking() {
        getPositiveButton().setEnabled(false);
      }

      @Override
      public void onAvailabilityResult(Responses.AvailableResponse response, String message, boolean isValid, int color) {
        // A check or update that answers after the dialog has closed is dropped.
        if (!isAdded()) {
          return;
        }
        SpannableTextBuilder builder = new SpannableTextBuilder();
        builder.appendColored(message, getResources().getColor(color));
        validCheckText.setText(builder.build());
        getPositiveButton().setEnabled(isValid);
      }

      @Override
      public void onUpdateSuccess(Response response) {
        if (!isAdded()) {
          return;
        }
        changed = true;
        // The new nickname is taken from the field, not from the server response.
        member.nickname = nicknameField.getText().toString();
        // Rechecks with the new nickname as the current one, resetting the hint to the grey rule
        // message.
        checker.checkAvailability(member.nickname, false, member, getActivity());
        Toast.makeText(getActivity(), getString(R.string.modify_complete_message), Toast.LENGTH_SHORT).show();
        dismissAllowingStateLoss();
      }

      @Override
      public void onUpdateError(Response response, VolleyError e) {
        if (!isAdded()) {
          return;
        }
        // Shows the server's error text in a separate confirmation dialog and keeps this one open.
        ConfirmDialog.showMessage(getFragmentManager(), response.getError().errorMessage);
      }
    });
  }

  /**
   * Looked up once and cached; every caller runs from the show listener onward.
   */
  private Button getPositiveButton() {
    if (positiveButton == null) {
      positiveButton = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
    }
    return positiveButton;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    dialogView = null;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // Also called on cancel; changed is then false unless an update succeeded since the last
    // start.
    if (listener != null) {
      listener.onNicknameDialogDismissed(member, changed);
    }
    super.onDismiss(dialog);
  }

  public void hideKeyboard(Activity activity) {
    KeyboardUtils.hideSoftInput(activity, nicknameField);
  }

  public static interface NicknameChangeListener {
    void onNicknameDialogDismissed(Responses.MemberResponse memberResponse, boolean changed);
  }
}

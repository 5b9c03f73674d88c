/*
 * Join form inside the profile screen: a length-limited nickname field, a terms checkbox, a terms
 * link and a join button. The view holds no join logic; setCafeJoinListener forwards each edit,
 * check change, terms click and join click to one listener. showNicknameCheckResult is the way
 * back to show a check result and switch the join button. update fills the title and the stored
 * game-user line and locks the inputs while a join is pending.
 */
package com.naver.glink.android.sdk.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.ui.base.KeyboardUtils;
import com.naver.glink.android.sdk.util.ByteLengthInputFilter;
import com.naver.glink.android.sdk.util.CafePreferences;
import com.naver.glink.android.sdk.util.ForwardingTextWatcher;

/**
 * 프로필의 카페 가입 양식: 닉네임, 약관 동의, 가입 버튼.
 */
public class CafeJoinView extends LinearLayout {
    private final EditText nicknameField;
    private final TextView checkResultView;
    private final TextView gameUserView;
    private final CheckBox termsBox;
    private final Button joinButton;

    /**
     * Callbacks mirror the raw widget events, so the implementer gets the same arguments the text
     * watcher and widgets deliver.
     */
    public interface CafeJoinListener {
        void onTextChanged(CharSequence s, int start, int before, int count);

        void onCheckedChanged(CompoundButton buttonView, boolean isChecked);

        void onServiceClick(View view);

        void onNicknameSubmit(View view, String nickname);
    }

    public CafeJoinView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_cafe_join, this);
        nicknameField = (EditText) findViewById(R.id.nickname);
        // Input is capped by a filter built from NicknameChecker's maximum length.
        nicknameField.setFilters(new InputFilter[]{new ByteLengthInputFilter(NicknameChecker.MAX_NICKNAME_LENGTH)});
        checkResultView = (TextView) findViewById(R.id.valid_check_text);
        gameUserView = (TextView) findViewById(R.id.game_user);
        termsBox = (CheckBox) findViewById(R.id.terms);
        joinButton = (Button) findViewById(R.id.join);
    }

    /**
     * Each call adds another text watcher, so calling it twice forwards every edit twice, while
     * the checkbox and click listeners are replaced.
     */
    public void setCafeJoinListener(final CafeJoinListener listener) {
        nicknameField.addTextChangedListener(new ForwardingTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                listener.onTextChanged(s, start, before, count);
            }
        });
        termsBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onCheckedChanged(buttonView, isChecked);
            }
        });
        findViewById(R.id.service_terms).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onServiceClick(v);
            }
        });
        joinButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits the raw field text, untrimmed.
                listener.onNicknameSubmit(v, nicknameField.getText().toString());
            }
        });
    }

    /**
     * Clearing the text also fires the text watcher, so the listener sees the reset as an edit.
     */
    public void reset() {
        nicknameField.setText(null);
        termsBox.setChecked(false);
        joinButton.setEnabled(false);
    }

    /**
     * 가입 대기 중이면 입력을 막는다. 닉네임이 비어 있어 안내 문구를 다시 보여야 하면 true.
     */
    public boolean update(Responses.MemberResponse member, Responses.CafeResponse cafe) {
        // Pending state is read from the error carried by the member response.
        boolean pending = member.getError().isPendingJoinError();
        ((TextView) findViewById(R.id.join_title)).setText(getResources().getString(R.string.join_title_format, cafe.cafeName));
        CafePreferences.GameUser gameUser = CafePreferences.loadGameUser(getContext());
        // The game-user line hides when no user id is stored, but its text is set either way.
        gameUserView.setVisibility(TextUtils.isEmpty(gameUser.userId) ? GONE : VISIBLE);
        gameUserView.setText(gameUser.fieldName + " : " + gameUser.userId);
        nicknameField.setEnabled(!pending);
        termsBox.setEnabled(!pending);
        // The button is only switched off here; when not pending its state is left to
        // showNicknameCheckResult.
        if (pending) {
            joinButton.setEnabled(false);
        }
        // Example: not pending with an empty field gives true; a typed nickname or a pending join
        // gives false.
        return !pending && TextUtils.isEmpty(nicknameField.getText());
    }

    public boolean hasInputFocus() {
        return nicknameField.hasFocus();
    }

    public void hideKeyboard(Activity activity) {
        KeyboardUtils.hideSoftInput(activity, nicknameField);
    }

    public Button getJoinButton() {
        return joinButton;
    }

    /**
     * 가입 버튼은 닉네임이 유효하고 약관에 동의했을 때만 켠다.
     */
    public void showNicknameCheckResult(String message, boolean valid, int colorRes) {
        checkResultView.setText(message);
        checkResultView.setTextColor(getResources().getColor(colorRes));
        // Both conditions are needed: a valid nickname with the terms box unchecked still leaves
        // the button off.
        joinButton.setEnabled(valid && termsBox.isChecked());
    }
}

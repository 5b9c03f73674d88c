/*
 * Shows a full-width dialog at the bottom of the screen where the user picks a resolution and a
 * quality. It turns the two checked radio buttons into a RecordSettings and hands it to the
 * registered OnSettingsListener. Confirming first requires external-storage write permission;
 * without it a toast is shown and the dialog closes with no callback. The listener lives only in a
 * field, so a dialog recreated from saved state without one dismisses itself. Opening the view
 * also sets up the shared display size if none is known yet.
 */
package com.naver.glink.android.sdk.ui.record;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.naver.glink.android.sdk.DisplayUtil;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;

import java.util.Arrays;
import java.util.List;

/**
 * 录屏设置界面
 */
public class RecordSettingsDialog extends DialogFragment {
    private OnSettingsListener listener;

    public static RecordSettingsDialog newInstance() {
        Bundle args = new Bundle();
        RecordSettingsDialog fragment = new RecordSettingsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The window feature is requested here, before the fragment sets the content view, because
        // a feature cannot be requested once content is added. The transparent background lets the
        // inflated layout draw its own look.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attributes are applied in onStart, once the dialog window exists, to pin it to the
        // bottom at full width with its height taken from the content.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().setWindowAnimations(R.style.record_setting_anim);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.widget_record_setting_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View btnOK = view.findViewById(R.id.record_setting_ok);
        View btnCancel = view.findViewById(R.id.record_setting_cancel);
        final RadioGroup qualityGroup = (RadioGroup)view.findViewById(R.id.setting_quality_radio_group);
        final RadioGroup resolutionGroup = (RadioGroup)view.findViewById(R.id.setting_resolution_radio_group);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listed permission must be granted; the first missing one shows a toast and
                // closes the dialog without calling the listener.
                List<String> permissions = Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                for (String permission: permissions) {
                    if(!GlinkSdk.isPermissionGranted(getActivity(), permission)){
                        Toast.makeText(getActivity(), R.string.record_permission_error, Toast.LENGTH_SHORT).show();
                        dismiss();
                        return;
                    }
                }

                // With no listener no settings object is built, but the dialog still closes.
                if (listener != null) {
                    RecordSettings settings = new RecordSettings(
                            getWidthFromSelection(resolutionGroup),
                            getBitrateFromSelection(qualityGroup)
                    );
                    listener.onSettingsConfirmed(settings);
                }
                dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // RecordSettings.getVideoSize reads this shared display size, so it is filled in here when
        // still unknown, before the user can confirm.
        Point displaySize = DisplayUtil.getDisplaySize();
        if (null == displaySize) {
            GlinkSdk.initDisplaySize(getActivity());
        }
    }

    /**
     * 根据清晰度选择获取码率
     */
    private int getBitrateFromSelection(RadioGroup group) {
        // An id matching none of the three buttons keeps BITRATE_MEDIUM, which RecordSettings
        // accepts as a listed bitrate.
        int selectedId = group.getCheckedRadioButtonId();
        int bitrate = RecordSettings.BITRATE_MEDIUM;
        if (selectedId == R.id.rb_quality_low) {
            bitrate = RecordSettings.BITRATE_LOW;
        } else if (selectedId == R.id.rb_quality_std) {
            bitrate = RecordSettings.BITRATE_MEDIUM;
        } else if (selectedId == R.id.rb_quality_high) {
            bitrate = RecordSettings.BITRATE_HIGH;
        }
        return bitrate;
    }

    /**
     * 根据分辨率选择获取宽
     */
    private int getWidthFromSelection(RadioGroup group) {
        // Only the three resolution ids map to a width. For any other id, including -1 when
        // nothing is checked, the initial value is passed on. That value is not a listed
        // resolution, so RecordSettings replaces both width and bitrate with its defaults.
        int selectedId = group.getCheckedRadioButtonId();
        int width = RecordSettings.BITRATE_MEDIUM;
        if (selectedId == R.id.rb_resolution_360) {
            width = RecordSettings.RESOLUTION_360;
        } else if (selectedId == R.id.rb_resolution_480) {
            width = RecordSettings.RESOLUTION_480;
        } else if (selectedId == R.id.rb_resolution_720) {
            width = RecordSettings.RESOLUTION_720;
        }
        return width;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // 界面恢复后没有监听器时关闭
        if (savedInstanceState != null && listener == null) {
            dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Must be called again after every creation of the fragment, because the listener is not kept
     * in the saved instance state.
     */
    public void setListener(OnSettingsListener listener) {
        this.listener = listener;
    }

    public interface OnSettingsListener {
        void onSettingsConfirmed(RecordSettings settings);
    }
}

/*
 * Builds a battery threshold dialog. A seek bar from 0 to 100 starts at the stored value, and its
 * label follows the bar as it moves. OK hands the chosen value to the host activity, and Cancel
 * closes without saving. Nothing is written here; the value is saved only when the dialog was
 * built with a MainActivity as its context.
 */
package com.welrozo.flashalerts.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrozo.flashalerts.R;
import com.welrozo.flashalerts.ui.activities.MainActivity;
import com.welrozo.flashalerts.ultis.SharePreferenceUtils;

/**
 * Picks the battery level at or below which no flash alert runs. OK saves it through
 * MainActivity, which also updates its label.
 */
public class BaterySettingDialog extends Dialog {

    private final Context context;
    private SeekBar sbBattery;
    private TextView tvValue;

    public BaterySettingDialog(Context context, int themeResId) {
        super(context, themeResId);
        // getContext() returns a theme wrapper, so keep the activity itself
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_battery);

        sbBattery = findViewById(R.id.sbBattery);
        tvValue = findViewById(R.id.tvBatteryValue);

        // A value never stored reads as 0, so the bar then starts at its left end.
        int battery = SharePreferenceUtils.getInstance(context).getBattery();
        sbBattery.setMax(100);
        sbBattery.setProgress(battery);
        // The label is set by hand because the change listener is attached only below, after
        // setProgress has already run.
        tvValue.setText(battery + "%");

        sbBattery.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also fires for changes made in code, so the label always matches the bar; for
                // example, 35 shows "35%".
                tvValue.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        findViewById(R.id.btnBatteryOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int value = sbBattery.getProgress();
                // With any other context, OK just closes the dialog and the chosen value is
                // dropped.
                if (BaterySettingDialog.this.context instanceof MainActivity) {
                    MainActivity activity = (MainActivity) BaterySettingDialog.this.context;
                    activity.setBattery(value);
                    // Passes the same text the label uses, so both screens show the value alike.
                    activity.updateBattery(value + "%");
                }
                dismiss();
            }
        });

        findViewById(R.id.btnBatteryCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

/*
 * Dialog for the sleep timer, with preset lengths (off, 10, 20, 30 and 60 minutes), a field for
 * typed minutes, and a toggle for an extra action. Two pieces of state drive it. selectedMinutes
 * is the preset tag saved to SettingsStore, while minutes is the length actually started, set both
 * by preset taps and by valid typed text. Confirming saves the tag and starts SleepTimer with
 * minutes converted to milliseconds. The toggle is saved as soon as it is tapped, and the content
 * is built in the constructor.
 */
package maxapp.equalizer.volumeup.bassbooster.freemusic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.audio.player.prefs.SettingsStore;
import com.yep.offline.music.player.R;

import maxapp.equalizer.volumeup.bassbooster.freemusic.tool.DisplayUtils;
import maxapp.equalizer.volumeup.bassbooster.freemusic.tool.timer.SleepTimer;

public class TimerDialog extends Dialog {

    private ImageView tagNotOpen;
    private ImageView tagMinutes10;
    private ImageView tagMinutes20;
    private ImageView tagMinutes30;
    private ImageView tagMinutes60;

    private EditText editText;

    private ImageView extraActionTag;

    private TextView timeOffLabel;
    private TextView time10Label;
    private TextView time20Label;
    private TextView time30Label;
    private TextView time60Label;

    /**
     * Length started on confirm, in minutes. It falls in 0..720 when typed and is one of the
     * preset values when tapped.
     */
    private int minutes = 0;

    /**
     * Mirrors the stored extra-action flag and is written back on every toggle.
     */
    private boolean extraActionEnabled = false;

    /**
     * Preset tag saved on confirm. Typing never changes it, so a typed length is started while the
     * stored tag still names the last tapped preset.
     */
    private String selectedMinutes = "0";

    public TimerDialog(@NonNull Context context) {
        super(context);
        // Calling this in the constructor means the views and stored selection are in place as
        // soon as the dialog object exists.
        setContentView(R.layout.layout_timer_dialog);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Must come before super.setContentView, since window features can't be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.setContentView(layoutResID);

        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER;
        // The dialog is 90% of the screen width; a 1080 px wide screen gives 972 px.
        attributes.width = (int) (DisplayUtils.getScreenWidth(getContext()) * 0.9f);
        getWindow().setAttributes(attributes);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2a2d33")));


        tagNotOpen = findViewById(R.id.tagNotOpen);
        tagMinutes10 = findViewById(R.id.tagMinutes_10);
        tagMinutes20 = findViewById(R.id.tagMinutes_20);
        tagMinutes30 = findViewById(R.id.tagMinutes_30);
        tagMinutes60 = findViewById(R.id.tagMinutes_60);

        editText = findViewById(R.id.editText);

        extraActionTag = findViewById(R.id.tagExtraAction);

        timeOffLabel = findViewById(R.id.time_off);
        time10Label = findViewById(R.id.time_10);
        time20Label = findViewById(R.id.time_20);
        time30Label = findViewById(R.id.time_30);
        time60Label = findViewById(R.id.time_60);


        loadSettings();

        bindListeners();

    }

    private void loadSettings() {
        // Defaults to tag "0", which is off, when nothing is stored.
        String tag = SettingsStore.getInstance().getString(getContext().getApplicationContext(), "_tag_timer_", "0");

        // The stored choice stays the selection until another row is tapped.
        selectedMinutes = tag;
        updateSelection(tag);


        // The extra action defaults to on when it has never been saved.
        extraActionEnabled = SettingsStore.getInstance().getBoolean(getContext().getApplicationContext(), "_tag_timer_extra_action_", true);
        updateExtraActionTag();
    }

    /**
     * Hides every check mark, then shows one, colors its label A1 and the rest A3, and sets
     * minutes to the tag's number. Any tag outside 0, 10, 20, 30 and 60 falls to the last branch
     * and behaves like off; "45" shows the off mark with minutes 0.
     */
    private void updateSelection(String tag) {
        tagNotOpen.setVisibility(View.GONE);
        tagMinutes10.setVisibility(View.GONE);
        tagMinutes20.setVisibility(View.GONE);
        tagMinutes30.setVisibility(View.GONE);
        tagMinutes60.setVisibility(View.GONE);

        if (tag.equals("0")) {
            minutes = 0;
            tagNotOpen.setVisibility(View.VISIBLE);
            timeOffLabel.setTextColor(getContext().getResources().getColor(R.color.A1));
            time10Label.setTextColor(getContext().getResources().getColor(R.color.A3));
            time20Label.setTextColor(getContext().getResources().getColor(R.color.A3));
            time30Label.setTextColor(getContext().getResources().getColor(R.color.A3));
            time60Label.setTextColor(getContext().getResources().getColor(R.color.A3));
        } else if (tag.equals("10")) {
            minutes = 10;
            tagMinutes10.setVisibility(View.VISIBLE);
            timeOffLabel.setTextColor(getContext().getResources().getColor(R.color.A3));
            time10Label.setTextColor(getContext().getResources().getColor(R.color.A1));
            time20Label.setTextColor(getContext().getResources().getColor(R.color.A3));
            time30Label.setTextColor(getContext().getResources().getColor(R.color.A3));
            time60Label.setTextColor(getContext().getResources().getColor(R.color.A3));
        } else if (tag.equals("20")) {
            minutes = 20;
            tagMinutes20.setVisibility(View.VISIBLE);
            timeOffLabel.setTextColor(getContext().getResources().getColor(R.color.A3));
            time10Label.setTextColor(getContext().getResources().getColor(R.color.A3));
            time20Label.setTextColor(getContext().getResources().getColor(R.color.A1));
            time30Label.setTextColor(getContext().getResources().getColor(R.color.A3));
            time60Label.setTextColor(getContext().getResources().getColor(R.color.A3));
        } else if (tag.equals("30")) {
            minutes = 30;
            tagMinutes30.setVisibility(View.VISIBLE);
            timeOffLabel.setTextColor(getContext().getResources().getColor(R.color.A3));
            time10Label.setTextColor(getContext().getResources().getColor(R.color.A3));
            time20Label.setTextColor(getContext().getResources().getColor(R.color.A3));
            time30Label.setTextColor(getContext().getResources().getColor(R.color.A1));
            time60Label.setTextColor(getContext().getResources().getColor(R.color.A3));
        } else if (tag.equals("60")) {
            minutes = 60;
            tagMinutes60.setVisibility(View.VISIBLE);
            timeOffLabel.setTextColor(getContext().getResources().getColor(R.color.A3));
            time10Label.setTextColor(getContext().getResources().getColor(R.color.A3));
            time20Label.setTextColor(getContext().getResources().getColor(R.color.A3));
            time30Label.setTextColor(getContext().getResources().getColor(R.color.A3));
            time60Label.setTextColor(getContext().getResources().getColor(R.color.A1));
        } else {
            minutes = 0;
            tagNotOpen.setVisibility(View.VISIBLE);
            timeOffLabel.setTextColor(getContext().getResources().getColor(R.color.A1));
            time10Label.setTextColor(getContext().getResources().getColor(R.color.A3));
            time20Label.setTextColor(getContext().getResources().getColor(R.color.A3));
            time30Label.setTextColor(getContext().getResources().getColor(R.color.A3));
            time60Label.setTextColor(getContext().getResources().getColor(R.color.A3));
        }

    }

    private void updateExtraActionTag() {
        extraActionTag.setSelected(extraActionEnabled);
    }

    private void bindListeners() {

        extraActionTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is saved at once, independent of the confirm button.
                extraActionEnabled = !extraActionEnabled;

                updateExtraActionTag();

                SettingsStore.getInstance().put(getContext().getApplicationContext(), "_tag_timer_extra_action_", Boolean.valueOf(extraActionEnabled));
            }
        });

        findViewById(R.id.layoutNotOpen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each preset row sets both the saved tag and, through updateSelection, minutes.
                // It doesn't clear any typed text.
                selectedMinutes = "0";

                updateSelection("0");
            }
        });

        findViewById(R.id.layoutMinutes_10).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedMinutes = "10";
                updateSelection("10");
            }
        });

        findViewById(R.id.layoutMinutes_20).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedMinutes = "20";
                updateSelection("20");
            }
        });

        findViewById(R.id.layoutMinutes_30).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedMinutes = "30";
                updateSelection("30");
            }
        });

        findViewById(R.id.layoutMinutes_60).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedMinutes = "60";
                updateSelection("60");
            }
        });

        // Typed minutes replace minutes without moving the check mark, and a later preset tap
        // replaces them again.
        editText.addTextChangedListener(textWatcher);

        findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves both the stored tag and the timer as they were, even after preset
                // taps.
                TimerDialog.this.dismiss();
            }
        });

        findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tag is written only here, so closing any other way keeps the previous stored
                // tag.
                SettingsStore.getInstance().put(TimerDialog.this.getContext().getApplicationContext(), "_tag_timer_", selectedMinutes);

                // Minutes to milliseconds: 30 gives 1,800,000, and the 720 cap gives 43,200,000,
                // well inside int range.
                SleepTimer.getInstance().setDuration(minutes * 60 * 1000);
                // Started even when minutes is 0, which ends a pending timer.
                SleepTimer.getInstance().start();

                TimerDialog.this.dismiss();
            }
        });

    }

    @Override
    public void dismiss() {
        // Removes the watcher added in bindListeners, so typed text stops changing minutes once
        // the dialog closes.
        if (editText != null && textWatcher != null) {
            editText.removeTextChangedListener(textWatcher);
        }

        super.dismiss();
    }

    /**
     * Only afterTextChanged acts; it turns the field's text into minutes.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s == null) {
                return;
            }
            try {
                if (s.equals("")) {
                    return;
                }
                // Empty text, a lone minus sign or digits beyond int range throw
                // NumberFormatException, which is caught below and leaves minutes at its previous
                // value.
                int value = Integer.valueOf(s.toString());
                // Clamp typed minutes to 0..720
                if (value < 0) {
                    value = 0;
                    // Rewriting the text calls this watcher again with "0", which is in range, so
                    // the nesting stops after one level.
                    editText.setText(0 + "");

                } else if (value > 720) {
                    value = 720;
                    // Typing 900 becomes 720; the nested call sees 720 and leaves the text alone.
                    editText.setText(value + "");
                }
                // Reached for every parsed number, including after clamping.
                minutes = value;
            } catch (NumberFormatException e) {
            }
        }
    };
}

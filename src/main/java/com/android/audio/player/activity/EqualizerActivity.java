/*
 * Lets the user turn audio effects on and off and edit them. The screen has a switch whose state
 * SettingsStore keeps under "_equalizer_", a music-stream volume bar driven through
 * PlayerService.audioManager, dials for bass boost and virtualizer strength, five band seek bars,
 * and a horizontal list of the equalizer's presets. onCreate binds the views and applies the saved
 * switch state to the views and the three effect singletons. It then loads an EqualizerSettings
 * store that every listener edits and onDestroy saves. Band values in the store and on the seek
 * bars are offsets from the lowest band level. loadBands rebuilds them from the live Equalizer
 * whenever a preset is applied or the store fails to load.
 */
package com.android.audio.player.activity;

import android.graphics.Color;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.audio.player.R;
import com.android.audio.player.effect.BassBoostController;
import com.android.audio.player.effect.EqualizerManager;
import com.android.audio.player.effect.VirtualizerController;
import com.android.audio.player.effect.model.EqualizerBand;
import com.android.audio.player.effect.model.EqualizerException;
import com.android.audio.player.effect.model.EqualizerSettings;
import com.android.audio.player.prefs.SettingsStore;
import com.android.audio.player.service.PlayerService;
import com.android.audio.player.view.CrollerView;
import com.android.audio.player.view.ProgressListener;
import com.android.audio.player.view.equalizerSeekbar.CustomEqualizerSeekBar;
import com.android.audio.player.view.equalizerSeekbar.CustomEqualizerSeekBarListener;

import java.util.ArrayList;

public class EqualizerActivity extends AppCompatActivity{

    /**
     * The selected state of this view is the on/off switch shown to the user and mirrors the saved
     * flag.
     */
    private ImageView                   equalizerSwitch;
    private CrollerView                 bassBoostCroller;
    private CrollerView                 virtualizerCroller;
    private TextView                    bassBoostPercent;
    private TextView                    virtualizerPercent;

    /**
     * The five band seek bars and the five tags below are paired by band index 0 to 4 in
     * setupBandSeekBars and loadBands.
     */
    private CustomEqualizerSeekBar      firstBandSeekBar;
    private CustomEqualizerSeekBar      secondBandSeekBar;
    private CustomEqualizerSeekBar      thirdBandSeekBar;
    private CustomEqualizerSeekBar      fourthBandSeekBar;
    private CustomEqualizerSeekBar      fifthBandSeekBar;

    private TextView                    firstBandTag;
    private TextView                    secondBandTag;
    private TextView                    thirdBandTag;
    private TextView                    fourthBandTag;
    private TextView                    fifthBandTag;

    private RecyclerView                presetList;

    private ImageView                   soundLeft;
    private ImageView                   soundRight;

    private SeekBar                     volumeSeekBar;

    /**
     * Created in onCreate after setupEqualizerSwitch. The band listeners and addBand check it for
     * null before writing to it.
     */
    private EqualizerSettings           presetStore      = null;

    /**
     * Public with a single View parameter, the form an XML onClick attribute calls. It only closes
     * the screen.
     */
    public void onBackButton(View view){
        finish();
    }

    /**
     * setContentView must run first, otherwise every lookup returns null.
     */
    private void bindViews(){
        equalizerSwitch       = findViewById(R.id.equalizer_switch);

        bassBoostCroller      = findViewById(R.id.croller_bass_boost);
        virtualizerCroller    = findViewById(R.id.croller_virtualizer);

        bassBoostPercent      = findViewById(R.id.percent_bass_boost);
        virtualizerPercent    = findViewById(R.id.percent_virtualizer);

        firstBandSeekBar      = findViewById(R.id.equalizer_first_brand_seek_bar);
        secondBandSeekBar     = findViewById(R.id.equalizer_second_brand_seek_bar);
        thirdBandSeekBar      = findViewById(R.id.equalizer_third_brand_seek_bar);
        fourthBandSeekBar     = findViewById(R.id.equalizer_fourth_brand_seek_bar);
        fifthBandSeekBar      = findViewById(R.id.equalizer_fifth_brand_seek_bar);

        firstBandTag          = findViewById(R.id.equalizer_first_brand_tag);
        secondBandTag         = findViewById(R.id.equalizer_second_brand_tag);
        thirdBandTag          = findViewById(R.id.equalizer_third_brand_tag);
        fourthBandTag         = findViewById(R.id.equalizer_fourth_brand_tag);
        fifthBandTag          = findViewById(R.id.equalizer_fifth_brand_tag);

        presetList            = findViewById(R.id.recyclerView);
        volumeSeekBar         = findViewById(R.id.seekBar);
        soundLeft             = findViewById(R.id.sound_left);
        soundRight            = findViewById(R.id.sound_right);
    }

    private void setupEqualizerSwitch(){
        // Off unless the flag was saved earlier. PresetAdapter reads the same key to decide on
        // highlighting.
        boolean isSelected = SettingsStore.getInstance().getBoolean(this, "_equalizer_", false);
        equalizerSwitch.setSelected(isSelected);
        // audioManager is a static on PlayerService and may still be null, which leaves the bar at
        // its layout defaults.
        if(PlayerService.audioManager != null){
            volumeSeekBar.setMax(PlayerService.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeSeekBar.setProgress(PlayerService.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
        // Applies the state to the effects as well as the views, so opening this screen re-sends
        // the saved on/off state to bass boost, virtualizer and equalizer.
        applyEqualizerState(isSelected);

        //通过switch的状态切换各控件的选中与可用状态。
        equalizerSwitch.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // A click flips the saved flag, the views and the effects together. The preset
                // list is rebound because its highlight depends on the flag.
                if(equalizerSwitch.isSelected()){
                    SettingsStore.getInstance().put(EqualizerActivity.this, "_equalizer_", false);
                    equalizerSwitch.setSelected(false);
                    applyEqualizerState(false);
                    if(presetList != null){
                        // presetList gets its adapter in setupPresetList, which onCreate runs
                        // before any click can arrive.
                        presetList.getAdapter().notifyDataSetChanged();
                    }
                }else{
                    SettingsStore.getInstance().put(EqualizerActivity.this, "_equalizer_", true);
                    equalizerSwitch.setSelected(true);
                    applyEqualizerState(true);
                    if(presetList != null){
                        presetList.getAdapter().notifyDataSetChanged();
                    }
                }
            }
        });

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar position is written directly as the stream volume, so the bar max must
                // stay equal to getStreamMaxVolume. FLAG_PLAY_SOUND plays the system feedback tone
                // on each change. Without an audioManager, as at setup, the bar sets nothing.
                if(PlayerService.audioManager != null){
                    PlayerService.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), AudioManager.FLAG_PLAY_SOUND);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Lights or dims every control and turns the three effects on or off as one. The volume bar is
     * disabled when off, so volume can only be changed here while effects are on.
     */
    private void applyEqualizerState(boolean isSelected){
        bassBoostCroller.setIsSelectedStatus(isSelected);
        virtualizerCroller.setIsSelectedStatus(isSelected);
        firstBandSeekBar.setCheckedState(isSelected);
        secondBandSeekBar.setCheckedState(isSelected);
        thirdBandSeekBar.setCheckedState(isSelected);
        fourthBandSeekBar.setCheckedState(isSelected);
        fifthBandSeekBar.setCheckedState(isSelected);
        soundLeft.setSelected(isSelected);
        soundRight.setSelected(isSelected);

        // The bar's thumb and track drawables switch between an active look and a closed look.
        if(isSelected){
            volumeSeekBar.setThumb(getResources().getDrawable(R.mipmap.main_play_progress_thumb));
            volumeSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.main_play_seek_bar));
        }else{
            volumeSeekBar.setThumb(getResources().getDrawable(R.mipmap.thumb_close));
            volumeSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.main_play_seek_bar_close));
        }
        volumeSeekBar.setEnabled(isSelected);

        BassBoostController.getInstance().setEnabled(isSelected);
        VirtualizerController.getInstance().setEnabled(isSelected);
        EqualizerManager.getInstance().setEnabled(isSelected);
    }

    private void setupCrollers(){
        // The dial value is shown with a percent sign and stored in presetStore unchanged.
        bassBoostPercent.setText(presetStore.getBassBoost() + "%");
        bassBoostCroller.setProgress(presetStore.getBassBoost());
        bassBoostCroller.setListener(new ProgressListener(){
            @Override
            public void onStartTrackingTouch(int progress) {
            }

            @Override
            public void onStopTrackingTouch(int progress) {
            }

            @Override
            public void onProgressChanged(int progress) {
                bassBoostPercent.setText(progress + "%");
                presetStore.setBassBoost(progress);
                // Percent times 10 gives the strength sent to the effect: a dial at 37 sends 370,
                // and 100 sends 1000, the top of the Android strength range.
                BassBoostController.getInstance().setStrength((short) (progress * 10.0F));
            }
        });

        virtualizerPercent.setText(presetStore.getVirtualizer() + "%");
        virtualizerCroller.setProgress(presetStore.getVirtualizer());
        virtualizerCroller.setListener(new ProgressListener(){
            @Override
            public void onStartTrackingTouch(int progress) {
            }

            @Override
            public void onStopTrackingTouch(int progress) {

            }

            @Override
            public void onProgressChanged(int progress) {
                virtualizerPercent.setText(progress + "%");
                // Same scale as bass boost: 50 sends 500.
                VirtualizerController.getInstance().setStrength((short) (progress * 10.0F));
                presetStore.setVirtualizer(progress);
            }
        });
    }

    private void setupPresetList(){
        // A null or empty saved preset is treated as first use. Preset 0 is applied, the bands are
        // read back from the equalizer, and the name "Normal" is saved and shown as selected.
        String selectedPreset = presetStore.getPreset();
        String outputPreset = presetStore.getPreset();
        if(selectedPreset == null){
            EqualizerManager.getInstance().usePreset((short)0);
            loadBands();
            outputPreset = "Normal";
            presetStore.setPreset("Normal");
        }
        else if(selectedPreset.length() == 0){
            outputPreset = "Normal";
            EqualizerManager.getInstance().usePreset((short)0);
            loadBands();
            presetStore.setPreset("Normal");
        }

        ArrayList<String> presets = new ArrayList<>();
        // Without an Equalizer the list is empty and no preset can be picked.
        if(EqualizerManager.getInstance().getEqualizer() != null){
            // Names are added in index order, so a list position is also the preset index that the
            // adapter later passes to usePreset.
            for(short i = 0; i < EqualizerManager.getInstance().getEqualizer().getNumberOfPresets(); i++){
                presets.add(EqualizerManager.getInstance().getEqualizer().getPresetName(i));
            }
        }

        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // The adapter matches this name against the listed names with equals, so a row is
        // highlighted only when a preset has exactly this name.
        PresetAdapter adapter = new PresetAdapter(presets, outputPreset == null ? "Noraml" : outputPreset);
        presetList.setLayoutManager(manager);
        presetList.setAdapter(adapter);
    }

    /**
     * Bands 0 to 4 are read from the store and shown with their saved label, range and position on
     * the matching bar.
     */
    private void setupBandSeekBars(){
        int bandId;
        for(bandId = 0; bandId < 5; bandId++){
            // A null band leaves its seek bar and tag as laid out, through the check in bindBand.
            final EqualizerBand band = presetStore.getBand(bandId);
            switch (bandId){
                case 0:
                    bindBand(band, bandId, firstBandTag, firstBandSeekBar);
                    break;
                case 1:
                    bindBand(band, bandId, secondBandTag, secondBandSeekBar);
                    break;
                case 2:
                    bindBand(band, bandId, thirdBandTag, thirdBandSeekBar);
                    break;
                case 3:
                    bindBand(band, bandId, fourthBandTag, fourthBandSeekBar);
                    break;
                case 4:
                    bindBand(band, bandId, fifthBandTag, fifthBandSeekBar);
                    break;
            }
        }
    }

    /**
     * The seek bar runs from 0 to band.getMax(). Setting a new listener replaces any earlier one
     * on the same bar, so loadBands can rebind with fresh band objects.
     */
    private void bindBand(final EqualizerBand band, final int index, TextView title, CustomEqualizerSeekBar seekBar){
        if(band == null){
            return;
        }

        title.setText(band.getLabel());
        seekBar.setMax(band.getMax());
        seekBar.setProgress(band.getProgress());
        seekBar.setOnCustomEqualizerSeekBarListener(new CustomEqualizerSeekBarListener(){
            @Override
            public void onStartTrackingTouch() {
            }

            @Override
            public void onStopTrackingTouch(int progress) {
            }

            @Override
            public void onProgressChanged(int progress) {
                if(presetStore != null){
                    // The captured band is updated in place and stored on every move, not only on
                    // release.
                    band.setProgress(progress);
                    presetStore.saveBand(band);
                }
                // the seek bar progress is an offset from the lowest band level
                EqualizerManager.getInstance().setBandLevel((short)index, (short)(band.getLowerLevel() + progress));
            }

            @Override
            public void onProgressConfirmed(int progress) {
                // Stores the value again without sending a level to the equalizer.
                if(presetStore != null){
                    band.setProgress(progress);
                    presetStore.saveBand(band);
                }
            }
        });
    }

    /**
     * Copies the live equalizer's band range, levels and centre frequencies into the seek bars and
     * the store. It does nothing without an Equalizer, and bands past the fifth are ignored.
     */
    private void loadBands(){
        Equalizer equalizer = EqualizerManager.getInstance().getEqualizer();
        if(equalizer == null){
            return;
        }
        // Index 0 of the range is the minimum level and index 1 the maximum, in millibels.
        final short lowerLevel = equalizer.getBandLevelRange()[0];
        final short upperLevel = equalizer.getBandLevelRange()[1];
        final short numberOfBands = equalizer.getNumberOfBands();

        for (short band = 0; band < numberOfBands; band++) {
            // center frequency is reported in milliHertz
            int centerFrequency = equalizer.getCenterFreq(band) / 1000;
            short level = equalizer.getBandLevel(band);

            if (band == 0) {
                addBand(band, lowerLevel, upperLevel, level, formatFrequency(centerFrequency), firstBandTag, firstBandSeekBar);
            } else if (band == 1) {
                addBand(band, lowerLevel, upperLevel, level, formatFrequency(centerFrequency), secondBandTag, secondBandSeekBar);
            } else if (band == 2) {
                addBand(band, lowerLevel, upperLevel, level, formatFrequency(centerFrequency), thirdBandTag, thirdBandSeekBar);
            } else if (band == 3) {
                addBand(band, lowerLevel,upperLevel, level, formatFrequency(centerFrequency), fourthBandTag, fourthBandSeekBar);
            } else if (band == 4) {
                addBand(band, lowerLevel, upperLevel, level, formatFrequency(centerFrequency), fifthBandTag, fifthBandSeekBar);
            }
        }
    }

    /**
     * Builds a fresh band whose bar range is upper minus lower, binds it to its views and saves it
     * in the store.
     */
    private void addBand(int index, short lowerLevel, short upperLevel, int level, String hertz, TextView title, CustomEqualizerSeekBar seekBar){
        EqualizerBand eqBand = new EqualizerBand();
        eqBand.setLowerLevel(lowerLevel);
        eqBand.setUpperLevel(upperLevel);
        // For -1500 to 1500 the bar max is 3000.
        eqBand.setMax(upperLevel - lowerLevel);
        // With that range, level 300 gives 300 + 1500 = 1800 and level -300 gives -300 + 1500 =
        // 1200. For any range symmetric around 0, both branches equal level - lowerLevel.
        eqBand.setProgress(level >= 0 ? level - lowerLevel : level + upperLevel);
        eqBand.setLabel(hertz);
        bindBand(eqBand, index, title, seekBar);
        if(presetStore != null){
            presetStore.saveBand(eqBand);
        }
    }

    /**
     * The int frequency in Hz is widened to float, so each result has a decimal part: 60 gives
     * "60.0Hz", 3600 gives "3.6KHz" and 14000 gives "14.0KHz".
     */
    private String formatFrequency(float centerFrequency) {
        return centerFrequency >= 1000 ? (centerFrequency / 1000) + "KHz" : centerFrequency + "Hz";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        bindViews();
        // Runs before presetStore exists; it only touches views, the volume and the on/off state
        // of the effects.
        setupEqualizerSwitch();
        presetStore = new EqualizerSettings();
        try{
            // If loading fails, loadBands fills the seek bars from the live equalizer and saves
            // each band into the store instead.
            this.presetStore.load(this);
        }catch (EqualizerException ee){
            loadBands();
            ee.printStackTrace();
        }
        // The dials, preset list and band bars all read presetStore, so they must come after the
        // load.
        setupCrollers();
        setupPresetList();
        setupBandSeekBars();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Persists whatever the listeners wrote into the store during this screen's life.
        this.presetStore.save(this);

        // Releases the bitmaps held by the custom dials and seek bars; the views are not used
        // after this.
        bassBoostCroller.recycleBitmaps();
        virtualizerCroller.recycleBitmaps();
        firstBandSeekBar.recycleBitmaps();
        secondBandSeekBar.recycleBitmaps();
        thirdBandSeekBar.recycleBitmaps();
        fourthBandSeekBar.recycleBitmaps();
        fifthBandSeekBar.recycleBitmaps();
    }

    /**
     * Inner class, so it can reach presetStore, loadBands, the activity's resources and the
     * context SettingsStore needs.
     */
    public class PresetAdapter extends RecyclerView.Adapter{

        private ArrayList<String>       presets = new ArrayList<>();
        /**
         * Name of the highlighted preset. Clicks change it, and each row's name is compared with
         * it.
         */
        private String                  selectedPreset;

        class PresetViewHolder extends RecyclerView.ViewHolder{

            TextView label;

            public PresetViewHolder(View view){
                super(view);
                label = view.findViewById(R.id.item);
            }
        }

        public PresetAdapter(ArrayList<String> presets, String selectedPreset){
            this.presets = presets;
            this.selectedPreset = selectedPreset;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.equalizer_item, viewGroup, false);
            return new PresetViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            final PresetViewHolder holder = (PresetViewHolder) viewHolder;
            holder.label.setText(presets.get(position));
            // A row is highlighted only when it is the selected preset and the saved switch is on,
            // so with effects off every preset shows as unselected.
            if(presets.get(position).equals(selectedPreset) &&
                    SettingsStore.getInstance().getBoolean(EqualizerActivity.this, "_equalizer_", false)){
                holder.label.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_back_selected));
                // Dark text on the selected background; the unselected colour is translucent white
                // in #AARRGGBB form.
                holder.label.setTextColor(Color.parseColor("#101010"));
            }else{
                holder.label.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_back_unselected));
                holder.label.setTextColor(Color.parseColor("#96ffffff"));
            }
            // The click uses the position captured at bind time. No code here changes the list
            // after construction.
            holder.itemView.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    // Redraws every row, applies the preset with the same index, stores its name,
                    // and reloads the bands so the seek bars and store show that preset's levels.
                    // This happens even while the switch is off, though then no row is
                    // highlighted.
                    selectedPreset = presets.get(position);
                    notifyDataSetChanged();
                    EqualizerManager.getInstance().usePreset((short)position);
                    presetStore.setPreset(selectedPreset);
                    loadBands();
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list shows no rows.
            return presets == null ? 0 : presets.size();
        }
    }
}

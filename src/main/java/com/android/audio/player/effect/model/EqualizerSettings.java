package com.android.audio.player.effect.model;

import android.content.Context;

import com.android.audio.player.prefs.SettingsStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * What the equalizer screen sets: the preset name, the bass boost and virtualizer percents (0 to
 * 100) and up to five bands, kept as one JSON string under "_equalizer_settings_" in the
 * SettingsStore.
 */
public class EqualizerSettings {
    private static final String KEY = "_equalizer_settings_";

    private String preset = null;
    private int bassBoost = 0;
    private int virtualizer = 0;
    private ArrayList<EqualizerBand> bands = new ArrayList<>();

    /**
     * Replaces all fields with the stored ones. With nothing stored, or with a stored string that
     * can't be read, it throws and leaves the fields as they were.
     */
    public void load(Context context) throws EqualizerException {
        String stored = SettingsStore.getInstance().getString(context, KEY, null);
        if (stored == null) {
            throw new EqualizerException("No equalizer settings stored");
        }
        try {
            JSONObject json = new JSONObject(stored);
            JSONArray array = json.getJSONArray("bands");
            ArrayList<EqualizerBand> storedBands = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                EqualizerBand band = new EqualizerBand();
                band.setLabel(item.getString("label"));
                band.setMax(item.getInt("max"));
                band.setProgress(item.getInt("progress"));
                band.setLowerLevel(item.getInt("lowerLevel"));
                band.setUpperLevel(item.getInt("upperLevel"));
                storedBands.add(band);
            }
            int storedBassBoost = json.getInt("bassBoost");
            int storedVirtualizer = json.getInt("virtualizer");
            // A null preset is saved as a missing key.
            preset = json.optString("preset", null);
            bassBoost = storedBassBoost;
            virtualizer = storedVirtualizer;
            bands = storedBands;
        } catch (JSONException e) {
            throw new EqualizerException("Stored equalizer settings can't be read", e);
        }
    }

    public void save(Context context) {
        try {
            JSONArray array = new JSONArray();
            for (EqualizerBand band : bands) {
                JSONObject item = new JSONObject();
                item.put("label", band.getLabel());
                item.put("max", band.getMax());
                item.put("progress", band.getProgress());
                item.put("lowerLevel", band.getLowerLevel());
                item.put("upperLevel", band.getUpperLevel());
                array.put(item);
            }
            JSONObject json = new JSONObject();
            json.put("preset", preset);
            json.put("bassBoost", bassBoost);
            json.put("virtualizer", virtualizer);
            json.put("bands", array);
            SettingsStore.getInstance().put(context, KEY, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getPreset() {
        return preset;
    }

    public void setPreset(String preset) {
        this.preset = preset;
    }

    public int getBassBoost() {
        return bassBoost;
    }

    public void setBassBoost(int bassBoost) {
        this.bassBoost = bassBoost;
    }

    public int getVirtualizer() {
        return virtualizer;
    }

    public void setVirtualizer(int virtualizer) {
        this.virtualizer = virtualizer;
    }

    /**
     * Bands are kept in the order they were first saved; null where no band is stored at index.
     */
    public EqualizerBand getBand(int index) {
        return index < bands.size() ? bands.get(index) : null;
    }

    /**
     * Replaces the stored band with the same label (centre frequency), or adds the band after the
     * others.
     */
    public void saveBand(EqualizerBand band) {
        for (int i = 0; i < bands.size(); i++) {
            if (bands.get(i).getLabel().equals(band.getLabel())) {
                bands.set(i, band);
                return;
            }
        }
        bands.add(band);
    }
}

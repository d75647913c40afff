package com.android.audio.player.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one settings store: a singleton over the "settings" SharedPreferences. The equalizer
 * screen and the sleep timer both keep their values here.
 */
public class SettingsStore {
    private static final String NAME = "settings";
    private static volatile SettingsStore instance = null;

    private SettingsStore(){}

    public static SettingsStore getInstance(){
        if(instance == null){
            synchronized (SettingsStore.class){
                if(instance == null){
                    instance = new SettingsStore();
                }
            }
        }
        return instance;
    }

    private SharedPreferences preferences(Context context){
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(Context context, String key, boolean defaultValue){
        return preferences(context).getBoolean(key, defaultValue);
    }

    public String getString(Context context, String key, String defaultValue){
        return preferences(context).getString(key, defaultValue);
    }

    /**
     * Stores Boolean and String values; a value of any other type is not stored.
     */
    public void put(Context context, String key, Object value){
        SharedPreferences.Editor editor = preferences(context).edit();
        if(value instanceof Boolean){
            editor.putBoolean(key, (Boolean) value);
        }else if(value instanceof String){
            editor.putString(key, (String) value);
        }
        editor.apply();
    }
}

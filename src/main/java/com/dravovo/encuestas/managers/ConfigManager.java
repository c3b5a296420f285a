/*
 * Keeps app settings in one in-memory key-value map, restored through the Serializer singleton
 * when a saved copy exists and otherwise started empty. add changes only the map; nothing persists
 * until save writes the whole map back. Failures while loading, adding or saving are logged under
 * the config-error tag and are not thrown.
 */
package com.dravovo.encuestas.managers;

import android.util.Log;

import com.dravovo.encuestas.io.Serializer;

import java.util.HashMap;

public class ConfigManager {

    private static ConfigManager instance;
    private HashMap<String, Object> config;
    private Serializer serializer;

    /**
     * If loading throws, config stays null: add then fails and is logged, and get returns null for
     * every key.
     */
    private ConfigManager() {
        try {
            serializer = Serializer.getInstance();
            if(serializer.exists()) {
                config = (HashMap<String, Object>)serializer.deSerialize();
            }else {
                config = new HashMap<String, Object>();
            }
        } catch(Exception exc) {
            Log.e("config-error", "ERROR: " + exc.getMessage());
        }
    }

    /**
     * Synchronized, so threads racing on first use still get one instance and one load.
     */
    public static synchronized ConfigManager getInstance() {
        if(instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public void add(String key, Object object) {
        try {
            config.put(key, object);
        } catch(Exception exc) {
            Log.e("config-error", "ERROR: " + exc.getMessage());
        }
    }

    public void save() {
        try {
            serializer.serialize(config);
        } catch(Exception exc) {
            Log.e("config-error", "ERROR: " + exc.getMessage());
        }
    }

    public Object get(String key) {
        // Gives three outcomes: null when the map never loaded, an empty string when the key is
        // absent or maps to null, and otherwise the stored value.
        return  config == null ? null :
                config.get(key) == null ? "" : config.get(key);
    }



}

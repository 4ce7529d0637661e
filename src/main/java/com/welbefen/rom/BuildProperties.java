/*
 * Loads the key-value pairs of build.prop from the Android system root directory into a Properties
 * object once, and serves lookups over them through a lazily created single instance. toJson and
 * toString render the whole set as a JSON object.
 */
package com.welbefen.rom;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BuildProperties {
    
    private static BuildProperties instance = null;
    
    private Properties properties = new Properties();
    
    /**
     * If the constructor throws, instance stays null, so a later call tries reading the file
     * again.
     */
    public static BuildProperties getInstance() throws IOException {
        if (instance == null) {
            instance = new BuildProperties();
        }
        return instance;
    }
    
    private BuildProperties() throws IOException {
        FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
        try {
            properties.load(in);
        } finally {
            // The finally block closes the stream whether or not load fails, and a failing load
            // still propagates its IOException to getInstance.
            in.close();
        }
    }
    
    public boolean hasKey(Object key) {
        return properties.containsKey(key);
    }
    
    public boolean hasValue(Object value) {
        return properties.containsValue(value);
    }
    
    public String getProperty(String name) {
        return properties.getProperty(name);
    }
    
    public String getProperty(String name, String defaultValue) {
        return properties.getProperty(name, defaultValue);
    }
    
    public Set<Map.Entry<Object, Object>> entries() {
        return properties.entrySet();
    }
    
    public boolean isEmpty() {
        return properties.isEmpty();
    }
    
    public Enumeration keyEnumeration() {
        return properties.keys();
    }
    
    public Set keys() {
        return properties.keySet();
    }
    
    public int size() {
        return properties.size();
    }
    
    public Collection values() {
        return properties.values();
    }

    public String toJson() {
        String jsonStr = null;
        JSONObject json;
        try {
            json = new JSONObject();
            Enumeration enumeration = keyEnumeration();
            while(enumeration.hasMoreElements()) {
                // The cast holds for keys produced by Properties.load, which stores keys as
                // Strings. Key order follows the Hashtable enumeration, not the order of lines in
                // the file.
                String key = (String)enumeration.nextElement();
                json.put(key, getProperty(key));
            }
            jsonStr = json.toString();
        } catch (JSONException e) {
           e.printStackTrace();
        }
        // This is null when JSONObject rejects an entry, and toString then falls back to
        // Object.toString. Example: a file holding ro.a=1 yields {"ro.a":"1"}.
        return jsonStr;
    }

    @Override
    public String toString() {
        String json = toJson();
        return json == null ? super.toString() : json;
    }
}

/*
 * Event carrying a string-to-string config map, plus constant keys for the news update time and
 * for the college, teacher and credit store entries, covering URL, show status and the teacher
 * rate. The map comes from the one-argument constructor or setConfig; the no-argument constructor
 * leaves it null.
 */
package com.melsanor.qbank.bean.event;

import java.util.Map;

public class ConfigEvent {

    /**
     * Key constants are looked up in the config map as they stand, so their exact text and case
     * matter.
     */
    public static final String KEY_NEWS_UPDATETIME = "updateTime";

    public static final String KEY_COLLEGE_URL = "College_url";
    public static final String KEY_COLLEGE_SHOW = "College_showStatus";

    public static final String KEY_TEACHER_URL = "teacher_url";
    public static final String KEY_TEACHER_SHOW = "teacher_showStatus";
    public static final String KEY_TEACHER_RATE = "teacher_correctRate";

    public static final String KEY_CREDITSTORE_URL = "creditStore_url";
    public static final String KEY_CREDIT_SHOW = "creditStore_showStatus";

    /**
     * Stored by reference.
     */
    private Map<String,String> config;

    public ConfigEvent(){}

    public ConfigEvent(Map<String,String> map){
        this.config = map;
    }

    public Map<String,String> getConfig(){
        return config;
    }

    public void setConfig(Map<String, String> config) {
        this.config = config;
    }

    @Override
    public String toString() {
        // Throws NullPointerException if no map has been set, since config is dereferenced
        // directly.
        return "ConfigEvent{" +
                "config=" + config.toString() +
                '}';
    }
}

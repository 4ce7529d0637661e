/*
 * Serializable bean holding a boolean need flag and an int config, read and written only through
 * unvalidated getters and setters.
 */
package com.melsanor.qbank.bean;

import java.io.Serializable;

public class LearnPlanState implements Serializable {

    boolean need;

    /**
     * Defaults to 0 until setConfig is called.
     */
    int config;

    public boolean isNeed() {
        return need;
    }

    public void setNeed(boolean need) {
        this.need = need;
    }

    public int getConfig() {
        return config;
    }

    public void setConfig(int config) {
        this.config = config;
    }
}

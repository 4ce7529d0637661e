package com.melsanor.qbank.bean;

import java.io.Serializable;

/**
 * The study-plan reminder switch: config 1 on, 0 off.
 */
public class TrainingPlanState implements Serializable {
    int config;

    public TrainingPlanState() {
    }

    public int getConfig() {
        return config;
    }

    public void setConfig(int config) {
        this.config = config;
    }
}

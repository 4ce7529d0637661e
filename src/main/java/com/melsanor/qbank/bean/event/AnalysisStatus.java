/*
 * Event carrying a show flag, built from a boolean or from text.
 */
package com.melsanor.qbank.bean.event;

public class AnalysisStatus {
    public  boolean show;

    public AnalysisStatus(boolean show){
        this.show = show;
    }

    /**
     * Boolean.valueOf gives true only for "true" in any case; null or other text gives false.
     */
    public AnalysisStatus(String show) {
        this.show = Boolean.valueOf(show);
    }
}

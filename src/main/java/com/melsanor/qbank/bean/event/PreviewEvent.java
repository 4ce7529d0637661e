package com.melsanor.qbank.bean.event;

/**
 * Asks the current screen to preview the image at url.
 */
public class PreviewEvent {
    private String url;

    public PreviewEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}

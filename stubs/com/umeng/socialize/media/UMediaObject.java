// Stand-in for Umeng share's UMediaObject: not the SDK itself. The base of the shareable media;
// since nothing is shared, the title, description and thumbnail are only accepted.
package com.umeng.socialize.media;

public abstract class UMediaObject {

    public void setTitle(String title) {
    }

    public void setDescription(String description) {
    }

    public void setThumb(UMImage thumb) {
    }

    /** What the media points at (a URL, a file path or a resource). */
    public abstract String toUrl();
}

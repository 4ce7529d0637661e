// Stand-in for Umeng share's UMImage (an image to share: a resource, a URL or a file): not the SDK itself.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage extends UMediaObject {
    private final String source;

    public UMImage(Context context, int resourceId) {
        source = "android.resource://" + context.getPackageName() + "/" + resourceId;
    }

    public UMImage(Context context, String url) {
        source = url;
    }

    public UMImage(Context context, File file) {
        source = file.getAbsolutePath();
    }

    @Override
    public String toUrl() {
        return source;
    }
}

// Stand-in for Umeng share's UMWeb (a web page to share): not the SDK itself.
package com.umeng.socialize.media;

public class UMWeb extends UMediaObject {
    private final String url;

    public UMWeb(String url) {
        this.url = url;
    }

    @Override
    public String toUrl() {
        return url;
    }
}

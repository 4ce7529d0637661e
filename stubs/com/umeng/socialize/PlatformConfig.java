// Stand-in for Umeng share's PlatformConfig: not the SDK itself. A plain stand-in; the keys it is
// given are not used, since nothing is shared anywhere.
package com.umeng.socialize;

public class PlatformConfig {
    private PlatformConfig() {
    }

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}

// Stand-in for Umeng share's Config: not the SDK itself.
package com.umeng.socialize;

public class Config {
    /** Whether a missing client app sends the user to the app store (unused by the stand-in). */
    public static boolean isJumptoAppStore = false;

    private Config() {
    }
}

// Stand-in for Umeng share's WeChat callback screen: not the SDK itself. WeChat never calls back
// here (nothing is shared), so the screen just closes if opened.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

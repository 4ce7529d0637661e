// Stand-in for Umeng share's SHARE_MEDIA platforms: not the SDK itself.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}

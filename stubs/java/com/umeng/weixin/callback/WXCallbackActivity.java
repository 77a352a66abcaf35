package com.umeng.weixin.callback;

import android.app.Activity;

/**
 * Stand-in for umeng's WeChat callback screen (not served; WeChat starts it after a share or
 * login to hand the answer back). The stand-in WeChat answers through umeng's listeners directly
 * (see com.umeng.socialize.PlatformApps), so the screen has nothing to pass on and only closes
 * itself.
 */
public class WXCallbackActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        finish();
    }
}

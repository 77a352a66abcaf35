package com.umeng.weixin.callback;

import android.app.Activity;

/**
 * Stand-in for umeng's WeChat callback screen (not served; WeChat starts it after a share or
 * login). Without WeChat on the phone nothing starts it, so it only closes itself.
 */
public class WXCallbackActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        finish();
    }
}

/*
 * Empty subclass; all behaviour is inherited from the Umeng WeChat callback activity.
 */
package com.lanlevan.f4plus.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{}

/*
 * Empty subclass that receives WeChat callbacks, leaving all handling to WXCallbackActivity.
 */
package com.garvinor.longnan.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}

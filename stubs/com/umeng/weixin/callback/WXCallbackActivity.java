/** Stand-in for the Umeng social SDK's WeChat callback screen (not available here): a plain empty Activity. */
package com.umeng.weixin.callback;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}

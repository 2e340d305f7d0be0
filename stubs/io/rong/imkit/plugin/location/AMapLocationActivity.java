/** Stand-in for the RongCloud IM kit's location picker screen (not available here): a plain empty Activity. */
package io.rong.imkit.plugin.location;

import android.app.Activity;

public class AMapLocationActivity extends Activity {
}

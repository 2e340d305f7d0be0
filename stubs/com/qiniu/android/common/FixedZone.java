/** Stand-in for the QiNiu upload SDK's FixedZone (not available here): the storage region; the stand-in uploads to the app's server stand-in whatever the zone. */
package com.qiniu.android.common;

public class FixedZone {
    public static final FixedZone httpsAutoZone = new FixedZone();
}

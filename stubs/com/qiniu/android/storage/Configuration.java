/** Stand-in for the QiNiu upload SDK's Configuration (not available here): upload settings made by its Builder. */
package com.qiniu.android.storage;

import com.qiniu.android.common.FixedZone;

public class Configuration {
    public final FixedZone zone;

    private Configuration(Builder builder) {
        zone = builder.mZone;
    }

    public static class Builder {
        private FixedZone mZone = FixedZone.httpsAutoZone;

        public Builder zone(FixedZone zone) {
            mZone = zone;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}

/*
 * Plain stand-in for Fabric (crash reporting; not served by any registry here): Builder(...).kits(...)
 * .build() collects the kits and with(...) starts them.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static class Builder {

        private final Context mContext;
        private Kit[] mKits = new Kit[0];

        public Builder(Context context) {
            mContext = context.getApplicationContext();
        }

        public Builder kits(Kit... kits) {
            mKits = kits;
            return this;
        }

        public Fabric build() {
            return new Fabric(mContext, mKits);
        }
    }

    private final Context mContext;
    private final Kit[] mKits;

    private Fabric(Context context, Kit[] kits) {
        mContext = context;
        mKits = kits;
    }

    public static Fabric with(Fabric fabric) {
        for (Kit kit : fabric.mKits) {
            kit.onStart(fabric.mContext);
        }
        return fabric;
    }
}

package com.zalbeno.prm.go.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * RxJava probes android.os.Build through the JVM's system class loader, outside Robolectric's
 * sandbox, where that class cannot initialize (its natives are the sandbox's); the probe is
 * skipped, so RxJava runs as on a plain JVM.
 */
@Implements(className = "rx.internal.util.PlatformDependent", isInAndroidSdk = false)
public class ShadowPlatformDependent {

    @Implementation
    protected static void __staticInitializer__() {
    }
}

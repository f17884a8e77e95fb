package com.zalbeno.prm.go.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * RxJava looks for android.os.Build through the JVM's system class loader, where the platform
 * can't initialize (its natives live in Robolectric's sandbox): it gets the sandbox's loader, as
 * on a device, where the system loader holds the platform.
 */
@Implements(className = "rx.internal.util.PlatformDependent", isInAndroidSdk = false)
public class ShadowRxPlatform {

    @Implementation
    protected static ClassLoader getSystemClassLoader() {
        return ShadowRxPlatform.class.getClassLoader();
    }
}

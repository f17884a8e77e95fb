/*
 * Registers for push messages through DhGcmUtils inside the Robolectric application context. It
 * then checks that the registration id ends up in the app's shared preferences. PushRegistration
 * supplies the sender id and acts as its own registering listener: the background callback stores
 * whatever id it is given. The test starts with no id stored, so the stored value can only come
 * from register().
 */
package com.zalbeno.prm.go.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixlato.lib.component.gcm.DhGcmUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Registering for push messages through the component library, as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** An example caller: its sender id, and the id GCM gives it kept for later starts. */
    static class PushRegistration extends DhGcmUtils implements DhGcmUtils.OnGcmRegisteringListener {
        PushRegistration(Context context) {
            super(context);
            // Setting itself as the listener makes the library call onGcmRegisteringInBackground
            // on this object while registering.
            setOnGcmRegisteringListener(this);
        }

        @Override
        public String[] getSenderIds() {
            return new String[]{"318227403519"};
        }

        @Override
        public boolean onGcmRegisteringInBackground(String regId) {
            // The id is saved through the library's own setter, so the static getRegistrationId
            // can read it back later.
            setRegistrationId(mContext, regId);
            return true;
        }

        @Override
        public void onGcmRegistered(boolean success) {
        }
    }

    @Test
    public void theRegistrationIdIsKeptInThePreferences() {
        Context app = RuntimeEnvironment.getApplication();
        // No id is stored before registering.
        assertEquals("", DhGcmUtils.getRegistrationId(app));
        assertTrue(new PushRegistration(app).register());
        String id = DhGcmUtils.getRegistrationId(app);
        assertFalse(id.isEmpty());
        // Reading the "gcm_prefs" file directly shows that getRegistrationId returns the value
        // kept under "gcm_registration_id".
        assertEquals(id, app.getSharedPreferences("gcm_prefs", Context.MODE_PRIVATE).getString("gcm_registration_id", null));
    }
}

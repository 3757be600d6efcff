/*
 * Checks the two guard errors of SybeZa, and that clearViewAndData ignores ids that are empty,
 * non-numeric or zero.
 */
package com.jalnelix.android.lib.sybeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.content.ContextWrapper;

import com.jalnelix.android.lib.sybeza.example.ExampleActivity;

import org.junit.Test;

import java.lang.reflect.Field;

public class SybeZaErrorPathsTest extends SybeZaTestBase {

    @Test
    public void initNeedsAnApplicationAndDelegateNeedsInit() throws Exception {
        try {
            // Even a wrapper around the application is rejected with IllegalArgumentException.
            SybeZa.INSTANCE.init(new ContextWrapper(app));
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("the context must be application", expected.getMessage());
        }
        // The delegate field is set to null by reflection so SybeZa looks uninitialised, and it is
        // restored in finally. The base @After calls getDelegate, which would throw this same
        // error if the field stayed null.
        Field delegate = SybeZa.class.getDeclaredField("delegate");
        delegate.setAccessible(true);
        Object started = delegate.get(SybeZa.INSTANCE);
        delegate.set(SybeZa.INSTANCE, null);
        try {
            assertFalse(SybeZa.INSTANCE.hasInit());
            SybeZa.INSTANCE.getDelegate();
            fail();
        } catch (RuntimeException expected) {
            assertEquals("Must init SybeZa first", expected.getMessage());
        } finally {
            delegate.set(SybeZa.INSTANCE, started);
        }
    }

    @Test
    public void clearViewAndDataIgnoresEmptyNonNumericAndZeroIds() {
        ExampleActivity activity = start();
        SybeZa.INSTANCE.showTrickUrl(activity, "https://x.com/0");
        // None of these ids may remove an overlay that was opened without an actId.
        for (String bad : new String[]{null, "", "abc", "0"}) {
            SybeZa.INSTANCE.clearViewAndData(bad, activity);
        }
        assertNotNull(web(activity));
    }
}

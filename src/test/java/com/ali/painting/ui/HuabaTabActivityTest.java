/*
 * Checks that HuabaTabActivity only redirects: once set up, it starts HuabaLogin with
 * FLAG_ACTIVITY_CLEAR_TOP and finishes itself.
 */
package com.ali.painting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HuabaTabActivityTest {

    @Test
    public void opensTheMainScreenInsteadOfItself() {
        HuabaTabActivity tab = Robolectric.buildActivity(HuabaTabActivity.class).setup().get();
        Intent next = shadowOf(tab).getNextStartedActivity();
        assertEquals("com.ali.painting.ui.HuabaLogin", next.getComponent().getClassName());
        // The flag is checked with a mask, so other flags on the intent do not affect the result.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(tab.isFinishing());
    }
}

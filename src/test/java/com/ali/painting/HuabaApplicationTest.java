/*
 * Checks what starting the application leaves behind under Robolectric: the shared brush defaults
 * in RecordPaintInstance, the screen size kept on HuabaApplication with its shorter side as width,
 * and the account flag read from the HuabaApplication.mSettings preferences.
 */
package com.ali.painting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.ali.painting.mode.RecordPaintInstance;

@RunWith(RobolectricTestRunner.class)
public class HuabaApplicationTest {

    @Test
    public void startSetsBrushDefaultsAndScreenSize() {
        HuabaApplication app = (HuabaApplication) RuntimeEnvironment.getApplication();
        assertEquals(255, RecordPaintInstance.getInstance().alpha);
        assertEquals(4, RecordPaintInstance.getInstance().size);
        // 0xFF000000 is an ARGB int with full alpha and zero red, green and blue, which is opaque
        // black.
        assertEquals(0xFF000000, RecordPaintInstance.getInstance().color);
        assertTrue(HuabaApplication.getmScreenWidth() > 0);
        // The default portrait configuration has its width no larger than its height, so "at most"
        // is enough here.
        assertTrue(HuabaApplication.getmScreenWidth() <= HuabaApplication.getmScreenHeight());
        // Fresh preferences hold neither account key, so the flag starts false.
        assertFalse(app.isAccountConfigured());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void landscapeDisplayKeepsShorterSideAsWidth() {
        // The call is needed only so the application is created under the landscape qualifiers;
        // its result is not used.
        RuntimeEnvironment.getApplication();
        // This is a strict comparison: in a 640 by 360 landscape configuration the stored width is
        // still the shorter side.
        assertTrue(HuabaApplication.getmScreenWidth() < HuabaApplication.getmScreenHeight());
    }

    @Test
    public void accountFlagFollowsBothPreferenceKeys() {
        HuabaApplication app = (HuabaApplication) RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the check on the next line sees the value.
        HuabaApplication.mSettings.edit().putString(HuabaApplication.ACCOUNT_USERNAME_KEY, "tom").commit();
        // A username on its own does not set the flag.
        assertFalse(app.isAccountConfigured());
        HuabaApplication.mSettings.edit().putString(HuabaApplication.ACCOUNT_PASSWORD_KEY, "secret").commit();
        assertTrue(app.isAccountConfigured());
        // An empty username counts as missing even though the password is still stored.
        HuabaApplication.mSettings.edit().putString(HuabaApplication.ACCOUNT_USERNAME_KEY, "").commit();
        assertFalse(app.isAccountConfigured());
    }
}

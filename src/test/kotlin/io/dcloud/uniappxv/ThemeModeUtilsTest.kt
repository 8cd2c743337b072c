/*
 * Checks how ThemeModeUtils resolves and saves a per-app theme mode in SharedPreferences. A saved
 * mode of -1, 0 or 1 wins. An unknown saved value is dropped in favour of the older key or the
 * default. Saving moves the mode to the newer key.
 */
package io.dcloud.uniappxv

import io.dcloud.uniappxv.utils.SPUtil
import io.dcloud.uniappxv.utils.ThemeModeUtils
import io.dcloud.uts.UTSAndroid
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ThemeModeUtilsTest {
    @Before
    fun host() {
        // SPUtil reads and writes nothing without an app context, so the context has to be set
        // before each test.
        UTSAndroid.context = RuntimeEnvironment.getApplication()
    }

    @Test
    fun resolvesSavedLegacyAndDefaultModes() {
        for (mode in -1..1) {
            SPUtil.put("a__appThemeMode", mode)
            assertEquals(mode, ThemeModeUtils.resolveThemeMode("a", "1"))
        }
        // another saved int is removed and the older key is used
        SPUtil.put("b__appThemeMode", 7)
        SPUtil.put("b__appTheme", 0)
        assertEquals(0, ThemeModeUtils.resolveThemeMode("b", "1"))
        // The older value has moved to the newer key, and the older key has been removed.
        assertEquals(0, SPUtil.getInt("b__appThemeMode"))
        assertNull(SPUtil.get("b__appTheme"))
        // With 5 saved and no older key, the default "-1" is used and the bad value is removed.
        SPUtil.put("c__appThemeMode", 5)
        assertEquals(-1, ThemeModeUtils.resolveThemeMode("c", "-1"))
        assertNull(SPUtil.get("c__appThemeMode"))
        // A default that is not a number resolves to 1.
        assertEquals(1, ThemeModeUtils.resolveThemeMode("d", "dark"))
    }

    @Test
    fun savesOnlyKnownModes() {
        SPUtil.put("e__appTheme", 0)
        // Saving a known mode also removes the older key.
        ThemeModeUtils.saveThemeMode("e", -1)
        assertEquals(-1, SPUtil.getInt("e__appThemeMode"))
        assertNull(SPUtil.get("e__appTheme"))
        // 2 is not a known mode, so it is not saved, and -1 stays.
        ThemeModeUtils.saveThemeMode("e", 2)
        assertEquals(-1, ThemeModeUtils.resolveThemeMode("e", "1"))
    }
}

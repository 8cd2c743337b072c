/*
 * Stores and reads a per-prefix theme mode in SPUtil storage, where only -1, 0 or 1 count as
 * valid. resolveThemeMode tries the mode key first, then moves a value found under the legacy key,
 * then parses the default, and finally returns 1.
 */
package io.dcloud.uniappxv.utils

import io.dcloud.uniappxv.ThemeParser

object ThemeModeUtils {

    fun resolveThemeMode(prefix: String, defaultValue: String): Int {
        val modeKey = prefix + "__appThemeMode"
        val savedMode = SPUtil.getInt(modeKey)
        // An out-of-range saved value, such as 5, is deleted so that the later fallbacks decide
        // the result.
        if (savedMode != null) {
            if (savedMode == -1 || savedMode == 0 || savedMode == 1) {
                return savedMode
            }
            SPUtil.remove(modeKey)
        }

        // Migrate a value stored under the older key to the mode key
        val themeKey = prefix + "__appTheme"
        val legacyTheme = ThemeParser.parseInt(SPUtil.get(themeKey))
        if (legacyTheme != null) {
            // The legacy key is removed only after a successful write, but the legacy value is
            // returned either way.
            if (SPUtil.put(modeKey, legacyTheme)) {
                SPUtil.remove(themeKey)
            }
            return legacyTheme
        }

        val defaultTheme = ThemeParser.parseInt(defaultValue)
        if (defaultTheme != null) {
            return defaultTheme
        }

        return 1
    }

    fun saveThemeMode(prefix: String, mode: Int) {
        // Any other value is ignored without a write.
        if (mode == -1 || mode == 0 || mode == 1) {
            val modeKey = prefix + "__appThemeMode"
            if (SPUtil.put(modeKey, mode)) {
                SPUtil.remove(prefix + "__appTheme")
            }
        }
    }
}

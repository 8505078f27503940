package com.lordavia.audiofitplus;

/**
 * Build-wide switches.
 */
public class AppConfig {
    /**
     * False in release builds. The mixer reads it as the default of its pad-lock preference.
     */
    public static final boolean isDebug = false;
}

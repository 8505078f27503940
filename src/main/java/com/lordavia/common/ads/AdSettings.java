/*
 * Lazily created singleton whose configure method does nothing with its debug flag or context.
 */
package com.lordavia.common.ads;

import android.content.Context;

/**
 * 广告配置
 */
public class
AdSettings {
    private static AdSettings instance;

    private AdSettings() {
    }

    public static final synchronized AdSettings getInstance() {
        if (instance == null) {
            instance = new AdSettings();
        }
        return instance;
    }

    public void configure(boolean isDebug, Context context) {
        // 暂无需要配置的内容
    }
}

/*
 * Static helpers that return fixed timeouts of 5 and 10 seconds, a 15-minute cache lifetime and a
 * compact timestamp formatter, plus a setter for a configuration's color mode.
 */
package com.zalraria.magbear.service;

import android.content.res.Configuration;

import java.time.Duration;
import java.time.format.DateTimeFormatter;

public abstract class AppUtils {

    public static Duration shortTimeout() {
        return Duration.ofSeconds(5);
    }

    public static Duration mediumTimeout() {
        return Duration.ofSeconds(10);
    }

    public static void setColorMode(Configuration config, int colorMode) {
        config.colorMode = colorMode;
    }

    public static Duration cacheDuration() {
        return Duration.ofMinutes(15);
    }

    public static void buildMaxDuration() {
        Duration.ofMillis(6553600L);

    }

    public static DateTimeFormatter dateFormatter() {
        // Formats as fourteen digits with no separators, with the year first and hours on the
        // 24-hour clock.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
        return formatter;
    }

}

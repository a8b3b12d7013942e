/*
 * Holds the image and video MIME types treated as supported, seeded from ConstLegacy's lists, and
 * lets callers switch some off. Each setIgnored call rebuilds its set from the full list before
 * removing entries, so formats ignored in earlier calls do not stay removed.
 */
package com.netease.ntunisdk.piclib.utils;

import com.netease.ntunisdk.piclib.constant.ConstLegacy;

import java.util.HashSet;
import java.util.List;

public class FormatUtil {

    private static HashSet<String> oriImageFormats = new HashSet<>(ConstLegacy.SUPPORT_IMAGE);
    private static HashSet<String> oriVideoFormats = new HashSet<>(ConstLegacy.SUPPORT_VIDEO);

    public static void setIgnoredImageFormat(List<String> ignoredImageFormat) {
        oriImageFormats = new HashSet<>(ConstLegacy.SUPPORT_IMAGE);
        // Names not in the set are skipped; a null list throws.
        for (String s : ignoredImageFormat){
            oriImageFormats.remove(s);
        }
    }

    public static void setIgnoredVideoFormat(List<String> ignoredVideoFormat) {
        oriVideoFormats = new HashSet<>(ConstLegacy.SUPPORT_VIDEO);
        for (String s : ignoredVideoFormat){
            oriVideoFormats.remove(s);
        }
    }


    public static boolean isSupportedImageFormat(String mime) {
        // Exact, case-sensitive lookup; null returns false.
        return oriImageFormats.contains(mime);
    }

    public static boolean isSupportedVideoFormat(String mime) {
        return oriVideoFormats.contains(mime);
    }
}

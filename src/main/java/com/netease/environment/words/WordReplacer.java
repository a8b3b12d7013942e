/*
 * Masks the parts of a sentence that the loaded regex patterns hit in a paired string, format,
 * which must have the same number of code points, and returns an encoded result. Every pattern
 * from PatternLoader runs against format and marks the chars it matches. Those marks are then
 * mapped by code point onto the original sentence, where each run of hits becomes a single mask
 * value. Each outcome goes through ResultBuilder with a status code and a tag from R_1 to R_6, and
 * the thread's interrupt flag is polled so the work can stop early.
 */
package com.netease.environment.words;

import android.content.Context;

import com.netease.environment.config.EnvConfig;
import com.netease.environment.config.ErrorReporter;
import com.netease.environment.rules.PatternLoader;
import com.netease.environment.regex.Matcher;
import com.netease.environment.regex.Pattern;
import com.netease.environment.text.Codec;
import com.netease.environment.text.Logger;
import com.netease.environment.text.ResultBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class WordReplacer {
    private static final String TAG = "c";

    /**
     * Code point i of format decides whether code point i of sentence is masked, so the two are
     * only compared after sentence is normalized (when user notify is enabled).
     */
    public static String replaceWords(Context context, String sentence, String format) {
        String source = sentence;
        // 正常情况下走这里的fastmode
        // 先对输入进行转换，再按代码点比较长度
        if (EnvConfig.isUserNotifyEnabled()) {
            source = Codec.normalize(sentence);
        }
        int l1 = source.length();
        int l1CodePoint = Character.codePointCount(source, 0, l1);
        int l2 = format.length();
        int l2CodePoint = Character.codePointCount(format, 0, l2);
        if (l1CodePoint != l2CodePoint) {
            Logger.debug(TAG, "source length:" + l1CodePoint + " format length:" + l2CodePoint);
            String maskValue = EnvConfig.getMaskValue();
            return ResultBuilder.build(206, maskValue, new ArrayList<String>(), "R_1");
        }
        try {

            Logger.debug(TAG, "replace words fast mode");
            // Thread.interrupted() also clears the interrupt flag, so a caller that interrupts to
            // enforce a timeout gets status 100 rather than an exception.
            if (Thread.interrupted()) {
                return ResultBuilder.build(100, "time out", "-1", "R_6");
            }
            Map<String, Pattern> patternMap = PatternLoader.loadPatterns(context);
            // One slot per UTF-16 char of format. Marks from all patterns are merged here, so
            // overlapping matches need no special handling.
            int[] replacement = new int[l2];// 默认值为0
            List<String> removed = new ArrayList<>();
            // 1.遍历pattern
            // 2.进行Matcher
            // 3.将相应的start end区间标记到replacement中
            for (Map.Entry<String, Pattern> entry : patternMap.entrySet()) {
                String key = "";
                try {
                    // The key is read first so that the catch block can name the failing pattern;
                    // if reading it fails, the key stays empty.
                    key = entry.getKey();
                    Pattern pattern = entry.getValue();
                    Matcher matcher;
                    boolean hasContent = false;

                    if (!EnvConfig.isOfflineMode()) {// 在线模式
                        matcher = pattern.matcher(format);
                        while (matcher.find()) {
                            hasContent = true;
                            int start = matcher.start();
                            int end = matcher.end();
                            String temp = matcher.group();
                            Logger.debug(TAG, "jdk the regex " + key + " matches " + temp + " at " + start
                                    + " to " + end);
                            // Empty matches and ranges outside 0..l2 are skipped, so replacement
                            // is never indexed out of bounds.
                            if (start >= 0 && end > start && l2 >= end) {
                                for (int j = start; j < end; j++) {
                                    replacement[j] = 1;
                                }
                            }
                            if (Thread.interrupted()) {
                                return ResultBuilder.build(100, "time out", "-1", "R_2");
                            }

                        }
                    } else {// 离线模式 走pcre
                        List<Matcher> jitMatchers = pattern.matchers(format);
                        if (jitMatchers != null && jitMatchers.size() > 0) {
                            hasContent = true;
                            for (Matcher m : jitMatchers) {
                                int start = m.start();
                                int end = m.end();
                                String temp = m.group();
                                Logger.debug(TAG, "pcre the regex " + key + " matches " + temp + " at " + start
                                        + " to " + end);
                                // The same bounds rule applies as in the online branch.
                                if (start >= 0 && end > start && l2 >= end) {
                                    for (int j = start; j < end; j++) {
                                        replacement[j] = 1;
                                    }
                                }
                                if (Thread.interrupted()) {
                                    return ResultBuilder.build(100, "time out", "-1", "R_2");
                                }
                            }
                        }
                    }
                    if (hasContent) {
                        removed.add(key);// 只上报命中项
                    }
                } catch (Exception e) {// 屏蔽单项正则错误
                    Logger.error(TAG, "exception when run in replace words, pattern key: " + key + " content: " + format + " and exception:" + e);
                }
            }

            StringBuilder builder = new StringBuilder();
            // Translates char marks in format into code point marks. Only the mark on the first
            // char of each code point is read.
            int[] tmpReplacement = new int[l2CodePoint];// 默认值为0
            int last = 0;
            // cursor walks format and last walks sentence, both counted in chars. Each advances by
            // its own charCount, so surrogate pairs may fall at different char offsets in the two
            // strings.
            int cursor = 0;
            char[] tmpLiteral = sentence.toCharArray();

            for (int i = 0; i < l2CodePoint; i++) {
                int t1 = Character.codePointAt(format, cursor);
                int l3 = Character.charCount(t1);
                if (replacement[cursor] == 1 && t1 == Character.codePointAt(format, cursor)) {
                    tmpReplacement[i] = 1;
                }
                cursor += l3;
                int t2 = Character.codePointAt(sentence, last);
                int l4 = Character.charCount(t2);
                if (tmpReplacement[i] == 1) {
                    // 连续命中的字符只替换为一个掩码
                    if (last == 0 || last > 0 && tmpReplacement[i - 1] == 0) {
                        String maskValue = EnvConfig.getMaskValue();
                        builder.append(maskValue);
                    }
                } else {
                    // Unmasked code points are copied from the original sentence, not from the
                    // normalized source.
                    builder.append(String.valueOf(Arrays.copyOfRange(tmpLiteral, last, last + l4)));
                }
                last += l4;
            }
            String result = builder.toString();
            // A changed string returns 206 with the keys of the patterns that hit; an unchanged
            // one returns 200 and pass.
            if (!sentence.equals(result)) {
                return ResultBuilder.build(206, result, removed, "R_3");
            } else {
                return ResultBuilder.build(200, "pass", "-1", "R_4");
            }
        } catch (Exception o) {

            // 上报e
            ErrorReporter.report(o, "fast");
            Logger.error(TAG, "exception when run in replace words fast mode\uff0cexception:" + o.toString());
            return ResultBuilder.build(o, "R_5");
        }
    }
}

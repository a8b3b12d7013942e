/*
 * UI languages, each with an int value and a language code returned by toString. Values run from
 * -1 for TridentUserDefinedLanguage up to 15, so getValue() is ordinal() minus one and values()
 * cannot be indexed by value. TridentUserDefinedLanguage and TridentEnglish both give "en", so
 * mapping a code back to a constant is not one-to-one.
 */
package com.linecorp.trident.android.binding;

public enum TridentLanguage {
    TridentUserDefinedLanguage(-1),
    TridentEnglish(0),
    TridentSpanish(1),
    TridentJapanese(2),
    TridentKorean(3),
    TridentThai(4),
    TridentChineseSimplified(5),
    TridentChineseTraditional(6),
    TridentIndonesian(7),
    TridentFrench(8),
    TridentDeutsch(9),
    TridentItaliano(10),
    TridentPortuguese(11),
    TridentVietnamese(12),
    TridentArabic(13),
    TridentRussian(14),
    TridentTaiwanese(15),
    ;

    @Override
    public String toString() {
        // Switches on the int because case labels need the constants declared at the bottom.
        // Example: TridentChineseTraditional (6) gives "zh-Hant" and TridentTaiwanese (15) gives
        // "zh-TW", so these two stay distinct by code.
        switch (this.value) {
            case TridentUserDefinedLanguageValue:
            case TridentEnglishValue:
                return "en";
            case TridentSpanishValue:
                return "es";
            case TridentJapaneseValue:
                return "ja";
            case TridentKoreanValue:
                return "ko";
            case TridentThaiValue:
                return "th";
            case TridentChineseSimplifiedValue:
                return "zh-Hans";
            case TridentChineseTraditionalValue:
                return "zh-Hant";
            case TridentIndonesianValue:
                return "in";
            case TridentFrenchValue:
                return "fr";
            case TridentDeutschValue:
                return "de";
            case TridentItalianoValue:
                return "it";
            case TridentPortugueseValue:
                return "pt";
            case TridentVietnameseValue:
                return "vi";
            case TridentArabicValue:
                return "ar";
            case TridentRussianValue:
                return "ru";
            case TridentTaiwaneseValue:
                return "zh-TW";
            // Every declared value has its own case, so this branch is reached only if the
            // constants below drift from the constructor arguments.
            default:
                return "en";
        }
    }

    private final int value;

    TridentLanguage(int value) {
        this.value = value;
    }

    /**
     * TridentSDK.setUILanguage sends this number, not the code string, to native code, so
     * TridentUserDefinedLanguage is sent as -1.
     */
    public int getValue() {
        return value;
    }

    private static final int TridentUserDefinedLanguageValue = -1;
    private static final int TridentEnglishValue = 0;
    private static final int TridentSpanishValue = 1;
    private static final int TridentJapaneseValue = 2;
    private static final int TridentKoreanValue = 3;
    private static final int TridentThaiValue = 4;
    private static final int TridentChineseSimplifiedValue = 5;
    private static final int TridentChineseTraditionalValue = 6;
    private static final int TridentIndonesianValue = 7;
    private static final int TridentFrenchValue = 8;
    private static final int TridentDeutschValue = 9;
    private static final int TridentItalianoValue = 10;
    private static final int TridentPortugueseValue = 11;
    private static final int TridentVietnameseValue = 12;
    private static final int TridentArabicValue = 13;
    private static final int TridentRussianValue = 14;
    private static final int TridentTaiwaneseValue = 15;
}

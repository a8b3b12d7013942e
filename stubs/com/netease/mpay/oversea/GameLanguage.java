// Stands in for the languages of the oversea sign-in SDK (com.netease.mpay.oversea), which is not to be had.
package com.netease.mpay.oversea;

public enum GameLanguage {
    EN, ZH_CN, ZH_HK, ZH_TW, PT, RU, DE, ES, HI, IN, JA, KO, TH, VI, TR
}

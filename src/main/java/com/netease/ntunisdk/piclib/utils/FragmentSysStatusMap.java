/*
 * Tells whether a page has a white status bar: true for every fragment class name except the edit
 * media page; a null name throws from the string switch.
 */
package com.netease.ntunisdk.piclib.utils;

public class FragmentSysStatusMap {
    // 除编辑页外，其余页面均为白色状态栏
    public static boolean oriIsWhite(String fragmentName) {
        switch (fragmentName) {
            case "com.netease.ntunisdk.piclib.fragment.EditMediaFragment":
                return false;
            default:
                return true;
        }
    }
}

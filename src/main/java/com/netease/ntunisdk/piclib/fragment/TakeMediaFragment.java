/*
 * A page-less fragment whose name only marks the camera entry.
 */
package com.netease.ntunisdk.piclib.fragment;

import androidx.fragment.app.Fragment;

/**
 * 拍摄入口：PicLibActivity 收到这个名字时打开相机，不添加页面
 */
public class TakeMediaFragment extends Fragment {

    public static TakeMediaFragment newInstance() {
        return new TakeMediaFragment();
    }
}

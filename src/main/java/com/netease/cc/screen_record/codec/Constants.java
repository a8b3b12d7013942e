package com.netease.cc.screen_record.codec;

/**
 * Event ids the recorder sends through IRecordCallback.onEvent.
 */
public class Constants {
    // the cover image was written; params {"path": file, "" when none}
    public static final int EVENT_COVER_RESULT = 1;
}

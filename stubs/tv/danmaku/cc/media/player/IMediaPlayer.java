package tv.danmaku.cc.media.player;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Stands in for the CC live player's listener interfaces, as CCPlayer implements them.
 */
public interface IMediaPlayer {

    interface onGetVbrListListener {
        void setVbrList(List<String> list, String s);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnRequestUpdateTexture {
        void onRequestUpdateTexture();
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface onReportStatics {
        void reportHttpStatics(String reportInfo);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface onNotifyIsFreeStreamListener {
        void notifyIsFreeStream(int isFree);
    }

    interface OnRawDecodeListener {
        void onRawImageAvailable(ByteBuffer dataY, int linesizeY, ByteBuffer dataU, int linesizeU,
                                 ByteBuffer dataV, int linesizeV, int width, int height, int type, int frameTimestamp);
    }

    interface OnFileSaveListener {
        void onFileSave(int status);
    }

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}

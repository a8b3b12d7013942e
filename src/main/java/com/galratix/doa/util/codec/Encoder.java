package com.galratix.doa.util.codec;

/**
 * Generic encoding contract taking and returning Object.
 */
public interface Encoder {

    /**
     * データを符号化します．
     *
     * @param pObject
     *            暗号化対象データ
     * @return 暗号化後データ
     * @throws EncoderException
     *             暗号化に失敗した場合スローされます．
     */
    Object encode(Object pObject) throws EncoderException;
}

package com.galratix.doa.util.codec;

/**
 * Byte-array form of Encoder.
 */
public interface BinaryEncoder extends Encoder {

    /**
     * バイナリデータを符号化します．
     *
     * @param pArray
     *            暗号化対象データ
     * @return 暗号化後データ
     * @throws EncoderException
     *             暗号化に失敗した場合スローされます．
     */
    byte[] encode(byte[] pArray) throws EncoderException;
}

package com.galratix.doa.util.codec;

/**
 * Byte-array form of Decoder.
 */
public interface BinaryDecoder extends Decoder {

    /**
     * バイナリデータを復号化します．
     *
     * @param pArray
     *            復号化対象データ
     * @return 復号化後データ
     * @throws DecoderException
     *             復号化に失敗した場合スローされます．
     */
    byte[] decode(byte[] pArray) throws DecoderException;
}

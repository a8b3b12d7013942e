package com.galratix.doa.util.codec;

/**
 * Generic decoding contract taking and returning Object.
 */
public interface Decoder {

    /**
     * データを復号化します．
     *
     * @param pObject
     *            復号化対象データ
     * @return 復号化後データ
     * @throws DecoderException
     *             復号化に失敗した場合スローされます．
     */
    Object decode(Object pObject) throws DecoderException;
}

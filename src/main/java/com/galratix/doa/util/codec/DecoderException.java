/*
 * A checked exception with only a message constructor, so callers must catch or declare it.
 */
package com.galratix.doa.util.codec;

/**
 * Decoder の処理に失敗した場合にスローされます.
 */
public class DecoderException extends Exception {

    private static final long serialVersionUID = 1L;

    public DecoderException(final String message) {
        super(message);
    }
}

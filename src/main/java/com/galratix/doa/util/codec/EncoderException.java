/*
 * The checked encoding counterpart of DecoderException; it takes a message only.
 */
package com.galratix.doa.util.codec;

/**
 * Encoder の処理に失敗した場合にスローされます.
 */
public class EncoderException extends Exception {

    private static final long serialVersionUID = 1L;

    public EncoderException(final String message) {
        super(message);
    }
}

package com.mediatek.magt;

/**
 * Type 9: no Java caller exchanges data of this type.
 */
final class ShortMatrixExchange extends TypeExchange {
    ShortMatrixExchange() {
        // The one type this exchanger reports from GetSupportTypes.
        super(9);
    }
}

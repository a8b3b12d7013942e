package com.mediatek.magt;

/**
 * Type 10: no Java caller exchanges data of this type.
 */
final class IntMatrixExchange extends TypeExchange {
    IntMatrixExchange() {
        // The one type this exchanger reports from GetSupportTypes.
        super(10);
    }
}

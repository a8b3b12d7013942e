package com.mediatek.magt;

/**
 * Type 3: no Java caller exchanges data of this type.
 */
final class IntArrayExchange extends TypeExchange {
    IntArrayExchange() {
        // The one type this exchanger reports from GetSupportTypes.
        super(3);
    }
}

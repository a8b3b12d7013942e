package com.mediatek.magt;

/**
 * Type 2: no Java caller exchanges data of this type.
 */
final class ShortArrayExchange extends TypeExchange {
    ShortArrayExchange() {
        // The one type this exchanger reports from GetSupportTypes.
        super(2);
    }
}

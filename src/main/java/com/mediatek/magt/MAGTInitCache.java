/*
 * Concrete SystemInit subclass adding no members of its own.
 */
package com.mediatek.magt;

public class MAGTInitCache extends SystemInit {
}

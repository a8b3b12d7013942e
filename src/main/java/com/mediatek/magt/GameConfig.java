package com.mediatek.magt;

/**
 * One game setting: a config id (see MAGTServiceAPI.GameConfigs) and its value.
 */
public class GameConfig {
    /**
     * BinaryArrayExchange sets these from buffer pairs, configId first.
     */
    public int configId;
    public int value;
}

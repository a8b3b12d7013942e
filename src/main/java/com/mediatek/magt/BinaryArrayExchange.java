/*
 * Converts between a flat int buffer and a GameConfig array for exchange type 7. Alloc makes num
 * filled records; SetupObject copies two ints per record and returns how many it set.
 */
package com.mediatek.magt;

/**
 * Type 7: GameConfig[] set up from {configId, value} pairs; missing records are made.
 */
final class BinaryArrayExchange extends TypeExchange {
    BinaryArrayExchange() {
        super(7);
    }

    @Override
    public Object Alloc(int type, int num) {
        GameConfig[] configs = new GameConfig[num];
        for (int i = 0; i < num; i++) {
            configs[i] = new GameConfig();
        }
        return configs;
    }

    @Override
    public int SetupObject(Object obj, int type, int[] buffer, int msg_id, int num) {
        GameConfig[] configs = (GameConfig[]) obj;
        // The stride is 2, so record i reads buffer[2i] and buffer[2i+1]; for example, record 1
        // takes buffer[2] and buffer[3].
        int count = count(num, configs.length, buffer.length, 2);
        for (int i = 0, j = 0; i < count; i++, j += 2) {
            if (configs[i] == null) {
                configs[i] = new GameConfig();
            }
            configs[i].configId = buffer[j];
            configs[i].value = buffer[j + 1];
        }
        return count;
    }
}

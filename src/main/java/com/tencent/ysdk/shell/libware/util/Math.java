package com.tencent.ysdk.shell.libware.util;

import java.util.Random;

public class Math {
    private static final Random RANDOM = new Random();

    /**
     * A random number from min to max, both included.
     */
    public static int getRandNumByLimit(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }
}

/*
 * Hands out a random colour from a fixed palette through one shared instance.
 */
package com.google.guava.utility;

import java.util.Random;

/**
 * Colours for the placeholders of items without a picture.
 */
public class ColorScheme {
    public static final ColorScheme scheme = new ColorScheme();
    private static final int[] COLORS = {0xFFE57373, 0xFF64B5F6, 0xFF81C784, 0xFFFFB74D, 0xFFBA68C8, 0xFF4DB6AC, 0xFF90A4AE};
    private final Random random = new Random();

    public int getColor() {
        // nextInt(length) returns 0 to 6 here, so every palette entry is equally likely and the
        // index always stays in range.
        return COLORS[random.nextInt(COLORS.length)];
    }
}

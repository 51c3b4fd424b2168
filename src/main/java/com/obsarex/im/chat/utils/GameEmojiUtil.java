/*
 * Random results for the game stickers, drawn from one shared Random.
 */
package com.obsarex.im.chat.utils;

import java.util.Random;

/** Throws of the game stickers. */
public final class GameEmojiUtil {
    private static final Random RANDOM = new Random();

    private GameEmojiUtil() {
    }

    /** Rock-paper-scissors (game type 2): 1 rock, 2 paper, 3 scissors. */
    public static int throwRockPaperScissors() {
        // nextInt(3) gives 0 to 2, so adding 1 gives 1 to 3.
        return RANDOM.nextInt(3) + 1;
    }

    /** Dice (game type 1): 1 to 6. */
    public static int rollDice() {
        return RANDOM.nextInt(6) + 1;
    }
}

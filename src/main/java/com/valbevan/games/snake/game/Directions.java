package com.valbevan.games.snake.game;

public class Directions
{
    /**
     * Indexed by direction code (0 = up, 1 = down, 2 = left, 3 = right).
     */
    public static final int[] OPPOSITE = {1, 0, 3, 2};
}

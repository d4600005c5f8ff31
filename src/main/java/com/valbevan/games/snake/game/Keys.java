/*
 * Named integer codes for four arrow directions, escape and space.
 */
package com.valbevan.games.snake.game;

public class Keys {
    public static final int LEFT = 37;
    public static final int UP = 38;
    public static final int DOWN = 40;
    public static final int RIGHT = 39;
    public static final int ESC = 27;
    public static final int SPACE = 32;
}

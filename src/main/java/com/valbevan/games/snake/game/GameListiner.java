/*
 * Game calls these when fruit is eaten and when the game is lost.
 */
package com.valbevan.games.snake.game;

public interface GameListiner {
    void scoreChanged(int score);
    void gameEnded();
}

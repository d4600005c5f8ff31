/*
 * A plain holder of six public long fields, with no behaviour of its own.
 */
package com.valbevan.games.snake.game;

public class Time
{
    public long start,middle,last,update,draw,end;
}

package com.valbevan.games.snake;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valbevan.games.snake.game.Game;

/**
 * Hosts the game: hands it the touches and, once the surface has a size, sizes and starts it.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {
	private Game game;

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		game = new Game(this);
		setOnTouchListener(game);
		getHolder().addCallback(this);
	}

	public Game getGame() {
		return game;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Only the first size starts the game, so a surface that comes back starts no second loop.
		if (!game.isInitialzed()) {
			game.setSize(holder, width, height);
			game.play();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}

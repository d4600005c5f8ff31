/*
 * Hosts the game screen: loads any saved game into the Game owned by GameView, shows the score and
 * high score, and receives GameListiner callbacks. scoreChanged and gameEnded move their view work
 * onto the UI thread. gameEnded clears the saved-game flag and opens GameOverDialog; both its
 * replay button and the reload button lead to playAgain. onPause stores the running game and the
 * high score through GameUtil.
 */
package com.valbevan.games.snake;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valbevan.games.snake.game.Game;
import com.valbevan.games.snake.game.GameListiner;
import com.valbevan.games.snake.game.Segment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.NumberFormat;

public class MainActivity  extends Activity implements GameListiner, View.OnClickListener {
	private GameView gameView;
	private int score;
	private Game game;
	private TextView highScoreTextView;
	private TextView scoreTextView;
	private int highScore;
	private ImageButton reload;
	/**
	 * Ensures the banner ad is requested only once, on the first focus change.
	 */
	boolean addsshown=false;
	private Segment segment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, which is why these two
		// calls come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);        
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		gameView = findViewById(R.id.gameView);
		game =gameView.getGame();
		if (GameUtil.getInstance(this).isAnySavedGame()) {
			score = GameUtil.getInstance(this).getSavedScore();
			segment = GameUtil.getInstance(this).getSavedSegment();
			int dir = GameUtil.getInstance(this).getSavedDirection();
			// The restored segment is the last one rebuilt from storage, not the head.
			game.loadSavedGame(score,dir, segment);
		}
		highScoreTextView = findViewById(R.id.high);
		scoreTextView = findViewById(R.id.score);
		highScore = GameUtil.getInstance(this).getHighScore();

		highScoreTextView.setText(NumberFormat.getInstance().format(highScore));
		game.setGameListiner(this);
		// The shown score is read back from the game, so it matches either the restored value or
		// the game's own starting score.
		score=game.getScore();
		scoreTextView.setText(NumberFormat.getInstance().format(score));
		reload = findViewById(R.id.reload);
		reload.setOnClickListener(this);
		
	}

	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(!addsshown){
			AdView adView = findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
		    adView.loadAd(adRequest);
		    addsshown=true;
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	@Override
	protected void onPause() {
		// Only a game still in progress is saved. The high score is written on every pause because
		// highScore is otherwise held only in memory.
		if (game.isPlaying()) {
			GameUtil.getInstance(this).saveGame(game);
		}
		GameUtil.getInstance(this).setHighScore(highScore);
		super.onPause();
	}
	@Override
	public void scoreChanged(final int score) {
		// The field is set on the calling thread, so a following gameEnded passes the final score
		// to the dialog. The views and highScore change only inside the UI runnable.
		this.score = score;
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				scoreTextView.setText(NumberFormat.getInstance().format(score));
				if (score > highScore) {
					highScore = score;
					highScoreTextView.setText(NumberFormat.getInstance().format(highScore));
				}
				
			}
		});
	}

	@Override
	public void gameEnded() {
		// Clearing the flag makes the next launch start fresh instead of restoring a finished
		// game.
		GameUtil.getInstance(this).setIsAnySavedGames(false);
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The screenshot is drawn from the game's current state, before anything is reset.
				File screenShoot = GameUtil.getInstance(MainActivity.this).takeScreenshot(gameView);
				GameOverDialog dialog = new GameOverDialog(MainActivity.this,score,highScore, screenShoot);
				dialog.show();
				reload.setVisibility(View.VISIBLE);
			}
		});
	}
	public void playAgain(){
		reload.setVisibility(View.GONE);
		score=0;
		scoreTextView.setText(NumberFormat.getInstance().format(score));
		// The score is reset to 0 first, then the game's saved-game mark is cleared before play
		// restarts it.
		game.setSavedGame(false);
		game.play();
	}
	@Override
	public void onClick(View v) {
		playAgain();
		
	}
}

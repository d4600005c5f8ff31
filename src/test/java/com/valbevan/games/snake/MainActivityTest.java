/*
 * Drives MainActivity as a user would under Robolectric: launching, steering, eating, crashing,
 * sharing, replaying, saving on pause and loading the ad. launch sets the activity up and gives
 * the game view's surface its size, which starts the loop thread. The helpers then place the fruit
 * by reflection, press screen regions to steer, and poll with waitFor, which idles the main looper
 * while the loop moves the snake. Every Game fetched through game is recorded and stopped after
 * its test, and GameUtil's singleton is cleared before each test.
 */
package com.valbevan.games.snake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valbevan.games.snake.game.Game;
import com.valbevan.games.snake.game.GameListiner;
import com.valbevan.games.snake.game.Segment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the app does, run from MainActivity as a user would, with the real game loop. Robolectric's
 * surface calls no callback by itself, so each test gives the game view's surface its size, as
 * the host does.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Every game handed out by game() is listed here, so stopGames can end each loop thread before
	 * the next test.
	 */
	private final List<Game> games = new ArrayList<>();

	@Before
	public void freshSettings() throws Exception {
		// GameUtil keeps its first context for the life of the process: each test starts anew.
		Field instance = GameUtil.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// With the static field cleared, the next getInstance call builds a new instance on that
		// test's context.
		instance.set(null, null);
	}

	@After
	public void stopGames() {
		for (Game game : games) {
			stop(game);
		}
	}

	private static void stop(Game game) {
		// The listener is swapped before lose(), so ending the game reports to callbacks that do
		// nothing instead of to the activity.
		game.setGameListiner(new GameListiner() {
			public void scoreChanged(int score) {
			}

			public void gameEnded() {
			}
		});
		game.lose();
	}

	@Test
	public void launchShowsTheScoresAndRunsTheSnake() throws Exception {
		// The high score is stored before launch, so the header must show it on start.
		GameUtil.getInstance(RuntimeEnvironment.getApplication()).setHighScore(1234);
		MainActivity activity = launch(Robolectric.buildActivity(MainActivity.class));
		// The expected text uses the same locale formatting as the header, for example with a
		// grouping separator in 1234.
		assertEquals(NumberFormat.getInstance().format(1234), text(activity, R.id.high));
		assertEquals("0", text(activity, R.id.score));
		Game game = game(activity);
		// Heading left along row 5, the head leaves column 0 for the last column.
		waitFor(() -> game.getHead().x == 0);
		// Column 0 followed by column 29 shows the wrap on a 30-column grid.
		waitFor(() -> game.getHead().x == 29);
		assertEquals(5, game.getHead().y);
		// A surface that comes back starts no second loop.
		giveSurfaceItsSize(activity);
		// The loop count is polled rather than asserted at once, so a thread that had just started
		// would still show up.
		waitFor(() -> loops() == 1);
	}

	@Test
	public void pressesSteerTheSnake() throws Exception {
		MainActivity activity = launch(Robolectric.buildActivity(MainActivity.class));
		Game game = game(activity);
		View view = activity.findViewById(R.id.gameView);
		// Every press below is placed as a fraction of the view's real size: the top middle is up,
		// the left edge is left, the bottom middle is down and the right edge is right.
		int width = view.getWidth(), height = view.getHeight();
		waitFor(() -> game.getHead().x < 29);
		// Up is code 0 in the direction table, and left is code 2.
		press(view, width / 2, height / 4);
		waitFor(() -> game.getDir() == 0);
		press(view, 20, height / 2);
		waitFor(() -> game.getDir() == 2);
		press(view, width / 2, height * 3 / 4);
		// Down is only checked through the row the head reaches, 7, below its start on row 5.
		waitFor(() -> game.getHead().y == 7);
		// Right, code 3, is a turn because the heading is down at this point.
		press(view, width - 20, height / 2);
		waitFor(() -> game.getDir() == 3);
		// Left reverses onto the body and a corner lies outside every button: the snake goes on right.
		int x = game.getHead().x;
		press(view, 20, height / 2);
		press(view, 5, 5);
		// Three more steps to the right, wrapped modulo 30, show that neither of the last two
		// presses changed course.
		waitFor(() -> game.getHead().x == (x + 3) % 30);
		assertEquals(3, game.getDir());
	}

	@Test
	public void eatingScoresTheLengthAndGrowsTheSnake() throws Exception {
		// A high score of 5 is set so that a score of 10 from one fruit must replace it in the
		// header.
		GameUtil.getInstance(RuntimeEnvironment.getApplication()).setHighScore(5);
		MainActivity activity = launch(Robolectric.buildActivity(MainActivity.class));
		Game game = game(activity);
		Segment fruit = eat(activity);
		// Eating at the starting length of 10 scores 10.
		assertEquals(10, game.getScore());
		assertEquals("10", text(activity, R.id.high));
		waitFor(() -> length(game) == 13);
		// After the fruit is eaten, the game's fruit field must hold a new object, not the one
		// placed by eat.
		assertNotSame(fruit, fruit().get(game));
	}

	@Test
	public void runningIntoTheBodyEndsTheGame() throws Exception {
		GameUtil.getInstance(RuntimeEnvironment.getApplication()).setHighScore(25);
		MainActivity activity = launch(Robolectric.buildActivity(MainActivity.class));
		// The flag is set after launch so the test can see that a crash clears it.
		GameUtil.getInstance(activity).setIsAnySavedGames(true);
		Dialog dialog = crash(activity);
		Game game = game(activity);
		assertEquals(NumberFormat.getInstance().format(game.getScore()), text(dialog.getWindow().getDecorView(), R.id.score));
		// With no fruit eaten, the score stays below 25, so the dialog must keep the old high
		// score.
		assertEquals("25", text(dialog.getWindow().getDecorView(), R.id.high));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.reload).getVisibility());
		assertFalse(GameUtil.getInstance(activity).isAnySavedGame());
		File screenshot = new File(activity.getExternalCacheDir(), activity.getString(R.string.image_filename));
		// The screenshot written on a crash is expected to be as tall as the game view is wide.
		assertEquals(activity.findViewById(R.id.gameView).getWidth(), BitmapFactory.decodeFile(screenshot.getPath()).getHeight());
	}

	@Test
	public void shareSendsTheScoreAndTheStoreLink() throws Exception {
		MainActivity activity = launch(Robolectric.buildActivity(MainActivity.class));
		game(activity);
		// One fruit puts the score at 10, which the shared subject and text must contain.
		eat(activity);
		Dialog dialog = crash(activity);
		dialog.findViewById(R.id.shareButton).performClick();
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).contains("10"));
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.contains("10") && text.contains(activity.getString(R.string.play_store_url)));
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The image is shared through the gallery's content URI, not through the cache file.
		assertTrue(stream.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
		// Without a screenshot to copy into the gallery the share is text only.
		new File(activity.getExternalCacheDir(), activity.getString(R.string.image_filename)).delete();
		dialog.findViewById(R.id.shareButton).performClick();
		send = shadowOf(activity).getNextStartedActivity();
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("10"));
		// After the cache file is deleted, the intent carries no stream and is typed as plain
		// text.
		assertFalse(send.hasExtra(Intent.EXTRA_STREAM));
		assertEquals("text/plain", send.getType());
	}

	@Test
	public void replayStartsANewGameFromTheDialogAndTheHeader() throws Exception {
		MainActivity activity = launch(Robolectric.buildActivity(MainActivity.class));
		Game game = game(activity);
		eat(activity);
		Dialog dialog = crash(activity);
		// The replay button must close the dialog as well as reset the game.
		dialog.findViewById(R.id.replay).performClick();
		assertFalse(dialog.isShowing());
		assertNewGame(activity, game);
		// The second game-over dialog is cancelled, so the reset below comes only from the
		// header's reload button.
		crash(activity).cancel();
		activity.findViewById(R.id.reload).performClick();
		// The same Game object is checked both times: replaying resets it rather than building a
		// new one.
		assertNewGame(activity, game);
	}

	private void assertNewGame(MainActivity activity, Game game) throws Exception {
		assertEquals("0", text(activity, R.id.score));
		assertEquals(View.GONE, activity.findViewById(R.id.reload).getVisibility());
		assertEquals(0, game.getScore());
		// A new game starts with 10 cells and a score of 0.
		assertEquals(10, length(game));
		// Heading left along row 5, the head must reach column 28.
		waitFor(() -> game.getHead().x == 28 && game.getHead().y == 5);
	}

	@Test
	public void pausingSavesTheGameForTheNextLaunch() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		MainActivity first = launch(controller);
		Game game = game(first);
		eat(first);
		// A press at the top middle of the view (y 50) is the up button.
		press(first.findViewById(R.id.gameView), first.findViewById(R.id.gameView).getWidth() / 2, 50);
		waitFor(() -> game.getDir() == 0);
		controller.pause();
		// Pausing has already saved the game, so the loop can be stopped here without changing
		// what was stored.
		stop(game);
		GameUtil util = GameUtil.getInstance(first);
		int score = util.getSavedScore();
		// The loop keeps running until the pause and may eat the next fruit, so the saved score is
		// at least 10.
		assertTrue(score >= 10);
		// No high score was set beforehand, so the best score must be this game's.
		assertEquals(score, util.getHighScore());
		assertEquals(0, util.getSavedDirection());
		Segment saved = util.getSavedSegment();
		int length = 1;
		// Walks prev from the returned segment and counts the cells; when the loop ends, saved is
		// the cell with no prev, which must be the restored head.
		for (; saved.prev != null; saved = saved.prev) {
			length++;
		}

		// setup alone gives the surface no size, so the restored state can be checked before the
		// loop moves it.
		ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity second = next.get();
		Game restored = game(second);
		assertEquals(NumberFormat.getInstance().format(score), text(second, R.id.score));
		assertEquals(NumberFormat.getInstance().format(score), text(second, R.id.high));
		assertEquals(0, restored.getDir());
		assertEquals(length, length(restored));
		int x = saved.x, y = saved.y;
		assertEquals(x, restored.getHead().x);
		assertEquals(y, restored.getHead().y);
		giveSurfaceItsSize(second);
		// Once sized, the restored game heads up, so the row changes while the column stays the
		// same.
		waitFor(() -> restored.getHead().y != y);
		assertEquals(x, restored.getHead().x);

		// A finished game is not restored.
		crash(second);
		next.pause();
		// After a finished game is paused, a new launch has no snake: nothing is loaded, and no
		// surface size has been given.
		assertNull(game(Robolectric.buildActivity(MainActivity.class).setup().get()).getHead());
	}

	@Test
	public void firstFocusLoadsTheAdOnce() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		View ad = controller.get().findViewById(R.id.adView);
		// The ad view starts invisible, and the first focus loads the ad and shows it.
		assertEquals(View.INVISIBLE, ad.getVisibility());
		controller.windowFocusChanged(true);
		assertEquals(View.VISIBLE, ad.getVisibility());
		ad.setVisibility(View.GONE);
		// The view was hidden by hand and stays hidden after focus returns, so the ad is not
		// loaded a second time.
		controller.windowFocusChanged(false).windowFocusChanged(true);
		assertEquals(View.GONE, ad.getVisibility());
	}

	private static MainActivity launch(ActivityController<MainActivity> controller) {
		// setup runs create, start and resume, and then the surface gets its size.
		return giveSurfaceItsSize(controller.setup().get());
	}

	/** The host's part: the game view's surface gets the view's size. */
	private static MainActivity giveSurfaceItsSize(MainActivity activity) {
		View view = activity.findViewById(R.id.gameView);
		// The size passed is the view's laid-out width and height, as a real host would report it.
		shadowOf((GameView) view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
		return activity;
	}

	/** Puts the fruit ahead of the head, heading left along row 5, and waits for the header's score. */
	private static Segment eat(MainActivity activity) throws Exception {
		// Column 10 of row 5 lies on the head's path heading left, and the wrap means the head
		// reaches it within one lap.
		Segment fruit = new Segment(10, 5);
		// The fruit field is set on the live game by reflection, while the loop thread runs.
		fruit().set(((GameView) activity.findViewById(R.id.gameView)).getGame(), fruit);
		// Polling the header's text rather than the score also waits for the score callback to
		// land on the main looper.
		waitFor(() -> !text(activity, R.id.score).equals("0"));
		return fruit;
	}

	/**
	 * Turns up, right, down and left in a row: heading left or up, the head runs into the body.
	 * Waits for the head to stand clear of the last column, where the turns would wrap, then for the
	 * game-over dialog and for the loop thread to end, which sleeps out its last tick first.
	 */
	private static Dialog crash(MainActivity activity) throws Exception {
		View view = activity.findViewById(R.id.gameView);
		Game game = ((GameView) view).getGame();
		int width = view.getWidth(), height = view.getHeight();
		// Below column 27 the four turns fit on the grid without wrapping at the last column.
		waitFor(() -> game.getHead().x < 27);
		press(view, width / 2, height / 4);
		press(view, width - 20, height / 2);
		press(view, width / 2, height * 3 / 4);
		press(view, 20, height / 2);
		// All three conditions must hold: a dialog exists, it is showing, and no thread is left in
		// the game loop.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && loops() == 0);
		return ShadowDialog.getLatestDialog();
	}

	/** Counts the threads in a game loop, which no public call shows. */
	private static int loops() {
		int loops = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement call : stack) {
				// A thread is counted when one of its stack frames is Game's run method.
				if (call.getClassName().equals(Game.class.getName()) && call.getMethodName().equals("run")) {
					loops++;
				}
			}
		}
		return loops;
	}

	private Game game(MainActivity activity) {
		Game game = ((GameView) activity.findViewById(R.id.gameView)).getGame();
		// Recording each game here lets stopGames end its loop after the test.
		games.add(game);
		return game;
	}

	private static Field fruit() throws Exception {
		Field fruit = Game.class.getDeclaredField("fruit");
		fruit.setAccessible(true);
		return fruit;
	}

	private static int length(Game game) {
		int length = 0;
		// Counts cells along next from the head; a game with no head has length 0.
		for (Segment s = game.getHead(); s != null; s = s.next) {
			length++;
		}
		return length;
	}

	private static void press(View view, int x, int y) {
		// Only ACTION_DOWN is sent, with zero times and no meta state, which is enough to steer.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(MainActivity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Idles the main looper, where the game's callbacks land, until the state holds or 10 s pass. */
	private static void waitFor(BooleanSupplier state) throws InterruptedException {
		// The deadline is 10 s, written in nanoseconds.
		long end = System.nanoTime() + 10_000_000_000L;
		while (!state.getAsBoolean()) {
			assertTrue("state not reached in 10 s", System.nanoTime() < end);
			// Idling runs the callbacks the loop thread has posted to the main looper.
			shadowOf(Looper.getMainLooper()).idle();
			// The short sleep lets the loop thread run between checks.
			Thread.sleep(5);
		}
		// A last idle flushes anything posted along with the state change, such as view updates.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

/*
 * Checks GameUtil under Robolectric's application. A game saved by saveGame must load back into a
 * fresh Game with the same direction and the same cells from head to tail, and isOnline must
 * follow the connectivity manager's active network. Neither test calls play, so no game loop runs
 * and each step is a direct call.
 */
package com.valbevan.games.snake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.valbevan.games.snake.game.Game;
import com.valbevan.games.snake.game.Segment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class GameUtilTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void savedSegmentsReadBackInOrder() {
		Game game = new Game(new View(app));
		// A 300 by 600 size with no holder gives the snake a grid to move on without starting
		// play.
		game.setSize(null, 300, 600);
		// A bent snake, so that a reversed or shifted read shows.
		game.increase(0);
		// The last step's direction, 3 (right), is what the restored game must report.
		game.increase(3);
		GameUtil util = GameUtil.getInstance(app);
		util.saveGame(game);
		Game restored = new Game(new View(app));
		// Only what GameUtil read back reaches the second game, so any value the save drops shows
		// up as a mismatch below.
		restored.loadSavedGame(util.getSavedScore(), util.getSavedDirection(), util.getSavedSegment());
		assertEquals(3, restored.getDir());
		Segment a = game.getHead(), b = restored.getHead();
		// Both lists are walked in step along next. If the restored list is shorter, b becomes
		// null first and the test fails on b.x.
		for (; a != null; a = a.next, b = b.next) {
			assertEquals(a.x, b.x);
			assertEquals(a.y, b.y);
		}
		// When the original's tail has been passed, the restored list must end as well, so it
		// holds no extra cell.
		assertNull(b);
	}

	@Test
	public void isOnlineFollowsTheActiveNetwork() {
		GameUtil util = GameUtil.getInstance(app);
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		// A connected Wi-Fi network must read as online.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(util.isOnline(app));
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(util.isOnline(app));
		// With no active network at all, isOnline must return false rather than throw.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(util.isOnline(app));
	}
}

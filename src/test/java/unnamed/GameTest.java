/*
 * Plays the unnamed MIDlet's shooter canvas through simulated key presses, reading and writing its
 * private fields by reflection to follow screen modes, flags and counters. setUp resets the static
 * state an earlier test could leave behind before it builds the activity, and tearDown clears the
 * running flag so the game thread's loop ends. start launches the MIDlet and answers the sound
 * prompt; pick, toSelection, toPlay and play then move from the title menu into play. Each key is
 * held until a condition shows that the game took it, and saves are checked by reading the record
 * stores directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.SmsManager;

import com.bluetooth.api.storage.DataStore;
import com.bluetooth.display.Display;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.briviro.core.Launcher;
import org.briviro.test.MidpTestRunner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The game behind the signature check, driven by keys: jobs 2 to 9.
 */
@RunWith(MidpTestRunner.class)
public class GameTest {
	private ActivityController<Launcher> controller;
	private DesertShootCanvas game;

	@Before
	public void setUp() {
		// Every media source reports a 1000 ms length with no preparation delay, so the music
		// player can prepare and play without real audio.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// These static fields outlive a test, so each is reset here; the canvas's static fields
		// are reached by passing its Class to set.
		SoundPrompt.frameCounter = 0;
		SoundPrompt.promptShown = true;
		SmsSender.sent = false;
		for (String f : new String[] { "paused", "musicWasOnBeforePause" }) {
			set(DesertShootCanvas.class, f, false);
		}
		set(DesertShootCanvas.class, "payIndex", 0);
		set(DesertShootCanvas.class, "dialogState", 0);
		// The array is filled in place because get returns the static array itself, not a copy.
		Arrays.fill((int[]) get(DesertShootCanvas.class, "sendCounts"), 0);
		controller = Robolectric.buildActivity(Launcher.class).setup();
	}

	@After
	public void tearDown() {
		stop();
	}

	/** Ends the game thread's main loop. */
	private void stop() {
		if (game != null) {
			set(game, "running", false);
		}
	}

	// ---- helpers

	private static Object get(Object o, String name) {
		try {
			// A Class argument means a static field read with a null receiver; any other object
			// means a field declared on its own runtime class, because getDeclaredField does not
			// search superclasses.
			Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o instanceof Class ? null : o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static void set(Object o, String name, Object value) {
		try {
			Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			f.set(o instanceof Class ? null : o, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private int num(String field) {
		Object o = get(game, field);
		// A null or non-numeric value gives -1, so comparisons with real modes fail instead of
		// throwing.
		return o instanceof Number ? ((Number) o).intValue() : -1;
	}

	private boolean flag(String field) {
		// Unboxing throws a NullPointerException if the field holds null.
		return (Boolean) get(game, field);
	}

	private int mode() {
		return num("screenMode");
	}

	private static int stat(String field) {
		return (Integer) get(DesertShootCanvas.class, field);
	}

	/** Polls, running the main looper between tries, until the condition holds or time is up. */
	private static boolean poll(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		// The condition is checked before any wait, so one that already holds returns true without
		// idling. Otherwise the loop idles the main looper, sleeps 20 ms and retries, and returns
		// false rather than failing once ms has passed.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return true;
	}

	private static void await(String what, BooleanSupplier condition) {
		assertTrue("timed out waiting for " + what, poll(condition, 30000));
	}

	/**
	 * Holds a key until the game has taken it, then lets it go. A screen clears the keys as it
	 * opens, so a press that came just before that is given again.
	 */
	private static void key(int code, String what, BooleanSupplier taken) {
		// Each round holds the key for up to 2 s and always releases it, even if polling throws.
		// At most 15 rounds are tried, about 30 s in all, before the assertion fails.
		int tries = 0;
		boolean done;
		do {
			Display.instance.onKeyPressed(code);
			try {
				done = poll(taken, 2000);
			} finally {
				Display.instance.onKeyReleased(code);
			}
		} while (!done && ++tries < 15);
		assertTrue("timed out waiting for " + what, done);
	}

	private MediaPlayer music() {
		Object player = get(game, "musicPlayer");
		// musicPlayer wraps the platform player; null means no music was ever started.
		return player == null ? null : (MediaPlayer) get(player, "mediaPlayer");
	}

	/** Starts the MIDlet behind the check and answers the sound prompt. */
	private void start(boolean music) {
		// The previous game's loop is ended before a new MIDlet replaces its canvas.
		stop();
		MID mid = (MID) Launcher.startMIDlet("unnamed.MID");
		game = (DesertShootCanvas) get(mid, "engine");
		set(DesertShootCanvas.class, "paused", false); // a replaced canvas's hide pauses (static)
		// setUp zeroed the prompt's frame counter, so reaching 20 while this canvas is current
		// marks the new prompt as ready.
		await("the sound prompt", () -> SoundPrompt.frameCounter == 20 && Display.getCurrent() == game);
		// Key -6 turns music on and -7 leaves it off; the answer counts as taken once the screen
		// mode leaves 0.
		key(music ? -6 : -7, "the prompt's answer", () -> mode() != 0);
	}

	/** Moves through the title menu (negative: up) and picks the entry. */
	private void pick(int moves) {
		// Mode 1 alone is not enough: the menu image must also be loaded before keys are sent.
		await("the title menu", () -> mode() == 1 && get(game, "menuImage") != null);
		for (int i = 0; i < Math.abs(moves); i++) {
			String dir = moves > 0 ? "moveDown" : "moveUp";
			// The wait treats the direction flag going back to false as the game having handled
			// that one step.
			key(moves > 0 ? -2 : -1, dir, () -> !flag(dir));
		}
		key(-5, "the menu choice", () -> !flag("selectPressed"));
	}

	/** New game, up to the running plane selection. */
	private void toSelection() {
		pick(0);
		await("plane selection", () -> mode() == 10);
		// Two frames must pass so that the selection loop is running before any key reaches it.
		int frame = num("frameCounter");
		await("a selection frame", () -> num("frameCounter") > frame + 1);
	}

	/** New game: plane selection, `lefts` presses of left, then confirm into play. */
	private void toPlay(int lefts) {
		toSelection();
		for (int i = 0; i < lefts; i++) {
			key(-3, "left", () -> !flag("moveLeft"));
		}
		play();
	}

	/** Lets the selection loop take the chosen plane, then confirms into play. */
	private void play() {
		int frame = num("frameCounter");
		// The frame wait lets the selection loop apply the last left press before the confirm key
		// arrives.
		await("the chosen plane", () -> num("frameCounter") > frame + 1);
		// Key -6 confirms, and play has begun when the mode becomes 3.
		key(-6, "play", () -> mode() == 3);
	}

	private ItemState ship() {
		return (ItemState) get(game, "ship");
	}

	private static byte[] record(String name) {
		try {
			DataStore store = DataStore.open(name, true);
			try {
				// A store with no records gives null; otherwise record 1 is returned, and the
				// store is closed either way.
				return store.getNumRecords() > 0 ? store.getRecord(1) : null;
			} finally {
				store.close();
			}
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void soundPromptTurnsMusicOnOrLeavesItOff() {
		start(true);
		assertEquals(1, mode());
		assertTrue(flag("soundOn"));
		assertTrue(music().isPlaying());
		assertTrue(music().isLooping());

		start(false);
		assertEquals(1, mode());
		assertFalse(flag("soundOn"));
		assertNull(music());
	}

	@Test
	public void titleMenuMovesAndPicks() {
		start(false);
		pick(-1); // up from 1 wraps to 7, exit
		await("the exit question", () -> mode() == 16);
		key(-7, "no", () -> mode() == 1);

		pick(2); // help
		await("help", () -> mode() == 9);
		key(-6, "the next page", () -> !flag("confirmPressed"));
		key(-7, "back from help", () -> mode() == 1);

		pick(3); // about
		await("about", () -> mode() == 8);
		key(-7, "back from about", () -> mode() == 1);

		pick(4); // sound on, the menu stays
		await("music", () -> flag("soundOn") && music() != null && music().isPlaying());
		assertEquals(1, mode());
		key(-2, "down to 6", () -> !flag("moveDown"));
		key(-5, "more games", () -> mode() == 15);
		key(-7, "back from more games", () -> mode() == 1);

		pick(-1);
		await("the exit question", () -> mode() == 16);
		key(-6, "yes", () -> mode() == 17);
		// Answering yes does not end the app yet; the -7 press on the following page does.
		assertFalse(controller.get().isFinishing());
		key(-7, "the app's end", () -> controller.get().isFinishing());
		// the last page stays up; its confirm opens the games' page
		key(-6, "the URL", () -> shadowOf(controller.get()).peekNextStartedActivity() != null);
		assertEquals("http://g.10086.cn/e/action/middle/?utm=pl2",
				shadowOf(controller.get()).getNextStartedActivity().getDataString());

		// a later start in the same process opens on the sound prompt, not paused
		controller.pause().stop().destroy();
		stop();
		// setUp does not run again for this relaunch, so the static state checked below is
		// whatever the previous run left.
		controller = Robolectric.buildActivity(Launcher.class).setup();
		game = (DesertShootCanvas) get(Launcher.startMIDlet("unnamed.MID"), "engine");
		await("the sound prompt", () -> SoundPrompt.frameCounter == 20 && Display.getCurrent() == game);
		assertFalse((Boolean) get(DesertShootCanvas.class, "paused"));
	}

	@Test
	public void planeSelectionCyclesAndStartsTheLevel() {
		start(false);
		toSelection();
		assertEquals(0, num("planeIndex"));
		key(-4, "right", () -> num("planeIndex") == 1);
		// The weapon type follows the plane index only on a later frame, so it is awaited rather
		// than read at once.
		await("plane 1's weapon", () -> num("weaponType") == 1);
		Sprite[] shots = (Sprite[]) get(game, "playerShots");
		await("the preview firing", () -> Arrays.stream(shots).anyMatch(s -> s.visible));
		key(-3, "left", () -> num("planeIndex") == 0);
		// Left from plane 0 wraps to the last plane, 2.
		key(-3, "left wraps", () -> num("planeIndex") == 2);
		play();
		assertEquals(2, num("selectedWeapon"));
		assertEquals(0, num("weaponType"));
		assertEquals(3, num("weaponLevel"));
		assertEquals(1, num("level"));
		assertNotNull(get(game, "map"));
	}

	@Test
	public void playSpawnsShootsAndEndsInGameOverAndASave() {
		start(false);
		toPlay(0);
		assertEquals(20, ship().lives); // a new game's lives
		Sprite[] enemies = (Sprite[]) get(game, "enemies");
		await("an enemy from the map", () -> Arrays.stream(enemies).anyMatch(e -> e.visible && e.type == 2));
		Sprite target = Arrays.stream(enemies).filter(e -> e.visible && e.type == 2).findFirst().get();
		assertEquals(5 * 1600, target.x); // code 61 in slot 5 of the first spawn row
		// No key is pressed before this wait, so the kill has to come from play itself.
		await("a kill", () -> !target.visible && target.health <= 0);

		ItemState ship = ship();
		int x = ship.x;
		// ship.x must grow by more than 1000 units while right is held.
		key(-4, "the ship moving right", () -> ship.x > x + 1000);

		assertNull(record("ww2"));
		// Health is set to 0 on every poll, so lives keep being lost until none remain, however
		// many the game gives back.
		await("the ship's death", () -> {
			ship.health = 0;
			return ship.lives <= 0;
		});
		await("game over", () -> mode() == 11);
		key(-7, "back to the title", () -> mode() == 1);
		// The save is written only after game over returns to the title.
		await("the save", () -> record("ww2") != null);
		byte[] save = record("ww2");
		assertEquals(1, save[0]); // hasSave
		assertEquals(1, save[1]); // level
	}

	@Test
	public void inGameMenuEntries() {
		start(false);
		toPlay(0);
		key(-6, "the menu", () -> flag("inGameMenu"));
		// Continue closes the menu, and tick advancing by more than 2 shows that play resumed.
		key(-5, "continue", () -> !flag("inGameMenu"));
		int tick = num("tick");
		await("play going on", () -> num("tick") > tick + 2);

		key(-6, "the menu", () -> flag("inGameMenu"));
		key(-2, "help entry", () -> num("menuIndex") == 1);
		key(-5, "help", () -> mode() == 9);
		key(-6, "the next page", () -> !flag("confirmPressed"));
		key(-7, "back from help", () -> mode() == 3);
		// Leaving help returns to play mode 3 with the in-game menu still open.
		assertTrue(flag("inGameMenu"));

		key(-2, "sound entry", () -> num("menuIndex") == 2);
		key(-5, "sound on", () -> flag("soundOn"));
		key(-2, "exit entry", () -> num("menuIndex") == 3);
		// Mode 44 is the exit question. Answering no returns to play without saving, while yes
		// returns to the title and writes a save whose first byte is 1.
		key(-5, "exit", () -> mode() == 44);
		key(-7, "no", () -> mode() == 3);
		assertTrue(flag("inGameMenu"));
		assertNull(record("ww2"));
		key(-5, "exit", () -> mode() == 44);
		key(-6, "yes", () -> mode() == 1);
		await("the save", () -> record("ww2") != null && record("ww2")[0] == 1);
	}

	@Test
	public void pauseAndResumeBringMusicBack() {
		start(true);
		toPlay(0);
		controller.pause();
		// Pausing the activity sets the static paused flag and stops the music.
		assertTrue((Boolean) get(DesertShootCanvas.class, "paused"));
		assertFalse(music().isPlaying());
		await("the game held", () -> flag("inGameMenu"));
		controller.resume();

		// While paused, a plain -6 tap is swallowed: paused stays set and confirmPressed stays
		// false.
		Display.instance.onKeyPressed(-6);
		Display.instance.onKeyReleased(-6);
		assertTrue((Boolean) get(DesertShootCanvas.class, "paused"));
		assertFalse(flag("confirmPressed"));

		// Key 53 ends the pause, after which music plays again and the game is still in play mode
		// 3.
		key(53, "resume", () -> !(Boolean) get(DesertShootCanvas.class, "paused"));
		assertTrue(flag("soundOn"));
		assertTrue(music().isPlaying());
		assertEquals(3, mode());
	}

	@Test
	public void aSaveIsReadBackAndContinued() {
		start(false);
		toPlay(1); // plane 2
		key(-6, "the menu", () -> flag("inGameMenu"));
		// Each of the three down presses is awaited at its own index, so no two presses merge into
		// one step.
		for (int i = 1; i <= 3; i++) {
			final int index = i;
			key(-2, "down", () -> num("menuIndex") == index);
		}
		key(-5, "exit", () -> mode() == 44);
		key(-6, "yes", () -> mode() == 1);
		await("the save", () -> record("ww2") != null);

		start(false);
		assertTrue(flag("hasSave"));
		// The save restores the plane index as soon as the MIDlet starts, before any menu choice.
		assertEquals(2, num("planeIndex"));
		pick(1); // continue
		await("the saved level", () -> mode() == 3);
		assertEquals(1, num("level"));
		assertEquals(2, num("selectedWeapon"));
		assertEquals(0, num("weaponType"));
		assertEquals(3, num("weaponLevel"));
	}

	@Test
	public void storyPurchaseFailsUnpaidAndCountsAConfirmedSend() throws Exception {
		// Builds the ww2 record by hand: 1 + 4 + 1 = 6 header bytes followed by 14 big-endian
		// ints. The first int takes bytes 6 to 9, so a count of 1 later shows at byte 9.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBoolean(false);
		out.write(new byte[] { 1, 0, 0, 5 });
		out.writeBoolean(false); // tutorial not done
		for (int i = 0; i < 14; i++) {
			out.writeInt(0);
		}
		DataStore store = DataStore.open("ww2", true);
		store.addRecord(bytes.toByteArray(), 0, bytes.size());
		store.close();

		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		sms.clearLastSentTextMessageParams();
		start(false);
		// With the tutorial flag false, starting leads to the story screen, mode 66, instead of
		// the title.
		await("the story screen", () -> mode() == 66);
		key(-6, "the SMS prompt", () -> mode() == 67);
		key(-6, "the send", () -> sms.getLastSentTextMessageParams() != null);
		assertEquals("1065800000000001", sms.getLastSentTextMessageParams().getDestinationAddress());
		// A generic failure must leave the count at 0 and write no aaa2 record.
		sms.getLastSentTextMessageParams().getSentIntent().send(controller.get(),
				SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		await("the failure text", () -> stat("dialogState") == 2);
		assertEquals(0, ((int[]) get(DesertShootCanvas.class, "sendCounts"))[0]);
		assertNull(record("aaa2"));
		key(-6, "back", () -> mode() == 66);

		sms.clearLastSentTextMessageParams();
		key(-6, "the SMS prompt", () -> mode() == 67);
		key(-6, "the send", () -> sms.getLastSentTextMessageParams() != null);
		// A RESULT_OK report counts the send, stores the count into ww2 and writes aaa2, and
		// payment then moves to step 1 with the dialog closed.
		sms.getLastSentTextMessageParams().getSentIntent().send(controller.get(), Activity.RESULT_OK, null);
		await("the counted step", () -> ((int[]) get(DesertShootCanvas.class, "sendCounts"))[0] == 1);
		assertEquals(1, record("ww2")[9]); // sendCounts[0], after the six header bytes
		assertNotNull(record("aaa2"));
		await("the second step", () -> stat("payIndex") == 1 && stat("dialogState") == 0);
		assertEquals(1, record("aaa2")[0]);
		// The canvas's own sends leave SmsSender.sent false.
		assertFalse(SmsSender.sent);
	}

	// ---- the billing edge

	@Test(timeout = 60000)
	public void smsSenderStaysUnpaidWithoutTheCarriersAnswer() throws Exception {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		sms.clearLastSentTextMessageParams();
		// send and doSend run off the test thread. The sent intent is never fired, so doSend must
		// give up on its own within the 35 s join and leave sent false.
		Thread sender = new Thread(() -> {
			SmsSender.getInstance().send("10086", "X");
			SmsSender.getInstance().doSend();
		});
		sender.start();
		await("the send", () -> sms.getLastSentTextMessageParams() != null);
		sender.join(35000);
		assertFalse(sender.isAlive());
		assertFalse(SmsSender.sent);
	}
}

/*
 * Drives the running game through the main menu, the options, the more-games pages, the link item,
 * pause and the in-match menu with key presses and taps, checking menu and game state after each
 * step. The @Before step brings each test to menustate 0 first, pressing 5 when menustate is 8.
 * The helpers compute tap positions for menu items and read MoreGames fields by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class MenuTest
{
	@Before
	public void toMainMenu() throws Exception
	{
		RunningGame.start();
		if (HG.menustate == 8)
			RunningGame.key(Canvas.KEY_NUM5);
		assertEquals(0, HG.menustate);
	}

	/**
	 * Gives the y of an item's vertical centre from the menu's overall offset and the item height;
	 * with offset 100 and height 30, item 1 gives 100 + 30 + 15 = 145.
	 */
	static int itemY(int item)
	{
		return HG.menuOverallOffset + item * HG.getMenuItemHeight() + HG.getMenuItemHeight() / 2;
	}

	/**
	 * getDeclaredField with setAccessible reaches fields of the MoreGames instance in HG_Canvas.mg
	 * even when they are not public, so the tests can check page, link and popup state.
	 */
	static Object moreGames(String field) throws Exception
	{
		Field f = MoreGames.class.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(HG_Canvas.mg);
	}

	@Test
	public void menusFollowKeysAndTaps() throws Exception
	{
		// a first tap selects an item, a second runs it
		RunningGame.tap(120, itemY(1));
		assertEquals(1, HG.selectedOption);
		assertEquals(0, HG.menustate);
		RunningGame.tap(120, itemY(1));
		assertEquals(2, HG.menustate);
		// Key 46 backs out of the options to the main menu, as the next assert shows.
		RunningGame.key(46);
		assertEquals(0, HG.menustate);

		// KEY_NUM8 moves the highlight down and KEY_NUM2 up, so selectedOption must end on item 1.
		RunningGame.key(Canvas.KEY_NUM8);
		RunningGame.key(Canvas.KEY_NUM8);
		RunningGame.key(Canvas.KEY_NUM2);
		assertEquals(1, HG.selectedOption);
		RunningGame.key(33);	// the left soft key selects
		assertEquals(2, HG.menustate);
		RunningGame.tap(230, HG_Canvas.hg_height - 2);	// the right soft key goes back
		assertEquals(0, HG.menustate);
	}

	@Test
	public void optionsToggle() throws Exception
	{
		RunningGame.select(1);
		assertEquals(2, HG.menustate);
		boolean effects = HG.optGetValue(1);
		boolean vibration = HG.optGetValue(3);
		// Key 5 flips option 1 and selecting item 2 flips option 3, and the second flip must leave
		// option 1 as the first one set it.
		RunningGame.key(Canvas.KEY_NUM5);
		assertEquals(!effects, HG.optGetValue(1));
		RunningGame.select(2);
		assertEquals(!vibration, HG.optGetValue(3));
		assertEquals(!effects, HG.optGetValue(1));
		RunningGame.key(46);
		assertEquals(0, HG.menustate);
	}

	@Test
	public void moreGamesTurnsPagesAndReturns() throws Exception
	{
		// Item 2 opens the more-games screen, game state 28, which hides the menu.
		RunningGame.select(2);
		assertEquals(28, RunningGame.canvas.gamestate);
		assertFalse(HG.menuVisibility);
		assertTrue(((Integer) moreGames("scrollDelay")).intValue() < 800);	// it runs each frame

		// KEY_NUM6 turns forward through three pages and wraps from page 2 to 0; the tap on the
		// left arrow turns back, wrapping from 0 to 2.
		RunningGame.key(Canvas.KEY_NUM6);
		assertEquals(Integer.valueOf(1), moreGames("curPage"));
		RunningGame.key(Canvas.KEY_NUM6);
		assertEquals(Integer.valueOf(2), moreGames("curPage"));		// the operator page
		assertEquals("http://www.example.com/shop", moreGames("curUrl"));
		RunningGame.key(Canvas.KEY_NUM6);
		assertEquals(Integer.valueOf(0), moreGames("curPage"));
		RunningGame.tap(2, HG_Canvas.hg_width / 2);	// the left arrow
		assertEquals(Integer.valueOf(2), moreGames("curPage"));

		// visiting first asks, since the game must close for it
		RunningGame.key(33);
		assertNotNull(moreGames("popUptext"));
		RunningGame.key(46);
		assertNull(moreGames("popUptext"));

		// With no popup open, key 46 leaves more-games for game state 4 with the main menu visible
		// again.
		RunningGame.key(46);
		assertEquals(4, RunningGame.canvas.gamestate);
		assertTrue(HG.menuVisibility);
		assertEquals(0, HG.menustate);
	}

	@Test
	public void jadLinkReachesPlatformRequest() throws Exception
	{
		// Collects the text of each emulator message, so the test can see that the help URL
		// reached the platform request.
		final Vector messages = new Vector();
		Message.addListener(new MessageListener()
		{
			public void showMessage(int level, String title, String text, Throwable throwable)
			{
				messages.addElement(text);
			}
		});
		RunningGame.select(HG.getMenuItemIndexByCaption(0, 87));
		Thread.sleep(500);
		assertTrue(messages.toString(), messages.toString().indexOf("http://www.example.com/help") != -1);
		// With the emulator's default answer the game stays in the main menu after the request.
		assertEquals(0, HG.menustate);

		// a link the phone cannot open leaves the game running in the menu
		MicroEmulator phone = MIDletBridge.getMicroEmulator();
		RunningGame.platformAnswers(new IllegalArgumentException("no browser"));
		RunningGame.key(Canvas.KEY_NUM5);
		Thread.sleep(1000);
		MIDletBridge.setMicroEmulator(phone);
		// Moving up must land one above the link item, which shows the menu still takes keys after
		// the failed request.
		RunningGame.key(Canvas.KEY_NUM2);
		assertEquals(HG.getMenuItemIndexByCaption(0, 87) - 1, HG.selectedOption);
		assertTrue(RunningGame.canvas.alive);
	}

	@Test
	public void pauseAndResume() throws Exception
	{
		// Key 0 toggles pause, hiding the menu while paused and showing it again on resume.
		RunningGame.key(Canvas.KEY_NUM0);
		assertTrue(RunningGame.canvas.pause);
		assertFalse(HG.menuVisibility);
		RunningGame.key(Canvas.KEY_NUM0);
		assertFalse(RunningGame.canvas.pause);
		assertTrue(HG.menuVisibility);

		RunningGame.canvas.hideNotify();	// losing the foreground pauses too
		assertTrue(RunningGame.canvas.pause);
		// A tap resumes from the pause that hideNotify caused.
		RunningGame.tap(120, 160);
		assertFalse(RunningGame.canvas.pause);
		assertTrue(HG.menuVisibility);
	}

	@Test
	public void inGameMenuContinuesOrLeavesTheMatch() throws Exception
	{
		// startMatch(false) reaches game state 10; key 46 there opens the in-match menu, menustate
		// 7, and pauses the game.
		RunningGame.startMatch(false);
		assertEquals(10, RunningGame.canvas.gamestate);
		RunningGame.key(46);
		assertEquals(7, HG.menustate);
		assertTrue(HG.menuVisibility);
		assertTrue(RunningGame.canvas.pause);
		RunningGame.key(Canvas.KEY_NUM5);	// Continue
		assertFalse(HG.menuVisibility);
		assertFalse(RunningGame.canvas.pause);
		assertEquals(10, RunningGame.canvas.gamestate);

		// leave while a tapped token is still on its way to the last column
		int size = HG.getSlotSize();
		// x is the centre of the column seven slot widths right of slot_start_x; with start 8 and
		// size 28 that is 8 + 196 + 14 = 218, and the press and release at y 10 tap that column
		// just before the menu opens.
		int x = HG.fw_midlet.slot_start_x + 7 * size + size / 2;
		RunningGame.canvas.pointerPressed(x, 10);
		RunningGame.canvas.pointerReleased(x, 10);
		RunningGame.key(46);
		// Leaving must clear the pause, return to game state 4 with the main menu shown, and still
		// let taps reach the menu items.
		RunningGame.select(2);	// Main menu
		assertEquals(0, HG.menustate);
		assertTrue(HG.menuVisibility);
		assertFalse(RunningGame.canvas.pause);
		assertEquals(4, RunningGame.canvas.gamestate);
		RunningGame.tap(120, itemY(1));	// taps still work there
		RunningGame.tap(120, itemY(1));
		assertEquals(2, HG.menustate);
		RunningGame.key(46);
	}
}

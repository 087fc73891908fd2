/*
 * Plays through player setup: two players entering names and picking characters, a one-player
 * match against the computer, and a won match whose names and totals must be read back from the
 * record store. The @Before step starts the game and presses 5 when menustate is 8. The first two
 * tests end through the in-match menu back to the main menu; the third ends there with the key
 * that saves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class PlayersTest
{
	@Before
	public void toMainMenu() throws Exception
	{
		RunningGame.start();
		if (HG.menustate == 8)
			RunningGame.key(Canvas.KEY_NUM5);
	}

	static String name(int player)
	{
		// Index 7 of a player's row in current_player holds the name id, which getPlayerName turns
		// into its text.
		return HG.getPlayerName(HG.fw_midlet.current_player[player][7]);
	}

	@Test
	public void twoPlayersEnterNamesAndCharactersIntoARound() throws Exception
	{
		RunningGame.key(Canvas.KEY_NUM5);	// Play
		RunningGame.key(Canvas.KEY_NUM8);
		RunningGame.key(Canvas.KEY_NUM5);	// two players
		// Menustates run 24 and 30 for player 1's name and character, then 25 and 31 for player
		// 2's.
		assertEquals(24, HG.menustate);
		RunningGame.key(Canvas.KEY_NUM2);	// "B"
		RunningGame.tap(HG_Canvas.hg_width - 10, HG_Canvas.hg_height / 2);	// the right arrow
		RunningGame.tap(100, HG_Canvas.hg_height / 2 + 84);	// the up arrow: "BA"
		RunningGame.key(33);
		assertEquals(30, HG.menustate);

		// The right arrow moves to the second character and key 5 confirms it for player 1.
		RunningGame.tap(HG_Canvas.hg_width - 10, HG_Canvas.hg_height / 2);	// the second character
		RunningGame.key(Canvas.KEY_NUM5);
		assertEquals(25, HG.menustate);

		RunningGame.key(Canvas.KEY_NUM6);
		RunningGame.key(Canvas.KEY_NUM2);
		RunningGame.key(Canvas.KEY_NUM5);	// player 1's name is not taken
		// Key 5 keeps menustate at 25 as long as the entered name is refused.
		assertEquals(25, HG.menustate);
		RunningGame.key(Canvas.KEY_NUM8);
		RunningGame.key(Canvas.KEY_NUM4);
		RunningGame.key(Canvas.KEY_NUM8);
		RunningGame.key(Canvas.KEY_NUM8);
		RunningGame.key(Canvas.KEY_NUM5);	// an empty name is not taken
		assertEquals(25, HG.menustate);
		RunningGame.key(Canvas.KEY_NUM2);
		RunningGame.key(Canvas.KEY_NUM2);
		RunningGame.key(Canvas.KEY_NUM2);
		RunningGame.key(Canvas.KEY_NUM5);	// "C"
		assertEquals(31, HG.menustate);

		RunningGame.key(Canvas.KEY_NUM4);	// the first character, since player 1 has the second
		RunningGame.key(Canvas.KEY_NUM5);
		// waitForState returns true once game state 10 is reached, with the menu hidden for play.
		assertTrue(RunningGame.waitForState(10));
		assertFalse(HG.menuVisibility);
		// Mode 0 is the two-human match; the one-player test below sees mode 1.
		assertEquals(0, HG.fw_midlet.cur_game_mode);
		assertEquals("BA", name(0));
		assertEquals("C", name(1));
		// Index 2 holds the character: player 1 took the second (1) and player 2 the first (0).
		assertEquals(1, HG.fw_midlet.current_player[0][2]);
		assertEquals(0, HG.fw_midlet.current_player[1][2]);
		assertEquals(0, HG.fw_midlet.current_player[0][8]);
		RunningGame.key(46);
		RunningGame.select(2);	// back to the main menu
	}

	@Test
	public void onePlayerPlaysTheComputer() throws Exception
	{
		RunningGame.startMatch(true);
		assertEquals(10, RunningGame.canvas.gamestate);
		assertEquals(1, HG.fw_midlet.cur_game_mode);
		// The computer sits in player 2's slot with ai_name as its name id, and its character must
		// differ from the human's.
		assertTrue(HG.fw_midlet.current_player[0][7] != HG.ai_name);
		assertEquals(HG.ai_name, HG.fw_midlet.current_player[1][7]);
		assertTrue(HG.fw_midlet.current_player[0][2] != HG.fw_midlet.current_player[1][2]);
		RunningGame.key(46);
		RunningGame.select(2);
	}

	@Test
	public void namesAndTotalsSurviveASave() throws Exception
	{
		RunningGame.startMatch(false);
		// The test treats the player to move as the one whom dropWinningToken makes win.
		int winner = HG.fw_midlet.current_player_id;
		String winnerName = name(winner);
		String loserName = name(1 - winner);
		RunningGame.dropWinningToken();
		// Game states 23 and then 21 follow the winning drop, each reached after key 5 presses.
		assertTrue(RunningGame.waitForState(23));
		RunningGame.key(Canvas.KEY_NUM5);
		RunningGame.key(Canvas.KEY_NUM5);
		assertTrue(RunningGame.waitForState(21));
		RunningGame.key(46);	// saves and returns to the main menu
		assertEquals(0, HG.menustate);

		// Setting both last-player ids to -1 means the value checked at the end must come back
		// from the save.
		HG.lastPlayerName[0] = HG.lastPlayerName[1] = -1;
		HG.initPlayerNameList();	// what it holds now comes from the record store alone
		int winnerId = HG.playerNames.indexOf(winnerName);
		int loserId = HG.playerNames.indexOf(loserName);
		assertEquals(HG.fw_midlet.current_player[winner][7], winnerId);	// a known name is the same player
		int[] won = (int[]) HG.playerTotals.elementAt(winnerId);
		int[] lost = (int[]) HG.playerTotals.elementAt(loserId);
		// Each player played one game, so index 0 counts games, index 1 wins and index 2 losses.
		assertEquals("1 1 0 0", won[0] + " " + won[1] + " " + won[2] + " " + won[3]);
		assertEquals("1 0 1 0", lost[0] + " " + lost[1] + " " + lost[2] + " " + lost[3]);
		// The winner's id is again stored as the last name used in that player's slot.
		assertEquals(winnerId, HG.lastPlayerName[winner]);
	}
}

/*
 * Exercises a round through the running MIDlet: each test resets a round with
 * RunningGame.newRound, edits the shared HG board directly, then sends keys or taps and waits for
 * canvas states before checking the board, the player to move, win counts and the computer's
 * choices. All tests share one emulator and the HG singleton, so every test begins by resetting
 * the round. slots is indexed [column][row] with row 7 at the bottom, and a token's value is its
 * player id plus one, so 0 is empty.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class RoundTest
{
	/**
	 * Reads through HG.fw_midlet on every call, so a board array replaced by a test is always the
	 * one seen.
	 */
	static HG game()
	{
		return HG.fw_midlet;
	}

	/**
	 * Counts matching slots over the whole 8x8 board; with value 0 it counts the empty slots.
	 */
	static int tokens(int value)
	{
		int count = 0;
		for (int col = 0; col < 8; col++)
		{
			for (int row = 0; row < 8; row++)
				count += (game().slots[col][row] == value) ? 1 : 0;
		}
		return count;
	}

	/**
	 * One digit per slot, top row first, so "00000121" is a column with three tokens at the
	 * bottom.
	 */
	static String column(int col)
	{
		String s = "";
		for (int row = 0; row < 8; row++)
			s += game().slots[col][row];
		return s;
	}

	@Test
	public void tokensLandInTheLowestFreeSlot() throws Exception
	{
		RunningGame.newRound(false);
		int mover = game().current_player_id;
		game().slots[3][7] = 1;
		game().slots[3][6] = 2;
		RunningGame.key(Canvas.KEY_NUM5);
		assertTrue(RunningGame.waitForState(10));
		// Column 3 holds 1 at row 7 and 2 at row 6, so the new token lands at row 5 with value
		// mover + 1.
		assertEquals("00000" + (mover + 1) + "21", column(3));
		// Ids are 0 and 1, so 1 - mover is the other player.
		assertEquals(1 - mover, game().current_player_id);

		// the arrows move a column at a time, clamped to the board
		for (int i = 0; i < 5; i++)
			RunningGame.key(Canvas.KEY_NUM4);
		// Equality with slot_start_x means the token sits over column 0 and the extra presses did
		// not carry it past the left edge.
		assertEquals(game().slot_start_x, game().token_end_pos_x);

		// a tap above a column sends the token there and drops it
		int size = HG.getSlotSize();
		// The middle of column 5: with a slot size of 20, x is slot_start_x + 100 + 10.
		RunningGame.tap(game().slot_start_x + 5 * size + size / 2, 10);
		// The canvas is already in state 10, so waiting for 11 first proves the tap started a drop
		// before the wait for 10 can pass.
		assertTrue(RunningGame.waitForState(11));
		assertTrue(RunningGame.waitForState(10));
		// The turn passed after the first drop, so this token is (1 - mover) + 1, which is 2 -
		// mover.
		assertEquals("0000000" + (2 - mover), column(5));
	}

	@Test
	public void aFullColumnRefusesTheToken() throws Exception
	{
		RunningGame.newRound(false);
		int mover = game().current_player_id;
		for (int row = 0; row < 8; row++)
			game().slots[3][row] = (byte) (1 + (row / 2) % 2);
		RunningGame.key(Canvas.KEY_NUM5);
		// No state change is expected, so a fixed pause stands in for a wait before checking that
		// nothing moved.
		Thread.sleep(300);
		assertEquals(10, RunningGame.canvas.gamestate);
		assertEquals(mover, game().current_player_id);
		assertEquals("11221122", column(3));
	}

	@Test
	public void fourInARowWinsInEachDirectionAndThreeDoNot() throws Exception
	{
		RunningGame.newRound(false);
		// Steps as {column, row}; from slot [2][3], the {1, -1} line runs to [5][0] and every line
		// stays on the board.
		int[][] directions = { { 1, 0 }, { 0, 1 }, { 1, 1 }, { 1, -1 } };
		for (int d = 0; d < 4; d++)
		{
			for (int length = 3; length <= 4; length++)
			{
				// A fresh board and an empty win_slot_vector keep each case free of the previous
				// case's tokens and winning slots.
				game().slots = new byte[8][8];
				game().win_slot_vector.removeAllElements();
				for (int k = 0; k < length; k++)
					game().slots[2 + k * directions[d][0]][3 + k * directions[d][1]] = (byte) (game().current_player_id + 1);
				byte result = game().updateWinCondition((byte) 0);
				// For four tokens the call returns the player's id and records four slots; for
				// three it returns -100, and the other player's check gives -100 in both cases.
				assertEquals(length == 4 ? game().current_player_id : -100, result);
				assertEquals(length == 4 ? 4 : 0, game().win_slot_vector.size());
				assertEquals(-100, game().updateWinCondition((byte) 1));
			}
		}

		// a winning drop ends the round and counts for the match
		game().slots = new byte[8][8];
		int mover = game().current_player_id;
		// Index 8 holds the match win count, as the check after the win shows.
		int wins = game().current_player[mover][8];
		RunningGame.dropWinningToken();
		assertTrue(RunningGame.waitForState(23));
		assertEquals(mover, game().win_player);
		assertEquals(wins + 1, game().current_player[mover][8]);
	}

	@Test
	public void theBoardTurnsAndTokensFall() throws Exception
	{
		RunningGame.newRound(false);
		int mover = game().current_player_id;
		// Unlike the 100 that newRound sets, these values make this drop turn the board.
		game().token_rotation_sequence = 1;
		game().cur_rotation_direction = 1;
		game().slots[0][7] = 1;
		game().slots[1][7] = 2;
		game().slots[2][7] = 1;
		RunningGame.key(Canvas.KEY_NUM5);
		assertTrue(RunningGame.waitForState(18));	// the bird comes
		assertTrue(RunningGame.waitForState(12));	// and throws
		assertTrue(RunningGame.waitForState(10));
		// the bottom row turned clockwise into the left column and fell to its bottom
		assertEquals("0000" + "121" + (mover + 1), column(0));
		// The three placed tokens plus the dropped one: turning and falling lost none.
		assertEquals(4, tokens(1) + tokens(2));
		assertEquals(1 - mover, game().current_player_id);

		// anticlockwise the left column becomes the bottom row
		game().slotMapRotation(0);
		// The rotation and the fall are separate calls, so both are made before the row is read.
		game().calculateTokenFallDistance();
		String bottom = "";
		for (int col = 0; col < 8; col++)
			bottom += game().slots[col][7];
		assertEquals("0000121" + (mover + 1), bottom);
		assertEquals("00000000", column(0));
	}

	@Test
	public void twoWinnersOrAFullBoardIsADraw() throws Exception
	{
		RunningGame.newRound(false);
		int[] wins = { game().current_player[0][8], game().current_player[1][8] };
		for (int row = 4; row < 8; row++)
		{
			// Rows 4 to 7 of columns 0 and 1 give each player a vertical four at the same time.
			game().slots[0][row] = 1;
			game().slots[1][row] = 2;
		}
		RunningGame.canvas.setState(13);	// as after a rotation
		assertTrue(RunningGame.waitForState(23));
		// 2 is neither player's id; the same value marks the full-board draw below.
		assertEquals(2, game().win_player);

		RunningGame.newRound(false);
		int mover = game().current_player_id;
		for (int col = 0; col < 8; col++)
		{
			for (int row = 0; row < 8; row++)
				game().slots[col][row] = (byte) (((row / 2 + col) % 2 == 0) == (mover == 1) ? 1 : 2);
		}
		game().slots[3][0] = 0;	// the last free slot, where no row comes of it
		RunningGame.key(Canvas.KEY_NUM5);
		assertTrue(RunningGame.waitForState(15));
		assertEquals(2, game().win_player);
		// The counts were taken before the first draw, so neither draw added a win.
		assertEquals(wins[0], game().current_player[0][8]);
		assertEquals(wins[1], game().current_player[1][8]);
	}

	@Test
	public void theComputerTakesAWinAndBlocksOne() throws Exception
	{
		RunningGame.newRound(true);
		// The computer's pieces are 2, so id 1 makes this the computer's turn; it is reset to 0 at
		// the end.
		game().current_player_id = 1;
		HG.board = new short[64];
		HG.field_arr = new short[8];
		for (int i = 0; i < 3; i++)
		{
			game().DoMove((short) 2, i, HG.board, HG.field_arr);	// the computer's row
			game().DoMove((short) 1, 7, HG.board, HG.field_arr);	// the player's column
		}
		// Columns 0 to 2 hold the computer's row, so it takes column 3 rather than blocking the
		// player's column 7.
		assertEquals(3, game().chooseComputerColumn());

		HG.board = new short[64];
		HG.field_arr = new short[8];
		for (int i = 0; i < 3; i++)
			game().DoMove((short) 1, 6, HG.board, HG.field_arr);
		game().DoMove((short) 2, 0, HG.board, HG.field_arr);
		// Three of the player's pieces in column 6, with no win of its own, make the computer
		// block there.
		assertEquals(6, game().chooseComputerColumn());
		game().current_player_id = 0;
	}

	@Test
	public void theComputerPlaysItsTurnsByItself() throws Exception
	{
		RunningGame.newRound(true);
		RunningGame.key(Canvas.KEY_NUM5);	// the player's token; the computer answers at once
		assertTrue(RunningGame.waitForState(10));
		assertEquals(0, game().current_player_id);
		// One token of each player shows the computer answered the single key press by itself.
		assertEquals(1, tokens(1));
		assertEquals(1, tokens(2));

		// in the next round the computer opens: its token walks to its column
		game().roundNumber = 1;
		RunningGame.canvas.setState(6);
		assertTrue(RunningGame.waitForState(20));
		assertTrue(RunningGame.waitForState(10));
		// No player token means the computer moved first without any key.
		assertEquals(0, tokens(1));
		assertEquals(1, tokens(2));
	}

	@Test
	public void theDepthLevelMovesAfterARound() throws Exception
	{
		RunningGame.newRound(true);
		game().depthLevel = 3;
		RunningGame.dropWinningToken();
		assertTrue(RunningGame.waitForState(23));
		// After the computer lost, its depth rose from 3 to 4.
		assertEquals(4, game().depthLevel);	// the computer lost: it looks deeper

		for (int i = 0; i < 9; i++)
			game().setNewDepthLevel(true);
		// Nine lowering calls stop at 1 and nine raising calls stop at 5, so these are the depth
		// limits.
		assertEquals(1, game().depthLevel);
		for (int i = 0; i < 9; i++)
			game().setNewDepthLevel(false);
		assertEquals(5, game().depthLevel);
	}
}

/*
 * Checks text layout on the started game, which supplies the fonts and text box tables:
 * LinebreakBreakLinesHandleText splits text into lines no wider than a pixel width, and the
 * briefing box scrolls its text one line per down or up key, stopping at both ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.Test;

public class ScreenTest
{
	@Test
	public void linesWrapWithinTheirWidth() throws Exception
	{
		RunningGame.start();
		Font f = HG_Canvas.fontArray[1];
		String[] lines = HG.LinebreakBreakLinesHandleText("one two three four five six seven eight nine ten", f, 80, 0);
		assertTrue(lines.length > 2);
		String joined = "";
		for (int i = 0; i < lines.length; i++)
		{
			// Every line fits in 80 pixels, and joining with single spaces gives back the input,
			// so no word was lost or split.
			assertTrue(lines[i], f.stringWidth(lines[i]) <= 80);
			joined += (i > 0 ? " " : "") + lines[i];
		}
		assertEquals("one two three four five six seven eight nine ten", joined);

		// a word wider than the line stands alone; a line break is kept
		lines = HG.LinebreakBreakLinesHandleText("a unbreakablewordthatistoolong b\nc", f, 80, 0);
		// The long word stays whole on a line of its own, and the newline forces the break before
		// c.
		assertEquals("a|unbreakablewordthatistoolong|b|c", lines[0] + "|" + lines[1] + "|" + lines[2] + "|" + lines[3]);
		// Empty text still gives one line.
		assertEquals(1, HG.LinebreakBreakLinesHandleText("", f, 80, 0).length);
	}

	@Test
	public void theBriefingScrollsALineWithinItsBox() throws Exception
	{
		RunningGame.newRound(false);
		RunningGame.dropWinningToken();
		assertTrue(RunningGame.waitForState(23));
		RunningGame.key(Canvas.KEY_NUM5);
		// A won round and one key press bring the canvas to state 15, where the box is set up.
		assertTrue(RunningGame.waitForState(15));

		HG game = HG.fw_midlet;
		HG_Canvas canvas = RunningGame.canvas;
		game.ingame_text = "A text long enough to need more lines than the three lines of the box, so that it has to scroll down a line at a time, and then all the way up again to its first line.";
		game.initTextBoxData(game.ingame_text, 3, 15, 3, game.character_start_pos[0][1] - 2);
		int lineHeight = HG.getFontHeight(1);
		// The count uses font 1 and the box width from textbox_table[32], so it wraps the way the
		// box does.
		int lines = HG.LinebreakBreakLinesHandleText(game.ingame_text, HG_Canvas.fontArray[1], canvas.textbox_table[32], 0).length;
		assertTrue(lines > 4);	// more than the box shows

		RunningGame.key(Canvas.KEY_NUM8);
		assertEquals(1, game.briefing_scrolling_flag);
		assertEquals(-lineHeight, canvas.textbox_scroll[14]);	// painting keeps the offset
		for (int i = 0; i < lines; i++)
			RunningGame.key(Canvas.KEY_NUM8);
		// The box shows three lines, so scrolling stops at lines - 3; with 7 lines it stops at 4,
		// and extra presses do nothing.
		assertEquals(lines - 3, game.briefing_scrolling_flag);	// the last line at the bottom
		assertEquals(-(lines - 3) * lineHeight, canvas.textbox_scroll[14]);
		for (int i = 0; i < lines; i++)
			RunningGame.key(Canvas.KEY_NUM2);
		// Going up stops at the first line, with no offset left.
		assertEquals(0, game.briefing_scrolling_flag);
		assertEquals(0, canvas.textbox_scroll[14]);
	}
}

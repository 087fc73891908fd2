/*
 * Starts the game, selects the main-menu item with caption 64 and checks that within half a second
 * the canvas stops and the emulator no longer runs the game.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
	@Test
	public void exitEndsTheProgram() throws Exception
	{
		RunningGame.start();
		RunningGame.key(Canvas.KEY_NUM5);
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof HG);
		RunningGame.select(HG.getMenuItemIndexByCaption(0, 64));
		Thread.sleep(500);
		assertFalse(RunningGame.canvas.alive);
		// the emulator is back at its launcher
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof HG);
	}
}

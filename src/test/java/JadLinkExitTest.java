/*
 * Has platform requests answer true, which in MIDP means the MIDlet must exit before the link
 * opens, and checks that the caption-87 menu item then stops the canvas.
 */
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class JadLinkExitTest
{
	@Test
	public void aLinkThePhoneOpensOnlyAfterTheGameClosesEndsTheGame() throws Exception
	{
		RunningGame.start();
		RunningGame.key(Canvas.KEY_NUM5);	// sound on
		RunningGame.platformAnswers(Boolean.TRUE);
		RunningGame.select(HG.getMenuItemIndexByCaption(0, 87));
		Thread.sleep(1000);
		assertFalse(RunningGame.canvas.alive);
	}
}

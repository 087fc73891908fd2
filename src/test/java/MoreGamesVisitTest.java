import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MoreGamesVisitTest
{
	@Test
	public void aVisitThePhoneCannotOpenClosesTheGameAsAnnounced() throws Exception
	{
		RunningGame.start();
		RunningGame.key(Canvas.KEY_NUM5);	// sound on
		RunningGame.platformAnswers(new IllegalArgumentException("no browser"));
		RunningGame.select(HG.getMenuItemIndexByCaption(0, 67));
		RunningGame.key(33);	// Visit: the game must close for it, so it asks first
		RunningGame.key(33);	// Visit again
		Thread.sleep(1500);
		assertFalse(RunningGame.canvas.alive);
	}
}

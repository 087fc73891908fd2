import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator, headless, and drives it with keys and taps as a
 * player would.
 */
public class RunningGame
{
	static HG_Canvas canvas = null;
	static String statesSeen = "";		// the canvas states passed on the way to menu 8

	static void start() throws Exception
	{
		if (canvas != null)
			return;
		Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml", "--rms", "memory",
				"--appclassloader", "system", "--propertiesjad", "HG.jad", "HG" });
		long end = System.currentTimeMillis() + 30000;
		int last = -1;
		while (System.currentTimeMillis() < end && !(HG.fw_canvas != null && HG.fw_canvas.gamestate == 4 && HG.menustate == 8))
		{
			if (HG.fw_canvas != null)
			{
				if (HG.fw_canvas.gamestate != last)
					statesSeen += " " + (last = HG.fw_canvas.gamestate);
				HG.fw_canvas.keyPressed(Canvas.KEY_NUM1);	// any key skips a splash
				HG.fw_canvas.keyReleased(Canvas.KEY_NUM1);
			}
			Thread.sleep(50);
		}
		canvas = HG.fw_canvas;
	}

	/**
	 * From now on the phone answers platformRequest with answer: true (the game must close
	 * first) or false, or it throws answer, as a phone that cannot open the URL does.
	 */
	static void platformAnswers(final Object answer)
	{
		final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
				new Class[] { MicroEmulator.class }, new InvocationHandler()
				{
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
					{
						if (!method.getName().equals("platformRequest"))
							return method.invoke(emulator, args);
						if (answer instanceof RuntimeException)
							throw (RuntimeException) answer;
						return answer;
					}
				}));
	}

	static void key(int code) throws Exception
	{
		canvas.keyPressed(code);
		canvas.keyReleased(code);
		Thread.sleep(250);
	}

	static void tap(int x, int y) throws Exception
	{
		canvas.pointerPressed(x, y);
		canvas.pointerReleased(x, y);
		Thread.sleep(250);
	}

	/**
	 * Waits for a canvas state, going on where a character speaks.
	 */
	static boolean waitForState(int state) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while (canvas.gamestate != state && System.currentTimeMillis() < end)
		{
			if (canvas.gamestate == 25)
				key(Canvas.KEY_NUM5);
			Thread.sleep(20);
		}
		return canvas.gamestate == state;
	}

	static void select(int item) throws Exception
	{
		while (HG.selectedOption != item)
			key(Canvas.KEY_NUM8);
		key(Canvas.KEY_NUM5);
	}

	/**
	 * From menu 8 through Play, the names and the characters into a round.
	 */
	static void startMatch(boolean computer) throws Exception
	{
		start();
		if (HG.menustate == 8)
			key(Canvas.KEY_NUM5);	// sound on
		key(Canvas.KEY_NUM5);	// Play
		if (!computer)
			key(Canvas.KEY_NUM8);
		key(Canvas.KEY_NUM5);	// one or two players
		key(Canvas.KEY_NUM5);	// name of player 1
		key(Canvas.KEY_NUM5);	// character of player 1
		if (!computer)
		{
			key(Canvas.KEY_NUM5);	// name of player 2
			key(Canvas.KEY_NUM5);	// character of player 2
		}
		waitForState(10);
	}

	/**
	 * Three of the mover's tokens at the bottom left, the fourth dropped beside them.
	 */
	static void dropWinningToken() throws Exception
	{
		HG game = HG.fw_midlet;
		game.token_rotation_sequence = 100;
		for (int col = 0; col < 3; col++)
			game.slots[col][7] = (byte) (game.current_player_id + 1);
		key(Canvas.KEY_NUM5);
	}

	/**
	 * A new round in which player 1 opens and the board does not turn.
	 */
	static void newRound(boolean computer) throws Exception
	{
		start();
		if (!HG.menuVisibility && HG.fw_midlet.cur_game_mode == (computer ? 1 : 0))
		{
			HG.fw_midlet.roundNumber = 0;
			canvas.setState(6);
			waitForState(10);
		}
		else
		{
			if (!HG.menuVisibility)
			{
				key(46);
				select(2);	// the in-game menu's Main menu
			}
			startMatch(computer);
		}
		HG.fw_midlet.token_rotation_sequence = 100;
	}
}

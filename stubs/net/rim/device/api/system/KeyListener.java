// Stand-in for the BlackBerry device API: the key listener interface, with the methods that
// HG_Canvas implements.
package net.rim.device.api.system;

public interface KeyListener
{
	boolean keyChar(char key, int status, int time);

	boolean keyDown(int keyCode, int time);

	boolean keyRepeat(int keyCode, int time);

	boolean keyStatus(int keyCode, int time);

	boolean keyUp(int keyCode, int time);
}

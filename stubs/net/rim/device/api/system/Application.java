// Stand-in for the BlackBerry device API (net.rim.device.api.system), which no registry serves.
// Off the device no system events arrive: the listeners are only kept, and invokeLater runs each
// runnable on a thread of its own, as the device's event thread would.
package net.rim.device.api.system;

import java.util.Vector;

public class Application
{
	private static Application application = new Application();

	private Vector listeners = new Vector();

	public static Application getApplication()
	{
		return application;
	}

	public void addKeyListener(KeyListener listener)
	{
		listeners.addElement(listener);
	}

	public void addTrackwheelListener(TrackwheelListener listener)
	{
		listeners.addElement(listener);
	}

	public void addGlobalEventListener(GlobalEventListener listener)
	{
		listeners.addElement(listener);
	}

	public void invokeLater(Runnable runnable)
	{
		new Thread(runnable).start();
	}
}

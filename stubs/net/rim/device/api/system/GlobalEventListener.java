// Stand-in for the BlackBerry device API: the global event listener interface, with the method
// that HG_Canvas implements.
package net.rim.device.api.system;

public interface GlobalEventListener
{
	void eventOccurred(long guid, int data0, int data1, Object object0, Object object1);
}

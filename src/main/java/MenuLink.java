/*
 * Reads up to five menu entries (a name text id, a link, and an optional priority and icon) from
 * application properties into a static table, then inserts each entry that has a link into row 0
 * of the HG menu table. init must run first with a non-null midlet; later calls reuse the cached
 * table but insert the entries again. display hands a link to the platform on the application
 * event thread and blocks the caller until that request returns.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import net.rim.device.api.system.Application;

public class MenuLink
{

	// values for the texts in the JAD file
	private static final String PROP_ITEM = "menu-item-";
	private static final String PROP_NAME = "-name";
	private static final String PROP_LINK = "-link";
	private static final String PROP_PRIO = "-prio";
	private static final String PROP_ICON = "-icon";

	private static final int MAX_ENTRIES = 5;	// read from JAD

	private static Hashtable data;	// stores the data from the JAD file
	private static int entries = 0;

	private static HG parentMIDlet = null;

	public static void init(HG midlet)
	{
		if (midlet == null)
		{
			return;
		}
		parentMIDlet = midlet;
		if (data == null)
		{
			data = new Hashtable();
			// The loop counter is returned, so entries is always MAX_ENTRIES; gaps such as indexes
			// 1 and 2 are skipped later by the getUrl check.
			entries = getAppProperties();
		}
		addEntries();
	}

	private static int getAppProperties()
	{
		int i;
		String name, link, prio, icon;
		prio = null;
		icon = null;
		for (i = 0; i < MAX_ENTRIES; i++)
		{
			// read from JAD
			name = getAppProperty(PROP_ITEM + String.valueOf(i) + PROP_NAME);
			link = getAppProperty(PROP_ITEM + String.valueOf(i) + PROP_LINK);

			// An index needs both a name and a link, otherwise its priority and icon are not read.
			if (name == null || link == null)
			{
				continue;
			}
			else
			{
				data.put(PROP_ITEM + String.valueOf(i) + PROP_NAME, name);
				data.put(PROP_ITEM + String.valueOf(i) + PROP_LINK, link);
				if ((prio = getAppProperty(PROP_ITEM + String.valueOf(i) + PROP_PRIO)) != null)
				{
					data.put(PROP_ITEM + String.valueOf(i) + PROP_PRIO, prio);
				}

				if ((icon = getAppProperty(PROP_ITEM + String.valueOf(i) + PROP_ICON)) != null)
				{
					Image img;
					try
					{
						// If the icon fails to load, the entry is kept without one.
						img = Image.createImage("/" + icon);
						data.put(PROP_ITEM + String.valueOf(i) + PROP_ICON, img);
					}
					catch (Exception e)
					{
					}
				}
			}
		}
		return i;
	}

	private static void addEntries()
	{
		int auxData;

		for (int i = 0; i < entries; i++)
		{
			if (getUrl(i) != null)
			{
				auxData = i;

				// mark entries that have an icon
				if (hasIcon(i))
				{
					// The icon flag sits above the low byte: index 2 with an icon gives 0xFF02,
					// and getUrl masks with 0xFF to get back 2.
					auxData = 0xFF00 | i;
				}

				if (getPrio(i) != -1)
				{
					HG.insertMenuItem(0, getPrio(i), getLabel(i), 204, 101, auxData);
				}
				else
				{
					// add entry at the end of general menu points.
					int help_index = HG.menutable[0].length / 4 - 1;
					// This is the row length divided by four, e.g. a row of 12 ints gives position
					// 3.
					HG.insertMenuItem(0, help_index + 1, getLabel(i), 204, 101, auxData);
				}
			}
		}
	}

	public static String getUrl(int index)
	{
		return (String) data.get(PROP_ITEM + String.valueOf(index & 0xFF) + PROP_LINK);
	}

	private static int getLabel(int index)
	{
		String lab;
		lab = (String) data.get(PROP_ITEM + String.valueOf(index) + PROP_NAME);

		// The name must be a decimal integer, otherwise NumberFormatException escapes from init.
		return Integer.valueOf(lab).intValue();
	}

	private static boolean hasIcon(int index)
	{
		return data.containsKey(PROP_ITEM + String.valueOf(index) + PROP_ICON);
	}

	public static Image getIcon(int index)
	{
		if (data.containsKey(PROP_ITEM + String.valueOf(index) + PROP_ICON))
		{
			return (Image) data.get(PROP_ITEM + String.valueOf(index) + PROP_ICON);
		}
		return null;
	}

	private static int getPrio(int index)
	{
		if (data.containsKey(PROP_ITEM + String.valueOf(index) + PROP_PRIO))
		{
			return Integer.valueOf((String) data.get(PROP_ITEM + String.valueOf(index) + PROP_PRIO)).intValue();
		}
		return -1; // if no priority has been found return -1
	}

	/**
	 * <P>Returns a property of the application.</P>
	 * <P>Returns null if no property was found.</P>
	 * @param key Name of property to search for.
	 * @return Value of property or null.
	 */
	private static String getAppProperty(String key)
	{
		if (key == null || key.equals("") || key.equals("null"))
		{
			return null;
		}
		try
		{
			return parentMIDlet.getAppProperty(key);
		}
		catch (Exception e)
		{
			return null;
		}
	}
	private static boolean mustExit = false;

	public static void display(final String url)
	{
		if (url == null)
		{
			return;
		}
		// -1 marks the request as pending until the runnable writes 0 or 1.
		exit = -1;
		Application app = Application.getApplication();
		app.invokeLater(new Runnable()
		{

			public void run()
			{
				try
				{
					if (parentMIDlet.platformRequest(url))
						exit = 1;
					else
						exit = 0;
				}
				catch (Exception ex)
				{
					exit = 0;
				}
			}
		});
		// This must not be called on the event thread, since the loop would block the queued
		// runnable from running.
		while (exit == -1)
		{
			try
			{
				Thread.sleep(500);
			}
			catch (Exception e)
			{
			}
		}
		// A true result from platformRequest means the MIDlet must exit before the request is
		// handled.
		if (exit == 1 || mustExit)
		{
			parentMIDlet.destroyApp(true);
		}
	}
	private static int exit = 0;
}

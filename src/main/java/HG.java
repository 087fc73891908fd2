import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The game's MIDlet: menus, texts, images, sounds, players and the rules of a round. HG_Canvas
 * drives the screen and the game states and calls into this class.
 */
public class HG extends MIDlet
{
	static HG fw_midlet = null;			// The running MIDlet
	static HG_Canvas fw_canvas = null;		// Its canvas

	private static Random random = new Random();
	private static boolean destroyed = false;

	/*************************************************************
	Lifecycle
	*************************************************************/
	public void startApp()
	{
		if (fw_canvas != null)
		{
			// back from the background: the canvas stays paused until key 0 or a tap
			Display.getDisplay(this).setCurrent(fw_canvas);
			return;
		}
		fw_midlet = this;

		HG_Canvas.fontArray = new Font[3];
		HG_Canvas.fontArray[0] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		HG_Canvas.fontArray[1] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		HG_Canvas.fontArray[2] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		HG_Canvas.colorArray = new int[47];
		HG_Canvas.colorArray[0] = 0x1E3C78;		// background, top
		HG_Canvas.colorArray[1] = 0x6989AF;		// background, bottom
		HG_Canvas.colorArray[2] = 0xFFFFFF;		// menu text
		HG_Canvas.colorArray[3] = 0xF0C040;		// selected item
		HG_Canvas.colorArray[4] = 0x000000;		// selected item's text
		HG_Canvas.colorArray[5] = 0xD02020;		// token of player 1
		HG_Canvas.colorArray[6] = 0xF0D020;		// token of player 2
		HG_Canvas.colorArray[7] = 0x102040;		// empty slot
		HG_Canvas.colorArray[8] = 0x80A0FF;		// grid
		HG_Canvas.colorArray[9] = 0xFFFFE0;		// text box
		HG_Canvas.colorArray[10] = 0x000000;		// text box text
		HG_Canvas.colorArray[38] = 0xFFFFFF;		// pause text
		HG_Canvas.colorArray[43] = 0xFFFFFF;		// splash backgrounds
		HG_Canvas.colorArray[44] = 0xFFFFFF;
		HG_Canvas.colorArray[45] = 0xFFFFFF;
		HG_Canvas.colorArray[46] = 0xFFFFFF;

		initImageTable();

		fw_canvas = new HG_Canvas(this);
		HG_Canvas.createMenuPointerTable(8);
		HG_Canvas.createGamePointerTable();

		Display.getDisplay(this).setCurrent(fw_canvas);
		fw_canvas.setState(1);
		fw_canvas.thread = new Thread(fw_canvas);
		fw_canvas.thread.start();
	}

	public void pauseApp()
	{
		fw_canvas.pauseApp();
	}

	public void destroyApp(boolean unconditional)
	{
		// the emulator answers notifyDestroyed with destroyApp again
		if (destroyed)
			return;
		destroyed = true;

		fw_canvas.alive = false;
		stopAllSounds();
		notifyDestroyed();
	}

	/**
	 * A random number from min to max, both included.
	 */
	static int rand(int min, int max)
	{
		return min + (random.nextInt() & 0x7FFFFFFF) % (max - min + 1);
	}

	/*************************************************************
	Languages: one plain UTF-8 file a language and section, one text a line
	*************************************************************/
	static String[] languages = null;		// shipped languages, the first is the default
	static String language = null;			// the language in use
	static String[][] languageTexts = new String[3][];	// sections 0 and 2
	static String[] ingameTexts = null;		// section 1, read when first needed

	static String[] readLines(String name)
	{
		try
		{
			InputStream in = HG.class.getResourceAsStream(name);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1)
				bytes.write(b);
			in.close();

			String text = new String(bytes.toByteArray(), "UTF-8");
			Vector lines = new Vector();
			int start = 0;
			int end;
			while ((end = text.indexOf('\n', start)) != -1)
			{
				lines.addElement(text.substring(start, end > start && text.charAt(end - 1) == '\r' ? end - 1 : end));
				start = end + 1;
			}
			if (start < text.length())
				lines.addElement(text.substring(start));

			String[] result = new String[lines.size()];
			lines.copyInto(result);
			return result;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	static void LanguageLoadConfigFile()
	{
		languages = readLines("/lang/languages.txt");
	}

	/**
	 * Picks the language the locale names (e.g. "DE" or "DE-AT"), else the default.
	 */
	static void LanguageInitLanguageSystem(String locale)
	{
		if (languages == null)
			return;
		language = languages[0];
		for (int i = 0; i < languages.length; i++)
		{
			if (locale != null && locale.startsWith(languages[i]))
				language = languages[i];
		}
		HG_Canvas.is_lang_german = language.equals("DE");

		languageTexts[0] = readLines("/lang/" + language + "0.txt");
		languageTexts[2] = readLines("/lang/" + language + "2.txt");
		ingameTexts = null;
	}

	/**
	 * id = section << 16 | index. Gives the literal "" for a missing text.
	 */
	static String LanguageGetString(int id)
	{
		int section = id >> 16;
		int index = id & 0xFFFF;
		String[] texts = null;

		if (section == 1)
		{
			if (ingameTexts == null && language != null)
				ingameTexts = readLines("/lang/" + language + "1.txt");
			texts = ingameTexts;
		}
		else if (section < languageTexts.length)
			texts = languageTexts[section];

		if (texts == null || index >= texts.length || texts[index].length() == 0)
			return "";
		return texts[index];
	}

	/**
	 * Word wrap: lines no wider than width - x. A word wider than that stands on a line alone.
	 */
	static String[] LinebreakBreakLinesHandleText(String text, Font f, int width, int x)
	{
		Vector lines = new Vector();
		String line = "";
		int len = (text == null) ? 0 : text.length();
		int i = 0;

		while (i < len)
		{
			char c = text.charAt(i);
			if (c == '\n')
			{
				lines.addElement(line);
				line = "";
				i++;
				continue;
			}
			if (c == ' ')
			{
				i++;
				continue;
			}
			int end = i;
			while (end < len && text.charAt(end) != ' ' && text.charAt(end) != '\n')
				end++;
			String word = text.substring(i, end);
			String candidate = (line.length() == 0) ? word : line + " " + word;
			if (line.length() > 0 && f.stringWidth(candidate) > width - x)
			{
				lines.addElement(line);
				line = word;
			}
			else
				line = candidate;
			i = end;
		}
		lines.addElement(line);

		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	static int getFontHeight(int i)
	{
		return HG_Canvas.fontArray[i].getHeight();
	}

	/*************************************************************
	Images: 10 ints an id; k=1 frames, k=4/k=5 frame size, k=6/k=7 draw offset,
	k=8 load group, k=9 load flag. Frames lie side by side in "/img<id>.png".
	*************************************************************/
	static Image[] images = new Image[23];
	static int[] image_table = new int[23 * 10];
	static int[] shift_rad = new int[2];		// x, y shift of the board

	static void initImageTable()
	{
		// id, frames: 1 game soft keys, 3 characters (idle and talking each), 4 bird, 5 ball,
		// 13 arrows, 14 character box, 18 bar, 19 rotation icon, 22 board
		int[] ids = { 1, 2, 3, 8, 4, 2, 5, 1, 13, 4, 14, 4, 18, 1, 19, 4, 22, 1 };
		for (int i = 0; i < ids.length; i += 2)
		{
			image_table[ids[i] * 10 + 1] = ids[i + 1];
			image_table[ids[i] * 10 + 8] = 1;
		}
	}

	static void loadImages()
	{
		for (int id = 0; id < images.length; id++)
		{
			if (image_table[id * 10 + 9] != 1)
				continue;
			try
			{
				images[id] = Image.createImage("/img" + id + ".png");
				image_table[id * 10 + 4] = images[id].getWidth() / image_table[id * 10 + 1];
				image_table[id * 10 + 5] = images[id].getHeight();
				image_table[id * 10 + 9] = 0;
			}
			catch (Exception e)
			{
				images[id] = null;
			}
		}
	}

	static void drawImage(Graphics g, int x, int y, int id, int frame)
	{
		if (images[id] == null)
			return;
		int w = image_table[id * 10 + 4];
		x += image_table[id * 10 + 6];
		y += image_table[id * 10 + 7];

		g.setClip(x, y, w, image_table[id * 10 + 5]);
		g.drawImage(images[id], x - frame * w, y, Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, HG_Canvas.hg_width, HG_Canvas.hg_height);
	}

	/*************************************************************
	Sounds: a row a sound: sound id, the option that switches it, loop count, unused,
	length in ms (column 7). Files are "/snd<id>.wav".
	*************************************************************/
	static int[][] soundtable =
	{
		{ 0, 5, 1, 0, 0, 0, 0, 2000 },		// menu music
		{ 1, 5, 1, 0, 0, 0, 0, 2000 },		// menu music, statistics
		{ 2, 1, 1, 0, 0, 0, 0, 1000 },		// round starts
		{ 3, 1, 1, 0, 0, 0, 0, 1000 },
		{ 4, 1, 1, 0, 0, 0, 0, 1000 },
		{ 5, 1, 1, 0, 0, 0, 0, 1000 },
		{ 6, 1, 1, 0, 0, 0, 0, 1000 },		// round ends
		{ 7, 1, 1, 0, 0, 0, 0, 200 },		// token moves
		{ 8, 1, 1, 0, 0, 0, 0, 300 },		// token lands
		{ 9, 1, 1, 0, 0, 0, 0, 300 },		// briefing confirmed
		{ 10, 1, 1, 0, 0, 0, 0, 600 },		// voices of the four characters
		{ 11, 1, 1, 0, 0, 0, 0, 600 },
		{ 12, 1, 1, 0, 0, 0, 0, 600 },
		{ 13, 1, 1, 0, 0, 0, 0, 600 },
		{ 14, 1, 1, 0, 0, 0, 0, 600 },		// the bird throws, the board turns
		{ 16, 1, 1, 0, 0, 0, 0, 600 },		// the bird comes
	};
	static Player[] players = null;
	static boolean hgs_wa_one_sound_per_frame = true;	// playSound queues, flushSound plays
	static int queuedSound = -1;
	static boolean soundsMuted = false;

	static boolean[] options = new boolean[6];		// 1 sound effects, 3 vibration, 5 music

	static boolean optGetValue(int option)
	{
		return options[option];
	}

	static int getSoundArrayId(int sound)
	{
		for (int i = 0; i < soundtable.length; i++)
		{
			if (soundtable[i][0] == sound)
				return i;
		}
		return -1;
	}

	static void initSound()
	{
		players = new Player[soundtable.length];
		for (int i = 0; i < soundtable.length; i++)
		{
			try
			{
				players[i] = Manager.createPlayer(HG.class.getResourceAsStream("/snd" + soundtable[i][0] + ".wav"), "audio/x-wav");
				players[i].realize();
				players[i].prefetch();
				players[i].setLoopCount(soundtable[i][2]);
			}
			catch (Exception e)
			{
				players[i] = null;	// a sound that cannot be made is skipped
			}
		}
	}

	static void playSound(int sound)
	{
		int row = getSoundArrayId(sound);
		if (row < 0 || !optGetValue(soundtable[row][1]))
			return;
		if (hgs_wa_one_sound_per_frame)
			queuedSound = sound;
		else
			startSound(row);
	}

	static void flushSound()
	{
		if (queuedSound != -1)
			startSound(getSoundArrayId(queuedSound));
		queuedSound = -1;
	}

	private static void startSound(int row)
	{
		if (soundsMuted || players == null || players[row] == null)
			return;
		try
		{
			players[row].stop();
			players[row].setMediaTime(0);
			players[row].start();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * 0 while the sound plays, 1 otherwise.
	 */
	static int getSoundStatus(int sound)
	{
		int row = getSoundArrayId(sound);
		if (players != null && row >= 0 && players[row] != null && players[row].getState() == Player.STARTED)
			return 0;
		return 1;
	}

	static void stopAllSounds()
	{
		queuedSound = -1;
		for (int i = 0; players != null && i < players.length; i++)
		{
			try
			{
				if (players[i] != null)
					players[i].stop();
			}
			catch (Exception e)
			{
			}
		}
	}

	static void muteSounds()
	{
		stopAllSounds();
		soundsMuted = true;
	}

	static void resumeSounds()
	{
		soundsMuted = false;
	}

	/*************************************************************
	Menus: 4 ints an item: caption (text id), command, type, aux.
	Type 101 runs menuCommand(command), type 102 toggles option aux.
	*************************************************************/
	static int[][] menutable = new int[32][];
	static int[] menuTitles = new int[32];		// text id above each menu, 0 for none
	static
	{
		menutable[0] = new int[] { 60, 1, 101, -1, 63, 2, 101, -1, 64, 3, 101, -1 };	// main menu
		menutable[1] = new int[] { 79, 7, 101, -1, 80, 8, 101, -1 };			// one or two players
		menutable[2] = new int[] { 74, 0, 102, 1, 75, 0, 102, 5, 76, 0, 102, 3 };	// options
		menutable[7] = new int[] { 66, 4, 101, -1, 63, 2, 101, -1, 68, 6, 101, -1 };	// in-game menu
		menutable[8] = new int[] { 61, 9, 101, -1, 62, 10, 101, -1 };			// sound on?
		menutable[24] = new int[0];	// name editors
		menutable[25] = new int[0];
		menutable[30] = new int[0];	// character choice
		menutable[31] = new int[0];
		menuTitles[1] = 103;
		menuTitles[2] = 63;
		menuTitles[8] = 65;
		menuTitles[24] = 81;
		menuTitles[25] = 82;
		menuTitles[30] = 83;
		menuTitles[31] = 84;
	}
	static int menustate = 0;
	static int selectedOption = 0;
	static int numberOfMenuItems = 0;
	static int menuAreaY = 0;
	static int menuAreaHeight = 0;
	static int currentMenuHeight = 0;
	static int menuOverallOffset = 0;
	static boolean menuVisibility = false;
	static boolean is_logo_painting = false;
	static Vector menuHistory = new Vector();
	static int softKeyLeftCommand = -1;		// -1: accept
	static int softKeyRightCommand = -1;		// -1: back
	static boolean menuPointersChanged = true;	// the menu pointer table is built anew

	static int getMenuItemHeight()
	{
		return getFontHeight(1) + 10;
	}

	static int getSoftKeyHeight()
	{
		return getFontHeight(1) + 6;
	}

	static void insertMenuItem(int menu, int pos, int caption, int command, int type, int aux)
	{
		int[] old = menutable[menu];
		for (int i = 0; i < old.length; i += 4)
		{
			if (old[i] == caption && old[i + 1] == command && old[i + 3] == aux)
				return;
		}
		pos = Math.max(0, Math.min(pos, old.length / 4));

		int[] items = new int[old.length + 4];
		System.arraycopy(old, 0, items, 0, pos * 4);
		items[pos * 4] = caption;
		items[pos * 4 + 1] = command;
		items[pos * 4 + 2] = type;
		items[pos * 4 + 3] = aux;
		System.arraycopy(old, pos * 4, items, pos * 4 + 4, old.length - pos * 4);
		menutable[menu] = items;

		if (menu == menustate)
			numberOfMenuItems = items.length / 4;
		menuPointersChanged = true;
	}

	static int getMenuItemIndexByCaption(int menu, int caption)
	{
		for (int i = 0; i < menutable[menu].length; i += 4)
		{
			if (menutable[menu][i] == caption)
				return i / 4;
		}
		return -1;
	}

	static void setMenuState(int state)
	{
		menustate = state;
		selectedOption = 0;
		numberOfMenuItems = menutable[state].length / 4;
		softKeyLeftCommand = -1;
		softKeyRightCommand = -1;

		int top = 10 + (HG_Canvas.current_game_logo != null ? HG_Canvas.current_game_logo.getHeight() : 0) + 5;
		if (menuTitles[state] != 0)
			top += getFontHeight(1) + 8;
		menuAreaY = top;
		menuAreaHeight = HG_Canvas.hg_height - getSoftKeyHeight() - 4 - menuAreaY;
		currentMenuHeight = numberOfMenuItems * getMenuItemHeight();
		menuOverallOffset = menuAreaY;
		menuPointersChanged = true;

		if (state == 24 || state == 25)
			fw_midlet.initPlayerNameEditor(state - 24);
		else if (state == 30 || state == 31)
			fw_midlet.initChoosePlayerImage(state - 30);
		else if (state == 0 && getSoundStatus(0) != 0 && getSoundStatus(1) != 0)
			playSound(rand(0, 1));

		if (fw_midlet != null)
			fw_midlet.is_screen_painting = true;
	}

	/**
	 * Opens a menu that menuBack leaves again.
	 */
	static void openMenu(int state)
	{
		menuHistory.addElement(new Integer(menustate));
		setMenuState(state);
	}

	static void menuBack()
	{
		if (menuHistory.isEmpty())
		{
			if (menustate == 7)
				menuCommand(4);
			return;
		}
		int state = ((Integer) menuHistory.lastElement()).intValue();
		menuHistory.removeElementAt(menuHistory.size() - 1);
		setMenuState(state);
	}

	/**
	 * Keeps the selected item inside the menu area.
	 */
	private static void scrollToSelection()
	{
		int itemY = menuOverallOffset + selectedOption * getMenuItemHeight();
		if (itemY < menuAreaY)
			menuOverallOffset += menuAreaY - itemY;
		else if (itemY + getMenuItemHeight() > menuAreaY + menuAreaHeight)
			menuOverallOffset -= itemY + getMenuItemHeight() - (menuAreaY + menuAreaHeight);
	}

	static void moveSelectorNext()
	{
		if (numberOfMenuItems == 0)
			return;
		selectedOption = (selectedOption + 1) % numberOfMenuItems;
		scrollToSelection();
	}

	static void moveSelectorPrev()
	{
		if (numberOfMenuItems == 0)
			return;
		selectedOption = (selectedOption + numberOfMenuItems - 1) % numberOfMenuItems;
		scrollToSelection();
	}

	static void acceptSelection()
	{
		if (selectedOption < 0 || selectedOption >= numberOfMenuItems)
			return;
		int[] item = menutable[menustate];
		int i = selectedOption * 4;

		if (item[i + 2] == 101)
			menuCommand(item[i + 1]);
		else if (item[i + 2] == 102)
		{
			options[item[i + 3]] = !options[item[i + 3]];
			if (!optGetValue(5))
				stopAllSounds();
		}
	}

	static void menuCommand(int command)
	{
		switch (command)
		{
		case 1: // Play
			openMenu(1);
			break;
		case 2: // Options
			openMenu(2);
			break;
		case 3: // Exit
			fw_canvas.setState(3);
			break;
		case 4: // Continue the round
			fw_midlet.is_ingame_menu = false;
			fw_canvas.resumeApp();
			break;
		case 5: // More games
			menuVisibility = false;
			is_logo_painting = false;
			fw_canvas.setState(28);
			HG_Canvas.mg.startMoreGames();
			break;
		case 6: // leave the match for the main menu
			fw_midlet.is_ingame_menu = false;
			HG_Canvas.is_move_to_goal = false;
			fw_midlet.setCurrPlayerHighscoreItemSaveData(false);
			ingameTexts = null;
			fw_canvas.pause = false;
			fw_canvas.setState(4);
			menuHistory.removeAllElements();
			setMenuState(0);
			break;
		case 7: // one player, against the computer
		case 8: // two players
			fw_midlet.cur_game_mode = (command == 7) ? 1 : 0;
			openMenu(24);
			break;
		case 9: // sound on
		case 10: // sound off
			options[1] = options[5] = (command == 9);
			menuHistory.removeAllElements();
			setMenuState(0);
			break;
		case 204: // a link from the JAD
			MenuLink.display(MenuLink.getUrl(menutable[menustate][selectedOption * 4 + 3]));
			break;
		case 527: // loading done: the splashes after it, then menu 8
			fw_canvas.setState(2);
			break;
		default:
			break;
		}
	}

	static void menuOnPaint(Graphics g)
	{
		Font f = HG_Canvas.fontArray[1];
		int w = HG_Canvas.hg_width;
		int h = HG_Canvas.hg_height;
		int itemH = getMenuItemHeight();
		int[] items = menutable[menustate];

		g.setFont(f);
		g.setColor(HG_Canvas.colorArray[2]);
		if (menuTitles[menustate] != 0)
		{
			g.setClip(0, 0, w, h);
			g.drawString(LanguageGetString(menuTitles[menustate]), w >> 1, menuAreaY - f.getHeight() - 4, Graphics.HCENTER | Graphics.TOP);
		}

		g.setClip(0, menuAreaY, w, menuAreaHeight);
		for (int i = 0; i < numberOfMenuItems; i++)
		{
			int y = menuOverallOffset + i * itemH;
			String text = LanguageGetString(items[i * 4]);
			if (items[i * 4 + 2] == 102)
				text += ": " + LanguageGetString(optGetValue(items[i * 4 + 3]) ? 77 : 78);

			if (i == selectedOption)
			{
				g.setColor(HG_Canvas.colorArray[3]);
				g.fillRect(10, y, w - 20, itemH - 2);
				g.setColor(HG_Canvas.colorArray[4]);
			}
			else
				g.setColor(HG_Canvas.colorArray[2]);

			int textX = w >> 1;
			if (items[i * 4 + 1] == 204 && (items[i * 4 + 3] & 0xFF00) == 0xFF00)
			{
				Image icon = MenuLink.getIcon(items[i * 4 + 3] & 0xFF);
				if (icon != null)
				{
					g.drawImage(icon, textX - (f.stringWidth(text) >> 1) - 2, y + (itemH >> 1), Graphics.RIGHT | Graphics.VCENTER);
				}
			}
			g.drawString(text, textX, y + 4, Graphics.HCENTER | Graphics.TOP);
		}
		currentMenuHeight = numberOfMenuItems * itemH;
		g.setClip(0, 0, w, h);

		if (menustate == 24 || menustate == 25)
			fw_midlet.drawPlayerNameEditor(g);
		else if (menustate == 30 || menustate == 31)
			fw_midlet.drawChoosePlayerImage(g);

		if (menuPointersChanged)
		{
			menuPointersChanged = false;
			HG_Canvas.createMenuPointerTable(numberOfMenuItems + 6);
			for (int i = 0; i < numberOfMenuItems; i++)
				HG_Canvas.addMenuPointerBox(10, menuAreaY + i * itemH, w - 20, itemH - 2, 0, i);
			if (menustate == 24 || menustate == 25)
				HG_Canvas.ptrCtrlCreateNewPlayerMenuControlBox();
			else if (menustate == 30 || menustate == 31)
				HG_Canvas.ptrCtrlCreateChoosePlayerMenuControlBox();
			HG_Canvas.addMenuPointerBox(0, h - getSoftKeyHeight(), w / 3, getSoftKeyHeight(), 1, 33);
			HG_Canvas.addMenuPointerBox(w - w / 3, h - getSoftKeyHeight(), w / 3, getSoftKeyHeight(), 1, 46);
		}
	}

	static void renderMenuHUD(Graphics g)
	{
		int w = HG_Canvas.hg_width;
		int h = HG_Canvas.hg_height;
		boolean editor = (menustate == 24 || menustate == 25 || menustate == 30 || menustate == 31);

		g.setClip(0, 0, w, h);
		g.setFont(HG_Canvas.fontArray[1]);
		g.setColor(HG_Canvas.colorArray[2]);
		g.drawString(LanguageGetString(editor ? 88 : 70), 4, h - 3, Graphics.LEFT | Graphics.BOTTOM);
		if (menustate != 0 && menustate != 8)
			g.drawString(LanguageGetString(71), w - 4, h - 3, Graphics.RIGHT | Graphics.BOTTOM);

		if (editor)
			HG_Canvas.ptrCtrlDrawPointerMenuControlArrow(g);
	}

	public void drawMenuBackground(Graphics g)
	{
		g.setClip(0, 0, HG_Canvas.hg_width, HG_Canvas.hg_height);
		fw_canvas.drawBackgroundColorFill(g, 0, 0, HG_Canvas.hg_width, HG_Canvas.hg_height, HG_Canvas.colorArray[0], HG_Canvas.colorArray[1]);
		if (is_logo_painting && HG_Canvas.current_game_logo != null)
			g.drawImage(HG_Canvas.current_game_logo, HG_Canvas.hg_width >> 1, 10, Graphics.HCENTER | Graphics.TOP);
	}

	/*************************************************************
	Players: names with their saved totals (played, won, lost, drawn).
	Name id 0 is the computer.
	*************************************************************/
	static int ai_name = 0;
	static Vector playerNames = new Vector();
	static Vector playerTotals = new Vector();
	static int[] lastPlayerName = { -1, -1 };	// the name each player used last

	// [0][c] first speech text of character c (12 texts), [1][c] first win text (10 texts)
	static int[][] img_character_text_id_table =
	{
		{ 65536 + 12, 65536 + 24, 65536 + 36, 65536 + 48 },
		{ 65536 + 60, 65536 + 70, 65536 + 80, 65536 + 90 },
	};

	static final String LETTERS = " ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	char[] editedName = new char[8];
	int editorCursor = 0;
	int editorPlayer = 0;
	int chosenImage = 0;

	static void initPlayerNameList()
	{
		playerNames.removeAllElements();
		playerTotals.removeAllElements();
		playerNames.addElement("");
		playerTotals.addElement(new int[4]);
		try
		{
			RecordStore store = RecordStore.openRecordStore("HG2", true);
			if (store.getNumRecords() > 0)
			{
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				int count = in.readInt();
				for (int i = 0; i < count; i++)
				{
					String name = in.readUTF();
					int[] totals = new int[4];
					for (int k = 0; k < 4; k++)
						totals[k] = in.readInt();
					if (i == 0)
						playerTotals.setElementAt(totals, 0);
					else
					{
						playerNames.addElement(name);
						playerTotals.addElement(totals);
					}
				}
				lastPlayerName[0] = in.readInt();
				lastPlayerName[1] = in.readInt();
			}
			store.closeRecordStore();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Writes record store "HG" + what; 2 holds the names and their totals.
	 */
	void saveGame(int what)
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(playerNames.size());
			for (int i = 0; i < playerNames.size(); i++)
			{
				out.writeUTF((String) playerNames.elementAt(i));
				int[] totals = (int[]) playerTotals.elementAt(i);
				for (int k = 0; k < 4; k++)
					out.writeInt(totals[k]);
			}
			out.writeInt(lastPlayerName[0]);
			out.writeInt(lastPlayerName[1]);
			byte[] data = bytes.toByteArray();

			RecordStore store = RecordStore.openRecordStore("HG" + what, true);
			if (store.getNumRecords() > 0)
				store.setRecord(1, data, 0, data.length);
			else
				store.addRecord(data, 0, data.length);
			store.closeRecordStore();
		}
		catch (Exception e)
		{
		}
	}

	static String getPlayerName(int nameId)
	{
		return (nameId == ai_name) ? LanguageGetString(85) : (String) playerNames.elementAt(nameId);
	}

	/**
	 * The id of a name; a new name is added to the list.
	 */
	static int getPlayerNameId(String name)
	{
		for (int i = 1; i < playerNames.size(); i++)
		{
			if (name.equals(playerNames.elementAt(i)))
				return i;
		}
		playerNames.addElement(name);
		playerTotals.addElement(new int[4]);
		return playerNames.size() - 1;
	}

	boolean roundToCount = false;		// the running round goes into the totals once it ends

	void setCurrPlayerHighscoreItemSaveData(boolean roundStarts)
	{
		roundToCount = roundStarts;
	}

	void setWinToPlayer(int player)
	{
		win_player = (byte) player;
	}

	/**
	 * Where the round just ended counts for player: 1 won, 2 lost, 3 drawn; 0 while none is
	 * pending.
	 */
	int getRoundResult(int player)
	{
		if (!roundToCount || win_player < 0)
			return 0;
		return (win_player == 2) ? 3 : (win_player == player ? 1 : 2);
	}

	/**
	 * Adds the round just ended to both players' totals.
	 */
	void saveCurrPlayerHighscoreItemSaveData()
	{
		if (getRoundResult(0) == 0)
			return;
		for (int i = 0; i < 2; i++)
		{
			int[] totals = (int[]) playerTotals.elementAt(current_player[i][7]);
			totals[0]++;
			totals[getRoundResult(i)]++;
		}
		roundToCount = false;
	}

	void initPlayerNameEditor(int player)
	{
		editorPlayer = player;
		editorCursor = 0;
		String name = (lastPlayerName[player] > 0 && lastPlayerName[player] < playerNames.size()) ? (String) playerNames.elementAt(lastPlayerName[player]) : (player == 0 ? "A" : "B");
		for (int i = 0; i < editedName.length; i++)
			editedName[i] = (i < name.length()) ? name.charAt(i) : ' ';
	}

	void handlePlayerNameEditorKey()
	{
		int letter = LETTERS.indexOf(editedName[editorCursor]);

		if (HG_Canvas.keyActionCheck(99))
			editorCursor = Math.max(0, editorCursor - 1);
		else if (HG_Canvas.keyActionCheck(100))
			editorCursor = Math.min(editedName.length - 1, editorCursor + 1);
		else if (HG_Canvas.keyActionCheck(15))
			editedName[editorCursor] = LETTERS.charAt((letter + 1) % LETTERS.length());
		else if (HG_Canvas.keyActionCheck(20))
			editedName[editorCursor] = LETTERS.charAt((letter + LETTERS.length() - 1) % LETTERS.length());
		else if (HG_Canvas.keyActionCheck(75) || HG_Canvas.keyActionCheck(80))
		{
			String name = new String(editedName).trim();
			// an empty name is not taken, nor the first player's name for the second
			if (name.length() == 0 || (editorPlayer == 1 && name.equals(getPlayerName(current_player[0][7]))))
				return;
			current_player[editorPlayer][7] = getPlayerNameId(name);
			lastPlayerName[editorPlayer] = current_player[editorPlayer][7];
			openMenu(30 + editorPlayer);
		}
		is_screen_painting = true;
	}

	void initChoosePlayerImage(int player)
	{
		editorPlayer = player;
		chosenImage = (player == 0) ? current_player[0][2] : (current_player[0][2] + 1) % 4;
	}

	void handleChoosePlayerImageKey()
	{
		if (HG_Canvas.keyActionCheck(99) || HG_Canvas.keyActionCheck(100))
		{
			int step = HG_Canvas.keyActionCheck(99) ? 3 : 1;
			chosenImage = (chosenImage + step) % 4;
			// the second player cannot take the first one's character
			if (editorPlayer == 1 && chosenImage == current_player[0][2])
				chosenImage = (chosenImage + step) % 4;
		}
		else if (HG_Canvas.keyActionCheck(75) || HG_Canvas.keyActionCheck(80))
		{
			current_player[editorPlayer][2] = chosenImage;
			if (editorPlayer == 0 && cur_game_mode == 0)
				openMenu(25);
			else
				startMatch();
		}
		is_screen_painting = true;
	}

	/**
	 * After the last choice: the computer takes its place and the first round starts.
	 */
	void startMatch()
	{
		if (cur_game_mode == 1)
		{
			current_player[1][7] = ai_name;
			current_player[1][2] = (current_player[0][2] + rand(1, 3)) % 4;
		}
		current_player[0][8] = 0;
		current_player[1][8] = 0;
		roundNumber = 0;

		menuHistory.removeAllElements();
		setMenuState(7);	// not an editor's state, so the round's own arrows are drawn
		menuVisibility = false;
		is_logo_painting = false;
		stopAllSounds();
		HG_Canvas.switchPointerBoxTables(false);
		fw_canvas.setState(6);
	}

	/**
	 * The letter at the cursor in the box between the arrows, the whole name below it.
	 */
	void drawPlayerNameEditor(Graphics g)
	{
		Font f = HG_Canvas.fontArray[0];
		int boxW = f.charWidth('W') + 4;
		int x = (HG_Canvas.hg_width - boxW * editedName.length) >> 1;
		int y = (HG_Canvas.hg_height >> 1) - (image_table[145] >> 1);

		drawImage(g, (HG_Canvas.hg_width - image_table[144]) >> 1, y, 14, 0);
		g.setFont(f);
		g.setColor(HG_Canvas.colorArray[4]);
		g.drawChar(editedName[editorCursor], HG_Canvas.hg_width >> 1, y + ((image_table[145] - f.getHeight()) >> 1), Graphics.HCENTER | Graphics.TOP);

		y += image_table[145] + 4;
		for (int i = 0; i < editedName.length; i++)
		{
			g.setColor(HG_Canvas.colorArray[i == editorCursor ? 3 : 2]);
			g.drawRect(x + i * boxW, y, boxW - 2, f.getHeight());
			g.drawChar(editedName[i], x + i * boxW + (boxW >> 1) - 1, y, Graphics.HCENTER | Graphics.TOP);
		}
	}

	void drawChoosePlayerImage(Graphics g)
	{
		int y = (HG_Canvas.hg_height >> 1) - (image_table[145] >> 1);
		drawImage(g, (HG_Canvas.hg_width - image_table[144]) >> 1, y, 14, chosenImage);
		g.setFont(HG_Canvas.fontArray[1]);
		g.setColor(HG_Canvas.colorArray[2]);
		g.drawString(LanguageGetString(89 + chosenImage), HG_Canvas.hg_width >> 1, y + image_table[145] + 4, Graphics.HCENTER | Graphics.TOP);
	}

	/*************************************************************
	The round
	*************************************************************/
	// [2] character, [7] name id, [8] rounds won in this match
	int[][] current_player = new int[2][9];
	int current_player_id = 0;
	int cur_game_mode = 0;			// 0 two players, 1 against the computer
	boolean ia_first_move = false;		// the computer opened this round
	boolean is_ia_waiting = false;
	int roundNumber = 0;			// rounds of this match, so that the opener alternates

	// slots[col][row], row 0 at the top: 0 empty, 1 player 1's token, 2 player 2's
	byte[][] slots = new byte[8][8];
	int[][] slotFall = new int[8][8];		// pixels a token still has to fall to its slot
	int boardEmptyShift = 0;			// pixels the tokens have fallen out of the board

	// the computer's board: board[row * 8 + col], row 0 at the bottom; field_arr = tokens a column
	static short[] board = new short[64];
	static short[] field_arr = new short[8];
	int currField = -1;
	int depthLevel = 3;			// the computer's search depth

	short slot_start_x = 0;
	short token_pos_x = 0;
	short token_end_pos_x = 0;
	int token_pos_y = 0;
	byte token_move_direction = 1;		// 0 left, 1 right
	int token_speed_y = 2;
	int max_token_speed_y = 16;
	int token_counter = 0;
	int cur_action_col = 0;
	int freeSlotRow = 0;

	int token_rotation_sequence = -100;
	int max_token_rotation_sequence = 0;
	int cur_rotation_direction = 0;		// 0 anticlockwise, 1 clockwise
	byte rad_middle_icon_frame = 0;
	static boolean was_map_rotation = false;

	int game_bird_fly_shift = 0;
	int game_bird_fly_step = 1;		// -1 flies in, 0 throws, 1 flies off
	short game_bird_feature_sequence = 0;

	int win_cheking_number = 1;
	byte win_player = -1;			// 2 = draw
	Vector win_slot_vector = new Vector();
	int win_blinking_sequence = 0;
	boolean winBlinkOff = false;
	int cur_speech_player_id = -1;

	long gameTimeout = 0;
	long gamestart_move_blocked_time = 0;

	boolean is_screen_painting = false;
	boolean is_paint_map = false;
	boolean is_grid_painting = false;
	boolean is_show_statistic = false;
	boolean is_ingame_menu = false;

	static int getSlotSize()
	{
		return (image_table[224] - 2) / 8;
	}

	// the board's top left corner, as HG_Canvas places its pointer box
	static int getBoardX()
	{
		return (HG_Canvas.hg_width - image_table[184]) / 2 - 38 + shift_rad[0] + image_table[226];
	}

	static int getBoardY()
	{
		return 8 + shift_rad[1] + image_table[227];
	}

	int getSlotY(int row)
	{
		return getBoardY() + 1 + row * getSlotSize();
	}

	void initGame()
	{
		// the board in the middle, right below the bar
		shift_rad[0] = (HG_Canvas.hg_width - image_table[224]) / 2 - (HG_Canvas.hg_width - image_table[184]) / 2 + 38;
		shift_rad[1] = image_table[185];
		slot_start_x = (short) (getBoardX() + 1);

		slots = new byte[8][8];
		slotFall = new int[8][8];
		boardEmptyShift = 0;
		board = new short[64];
		field_arr = new short[8];
		win_player = -1;
		win_slot_vector = new Vector();
		win_blinking_sequence = 0;
		cur_speech_player_id = -1;
		token_counter = 0;
		rad_middle_icon_frame = 0;
		was_map_rotation = false;
		game_bird_fly_shift = 0;
		game_bird_fly_step = 1;
		is_show_statistic = false;

		// who opens alternates each round
		current_player_id = roundNumber++ % 2;
		ia_first_move = (current_player[current_player_id][7] == ai_name);
		setRotationInitData();
		initStateEntity(6);
		initMoveStartData();
	}

	void initNextPlayer()
	{
		current_player_id = 1 - current_player_id;
	}

	/**
	 * The token back over the board. The computer chooses its column here: when it opened the
	 * round its token walks there, otherwise it stands there and is dropped at once.
	 */
	void initMoveStartData()
	{
		token_pos_x = token_end_pos_x = (short) (slot_start_x + 3 * getSlotSize());
		token_pos_y = (image_table[185] - getSlotSize()) / 2;
		token_speed_y = 2;
		HG_Canvas.is_move_to_goal = false;

		if (current_player[current_player_id][7] == ai_name)
		{
			token_end_pos_x = (short) (slot_start_x + chooseComputerColumn() * getSlotSize());
			token_move_direction = (byte) (token_end_pos_x > token_pos_x ? 1 : 0);
			if (!ia_first_move)
			{
				token_pos_x = token_end_pos_x;
				prepareDrop();
			}
		}
	}

	short setTokenNewEndPositionX(byte direction, int pos, int end)
	{
		int x = end + (direction == 1 ? getSlotSize() : -getSlotSize());
		return (short) Math.max(slot_start_x, Math.min(x, slot_start_x + 7 * getSlotSize()));
	}

	void moveTokenSidewards(int direction, byte step)
	{
		int speed = step * (getSlotSize() / 3 + 1);
		if (token_pos_x < token_end_pos_x)
			token_pos_x = (short) Math.min(token_pos_x + speed, token_end_pos_x);
		else if (token_pos_x > token_end_pos_x)
			token_pos_x = (short) Math.max(token_pos_x - speed, token_end_pos_x);
		else if (step != 0 && (HG_Canvas.is_move_to_goal || fw_canvas.gamestate == 20))
		{
			// arrived: after a tap on a column, or the computer's walk
			HG_Canvas.is_move_to_goal = false;
			if (prepareDrop())
				fw_canvas.setState(11);
		}
	}

	/**
	 * As the drop key: the token over a column with room lands there.
	 */
	boolean prepareDrop()
	{
		if (!updateTokenHorizontalPosition())
			return false;
		cur_action_col = getActionColumn(token_pos_x);
		if (!updateFreeSlot(cur_action_col))
			return false;
		currField = DoMove((short) (current_player_id + 1), cur_action_col, board, field_arr);
		return true;
	}

	boolean updateTokenHorizontalPosition()
	{
		return token_pos_x == token_end_pos_x && (token_pos_x - slot_start_x) % getSlotSize() == 0;
	}

	int getActionColumn(int x)
	{
		return Math.max(0, Math.min(7, (x - slot_start_x) / getSlotSize()));
	}

	/**
	 * Finds the lowest free slot of the column; false when the column is full.
	 */
	boolean updateFreeSlot(int col)
	{
		for (int row = 7; row >= 0; row--)
		{
			if (slots[col][row] == 0)
			{
				freeSlotRow = row;
				token_speed_y = 2;
				return true;
			}
		}
		return false;
	}

	void moveTokenDownward()
	{
		token_pos_y += token_speed_y;
		token_speed_y = Math.min(token_speed_y + 1, max_token_speed_y);

		if (token_pos_y >= getSlotY(freeSlotRow))
		{
			token_pos_y = getSlotY(freeSlotRow);
			slots[cur_action_col][freeSlotRow] = (byte) (current_player_id + 1);
			// now and then the mover's character has something to say
			if (rand(0, 5) == 0)
				cur_speech_player_id = current_player_id;
			fw_canvas.setState(14);
		}
	}

	/**
	 * Puts player's token into the lowest free field of col; returns the field or -1.
	 */
	int DoMove(short player, int col, short[] board, short[] field_arr)
	{
		if (field_arr[col] >= 8)
			return -1;
		int field = field_arr[col] * 8 + col;
		board[field] = player;
		field_arr[col]++;
		return field;
	}

	void undoMove(int col, short[] board, short[] field_arr)
	{
		field_arr[col]--;
		board[field_arr[col] * 8 + col] = 0;
	}

	void setRotationInitData()
	{
		token_rotation_sequence = max_token_rotation_sequence = rand(4, 8);
		cur_rotation_direction = rand(0, 1);
	}

	/**
	 * Turns the slots 90 degrees, clockwise for direction 1.
	 */
	void slotMapRotation(int direction)
	{
		byte[][] turned = new byte[8][8];
		for (int col = 0; col < 8; col++)
		{
			for (int row = 0; row < 8; row++)
			{
				if (direction == 1)
					turned[7 - row][col] = slots[col][row];
				else
					turned[row][7 - col] = slots[col][row];
			}
		}
		slots = turned;
	}

	/**
	 * Lets every token fall to its lowest free slot; slotFall keeps the distance to animate.
	 */
	void calculateTokenFallDistance()
	{
		for (int col = 0; col < 8; col++)
		{
			int target = 7;
			for (int row = 7; row >= 0; row--)
			{
				if (slots[col][row] == 0)
					continue;
				byte token = slots[col][row];
				slots[col][row] = 0;
				slots[col][target] = token;
				slotFall[col][target] = (target - row) * getSlotSize();
				target--;
			}
		}
	}

	boolean updateTokenFallTokenPosition()
	{
		boolean falling = false;
		for (int col = 0; col < 8; col++)
		{
			for (int row = 0; row < 8; row++)
			{
				slotFall[col][row] = Math.max(0, slotFall[col][row] - token_speed_y);
				falling |= slotFall[col][row] > 0;
			}
		}
		token_speed_y = Math.min(token_speed_y + 1, max_token_speed_y);
		return falling;
	}

	void setBoardDataAfterBoardRotation()
	{
		board = new short[64];
		field_arr = new short[8];
		for (int col = 0; col < 8; col++)
		{
			for (int row = 7; row >= 0 && slots[col][row] != 0; row--)
				DoMove(slots[col][row], col, board, field_arr);
		}
	}

	void setWinCheckingNumber()
	{
		// after a rotation both players may have a row
		win_cheking_number = (fw_canvas.gamestate == 13) ? 2 : 1;
	}

	static final int[][] DIRECTIONS = { { 1, 0 }, { 0, 1 }, { 1, 1 }, { 1, -1 } };
	// every row of four on the board, four slots of col * 8 + row each; the same rows serve
	// the slots (row 0 at the top) and the computer's board (row 0 at the bottom)
	static final int[][] ROWS_OF_FOUR = getRowsOfFour();

	static int[][] getRowsOfFour()
	{
		Vector rows = new Vector();
		for (int col = 0; col < 8; col++)
		{
			for (int row = 0; row < 8; row++)
			{
				for (int d = 0; d < 4; d++)
				{
					int endRow = row + 3 * DIRECTIONS[d][1];
					if (col + 3 * DIRECTIONS[d][0] > 7 || endRow < 0 || endRow > 7)
						continue;
					int[] cells = new int[4];
					for (int k = 0; k < 4; k++)
						cells[k] = (col + k * DIRECTIONS[d][0]) * 8 + row + k * DIRECTIONS[d][1];
					rows.addElement(cells);
				}
			}
		}
		int[][] result = new int[rows.size()][];
		rows.copyInto(result);
		return result;
	}

	/**
	 * n 0 checks the mover, 1 the other player: that player's id when four of its tokens stand
	 * in a row (the slots go into win_slot_vector), else -100.
	 */
	byte updateWinCondition(byte n)
	{
		int player = (n == 0) ? current_player_id : 1 - current_player_id;
		boolean won = false;

		for (int i = 0; i < ROWS_OF_FOUR.length; i++)
		{
			int[] cells = ROWS_OF_FOUR[i];
			int k = 0;
			while (k < 4 && slots[cells[k] / 8][cells[k] % 8] == player + 1)
				k++;
			if (k < 4)
				continue;
			won = true;
			for (k = 0; k < 4; k++)
				win_slot_vector.addElement(new Integer(cells[k]));
		}
		return (byte) (won ? player : -100);
	}

	boolean updateMapNotFull()
	{
		for (int col = 0; col < 8; col++)
		{
			if (slots[col][0] == 0)
				return true;
		}
		return false;
	}

	void setNewDepthLevel(boolean computerWon)
	{
		depthLevel = Math.max(1, Math.min(5, depthLevel + (computerWon ? -1 : 1)));
	}

	/**
	 * The tokens fall out of the board; false once it is empty.
	 */
	boolean updateSlotMap()
	{
		boolean empty = true;
		for (int col = 0; col < 8; col++)
		{
			for (int row = 0; row < 8; row++)
				empty &= slots[col][row] == 0;
		}
		if (empty)
			return false;

		boardEmptyShift += 8;
		if (boardEmptyShift >= image_table[225])
		{
			slots = new byte[8][8];
			boardEmptyShift = 0;
			return false;
		}
		return true;
	}

	/*************************************************************
	The computer player: a win in one, a block in one, else an alpha-beta search
	of depthLevel moves on board / field_arr
	*************************************************************/
	static final int[] SEARCH_ORDER = { 3, 4, 2, 5, 1, 6, 0, 7 };

	int chooseComputerColumn()
	{
		short me = (short) (current_player_id + 1);
		short other = (short) (3 - me);

		for (int pass = 0; pass < 2; pass++)
		{
			short player = (pass == 0) ? me : other;
			for (int col = 0; col < 8; col++)
			{
				int field = DoMove(player, col, board, field_arr);
				if (field < 0)
					continue;
				boolean wins = isWinAt(board, field, player);
				undoMove(col, board, field_arr);
				if (wins)
					return col;
			}
		}

		int best = -1;
		int bestScore = Integer.MIN_VALUE;
		for (int k = 0; k < 8; k++)
		{
			int col = SEARCH_ORDER[k];
			if (field_arr[col] >= 8)
				continue;
			DoMove(me, col, board, field_arr);
			int score = -search(depthLevel - 1, other, -1000000, 1000000);
			undoMove(col, board, field_arr);
			if (score > bestScore)
			{
				bestScore = score;
				best = col;
			}
		}
		return Math.max(best, 0);
	}

	/**
	 * Negamax: the score of the board for player, who is to move.
	 */
	int search(int depth, short player, int alpha, int beta)
	{
		if (depth <= 0)
			return evaluate(player);

		int best = -1000000;
		boolean moved = false;
		for (int k = 0; k < 8 && alpha < beta; k++)
		{
			int col = SEARCH_ORDER[k];
			int field = DoMove(player, col, board, field_arr);
			if (field < 0)
				continue;
			moved = true;
			int score = isWinAt(board, field, player) ? 100000 + depth : -search(depth - 1, (short) (3 - player), -beta, -alpha);
			undoMove(col, board, field_arr);
			best = Math.max(best, score);
			alpha = Math.max(alpha, score);
		}
		return moved ? best : 0;
	}

	static boolean isWinAt(short[] board, int field, short player)
	{
		int col = field % 8;
		int row = field / 8;
		for (int d = 0; d < 4; d++)
		{
			int count = 1;
			for (int sign = -1; sign <= 1; sign += 2)
			{
				int c = col + sign * DIRECTIONS[d][0];
				int r = row + sign * DIRECTIONS[d][1];
				while (c >= 0 && c < 8 && r >= 0 && r < 8 && board[r * 8 + c] == player)
				{
					count++;
					c += sign * DIRECTIONS[d][0];
					r += sign * DIRECTIONS[d][1];
				}
			}
			if (count >= 4)
				return true;
		}
		return false;
	}

	/**
	 * Every open row of four counts: more for more of player's tokens, less for the other's.
	 */
	int evaluate(short player)
	{
		int[] weight = { 0, 1, 4, 16 };
		int score = 0;
		for (int i = 0; i < ROWS_OF_FOUR.length; i++)
		{
			int mine = 0;
			int others = 0;
			for (int k = 0; k < 4; k++)
			{
				int cell = ROWS_OF_FOUR[i][k];
				short token = board[(cell % 8) * 8 + cell / 8];
				if (token == player)
					mine++;
				else if (token != 0)
					others++;
			}
			if (others == 0)
				score += weight[Math.min(mine, 3)];
			else if (mine == 0)
				score -= weight[Math.min(others, 3)];
		}
		return score;
	}

	/*************************************************************
	Entities: x, y, image id, frame, animation, animation timer.
	0 is the bird, 6 and 7 the players' characters.
	*************************************************************/
	static int[][] entities = null;
	int[][] character_start_pos = new int[2][2];

	void initStateEntity(int state)
	{
		int w = HG_Canvas.hg_width;
		int y = HG_Canvas.hg_height - 98;
		character_start_pos[0][0] = (w >> 1) - 12 - image_table[34];
		character_start_pos[1][0] = (w >> 1) + 12;
		character_start_pos[0][1] = character_start_pos[1][1] = y;

		entities = new int[8][];
		entities[0] = new int[] { 0, 0, 4, 0, 5, 0 };
		for (int i = 0; i < 2; i++)
			entities[6 + i] = new int[] { character_start_pos[i][0], y, 3, 0, 0, 0 };
	}

	/**
	 * 3 and 4: player 1 or player 2 speaks for a while; 5: the bird.
	 */
	static void setAnimation(int[] entity, int anim)
	{
		if (entity == null)
			return;
		entity[4] = anim;
		entity[5] = 40;
	}

	static void updateAnimation(int[] entity)
	{
		if (entity[4] == 5)
		{
			fw_midlet.updateBird();
			entity[3] = (entity[3] + 1) % 8;
		}
		else if (entity[4] == 3 || entity[4] == 4)
		{
			entity[3] = (entity[3] + 1) % 8;
			if (--entity[5] <= 0)
				entity[4] = entity[3] = 0;
		}
	}

	int getBirdX()
	{
		return game_bird_fly_shift - image_table[44];
	}

	void updateBird()
	{
		if (game_bird_fly_step == -1)
		{
			game_bird_fly_shift += 6;
			if (getBirdX() >= (HG_Canvas.hg_width - image_table[44]) >> 1)
				game_bird_fly_step = 0;
		}
		else if (game_bird_fly_step == 1 && game_bird_fly_shift != 0)
		{
			game_bird_fly_shift += 6;
			if (getBirdX() > HG_Canvas.hg_width)
				game_bird_fly_shift = 0;
		}

		// once a round it crosses the screen on its own
		if (game_bird_feature_sequence > 0 && --game_bird_feature_sequence == 0 && game_bird_fly_shift == 0)
		{
			game_bird_fly_step = 1;
			game_bird_fly_shift = 1;
		}
	}

	/*************************************************************
	Texts in the round
	*************************************************************/
	String ingame_text = null;
	int briefing_scrolling_flag = -1;	// first line shown, -1 before any scrolling
	int textBoxId = 3;
	int textBoxState = -1;

	/**
	 * Canvas text box box, lines high, ending at y, shows text while the canvas is in state.
	 */
	void initTextBoxData(String text, int box, int state, int lines, int y)
	{
		int height = lines * getFontHeight(1);
		textBoxId = box;
		textBoxState = state;
		fw_canvas.defineTextBox(box, 10, y - height, HG_Canvas.hg_width - 20, height, 1 | 16 | 32 | 64);
		// a y speed keeps the box's remote scrolling vertical; handleBriefinKeys moves it a line
		fw_canvas.setTextBoxScrolling(box, 0, getFontHeight(1));
		HG_Canvas.setEntriesGameIndexData(6, 0, 0, HG_Canvas.hg_width, HG_Canvas.hg_height, 1, 33);
	}

	/**
	 * Up and down scroll the text box a line.
	 */
	void handleBriefinKeys()
	{
		int step = HG_Canvas.keyActionCheck(15) ? -1 : (HG_Canvas.keyActionCheck(20) ? 1 : 0);
		if (step == 0 || ingame_text == null)
			return;

		int lines = LinebreakBreakLinesHandleText(ingame_text, HG_Canvas.fontArray[1], fw_canvas.textbox_table[textBoxId * 10 + 2], 0).length;
		int visible = fw_canvas.textbox_table[textBoxId * 10 + 3] / getFontHeight(1);
		briefing_scrolling_flag = Math.max(0, Math.min(Math.max(0, briefing_scrolling_flag) + step, lines - visible));
		fw_canvas.textbox_scroll[textBoxId * 4 + 2] = (short) (-briefing_scrolling_flag * getFontHeight(1));
	}

	/*************************************************************
	The round's screen
	*************************************************************/
	void drawToken(Graphics g, int x, int y, int player)
	{
		int size = getSlotSize();
		g.setColor(HG_Canvas.colorArray[player == 0 ? 5 : 6]);
		g.fillArc(x + 2, y + 2, size - 4, size - 4, 0, 360);
	}

	/**
	 * Image 1 in the game pointer table's soft-key boxes: frame 0 left, frame 1 right.
	 */
	static void drawSoftKeyIcons(Graphics g)
	{
		for (int i = 0; i < 2; i++)
		{
			int[] box = HG_Canvas.pointerEntriesGame[4 - i];
			drawImage(g, (short) (box[0] & 0xFFFF) + ((short) (box[1] & 0xFFFF) - image_table[14]) / 2, (short) (box[0] >> 16) + ((short) (box[1] >> 16) - image_table[15]) / 2, 1, i);
		}
	}

	void paintGameScreen(Graphics g)
	{
		int w = HG_Canvas.hg_width;
		int h = HG_Canvas.hg_height;
		int state = fw_canvas.gamestate;
		int size = getSlotSize();
		int boardX = getBoardX();
		int boardY = getBoardY();

		g.setClip(0, 0, w, h);
		fw_canvas.drawBackgroundColorFill(g, 0, 0, w, h, HG_Canvas.colorArray[0], HG_Canvas.colorArray[1]);

		// the bar with the token over its column
		drawImage(g, (w - image_table[184]) / 2, 0, 18, 0);
		if (state == 6 || state == 10 || state == 20 || state == 26)
			drawToken(g, token_pos_x, token_pos_y, current_player_id);

		// the board, its tokens, the grid and the rotation icon
		drawImage(g, boardX - image_table[226], boardY - image_table[227], 22, 0);
		// winning slots blink in state 23 and, win_blinking_sequence times, in the briefing
		boolean blinkOff = (System.currentTimeMillis() / 250) % 2 == 1;
		if (state == 15 && blinkOff && !winBlinkOff && win_blinking_sequence > 0)
			win_blinking_sequence--;
		winBlinkOff = blinkOff;
		boolean blink = blinkOff && (state == 23 || (state == 15 && win_blinking_sequence > 0));
		for (int col = 0; col < 8; col++)
		{
			for (int row = 0; row < 8; row++)
			{
				int x = slot_start_x + col * size;
				int y = getSlotY(row);
				g.setClip(boardX, boardY, image_table[224], image_table[225]);
				g.setColor(HG_Canvas.colorArray[7]);
				g.fillArc(x + 2, y + 2, size - 4, size - 4, 0, 360);
				if (slots[col][row] != 0 && !(blink && win_slot_vector.contains(new Integer(col * 8 + row))))
					drawToken(g, x, y - slotFall[col][row] + boardEmptyShift, slots[col][row] - 1);
			}
		}
		g.setClip(0, 0, w, h);
		if (is_grid_painting)
		{
			g.setColor(HG_Canvas.colorArray[8]);
			for (int i = 0; i <= 8; i++)
			{
				g.drawLine(slot_start_x + i * size, boardY + 1, slot_start_x + i * size, boardY + 1 + 8 * size);
				g.drawLine(slot_start_x, boardY + 1 + i * size, slot_start_x + 8 * size, boardY + 1 + i * size);
			}
		}
		if (state == 11)
			drawToken(g, token_pos_x, token_pos_y, current_player_id);
		drawImage(g, boardX + (image_table[224] - image_table[194]) / 2, boardY + (image_table[225] - image_table[195]) / 2, 19, rad_middle_icon_frame);

		// the bird, and the ball it throws at the board
		if (game_bird_fly_shift != 0)
		{
			drawImage(g, getBirdX(), image_table[185], 4, entities[0][3] / 4);
			if (state == 12 && gameTimeout != 0)
			{
				int t = (int) Math.min(500, System.currentTimeMillis() - gameTimeout);
				drawImage(g, getBirdX() + image_table[44] / 2, image_table[185] + image_table[45] + t * (image_table[225] / 2) / 500, 5, 0);
			}
		}

		// the arrows and soft keys where the pointer table has its boxes
		if (state == 10 && current_player[current_player_id][7] != ai_name && !menuVisibility)
			HG_Canvas.ptrCtrlDrawPointerMenuControlArrow(g);
		drawSoftKeyIcons(g);

		// both characters, their names and wins; whose turn it is
		Font f = HG_Canvas.fontArray[2];
		g.setFont(f);
		for (int i = 0; i < 2; i++)
		{
			int[] e = entities[6 + i];
			int talking = (e[4] == 3 || e[4] == 4) ? (e[3] / 4) : 0;
			drawImage(g, e[0], e[1], 3, current_player[i][2] * 2 + talking);
			g.setColor(HG_Canvas.colorArray[i == current_player_id && state != 15 ? 3 : 2]);
			g.drawString(getPlayerName(current_player[i][7]) + " " + current_player[i][8], e[0] + image_table[34] / 2, e[1] + image_table[35] + 2, Graphics.HCENTER | Graphics.TOP);
		}

		// briefing and speech
		if (state == textBoxState && ingame_text != null)
		{
			int box = textBoxId * 10;
			g.setColor(HG_Canvas.colorArray[9]);
			g.fillRect(fw_canvas.textbox_table[box] - 4, fw_canvas.textbox_table[box + 1] - 4, fw_canvas.textbox_table[box + 2] + 8, fw_canvas.textbox_table[box + 3] + 8);
			fw_canvas.drawTextBoxString(ingame_text, textBoxId, HG_Canvas.fontArray[1], g, HG_Canvas.colorArray[10], HG_Canvas.colorArray[9]);
			g.setClip(0, 0, w, h);
		}
	}

	void drawEndGameStatistic(Graphics g)
	{
		int w = HG_Canvas.hg_width;
		int h = HG_Canvas.hg_height;
		Font f = HG_Canvas.fontArray[2];
		int lineH = f.getHeight();

		drawMenuBackground(g);
		g.setFont(HG_Canvas.fontArray[1]);
		g.setColor(HG_Canvas.colorArray[2]);
		g.drawString(LanguageGetString(93), w >> 1, 6, Graphics.HCENTER | Graphics.TOP);

		g.setFont(f);
		for (int i = 0; i < 2; i++)
		{
			int y = 12 + getFontHeight(1) + i * (h - 60) / 2;
			int[] totals = (int[]) playerTotals.elementAt(current_player[i][7]);
			drawImage(g, 6, y, 3, current_player[i][2] * 2);
			int x = 12 + image_table[34];
			g.setColor(HG_Canvas.colorArray[3]);
			g.drawString(getPlayerName(current_player[i][7]), x, y, Graphics.LEFT | Graphics.TOP);
			g.setColor(HG_Canvas.colorArray[2]);
			g.drawString(LanguageGetString(98) + " " + current_player[i][8], x, y + lineH, Graphics.LEFT | Graphics.TOP);
			// the saved totals with the round just ended
			int result = getRoundResult(i);
			for (int k = 0; k < 4; k++)
				g.drawString(LanguageGetString(94 + k) + " " + (totals[k] + ((result != 0 && (k == 0 || k == result)) ? 1 : 0)), x + (k % 2) * ((w - x) / 2), y + (2 + k / 2) * lineH, Graphics.LEFT | Graphics.TOP);
		}
		drawSoftKeyIcons(g);
		g.drawString(LanguageGetString(99), w >> 1, h - 2 * lineH - 2, Graphics.HCENTER | Graphics.TOP);
		g.drawString(LanguageGetString(100), w >> 1, h - lineH - 2, Graphics.HCENTER | Graphics.TOP);
	}
}

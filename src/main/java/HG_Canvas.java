/*
 * Runs the game's screen, input and state machine on a MIDP canvas. A game-loop thread in run()
 * handles key actions and, unless paused, calls onRun() while holding a lock on the canvas, then
 * repaints and sleeps so each frame takes at least about 60 ms. setState() calls onLeave() for the
 * old state and onEnter() for the new one. onRun and onPaint dispatch on the integer gamestate,
 * while most game data lives in the HG midlet, reached through fw_midlet and static HG members.
 * Key, trackwheel and pointer events only record presses in static key tables or packed
 * pointer-box tables; keyUpdate() turns these into per-action states that keyActionCheck() reads
 * once per frame. Drawing goes into an off-screen buffer that is then copied to the screen, and in
 * landscape a message replaces the game.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.rim.device.api.system.Application;
import net.rim.device.api.system.GlobalEventListener;
import net.rim.device.api.system.KeyListener;
import net.rim.device.api.system.TrackwheelListener;

/**
 * run() is the body of the game loop; the class never starts a thread for it itself, so whoever
 * creates the canvas must do so.
 */
public class HG_Canvas extends Canvas implements Runnable, KeyListener, TrackwheelListener, GlobalEventListener
{

	HG fw_midlet;						// Instance of the HG midlet
	boolean alive = true;				// The thread will run while alive is true
	/**
	 * Set by pauseApp and cleared by resumeApp. While it is true, run() skips onRun, and pointer
	 * presses and drags are ignored unless the menu is visible.
	 */
	boolean pause = false;
	/**
	 * True when the pause happened while the menu was shown, or while it was already menu-paused.
	 * resumeApp then brings the menu back instead of the game, and processKeyActions ignores
	 * in-game keys.
	 */
	boolean menuPause = false;
	/**
	 * Holds the time stamp at which the previous frame ended, not a duration. run() subtracts it
	 * from the current time, and state 6 compares gamestart_move_blocked_time with it.
	 */
	long delayTime;						// Framerate delay
	Thread thread = null;


	static int hg_width = 0;				// Screen Width
	static int hg_height = 0;			// Screen Height
	static int[] colorArray;			// The array containing the colors (i.e. 0x00FF00 = green)
	static Font[] fontArray;				// The array containing the fonts
	static long SplashTime = 0; 		// A timer to make the splash screens go away after a certain amount of time
	static long pleaseWaitWait = -1;

	static Image currentSplash = null; 	// Image currently drawn by the splash screen renderer
	static Image current_game_logo = null; 	// Game logo image
	/**
	 * Counts up across states 1 and 2, so state 2 continues with the splash number where state 1
	 * stopped. onPaint also uses it to pick the background colour.
	 */
	static int SplashID = 0; 			// The splash image to display in the current state (first, second third, etc.)
	static boolean drawSplash = false;	// True while the splash images are drawn
	static String cheat_code = "";  	// Cheat code input, cleared on resume
	
	static boolean bAskSound = false; 		// Should we ask for sound?
	static boolean is_loding = false;		// resource load in progress
	static boolean is_lang_german = false;		// is game language german?


	
	/**
	 * Created at the end of loading command 0. In state 28, run, paint, key and pointer work are
	 * handed to this view.
	 */
	static MoreGames mg = null;
	
	//landscape mode
	
	static boolean landscapeMode = false;
	
	/**
	 * Set when the canvas was created wider than tall. From then on, paint shows only a message,
	 * and any key or pointer press ends the midlet.
	 */
	static boolean landscapeStarted = false;
	
	/**
	 * Lines of the landscape message. paint breaks them once and reuses them until sizeChanged
	 * clears them after a landscape start.
	 */
	static String[] landscapeString = null;
	
	/**
	 * Read by the loading bar in state 5, and written through percentageDone by loadResources.
	 * onPaint copies it to a local before use.
	 */
	static HG_LoadingThread loadingThread;

	// Double buffer image and its graphics
	Image hg_doublebuffer;
	/**
	 * Graphics of the off-screen buffer. onPaint, the menu and the pause screen all draw here, and
	 * paint copies the buffer to the screen.
	 */
	Graphics hg_g;

	/*************************************************************
	 
	Set up the game canvas
	@param parent - Instance of the HG midlet
	*************************************************************/
	public HG_Canvas (HG parent)
	{

		fw_midlet = parent;				// Store midlet as a local parent

		setFullScreenMode(true);		// Set the fullscreen mode to override the system specific fullscreen settings
		
		// Store the width and height values found in the canvas
		hg_width = getWidth();
		hg_height = getHeight();
		
		//check landscapemode for first time
		checkLandscapeMode(hg_width, hg_height, true);
		
		// Registers with the platform Application for key, trackwheel and global events. keyDown
		// and keyUp forward to keyPressed and keyReleased, trackwheelUnclick releases the -999
		// soft key, and eventOccurred can pause. This runs after the landscape check, which sets
		// landscapeStarted when the screen is wider than tall.
		Application.getApplication().addKeyListener(this);
		Application.getApplication().addTrackwheelListener(this);
		Application.getApplication().addGlobalEventListener(this);

		// Initialize both the double buffer image and graphics
		hg_doublebuffer = Image.createImage(hg_width, hg_height);
		// The buffer is created once, at the size seen during construction.
		hg_g = hg_doublebuffer.getGraphics();
	}


	/*************************************************************
	State logic and game start-up stuff
	*************************************************************/
	int gamestate = -1;	// The game state the engine is currently in
	/**
	 * Cleared at the start of onLeave and onEnter, and set again at the end of onEnter, so onRun
	 * and the in-game paint branch skip frames while a state change is in progress. It is volatile
	 * because the state-26 helper thread polls it from another thread.
	 */
	volatile boolean allowRunPaint = false;

	/**
	 * Order matters: onLeave runs with the old gamestate, then the field changes, then onEnter
	 * runs for the new one. onEnter may call setState itself, so one call can pass through several
	 * states, e.g. 9 to 10 to 20 when the computer plays.
	 */
	public void setState (int nextState)
	{

		// Flags the screen for repainting; paint redraws the menu background only while this is
		// set.
		fw_midlet.is_screen_painting = true;
		
		onLeave();
		gamestate = nextState;
		onEnter();

	}
	//also initialize game content
	public void onEnter ()
	{
		// Per-state entry work. The method ends by setting allowRunPaint, so a nested setState
		// inside a case still leaves it true once the outer call finishes.
		allowRunPaint = false;
		
		switch (gamestate)
		{

		// First splash state: it hides the menu, switches pointer input to the game table and
		// zeroes SplashTime, so the next onRun loads a splash at once.
		case 1:

			HG.menuVisibility = false;
			HG.is_logo_painting = false;

			switchPointerBoxTables(false);
			currentSplash = null;
			current_game_logo = null;
			// Make sure to start with the first splash in the row
			SplashTime = 0;

			break;

		// Second splash run. Unlike state 1 it keeps SplashTime, so the next image appears when
		// the current 3 second period ends.
		case 2:

			currentSplash = null;
			HG.menuVisibility = false;
			HG.is_logo_painting = false;

			switchPointerBoxTables(false);

			break;
		
		case 6: //GS_GAME_NEXTPLAYER_START_GAME
		{


			// Starts a new game: store the save data, pick a random bird feature sequence,
			// optionally play a start sound, then initialize the game and the game pointer boxes.
			fw_midlet.setCurrPlayerHighscoreItemSaveData(true);

			fw_midlet.game_bird_feature_sequence = (short)HG.rand(300, 500);

			// Only with option 1 or 5 set is a start sound played and the move block set;
			// otherwise gamestart_move_blocked_time keeps its earlier value.
			if (HG.optGetValue(1) || HG.optGetValue(5))
			{

				// A random sound id from HG.rand(2, 5). onRun in state 6 later checks the status
				// of sounds 2 to 5 to decide whether input may start.
				int start_sound = HG.rand(2, 5);
				HG.playSound(start_sound);
				// token moves are blocked until the start sound has played
				fw_midlet.gamestart_move_blocked_time = System.currentTimeMillis() + HG.soundtable[HG.getSoundArrayId(start_sound)][7] + 60;


			}

			fw_midlet.initGame();
			// Built after initGame, so the drop box uses the slot_start_x that is current at that
			// point.
			createGamePointerTable();
		}
		break;

		case 9: //GS_GAME_NEXTPLAYER

			// Prepares the next turn. A token_rotation_sequence of -100 means the rotation data
			// must first be set up. The turn only proceeds while the counter is positive or still
			// -100; at 0 nothing happens here, and onRun waits 500 ms and then starts the bird
			// throw in state 18.
			fw_midlet.cur_speech_player_id = -1;
			if (fw_midlet.token_rotation_sequence == -100)
			{
				fw_midlet.setRotationInitData();
			}

			if (fw_midlet.token_rotation_sequence > 0 || fw_midlet.token_rotation_sequence == -100)
			{
				// In game modes other than 0, reaching max_token_rotation_sequence applies the
				// board data left by a rotation before the next player starts.
				if (fw_midlet.cur_game_mode != 0)
				{
					if (fw_midlet.token_rotation_sequence == fw_midlet.max_token_rotation_sequence)
						fw_midlet.setBoardDataAfterBoardRotation();
				}


				fw_midlet.initNextPlayer();

				// A player row whose column 7 equals HG.ai_name is the computer player. The same
				// test guards pointer and key input elsewhere in this class.
				if (fw_midlet.current_player[fw_midlet.current_player_id][7] == HG.ai_name)
				{
					// When ia_first_move is false, the computer goes to state 26, whose helper
					// thread switches to state 11. Otherwise it goes to state 10, whose onEnter
					// passes straight on to 20.
					if (fw_midlet.ia_first_move) //AI moved first
					{
						fw_midlet.initMoveStartData();
						setState(10);
					}
					else
					{
						fw_midlet.initMoveStartData();
						setState(26);
						fw_midlet.is_ia_waiting = true;
					}

				}
				else
				{
					fw_midlet.initMoveStartData();
					setState(10);
				}

			}
			break;

		case 10: //GS_GAME_MOVE_TOKEN_WAIT_FOR_DROP_DOWN:

			// Human turns stay in state 10 waiting for input, and a computer turn moves on to
			// state 20. onRun slides the token in both states with step argument 1.
			if (fw_midlet.current_player[fw_midlet.current_player_id][7] == HG.ai_name)
				setState(20);
			break;

		case 11: //GS_GAME_MOVE_TOKEN_DOWNWARD
			// Incremented once for each entry into state 11, that is, once for each token that
			// starts moving down.
			fw_midlet.token_counter++;
			break;
		case 12: //GS_GAME_MOVE_TOKEN_ROTATION
		{
			// Rotates the slot map one step in cur_rotation_direction. The icon frame then wraps
			// within image_table[191] frames: with 8 frames, direction 1 goes from 7 to 0 and
			// direction 0 goes from 0 to 7.
			fw_midlet.slotMapRotation(fw_midlet.cur_rotation_direction);

			// advance the frame of the rotation icon in the rotation direction
			if (fw_midlet.cur_rotation_direction == 1)
				fw_midlet.rad_middle_icon_frame = (byte)(++fw_midlet.rad_middle_icon_frame < HG.image_table[191] ? fw_midlet.rad_middle_icon_frame : 0);
			else if (fw_midlet.cur_rotation_direction == 0)
				fw_midlet.rad_middle_icon_frame = (byte)(--fw_midlet.rad_middle_icon_frame < 0 ? HG.image_table[191] - 1 : fw_midlet.rad_middle_icon_frame);
			
			// When option 3 is set, each rotation step vibrates the device for 300 ms.
			if (HG.optGetValue(3))
				Display.getDisplay(fw_midlet).vibrate(300);
		}
		break;

		case 13: //GS_GAME_MOVE_TOKEN_FALL_DOWN

			if (fw_midlet.game_bird_fly_shift != 0) { fw_midlet.game_bird_fly_step = 1; }
			// Falling starts at speed 2. In states 11 and 13, processKeyActions raises it to
			// max_token_speed_y when action 121 fires.
			fw_midlet.token_speed_y = 2;
			break;

		case 15: //GS_GAME_BRIEFING_WON
		{
			// Won screen: resets briefing scrolling, stops the bird feature and picks a random
			// text for the winner or for a draw, shown through text box 3.
			fw_midlet.briefing_scrolling_flag = -1;

			HG.setAnimation(HG.entities[6], 3);
			fw_midlet.game_bird_feature_sequence = 0;

			// A win_player of 2, set by onRun for a full board or for two winners at once, counts
			// as a draw here. Both character animations play, and the text id is 65540 plus
			// rand(0, 7).
			if (fw_midlet.win_player != 0 && fw_midlet.win_player != 1)
			{// draw
				int rand_id = HG.rand(0, 7);

				HG.setAnimation(HG.entities[6], 3);
				HG.setAnimation(HG.entities[7], 4);
				fw_midlet.ingame_text = HG.LanguageGetString(65540 + rand_id);
			}
			else
			{// one player wins
				int rand_id = HG.rand(0, 9);

				// The winner's text id comes from row 1 of img_character_text_id_table, indexed by
				// the character in column 2 of the player row, plus rand(0, 9). The sound id is
				// that character plus 10.
				fw_midlet.ingame_text = HG.LanguageGetString(HG.img_character_text_id_table[1][fw_midlet.current_player[fw_midlet.win_player][2]] + rand_id);
				fw_midlet.setWinToPlayer(fw_midlet.win_player);
				if (fw_midlet.win_player == 0)
					HG.setAnimation(HG.entities[6], 3);
				else
					HG.setAnimation(HG.entities[7], 4);

				HG.playSound(fw_midlet.current_player[fw_midlet.win_player][2] + 10);
			}
			fw_midlet.initTextBoxData(fw_midlet.ingame_text, 3, gamestate, 3, fw_midlet.character_start_pos[0][1] - 2);
			fw_midlet.win_blinking_sequence = 4;
			break;
		}

		case 18: //GS_GAME_BIRD_THROW_BALL

			// Resets the bird's flight data with step -1. onRun then waits until
			// game_bird_fly_step is 0 before it plays sound 14 and starts the rotation in state
			// 12.
			fw_midlet.game_bird_fly_shift = 0;
			fw_midlet.game_bird_fly_step = -1;

			HG.playSound(16);

			break;

		case 19: //GS_GAME_BIRD_FALL_DOWN

			// Step -1 is the value that state 18 leaves behind; here it becomes 1.
			if (fw_midlet.game_bird_fly_step == -1) { fw_midlet.game_bird_fly_step = 1; }
			break;

		case 25: //GS_GAME_BRIEFING_DRAW
		{
			// Entered from state 14 when cur_speech_player_id is 0 or 1. It shows a random text
			// from row 0 of the text table for the current player's character and plays that
			// character's sound (character + 10).
			fw_midlet.briefing_scrolling_flag = -1;

			int random_id = HG.rand(0, 11);
			fw_midlet.ingame_text = HG.LanguageGetString(HG.img_character_text_id_table[0][fw_midlet.current_player[fw_midlet.current_player_id][2]] + random_id);

			fw_midlet.initTextBoxData(fw_midlet.ingame_text, 3, gamestate, 3, fw_midlet.character_start_pos[0][1] - 2);
			HG.playSound(fw_midlet.current_player[fw_midlet.current_player_id][2] + 10);
			break;
		}

		case 26:

			// The helper thread yields until allowRunPaint turns true, which happens only when
			// this onEnter has returned. It then enters state 11 from its own thread, under the
			// lock that the game loop holds for its keys and onRun, so only after the frame that
			// entered state 26. Until then onRun in state 26 keeps moving the token sideways with
			// step 0.
			drop_thread = new Thread()
			{
				public void run()
				{
					while(!allowRunPaint)
							{
						Thread.yield();
							}

					synchronized (HG_Canvas.this)
					{
						setState (11);
					}

				}
			};
			// A new helper thread is created on each entry into state 26, and drop_thread keeps
			// only the latest one.
			drop_thread.start();
			break;

		default:
			break;
		}

		// Set last, so frame logic and paint see the new state only after its entry work is done.
		allowRunPaint = true;
	}

	/**
	 * Reference to the helper thread started most recently by state 26.
	 */
	Thread drop_thread = null;

	/**
	 * Exit work for the state being left, run by setState before gamestate changes. Clearing
	 * allowRunPaint first means no frame runs while the change is in progress.
	 */
	public void onLeave ()
	{
		allowRunPaint = false;

		switch (gamestate)
		{

		case 11: //GS_GAME_MOVE_TOKEN_DOWNWARD

			// Leaving the downward move counts the rotation counter down by one, unless it holds
			// the -100 marker. It then sets how many win checks state 14 will run.
			if (fw_midlet.token_rotation_sequence != -100)
				fw_midlet.token_rotation_sequence--;

			fw_midlet.setWinCheckingNumber();
			break;

		case 12: //GS_GAME_MOVE_TOKEN_ROTATION

			// After a rotation, computes how far tokens must fall before state 13 animates the
			// fall.
			fw_midlet.calculateTokenFallDistance();
			break;

		case 13: //GS_GAME_MOVE_TOKEN_FALL_DOWN
			// Sets the win-check count for state 14, as leaving state 11 does.
			fw_midlet.setWinCheckingNumber();
			break;
		default:
			break;
		}
	}

	/**
	 * Per-frame logic, called by run() only while not paused and under the canvas lock. It first
	 * advances every non-null entity animation, from the last index down, then runs the current
	 * state's step. Several states share gameTimeout as a timer: 0 means not started, the first
	 * frame stores the time, and a later frame acts once enough time has passed and resets it to
	 * 0.
	 */
	public void onRun ()
	{
		// Skipped while a state change is in progress (see onEnter).
		if(allowRunPaint)
		{
			if (HG.entities != null)
			{
				int i = HG.entities.length;
				while (--i >= 0)
				{
					if (HG.entities[i] != null)
					{
						HG.updateAnimation(HG.entities[i]);
					}
				}
			}
	
			// Check the state to know what to do
			switch (gamestate)
			{
	
			case 1:
				// SplashTime sets itself to "current time" initially after that every 3 seconds
				if ((System.currentTimeMillis() >= SplashTime + 3000) || (SplashTime == 0))
				{
					// Splash ids 0 to 2 load /s00.png to /s02.png. Id 3 starts the loading thread
					// instead of a splash, and ids above 3 use /s<id>.png without a leading zero.
					SplashTime = System.currentTimeMillis();
	
					try
					{
						// Id 3 starts loading command 0 with value 527 and breaks out of the
						// switch. SplashID stays 3, and MenuLink.init is skipped on that pass.
						if (SplashID == 3)
						{
							new HG_LoadingThread (HG.fw_canvas, 0, 527);
							break;
						}
						else if (SplashID < 3)
						{
							currentSplash = Image.createImage("/s0" + SplashID + "." + "png");

							drawSplash = true; // Just to make sure it's true
						}
						else
						{
							currentSplash = Image.createImage("/s" + SplashID + "." + "png");
							
							drawSplash = true; // Just to make sure it's true
						}
						SplashID++; // Let's display the next splash next time
	
					}
					catch (Exception e)
					{
						// A missing image ends the splashes: SplashID jumps to 4 and loading
						// starts directly.
						currentSplash = null;
						drawSplash = false;
						SplashID = 4;
						new HG_LoadingThread (HG.fw_canvas, 0, 527);
						
					}
	
					// Runs after each splash step of state 1, including a failed load, but not
					// after the id-3 branch.
					MenuLink.init(fw_midlet);
				}
	
				break;
	
			case 2:
	
				// SplashTime sets itself to "current time" initially after that every 3 seconds
				if ((System.currentTimeMillis() >= SplashTime + 3000) || (SplashTime == 0))
				{
					SplashTime = System.currentTimeMillis();
	
					try
					{
						// Here ids below 10 get a leading zero (/s0<id>.png) and ids from 10 up do
						// not. The threshold differs from state 1, which switches at 3.
						if (SplashID < 10)
							currentSplash = Image.createImage("/s0" + SplashID + "." + "png");
						else
							currentSplash = Image.createImage("/s" + SplashID + "." + "png");
						SplashID++; // Let's display the next splash next time
					}
					catch (Exception e)
					{
						// no more splashes: go to the menu
						currentSplash = null;
						// setState(4) runs first; then the menu opens at menu state 8, with the
						// logo and the menu pointer table.
						setState(4);
	
						HG.setMenuState(8);
						HG.menuVisibility = true;
						HG.is_logo_painting = true;
	
						switchPointerBoxTables(true);
					}
	
				}
	
				break;
	
			case 3: // GS_EXIT:
	
				// Exit state: the midlet is destroyed from the game loop.
				HG.fw_midlet.destroyApp(false);
				break;
	
			case 6: //GS_GAME_NEXTPLAYER_START_GAME
	
				// Waits for the start sound. One frame stores gameTimeout, and the next frame
				// within a second clears it and goes to state 10 if the block time lies before the
				// previous frame's end, or if sounds 2 to 5 all report a non-zero status.
				// Otherwise the cycle repeats, so the test runs every second frame.
				if ((System.currentTimeMillis() < fw_midlet.gameTimeout + 1000) && (fw_midlet.gameTimeout != 0))
				{
					fw_midlet.gameTimeout = 0;

					if (fw_midlet.gamestart_move_blocked_time <= delayTime)
						setState(10);
					else if (((HG.getSoundStatus(2)) != 0) && ((HG.getSoundStatus(3)) != 0) && ((HG.getSoundStatus(4)) != 0) && ((HG.getSoundStatus(5)) != 0))
						setState(10);
				}
				else
					fw_midlet.gameTimeout = System.currentTimeMillis();
	
	
				break;
	
			case 9: //GS_GAME_NEXTPLAYER
	
				// With the rotation counter at 0, waits 500 ms through gameTimeout and then starts
				// the bird throw in state 18.
				if (fw_midlet.token_rotation_sequence == 0)
				{
					if (fw_midlet.gameTimeout == 0)
					{
						fw_midlet.gameTimeout = System.currentTimeMillis();
					}
	
					else if (System.currentTimeMillis() >= fw_midlet.gameTimeout + 500)
					{
						HG.fw_canvas.setState(18);
	
						fw_midlet.gameTimeout = 0;
					}
				}
				break;
	
			case 10: //GS_GAME_MOVE_TOKEN_WAIT_FOR_DROP_DOWN:
			case 20: //GS_GAME_KI_THINKING:
	
				// Slides the token in token_move_direction with step argument 1; state 26 uses 0.
				fw_midlet.moveTokenSidewards(fw_midlet.token_move_direction, (byte)1);
				break;
	
			case 11: //GS_GAME_MOVE_TOKEN_DOWNWARD
				fw_midlet.moveTokenDownward();
				break;
			case 12: //GS_GAME_MOVE_TOKEN_ROTATION
	
	
				// Holds the -100 marker during the rotation. It then waits at least 500 ms, and
				// until sound 14 (started in state 18) reports a non-zero status, before it stops
				// all sounds and starts the fall in state 13.
				fw_midlet.token_rotation_sequence = -100;

				if (fw_midlet.gameTimeout == 0)
					fw_midlet.gameTimeout = System.currentTimeMillis();
	
				else if ((System.currentTimeMillis() >= fw_midlet.gameTimeout + 500) && (0 != HG.getSoundStatus(14)))
				{
					HG.stopAllSounds();

					HG.fw_canvas.setState(13);
					fw_midlet.gameTimeout = 0;
				}
	
				break;
	
			case 13: //GS_GAME_MOVE_TOKEN_FALL_DOWN
				// A false result ends the fall. State 14 then checks for wins, and
				// was_map_rotation makes it skip the drop sound once.
				if (!fw_midlet.updateTokenFallTokenPosition())
				{
					setState(14);
	
					fw_midlet.gameTimeout = 0;
					HG.was_map_rotation = true;
				}
				break;
	
			case 14: //GS_GAME_MOVE_TOKEN_UPWARDS
			{
				// -100 in a slot means no winner was found. win_cheking_number, set when leaving
				// state 11 or 13, says how many slots updateWinCondition fills, so it must not
				// exceed 2.
				byte[] temp_result = new byte[2];
				temp_result[0] = -100;
				temp_result[1] = -100;
	
				fw_midlet.win_slot_vector = new Vector();
	
				for (int num = 0; num < fw_midlet.win_cheking_number; num++)
					temp_result[num] = fw_midlet.updateWinCondition((byte)num);
	
				// No winner: a full board (updateMapNotFull false) is a draw that goes to state 15
				// with win_player 2. Otherwise play continues through the speech briefing (25) or
				// the next player (9).
				if (temp_result[0] == -100 && temp_result[1] == -100)
				{
					if ((temp_result[0] == -100 && temp_result[1] == -100) && !fw_midlet.updateMapNotFull())
					{ // board full: draw
	
						fw_midlet.win_player = 2;
	
	
						HG.playSound(6);
	
						fw_midlet.token_rotation_sequence = -100;
						fw_midlet.cur_rotation_direction = -100;
						HG.fw_canvas.setState(15);
	
					}
					else
					{
						if (!HG.was_map_rotation)
							HG.playSound(8);
						else HG.was_map_rotation = false;
	
	
						if (fw_midlet.cur_speech_player_id == 0 || fw_midlet.cur_speech_player_id == 1)
						{
	
							if (fw_midlet.cur_speech_player_id == 0)
								HG.setAnimation(HG.entities[6], 3);
							else
								HG.setAnimation(HG.entities[7], 4);
	
							setState(25);
						}
						else
							setState(9);
					}
				}
				else
				{
					if ((temp_result[0] != -100) && (temp_result[1] != -100)) // both players have a winning row
						fw_midlet.win_player = 2;
					else if (temp_result[0] != -100)
					{
						// A single winner gets column 8 of their player row incremented.
						fw_midlet.win_player = temp_result[0];
						fw_midlet.current_player[fw_midlet.win_player][8]++;
					}
					else if (temp_result[1] != -100)
					{
						fw_midlet.win_player = temp_result[1];
						fw_midlet.current_player[fw_midlet.win_player][8]++;
					}
	
					// For a single winner, setNewDepthLevel gets true when the winner is the
					// computer player and false otherwise; a draw leaves it untouched.
					if (fw_midlet.win_player != 2)
					{
						if (HG.ai_name == fw_midlet.current_player[fw_midlet.win_player][7])
							fw_midlet.setNewDepthLevel(true);
						else
							fw_midlet.setNewDepthLevel(false);
					}
	
					// Every win outcome resets the rotation markers to -100 and goes to state 23,
					// where action 121 continues to state 15.
					HG.playSound(6);
					fw_midlet.token_rotation_sequence = -100;
					fw_midlet.cur_rotation_direction = -100;
					HG.fw_canvas.setState(23);
				}
	
				break;
			}
	
			case 18: //GS_GAME_BIRD_THROW_BALL
	
				// Once the bird step reaches 0, sound 14 starts and the rotation begins; state 12
				// waits on that sound.
				if (fw_midlet.game_bird_fly_step == 0)
				{
					HG.playSound(14);
	
					HG.fw_canvas.setState(12);
				}
	
				break;
	
			case 24:
	
				// Entered from state 15 by action 121. While updateSlotMap returns false it waits
				// 1 s, then stops sounds, shows the end statistics in state 21 and plays sound 1.
				if (!fw_midlet.updateSlotMap())
				{
					if (fw_midlet.gameTimeout == 0)
					{
						fw_midlet.gameTimeout = System.currentTimeMillis();
					}
	
					else if (System.currentTimeMillis() >= fw_midlet.gameTimeout + 1000)
					{
						HG.stopAllSounds();
						HG.fw_canvas.setState(21);
						HG.playSound(1);
						fw_midlet.gameTimeout = 0;
	
					}
				}
				break;

			case 26:

				// Slides the token with step 0 until the helper thread switches to state 11.
				fw_midlet.moveTokenSidewards(fw_midlet.token_move_direction, (byte)0);
				break;

			case 28:
				// The more games view owns the frame logic in state 28.
				mg.onRun();
				break;

			default:
				break;
			}
		}
	}

	/*************************************************************
	Paints the canvas
	@param g - The currently used graphics object to paint to
	*************************************************************/
	public void onPaint (Graphics g)
	{

		// It's time to check what to actually paint and paint the graphics
		switch (gamestate)
		{


		// Splash states fill the screen with colorArray[42 + SplashID], or white if that lookup
		// throws, and centre the current splash. SplashID has already been incremented after the
		// load, so splash 0 is drawn on colorArray[43].
		case 1:
		case 2:

			// Just to draw splashes only when they are running

			if (drawSplash)
			{
				// Set the clip to the maximum allowed value
				g.setClip(0, 0, hg_width, hg_height);

				try
				{
					g.setColor(colorArray[42 + SplashID]);
				}
				catch (Exception e)
				{
					g.setColor(0xffffff);
				}

				g.fillRect(0, 0, hg_width, hg_height);

				if (currentSplash != null)
				{
					g.drawImage(currentSplash, hg_width/2, hg_height/2, Graphics.HCENTER|Graphics.VCENTER);
				}
			}
			break;
		
		
		case 5:
			//draw a loading bar
			HG_LoadingThread thread = loadingThread;
			
			// Nothing is drawn until a loading thread is set and string 53 is non-empty.
			if (thread != null)
			{
				
				if(!HG.LanguageGetString(53).equals(""))
				{
				
					// c and y start at the screen centre. Command 0 moves y down past the splash
					// and the text, so the bar sits below them.
					int c = hg_width >> 1;
					int y = hg_height >> 1;
					
					switch (thread.loadingCommand)
					{
						case 0:
						{
							int height = fontArray[1].getHeight();
							
							g.setColor(0xffffff);
							g.fillRect(0, 0, hg_width, hg_height);
							g.setColor(0x6989AF);
							
							try
							{
								// /s03.png is loaded on first use; a failure is ignored and the
								// image is simply left out.
								if (currentSplash == null)
									currentSplash = Image.createImage("/s03.png");
							}
							catch (Exception e)
							{
								
							}
							//paint the 3. splash
							if (currentSplash != null)
							{
								g.drawImage(currentSplash, c, y, Graphics.HCENTER | Graphics.VCENTER);
								
								// With a 320 px high screen and a 100 px image, y goes from 160 to
								// 160 + 100 + 10 = 270.
								y += currentSplash.getHeight() + (hg_height >> 4 >> 1);
							}
							
							g.setColor(0);
							
							// Text is broken to three quarters of the screen width. Each line is
							// drawn one font height above y, and y grows by one font height for
							// every line after the first.
							String m_asWords[] = HG.LinebreakBreakLinesHandleText(HG.LanguageGetString(53),
									fontArray[1],
									(hg_width - (hg_width >> 2)), 0
									);
							
							try
							{
								for (int l = 0; l < m_asWords.length; l++)
								{
									if ( l > 0 )
										y += height;
									
									g.drawString(m_asWords[ l ], c, y - height, Graphics.HCENTER | Graphics.TOP);
								}
							}
							catch (Exception e)
							{
							}
							// Adds a further 1/32 of the screen height before the bar.
							y += hg_height >> 4 >> 1;
							
							break;
						}
						default:
							break;
					}
					
					// Progress is clamped to 100. The bar is half the screen wide and 1/16 as
					// high, centred on c, and its fill is inset by 2 px. On a 240 px wide screen
					// the frame spans x 60 to 180, and 50% fills (117 * 50) / 100 = 58 px.
					int loadingvalue = thread!=null ? thread.percentageDone : 0;
					if (loadingvalue>100) loadingvalue = 100;
					
					g.drawRect(c - (hg_width >> 1) / 2, y, hg_width >> 1, hg_height >> 4);
					g.fillRect(c + 2 - (hg_width >> 1) / 2, y + 2, (((hg_width >> 1) - 3) * loadingvalue) / 100, (hg_height >> 4) - 3);
				}
			}
			
			break;
		// All in-game states share one paint routine in the midlet; state 21 draws the end
		// statistics instead.
		case 6: //GS_GAME_NEXTPLAYER_START_GAME
		case 9: //GS_GAME_NEXTPLAYER
		case 10: //GS_GAME_MOVE_TOKEN_WAIT_FOR_DROP_DOWN:
		case 11: //GS_GAME_MOVE_TOKEN_DOWNWARD
		case 12: //GS_GAME_MOVE_TOKEN_ROTATION
		case 13: //GS_GAME_MOVE_TOKEN_FALL_DOWN
		case 14: //GS_GAME_MOVE_TOKEN_UPWARDS
		case 15: //GS_GAME_BRIEFING_WON
	 	case 18: //GS_GAME_BIRD_THROW_BALL
		case 19: //GS_GAME_BIRD_FALL_DOWN
		case 20: //GS_GAME_KI_THINKING:
		case 23:
		case 24:
		case 25: //GS_GAME_BRIEFING_DRAW
		case 26:
			fw_midlet.paintGameScreen(g);
			break;

		case 21: //GS_END_GAME_STATISTIK
			fw_midlet.drawEndGameStatistic(g);
			break;

		default:
			break;
		}
	}



	//############################################ Pointer Controll ######################################################################
	static int[][] pointerEntriesMenu = null;
	/**
	 * Each entry is three ints, each holding two signed 16-bit halves, as laid out before
	 * createGamePointerTable.
	 */
	static int[][] pointerEntriesGame = null;
	/**
	 * The active table that hit testing and the click handlers index. switchPointerBoxTables and
	 * the setters below repoint it.
	 */
	static int[][] pointerEntries = null;
	/**
	 * Next free slot in the menu table for addMenuPointerBox; clearMenuPointerEntries resets it.
	 */
	static int pointerIndex = 0;
	static int selectedIndex = 0;

	/**
	 * Index of the box under the current press, or -1. A release triggers a command only on this
	 * same box.
	 */
	static int ptrCtrlSelectedItem = -1;
	static boolean ptrCtrlUseMenuEntries = false;
	/**
	 * While true, presses and box changes during drags are ignored. It is cleared on every release
	 * and every table switch.
	 */
	static boolean ptrCtrlBlockControl = false;
	static boolean ptrCtrlDraggedIntoScroll = false;
	/**
	 * Set by pointerScroll once a frame's drag in the game reaches 5 px on either axis.
	 */
	static boolean ptrCtrlHasDragged = false;
	static boolean ptrCtrlBuildingPointerUpdated = false;
	static boolean ptrCtrlPointerMenuOpen = false;

	// Drag Management
	static int lastPointerX = 0;
	static int lastPointerY = 0;
	/**
	 * pointerDragX and pointerDragY sum the movement since the last frame. pointerScroll applies
	 * them to the menu offset and resets them each frame.
	 */
	static int pointerDragX = 0;
	static int pointerDragY = 0;
	static int pointerDragSumX = 0;
	static int pointerDragSumY = 0;
	/**
	 * Packed like a pointer entry: data in the low half for command 3, data in the high half for
	 * command 4, and 0 when no scroll box is held.
	 */
	static int ingameScrolling = 0;
	
	static int pointer_menu = 0;
	
	
	static int menu_shifting = 100;
	
	
	/**
	 * Set while a game arrow box is pressed, and cleared by any release outside state 28.
	 */
	static boolean is_key_holding = false;
	static int key_holding_time = 0;
	/**
	 * Once setEndSlotPosition sets this, clicks and releases on any box whose data is not 46 are
	 * ignored, and key moves stop recomputing token_end_pos_x.
	 */
	static boolean is_move_to_goal = false;

	/**
	 * After a landscape start, any press ends the midlet. Otherwise the position is stored for
	 * drag deltas, state 28 passes the press to the more games view, and the box under the pointer
	 * is selected unless the game is paused with the menu hidden or control is blocked.
	 */
	protected void pointerPressed(int x, int y) {
		
		if(landscapeStarted)
		{
			//destroy midlet
			fw_midlet.destroyApp(false);
			return;
		}
		
		lastPointerX = x;
		lastPointerY = y;
		
		//"more games" page
		if (!pause && !landscapeMode &&  !landscapeStarted )
		{
			if( gamestate == 28 && mg!=null && !HG.menuVisibility )
				mg.onPointerPressed(x, y);
		}
		
		if((!pause || HG.menuVisibility) && ptrCtrlBlockControl == false) pointerItemClicked(
				getPointerBoxID(x, y), x);
	}

	/**
	 * A release while paused in the game, with the menu hidden and no landscape flag set, resumes
	 * the game instead of acting on a box.
	 */
	protected void pointerReleased(int x, int y) {
		
		if(landscapeStarted)
		{
			return;
		}
		lastPointerX = x;
		lastPointerY = y;
		
		if (pause && !landscapeMode && !landscapeStarted && !HG.menuVisibility)
		{
			resumeApp();
		}
		else
			pointerItemReleased(getPointerBoxID(x, y), x);
	}

	protected void pointerDragged(int x, int y) {
		
		if(landscapeStarted)
		{
			return;
		}
		if ((!pause || HG.menuVisibility))
		{
			// Deltas add up until pointerScroll consumes them at the end of the next frame.
			pointerDragX += x - lastPointerX;
			pointerDragY += y - lastPointerY;
			lastPointerX = x;
			lastPointerY = y;

			if (ptrCtrlBlockControl == false)
			{
				int boxID = getPointerBoxID(x, y);
				// Moving onto a different box, or off every box (id -1), updates the selection
				// through pointerItemDraggedInto.
				if (ptrCtrlSelectedItem != boxID)
					pointerItemDraggedInto(boxID, ptrCtrlSelectedItem);
				else
					pointerItemDraggedInside(boxID);
			}
			else
			{
				// Blocked control throws the motion away, so no scroll builds up.
				pointerDragX = 0;
				pointerDragY = 0;
			}
		}
	}

	/**
	 * Reallocates the menu table only when the capacity changes, repointing pointerEntries if the
	 * menu table is active. It always clears the table, so boxes are added again from index 0.
	 */
	static void createMenuPointerTable(int capacity) {

		if ((pointerEntriesMenu == null) || (pointerEntriesMenu.length != capacity))
		{
			pointerEntriesMenu = new int[capacity][3];

			if (ptrCtrlUseMenuEntries) pointerEntries = pointerEntriesMenu;
		}
		clearMenuPointerEntries();
	}

	// Entries are packed: [0] = y<<16 | x, [1] = h<<16 | w, [2] = data<<16 | command type
	static void createGamePointerTable()
	{
		// Builds seven fixed boxes from image_table sizes and the screen size, and does nothing
		// before image_table exists. Boxes 0 and 1 are the arrows, 2 is the centre box, 3 and 4
		// are bottom corner buttons at least 50 px square, 5 is the drop area over the slots and 6
		// is an empty slot that setEntriesGameIndexData can fill.
		int shift_box_area = 0;
		
		if(HG.image_table == null)
		{
			return;
		}
		if (pointerEntriesGame == null) pointerEntriesGame = new int[7][3];

		int width = HG.image_table[134];
		int height = HG.image_table[135];
		// Places the arrows so their bottom edge is at image_table[185]; a negative offset is
		// clamped to 0.
		int offset_y = HG.image_table[185] - HG.image_table[135];
			
		if(offset_y<0) offset_y = 0;

		// left arrow
		pointerEntriesGame[0][0] = ((short)offset_y)<<16 & 0xFFFF0000 | ((short)hg_width/2 - (HG.image_table[184]/2-15)-(HG.image_table[135]/3)) & 0xFFFF;
		pointerEntriesGame[0][1] = (height<<16) & 0xFFFF0000 | (width & 0xFFFF);
		pointerEntriesGame[0][2] = 0xFC1B0002; // -997, command 2

		// right arrow
		pointerEntriesGame[1][0] = ((short)offset_y)<<16 & 0xFFFF0000 | ((short)hg_width/2 + (HG.image_table[184]/2-15)-HG.image_table[134]+(HG.image_table[135]/3)) & 0xFFFF;
		pointerEntriesGame[1][1] = (height<<16) & 0xFFFF0000 | (width & 0xFFFF);
		pointerEntriesGame[1][2] = 0xFC1C0002; // -996, command 2

		// center box
		pointerEntriesGame[2][0] = (8 + HG.shift_rad[1] + HG.image_table[227])<<16 & 0xFFFF0000 | (((short)((hg_width-HG.image_table[184])/2 -38)) + HG.shift_rad[0] + HG.image_table[226]) & 0xFFFF;
		pointerEntriesGame[2][1] = (((short)(HG.image_table[224]-2))<<16) & 0xFFFF0000 | ((short)(HG.image_table[224]-2) & 0xFFFF);
		pointerEntriesGame[2][2] = 0xFC190001; // -999, command 1
		
		// bottom buttons
		int icon_width = Math.max(50, HG.image_table[14]);
		int icon_height = Math.max(50, HG.image_table[15]);
		// Box 3 sits in the bottom-right corner, 2 px from the edge, and box 4 at x 2 in the
		// bottom-left; both use the same icon size.
		pointerEntriesGame[3][0] =  ((short)hg_height - icon_height)<<16 & 0xFFFF0000 | ((short)hg_width  - icon_width - 2) & 0xFFFF;
		pointerEntriesGame[3][1] =  (((short)icon_height)<<16) & 0xFFFF0000 | ((short)icon_width & 0xFFFF);
		pointerEntriesGame[3][2] = 0x002E0001; // 46, command 1
		
		pointerEntriesGame[4][0] =  ((short)hg_height - icon_height)<<16 & 0xFFFF0000 | (2);
		pointerEntriesGame[4][1] =  (((short)icon_height)<<16) & 0xFFFF0000 | ((short)icon_width & 0xFFFF);
		pointerEntriesGame[4][2] = 0x00210001; // 33, command 1

		
		// token drop area
		shift_box_area = 2;
		// The drop area starts at y 0 and is image_table[185] px tall. It is the board width
		// image_table[224] - 2 less 2 px on each side, and starts 2 px right of slot_start_x.
		pointerEntriesGame[5][0] = 0 | (HG.fw_midlet.slot_start_x + shift_box_area) & 0xFFFF;
		pointerEntriesGame[5][1] = (HG.image_table[185]<<16) & 0xFFFF0000 | (((short)(HG.image_table[224]-2)-shift_box_area*2) & 0xFFFF);
		// Its data is rewritten by setTokenMoveCommand on each release in state 10.
		pointerEntriesGame[5][2] = 0xFFFF0005; // -1, command 5
		
		pointerEntriesGame[6][0] = 0;
		pointerEntriesGame[6][1] = 0;
		pointerEntriesGame[6][2] = 0xFFFF0001; // -1, command 1

		ptrCtrlPointerMenuOpen = false;

		// The game table becomes active here only when the menu table is not in use; otherwise
		// switchPointerBoxTables(false) selects it later.
		if (ptrCtrlUseMenuEntries == false) pointerEntries = pointerEntriesGame;
	}

	boolean setTokenMoveCommand(int x)
	{
		// Snaps x down to a column one eighth of the board wide and compares it with the token.
		// The direction goes into token_move_direction, and box 5's data becomes -996 (right),
		// -997 (left) or -1 (same column); the result is true only when the token must move.
		// Example: slot_start_x 10 and image_table[224] 162 give 20 px columns, so x 75 snaps to
		// 10 + 65 / 20 * 20 = 70, and x 5 snaps to 10 because the division truncates toward zero.
		boolean ret = false;
		
		// snap x to the slot grid
		final int pos_x = HG.fw_midlet.slot_start_x + (x - HG.fw_midlet.slot_start_x) / ((HG.image_table[224]-2)/8) * ((HG.image_table[224]-2)/8);
		int data = -1;
		
		if (pos_x > fw_midlet.token_pos_x)
		{
			data = -996;
			HG.fw_midlet.token_move_direction = 1;
			ret = true;
		}
		else if (pos_x < fw_midlet.token_pos_x)
		{
			data = -997;
			HG.fw_midlet.token_move_direction = 0;
			ret = true;
		}
		else
			ret = false;
		
		pointerEntriesGame[5][2] = ((short)data<<16) & 0xFFFF0000 | (5 & 0xFFFF);
		
		return ret;
	}
	
	
	static int setEndSlotPosition(int x)
	{
		// Same snapping as setTokenMoveCommand; it also sets is_move_to_goal, after which only the
		// box with data 46 reacts to clicks.
		int pos_x = HG.fw_midlet.slot_start_x + (x - HG.fw_midlet.slot_start_x) / ((HG.image_table[224]-2)/8) * ((HG.image_table[224]-2)/8);
			
		is_move_to_goal = true;
		
		return pos_x;
	}
	
	
	static void clearMenuPointerEntries() {
		int i = 0;
		// Writing -1 makes the low half read as command -1, which getPointerBoxID skips, and the
		// data half as -1, so isMenuPointerBoxCommandAvailable reports the slot as free.
		if (pointerEntriesMenu != null)
		{
			int len = pointerEntriesMenu.length;

			for (i = len-1; i >= 0; --i)
			{
				//clear command id and data
				pointerEntriesMenu[i][2] = -1;
			}
		}

		
		pointerIndex = 0;
		selectedIndex = 0; // always reset on clear

		pointerDragX = 0;
		pointerDragY = 0;
	}

	static boolean addMenuPointerBox(int x, int y, int width, int height,
			int commandType, int data)
	{

		// Appends a box at pointerIndex and returns false when the table is missing or full.
		// Values are cut to signed 16 bits, so data -997 is stored as 0xFC1B. An action box
		// (command 0) at an index at or beyond HG.numberOfMenuItems is stored with command -1 and
		// is never hit.
		boolean ret = false;

		if ( (pointerEntriesMenu != null) && (pointerEntriesMenu.length > pointerIndex) )
		{
		
			pointerEntriesMenu[pointerIndex][0] = ((short)y<<16) & 0xFFFF0000 | (((short)x) & 0xFFFF);
			pointerEntriesMenu[pointerIndex][1] = ((short)height<<16) & 0xFFFF0000 | (((short)width) & 0xFFFF);
	
			if ((pointerIndex >= HG.numberOfMenuItems) && (commandType == 0)) commandType = -1;
			
			pointerEntriesMenu[pointerIndex][2] = ((short)data<<16) & 0xFFFF0000 | (((short)commandType) & 0xFFFF);
	
			pointerIndex++;
			
			ret = true;
		}
		
		return ret;
	}

	static boolean isMenuPointerBoxCommandAvailable(int id)
	{
		// A slot counts as available when its data half is -1, as after clearMenuPointerEntries.
		// Ids past the end report false.
		boolean flag = false;
		if ( (pointerEntriesMenu != null) && (pointerEntriesMenu.length > id) )
		{
	
			int data = (short)((pointerEntriesMenu[id][2] & 0xFFFF0000) >> 16);
			if (data == -1)
			{
				flag = true;
			}
		}
		return flag;
	}
	
	static boolean isGamePointerBoxCommandAvailable(int id)
	{
		// Same test on the game table; createGamePointerTable leaves boxes 5 and 6 available,
		// since their data is -1.
		boolean flag = false;
		if ( (pointerEntriesGame != null) && (pointerEntriesGame.length > id) )
		{
	
			int data = (short)((pointerEntriesGame[id][2] & 0xFFFF0000) >> 16);
			if (data == -1)
			{
				flag = true;
			}
		}
		return flag;
	}

	static void replaceMenuPointerBoxIndexData(int id, int x, int y, int width,
			int height, int commandType, int data) {

		// Overwrites entry id without checking availability, and makes the menu table active.
		if ( (pointerEntriesMenu != null) && (pointerEntriesMenu.length > id) )
		{

			pointerEntriesMenu[id][0] = ((short)y<<16) & 0xFFFF0000 | (((short)x) & 0xFFFF);
			pointerEntriesMenu[id][1] = ((short)height<<16) & 0xFFFF0000 | (((short)width) & 0xFFFF);
			pointerEntriesMenu[id][2] = ((short)data<<16) & 0xFFFF0000 | (((short)commandType) & 0xFFFF);

			pointerEntries = pointerEntriesMenu;
		}
	}
	
	static void setEntriesGameIndexData (int id, int x, int y, int width, int height, int commandType, int data)
	{

		// Writes box id only while its data half is still -1, so a filled slot stays as it is
		// until clearEntriesGameIndexData frees it.
		if(isGamePointerBoxCommandAvailable(id) && (pointerEntriesGame!=null))
		{
			pointerEntriesGame[id][0] = ((short)y<<16) & 0xFFFF0000 | (((short)x) & 0xFFFF);
			pointerEntriesGame[id][1] = ((short)height<<16) & 0xFFFF0000 | (((short)width) & 0xFFFF);
			pointerEntriesGame[id][2] = ((short)data<<16) & 0xFFFF0000 | (((short)commandType) & 0xFFFF);
		
			pointerEntries = pointerEntriesGame;
		}
	}
	
	
	static void clearEntriesGameIndexData (int id)
	{
		// Frees a game box by setting its whole command word to -1, which hit tests skip and which
		// reads as data -1. It does nothing while the menu is visible and expects id to be in
		// range.
		if(pointerEntriesGame != null && !HG.menuVisibility)
		{
			pointerEntriesGame[id][2] = -1;
			pointerEntries = pointerEntriesGame;
		}
	}

	static void pointerScroll() {
		// Called once per frame at the end of processKeyActions. In the menu, vertical drag moves
		// menuOverallOffset between menuAreaY and -(currentMenuHeight - menuAreaHeight -
		// menuAreaY); e.g. area y 20, area height 200 and menu height 500 give a range of -280 to
		// 20. In the game it only flags a drag of 5 px or more.
		if (HG.menuVisibility)
		{
			// Scrolling in the menu
			if ((pointerDragY != 0) && (HG.currentMenuHeight > HG.menuAreaHeight))
			{

				// Scroll the menu
				HG.menuOverallOffset += pointerDragY;

				// Control the positional values so that they don't go out of range
				int min = HG.menuAreaY;
				int max = (HG.currentMenuHeight - HG.menuAreaHeight - HG.menuAreaY) * -1;

				if (HG.menuOverallOffset > min)
					HG.menuOverallOffset = min;
				else if (HG.menuOverallOffset < max)
					HG.menuOverallOffset = max;
			}

		}
		else
		{
			// Dragging in the game
			if ((Math.abs(pointerDragX) >= 5) || (Math.abs(pointerDragY) >= 5)) ptrCtrlHasDragged = true;
		}
		pointerDragX = 0;
		pointerDragY = 0;
	}

	void pointerItemDraggedInto(int boxID, int previousID)
	{

		// Command 0 boxes change the highlighted option but keep the press on the original box, so
		// releasing over the new one does not fire it. Scroll boxes start scrolling, and leaving a
		// scroll box stops it. Moving straight from one scroll box into another ends with
		// ingameScrolling 0, because the reset for the previous box runs last.
		ptrCtrlSelectedItem = boxID;

		int currentCommand = -1;
		int previusCommand = -1;

		if (boxID >= 0)
		{
			currentCommand = (short)(pointerEntries[boxID][2] & 0xFFFF);
			int data = (short)((pointerEntries[boxID][2] & 0xFFFF0000)>>16);
		
			switch (currentCommand)
			{
			case 0:
				HG.selectedOption = data;

				// Set the current item back to the previously selected item in order to drag around it
				ptrCtrlSelectedItem = previousID;
				break;
			case 3:
				ingameScrolling = (0 | ((short)data & 0xFFFF));
				break;
			case 4:
				ingameScrolling = (((short)data<<16) & 0xFFFF0000 | 0);
				break;
			default:
				break;
			}
		}

		if (previousID >= 0)
		{
			previusCommand = (short)(pointerEntries[previousID][2] & 0xFFFF);
			switch (previusCommand)
			{
			case 3:
			case 4:
				ingameScrolling = 0; // Reset scrolling when leaving the box
				break;
			default:
				break;
			}
		}
	}


	void pointerItemDraggedInside(int boxID) {
	}

	void pointerItemClicked(int boxID, int x) {
		// A press selects the box. Arrow boxes (command 2) set the token direction and send their
		// data as a key at once, unless the computer player is moving; e.g. -996 maps to key index
		// 2, which action 119 reads as move right in state 10. Scroll boxes start scrolling; other
		// commands wait for the release.
		ptrCtrlSelectedItem = boxID;

		if (boxID == -1) return;

		int commandType = (short)(pointerEntries[boxID][2] & 0xFFFF);
		int data = (short)((pointerEntries[boxID][2] & 0xFFFF0000)>>16);
		
		
		if(is_move_to_goal && data != 46)
		{
			return;
		}

		switch (commandType)
		{
		case 2:
			if(fw_midlet.current_player[fw_midlet.current_player_id][7] == HG.ai_name)
				return;
			
			is_key_holding = true;
			key_holding_time = 0;
			
			if(data== -996){
				HG.fw_midlet.token_move_direction = 1;
			}else if(data== -997){
				HG.fw_midlet.token_move_direction = 0;
			}
			
			keyPressed(data);
			break;
		case 3:
			ingameScrolling = (0 | ((short)data & 0xFFFF));
			break;
		case 4:
			ingameScrolling = (((short)data<<16) & 0xFFFF0000 | 0);
			break;
		default:
			break;
		}
	}

	void pointerItemReleased(int boxID, int x)
	{
		
		// Fires a box command only when press and release hit the same box and control is not
		// blocked. Outside state 28, which leaves pointer input to the more games view, it then
		// always resets the selection and drag state.
		int commandType = 0;
		
		int data = 0;
		
		if(gamestate == 28)
			return;
		
		is_key_holding = false;
		
		
		if (boxID >= 0)
		{
			if ((ptrCtrlSelectedItem == boxID) && ptrCtrlBlockControl == false)
			{
				commandType = (short)(pointerEntries[boxID][2] & 0xFFFF);
				
				data = (short)((pointerEntries[boxID][2] & 0xFFFF0000)>>16);
				
				if(is_move_to_goal && data != 46)
				{
					return;
				}
				
				switch (commandType)
				{
				case 0: //action commands
					// If the user has already clicked on the selected item
					if (HG.selectedOption == data)
					{
						keyPressed(-999);
					}
					// The first click will always select an item and not trigger an actual event
					else
						HG.selectedOption = data;

					break;
				case 1: // Soft Key
					
					// Outside the menu, soft keys are filtered. -999 is dropped in state 21, and
					// during the computer's turn in any state except 23; 33 passes only in states
					// 21, 25 and 15. A dropped key becomes -1, which maps to no key in keyPressed.
					if (!HG.menuVisibility)
					{
						if (data == -999)
						{
							if (HG.fw_canvas.gamestate != 21)
							{
								if (HG.fw_canvas.gamestate != 23)
								{
									if( fw_midlet.current_player[ fw_midlet.current_player_id][ 7 ] == HG.ai_name)
									{
										data = -1; // ignored during the AI turn
									}
								}
							}
							else
								data = -1;
						}
						else if(data == 33)
						{
							if(HG.fw_canvas.gamestate  != 21 
							&& HG.fw_canvas.gamestate  != 25 
							&& HG.fw_canvas.gamestate  != 15)
							{
								data = -1;
							}
						}
						
						
					}

					keyPressed(data);

					break;
				case 3:
				case 4:
					ingameScrolling = 0;
					break;

				case 5: // token drop area
					if( fw_midlet.current_player[ fw_midlet.current_player_id][ 7 ] == HG.ai_name)
					{
						return;
					}
					// In state 10 a release snaps to a column, stores the arrow data in box 5 and
					// the end position, then sends that data. A release on the token's own column
					// sends -1 and only sets the end position.
					if (HG.fw_canvas.gamestate == 10)
					{
						setTokenMoveCommand(x);
						data = (short)((pointerEntries[boxID][2] & 0xFFFF0000)>>16);
						fw_midlet.token_end_pos_x = (short)setEndSlotPosition(x);
							
						keyPressed(data);
					}

					break;
					
				case 6:
					
					// Command 6 boxes send their data directly as a key code.
					keyPressed(data);

					break;
				default:
					break;
				}
			}
		
			
		}
		
		
		// Reset after every release outside state 28, whether or not a box matched.
		ptrCtrlSelectedItem = -1;
		ptrCtrlDraggedIntoScroll = false;
		ptrCtrlBlockControl = false;
		ptrCtrlHasDragged = false;
		ptrCtrlBuildingPointerUpdated = false;

		pointerDragX = 0;
		pointerDragY = 0;
		pointerDragSumX = 0;
		pointerDragSumY = 0;
	}

	static int getYOffset() {
		// Menu boxes are stored in content coordinates, and this offset shifts them by the scroll.
		// With menuAreaY 20 and menuOverallOffset -80 the offset is 100, so a box stored at y 150
		// is hit at y 50.
		if (HG.menuVisibility == true)
			return (HG.menuOverallOffset - HG.menuAreaY) * -1;
		else
			return 0;
	}

	static int getPointerBoxID(int x, int y) {
		// Searches from the last entry down, so later boxes win where they overlap, and returns -1
		// when none contains the point. Edges count as inside: a box at x 10 with width 20 covers
		// x 10 to 30. Boxes with negative commands are skipped, and command 0 boxes count only
		// when y lies inside the visible menu area. pointerEntries must be set before any pointer
		// event arrives.
		int i = pointerEntries.length, pX, pY, pW, pH;

		while (--i >= 0)
		{
			if ((((short)(pointerEntries[i][2] & 0xFFFF)) != 0 || y <= (HG.menuAreaY + HG.menuAreaHeight) && y >= HG.menuAreaY) && (short)(pointerEntries[i][2] & 0xFFFF) >= 0)
			{
				pX = (short)(pointerEntries[i][0] & 0xFFFF);
				pY = (short)((pointerEntries[i][0] & 0xFFFF0000)>>16);
				pW = (short)(pointerEntries[i][1] & 0xFFFF);
				pH = (short)((pointerEntries[i][1] & 0xFFFF0000)>>16);
				
				// Menu entries are moved by the menu scroll offset
				if (((short)(pointerEntries[i][2] & 0xFFFF)) == 0) pY -= getYOffset();

				if (x >= pX &&
						x <= (pX + pW) &&
						y >= pY &&
						y <= (pY + pH))
				{
					return i;
				}
			}
		}
		return -1;
	}

	static void switchPointerBoxTables(boolean useMenu) {
		// Selects the active table and clears selection, blocking, pending drag and scroll, so no
		// press carries over between menu and game.
		if (useMenu)
		{
			pointerEntries = pointerEntriesMenu;
			ptrCtrlUseMenuEntries = true;
		}
		else
		{
			pointerEntries = pointerEntriesGame;
			ptrCtrlUseMenuEntries = false;
		}

		ptrCtrlBlockControl = false;
		ptrCtrlSelectedItem = -1;

		pointerDragX = 0;
		pointerDragY = 0;
		ingameScrolling = 0;
	}

	static void ptrCtrlDrawPointerMenuControlArrow(Graphics g)
	{
		// Draws the arrows with HG.drawImage indexes 0 to 3. Menu states 24 and 25 get four
		// arrows, at the positions the new-player boxes use; states 30 and 31 get left and right
		// only. In the game, the arrows sit at boxes 0 and 1, and drawing undoes the third of
		// image_table[135] by which createGamePointerTable shifted each box outward.
		int temp_offset_x = 0;
		int temp_offset_y = 0;

		int current_y = 0;
		int current_x = 0;
		byte ratio = 2;
		int shift_x = 0;

		int width = HG.image_table[134];//width
		int offset_y = Math.max(HG.image_table[135], HG.image_table[145]);

		if ((HG.menustate == 24) || (HG.menustate == 25))
		{
			temp_offset_x = 4;
			temp_offset_y = 0 - HG.image_table[135]/2;

			current_y = hg_height / ratio + temp_offset_y;
			current_x = temp_offset_x;

			// left arrow
			HG.drawImage(g, current_x + shift_x, current_y, 13, 0);
			// right arrow
			HG.drawImage(g, (hg_width - width) - current_x - shift_x, current_y, 13, 1);
			// lower arrows
			HG.drawImage(g, (hg_width / 2 - width) - 5, (current_y + offset_y + offset_y / ratio), 13, 2);
			HG.drawImage(g, hg_width / 2 + 5, (current_y + offset_y + offset_y / ratio) - 18, 13, 3);
		}
		else if ((HG.menustate == 30) || (HG.menustate == 31))
		{
			temp_offset_x = 4;
			temp_offset_y = 0 - HG.image_table[135]/2;

			current_y = hg_height / ratio + temp_offset_y;
			current_x = temp_offset_x;

			// left arrow
			HG.drawImage(g, current_x + shift_x, current_y, 13, 0);
			// right arrow
			HG.drawImage(g, (hg_width - width) - current_x - shift_x, current_y, 13, 1);
		}
		else if (HG.menuVisibility == false)
		{
			// Arrow positions are taken from the game pointer boxes

			temp_offset_x = (short)(pointerEntries[0][0] & 0xFFFF);
			temp_offset_y = (short)((pointerEntries[0][0] & 0xFFFF0000)>>16);

			current_y = temp_offset_y;
			current_x = temp_offset_x;


			// left arrow
			HG.drawImage(g,  current_x + HG.image_table[135]/3, current_y, 13, 0);
			
			
			current_x = (short)(pointerEntries[1][0] & 0xFFFF);
			
			// right arrow
			HG.drawImage(g,  current_x - HG.image_table[135]/3, current_y, 13, 1);
		}
	}

	static void ptrCtrlCreateNewPlayerMenuControlBox()
	{
		// Adds four command 1 boxes around the vertical centre: left and right, 4 px from the
		// edges (data -997 and -996), and two below the middle (-995 and -998).
		// pointerItemReleased sends their data to keyPressed. On a 320 px screen with a 30 px
		// arrow, the side pair sits at y 160 - 15 = 145.
		int temp_offset_x = 0;
		int temp_offset_y = 0;

		int current_y = 0;
		int current_x = 0;
		byte ratio = 2;

		int width = HG.image_table[134];//width
		int height = HG.image_table[135];//height
		int offset_y = Math.max(HG.image_table[135], HG.image_table[145]);
			
		temp_offset_x = 4;
		temp_offset_y = 0 - HG.image_table[135]/2;
		
		current_y = hg_height / ratio + temp_offset_y;
		current_x = temp_offset_x;

        addMenuPointerBox(
        		current_x,
        		current_y,
        		width, height,
        		1, -997);

        addMenuPointerBox(
        		(hg_width - width) - current_x,
        		current_y,
        		width, height,
        		1, -996);

        addMenuPointerBox((hg_width / 2 - width) - 5, (current_y + offset_y + offset_y / ratio), width, height, 1, -995);
        addMenuPointerBox(hg_width / 2 + 5, (current_y + offset_y + offset_y / ratio), width, height, 1, -998);
	}

	static void ptrCtrlCreateChoosePlayerMenuControlBox()
	{
		// Adds only the left and right arrow boxes, plus a command 6 box with data -1 placed at
		// -1, -1 with size -1.
		int temp_offset_x = 0;
		int temp_offset_y = 0;

		int current_y = 0;
		int current_x = 0;
		byte ratio = 2;

		int width = HG.image_table[134];//width
		int height = HG.image_table[135];//height
		
		temp_offset_x = 4; 
		temp_offset_y = 0 - HG.image_table[135]/2;
		
		current_x = temp_offset_x;
		current_y = hg_height / ratio + temp_offset_y;

        addMenuPointerBox(
        		current_x,
        		current_y,
        		width, height,
        		1, -997);

        addMenuPointerBox(
        		(hg_width - width) - current_x,
        		current_y,
        		width, height,
        		1, -996);

        addMenuPointerBox(-1, -1, -1, -1, 6, -1);
	}

	//############################################ Pointer Controll ######################################################################

	// Key mapping: { action id, repeat flag (15 = repeatable), key indices... }
	static final byte[][] key_map_table =
	{
		{ 110,	0, 6, },
		{ 111,	0, 7, },
		{ 112,	0, 8, },
		{ 113,	0, 9, },
		{ 114,	0, 10, },
		{ 115,	0, 11, },
		{ 116,	0, 12, },
		{ 117,	0, 13, },
		{ 118,	0, 14, },
		{ 119,	0, 11, 2, },
		{ 120,	0, 9, 1, },
		{ 121,	0, 4, 10, 18, },
		{ 122,	0, 16, },
		{ 123,	0, 15, },
		{ 124,	0, 15, 17, },
		{ 125,	0, 4, 10, 18, 3 },
		{ 126,	0, 0, 7, },
		{ 127,	0, 3, 13, },
		{ 99,	0, 9, 1, },
		{ 100,	0, 11, 2, },
		{ 15,	0, 0, 7, },
		{ 20,	0, 3, 13, },
		{ 25,	15, 1, 10, },
		{ 30,	15, 2, 11, },
		{ 35,	15, 4, 10, 18, },
		{ 50,	0, 17, },
		{ 45,	0, 18, },
		{ 40,	0, 17, },
		{ 55,	0, 0, 7, },
		{ 60,	0, 3, 13, },
		{ 65,	0, 1, 9, },
		{ 70,	0, 2, 11, },
		{ 75,	0, 4, 10, },
		{ 85,	0, 17, },
		{ 80,	0, 18, },
		{ 90,	0, 5, },
	};

	/**
	 * keyUpdate reads each row's key indices from column 2 onward. Actions share keys: actions
	 * 121, 125 and 35 all react to key index 10 (KEY_NUM5) and 4 (-999). Only actions 25, 30 and
	 * 35 carry the repeat flag 15.
	 */
	static int numberOfKeyActions = key_map_table.length;

	// current state of each key action
	static byte[] key_action_table = new byte[numberOfKeyActions];

	// key states: 20 = pressed, 30 = held, 10 = released
	static byte[] key_table = new byte[20];
	/**
	 * Pending releases: keyReleased and keyReleaseAll mark 10 here, and keyUpdate applies them
	 * after promoting presses. A press and a release in the same frame are therefore still seen
	 * once as started.
	 */
	static byte[] key_table_to_release = new byte[20];

	protected void keyPressed(int keyCode)
	{
		// In landscape mode key presses are ignored; after a landscape start, any key ends the
		// midlet.
		if (landscapeMode)
			return;

		if (landscapeStarted)
		{
			fw_midlet.destroyApp(false);
			return;
		}

		boolean acceptUserInput = true;

		// Every press first releases all keys and runs keyUpdate, so only one key is held at a
		// time. The mapped key index is then marked as pressed (20) and its pending release
		// cleared. Negative codes from -999 to -995, and 33 and 46, come from pointer boxes and
		// soft keys; unmapped codes leave nothing pressed.
		keyReleaseAll();
		keyUpdate();

		int keyToHandle = -1;

		if (acceptUserInput)
		{
			switch (keyCode)
			{
			case -999:
				keyToHandle = 4;
				break;
			case -998:
				keyToHandle = 3;
				break;
			case -997:
				keyToHandle = 1;
				break;
			case -996:
				keyToHandle = 2;
				break;
			case -995:
				keyToHandle = 0;
				break;
			case 33:
				keyToHandle = 18;
				break;
			case 46:
				keyToHandle = 17;
				break;
			case KEY_NUM0:
				keyToHandle = 5;
				break;
			case KEY_NUM1:
				keyToHandle = 6;
				break;
			case KEY_NUM2:
				keyToHandle = 7;
				break;
			case KEY_NUM3:
				keyToHandle = 8;
				break;
			case KEY_NUM4:
				keyToHandle = 9;
				break;
			case KEY_NUM5:
				keyToHandle = 10;
				break;
			case KEY_NUM6:
				keyToHandle = 11;
				break;
			case KEY_NUM7:
				keyToHandle = 12;
				break;
			case KEY_NUM8:
				keyToHandle = 13;
				break;
			case KEY_NUM9:
				keyToHandle = 14;
				break;
			case 200:
				keyToHandle = 15;
				break;
			case 4259840:
				keyToHandle = 16;
				break;
			default:
				break;
			}
		}
		else
			keyReleaseAll();

		if (keyToHandle >= 0)
		{
			// In the splash states a press only zeroes SplashTime, so the next frame loads the
			// next splash.
			if (gamestate != 2 && gamestate != 1)
			{
				key_table[keyToHandle] = 20;
				key_table_to_release[keyToHandle] = 0;
			}
			else
				SplashTime = 0; // a key skips the current splash
		}
	}

	protected void keyRepeated(int keyCode)
	{
	}

	protected void keyReleased(int keyCode)
	{
		if (landscapeMode)
			return;

		if (landscapeStarted)
		{
			fw_midlet.destroyApp(false);
			return;
		}

		// Only queues the release. keyUpdate applies it on its next call, so the key still counts
		// as pressed until then.
		switch (keyCode)
		{
		case -999:
			key_table_to_release[4] = 10;
			break;
		case -998:
			key_table_to_release[3] = 10;
			break;
		case -997:
			key_table_to_release[1] = 10;
			break;
		case -996:
			key_table_to_release[2] = 10;
			break;
		case -995:
			key_table_to_release[0] = 10;
			break;
		case 33:
			key_table_to_release[18] = 10;
			break;
		case 46:
			key_table_to_release[17] = 10;
			break;
		case KEY_NUM0:
			key_table_to_release[5] = 10;
			break;
		case KEY_NUM1:
			key_table_to_release[6] = 10;
			break;
		case KEY_NUM2:
			key_table_to_release[7] = 10;
			break;
		case KEY_NUM3:
			key_table_to_release[8] = 10;
			break;
		case KEY_NUM4:
			key_table_to_release[9] = 10;
			break;
		case KEY_NUM5:
			key_table_to_release[10] = 10;
			break;
		case KEY_NUM6:
			key_table_to_release[11] = 10;
			break;
		case KEY_NUM7:
			key_table_to_release[12] = 10;
			break;
		case KEY_NUM8:
			key_table_to_release[13] = 10;
			break;
		case KEY_NUM9:
			key_table_to_release[14] = 10;
			break;
		case 200:
			key_table_to_release[15] = 10;
			break;
		case 4259840:
			key_table_to_release[16] = 10;
			break;
		default:
			break;
		}
	}

	static void keyReleaseAll()
	{
		// Marks all 20 key indices for release at the next keyUpdate.
		for (int i = 0; i < 20; i++)
		{
			key_table_to_release[i] = 10;
		}
	}

	// Updates the action states from the key states: 5 = started, 10 = repeating, 0 = idle
	static void keyUpdate()
	{
		// An action is started (5) if any of its keys was pressed since the last update, repeating
		// (10) if any is held, and idle (0) otherwise; a start wins over a hold.
		for (int i = 0; i < numberOfKeyActions; i++)
		{
			byte[] currentAction = key_map_table[i];
			int actionID = currentAction[0];
			int tableID = keyGetActionTableId(actionID);
			int firstKey = 2;
			int lastKey = currentAction.length;
			int keysUntouched = 0;
			boolean repeatAction = false;
			boolean startAction = false;

			for (int j = firstKey; j < lastKey; j++)
			{
				int actionKey = currentAction[j];
				if (key_table[actionKey] == 20)
					startAction = true;
				else if (key_table[actionKey] == 30)
					repeatAction = true;
			}

			if (startAction)
				key_action_table[tableID] = 5;
			else if (repeatAction)
				key_action_table[tableID] = 10;
			else
				key_action_table[tableID] = 0;
		}

		// Afterwards, fresh presses become held (30), and queued releases (10 or 40) set the key
		// to released and clear the queue.
		for (int i = 0; i < 20; i++)
		{
			if (key_table[i] == 20)
				key_table[i] = 30;

			if (key_table_to_release[i] == 10 || key_table_to_release[i] == 40)
			{
				key_table[i] = 10;
				key_table_to_release[i] = 0;
			}
		}
	}

	static int keyGetActionTableId(int action)
	{
		// Linear search for an action's row, returning -1 if absent. keyActionGetStatus and
		// keyActionSetStatus index with the result directly, so they need a known id.
		int action_table_id = -1;
		for (int i = numberOfKeyActions - 1; i >= 0; i--)
		{
			byte[] currentAction = key_map_table[i];
			if (action == currentAction[0])
			{
				action_table_id = i;
				break;
			}
		}
		return action_table_id;
	}

	static boolean keyActionCheck(int action)
	{
		// True on the frame an action starts. On later frames while held, it is true only for rows
		// whose repeat flag is 15; unknown ids give false.
		int action_table_id = -1;
		boolean actionIsStarted = false;

		action_table_id = keyGetActionTableId(action);

		if (action_table_id >= 0)
		{
			actionIsStarted = key_action_table[action_table_id] == 5;

			if (!actionIsStarted)
			{
				boolean repeatAction = false;
				byte[] currentAction = key_map_table[action_table_id];

				repeatAction = key_action_table[action_table_id] == 10;

				if (repeatAction)
				{
					actionIsStarted = currentAction[1] == 15;
				}
			}
		}
		return actionIsStarted;
	}

	static int keyActionGetStatus(int action)
	{
		int action_table_id = keyGetActionTableId(action);
		return key_action_table[action_table_id];
	}

	static void keyActionSetStatus(int action, int status)
	{
		int action_table_id = -1;

		action_table_id = keyGetActionTableId(action);
		key_action_table[action_table_id] = (byte) status;
	}

	static void keyActionStopAll()
	{
		// Resets every action state to idle; key_table itself is left as it is.
		int numberOfKeyActions = key_action_table.length;
		for (int i = 0; i < numberOfKeyActions; i++)
		{
			key_action_table[i] = 0;
		}
	}

	/**
	 * Platform KeyListener callbacks return true to consume the event. Of these, only keyDown and
	 * keyUp forward to the canvas handlers.
	 */
	public boolean keyStatus(int keyCode, int time)
	{
		return true;
	}

	public boolean keyRepeat(int keyCode, int time)
	{
		return true;
	}

	public boolean keyUp(int keyCode, int time)
	{ // key release interface method
		keyReleased(keyCode);
		return true;
	}

	public boolean keyDown(int keyCode, int time)
	{ // key press interface method
		keyPressed(keyCode);
		return true;
	}

	public boolean keyChar(char key, int status, int time)
	{
		return true;
	}

	public boolean trackwheelClick(int status, int time)
	{
		return true;  // consume
	}

	  
	public boolean trackwheelUnclick(int status, int time)
	{	    
		// Releasing the trackwheel counts as releasing the -999 soft key; the click itself is
		// consumed without a press.
		keyReleased(-999);
		return true; 	    
	}

	public boolean trackwheelRoll(int amount, int status, int time){
		return true;  // consume
	}

	/*******************************************************
		* Draw a string into the clip of the given textbox, optionally outlined or shadowed.
		*******************************************************/

		public void drawNewString(Graphics g, int x, int y, String text, int id, int color1, int color2)
		{
			// Each text box uses ten shorts in textbox_table: entries 0 to 3 hold x, y, width and
			// height, 4 the style bits, 5 visibility and 6 to 9 the master clip rectangle. Ids
			// therefore run from 0 to 9 in the 100-entry table.
			int textboxstyle = textbox_table[id * 10 + 4];

			int textboxx = textbox_table[id * 10 + 0];
			int textboxy = textbox_table[id * 10 + 1];
			int textboxwidth = textbox_table[id * 10 + 2];
			int textboxheight = textbox_table[id * 10 + 3];
			// Style bit 0x100 trims the box to its master clip, 0x80 outlines the text and 0x200
			// shadows it; the outline takes precedence.
			boolean useMasterClip = (textboxstyle & 0x100) == 256;
			boolean outlinedString = (textboxstyle & 0x80) == 128;
			boolean shadowedString = (textboxstyle & 0x200) == 512;

			if (useMasterClip)
			{

				int textbox_minX = textbox_table[id * 10 + 6];
				int textbox_minY = textbox_table[id * 10 + 7];
				int textbox_maxX = textbox_minX + textbox_table[id * 10 + 8];
				int textbox_maxY = textbox_minY + textbox_table[id * 10 + 9];

				// Clip before trying to do anything about the textbox
				int textboxx2 = textboxx + textboxwidth;
				// The box is trimmed to the master clip. With box x 0 and width 100, and clip x 10
				// and width 50, the width first drops to 90 at x 10, then by 100 - 60 = 40 to 50.
				int textboxy2 = textboxy + textboxheight;

				if (textboxx < textbox_minX)
				{
					textboxwidth -= textbox_minX - textboxx;
					textboxx = textbox_minX;
				}
				if (textboxy < textbox_minY)
				{
					textboxheight -= textbox_minY - textboxy;
					textboxy = textbox_minY;
				}

				if (textboxx2 > textbox_maxX)
					textboxwidth -= textboxx2 - textbox_maxX;
				if (textboxy2 > textbox_maxY)
					textboxheight -= textboxy2 - textbox_maxY;
			}

			// The clip set here stays on g after the call.
			g.setClip(textboxx, textboxy, textboxwidth, textboxheight);

			if (outlinedString)
			{
				// The outline draws the text eight times in color2, offset by one pixel in each
				// direction, then once in color1 on top.
				g.setColor(color2);
				
				g.drawString(text, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
				g.drawString(text, x + 1, y, Graphics.LEFT | Graphics.TOP);
				g.drawString(text, x + 1, y - 1, Graphics.LEFT | Graphics.TOP);
				g.drawString(text, x, y + 1, Graphics.LEFT | Graphics.TOP);
				g.drawString(text, x, y - 1, Graphics.LEFT | Graphics.TOP);
				g.drawString(text, x - 1, y + 1, Graphics.LEFT | Graphics.TOP);
				g.drawString(text, x - 1, y, Graphics.LEFT | Graphics.TOP);
				g.drawString(text, x - 1, y - 1, Graphics.LEFT | Graphics.TOP);
				g.setColor(color1);
				g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
			}
			else if (shadowedString)
			{
				g.setColor(color2);
				g.drawString(text, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
				g.setColor(color1);
				g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
			}
			else
			{
				g.setColor(color1);
				g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
			}

		}

		public void drawString(String text, int x, int y, int id, Graphics g,
				int color1, int color2, Font tbFont)
		{
			// Shifts the text up one pixel before drawing; the font is whatever is already set on
			// g.
			y = y - 1;
			
			drawNewString(g, x, y, text, id, color1, color2);
		}

		/**
		 * Ten text boxes of ten shorts each (see drawNewString).
		 */
		short[] textbox_table = new short[100];
		/**
		 * Four shorts per box: x speed, y speed, current scroll offset and start delay.
		 */
		short[] textbox_scroll = new short[40];
		/**
		 * One remote-scroll status per box: 0, 1 when the offset was clamped to its lowest value,
		 * or 2 when it was clamped to 0.
		 */
		short[] textbox_remote = new short[10];

		public void setTextBoxVisibility(int id, boolean tb_visibility)
		{
			if (tb_visibility)
			{
				// 5 = Visibility in textbox array
				textbox_table[id * 10 + 5] = 1;
			}
			else
			{
				// 5 = Visibility in textbox array
				textbox_table[id * 10 + 5] = 0;
			}
		}

		public void setTextBoxMasterClip(int id, int x, int y, int width, int height)
		{
			textbox_table[id * 10 + 6] = (short) x;
			textbox_table[id * 10 + 7] = (short) y;
			textbox_table[id * 10 + 8] = (short) width;
			textbox_table[id * 10 + 9] = (short) height;
		}

		public void defineTextBox(int id, int x, int y, int width, int height, int style)
		{
			// Defining a box also makes it visible; its master clip and scroll entries are left as
			// they are.
			textbox_table[id * 10 + 0] = (short) x;
			textbox_table[id * 10 + 1] = (short) y;
			textbox_table[id * 10 + 2] = (short) width;
			textbox_table[id * 10 + 3] = (short) height;
			textbox_table[id * 10 + 4] = (short) style;
			setTextBoxVisibility(id, true);
		}
		
		public void setTextBoxScrolling(int id, int xspeed, int yspeed)
		{ // Speed
			// Setting speeds also restarts the scroll offset at 0.
			textbox_scroll[id * 4 + 0] = (short) xspeed;
			textbox_scroll[id * 4 + 1] = (short) yspeed;
			textbox_scroll[id * 4 + 2] = 0;
		}
		
		public void setTextBoxScrollingDelay(int id, int delay)
		{ // Delay
			textbox_scroll[id * 4 + 3] = (short) delay;
		}
		
		public void changeTextBoxScrolling(int id, int xspeed, int yspeed)
		{ // Speed
			// Adds to the speeds without resetting the offset.
			textbox_scroll[id * 4 + 0] += xspeed;
			textbox_scroll[id * 4 + 1] += yspeed;
		}
		
		/**
		 * One-element array reused for text without line breaks, so a single line needs no new
		 * array; each call overwrites it.
		 */
		String[] textBoxSingleLine = new String[1];

		public void drawTextBoxString(String text, int id, Font tbFont, Graphics g,
				int color1, int color2)
		{ // For strings that can be broken into individual lines

			String[] allTheStrings = null;
			// Draws only visible boxes; style bit 32 breaks the text to the box width first.
			if (textbox_table[id * 10 + 5] == 1)
			{
				int textboxstyle = textbox_table[id * 10 + 4];
				boolean breakText = (textboxstyle & 32) == 32;

				if (breakText)
				{
					allTheStrings = HG.LinebreakBreakLinesHandleText(text, tbFont, textbox_table[id * 10 + 2], 0);
				}
				else
				{
					allTheStrings = textBoxSingleLine;
					allTheStrings[0] = text;
				}

				drawTextBoxString(allTheStrings, id, tbFont, g, color1, color2);
			}
		}

		/**
		 * The start-delay countdown is kept in these fields, shared by all text boxes rather than
		 * stored per id.
		 */
		public int delayTickerCount = -1;
		public boolean delayAllowed = true;

		public void drawTextBoxString(String[] text, int id, Font tbFont, Graphics g,
				int color1, int color2)
		{ // For strings that are already broken into individual lines
			if (textbox_table[id * 10 + 5] == 1)
			{
				int textboxstyle = textbox_table[id * 10 + 4];
				int textboxx = textbox_table[id * 10 + 0];
				int textboxy = textbox_table[id * 10 + 1];
				int textboxwidth = textbox_table[id * 10 + 2];
				int textboxheight = textbox_table[id * 10 + 3];

				int fontHeight = tbFont.getHeight();

				// Vertical centring uses one font height, so it centres a single line: a 40 px box
				// with a 16 px font moves y down by 12.
				if ((textboxstyle & 8) == 8)
				{
					// vertically centered
					textboxy += (textboxheight - fontHeight) / 2;
				}

				String[] allTheStrings = text;
				int textheight = allTheStrings.length * fontHeight;

				// The scroll limits use the width of the first line only.
				int stringwidth = tbFont.stringWidth(allTheStrings[0]);

				boolean alignLeft = (textboxstyle & 1) == 1;
				boolean alignRight = (textboxstyle & 2) == 2;
				boolean alignCenter = (textboxstyle & 4) == 4;
				boolean scrollable = (textboxstyle & 0x10) == 16;
				boolean remotescroll = (textboxstyle & 0x40) == 64;
				boolean outlinedString = (textboxstyle & 0x80) == 128;

				boolean breakText = (textboxstyle & 32) == 32;

				// Outlined text starts one pixel to the right, so its left outline stays inside
				// the box.
				if (outlinedString) textboxx++;

				int stringx = 0;
				int stringy = textboxy;
				boolean movingDirectionX = textbox_scroll[id * 4 + 0] != 0;
				final int repeatspacing = 20;
				int getXSpeed = textbox_scroll[id * 4 + 0];
				int getYSpeed = textbox_scroll[id * 4 + 1];
				final int delayCount = textbox_scroll[id * 4 + 3];
				boolean scrollingNeccessary = false;
				int repeatOffsetX = -1;

				// Self-scrolling: after any delay, a line wider than the box scrolls horizontally.
				// Once the offset's magnitude reaches stringwidth - boxwidth + 20, a second copy
				// is drawn 20 px after the first so the text loops. For example, a 150 px line in
				// a 100 px box starts the copy at offset 70, drawn 170 px further right, and the
				// offset returns to 0 once the copy reaches the box's left edge.
				if (!remotescroll)
				{
					if (scrollable)
					{
						if (delayAllowed)
						{
							if (delayCount > 0)
							{
								delayAllowed = false;
								delayTickerCount = delayCount;
							}
						}
						else if (delayTickerCount>=0) delayTickerCount--;
						int maxScrollValue = stringwidth - textboxwidth + repeatspacing;
						int momScrollValue = textbox_scroll[id * 4 + 2];

						if (momScrollValue < 0) momScrollValue = -momScrollValue;
						if ((stringwidth > textboxwidth) && (delayTickerCount < 0))
						{
							scrollingNeccessary = true;

							if (momScrollValue >= maxScrollValue)
								repeatOffsetX = stringwidth + repeatspacing;
						}
						else if (getYSpeed == 0) textbox_scroll[id * 4 + 2] = 0;
						// Text taller than the box scrolls vertically. When the offset's magnitude
						// reaches the text height, it jumps to the box height, so the text comes
						// back in from below.
						if ((textheight > textboxheight) && (delayTickerCount < 0))
						{
							scrollingNeccessary = true;
							if (textheight <= momScrollValue)
								textbox_scroll[id * 4 + 2] = (short) textboxheight;
						}
						else if (getXSpeed == 0) textbox_scroll[id * 4 + 2] = 0;
					}
				}
				else
				{
					// Remote scrolling only checks whether the text overflows; here the offset is
					// only clamped, never advanced.
					if (scrollable)
					{
						if (stringwidth > textboxwidth) scrollingNeccessary = true;
						else if (getYSpeed == 0) textbox_scroll[id * 4 + 2] = 0;

						if (textheight > textboxheight) scrollingNeccessary = true;
						else if (getXSpeed == 0) textbox_scroll[id * 4 + 2] = 0;
					}
				}

				if (remotescroll && scrollingNeccessary)
				{
					int momscroll = textbox_scroll[id * 4 + 2];
					// The allowed offset runs from textboxheight - textheight up to 0; for
					// example, 60 px of text in a 40 px box allows -20 to 0.
					int maxscroll = (textboxheight - textheight);
					textbox_remote[id * 1 + 0] = 0;
					if (momscroll < maxscroll)
					{
						textbox_scroll[id * 4 + 2] = (short) maxscroll;
						textbox_remote[id * 1 + 0] = 1;
					}
					if (momscroll > 0)
					{
						textbox_scroll[id * 4 + 2] = 0;
						textbox_remote[id * 1 + 0] = 2;
					}
				}

				g.setFont(tbFont);
				for (int i = 0; i < allTheStrings.length; i++)
				{

					stringwidth = tbFont.stringWidth(allTheStrings[i]);

					if (alignLeft)
						stringx = textboxx;
					else if (alignRight)
						stringx = textboxx + (textboxwidth - stringwidth);
					else if (alignCenter)
					{
						// A centred line wider than the box is pinned to the box's left edge.
						stringx = textboxx + ((textboxwidth - stringwidth) >> 1);

						if (stringx < textbox_table[id * 10 + 0]) stringx = textbox_table[id * 10 + 0];
					}

					stringy = textboxy;

					// A non-zero x speed scrolls every line horizontally; otherwise the same
					// offset shifts the lines vertically.
					if (movingDirectionX)
					{
						getXSpeed = textbox_scroll[id * 4 + 0];
						if (getXSpeed != 0)
						{
							stringx += textbox_scroll[id * 4 + 2];
							if ((stringwidth > textboxwidth) && (stringx + repeatOffsetX <= textbox_table[id * 10 + 0]) && (repeatOffsetX != -1))
								textbox_scroll[id * 4 + 2] = 0;
						}
					}else // otherwise the text scrolls vertically
					{
						stringy += (textbox_scroll[id * 4 + 2] );
					}

					
					boolean doDraw = true;

					// Broken text draws only lines that lie fully inside the box, judged by each
					// line's top and bottom.
					if (breakText)
					{
						int y = stringy + i * fontHeight;

						if (y < textboxy) doDraw = false;
						y += fontHeight;
						if (y > textboxy + textboxheight) doDraw = false;
					}

					if (doDraw)
					{
						drawString(allTheStrings[i], stringx, (stringy + i * fontHeight), id, g, color1, color2, tbFont);
						if (repeatOffsetX > 0)
							drawString(allTheStrings[i], stringx + repeatOffsetX, stringy + i * fontHeight, id, g, color1, color2, tbFont);
					}

				} // loop ^

				// After drawing, the offset advances once per call, by the x speed if it is
				// non-zero and by the y speed otherwise.
				if (scrollingNeccessary)
				{
					if (!remotescroll)
					{
						if (getXSpeed != 0)
						{
							textbox_scroll[id * 4 + 2] += getXSpeed;
						}
						else
						{
							textbox_scroll[id * 4 + 2] += getYSpeed;
						}
					}
				}

			}
		}
		

			public static final int[] getColorComponents (int colorCode)
			{
				// Splits 0xRRGGBB by shifts and subtraction. For example, 0x12AB34 gives red 0x12,
				// then 0xAB34 - 0xAB00 leaves blue 0x34, with green 0xAB.
				int[] comp = new int[3];

				// Get 24 bit color in 8*3 format (three 8 bit values)
				comp[0] = colorCode >> 16;
				comp[2] = (colorCode - (comp[0] << 16));
				comp[1] = comp[2] >> 8;
				comp[2] -= comp[1] << 8;

				return comp;
			}

			/**
			 * Builds a 24 bit color from 8 bit red, green and blue values
			 */
			public final int getColor (int red, int green, int blue)
			{
				return (red << 16) + (green << 8) + blue;
			}

			/**
			 * Draws a vertical gradient one line at a time, from color1 at y1 toward color2, with
			 * components held in fixed point with 10 fraction bits. For red going from 0 to 255
			 * over 100 lines, the step is (255 << 10) / 100 = 2611, about 2.55 per line. height
			 * must be non-zero, since every step divides by it.
			 */
			public void drawBackgroundColorFill (Graphics g, int x1, int y1, int width, int height, int color1, int color2)
						{
				int[] col1 = getColorComponents (color1);
				int[] col2 = getColorComponents (color2);

				int color_step_red   = ((col2[0] - col1[0]) << 10) / height;
				int color_step_green = ((col2[1] - col1[1]) << 10) / height;
				int color_step_blue  = ((col2[2] - col1[2]) << 10) / height;

				col1[0] <<= 10;
				col1[1] <<= 10;
				col1[2] <<= 10;

				int x2 = x1 + width;
				int y2 = y1 + height;

				for (int y = y1; y < y2; y++)
								{
					g.setColor (col1[0] >> 10, col1[1] >> 10, col1[2] >> 10);

					col1[0] += color_step_red;
					col1[1] += color_step_green;
					col1[2] += color_step_blue;

					g.drawLine (x1, y, x2, y);
					}

						}
						
			
	public void paint (Graphics gg)
	{
		// Draws through the buffer in three modes. In portrait with the menu hidden and no state
		// change in progress, the state's onPaint (or the more games view) goes into the buffer,
		// which is then copied out, and a pause shows the statistics or the menu background with
		// two texts. With the menu visible, the menu is drawn into the buffer and copied. In
		// landscape, a message is drawn straight to the screen.
		Graphics g = hg_g;
		
		if(!landscapeMode && !landscapeStarted)
		{
			// While a state change is in progress and the menu is hidden, nothing is drawn in this
			// paint.
			if( ((HG.menuVisibility == false) && allowRunPaint==true))
			{
				// Paint the double buffer image over the current games screen
				
				if (gamestate == 28 && mg!=null)
				{
					mg.onPaint(hg_g);
					
					gg.setClip(0, 0, hg_width, hg_height);
					gg.drawImage(hg_doublebuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
				}	
				else
				{
					onPaint(hg_g);
					gg.setClip(0, 0, hg_width, hg_height);
					gg.drawImage(hg_doublebuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
				}
				
				// The pause overlay follows the game image; its texts are drawn on gg directly,
				// over the copied buffer.
				if (menuPause || pause)
				{
					Font pauseFont = HG_Canvas.fontArray[1];
					g.setFont(pauseFont);

					final int canvasCenterH = hg_width >> 1;
					final int canvasCenterV = hg_height >> 1;
					final int strHeight = pauseFont.getHeight() + 5;

					gg.setClip(0, 0, hg_width, hg_height);
					
					if (fw_midlet.is_show_statistic)
					{
							fw_midlet.drawEndGameStatistic(g);
							gg.drawImage(hg_doublebuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
					}else{
						fw_midlet.drawMenuBackground(hg_g);
						gg.setClip(0, 0, hg_width, hg_height);
						gg.drawImage(hg_doublebuffer, 0, 0, Graphics.LEFT | Graphics.TOP);

						gg.setColor( HG_Canvas.colorArray[38] );
						gg.setClip(0, 0, hg_width, hg_height);
						gg.drawString(HG.LanguageGetString(69), canvasCenterH, canvasCenterV - strHeight,
								Graphics.HCENTER | Graphics.TOP);
						gg.drawString(HG.LanguageGetString(131073), canvasCenterH, canvasCenterV,
								Graphics.HCENTER | Graphics.TOP);
					}
					return;
				}
			}
	
			// Menu rendering
			if (HG.menuVisibility)
			{
				// The background is redrawn only when is_screen_painting is set. The buffer is
				// copied to the screen once before the menu is drawn on it and once after.
				if (fw_midlet.is_screen_painting)
				{
					fw_midlet.drawMenuBackground(hg_g);
				}

				gg.setClip(0, 0, hg_width, hg_height);
				gg.drawImage(hg_doublebuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
				
				HG.menuOnPaint(hg_g);
				HG.renderMenuHUD(hg_g);

				// Now when the menu system has been updated copy the changes to the current screen
	
				gg.setClip(0, 0, hg_width, hg_height);
				gg.drawImage(hg_doublebuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
			}
			return;
		}
		
		//landscape mode: only the landscape message is painted
		
		//clear screen
		gg.setClip(0, 0, hg_width, hg_height);
		// Landscape mode paints directly to gg: a black background with white text in font 2.
		gg.setColor(0);
		gg.fillRect(0, 0, hg_width, hg_height);

		gg.setColor(0xffffff);

		gg.setFont(HG_Canvas.fontArray[2]);
			
			
		// Message lines are cached. The first paint breaks string 73 (landscape at start) or 72
		// (turned later) to the screen width minus 10 and pauses the game, and the text appears on
		// the next paint.
		if(landscapeString != null )
		{
			int lines, height;
			final int x = hg_width >> 1;
				
			lines = landscapeString.length;
			int c = 0;
			height = HG.getFontHeight(2) + 2;
			// Lines start at the vertical centre and go downward, each one font height plus 2
			// below the last.
			int y = (hg_height/2);
				
			for( c=0; c<lines; c++ )
			{
				gg.drawString( (landscapeString[c]), x, y, Graphics.HCENTER | Graphics.TOP );
				y += height;
			}	
		}
			
		else
		{
				
			try
			{
				String msg = "";
					
				if(landscapeStarted)
					msg = HG.LanguageGetString(73);
				else
					msg = HG.LanguageGetString(72);
					
				if( !msg.equals("") )
				{
					landscapeString = HG.LinebreakBreakLinesHandleText(msg, HG_Canvas.fontArray[2], hg_width - 10, 0 );
						
					pauseApp();
				}
				
			}
			catch (Exception e) {
			}
		}
	}

	void processKeyActions()
	{
		// Runs once per frame under the canvas lock and turns action states into behaviour. While
		// loading, only keyUpdate runs. Otherwise pause and statistics toggles come first, then
		// menu navigation, then the state-specific game keys. The normal path ends with
		// pointerScroll and keyUpdate, so a started action counts for one frame only.
		if( is_loding || gamestate == 5 )
		{
			keyUpdate();
			return;
		}
		
		
		// Action 123 opens the statistics and pauses. 124 closes them while they are shown and
		// resumes, and 90 toggles pause except while the statistics are up, where it returns at
		// once.
		if (keyActionCheck(90)
				|| (keyActionCheck(123) && !HG.menuVisibility && !menuPause && !pause && gamestate != 21)
				|| (keyActionCheck(124) && !HG.menuVisibility && !menuPause && fw_midlet.is_show_statistic))
		{
			// back key or statistic toggle
			if (keyActionCheck(123) || keyActionCheck(124))
			{
				fw_midlet.is_show_statistic = !fw_midlet.is_show_statistic ;
			}
			else if (keyActionCheck(90) && fw_midlet.is_show_statistic) return;

			fw_midlet.is_screen_painting = true;
			if (pause)
			{
				if (!menuPause && HG.menuVisibility)
					pauseApp();
				else
					resumeApp();
			}
			else pauseApp();
			
			keyUpdate();
			return;
		}
		

		if (HG.menuVisibility) //menu mode
		{
			// Menu states 30/31 and 24/25 hand every key except action 85 to the midlet's editors;
			// 85 falls through to the normal back handling below.
			if ((HG.menustate == 30) || (HG.menustate == 31))
			{
				if ( !keyActionCheck(85) )
				{
					fw_midlet.handleChoosePlayerImageKey();
					
					keyUpdate();
					
					return;
				}
			}

			if ((HG.menustate == 24) || (HG.menustate == 25))
			{
				if (!keyActionCheck(85))
				{
					fw_midlet.handlePlayerNameEditorKey();
					keyUpdate();
					return;
				}
			}
			
			
			// Actions 60 and 55 move the selector and 75 accepts. 80 and 85 run the soft key
			// commands when these are 0 or more, and otherwise accept or go back.
			if (keyActionCheck(60))
			{
				fw_midlet.is_screen_painting = true;
				HG.moveSelectorNext();
			}

			if (keyActionCheck(55))
			{
				fw_midlet.is_screen_painting = true;
				HG.moveSelectorPrev();
			}

			if (keyActionCheck(80))
			{
				fw_midlet.is_screen_painting = true;
				if (HG.softKeyLeftCommand >= 0)
					HG.menuCommand(HG.softKeyLeftCommand);
				else
					HG.acceptSelection();
			}

			if (keyActionCheck(75))
			{
				fw_midlet.is_screen_painting = true;
				HG.acceptSelection();
			}

			if (keyActionCheck(85))
			{
				fw_midlet.is_screen_painting = true;
				if (HG.softKeyRightCommand >= 0)
					HG.menuCommand(HG.softKeyRightCommand);
				else
					HG.menuBack();
			}

		}
		else if (menuPause)
		{
			// no input handling while paused from the menu
		}
		else if ((gamestate == 28) && (mg!=null) && !HG.menuVisibility)
		{
			
			mg.onKeyPressed();
		}
		else
		{
			short token_key = -1;
			if (!pause)
			{
				switch (gamestate)
				{

				case 10:
					
					if( fw_midlet.current_player[ fw_midlet.current_player_id][ 7 ] == HG.ai_name)
					{
						return; // AI turn
					}
					
					// Left and right turn the direction if needed, and ask setTokenNewEndPositionX
					// for a new target unless a pointer target is set. The sound plays only if the
					// token will move.
					if (keyActionCheck(120)) // move left
					{
						token_key = 4;
						if (fw_midlet.token_move_direction == 1) fw_midlet.token_move_direction = 0;

						if (!is_move_to_goal)
							fw_midlet.token_end_pos_x = fw_midlet.setTokenNewEndPositionX((byte)0, fw_midlet.token_pos_x, fw_midlet.token_end_pos_x);
						if ((fw_midlet.token_pos_x != fw_midlet.token_end_pos_x)) HG.playSound(7);
					}
					else if (keyActionCheck(119)) // move right
					{
						token_key = 6;
						if (fw_midlet.token_move_direction == 0) fw_midlet.token_move_direction = 1;

						if (!is_move_to_goal)
							fw_midlet.token_end_pos_x = fw_midlet.setTokenNewEndPositionX((byte)1, fw_midlet.token_pos_x, fw_midlet.token_end_pos_x);
						if ((fw_midlet.token_pos_x != fw_midlet.token_end_pos_x)) HG.playSound(7);
					}
					else if (keyActionCheck(125)) // drop the token
					{
						token_key = 10;

						// A drop needs the token settled on a column and a free slot in it. The
						// move is then recorded on the board for player 1 or 2 (player id + 1),
						// and the token moves down in state 11.
						if (fw_midlet.updateTokenHorizontalPosition())
						{
							
							fw_midlet.cur_action_col = fw_midlet.getActionColumn(fw_midlet.token_pos_x);

							if (fw_midlet.updateFreeSlot(fw_midlet.cur_action_col))
							{
								if (fw_midlet.current_player_id == 0)
									fw_midlet.currField = fw_midlet.DoMove((short)1, fw_midlet.cur_action_col, HG.board, HG.field_arr);
								else
									fw_midlet.currField = fw_midlet.DoMove((short)2, fw_midlet.cur_action_col, HG.board, HG.field_arr);

								HG.fw_canvas.setState(11);
							}
						}
					}

					if (token_key != -1)
					{
						fw_midlet.is_paint_map = true;
						fw_midlet.is_screen_painting = true;
					}

					break;

				case 11:
				case 13:

					// Action 121 during the downward move or the fall jumps to the maximum speed.
					if ((keyActionCheck(121)) && fw_midlet.token_speed_y != fw_midlet.max_token_speed_y)
						fw_midlet.token_speed_y = fw_midlet.max_token_speed_y;

					break;

				case 15:

					// On the won screen, 121 goes to state 24 and frees game box 6; other keys go
					// to the briefing handler.
					if ((keyActionCheck(121)))
					{
						HG.playSound(9);

						HG.fw_canvas.setState(24);
						clearEntriesGameIndexData(6);
				}
					else
					{
						fw_midlet.handleBriefinKeys();//briefing
					}
					break;

				case 21:

					// On the statistics, 121 saves and restarts at state 6, while action 40 saves
					// and returns to the main menu (menu state 0).
					if ((keyActionCheck(121)))
					{
						HG.stopAllSounds();
						fw_midlet.saveCurrPlayerHighscoreItemSaveData();
						fw_midlet.saveGame(2);
						HG.fw_canvas.setState(6);
						clearEntriesGameIndexData(6);
				}
					else if(keyActionCheck(40))
					{
						fw_midlet.ingame_text = null;
				 		HG.ingameTexts = null;
				 		
				 		fw_midlet.saveCurrPlayerHighscoreItemSaveData();
				 		fw_midlet.saveGame(2);						
				 		
				 		HG.menuHistory.removeAllElements();
			 			HG.setMenuState(0);					
				 		HG.menuVisibility = true; 
				 		HG.is_logo_painting = true;
				 		
						switchPointerBoxTables(true);
					}
					
					break;

				case 23:

					if (keyActionCheck(121))
						HG.fw_canvas.setState(15);

					break;

				case 25:

					if ((keyActionCheck(121)))
					{
						fw_midlet.cur_speech_player_id = -1;

						HG.fw_canvas.setState(9);
						clearEntriesGameIndexData(6);
				}
					else
					{
						fw_midlet.handleBriefinKeys();//briefing
					}
					break;

				default:
					break;
				}
			}

			if (gamestate != 5 && !HG.menuVisibility && !pause && keyActionCheck(122))
			{
				fw_midlet.is_grid_painting = !fw_midlet.is_grid_painting;
			}

			// Action 40 opens the in-game menu (menu state 7) outside states 5 and 21, setting
			// pause and stopping sounds.
			if (gamestate != 5
					&&
					gamestate != 21
					&&
					keyActionCheck(40)  // menu key
					&& !HG.menuVisibility && !pause)
			{
				pause = true;
				HG.menuHistory.removeAllElements();
				HG.stopAllSounds();
				HG.setMenuState(7);

				HG.menuVisibility = true;

				HG.is_logo_painting = true;
					
				switchPointerBoxTables(true);
				fw_midlet.is_ingame_menu = true;
			}
		}

		

		// Drag deltas are consumed once per frame, after input handling.
		pointerScroll();
		keyUpdate();

	}



	/**************************************************************************************
	Global event listener; the matching system event pauses the game.
	**************************************************************************************/

	public void eventOccurred(long guid, int data0, int data1, Object object0,
			Object object1)
	{
		// Only this one event id pauses the game; other global events are ignored.
		if(guid == 5961289116197897667L)
		{
			pauseApp();
		}
	}





	/**************************************************************************************
	Is called everytime the application isn't the foreground application anymore
	**************************************************************************************/
	public void hideNotify ()
	{
		// Losing the foreground pauses the game. showNotify does nothing, so resuming needs input
		// such as a pointer release or action 90.
		pauseApp();

	}


	/**************************************************************************************
	Is called everytime the application re-becomes the foreground application
	**************************************************************************************/

	public void showNotify ()
	{
	}

	/**************************************************************************************
	Starts the application working again when pause is enabled
	**************************************************************************************/
	public void resumeApp ()
	{

		// Clears pause and resumes sounds, then returns to where the pause came from. With
		// menuPause, the menu comes back (staying paused when it is the in-game menu, state 7), a
		// random menu sound plays and sizeChanged refreshes the layout. Otherwise the game pointer
		// table is restored and the cheat input cleared.
		pause = false;
		fw_midlet.is_screen_painting = true;
		HG.resumeSounds();

		if (menuPause)
		{
			HG.menuVisibility = true;
			HG.is_logo_painting = true;

			switchPointerBoxTables(true);
			if (HG.menustate == 7) pause = true;

			if (HG.rand(0, 1) == 0) HG.playSound(0);
			else HG.playSound(1);
			
			sizeChanged (hg_width, hg_height);

		}
		else
		{
			HG.menuVisibility = false;
			HG.is_logo_painting = false;

			switchPointerBoxTables(false);

			cheat_code = "";
		}
		menuPause = false;

	}

	/**************************************************************************************
	Pauses the application
	**************************************************************************************/
	public void pauseApp()
	{
		// Ignored while loading (state 5). A pause while the menu shows hides it and sets
		// menuPause, so resumeApp can bring it back. Sounds are stopped, or only muted when option
		// 1 or 5 is set.
		if(gamestate==5)
			return;
		pause = true;
		
		if (HG.menuVisibility || menuPause)
		{
			HG.menuVisibility = false;
			HG.is_logo_painting = false;

			switchPointerBoxTables(false);
			
			menuPause = true;
		}
		
		if(!HG.optGetValue(1) && !HG.optGetValue(5)) //sound pause
			HG.stopAllSounds();
		else
			HG.muteSounds();

	}

		/*************************************************************
		 	The main method of the game thread. Should NOT be called directly by the developer as it runs at it's own thread.
		 *************************************************************/

		public void run ()
		{

			// Each frame runs input and logic under the canvas lock, which the state-26 helper
			// thread also takes. It then repaints and sleeps to pad the frame to 60 ms; 25 ms of
			// work sleeps 35 ms.
			while (alive)
			{
				synchronized (this)
				{
					processKeyActions();

					// If not paused then update
					if ((!pause))
					{
						onRun();
					}
				}


				if(HG.hgs_wa_one_sound_per_frame) HG.flushSound();
				
				try
				{

					repaint(); // This method repaints the screen
					serviceRepaints(); // This makes the repaint to be executed as soon as possible
				}
				catch (Exception e) {}
				

				// Time check to set up a fixed framerate
				long delay = System.currentTimeMillis() - delayTime;
				if (delay < 60)
				{
					try
					{
						Thread.sleep (60 - delay);
					}
					catch (Exception e) {}
				}

				// Taken after the sleep, so the next frame's work is measured from here.
				delayTime = System.currentTimeMillis();
			} //while alive

				// Once the loop ends, any action still marked as started is turned into repeating.
				for (int i = 0; i < numberOfKeyActions; i++)
				{
					final byte[] currentAction = key_map_table[i];
					final int actionID = currentAction[0];
					final int tableID = keyGetActionTableId(actionID);

					if (key_action_table[tableID] == 5)
									{
						key_action_table[tableID] = 10;
									}
								}
							
							}

	/**************************************************************************************
	Is called automatically when the screen size has changed. This can also happen when the phone was tilted from portrait to landscape or vice versa.
	@param w - New screen width
	@param h - New screen height
	**************************************************************************************/
	public void sizeChanged (int w, int h)
	{
		// Stores the new size for drawing and hit tests. After a landscape start, the message is
		// cleared so paint rebuilds it for the new width, and the landscape flags are checked
		// again without setting landscapeStarted anew.
		hg_width = w;
		hg_height = h;
		
		if(landscapeStarted)
		{
			landscapeString = null;
		}
		checkLandscapeMode(w, h, false);
		
	}

	/*********************************************************************************************
	Loads the resources for the game engine (language, sounds, images)
	**********************************************************************************************/
	public void loadResources (int loadingCommand)
	{
		// Runs for a loading command and reports progress through loadingThread.percentageDone
		// (10, 15, 35, 75), so loadingThread must be set. Command 0 loads language and player
		// names even in landscape, but sound, entities and the more games view only in portrait.
		// Every command ends by loading the game logo once and calling HG.loadImages.
		if (loadingCommand == 0)
		{
			// Load localization
			HG.LanguageLoadConfigFile();
			String locale = "";
			
			// The platform locale is upper-cased when present, e.g. en-US becomes EN-US; a null
			// locale is passed on as it is.
			locale = System.getProperty("microedition.locale");
	        
	        if(locale != null)
	        	locale = locale.toUpperCase();
			
			HG.LanguageInitLanguageSystem(locale);
			loadingThread.percentageDone = 10;
			Thread.yield();
			
			HG.initPlayerNameList();
			
			loadingThread.percentageDone = 15;
			Thread.yield();
		}

		if (!landscapeStarted)
		{
			switch (loadingCommand)
			{
			case 0:
				
				SplashTime = System.currentTimeMillis();
				
				// Initialize the Sound Engine
				HG.initSound();
				
				// mark resources of type 1 and 2 for loading
				for( int kk = HG.images.length; --kk >= 0;  )
				{	
					// Image k uses image_table[k * 10 + 8] and [k * 10 + 9], so image 3 uses
					// entries 38 and 39.
					if(HG.image_table[ kk * 10 + 8 ] == 1 )
						HG.image_table[ kk * 10 + 9 ] =	1;
				}
				
				for( int kk = HG.images.length; --kk >= 0;  )
				{	
					if(HG.image_table[ kk * 10 + 8 ] == 2 )
						HG.image_table[ kk * 10 + 9 ] =	1;
				}

				fw_midlet.initStateEntity(gamestate);
				
				loadingThread.percentageDone = 35;
				Thread.yield();
				
				try {
					// A fixed one-second pause while the bar shows 35%.
					Thread.sleep(1000);

				} catch (Exception e) {
				}
				
				loadingThread.percentageDone = 75;
				Thread.yield();
				
				//load the more games view
				mg = new MoreGames(fw_midlet);
				
				break;

			default:
				break;
			}
		}
			
		try
		{
			// Loaded only once; a failure is ignored and leaves the logo null.
			if(current_game_logo == null )
				current_game_logo = Image.createImage("/game_logo.png");
		}
		catch (Exception e) {}

		HG.loadImages();
	}

	//check for landscape mode
	
	void checkLandscapeMode(int w, int h, boolean appStarted)
	{
		//is landscape mode
		if(w > h)
		{
			// Wider than tall at startup sets landscapeStarted, which this class never clears. A
			// later turn sets landscapeMode, which clears again on return to portrait: 240x320
			// after a turn accepts keys again.
			if(appStarted)
			{
				landscapeStarted = true;
				
			}else{
				
				//do not override "landscapeStarted"
				if( !landscapeStarted )
					landscapeMode = true;
			}
			
			if(landscapeString != null)
			{
				// If a message is already cached, the game is paused again right away.
				pauseApp();
			}
			
		}else{
			
			//back to portrait
			if( !landscapeStarted )
			{
				landscapeMode = false;
			}

		}
	}

}

/*
 * Checks start-up and the language tables: the canvas states passed before menu 8, the menu's
 * position and items, and strings looked up after the language is chosen from a locale string,
 * including the English fallback for other or missing locales.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupTest
{
	@Test
	public void startUpShowsSplashesLoadingAndReachesMenu8() throws Exception
	{
		RunningGame.start();
		// statesSeen adds a state only when it changes, so this string fixes the order of states
		// before state 4.
		assertEquals(" 1 5 2", RunningGame.statesSeen);
		assertEquals(4, RunningGame.canvas.gamestate);
		assertEquals(8, HG.menustate);
		assertTrue(HG.menuVisibility);
		assertEquals("Loading, please wait...", HG.LanguageGetString(53));
		// More games and the JAD links stand in the main menu
		assertEquals(2, HG.getMenuItemIndexByCaption(0, 67));
		assertEquals(4, HG.getMenuItemIndexByCaption(0, 86));
		assertEquals(5, HG.getMenuItemIndexByCaption(0, 87));
	}

	@Test
	public void languageFollowsTheLocale() throws Exception
	{
		RunningGame.start();
		HG.LanguageInitLanguageSystem("DE");
		assertTrue(HG_Canvas.is_lang_german);
		assertEquals("Spielen", HG.LanguageGetString(60));
		assertEquals("Fuchs: Pass auf!", HG.LanguageGetString(HG.img_character_text_id_table[0][0]));

		HG.LanguageInitLanguageSystem("FR-FR");
		// FR-FR gives the English strings, as does null below.
		assertTrue(!HG_Canvas.is_lang_german);
		assertEquals("Play", HG.LanguageGetString(60));
		assertEquals("Fox: Watch this!", HG.LanguageGetString(HG.img_character_text_id_table[0][0]));

		HG.LanguageInitLanguageSystem(null);
		assertEquals("Play", HG.LanguageGetString(60));
		// An id of 500 gives the empty string literal itself, compared by identity.
		assertTrue(HG.LanguageGetString(500) == "");
	}
}

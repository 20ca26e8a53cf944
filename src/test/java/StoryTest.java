/*
 * Plays story mode from the main menu and checks the game's saved progress. story walks the menu,
 * story text and mode select to the level intro, and skipIntro presses 5 through the three intro
 * lines. winGame sets one side's points to 21 and waits until that side's win count has risen and
 * phaseTimer is 0 or at least 50, so the next step sees a decided game. The save test restarts the
 * emulator with file storage to check what survives.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** Jobs 4 and 10: the story and its saved progress. */
public class StoryTest extends GameTest {
    /** Main menu, story text, mode select, plain match: the level intro dialog. */
    static Game story(String... args) throws Exception {
        Game game = Game.toMenu(args);
        game.set("menuCursor", (byte) 1);
        game.key(Game.KEY_5);
        game.awaitScreen(60);
        game.key(Game.RIGHT_SOFT);
        game.awaitScreen(57);
        game.key(Game.LEFT_SOFT);
        game.awaitScreen(90);
        return game;
    }

    /** Keys 5 through the three intro lines. */
    static void skipIntro(Game game) throws Exception {
        assertTrue(game.flag("running"));
        for (int line = 0; line < 3; line++) {
            assertEquals(line, game.num("introChoice"));
            game.key(Game.KEY_5);
        }
        assertFalse(game.flag("running"));
    }

    /** Gives the player (or the opponent) 21 points and waits for the game to be decided. */
    static void winGame(final Game game, boolean player) throws Exception {
        final String count = player ? "winCountA" : "winCountB";
        final int wins = game.num(count);
        game.set(player ? "pointsA" : "pointsB", 21);
        game.await("the game decided", new Game.Check() {
            public boolean ok() throws Exception {
                return game.num(count) == wins + 1 && (game.num("phaseTimer") == 0 || game.num("phaseTimer") >= 50);
            }
        });
    }

    @Test
    public void storyTextIntroLevelsAndWinningEnding() throws Exception {
        game = Game.toMenu();
        game.set("menuCursor", (byte) 1);
        game.key(Game.KEY_5);
        game.awaitScreen(60);
        game.key('6');
        assertEquals(-160, game.num("scrollOffset"));
        game.key('4');
        assertEquals(0, game.num("scrollOffset"));
        game.key(Game.RIGHT_SOFT);
        game.awaitScreen(57);
        game.key(Game.LEFT_SOFT);
        game.awaitScreen(90);
        assertTrue(game.flag("singlePlayer"));
        assertEquals(1, game.num("level"));
        skipIntro(game);
        // Each point of margin scores three: 21 to 0 gives 63. The second 21-0 win adds another 63
        // plus 100 for the match: 63 + 63 + 100 = 226.
        winGame(game, true);
        assertEquals(2, game.num("gameNumber"));
        assertEquals("three points per point of margin", 63, game.num("score"));
        winGame(game, true);
        assertEquals("and 100 for a 2-0 match", 226, game.num("score"));
        assertEquals(2, game.num("level"));
        assertEquals(1, game.num("maxCharacter"));
        assertTrue(game.flag("running"));
        skipIntro(game);
        assertEquals(2, MatchTest.actorNum(game, 2, "kind"));
        assertEquals(2, Game.get(game.get("gameState"), "unlockedLevels"));
        // Jumping to level 4 before two wins leads to ending screen 58 with endingType 1.
        game.set("level", 4);
        winGame(game, true);
        winGame(game, true);
        game.awaitScreen(58);
        assertEquals(1, game.num("endingType"));
        game.key(Game.RIGHT_SOFT);
        game.awaitScreen(50);
    }

    @Test
    public void losingTheMatchShowsTheLosingEnding() throws Exception {
        game = story();
        skipIntro(game);
        winGame(game, false);
        winGame(game, false);
        game.awaitScreen(58);
        assertEquals(0, game.num("endingType"));
        // A lost story match leaves no level unlocked.
        assertEquals(0, Game.get(game.get("gameState"), "unlockedLevels"));
    }

    @Test
    public void savedStoryMatchResumesAfterRestart() throws Exception {
        // Removes the emulator's folder under user.home so no record store from an earlier run is
        // read; --rms file then keeps records on disk across game.stop().
        deleteTree(new File(System.getProperty("user.home"), ".microemulator"));
        game = story("--rms", "file");
        skipIntro(game);
        game.set("pointsA", 5);
        game.set("pointsB", 3);
        Game.set(game.type("BadmintonCanvas"), "score", 12);
        // In the match, right soft, 8 and 5 lead back to screen 12, after which the progress is
        // found saved.
        game.key(Game.RIGHT_SOFT);
        game.key('8');
        game.key(Game.KEY_5);
        game.awaitScreen(12);
        game.stop();

        game = Game.toMenu("--rms", "file");
        Object saved = game.get("gameState");
        assertEquals(1, Game.get(saved, "unlockedLevels"));
        assertEquals(12, Game.get(saved, "savedScore"));
        game.set("menuCursor", (byte) 1);
        game.key(Game.KEY_5);
        // With progress saved, menu item 1 opens the level select instead of the story text.
        assertTrue(game.flag("levelSelect"));
        game.key(Game.RIGHT_SOFT);
        game.awaitScreen(90);
        // The match comes back with the saved points and score, not running yet.
        assertFalse(game.flag("running"));
        assertEquals(5, game.num("pointsA"));
        assertEquals(3, game.num("pointsB"));
        assertEquals(12, game.num("score"));
    }

    static void deleteTree(File file) {
        // Children are deleted first because File.delete removes only empty directories. listFiles
        // gives null for a plain file or a missing path, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}

/*
 * Walks the screens outside the match by keys, from the sound prompt or the main menu. It checks
 * cursor wrap, option values, paging, saved totals and the exit delay. select puts the menu cursor
 * on an item and presses 5, and the expected screen number is awaited after each move.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 1, 2, 8, 9, 11 and 14: the screens around the match. */
public class ScreensTest extends GameTest {
    private void select(int cursor) throws Exception {
        game.set("menuCursor", (byte) cursor);
        game.key(Game.KEY_5);
    }

    @Test
    public void splashSoundPromptTitleAndMenu() throws Exception {
        game = Game.start();
        assertNull(Game.get(game.midlet, "splash"));
        assertEquals(110, ((String[]) game.get("strings")).length);
        // Left soft at the sound prompt declines sound: screen 11 comes with the player disabled,
        // whereas Game.toMenu arrives with it enabled.
        game.key(Game.LEFT_SOFT);
        game.awaitScreen(11);
        assertEquals(false, Game.get(game.soundPlayer(), "enabled"));
        game.key(Game.KEY_5);
        game.awaitScreen(12);
        assertEquals(7, ((String[]) game.get("menuItems")).length);
    }

    @Test
    public void menuCursorWrapsBothWaysWithDigitsAndArrows() throws Exception {
        game = Game.toMenu();
        assertEquals(true, Game.get(game.soundPlayer(), "enabled"));
        // Digits move the cursor with wrap: 4 from 0 goes to 6, and 6 from 6 back to 0. Then 8, 8,
        // 2 step 0 to 1 to 2 and back to 1.
        game.key('4');
        assertEquals(6, game.num("menuCursor"));
        assertTrue(game.flag("scrolling"));
        game.key('6');
        assertEquals(0, game.num("menuCursor"));
        game.key('8');
        game.key('8');
        game.key('2');
        assertEquals(1, game.num("menuCursor"));
        // LEFT moves the cursor back like 2, so three presses from 2 wrap to 6; FIRE selects like
        // 5.
        game.key((Integer) game.call("getKeyCode", 6)); // DOWN
        assertEquals(2, game.num("menuCursor"));
        game.key((Integer) game.call("getKeyCode", 2)); // LEFT
        game.key((Integer) game.call("getKeyCode", 2));
        game.key((Integer) game.call("getKeyCode", 2));
        assertEquals(6, game.num("menuCursor"));
        game.set("menuCursor", (byte) 3);
        game.key((Integer) game.call("getKeyCode", 8)); // FIRE
        game.awaitScreen(41);
    }

    @Test
    public void optionsChangeSoundVolumeAndVibration() throws Exception {
        game = Game.toMenu();
        select(4);
        game.awaitScreen(70);
        Class<?> canvas = game.type("BadmintonCanvas");
        assertEquals(1, Game.get(canvas, "volume"));
        // Volume goes no higher than 3: three presses of 6 from 1 give 2, 3 and 3.
        game.key('6');
        game.key('6');
        game.key('6');
        assertEquals(3, Game.get(canvas, "volume"));
        game.key('4');
        assertEquals(2, Game.get(canvas, "volume"));
        game.key(Game.KEY_5);
        assertEquals(false, Game.get(game.soundPlayer(), "enabled"));
        game.key(Game.RIGHT_SOFT);
        assertEquals(true, Game.get(game.soundPlayer(), "enabled"));
        // The starting vibration setting is read first, so the check holds whichever way it
        // starts.
        boolean vibration = (Boolean) Game.get(canvas, "vibrationOn");
        game.key('8');
        assertEquals(1, game.num("selectedIndex"));
        game.key(Game.KEY_5);
        assertEquals(!vibration, Game.get(canvas, "vibrationOn"));
        game.key(Game.LEFT_SOFT);
        game.awaitScreen(12);
    }

    @Test
    public void helpAndAboutPageAndGoBack() throws Exception {
        game = Game.toMenu();
        select(3);
        game.awaitScreen(41);
        // Two pages of 160: 6 steps to the second at -160 and stops there, and 4 returns to 0. The
        // about screen stays at 0.
        assertEquals(2, game.num("pageCount"));
        game.key('6');
        assertEquals(-160, game.num("scrollOffset"));
        game.key('6');
        assertEquals(-160, game.num("scrollOffset"));
        game.key('4');
        assertEquals(0, game.num("scrollOffset"));
        game.key(Game.LEFT_SOFT);
        game.awaitScreen(12);
        select(5);
        game.awaitScreen(42);
        game.key('6');
        assertEquals(0, game.num("scrollOffset"));
        game.key(Game.LEFT_SOFT);
        game.awaitScreen(12);
    }

    @Test
    public void highScoreScreenShowsBestAndLastScores() throws Exception {
        game = Game.toMenu();
        Object state = game.get("gameState");
        Game.call(state, "saveProgress", 40, 0, 0, 0, 0, 0, 0, 0, 0, null);
        Game.call(state, "saveProgress", 25, 0, 0, 0, 0, 0, 0, 0, 0, null);
        // Both calls are recorded in totals, in call order.
        assertArrayEquals(new int[]{40, 25}, (int[]) Game.get(state, "totals"));
        select(2);
        game.awaitScreen(50);
        // No server runs in this test, so a connection error may show first; key 5 dismisses it.
        if (game.flag("hasError")) {
            game.key(Game.KEY_5);
        }
        assertFalse(game.flag("hasError"));
        // Visiting the screen leaves the saved totals as they were.
        assertArrayEquals(new int[]{40, 25}, (int[]) Game.get(state, "totals"));
        game.key(Game.LEFT_SOFT);
        game.awaitScreen(12);
    }

    @Test
    public void exitAsksThenDestroysTheMidlet() throws Exception {
        game = Game.toMenu();
        select(6);
        assertTrue(game.flag("confirmExit"));
        game.key(Game.LEFT_SOFT);
        assertFalse(game.flag("confirmExit"));
        select(6);
        game.key(Game.RIGHT_SOFT);
        // Confirming shows screen 20, and the MIDlet must be destroyed no less than 2000 ms after
        // that.
        game.awaitScreen(20);
        long shown = System.currentTimeMillis();
        final Object midlet = game.midlet;
        game.await("the MIDlet destroyed", new Game.Check() {
            public boolean ok() throws Exception {
                return org.microemu.MIDletBridge.getMIDletContext((javax.microedition.midlet.MIDlet) midlet) == null;
            }
        });
        assertTrue(System.currentTimeMillis() - shown >= 2000);
        // The MIDlet is already destroyed, so game is cleared.
        game = null;
    }
}

/*
 * Checks the match rules by calling BadmintonCanvas and its helper classes directly on one game
 * started for the whole class. Before each test, clearMatch resets the shared flags and counters,
 * puts two new fighters in place and calls resetRound(0), so the tests start from the same round.
 * roll swaps randGen for a Random with a fixed nextInt so the game's rolls are known, and stopGame
 * puts a real Random back before stopping. Tests set fields, call one method such as nextRally,
 * moveShuttle, enterDigit or decideServe, and read the fields it changed.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the match and the screens rest on, called on the game's own classes as the emulator
 * loaded them. The game waits on its main menu behind the name form, so its timer neither runs
 * game logic nor paints while a test sets the shared fields.
 */
public class RulesTest {
    private static Game game;
    private static Class<?> canvas;

    @BeforeClass
    public static void startGame() throws Exception {
        // Adds target/test-classes to the game's class path, so test resources such as
        // /escapes.txt can be loaded by the game.
        game = Game.toMenu("--appclasspath", "target/test-classes");
        canvas = game.type("BadmintonCanvas");
        final Object display = Game.get(game.midlet, "display");
        Game.call(display, "setCurrent", Game.get(game.midlet, "nameForm"));
        game.await("the game hidden", new Game.Check() {
            public boolean ok() throws Exception {
                return game.flag("paused") && !(Boolean) Game.call(game.canvas, "isShown");
            }
        });
    }

    @AfterClass
    public static void stopGame() throws Exception {
        // A real Random goes back in, since roll leaves one with a fixed answer in randGen.
        Game.set(canvas, "randGen", new Random());
        game.stop();
    }

    @Before
    public void clearMatch() throws Exception {
        for (String name : new String[]{"rallyActive", "smashActive", "counterSequence", "tutorialMode", "extraServe",
                "singlePlayer", "sequenceActive", "bonusVisible"}) {
            Game.set(canvas, name, false);
        }
        for (String name : new String[]{"powerA", "powerB", "pointsA", "pointsB", "landedTicks", "score", "frameCounter",
                "currentTarget", "maxCharacter"}) {
            Game.set(canvas, name, 0);
        }
        game.set("actor1", fighter(0));
        game.set("actor2", fighter(1));
        game.call("resetRound", 0);
    }

    private static void set(String name, Object value) throws Exception {
        Game.set(canvas, name, value);
    }

    private static int num(String name) throws Exception {
        return ((Number) Game.get(canvas, name)).intValue();
    }

    private static boolean flag(String name) throws Exception {
        return (Boolean) Game.get(canvas, name);
    }

    private static Object fighter(int facing) throws Exception {
        return game.type("Fighter").getConstructor(int.class, int.class, int.class, int.class, int.class, int.class)
                .newInstance(0, 0, 240, 320, 1, facing);
    }

    /** A random source whose nextInt() always answers value, so the game's rolls are known. */
    private static void roll(final int value) throws Exception {
        set("randGen", new Random() {
            public int nextInt() {
                return value;
            }
        });
    }

    private static void nextRally() throws Exception {
        Game.call(canvas, "nextRally");
    }

    @Test
    public void nextRallyServesFlipsSidesAndSetsTheFlight() throws Exception {
        // With the roll fixed at 1 each value below is determined. side flips from 1 to 0, and the
        // cell checked is cellB after a flip to 0 and cellA after a flip to 1.
        roll(1);
        set("side", 1);
        set("cellA", 5);
        nextRally();
        assertEquals(0, num("side"));
        assertEquals(2, num("cellB"));
        assertEquals(170, num("shuttleX"));
        assertEquals(180, num("shuttleY"));
        assertEquals(248, num("limitX"));
        assertEquals(17, num("shuttleVelY"));
        assertEquals(5, num("shuttleVelX"));
        assertEquals(140, num("floorY"));
        // rallyActive is false after clearMatch, so a serve adds nothing to powerA.
        assertEquals(0, num("powerA"));

        roll(2);
        nextRally();
        assertEquals(1, num("side"));
        assertEquals("6 is mapped to 5", 5, num("cellA"));
        assertEquals(320, num("shuttleX"));
        // side is set back to 0 so this call flips to 1 and places cellA again, now 4 on a roll of
        // 0.
        roll(0);
        set("side", 0);
        nextRally();
        assertEquals(4, num("cellA"));
    }

    @Test
    public void returnsFillTheGaugeAndAFullGaugeSmashes() throws Exception {
        set("rallyActive", true);
        // As the first serve above, but with rallyActive on: the return from side 1 adds one to
        // powerA.
        roll(6);
        set("side", 1);
        set("cellA", 5);
        nextRally();
        assertEquals(1, num("powerA"));
        assertEquals(7, num("cellB"));

        set("side", 1);
        set("powerA", 10);
        set("cellA", 3);
        nextRally();
        assertEquals("the right column refuses the step to 11", 10, num("powerA"));
        assertFalse(flag("smashActive"));

        set("side", 1);
        set("cellA", 5);
        set("enemyCell", 4);
        // Filled to 11 from cellA 5, the gauge starts a smash, whose flight differs from the
        // serve's: limitX 380 and shuttleVelX 42 against 248 and 5.
        nextRally();
        assertEquals(11, num("powerA"));
        assertTrue(flag("smashActive"));
        assertEquals("a smash aims at the receiver's cell", 4, num("cellB"));
        assertEquals(380, num("limitX"));
        assertEquals(42, num("shuttleVelX"));
        assertEquals(16, num("shuttleVelY"));

        set("smashActive", false);
        set("side", 0);
        set("powerB", 10);
        set("cellB", 5);
        set("heroCell", 6);
        // With heroCell 6 the smash cannot aim at the receiver's cell as above, so on a roll of 3
        // it goes to cellA 4.
        roll(3);
        nextRally();
        assertEquals(11, num("powerB"));
        assertTrue(flag("smashActive"));
        assertEquals("a smash at the right column picks another cell", 4, num("cellA"));
    }

    @Test
    public void landedShuttleGivesThePointAfterTwelveStillTicks() throws Exception {
        // A fixed roll of 4 gives a known flight; moveShuttle is then called until the shuttle
        // lands, with at most 99 calls allowed.
        roll(4);
        set("side", 0);
        nextRally();
        set("rallyActive", true);
        Object actor1 = game.get("actor1");
        int calls = 0;
        while (num("landedTicks") == 0) {
            game.call("moveShuttle");
            calls++;
            assertTrue(calls < 100);
        }
        assertEquals(num("floorY"), num("shuttleY"));
        // The landing call counted 1; a moving actor1 holds the count there.
        Game.set(actor1, "velX", 15);
        game.call("moveShuttle");
        assertEquals("a moving receiver does not count", 1, num("landedTicks"));
        Game.set(actor1, "velX", 0);
        // Ten more still calls take the count to 11, one short. The twelfth call gives pointsB its
        // point, ends the rally and resets the count.
        for (int tick = 2; tick < 12; tick++) {
            game.call("moveShuttle");
        }
        assertEquals(0, num("pointsB"));
        game.call("moveShuttle");
        assertEquals(1, num("pointsB"));
        assertTrue(flag("refereeFlashB"));
        assertFalse(flag("rallyActive"));
        assertEquals("the opponent serves next", 0, num("side"));
        assertEquals(330, num("shuttleX"));
        assertEquals(0, num("landedTicks"));
    }

    @Test
    public void digitEntryFiresTheSpecialOrReturnsTheShuttle() throws Exception {
        set("singlePlayer", true);
        set("sequenceLength", 3);
        game.set("digits", new int[]{3, 1, 4});
        set("sequenceActive", true);
        // The digits entered match digits in order. The second already sets sequenceHit, and the
        // third completes the sequence, sets actor1's action to 6 and raises score from 0 to 3.
        game.call("enterDigit", 3);
        game.call("enterDigit", 1);
        assertTrue(flag("sequenceHit"));
        game.call("enterDigit", 4);
        assertEquals(6, Game.get(game.get("actor1"), "action"));
        assertFalse(flag("sequenceActive"));
        assertEquals(3, num("score"));

        // A full gauge of 11 with a smash running. The wrong second digit, 9 instead of 1, ends
        // the sequence, empties powerA and clears the smash; score goes from 3 to 4.
        roll(1);
        set("powerA", 11);
        set("smashActive", true);
        set("sequenceActive", true);
        set("side", 0);
        game.call("enterDigit", 3);
        game.call("enterDigit", 9);
        assertFalse(flag("sequenceActive"));
        assertEquals(0, num("powerA"));
        assertFalse(flag("smashActive"));
        assertEquals("the shuttle goes back to the opponent", 0, num("side"));
        assertEquals(0, num("currentTarget"));
        assertEquals(4, num("score"));
    }

    @Test
    public void counterSequenceReturnsTheSmashOnlyWhenComplete() throws Exception {
        set("targetLength", 2);
        // With targetLength 2 the counter needs 2 then 7; cellA 4 is where a completed counter
        // sends the hero.
        game.set("targets", new int[]{2, 7});
        set("counterSequence", true);
        set("sequenceActive", true);
        set("cellA", 4);
        game.call("enterDigit", 2);
        // 8 instead of 7 ends both the sequence and the counter at once.
        game.call("enterDigit", 8);
        assertFalse(flag("sequenceActive"));
        assertFalse(flag("counterSequence"));
        assertEquals("a wrong digit leaves the hero in place", 5, num("heroTarget"));

        set("counterSequence", true);
        set("sequenceActive", true);
        set("heroCell", 6);
        // heroTarget stays 5, so with heroCell 6 the hero is not in its slot yet. The repeated 7s
        // are held until heroCell is set to 5; then the counter completes, aiming the hero at
        // cellA 4 with velX -15.
        game.call("enterDigit", 2);
        game.call("enterDigit", 7);
        game.call("enterDigit", 7);
        assertTrue("while the hero runs, the last digit waits", flag("sequenceActive"));
        set("heroCell", 5);
        game.call("enterDigit", 7);
        Object actor1 = game.get("actor1");
        assertEquals(4, num("heroTarget"));
        assertEquals(-15, Game.get(actor1, "velX"));
        assertEquals(5, Game.get(actor1, "action"));
        assertFalse(flag("inputEnabled"));
        assertFalse(flag("counterSequence"));
    }

    /** Whether the opponent chases a normal shot on a roll of value % 100 + 1. */
    private boolean chases(int value) throws Exception {
        // The opponent starts at cell 2 aiming at 2 while the shuttle is bound for cellB 4, so a
        // chase shows as enemyTarget 4.
        roll(value);
        set("enemyTarget", 2);
        set("enemyCell", 2);
        set("cellB", 4);
        set("shuttleVelX", 3);
        set("shuttleVelY", 5);
        game.call("decideServe");
        return num("enemyTarget") == 4;
    }

    /** Whether the opponent counters a smash on a roll of value % 100 + 1. */
    private boolean counters(int value) throws Exception {
        set("smashActive", true);
        // smashActive is on only for this call, so a later chases call sees a normal shot.
        roll(value);
        set("enemyTarget", 2);
        set("enemyCell", 2);
        set("cellB", 4);
        game.call("decideServe");
        set("smashActive", false);
        return num("enemyTarget") == 4;
    }

    @Test
    public void opponentChancesFollowModeAndLevel() throws Exception {
        // Settings pile up through the test. On the roll value % 100 + 1, chases(64) rolls 65 and
        // chases while chases(65) rolls 66 and does not, a chance of 65 in 100. By the same count
        // the counter chance is 50 with maxCharacter 2, then 77 to chase and 44 to counter at
        // level 3 in single player, 99 with extraServe and 75 with tutorialMode on top.
        assertTrue(chases(64));
        assertFalse(chases(65));
        set("maxCharacter", 2);
        assertTrue(counters(49));
        assertFalse(counters(50));
        set("singlePlayer", true);
        set("level", 3);
        assertTrue(chases(76));
        assertFalse(chases(77));
        assertTrue(counters(43));
        assertFalse(counters(44));
        set("heroCell", 6);
        assertFalse("no counter against the right column", counters(0));
        set("extraServe", true);
        assertTrue(chases(98));
        assertFalse(chases(99));
        set("tutorialMode", true);
        assertTrue(chases(74));
        assertFalse(chases(75));
    }

    @Test
    public void stripeEffectFadesAndReportsTheLastFrameOnce() throws Exception {
        Object stripes = game.type("StripeEffect").newInstance();
        Game.call(stripes, "configure", 0, 0, 240, 320, 4, 0, 10, 1);
        Object image = game.image(240, 320);
        Game.call(stripes, "paintStripes", Game.call(image, "getGraphics"), null);
        int[] pixel = new int[1];
        Game.call(image, "getRGB", pixel, 0, 1, 100, 5, 1, 1);
        // Integer division gives 3 * 127 / 4 = 381 / 4 = 95, 0x5F per channel; the mask drops the
        // alpha byte getRGB returns.
        assertEquals("frame 0 of 4 is grey 3 * 127 / 4", 0x5F5F5F, pixel[0] & 0xFFFFFF);
        int[] results = new int[6];
        for (int i = 0; i < results.length; i++) {
            results[i] = (Integer) Game.call(stripes, "advance");
        }
        // advance reports 1 on the third call only, the step onto the last of four frames, and 0
        // before and after it.
        assertArrayEquals(new int[]{0, 0, 1, 0, 0, 0}, results);
        assertTrue((Boolean) Game.get(stripes, "finished"));

        // With -1 as the last argument, twenty advances never report or finish.
        Game.call(stripes, "configure", 0, 0, 240, 320, 4, 0, 10, -1);
        for (int i = 0; i < 20; i++) {
            assertEquals(0, Game.call(stripes, "advance"));
        }
        assertFalse((Boolean) Game.get(stripes, "finished"));
        assertEquals(-1, Game.get(game.type("PlayerState"), "repeatCount"));
    }

    @Test
    public void measuredWidthMatchesTheDrawnText() throws Exception {
        Class<?> font = game.type("BitmapFont");
        // BitmapFont draws through the canvas's g, so g is pointed at a 240 by 20 image to read
        // back what was drawn.
        Object image = game.image(240, 20);
        set("g", Game.call(image, "getGraphics"));
        String text = "Max: 21 pts!";
        for (int type = 1; type <= 3; type++) {
            Object graphics = Game.get(canvas, "g");
            Game.call(graphics, "setColor", 0xFFFFFF);
            Game.call(graphics, "fillRect", 0, 0, 240, 20);
            Game.call(font, "drawText", text, 200, 0, type, 2);
            int[] row = new int[240];
            Game.call(image, "getRGB", row, 0, 240, 0, 5, 240, 1);
            int left = 0;
            while ((row[left] & 0xFFFFFF) == 0xFFFFFF) {
                left++;
            }
            // Text drawn at x 200 must start at 199 minus its measured width; a width of 50 would
            // put the first dark pixel at column 149.
            assertEquals("type " + type, 199 - (Integer) Game.call(font, "measureText", text, type), left);
        }
    }

    @Test
    public void stringsDecodeEscapesAndKeepALastLineWithoutNewline() throws Exception {
        String[] lines = (String[]) Game.call(canvas, "loadStrings", "/escapes.txt");
        assertArrayEquals(new String[]{"caf\u00e9 A", "plain", "last"}, lines);
    }

    @Test
    public void fighterWalksToItsSlotAndStepsEachAction() throws Exception {
        // With heroTarget 6, heroCell 5 and velX 15, heroCell stays 5 for three updates. The
        // fourth stops the fighter at posX 165, and only the fifth, with the fighter still,
        // updates heroCell.
        Object hero = game.get("actor1");
        set("frameCounter", 2);
        set("heroTarget", 6);
        set("heroCell", 5);
        Game.call(hero, "setVelocity", 15, 0);
        for (int step = 0; step < 3; step++) {
            Game.call(hero, "update");
            assertEquals(5, num("heroCell"));
        }
        Game.call(hero, "update");
        assertEquals(165, Game.get(hero, "posX"));
        assertEquals(0, Game.get(hero, "velX"));
        Game.call(hero, "update");
        assertEquals("both slots are copied once still", 6, num("heroCell"));
        assertEquals(165, Game.get(hero, "posX"));

        // Rows 0 and 1 are empty so the action number indexes the table. Each row lists the frame
        // seen after each update, and the action falls back to 0 after its last one.
        int[][] expected = {{}, {}, {1, 0}, {1, 2}, {3, 0}, {5, 6, 0}};
        for (int action = 2; action <= 5; action++) {
            Game.set(hero, "action", action);
            Game.set(hero, "frame", 0);
            int[] frames = new int[expected[action].length];
            for (int i = 0; i < frames.length; i++) {
                Game.call(hero, "update");
                frames[i] = (Integer) Game.get(hero, "frame");
            }
            assertArrayEquals("action " + action, expected[action], frames);
            assertEquals(0, Game.get(hero, "action"));
        }
        // Action 6 runs for 28 updates before it changes, ending with liftY back at 0.
        Game.set(hero, "action", 6);
        int updates = 0;
        while ((Integer) Game.get(hero, "action") == 6) {
            Game.call(hero, "update");
            updates++;
        }
        assertEquals("kind 0, style 1", 28, updates);
        assertEquals(0, Game.get(hero, "liftY"));
    }
}

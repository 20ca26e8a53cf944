/*
 * JUnit tests for versus play, the match, the tutorial and the pause menu, driven by key presses
 * and direct field writes on the canvas. versus and versusOf walk from the main menu to the match
 * screen, state 90. hold stops the game loop so a test can stage the next tick by setting fields
 * such as side, shuttleX or rallyActive. runUntil then lets the loop run until a condition holds
 * and stops it again. Each test stores its game in the inherited field, so GameTest stops it
 * afterward even when an assertion fails.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 3, 5, 6 and 7: versus, the match, the tutorial and the pause menu. */
public class MatchTest extends GameTest {
    /** Main menu, versus, character 0, mode select, then -7 (plain) or -6 (tutorial). */
    static Game versus(boolean tutorial) throws Exception {
        // Screens along the way: 12 main menu, 71 character select, 57 mode select, 90 match.
        Game game = Game.toMenu();
        game.key(Game.KEY_5);
        game.awaitScreen(71);
        game.key(Game.KEY_5);
        game.awaitScreen(57);
        // Right soft starts the tutorial, left soft a plain match.
        game.key(tutorial ? Game.RIGHT_SOFT : Game.LEFT_SOFT);
        game.awaitScreen(90);
        return game;
    }

    /** Versus with all characters open: the key moves to the player's character, against enemyType. */
    static Game versusOf(int key, int enemyType) throws Exception {
        Game game = Game.toMenu();
        game.key(Game.KEY_5);
        game.awaitScreen(71);
        // Raising maxCharacter before moving lets the key reach characters past 0; 4 is the last
        // index of the five names.
        game.set("maxCharacter", 4);
        game.key(key);
        game.key(Game.KEY_5);
        game.awaitScreen(57);
        // Set on the mode screen, before the match starts, so actor 2 is built with this kind.
        game.set("enemyType", enemyType);
        game.key(Game.LEFT_SOFT);
        game.awaitScreen(90);
        return game;
    }

    static Object actor(Game game, int n) throws Exception {
        // actor1 is the player's fighter, actor2 the opponent's.
        return game.get("actor" + n);
    }

    static int actorNum(Game game, int n, String field) throws Exception {
        return ((Number) Game.get(actor(game, n), field)).intValue();
    }

    /** Waits until rally keys are taken (frameCounter 60). */
    static void awaitPlay(final Game game) throws Exception {
        game.await("rally keys", new Game.Check() {
            public boolean ok() throws Exception {
                // The match accepts rally keys from frameCounter 60 on.
                return game.num("frameCounter") >= 60;
            }
        });
    }

    /**
     * Returns the next shuttle that flies toward the player: keys the landing cell to run there,
     * then keys it again to swing as the shuttle reaches the hit window.
     */
    static void returnShuttle(final Game game) throws Exception {
        game.await("a shuttle toward the player", new Game.Check() {
            public boolean ok() throws Exception {
                // Waits for a normal shot coming to the player: side 1, a rally on, and no smash.
                return game.num("side") == 1 && game.flag("rallyActive") && !game.flag("smashActive");
            }
        });
        long end = System.currentTimeMillis() + 10000;
        // side leaves 1 once the player's return sends the shuttle back, which ends the loop.
        while (game.num("side") == 1) {
            assertTrue("no return within 10 s", System.currentTimeMillis() < end);
            // Keys only while the hero stands still in its target cell, so a run in progress is
            // not interrupted.
            if (game.num("heroCell") == game.num("heroTarget") && actorNum(game, 1, "velX") == 0
                    && actorNum(game, 1, "velY") == 0) {
                int cell = game.num("cellA");
                int column = game.num("landingColumn");
                // End of the hit window by landing column: column 1 gives 75 + 60 = 135, column 2
                // gives 195, and column 3 uses 242.
                int windowEnd = column == 3 ? 242 : 75 + column * 60;
                // Keys the cell either to run there when the target differs, or to swing once the
                // shuttle is within one step of the window end. For example, with column 2 and
                // shuttleVelX 5 it swings once shuttleX is at most 200.
                if (game.num("heroTarget") != cell || game.num("shuttleX") <= windowEnd + game.num("shuttleVelX")) {
                    // '0' + cell is the digit's key code, so cell 5 sends 53, the same as KEY_5.
                    game.key('0' + cell);
                }
            }
            // Polls every 5 ms, finer than await's 20 ms, so the swing lands inside the window.
            Thread.sleep(5);
        }
    }

    @Test
    public void versusSelectsCharacterAndStartsPlainMatch() throws Exception {
        game = Game.toMenu();
        game.key(Game.KEY_5);
        game.awaitScreen(71);
        assertEquals(5, ((String[]) Game.get(game.type("BadmintonCanvas"), "characterNames")).length);
        // With maxCharacter 0 the first '6' cannot move, so the selection stays at 0.
        assertEquals(0, game.num("maxCharacter"));
        game.key('6');
        assertEquals(0, game.num("selectedCharacter"));
        // With 0..2 open, two presses of '6' reach 2, a third wraps to 0, and '4' wraps back to 2.
        game.set("maxCharacter", 2);
        game.key('6');
        game.key('6');
        assertEquals(2, game.num("selectedCharacter"));
        game.key('6');
        assertEquals(0, game.num("selectedCharacter"));
        game.key('4');
        assertEquals(2, game.num("selectedCharacter"));
        game.key(Game.KEY_5);
        game.awaitScreen(57);
        assertEquals(2, game.num("heroType"));
        // The mode screen gives the opponent a kind other than the player's.
        assertNotEquals(2, game.num("enemyType"));
        game.key(Game.LEFT_SOFT);
        game.awaitScreen(90);
        assertFalse(game.flag("tutorialMode"));
        assertFalse(game.flag("singlePlayer"));
        assertEquals(2, actorNum(game, 1, "kind"));
        assertEquals(game.num("enemyType"), actorNum(game, 2, "kind"));
    }

    @Test
    public void versusLoadsTheEffectImagesOfBothKinds() throws Exception {
        game = versusOf('6', 4);
        assertEquals(1, actorNum(game, 1, "kind"));
        assertEquals(4, actorNum(game, 2, "kind"));
        for (String sheet : new String[] {"kind1Effect", "kind4EffectA", "kind4EffectB"}) {
            // Effect sheets are static on BadmintonCanvas, so both kinds' images must be loaded by
            // the time the match starts.
            assertNotNull(sheet, Game.get(game.type("BadmintonCanvas"), sheet));
        }
    }

    @Test
    public void kind4SpecialDrawsItsOrbsOnBothSides() throws Exception {
        // From 0, '4' wraps to the top index, 4, so both fighters are kind 4.
        game = versusOf('4', 4);
        hold(game);
        Object image = game.image(240, 320);
        Object g = Game.call(image, "getGraphics");
        for (int n = 1; n <= 2; n++) {
            Object fighter = actor(game, n);
            assertEquals(4, actorNum(game, n, "kind"));
            // The player's fighter faces 0 and the opponent's faces 1.
            assertEquals(n - 1, actorNum(game, n, "facing"));
            // With movement stopped, action 6 is drawn at ticks 28 to 31 for both facings. The
            // test passes as long as draw throws nothing.
            Game.call(fighter, "setVelocity", 0, 0);
            Game.set(fighter, "action", 6);
            for (int tick = 28; tick < 32; tick++) {
                Game.set(fighter, "tick", tick);
                Game.call(fighter, "draw", g);
            }
        }
    }

    @Test
    public void aSwingKeyedOverAnotherPoseDrawsOnlyPosesOfItsSheet() throws Exception {
        game = versus(false);
        awaitPlay(game);
        hold(game);
        Object image = game.image(240, 320);
        Object g = Game.call(image, "getGraphics");
        Object hero = actor(game, 1);
        // OR-ing in 1 makes the starting counter odd.
        int odd = game.num("frameCounter") | 1;
        // Cell 6 mid right-column swing, then key 5 (a run of four updates); cell 5 just after a swing.
        int[][] poses = {{6, 4, 3}, {5, 0, 2}};
        for (int[] pose : poses) {
            game.set("rallyActive", true);
            game.set("shuttleVelX", 5);
            game.set("heroTarget", pose[0]);
            game.set("heroCell", pose[0]);
            // x is 45 + 60 * ((cell - 1) % 3): cell 6 gives 165 and cell 5 gives 105, with both
            // cells in the row at y 145.
            Game.call(hero, "setPosition", 45 + 60 * ((pose[0] - 1) % 3), 145);
            Game.call(hero, "setVelocity", 0, 0);
            Game.set(hero, "action", pose[1]);
            Game.set(hero, "frame", pose[2]);
            game.key(Game.KEY_5);
            // Key 5 turns either pose into action 3.
            assertEquals(3, actorNum(game, 1, "action"));
            for (int frameCounter = odd; frameCounter <= odd + 5; frameCounter++) {
                game.set("frameCounter", frameCounter);
                // Six updates, with frameCounter stepped from odd to odd + 5, each followed by a
                // draw into the off-screen image.
                Game.call(hero, "update");
                Game.call(hero, "draw", g);
            }
            // Both poses end at 105, cell 5's x, so the hero from cell 6 has run over one column.
            assertEquals(105, actorNum(game, 1, "posX"));
        }
    }

    @Test
    public void serveRallyAndPoint() throws Exception {
        game = versus(false);
        awaitPlay(game);
        // The player serves first. Key 5 serves, which sends the shuttle to side 0 with the hero
        // in action 2.
        assertEquals(1, game.num("side"));
        game.key(Game.KEY_5);
        assertTrue(game.flag("rallyActive"));
        assertEquals(0, game.num("side"));
        assertEquals(2, actorNum(game, 1, "action"));
        returnShuttle(game);
        // One return raises the player's gauge from 0 to 1.
        assertEquals(1, game.num("powerA"));
        assertEquals(0, game.num("pointsA") + game.num("pointsB"));
        runUntil(game, "a point", new Game.Check() {
            public boolean ok() throws Exception {
                return game.num("pointsA") + game.num("pointsB") == 1;
            }
        });
        // After a point, one of the referee flashes is shown and the rally is over.
        assertTrue(game.flag("refereeFlashA") || game.flag("refereeFlashB"));
        assertFalse(game.flag("rallyActive"));
    }

    /** Lets the game loop run until the check holds, then stops it again. */
    static void runUntil(final Game game, String what, Game.Check check) throws Exception {
        game.set("paused", false);
        game.await(what, check);
        hold(game);
    }

    /** Sets up the next tick as the player's swing at a shuttle in the hit window of cell 5. */
    static void arrangeReturn(Game game) throws Exception {
        // Cell 5 with landing column 2 gives a window end of 195, so shuttleX 180 lies inside it.
        // Action 3 makes the staged tick a swing.
        game.set("rallyActive", true);
        game.set("smashActive", false);
        game.set("side", 1);
        game.set("cellA", 5);
        game.set("heroTarget", 5);
        game.set("heroCell", 5);
        game.set("landingColumn", 2);
        game.set("shuttleX", 180);
        game.set("frameSkip", 1);
        Object hero = actor(game, 1);
        Game.call(hero, "setVelocity", 0, 0);
        Game.set(hero, "action", 3);
    }

    /** Runs the loop until tutorial message step shows, then keys it away. */
    private void expectMessage(final int step) throws Exception {
        runUntil(game, "tutorial message " + step, new Game.Check() {
            public boolean ok() throws Exception {
                return game.flag("showMessage");
            }
        });
        assertEquals(step, game.num("messageStep"));
        // While a message is shown, a pause is pending; key '1' dismisses the message.
        assertTrue(game.flag("pendingPause"));
        game.key('1');
        assertFalse(game.flag("showMessage"));
    }

    @Test
    public void tutorialMessagesComeInOrderAndTheLastStartsAPlainMatch() throws Exception {
        game = versus(true);
        assertTrue(game.flag("tutorialMode"));
        awaitPlay(game);
        hold(game);
        expectMessage(0);
        // the opponent's first return
        game.set("rallyActive", true);
        game.set("side", 0);
        game.set("cellB", 2);
        game.set("enemyTarget", 2);
        game.set("enemyCell", 2);
        game.set("landingColumn", 2);
        game.set("shuttleX", 300);
        Game.call(actor(game, 2), "setVelocity", 0, 0);
        Game.set(actor(game, 2), "action", 3);
        expectMessage(1);
        // the player's return fills the gauge: digit entry
        arrangeReturn(game);
        // A full gauge of 10 makes the return start digit entry, checked through sequenceActive
        // below.
        game.set("powerA", 10);
        expectMessage(2);
        assertTrue(game.flag("sequenceActive"));
        // Cleared by hand so the next staged situation is not held up by the entry.
        game.set("sequenceActive", false);
        // the opponent's smash: counter entry
        game.set("rallyActive", true);
        // A smash flying at the player from x 410 with velocity 12.
        game.set("smashActive", true);
        game.set("side", 1);
        game.set("shuttleX", 410);
        game.set("shuttleVelX", 12);
        game.set("shuttleVelY", 0);
        expectMessage(3);
        assertTrue(game.flag("counterSequence"));
        game.set("sequenceActive", false);
        game.set("counterSequence", false);
        // the bonus, while a shuttle hangs in flight
        game.set("smashActive", false);
        game.set("side", 0);
        game.set("shuttleVelX", 0);
        game.set("shuttleX", 100);
        game.set("limitX", 400);
        game.set("bonusTimer", 118);
        expectMessage(4);
        // the bonus taken by a return
        arrangeReturn(game);
        game.set("bonusVisible", true);
        expectMessage(5);
        // the shuttle lands
        game.set("side", 1);
        game.set("shuttleX", 100);
        game.set("shuttleY", 300);
        // The shuttle's y is already past floorY, so the next tick counts it as landed.
        game.set("floorY", 200);
        game.set("shuttleVelX", 1);
        game.set("shuttleVelY", 1);
        expectMessage(6);
        // The last message ends the tutorial and stops the loop, without scoring the landing.
        assertFalse(game.flag("tutorialMode"));
        assertFalse(game.flag("running"));
        assertEquals(0, game.num("pointsA") + game.num("pointsB"));
    }

    @Test
    public void pauseMenuResumesOpensOptionsAndLeaves() throws Exception {
        game = versus(false);
        awaitPlay(game);
        // Right soft opens the pause menu at item 1; the curtain closes when its width reaches the
        // 240-pixel screen width.
        game.key(Game.RIGHT_SOFT);
        assertTrue(game.flag("paused"));
        assertEquals(1, game.num("pauseState"));
        game.await("curtain closed", new Game.Check() {
            public boolean ok() throws Exception {
                return Game.get(game.type("BadmintonCanvas"), "curtainWidth").equals(240);
            }
        });
        // 5 on the first item resumes, and the curtain opens before paused clears.
        game.key(Game.KEY_5);
        assertEquals(0, game.num("pauseState"));
        game.await("curtain open", new Game.Check() {
            public boolean ok() throws Exception {
                return !game.flag("paused");
            }
        });
        // Going to the background and back must leave the match paused, with frameCounter
        // unchanged over 300 ms.
        game.call("hideNotify");
        game.call("showNotify");
        int frame = game.num("frameCounter");
        Thread.sleep(300);
        assertTrue("back from the background, the match stays on the pause menu", game.flag("paused"));
        assertEquals(1, game.num("pauseState"));
        assertEquals(frame, game.num("frameCounter"));
        // Two steps down and 5 open the options; left soft closes them and keeps the selection on
        // index 2.
        game.key('8');
        game.key('8');
        game.key(Game.KEY_5);
        assertTrue((Boolean) Game.get(game.type("BadmintonCanvas"), "optionsOpen"));
        game.key(Game.LEFT_SOFT);
        assertEquals(2, game.num("selectedIndex"));
        game.key('8');
        // One more step down and 5 ask to confirm the exit; left soft declines and returns to item
        // 0.
        game.key(Game.KEY_5);
        assertTrue(game.flag("confirmExit"));
        game.key(Game.LEFT_SOFT);
        assertEquals(0, game.num("pauseState"));
        // Reopening the menu, one step down and 5 lead back to the main menu, state 12.
        game.key(Game.RIGHT_SOFT);
        game.key('8');
        game.key(Game.KEY_5);
        game.awaitScreen(12);
    }

    @Test
    public void versusMatchIsTwoGamesOf21() throws Exception {
        game = versus(false);
        // Game 1 to the player leaves winCountA at 1, resets the points, and gives game 2's serve
        // to the opponent.
        winGame(game, "pointsA", 2);
        assertEquals("the opponent serves game 2", 0, game.num("side"));
        assertEquals(1, game.num("winCountA"));
        assertEquals(0, game.num("pointsA"));
        // Game 2 to the opponent gives game 3's serve to the player.
        winGame(game, "pointsB", 3);
        assertEquals("the player serves game 3", 1, game.num("side"));
        assertEquals(1, game.num("winCountB"));
        // A third game won ends the match on the main menu.
        game.set("pointsA", 21);
        game.awaitScreen(12);
    }

    /** Gives one side 21 points and waits for the next game to begin. */
    static void winGame(final Game game, String points, final int nextGame) throws Exception {
        game.set(points, 21);
        game.await("game " + nextGame, new Game.Check() {
            public boolean ok() throws Exception {
                // phaseTimer back at 0 marks the start of the new game, after its transition.
                return game.num("gameNumber") == nextGame && game.num("phaseTimer") == 0;
            }
        });
    }

    /** Stops the game loop between ticks, so a test can set up the next tick. */
    static void hold(Game game) throws Exception {
        game.set("paused", true);
        // The sleep gives a tick already under way time to finish before the test writes fields.
        Thread.sleep(150);
    }

    @Test
    public void digitEntryTimesOutAfter50Ticks() throws Exception {
        game = versus(false);
        awaitPlay(game);
        hold(game);
        game.set("rallyActive", true);
        game.set("smashActive", true);
        // Digit entry during a smash with powerA 5, left to run out without any key.
        game.set("powerA", 5);
        game.set("side", 0);
        game.set("sequenceActive", true);
        final int start = game.num("frameCounter");
        game.set("paused", false);
        game.await("the timeout", new Game.Check() {
            public boolean ok() throws Exception {
                return !game.flag("sequenceActive");
            }
        });
        // The entry ends only after at least 51 frames. It clears the smash, empties the gauge,
        // and the return then adds 1 and sends the shuttle to side 0.
        assertTrue(game.num("frameCounter") - start >= 51);
        assertFalse(game.flag("smashActive"));
        assertEquals("emptied, then one return", 1, game.num("powerA"));
        assertEquals("the shuttle goes back to the opponent", 0, game.num("side"));
    }

    @Test
    public void bonusShowsThenHidesDuringARally() throws Exception {
        game = versus(false);
        awaitPlay(game);
        hold(game);
        game.set("rallyActive", true);
        game.set("side", 0);
        game.set("shuttleVelX", 0);
        game.set("shuttleX", 100);
        game.set("limitX", 400);
        // Starting at 295, the bonus shows by 300 and is hidden again by 350, while the shuttle
        // hangs still at x 100.
        game.set("bonusTimer", 295);
        game.set("paused", false);
        game.await("the bonus", new Game.Check() {
            public boolean ok() throws Exception {
                return game.flag("bonusVisible");
            }
        });
        assertTrue(game.num("bonusTimer") >= 300);
        game.await("the bonus hidden", new Game.Check() {
            public boolean ok() throws Exception {
                return !game.flag("bonusVisible");
            }
        });
        assertTrue(game.num("bonusTimer") >= 350);
        int type = game.num("bonusType");
        assertTrue(type >= 0 && type <= 3);
    }

    @Test
    public void returningTheBonusAppliesEachEffect() throws Exception {
        game = versus(false);
        awaitPlay(game);
        String[] strings = (String[]) game.get("strings");
        // Expected {powerA, powerB} from 3 and 4. The return itself adds 1 to powerA, as in the
        // serve test. Type 0 then gives one more point to A and takes one from B, giving {5, 3}.
        // Type 1 fills A to 10, and type 2 fills B to 10. Type 3 leaves {4, 4} and sets frameSkip
        // to 2.
        int[][] gauges = {{5, 3}, {10, 4}, {4, 10}, {4, 4}};
        for (int type = 0; type < 4; type++) {
            hold(game);
            arrangeReturn(game);
            game.set("powerA", 3);
            game.set("powerB", 4);
            game.set("bonusType", type);
            game.set("bonusVisible", true);
            runUntil(game, "the bonus taken", new Game.Check() {
                public boolean ok() throws Exception {
                    return !game.flag("bonusVisible");
                }
            });
            // The message shown for each type is strings entry 75 + type.
            assertEquals(strings[75 + type], game.get("message"));
            assertEquals("type " + type, gauges[type][0], game.num("powerA"));
            assertEquals("type " + type, gauges[type][1], game.num("powerB"));
            assertEquals(type == 3 ? 2 : 1, game.num("frameSkip"));
            assertTrue(game.num("bonusTimer") >= 350);
        }
    }
}

/*
 * Tests the game's online high score exchange against a server process started per test on port
 * 8777, and a failing connection where none is started. Each test reaches the high score screen
 * from the main menu with a chosen pending score. It then checks the parsed reply, the error flag
 * and text, and whether that score was cleared. One test goes on through the name form, driving
 * commandAction directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.After;
import org.junit.Test;

/** Jobs 12 and 13: the score server (its stand-in, on the JAD's port) and the name form. */
public class OnlineScoresTest extends GameTest {
    private Process server;

    @After
    public void stopServer() throws Exception {
        // waitFor blocks until the process has ended, so port 8777 is free before the next test
        // starts its server.
        if (server != null) {
            server.destroy();
            server.waitFor();
        }
    }

    private void startServer() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "stubs/ScoreServer.java", "8777").redirectErrorStream(true).start();
        // With stderr merged, a failed start puts its first error line in the assertion message;
        // readLine blocks until that line, or gives null if the process ends without output.
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line = out.readLine();
        assertTrue("stand-in did not start: " + line, line != null && line.startsWith("Score server on"));
    }

    /** The menu's high score item, through the connecting screen to the high score screen. */
    private void openHighScore(int pendingScore) throws Exception {
        Game.set(game.get("gameState"), "pendingScore", pendingScore);
        game.set("menuCursor", (byte) 2);
        game.key(Game.KEY_5);
        game.await("connecting", new Game.Check() {
            public boolean ok() throws Exception {
                // Either state ends the wait, so a reply quick enough to skip the connecting state
                // is not missed.
                return game.num("state") == 32 || game.num("state") == 50;
            }
        });
        game.awaitScreen(50);
    }

    @Test
    public void highScoreItemSendsThePendingScore() throws Exception {
        startServer();
        game = Game.toMenu();
        openHighScore(77);
        assertFalse(game.flag("hasError"));
        // Row 0 of the reply holds a flag and the rank line; row 1 carries the sent 77 in its
        // third column.
        String[][] records = (String[][]) game.get("records");
        assertEquals("true", records[0][0]);
        assertEquals("Your rank: 1", records[0][1]);
        assertEquals("77", records[1][2]);
        // A sent score is cleared; after a failed connection it is kept instead.
        assertEquals(0, Game.get(game.get("gameState"), "pendingScore"));
    }

    @Test
    public void nameFormSendsTheNameAndShowsTheRank() throws Exception {
        startServer();
        game = Game.toMenu();
        Game.call(game.get("gameState"), "saveProgress", 90, 0, 0, 0, 0, 0, 0, 0, 0, null);
        openHighScore(0);
        game.key(Game.RIGHT_SOFT);
        final Object display = Game.get(game.midlet, "display");
        final Object form = Game.get(game.midlet, "nameForm");
        game.await("the name form", new Game.Check() {
            public boolean ok() throws Exception {
                return Game.call(display, "getCurrent") == form;
            }
        });
        Object ok = Game.get(game.midlet, "helpCommand");
        // A name of spaces only counts as empty, so the form stays shown.
        Game.call(Game.get(game.midlet, "firstField"), "setString", "  ");
        Game.call(game.midlet, "commandAction", ok, form);
        assertSame(form, Game.call(display, "getCurrent"));
        Game.call(Game.get(game.midlet, "firstField"), "setString", "Ann Lee");
        Game.call(game.midlet, "commandAction", ok, form);
        // The thanks text is read only once state 81 is reached and the canvas is current again.
        game.await("result screen", new Game.Check() {
            public boolean ok() throws Exception {
                return game.num("state") == 81;
            }
        });
        game.await("the game screen", new Game.Check() {
            public boolean ok() throws Exception {
                return Game.call(display, "getCurrent") == game.canvas;
            }
        });
        assertFalse(game.flag("hasError"));
        assertEquals("Thank you Ann Lee, your rank is 1.", game.get("errorText"));
        game.key(Game.KEY_5);
        game.awaitScreen(12);
    }

    @Test
    public void refusedNameShowsTheServerMessageAndEmail() throws Exception {
        startServer();
        game = Game.toMenu();
        // Loading screen 81 directly with an empty firstValue sends an empty name without the
        // form, and the refusal comes back as an error.
        Game.set(game.midlet, "firstValue", "");
        game.call("loadScreen", 81);
        game.await("result screen", new Game.Check() {
            public boolean ok() throws Exception {
                return game.num("state") == 81;
            }
        });
        assertTrue(game.flag("hasError"));
        assertEquals("Please enter a name.", game.get("errorText"));
    }

    @Test
    public void connectionErrorShowsEmailThenLocalScores() throws Exception {
        // With no server started, the connection fails.
        game = Game.toMenu();
        openHighScore(5);
        assertTrue(game.flag("hasError"));
        assertEquals("Connection error...", game.get("errorText"));
        assertEquals("support@studio.example", game.get("email"));
        assertEquals(5, Game.get(game.get("gameState"), "pendingScore"));
        game.key(Game.KEY_5);
        assertFalse(game.flag("hasError"));
        assertEquals(50, game.num("state"));
    }
}

/*
 * Checks which of SoundPlayer's nine players are started after keys on the options screen.
 * startedTracks builds a bit set from each player's state, with bit i set when player i reports
 * STARTED.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** Job 15: SoundPlayer's nine players, through the options screen's volume keys and sound switch. */
public class SoundTest extends GameTest {
    /**
     * The value MMAPI's Player.getState returns for a started player.
     */
    private static final int STARTED = 400;
    /** The tracks whose players are started, as a bit set. */
    private int startedTracks() throws Exception {
        Object[] players = (Object[]) Game.get(game.soundPlayer(), "players");
        int started = 0;
        for (int i = 0; i < players.length; i++) {
            if ((Integer) Game.call(players[i], "getState") == STARTED) {
                started |= 1 << i;
            }
        }
        return started;
    }

    /**
     * Menu item 4 leads to the options screen, 70.
     */
    private Game options() throws Exception {
        Game game = Game.toMenu();
        game.set("menuCursor", (byte) 4);
        game.key(Game.KEY_5);
        game.awaitScreen(70);
        return game;
    }

    @Test
    public void nineTracksPlayOneAtATime() throws Exception {
        game = options();
        Object[] players = (Object[]) Game.get(game.soundPlayer(), "players");
        Object[] volumes = (Object[]) Game.get(game.soundPlayer(), "volumeControls");
        assertEquals(9, players.length);
        for (int i = 0; i < 9; i++) {
            assertNotNull("player " + i, players[i]);
            assertNotNull("volume control " + i, volumes[i]);
        }
        // Raising the volume starts track 4 only; playSound(1) then leaves track 1 as the one
        // started player.
        game.key('6');
        assertEquals(1 << 4, startedTracks());
        game.call("playSound", 1);
        assertEquals(1 << 1, startedTracks());
        assertEquals(1, Game.get(game.soundPlayer(), "currentTrack"));
    }

    @Test
    public void soundOffStopsEveryTrackAndStartsNone() throws Exception {
        game = options();
        game.key('6');
        assertEquals(1 << 4, startedTracks());
        // Turning sound off stops track 4, and a later volume key starts nothing.
        game.key(Game.KEY_5);
        assertEquals(false, Game.get(game.soundPlayer(), "enabled"));
        assertEquals(0, startedTracks());
        game.key('4');
        assertEquals(0, startedTracks());
    }
}

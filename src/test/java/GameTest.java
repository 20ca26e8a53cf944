import org.junit.After;

/** A test that runs its game in the field game, which is stopped after each test. */
abstract class GameTest {
    Game game;

    @After
    public void stopGame() throws Exception {
        if (game != null) {
            game.stop();
        }
    }
}

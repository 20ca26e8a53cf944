/*
 * Runs a badminton game and its menus on a MIDP Canvas. A Timer task fires every 60 ms. In
 * STATE_GAME it drives the opponent AI (decideServe), the hit tests, the shuttle flight
 * (moveShuttle), the bonus cycle and scoring, and on every screen it advances the stripe overlay
 * and repaints. paint and keyPressed each dispatch on state to one draw routine and one key
 * handler. A screen change runs showScreen, then the overlay transition, then loadScreen, whose
 * worker thread frees images and ends in loadResources, which sets state. Game data sits in static
 * fields shared by the timer thread, key events and the loader, and each court side is a 3x3 grid
 * of keypad-numbered cells.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Both court sides use cells 1..9 in keypad order: cell n has column (n - 1) % 3 and row (n - 1) /
 * 3. Cells 3, 6 and 9 form the column beside the net, which drawGame places at world x 252. The
 * player stands at x 110..230 and the opponent at 260..380. The camera shows a 240 px window of
 * the wider court, shifted by cameraOffset.
 */
public final class BadmintonCanvas extends Canvas {
    /**
     * Screen states. showScreen hands one of these to overlay.configure, and when an overlay step
     * finishes the timer passes overlay.orientation to loadScreen. None of them is 0, which the
     * timer treats as the end of a transition instead. STATE_BUSY stops the timer's per-state
     * logic while a load is starting.
     */
    private static final int STATE_SPLASH = 10, STATE_TITLE = 11, STATE_MENU = 12, STATE_EXIT = 20,
            STATE_BUSY = 30, STATE_LOADING = 31, STATE_CONNECTING = 32, STATE_HELP = 41, STATE_ABOUT = 42,
            STATE_HIGHSCORE = 50, STATE_MODE_SELECT = 57, STATE_ENDING = 58, STATE_STORY = 60,
            STATE_OPTIONS = 70, STATE_CHAR_SELECT = 71, STATE_SUBMIT = 80, STATE_SUBMIT_RESULT = 81,
            STATE_GAME = 90;

    public MainMidlet midlet;
    public GameState gameState;
    public Timer timer;
    public static SoundPlayer soundPlayer;
    /**
     * Lines shown per page of a list screen. loadResources sets it to 4 on the ending screen and
     * 10 elsewhere, and paging in handleListKey moves scrollOffset by linesPerPage * 16 px.
     */
    public static int linesPerPage = 10;
    /**
     * Cursor for the four pause-menu options (0 resume, 1 back to menu, 2 options, 3 exit). While
     * the options screen is open it is that screen's row instead (0 sound, 1 vibration). Leaving
     * options that were opened from the pause menu sets it to 2, so the pause cursor rests on the
     * options entry.
     */
    public byte selectedIndex;
    /**
     * 0 while playing, 1 while the pause menu is open. drawGame draws that menu only when this is
     * 1 and the curtain fully covers the screen.
     */
    public byte pauseState;
    /**
     * Index into menuItems, wrapping at both ends in handleTitleKey. The drawn label uses
     * shownMenuItem, which catches up halfway through the slide.
     */
    public byte menuCursor;
    /**
     * Tick count of the timer, reset at each screen and game start. Gameplay logic waits until it
     * reaches 50 and game keys until 60, leaving room for the start banner, which is drawn while
     * it is at most 50. nextRound sets it to 25, so a new game shows only the second half of that
     * banner. At 9999 it wraps to 49 instead of 0.
     */
    public static int frameCounter;
    /**
     * Story-mode score. It gains one point per player return, 5 per bonus taken, the sequence
     * length for a completed special or counter, and one when a special fails or times out. Each
     * game won adds three times the point margin, and a match won without losing a game adds 100.
     */
    public static int score;
    /**
     * Width of the pause curtain, 0..240 px, changed by 30 on each paint of drawGame. It grows
     * while fadingOut is true and shrinks otherwise, and paused is cleared when it reaches 0.
     */
    public static int curtainWidth;
    /**
     * Vertical offset of list text in pixels, 0 or negative. Each line is 16 px, so -160 scrolls
     * ten lines.
     */
    public static int scrollOffset;
    public static int scrollLimit;
    /**
     * Sound volume step 0..3. playSound plays at 20 + volume * 25, that is 20, 45, 70 or 95.
     */
    public static int volume = 1;
    /**
     * Page count of the current list text, textLines.length / linesPerPage + 1, computed in
     * loadResources.
     */
    public static int pageCount;
    /**
     * Graphics of the paint in progress. The static draw helpers draw through it, so they are
     * meant to run inside paint.
     */
    public static Graphics g;
    public static Image mainLogo;
    /**
     * Four small arrows cut from the LRUD image data during the splash load. The draw code puts
     * [2] on the left of paging and option indicators and [3] on the right.
     */
    public static Image[] arrowImages;
    /**
     * Set once a side reaches 21 points. The timer then skips rally logic and runs the end-of-game
     * phase counted by phaseTimer, and drawGame shows the result banner instead of the gauges.
     */
    public static boolean transitioning;
    /**
     * Holds both fighters. It is created anew for each game load, updated by the timer and drawn
     * by drawGame.
     */
    public static SpriteGroup sprites;
    public String[] textLines;
    public String[] menuItems;
    public String[] options;
    /**
     * While true the timer skips all per-state logic but still advances the overlay and repaints,
     * so transitions and the curtain keep moving.
     */
    public boolean paused;
    /**
     * Direction of the pause curtain: true closes it, false opens it. While it is true the start
     * banner is not drawn; in STATE_GAME the timer clears it when a transition ends.
     */
    public boolean fadingOut;
    /**
     * Shows the exit confirmation over the menu or the pause menu. In the main menu only the soft
     * keys act on it: right confirms, left cancels.
     */
    public boolean confirmExit;
    public static boolean vibrationOn = true;
    public static boolean vibrateSupported;
    public static boolean optionsOpen;
    /**
     * Current screen, one of the STATE_ constants. loadScreen sets it to STATE_BUSY, STATE_LOADING
     * or STATE_CONNECTING while loading runs, and loadResources assigns the real screen at its
     * end, after that screen's images are loaded.
     */
    public int state;
    /**
     * actor1 is the player (left side, pointsA, powerA) and actor2 the opponent (right side,
     * pointsB, powerB). Both are created once in loadScreen and reused across games.
     */
    public Fighter actor1;
    public Fighter actor2;
    /**
     * Score table for the high-score screen. It is replaced by the result of
     * gameState.fetchRecords, whose [0][0] must equal "true" for success; otherwise [0][1] is
     * shown as the error text.
     */
    public String[][] records;
    public boolean hasError = false;
    public String errorText = "";
    /**
     * Text of the MIDlet's "email" application property, printed under error messages on the
     * submit and high-score screens.
     */
    public String email = "";
    /**
     * Localized texts read by fixed index throughout the class. Indices up to 109 are used, for
     * example strings[105 + 4] for an attack name.
     */
    public String[] strings;
    /**
     * Images loaded from resource files. The splash load creates bottomIcon, grayBox, bottomRect,
     * upperRect and bottomBar once, and releaseImages leaves them and titleBack alone. The court
     * images are reloaded for every game.
     */
    public static Image arrowImage, bottomIcon, titleBack, grayBox, bottomRect, upperRect, bottomBar,
            dialogBox, courtBack, courtNum, courtLogo, courtNet, digitalNum, referee, ball, ballShadow,
            hitShadow, bonusItem, talkBack;
    /**
     * Per-character images indexed by character kind 0..4 and cut from aniData. Index 0 is the
     * story hero; in story mode the index equal to level is the current opponent.
     */
    public static Image[] selectImages, bodyImages, headImages;
    public static Image shadowImage;
    // character effect images cut from the animation data
    public static Image kind2EffectB, commonEffectB, kind4EffectB, commonEffectA, kind1Effect, kind2EffectA,
            kind4EffectA;
    /**
     * singlePlayer is story mode, running means the pre-level story dialogue is showing, and
     * levelSelect shows the continue prompt on the menu. pendingPause freezes play under a
     * tutorial message. sequenceActive is digit entry, and counterSequence tells a counter to the
     * opponent's smash apart from the player's own special. extraServe makes decideServe chase
     * with limit1 99 until the first return.
     */
    public static boolean scrolling, ready, lastGameWon, singlePlayer, tutorialMode, pendingPause, showMessage,
            running, slideActive, refereeFlashA, refereeFlashB, rallyActive, screenBlack, flashStripes,
            blinkScreen, inputEnabled, bonusVisible, sequenceActive, sequenceHit, smashActive, counterSequence,
            levelSelect, extraServe;
    /**
     * shownMenuItem is the menu entry drawn; the timer copies it from menuCursor once the slide is
     * past its midpoint. gameNumber is the current game of the match, 1..3.
     */
    public static int shownMenuItem, gameNumber;
    /**
     * Ticks since the current game was decided. At 1 the win is counted, at 50 the match moves on,
     * and drawGame sizes the result banner from it.
     */
    public static int phaseTimer = 0;
    /**
     * side is 0 while the shuttle flies right toward the opponent and 1 while it flies left toward
     * the player. cellA and cellB are the landing cells on the player's and the opponent's side.
     * heroCell/heroTarget and enemyCell/enemyTarget are where each fighter stands and where it is
     * heading. pointsA/pointsB are game points and winCountA/winCountB games won. powerA/powerB
     * are the gauges, drawn for 0..10, with 11 meaning a special is due.
     */
    public static int winCountA, winCountB, messageStep, cameraOffset, heroTarget, heroCell, enemyTarget, enemyCell, shuttleX, shuttleY,
            side, shadowY, shuttleVelX, shuttleVelY, serveTimer, landedTicks, flashCountA, flashCountB, endingType, pointsA, pointsB,
            selectedCharacter, heroType, enemyType, introChoice, level, powerA, powerB, bonusType, bonusTimer,
            frameSkip, currentTarget, sequenceLength, targetLength, sequenceTimer, bonusGain, slideStep,
            maxCharacter;
    /**
     * Bonus text drawn at the top left during play; " " blanks it.
     */
    public String message = "";
    public static String[] characterNames;
    public static String[] statLabels;
    // offset/length pairs of the images stored in /ani.bin
    public static int[] aniOffsets = {9174, 2612, 6587, 2583, 4311, 2272, 2400, 1907, 0, 2396, 18974, 2032, 17088, 1882,
            15269, 1815, 13407, 1858, 11790, 1613, 39796, 3518, 36556, 3236, 33304, 3248, 29745, 3555, 26290, 3451,
            25396, 890, 24675, 717, 21010, 3661, 0, 0, 0, 0, 46796, 330, 45882, 910, 44715, 1163, 43318, 1393, 0, 0};
    /**
     * Raw bytes of /ani.bin, read once in the splash load. Every character image is made with
     * Image.createImage(aniData, offset + 4, length) from an aniOffsets pair.
     */
    public static byte[] aniData;
    /**
     * One four-digit number per character. drawSelect turns each digit into a row of bars, so 4354
     * gives rows of 4, 3, 5 and 4.
     */
    public int[] statValues;
    /**
     * digits holds the player's special-attack sequence, sequenceLength values 1..9. targets holds
     * the counter sequence for returning the opponent's smash, targetLength values.
     */
    public int[] digits;
    public int[] targets;
    /**
     * Stripe transition drawn over every screen except loading. Its advance result and orientation
     * drive screen changes in the timer.
     */
    public StripeEffect overlay = new StripeEffect();
    /**
     * Flight geometry computed by nextRally: column + 1 and row + 1 of the hitter and landing
     * cells, flightLength, floorY (the landing y) and limitX (the x the shuttle must reach to
     * land). It also holds the shuttle sprite frame and transform used by drawGame.
     */
    public static int hitterColumn, hitterRow, landingColumn, landingRow, flightLength, landingRowIndex, floorY, limitX, cellA, cellB,
            frameX, frameY, ballTransform;
    /**
     * Shared random source. The code maps it with Math.abs(nextInt() % n), so % 9 + 1 yields 1..9.
     */
    public static Random randGen = new Random(System.currentTimeMillis());
    /**
     * Scratch values for updateHeroPos and updateEnemyPos, and the character frame size from
     * setFrameSize. swapTemp serves the gauge swap of the bonus.
     */
    public static int swapTemp, curCol, targetCol, curRow, targetRow, deltaX, deltaY, frameWidth, frameHeight;
    /**
     * Horizontal bounce of the menu arrows, 0..2 px. It follows frameCounter % 8 / 2 as 2, 1, 0,
     * 1.
     */
    public static int arrowBounce = 0;
    /**
     * Clip edges of the sliding menu item, each moved 40 px per paint while scrolling. Starting at
     * 238 and 2, after four paints they are at 78 and 162, more than 20 px crossed, so the timer
     * switches shownMenuItem. After six paints they pass 0 and 240, and drawTitle resets them and
     * ends the slide.
     */
    public static int slideFromRight = 238;
    public static int slideFromLeft = 2;

    /**
     * Creates the canvas: starts the 60 ms game loop on a Timer, reads the email property, decides
     * vibration support from the MIDP profile and switches to full screen. The splash progress bar
     * advances once at the start.
     */
    public BadmintonCanvas(MainMidlet midlet) {
        this.midlet = midlet;
        midlet.splash.advanceProgress();
        if (timer == null) {
            // game loop, runs every 60 ms
            this.timer = new Timer();
            this.timer.schedule(new TimerTask() {
                public final void run() {
                    // Per-state logic runs only when the game is not paused and not STATE_BUSY.
                    // The overlay step and repaint at the end run regardless, so a transition
                    // finishes even while a load is starting.
                    if (!paused && state != STATE_BUSY) {
                        if (++frameCounter == 9999) {
                            frameCounter = 49;
                        }
                        // Garbage collection runs every 100 ticks, about every 6 s.
                        if (frameCounter % 100 == 0) {
                            System.gc();
                        }
                        // In a match one of three things runs per tick: the digit-entry countdown,
                        // the intro dialogue slide, or the rally itself.
                        if (state == STATE_GAME) {
                            if (sequenceActive) {
                                // Digit entry gives the player 50 ticks (3 s). drawSequence shows 50
                                // - sequenceTimer. The countdown stops while a tutorial message
                                // holds pendingPause.
                                if (!pendingPause && ++sequenceTimer > 50) {
                                    // Timeout: a player special fails like a wrong digit in
                                    // enterDigit. side is forced to 1 so that nextRally flips it
                                    // to 0 and sends a normal shot to the opponent. With
                                    // rallyActive set, nextRally also raises powerA from 0 to 1.
                                    sequenceActive = false;
                                    if (!counterSequence) {
                                        powerA = 0;
                                        smashActive = false;
                                        side = 1;
                                        nextRally();
                                        if (singlePlayer) {
                                            score++;
                                        }
                                    } else {
                                        // A counter that times out just ends entry. smashActive
                                        // stays set, so the opponent's smash flies on.
                                        counterSequence = false;
                                    }
                                    sequenceHit = false;
                                    currentTarget = 0;
                                    sequenceTimer = 0;
                                }
                            } else if (slideActive) {
                                // Intro dialogue slide. slideStep grows each tick and, after
                                // passing 6, settles at 5, where drawGame puts the line-1 frame at
                                // x 20 and the line-2 frame at x 40.
                                slideStep++;
                                if (slideStep >= 7) {
                                    slideActive = false;
                                    slideStep = 5;
                                }
                            } else {
                                if (!transitioning) {
                                    // The camera follows the shuttle, keeping it at screen x 120
                                    // within the 0..240 range. shuttleX 330 gives offset 210, and
                                    // shuttleX 110 gives 0.
                                    cameraOffset = shuttleX - 120;
                                    if (cameraOffset <= 0) {
                                        cameraOffset = 0;
                                    } else if (cameraOffset >= 240) {
                                        cameraOffset = 240;
                                    }
                                    // Rally rules wait for frameCounter 50, after the start
                                    // banner.
                                    if (frameCounter >= 50) {
                                        // The opponent AI is asked only while the shuttle flies
                                        // toward it past x 340 (landingColumn 1), 280 (landingColumn 2) or
                                        // 236 (landingColumn 3), and only when both speeds are nonzero.
                                        if (side == 0 && rallyActive
                                                && (shuttleX >= 400 - landingColumn * 60 && (landingColumn == 1 || landingColumn == 2)
                                                        || shuttleX >= 236 && landingColumn == 3)
                                                && shuttleVelY != 0 && shuttleVelX != 0) {
                                            decideServe();
                                        }
                                        // The tutorial's first message appears at tick 51, just
                                        // after the banner.
                                        if (frameCounter == 51 && tutorialMode) {
                                            pendingPause = true;
                                            showMessage = true;
                                            messageStep = 0;
                                        }
                                        // Normal hit test. The receiver must stand still in the
                                        // landing cell with swing action 3 or 4 while the shuttle
                                        // is inside its window. For the opponent that is x
                                        // 355..380, 295..320 or 250..266 by landingColumn; for the
                                        // player it is 110..135, 170..195 or 226..242.
                                        if (!smashActive) {
                                            // the shuttle reached a player that is swinging at it
                                            if (side == 0 && enemyTarget == cellB
                                                    && (actor2.action == 3 || actor2.action == 4)
                                                    && actor2.velX == 0 && actor2.velY == 0
                                                    && (shuttleX >= 415 - landingColumn * 60 && shuttleX <= 440 - landingColumn * 60
                                                            && (landingColumn == 1 || landingColumn == 2)
                                                            || shuttleX >= 250 && shuttleX <= 266 && landingColumn == 3)
                                                    || side == 1 && heroTarget == cellA
                                                    && (actor1.action == 3 || actor1.action == 4)
                                                    && actor1.velX == 0 && actor1.velY == 0
                                                    && (shuttleX >= 50 + landingColumn * 60 && shuttleX <= 75 + landingColumn * 60
                                                            && (landingColumn == 1 || landingColumn == 2)
                                                            || shuttleX >= 226 && shuttleX <= 242 && landingColumn == 3)) {
                                                // The bonus is collected only by a return from the
                                                // player (side 1) while it is shown. bonusType
                                                // picks the effect.
                                                if (side == 1 && bonusVisible) {
                                                    switch (bonusType) {
                                                        // swap both power gauges
                                                        case 0:
                                                            swapTemp = powerB;
                                                            powerB = powerA;
                                                            powerA = swapTemp;
                                                            message = strings[75];
                                                            break;
                                                        // Cases 1 and 2 overwrite the gauges. They leave the
                                                        // player two returns from a special and the opponent
                                                        // one return from its own, each counting only
                                                        // returns from outside the net column.
                                                        case 1:
                                                            powerA = 9;
                                                            message = strings[76];
                                                            break;
                                                        case 2:
                                                            powerB = 10;
                                                            message = strings[77];
                                                            break;
                                                        // slow down the shuttle
                                                        case 3:
                                                            frameSkip = 2;
                                                            message = strings[78];
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    playSound(7);
                                                    if (singlePlayer) {
                                                        score += 5;
                                                    }
                                                    // Jumping bonusTimer to the end of the visible
                                                    // window (200 or 350) hides the bonus on the next
                                                    // check and clears the message 18 ticks later, at
                                                    // 218 or 368.
                                                    bonusTimer = tutorialMode ? 200 : 350;
                                                    bonusVisible = false;
                                                    if (tutorialMode && messageStep < 5) {
                                                        messageStep = 5;
                                                        pendingPause = true;
                                                        showMessage = true;
                                                    }
                                                }
                                                // nextRally flips side and launches the return from
                                                // the hitter's cell. side 0 afterwards means the
                                                // player hit it, which scores one story point.
                                                nextRally();
                                                if (singlePlayer && side == 0) {
                                                    score++;
                                                }
                                                // A successful return clears extraServe, so
                                                // decideServe stops using its near-certain serve
                                                // chase.
                                                inputEnabled = true;
                                                extraServe = false;
                                                // The gauges are checked after nextRally, which may
                                                // just have raised one to 11. The opponent's special
                                                // plays out as actor2 action 6, during which the
                                                // timer moves neither the shuttle nor the bonus. The
                                                // player's special opens digit entry instead.
                                                if (powerB == 11) {
                                                    frameSkip = 1;
                                                    actor2.action = 6;
                                                    powerB = 0;
                                                } else if (powerA == 11) {
                                                    if (tutorialMode && messageStep < 2) {
                                                        messageStep = 2;
                                                        pendingPause = true;
                                                        showMessage = true;
                                                    }
                                                    inputEnabled = true;
                                                    frameSkip = 1;
                                                    // Fresh digits 1..9 for this special. digits was
                                                    // sized to sequenceLength by startMatch or
                                                    // resetGame.
                                                    for (int i = 0; i < sequenceLength; i++) {
                                                        digits[i] = Math.abs(randGen.nextInt() % 9) + 1;
                                                    }
                                                    sequenceActive = true;
                                                    powerA = 0;
                                                }
                                                // Tutorial steps only move forward: each check
                                                // raises messageStep to a fixed value, so each
                                                // message shows once.
                                                if (tutorialMode && messageStep < 1) {
                                                    messageStep = 1;
                                                    pendingPause = true;
                                                    showMessage = true;
                                                } else if (tutorialMode && messageStep == 5 && side == 1
                                                        && actor2.action != 6 && !sequenceActive) {
                                                    messageStep = 6;
                                                    pendingPause = true;
                                                    showMessage = true;
                                                }
                                            }
                                        } else if (side == 0 && enemyTarget == cellB && actor2.action == 5
                                                && actor2.velX == 0 && actor2.velY == 0
                                                && shuttleX >= 414 - landingColumn * 60 && shuttleX <= 440 - landingColumn * 60
                                                || side == 1 && heroTarget == cellA && actor1.action == 5
                                                && actor1.velX == 0 && actor1.velY == 0
                                                && shuttleX >= 50 + landingColumn * 60 && shuttleX <= 76 + landingColumn * 60) {
                                            // Smash counter. The receiver is in the landing cell,
                                            // in counter pose (action 5) and still, with the
                                            // shuttle in x 354..380 (opponent, landingColumn 1) or
                                            // 110..136 (player, landingColumn 1). Returning costs the
                                            // returner one gauge point and clears the bonus.
                                            bonusTimer = 0;
                                            bonusVisible = false;
                                            smashActive = false;
                                            if (side == 0) {
                                                powerB--;
                                            } else {
                                                powerA--;
                                            }
                                            nextRally();
                                            inputEnabled = true;
                                        }

                                        // Bonus cycle, suspended during specials. bonusTimer
                                        // counts rally ticks. In tutorialMode the bonus shows for
                                        // ticks 120..199, its kind is drawn at 121, it hides at
                                        // 200, and the message clears at 218, restarting the
                                        // cycle. Otherwise the same happens at 300..349, 350 and
                                        // 368.
                                        if (actor1.action != 6 && actor2.action != 6) {
                                            if (tutorialMode) {
                                                if (bonusTimer >= 120 && bonusTimer < 200) {
                                                    if (bonusTimer == 121) {
                                                        bonusType = Math.abs(randGen.nextInt() % 4);
                                                    }
                                                    bonusVisible = true;
                                                    if (tutorialMode && messageStep < 4) {
                                                        messageStep = 4;
                                                        pendingPause = true;
                                                        showMessage = true;
                                                    }
                                                } else if (bonusTimer == 200) {
                                                    bonusVisible = false;
                                                } else if (bonusTimer == 218) {
                                                    message = " ";
                                                    bonusTimer = 0;
                                                }
                                            } else if (bonusTimer >= 300 && bonusTimer < 350) {
                                                // Outside the tutorial, each tick of the bonus
                                                // window resets frameSkip to 1. The slowdown from
                                                // bonus case 3 therefore lasts until the next
                                                // window, a serve or a special.
                                                frameSkip = 1;
                                                if (bonusTimer == 301) {
                                                    bonusType = Math.abs(randGen.nextInt() % 4);
                                                }
                                                bonusVisible = true;
                                            } else if (bonusTimer == 350) {
                                                bonusVisible = false;
                                            } else if (bonusTimer == 368) {
                                                message = " ";
                                                bonusTimer = 0;
                                            }
                                        } else {
                                            // During a special (action 6) the bonus is hidden, and
                                            // its timer and message restart.
                                            bonusVisible = false;
                                            bonusTimer = 0;
                                            message = " ";
                                        }
                                    }
                                    // A game ends as soon as either side has 21 points. There is
                                    // no two-point margin, so 21-20 ends it.
                                    if ((pointsB == 21 || pointsA == 21) && gameNumber == 1) {
                                        side = 1;
                                        transitioning = true;
                                    } else if ((pointsB == 21 || pointsA == 21) && gameNumber == 2) {
                                        side = 0;
                                        transitioning = true;
                                    } else if ((pointsB == 21 || pointsA == 21) && gameNumber > 2) {
                                        transitioning = true;
                                    }
                                } else { // a game has been decided
                                    // phaseTimer is 0 on the first tick of this phase and 1 on the
                                    // second, so the win is counted once. For example, winning
                                    // 21-15 in story mode adds (21 - 15) * 3 = 18 to score.
                                    if (phaseTimer == 1) {
                                        if (pointsA == 21) {
                                            winCountA++;
                                            if (singlePlayer) {
                                                bonusGain = pointsA - pointsB;
                                                score += bonusGain * 3;
                                            }
                                            if (winCountA == 2) {
                                                playSound(2);
                                                if (winCountB == 0) {
                                                    score += 100;
                                                }
                                            }
                                            lastGameWon = true;
                                        } else if (pointsB == 21) {
                                            winCountB++;
                                            // A lost story match saves its score at once, passing
                                            // zeros for the other progress values, as the save for
                                            // a completed story also does.
                                            if (winCountB == 2) {
                                                playSound(3);
                                                if (singlePlayer) {
                                                    gameState.pendingScore = score;
                                                    gameState.saveProgress(score, 0, 0, 0, 0, 0, 0, 0,
                                                            maxCharacter, records);
                                                }
                                            }
                                            lastGameWon = false;
                                        }
                                    }
                                    // After 50 ticks, about 3 s of result banner, the match
                                    // continues or ends.
                                    if (++phaseTimer == 50) {
                                        if (pointsA == 21) {
                                            if (winCountA == 2) {
                                                if (singlePlayer) {
                                                    // maxCharacter keeps the highest beaten level. It limits
                                                    // character select and sets the versus difficulty in
                                                    // decideServe.
                                                    if (maxCharacter < level) {
                                                        maxCharacter = level;
                                                    }
                                                    // Story progression: level moves on to the next
                                                    // opponent, and running shows that level's dialogue.
                                                    // Reaching level 5 means all four opponents are
                                                    // beaten, and the win ending follows. When the
                                                    // dialogue closes, handleGameKey calls resetGame to
                                                    // load the new opponent's body and head.
                                                    level++;
                                                    if (level < 5) {
                                                        levelSelect = false;
                                                        running = true;
                                                        // Frees the previous opponent's select picture.
                                                        // level is at least 2 here, so index 0, the hero's
                                                        // picture used by the dialogue, stays.
                                                        if (selectImages[level - 1] != null) {
                                                            selectImages[level - 1] = null;
                                                        }
                                                        // aniOffsets pairs are indexed by character kind k:
                                                        // k * 2 holds the head, 10 + k * 2 the select
                                                        // picture, 20 + k * 2 the body. Image bytes start 4
                                                        // past the stored offset.
                                                        selectImages[level] = Image.createImage(aniData,
                                                                aniOffsets[10 + level * 2] + 4,
                                                                aniOffsets[11 + level * 2]);
                                                    } else {
                                                        playSound(8);
                                                        gameState.pendingScore = score;
                                                        gameState.saveProgress(score, 0, 0, 0, 0, 0, 0, 0, maxCharacter,
                                                                records);
                                                        endingType = 1;
                                                        showScreen(STATE_ENDING);
                                                    }
                                                } else {
                                                    showScreen(STATE_MENU);
                                                }
                                            } else {
                                                nextRound();
                                            }
                                        } else if (pointsB == 21) {
                                            rallyActive = true;
                                            serveTimer = 0;
                                            // The opponent's second game win ends the match: the
                                            // loss ending in story mode, the menu in versus.
                                            if (winCountB == 2) {
                                                if (singlePlayer) {
                                                    endingType = 0;
                                                    showScreen(STATE_ENDING);
                                                } else {
                                                    showScreen(STATE_MENU);
                                                }
                                            } else {
                                                nextRound();
                                            }
                                        }
                                    }
                                }
                                // While a tutorial message or digit entry is up, nothing below
                                // runs, so the shuttle, the serve timer and the sprites freeze.
                                if (!pendingPause && !sequenceActive) {
                                    if (actor1.action != 6 && actor2.action != 6) {
                                        if (rallyActive) {
                                            // frameSkip 2 (bonus case 3) moves the shuttle every
                                            // other tick. bonusTimer still counts every tick.
                                            if (frameCounter % frameSkip == 0) {
                                                moveShuttle();
                                            }
                                            bonusTimer++;
                                        }
                                        // the opponent serves on its own after a short wait
                                        if (pointsA < 21 && pointsB < 21 && !rallyActive && side == 0) {
                                            frameSkip = 1;
                                            // When a saved story exists (unlockedLevels > 0), the
                                            // serve wait counts only after tick 25. 24 counted
                                            // ticks is about 1.4 s.
                                            if (gameState.unlockedLevels <= 0 || frameCounter > 25) {
                                                serveTimer++;
                                            }
                                            if (serveTimer >= 24) {
                                                // Opponent serve: resetRound(1) puts the shuttle in
                                                // the opponent's cell 2. nextRally runs while
                                                // rallyActive is still false, so the gauges do not
                                                // move and the shot lands in the player's cell 4, 5,
                                                // 7 or 8.
                                                resetRound(1);
                                                actor2.action = 2;
                                                nextRally();
                                                inputEnabled = true;
                                                rallyActive = true;
                                                serveTimer = 0;
                                            }
                                        }
                                    }
                                    // During a special the other fighter is hidden.
                                    if (actor1.action == 6) {
                                        actor2.hidden = true;
                                    } else {
                                        actor2.hidden = false;
                                    }
                                    if (actor2.action == 6) {
                                        actor1.hidden = true;
                                    } else {
                                        actor1.hidden = false;
                                    }
                                    sprites.update();
                                }
                            }
                        } else if (state != STATE_LOADING && state != STATE_CONNECTING) {
                            if (state == STATE_STORY && scrollOffset > scrollLimit) {
                                scrollOffset -= 2;
                            } else if (state == STATE_MENU) {
                                // The menu label switches once the slide edges have crossed by
                                // more than 20 px, the midpoint of the slide traced at
                                // slideFromRight.
                                if (scrolling && slideFromRight - slideFromLeft < -20) {
                                    shownMenuItem = menuCursor;
                                }
                            } else if (state == STATE_EXIT && frameCounter > 40) {
                                // The exit screen stays about 2.4 s (40 ticks) before the MIDlet
                                // is destroyed.
                                stopAllSounds();
                                midlet.destroyApp(false);
                                midlet.notifyDestroyed();
                            }
                        } else if (midlet.splash != null) {
                            // During loading, the splash screen is repainted instead while it
                            // still exists.
                            midlet.splash.repaint();
                        }
                    }
                    // advance() returning 1 ends a transition step. Orientation 0 means the
                    // incoming screen has been revealed, so keys are accepted again (ready) and
                    // frameCounter restarts. Any other orientation is the state to load next,
                    // except while STATE_LOADING is already in progress.
                    if (overlay.advance() == 1) {
                        if (overlay.orientation == 0) {
                            if (state == STATE_GAME) {
                                fadingOut = false;
                            }
                            frameCounter = 0;
                            ready = true;
                        } else if (state != STATE_LOADING) {
                            loadScreen(overlay.orientation);
                        }
                    }
                    repaint();
                    if (state != STATE_STORY && state != STATE_HELP) {
                        serviceRepaints();
                    }
                }
            }, 0L, 60L);
        }
        try {
            email = midlet.getAppProperty("email");
        } catch (Exception e) {
            email = "";
        }
        // Vibration counts as supported when microedition.profiles contains "2.0", and in that
        // case it starts switched on.
        vibrateSupported = System.getProperty("microedition.profiles").indexOf("2.0", 0) >= 0;
        vibrationOn = vibrateSupported;
        setFullScreenMode(true);
    }

    /**
     * Draws the screen for state with the static helpers. The options screen also draws over a
     * paused match when optionsOpen is set. The overlay stripes go on top, except during loading,
     * and a 1 px black border goes last.
     */
    public final void paint(Graphics canvasGraphics) {
        g = canvasGraphics;
        // The helpers leave their own clips set, so every paint starts from the full 240x320
        // screen.
        g.setClip(0, 0, 240, 320);
        if (state == STATE_OPTIONS || optionsOpen) {
            drawOptions();
        } else if (state == STATE_GAME) {
            drawGame();
        } else if (state == STATE_SPLASH || state == STATE_TITLE || state == STATE_MENU) {
            drawTitle();
        } else if (state == STATE_LOADING || state == STATE_CONNECTING) {
            drawLoading();
        } else if (state == STATE_SUBMIT_RESULT) {
            drawSubmitResult();
        } else if (state == STATE_ABOUT || state == STATE_HELP || state == STATE_STORY || state == STATE_ENDING) {
            drawList();
        } else if (state == STATE_CHAR_SELECT) {
            drawSelect();
        } else if (state == STATE_MODE_SELECT) {
            drawConfirm(2);
        } else if (state == STATE_HIGHSCORE) {
            drawHighScore();
        } else if (state == STATE_EXIT) {
            drawExit();
        }
        if (state != STATE_LOADING && state != STATE_CONNECTING) {
            overlay.paintStripes(g, mainLogo);
        }
        g.setClip(0, 0, 240, 320);
        g.setColor(0, 0, 0);
        g.drawRect(0, 0, 239, 319);
    }

    public final void showNotify() {
        // Returning from the background unpauses every screen except a match in play. That stays
        // on the pause menu hideNotify opened, unless the story intro (running && singlePlayer) is
        // showing.
        if (state != STATE_GAME || (running && singlePlayer)) {
            paused = false;
        }
        repaint();
    }

    /**
     * Going to the background pauses and opens the pause menu with the curtain already half closed
     * at 120 px. Four paints of 30 px close it, and then the menu appears.
     */
    public final void hideNotify() {
        paused = true;
        pauseState = 1;
        fadingOut = true;
        curtainWidth = 120;
        repaint();
    }

    /**
     * Routes a key to the handler of the current screen. Keys are dropped while ready is false,
     * that is, from showScreen until the overlay transition ends.
     */
    public final void keyPressed(int keyCode) {
        if (ready) {
            int gameAction = 0;
            // Soft keys are tested by raw code, so their game action is not looked up and stays 0.
            if (!isRightSoftKey(keyCode) && !isLeftSoftKey(keyCode))
                gameAction = getGameAction(keyCode);
            if (state == STATE_OPTIONS || optionsOpen) {
                handleOptionsKey(keyCode, gameAction);
            } else if (state == STATE_GAME) {
                handleGameKey(keyCode, gameAction);
            } else if (state == 82) {
                return;
            } else if (state == STATE_SPLASH || state == STATE_TITLE || state == STATE_MENU) {
                handleTitleKey(keyCode, gameAction);
            } else if (state == STATE_HIGHSCORE) {
                // On the high-score screen any key first dismisses an error and shows the stored
                // table. Otherwise the left soft key returns to the menu and the right one opens
                // the name form.
                if (hasError) {
                    hasError = false;
                    records = gameState.recordTable;
                } else if (isLeftSoftKey(keyCode)) {
                    showScreen(STATE_MENU);
                    scrolling = true;
                } else if (isRightSoftKey(keyCode)) {
                    midlet.display.setCurrent(midlet.nameForm);
                }
            } else if (state == STATE_SUBMIT_RESULT) {
                hasError = false;
                showScreen(STATE_MENU);
                scrolling = true;
            } else if (state == STATE_ABOUT || state == STATE_HELP || state == STATE_STORY
                    || state == STATE_ENDING) {
                handleListKey(keyCode, gameAction);
            } else if (state == STATE_CHAR_SELECT) {
                handleSelectKey(keyCode, gameAction);
            } else if (state == STATE_MODE_SELECT) {
                // On mode select the left soft key starts a plain match and the right soft key a
                // tutorialMode match. Other keys are ignored.
                if (isLeftSoftKey(keyCode)) {
                    tutorialMode = false;
                } else if (isRightSoftKey(keyCode)) {
                    tutorialMode = true;
                } else {
                    return;
                }
                showScreen(STATE_GAME);
            }
        }
    }

    public final void keyRepeated(int keyCode) {
        getGameAction(keyCode);
    }

    public final void keyReleased(int keyCode) {
        getGameAction(keyCode);
    }

    /**
     * Opponent AI. The timer calls it on every tick the shuttle is in range, so each tick is a
     * fresh roll. randomValue is 1..100; limit1 is the chance in percent of chasing a normal shot
     * and limit2 of countering a smash. Story mode gets harder by level: level 1 gives 51 and 28,
     * level 4 gives 90 and 52.
     */
    public final void decideServe() {
        int randomValue = Math.abs(randGen.nextInt() % 100) + 1;
        int limit1 = 0;
        int limit2 = 0;
        if (tutorialMode) {
            limit1 = 75;
            // When the player's cell, heroCell, is in the right column (cells 3, 6, 9), limit2 is 0
            // and the opponent never counters the smash.
            limit2 = smashActive && heroCell % 3 == 0 ? 0 : 50;
        } else if (extraServe) {
            // Right after a serve (extraServe) the opponent chases with limit1 99. limit2 stays 0
            // there, so there is no smash counter.
            limit1 = 99;
        } else if (singlePlayer) {
            limit1 = 38 + level * 13;
            limit2 = smashActive && heroCell % 3 == 0 ? 0 : 20 + level * 8;
        } else {
            // In versus mode, smashes get easier to land on the opponent as maxCharacter grows. For
            // example, maxCharacter 2 gives limit2 50.
            limit1 = 65;
            limit2 = smashActive && heroCell % 3 == 0 ? 0 : 70 - maxCharacter * 10;
        }
        if (!smashActive) {
            // the opponent moves to the landing cell and swings when the shuttle is close
            if (randomValue <= limit1 && shuttleVelX != 0 && shuttleVelY != 0) {
                if (enemyTarget != cellB) {
                    enemyTarget = cellB;
                    updateEnemyPos();
                }
                // The swing starts only once enemyCell, enemyTarget and cellB agree and the shuttle is
                // inside the strike window. That window is x 350..369 for landingColumn 1, 290..309 for
                // landingColumn 2, and 246..264 for landingColumn 3.
                if (enemyCell == enemyTarget && enemyCell == cellB) {
                    actor2.hitPending = 0;
                    if ((shuttleX >= 410 - landingColumn * 60 && shuttleX < 430 - landingColumn * 60 && (landingColumn == 1 || landingColumn == 2))
                            || (shuttleX >= 246 && shuttleX <= 264 && landingColumn == 3)) {
                        // Right-column cells use swing action 4 and the others action 3, the same
                        // rule moveHero uses for the player.
                        if (enemyTarget % 3 == 0) {
                            actor2.action = 4;
                            return;
                        }
                        actor2.action = 3;
                        return;
                    }
                }
            }
        } else if (randomValue <= limit2 && enemyCell == enemyTarget) {
            // Smash counter: the opponent jumps straight to the landing cell. Inside x 336..369
            // (landingColumn 1) or 276..309 (landingColumn 2) it takes the counter pose (action 5) unless it
            // stands in the right column. The sound plays in either case. landingColumn 3 has no
            // counter window here.
            enemyTarget = cellB;
            updateEnemyPos();
            if (shuttleX >= 396 - landingColumn * 60 && shuttleX < 430 - landingColumn * 60 && (landingColumn == 1 || landingColumn == 2)) {
                if (enemyCell % 3 != 0) {
                    actor2.action = 5;
                }
                playSound(6);
            }
            actor2.hitPending = 0;
        }
    }

    /**
     * Puts both fighters at their home spots and the shuttle with the server. Mode 0 gives the
     * player the serve (shuttle at 160,192, side 1, cellA 5); mode 1 gives it to the opponent
     * (330,132, side 0, cellB 2). The serve's nextRally then starts from these cells: cell 5 gives
     * start x 170 and y 180, cell 2 gives x 320 and y 120.
     */
    public final void resetRound(int mode) {
        actor1.setPosition(105, 145);
        actor2.setPosition(303, 85);
        if (mode == 0) {
            shuttleX = 160;
            shuttleY = 192;
            heroTarget = 5;
            heroCell = 5;
            enemyTarget = 2;
            enemyCell = 2;
            cellA = 5;
            cellB = 0;
            side = 1;
            actor1.action = 1;
            actor2.action = 0;
        } else {
            shuttleX = 330;
            shuttleY = 132;
            heroTarget = 5;
            heroCell = 5;
            enemyTarget = 2;
            enemyCell = 2;
            cellA = 0;
            cellB = 2;
            side = 0;
            actor2.action = 1;
            actor1.action = 0;
        }
        frameX = 0;
        frameY = 0;
        ballTransform = 5;
        actor1.setVelocity(0, 0);
        actor2.setVelocity(0, 0);
    }

    /**
     * Moves the shuttle one step. A normal shot follows a parabola toward floorY, and once it lies
     * on the floor past limitX, the receiving side loses the point after 12 still ticks. A smash
     * flies straight and lands on reaching limitX. A point resets the round unless it made 21,
     * which leaves the end phase to the timer.
     */
    public final void moveShuttle() {
        if (rallyActive) {
            if (!smashActive) {
                // shuttleY is screen y. Subtracting shuttleVelY moves the shuttle up while shuttleVelY is positive
                // and down once it turns negative.
                shuttleY -= shuttleVelY;
                shuttleVelY--;
                // The shadow drifts 2 px per tick for each row the shot crosses: down the screen
                // when the landing row is larger than the hitter's row, up when it is smaller.
                if (landingRow - hitterRow == -2) {
                    shadowY -= 4;
                } else if (landingRow - hitterRow == -1) {
                    shadowY -= 2;
                } else if (landingRow - hitterRow == 1) {
                    shadowY += 2;
                } else if (landingRow - hitterRow == 2) {
                    shadowY += 4;
                }
                // Shuttle heading to the player. Example: the opponent hits from cell 2 to player
                // cell 5, so the start is (320, 120), velX 5, velY 13 and floorY 200. After 32
                // ticks y = 120 - (416 - 496) = 200 and x = 160, inside limitX 230, so it lands. x
                // crossed the player's window 170..195 on ticks 25..30.
                if (side != 0) {
                    shuttleX -= shuttleVelX;
                    if (shuttleVelY == 0) {
                        frameX = 0;
                        frameY = 0;
                        ballTransform = 2;
                    } else if (shuttleVelY > 0) {
                        frameX = 2;
                        frameY = 0;
                        ballTransform = 1;
                    } else if (shuttleVelY < 0) {
                        if (cellA % 3 == 0) {
                            frameX = 0;
                            frameY = 0;
                            ballTransform = 5;
                        } else {
                            frameX = 2;
                            frameY = 0;
                            ballTransform = 0;
                        }
                    }
                    // No landing until the shuttle is at floor level and has come down past
                    // limitX.
                    if (shuttleY < floorY || shuttleX > limitX) {
                        return;
                    }
                    // landedTicks counts landed ticks in which the receiver stands still. Early
                    // returns do not clear it, so the count builds across ticks. The point is
                    // awarded after 12 such ticks, about 0.7 s at 60 ms.
                    if (actor1.velX == 0 && actor1.velY == 0) {
                        landedTicks++;
                    }
                    // Once landed, the velocities are zeroed and y is pinned to floorY, so each
                    // later tick reaches this code again and adds to landedTicks.
                    shuttleVelY = 0;
                    shuttleVelX = 0;
                    shuttleY = floorY;
                    frameX = 0;
                    frameY = 0;
                    ballTransform = 2;
                    // In tutorialMode, tutorial step 5 moves on to the closing message at the first
                    // landing.
                    if (tutorialMode && messageStep == 5) {
                        messageStep = 6;
                        pendingPause = true;
                        showMessage = true;
                    }
                    if (landedTicks < 12) {
                        return;
                    }
                    refereeFlashB = true;
                    pointsB++;
                    playSound(4);
                    rallyActive = false;
                    if (pointsB != 21) {
                        resetRound(1);
                    }
                } else {
                    shuttleX += shuttleVelX;
                    if (shuttleVelY == 0) {
                        frameX = 0;
                        frameY = 0;
                        ballTransform = 0;
                    } else if (shuttleVelY > 0) {
                        frameX = 2;
                        frameY = 0;
                        ballTransform = 3;
                    } else if (shuttleVelY < 0) {
                        if (cellB % 3 == 0) {
                            frameX = 0;
                            frameY = 0;
                            ballTransform = 5;
                        } else {
                            frameX = 2;
                            frameY = 0;
                            ballTransform = 2;
                        }
                    }
                    if (shuttleY < floorY || shuttleX < limitX) {
                        return;
                    }
                    if (actor2.velX == 0 && actor2.velY == 0) {
                        landedTicks++;
                    }
                    shuttleVelY = 0;
                    shuttleVelX = 0;
                    shuttleY = floorY;
                    // Once the shuttle is down on the opponent's side, player keys are ignored
                    // until the point is awarded.
                    inputEnabled = false;
                    frameX = 0;
                    frameY = 0;
                    ballTransform = 0;
                    if (tutorialMode && messageStep == 5) {
                        messageStep = 6;
                        pendingPause = true;
                        showMessage = true;
                    }
                    if (landedTicks < 12) {
                        return;
                    }
                    refereeFlashA = true;
                    pointsA++;
                    playSound(4);
                    rallyActive = false;
                    if (pointsA != 21) {
                        resetRound(0);
                    }
                    inputEnabled = true;
                }
            } else {
                // smash: the shuttle flies straight
                if (side == 0) {
                    // Player smash heading to the opponent. For landingColumn 1, velX 42 takes x
                    // from 170 through 212, 254, 296 and 338 to limitX 380 on the fifth tick.
                    shuttleX += shuttleVelX;
                    shuttleY += shuttleVelY;
                    frameX = 2;
                    frameY = 0;
                    ballTransform = 2;
                    if (shuttleX < limitX) {
                        return;
                    }
                    if (actor2.velX == 0 && actor2.velY == 0) {
                        landedTicks++;
                    }
                    shuttleVelY = 0;
                    shuttleVelX = 0;
                    shuttleY = floorY;
                    inputEnabled = false;
                    frameX = 0;
                    frameY = 0;
                    ballTransform = 0;
                    if (landedTicks < 12) {
                        return;
                    }
                    refereeFlashA = true;
                    pointsA++;
                    playSound(4);
                    rallyActive = false;
                    smashActive = false;
                    if (pointsA != 21) {
                        resetRound(0);
                    }
                    inputEnabled = true;
                } else {
                    // Opponent smash heading to the player. It starts at x 320, so its first step,
                    // to 278, 290 or 302 by landingColumn, is already inside the counter window
                    // below.
                    shuttleX -= shuttleVelX;
                    shuttleY += shuttleVelY;
                    frameX = 2;
                    frameY = 0;
                    ballTransform = 0;
                    // the player may counter the opponent's smash by keying a sequence
                    if (shuttleX >= 268 && shuttleX <= 400) {
                        inputEnabled = true;
                        for (int i = 0; i < targetLength; i++) {
                            targets[i] = Math.abs(randGen.nextInt() % 9) + 1;
                        }
                        sequenceActive = true;
                        counterSequence = true;
                        if (tutorialMode && messageStep < 3) {
                            messageStep = 3;
                            pendingPause = true;
                            showMessage = true;
                        }
                    }
                    if (shuttleX > limitX) {
                        return;
                    }
                    if (actor1.velX == 0 && actor1.velY == 0) {
                        landedTicks++;
                    }
                    shuttleVelY = 0;
                    shuttleVelX = 0;
                    shuttleY = floorY;
                    frameX = 0;
                    frameY = 0;
                    ballTransform = 2;
                    if (tutorialMode && messageStep == 5) {
                        messageStep = 6;
                        pendingPause = true;
                        showMessage = true;
                    }
                    if (landedTicks < 12) {
                        return;
                    }
                    refereeFlashB = true;
                    pointsB++;
                    playSound(4);
                    rallyActive = false;
                    smashActive = false;
                    if (pointsB != 21) {
                        resetRound(1);
                    }
                }
            }
            // Reached only when a point was just awarded, since every other landing path returns
            // earlier. The next rally counts still ticks from zero.
            landedTicks = 0;
        }
    }

    /**
     * Launches the next shot: flips side, raises the hitter's gauge during a rally, picks the
     * landing cell on the receiver's side, and derives the start point, velocities, floorY and
     * limitX. It is called for serves, successful returns, counters and failed specials.
     */
    public static void nextRally() {
        side = 1 - side;
        int startX;
        if (side == 0) {
            int randomValue;
            if (rallyActive) {
                // The player's gauge climbs by one per return up to 10. From 10 it reaches 11 only
                // on a return from outside the net column, and never during a smash or counter.
                if (powerA <= 10 && (powerA != 10 || cellA % 3 != 0) && !smashActive && !counterSequence) {
                    powerA++;
                }
                // A gauge of 11 turns this shot into a smash (smashActive).
                if (powerA == 11) {
                    smashActive = true;
                }
                // A smash aims at the cell the opponent occupies, unless that cell is in the net
                // column. Then it draws cells 1..9 until one lies outside that column.
                if (smashActive) {
                    if (enemyCell % 3 != 0) {
                        randomValue = enemyCell;
                    } else {
                        do {
                            randomValue = Math.abs(randGen.nextInt() % 9) + 1;
                        } while (randomValue % 3 == 0);
                    }
                } else {
                    randomValue = Math.abs(randGen.nextInt() % 9) + 1;
                }
            } else {
                // A serve, made before the rally is active, lands in cell 1 or 2 on the opponent's
                // side.
                randomValue = Math.abs(randGen.nextInt() % 2) + 1;
            }
            cellB = randomValue;
            if (!smashActive) {
                // Cells 1..9 are numbered row by row like the keypad. hitterColumn becomes the hitter's
                // column + 1 and hitterRow its row + 1: cell 5 gives 2 and 2, cell 7 gives 1 and 3.
                // Smashes always start from hitterColumn 2, hitterRow 1.
                hitterColumn = (cellA + 2) % 3 + 1;
                hitterRow = (cellA - 1) / 3 + 1;
            } else {
                hitterColumn = 2;
                hitterRow = 1;
            }
            // landingColumn and landingRow are the same column + 1 and row + 1, taken from the landing
            // cell.
            landingColumn = (cellB + 2) % 3 + 1;
            landingRow = (cellB - 1) / 3 + 1;
            // flightLength lies in 2..6 because both terms are 1..3. For example, hitterColumn 1 with
            // landingColumn 1 gives 6. It sets the horizontal speed below.
            flightLength = 8 - hitterColumn - landingColumn;
            // limitX is the x the shuttle must pass on the opponent's side before it can land. It
            // depends on the hitter's row: 238, 248, or for row 3 either 248 (flightLength 2) or 270.
            if (hitterRow == 1) {
                limitX = 238;
            } else if (hitterRow == 2) {
                limitX = 248;
            } else if (hitterRow == 3) {
                limitX = flightLength == 2 ? 248 : 270;
            }
            // The start x is in front of the player: 110, 170 or 230 for hitterColumn 1..3.
            startX = 50 + hitterColumn * 60;
        } else {
            if (rallyActive) {
                int randomValue;
                // Same gauge rule for the opponent, except that there is no smashActive or
                // counterSequence condition here.
                if (powerB <= 10 && (powerB != 10 || cellB % 3 != 0)) {
                    powerB++;
                }
                if (powerB == 11) {
                    smashActive = true;
                }
                if (smashActive) {
                    if (heroCell % 3 != 0) {
                        randomValue = heroCell;
                    } else {
                        do {
                            randomValue = Math.abs(randGen.nextInt() % 9) + 1;
                        } while (randomValue % 3 == 0);
                    }
                } else if (!tutorialMode) {
                    randomValue = Math.abs(randGen.nextInt() % 9) + 1;
                } else {
                    randomValue = 5;
                }
                cellA = randomValue;
            } else {
                // An opponent serve lands in cell 4, 5, 7 or 8: the draw gives 4..8, and 6 becomes
                // 5.
                cellA = Math.abs(randGen.nextInt() % 5) + 4;
                if (cellA == 6) {
                    cellA = 5;
                }
            }
            if (!smashActive) {
                hitterColumn = (cellB + 2) % 3 + 1;
                hitterRow = (cellB - 1) / 3 + 1;
            } else {
                hitterColumn = 2;
                hitterRow = 1;
            }
            landingColumn = (cellA + 2) % 3 + 1;
            landingRow = (cellA - 1) / 3 + 1;
            flightLength = 8 - hitterColumn - landingColumn;
            // limitX for the leftward flight is 230. For hitter row 3 it is 240, 220 or 235,
            // depending on flightLength.
            if (hitterRow == 1 || hitterRow == 2) {
                limitX = 230;
            } else if (hitterRow == 3) {
                limitX = flightLength == 2 ? 240 : flightLength == 4 ? 220 : 235;
            }
            // The start x is on the opponent's side: 380, 320 or 260 for hitterColumn 1..3.
            startX = 440 - hitterColumn * 60;
        }
        shuttleX = startX;
        // The start height in screen y is 120, 180 or 240 for hitterRow 1..3.
        shuttleY = 60 + hitterRow * 60;
        if (!smashActive) {
            landingRowIndex = landingRow - 1;
            // Normal flight. shuttleVelY is the upward speed and moveShuttle lowers it by one per tick,
            // so the shuttle rises and then falls. The same row for hitter and target gives shuttleVelY
            // 15. shuttleVelX is 2 * flightLength - 3, i.e. 1..9 px per tick sideways.
            shuttleVelY = 15 - (landingRowIndex - (hitterRow - 1)) * 2;
            shuttleVelX = flightLength * 2 - 3;
            // floorY is the landing y for the target row: 140, 200 or 260. shadowY is where the shadow
            // starts.
            floorY = 140 + landingRowIndex * 60;
            shadowY = 90 + hitterRow * 60;
        } else {
            landingRowIndex = landingRow - 1;
            // A smash flies in a straight line. It falls at 4, 16 or 28 px per tick by target row
            // and moves sideways at 42, 30 or 18 px by target column. limitX becomes the exact x
            // of the receiver's column, for example 380 on the opponent's side or 110 on the
            // player's side for landingColumn 1.
            shuttleVelY = 4 + landingRowIndex * 12;
            shuttleVelX = 54 - landingColumn * 12;
            limitX = side == 0 ? 440 - landingColumn * 60 : 50 + landingColumn * 60;
            floorY = 140 + landingRowIndex * 60;
        }
    }

    /**
     * Prepares the next story level after its dialogue. It swaps the opponent's body, head and
     * effect images for those of level, then resets match state as startMatch does. Unlike
     * startMatch it keeps the score, adds one digit to both sequences and saves progress with the
     * new level.
     */
    private void resetGame() {
        fadingOut = false;
        transitioning = false;
        phaseTimer = 0;
        frameCounter = 0;
        cameraOffset = 22;
        // Frees the previous opponent's images (index level - 1 and that kind's effects) before
        // cutting the new ones from aniData, so the previous opponent's images are no longer held.
        try {
            if (bodyImages[level - 1] != null) bodyImages[level - 1] = null;
            if (headImages[level - 1] != null) headImages[level - 1] = null;
            if (level == 2) {
                if (kind1Effect != null) kind1Effect = null;
            } else if (level == 3) {
                if (kind2EffectA != null) kind2EffectA = null;
                if (kind2EffectB != null) kind2EffectB = null;
            }
            bodyImages[level] = Image.createImage(aniData, aniOffsets[20 + level * 2] + 4, aniOffsets[21 + level * 2]);
            headImages[level] = Image.createImage(aniData, aniOffsets[level * 2] + 4, aniOffsets[1 + level * 2]);
            if (level == 1) {
                kind1Effect = Image.createImage(aniData, aniOffsets[42] + 4, aniOffsets[43]);
            } else if (level == 2) {
                kind2EffectA = Image.createImage(aniData, aniOffsets[44] + 4, aniOffsets[45]);
                kind2EffectB = Image.createImage(aniData, aniOffsets[30] + 4, aniOffsets[31]);
            } else if (level == 4) {
                kind4EffectA = Image.createImage(aniData, aniOffsets[46] + 4, aniOffsets[47]);
                kind4EffectB = Image.createImage(aniData, aniOffsets[34] + 4, aniOffsets[35]);
            }
        } catch (Exception e) {
            System.out.println("Next game: " + e);
        }
        try {
            actor2.setKind(level);
            actor2.setPosition(303 - cameraOffset, 85);
        } catch (Exception ex) {}
        resetRound(0);
        landedTicks = 0;
        flashCountA = 0;
        flashCountB = 0;
        serveTimer = 0;
        frameX = 0;
        frameY = 0;
        ballTransform = 5;
        inputEnabled = true;
        rallyActive = false;
        smashActive = false;
        counterSequence = false;
        actor1.action = 1;
        // Each new level raises the player's style by one; startMatch had set it to level.
        actor1.style++;
        frameSkip = 1;
        powerA = 0;
        powerB = 0;
        bonusVisible = false;
        sequenceActive = false;
        currentTarget = 0;
        // Sequences lengthen by one digit per level: entering level 2 after level 1 gives lengths
        // 6 and 7.
        sequenceLength++;
        digits = new int[sequenceLength];
        targetLength++;
        targets = new int[targetLength];
        sequenceHit = false;
        sequenceTimer = 0;
        bonusTimer = 0;
        message = " ";
        screenBlack = true;
        flashStripes = false;
        blinkScreen = false;
        deltaY = 0;
        deltaX = 0;
        targetRow = 0;
        curRow = 0;
        targetCol = 0;
        curCol = 0;
        gameNumber = 1;
        phaseTimer = 0;
        lastGameWon = false;
        transitioning = false;
        winCountB = 0;
        winCountA = 0;
        pointsA = 0;
        pointsB = 0;
        paused = false;
        optionsOpen = false;
        frameCounter = 0;
        // Saves score, level and the cleared match values, so a later startMatch can resume from
        // this level.
        playSound(1);
        gameState.pendingScore = score;
        gameState.saveProgress(score, score, level, pointsA, pointsB, gameNumber, winCountA, winCountB,
                maxCharacter, records);
    }

    /**
     * Starts the next game of a match: the opponent serves game 2 and the player serves game 3.
     * Points, bonus and digit entry are reset, but the gauges and sequence lengths carry over.
     * frameCounter 25 skips the game-number half of the start banner and leaves 25 ticks before
     * play.
     */
    public final void nextRound() {
        gameNumber++;
        transitioning = false;
        smashActive = false;
        if (gameNumber == 2) {
            resetRound(1);
        } else if (gameNumber == 3) {
            resetRound(0);
        }
        landedTicks = 0;
        flashCountA = 0;
        flashCountB = 0;
        serveTimer = 0;
        frameX = 0;
        frameY = 0;
        ballTransform = 5;
        inputEnabled = true;
        rallyActive = false;
        // The camera starts on the serving side: 330 - 120 = 210 for the opponent's serve, 160 -
        // 120 = 40 for the player's.
        cameraOffset = shuttleX - 120;
        frameSkip = 1;
        bonusVisible = false;
        sequenceActive = false;
        message = " ";
        sequenceHit = false;
        sequenceTimer = 0;
        bonusTimer = 0;
        screenBlack = true;
        flashStripes = false;
        blinkScreen = false;
        phaseTimer = 0;
        frameCounter = 25;
        pointsA = 0;
        pointsB = 0;
    }

    /**
     * Resets everything for a new match. loadResources calls it once the play images are loaded,
     * and handleGameKey calls it again after the tutorial. The order matters: resetRound(0) runs
     * before cameraOffset is taken from shuttleX, and a resumed story match may call resetRound(1)
     * afterwards.
     */
    private void startMatch() {
        pauseState = 0;
        // Pause menu entries in the order handleGameKey acts on them: resume, back to menu,
        // options, exit.
        options = new String[]{
            strings[5], strings[53], strings[16], strings[21]
        };
        stopAllSounds();
        System.gc();
        // fadingOut set here keeps the start banner hidden until the overlay transition ends and
        // the timer clears it.
        fadingOut = true;
        landedTicks = 0;
        flashCountA = 0;
        flashCountB = 0;
        serveTimer = 0;
        frameX = 0;
        frameY = 0;
        ballTransform = 5;
        resetRound(0);
        inputEnabled = true;
        rallyActive = false;
        smashActive = false;
        counterSequence = false;
        cameraOffset = shuttleX - 120;
        frameSkip = 1;
        powerA = 0;
        powerB = 0;
        bonusVisible = false;
        sequenceActive = false;
        message = " ";
        currentTarget = 0;
        bonusGain = 0;
        score = 0;
        gameNumber = 1;
        winCountA = 0;
        winCountB = 0;
        pointsA = 0;
        pointsB = 0;
        frameCounter = 0;
        running = true;
        slideActive = false;
        slideStep = 0;
        // The first return after the opening serve uses decideServe's extraServe rate.
        extraServe = true;
        if (tutorialMode) {
            showMessage = false;
            messageStep = 0;
            // tutorialMode starts the gauges at 10 and 9, so the player's special can come after
            // one return.
            powerA = 10;
            powerB = 9;
        }
        if (singlePlayer) {
            // resume a saved story match
            if (gameState.unlockedLevels > 0) {
                // Resumes a saved story match. Score, points, game and wins come from the gameState
                // fields, and running false skips the intro dialog. Game 2 is served by the
                // opponent, as in nextRound.
                score = gameState.savedScore;
                pointsA = gameState.savedP1;
                pointsB = gameState.savedP2;
                gameNumber = gameState.savedRound;
                if (gameNumber == 2) {
                    actor1.action = 0;
                    resetRound(1);
                }
                winCountA = gameState.savedWinsA;
                winCountB = gameState.savedWinsB;
                running = false;
            }
            // Story sequences grow with level: level 1 asks for 5 digits for a special and 6 for a
            // counter.
            sequenceLength = level + 4;
            targetLength = level + 5;
            actor1.style = level;
        } else {
            // Versus uses fixed lengths of 6 and 7. The player's style comes from savedDifficulty,
            // raised by one when it is below 4.
            sequenceLength = 6;
            targetLength = 7;
            if (gameState.savedDifficulty < 4) {
                actor1.style = gameState.savedDifficulty + 1;
            } else {
                actor1.style = gameState.savedDifficulty;
            }
            actor2.style = 3;
        }
        digits = new int[sequenceLength];
        targets = new int[targetLength];
        deltaY = 0;
        deltaX = 0;
        targetRow = 0;
        curRow = 0;
        targetCol = 0;
        curCol = 0;
        sequenceHit = false;
        sequenceTimer = 0;
        bonusTimer = 0;
        phaseTimer = 0;
        screenBlack = true;
        flashStripes = false;
        blinkScreen = false;
        lastGameWon = false;
        transitioning = false;
        paused = false;
        optionsOpen = false;
        playSound(1);
    }

    /**
     * Fills textLines for the about, story, ending and help screens; other screens keep the
     * previous text. drawList treats the line after an empty string as a heading.
     */
    private void loadText(int screen) {
        if (screen == STATE_ABOUT) {
            textLines = new String[]{
                "", "Developed by:", "Sample Studio", "www.studio.example"
            };
        } else if (screen == STATE_STORY) {
            textLines = new String[]{
                "Soon after Kung", "Fu was brought", "into the mainstream,", "sports have been meshed", "with martial arts. Lin", "Done, embodied with", "darkness, sought for", "supremacy and has taken", "over the World Cup",
                "Badminton. He turned", "the World Cup Badminton", "into a reign of chaos.", "Many have been injured", "during the tournament.",
                "  ",
                "The young and virtuous", "Max Morales feels the", "abused tournament should", "be ended. He hones his",
                "skills, in hopes to", "stop the evil doer.",
                "Entering the tournament", "means he has to fight",
                "his", "way through Lin Done's", "followers before reaching",
                "him. Is he able to", "counter smash?"
            };
        } else if (screen == STATE_ENDING) {
            // endingType 0 is the loss ending, set when the opponent wins the story match; 1 is
            // the win after level 4.
            if (endingType == 0) {
                textLines = new String[]{
                    "How can it be? I", "won't give up!", "I'll win next time."
                };
            } else if (endingType == 1) {
                textLines = new String[]{
                    "Winning isn't", "everything, but", "playing fairly",
                    "is what counts."
                };
            }
        } else if (screen == STATE_HELP) {
            textLines = new String[]{
                "Instruction: ", "Keypad 5 to serve.",
                "Keypad 1-9 to reach the", "shuttlecock and return it.", " ",
                "Key in the given sequence", "- to execute the special",
                "attack when the power", "gauge is full / to return",
                "opponent's special attack.", " ",
                "Return the opponent", "attack to grab the bonus", "item.", " ", "To win the match, the",
                "player has to win 2", "games. Match point is 21."
            };
        }
    }

    /**
     * Sleeps the calling thread; an interruption just ends the wait early.
     */
    public static void stallThread(int time) {
        try {
            Thread.sleep(time);
        } catch (Exception e) {}
    }

    private static boolean isLeftSoftKey(int keyCode) {
        return keyCode == -7;
    }

    private static boolean isRightSoftKey(int keyCode) {
        return keyCode == -6;
    }

    /**
     * heroCell is the cell being left and heroTarget the destination. The velocity is 15 px per column
     * or row step, e.g. cell 1 to cell 9 gives (30, 30).
     */
    private void updateHeroPos() {
        curCol = (heroCell - 1) % 3;
        curRow = (heroCell - 1) / 3;
        targetCol = (heroTarget - 1) % 3;
        targetRow = (heroTarget - 1) / 3;
        deltaX = (targetCol - curCol) * 15;
        deltaY = (targetRow - curRow) * 15;
        actor1.setVelocity(deltaX, deltaY);
    }

    /**
     * Opponent counterpart of updateHeroPos with the x step mirrored, since the opponent's column
     * 1 is its rightmost. Moving from cell 1 to cell 3 gives (-30, 0), toward the net.
     */
    private void updateEnemyPos() {
        curCol = (enemyCell - 1) % 3;
        curRow = (enemyCell - 1) / 3;
        targetCol = (enemyTarget - 1) % 3;
        targetRow = (enemyTarget - 1) / 3;
        deltaX = (curCol - targetCol) * 15;
        deltaY = (targetRow - curRow) * 15;
        actor2.setVelocity(deltaX, deltaY);
    }

    /**
     * Loads the next screen on a new thread so the timer keeps painting. Game and title show the
     * loading screen, network screens the connecting screen, and anything else stays in
     * STATE_BUSY. The final state is set at the end of loadResources.
     */
    public final void loadScreen(final int next) {
        paused = true;
        state = STATE_BUSY;
        paused = false;
        if (next == STATE_GAME || next == STATE_TITLE) {
            state = STATE_LOADING;
        } else if (next == STATE_SUBMIT || next == STATE_SUBMIT_RESULT) {
            state = STATE_CONNECTING;
        }
        new Thread() {
            public int nextState = next;

            public final void run() {
                try {
                    // Every image is dropped first, so each branch below and loadResources must
                    // load everything the next screen needs.
                    releaseImages();
                    if (nextState == STATE_GAME) {
                        try {
                            // Fresh arrays for each game. Only the kinds in play are filled; the
                            // rest stay null.
                            selectImages = new Image[5];
                            bodyImages = new Image[5];
                            headImages = new Image[5];
                            shadowImage = Image.createImage("/shadow.i");
                            // Story mode loads the hero (kind 0) and the current level's opponent;
                            // versus loads heroType and enemyType.
                            if (singlePlayer) {
                                selectImages[0] = Image.createImage(aniData, aniOffsets[10] + 4, aniOffsets[11]);
                                bodyImages[0] = Image.createImage(aniData, aniOffsets[20] + 4, aniOffsets[21]);
                                headImages[0] = Image.createImage(aniData, aniOffsets[0] + 4, aniOffsets[1]);
                                selectImages[level] = Image.createImage(aniData, aniOffsets[10 + level * 2] + 4, aniOffsets[11 + level * 2]);
                                bodyImages[level] = Image.createImage(aniData, aniOffsets[20 + level * 2] + 4, aniOffsets[21 + level * 2]);
                                headImages[level] = Image.createImage(aniData, aniOffsets[level * 2] + 4, aniOffsets[1 + level * 2]);
                                commonEffectA = Image.createImage(aniData, aniOffsets[40] + 4, aniOffsets[41]);
                                commonEffectB = Image.createImage(aniData, aniOffsets[32] + 4, aniOffsets[33]);
                                if (level == 1) {
                                    kind1Effect = Image.createImage(aniData, aniOffsets[42] + 4, aniOffsets[43]);
                                } else if (level == 2) {
                                    kind2EffectA = Image.createImage(aniData, aniOffsets[44] + 4, aniOffsets[45]);
                                    kind2EffectB = Image.createImage(aniData, aniOffsets[30] + 4, aniOffsets[31]);
                                } else if (level == 4) {
                                    kind4EffectA = Image.createImage(aniData, aniOffsets[46] + 4, aniOffsets[47]);
                                    kind4EffectB = Image.createImage(aniData, aniOffsets[34] + 4, aniOffsets[35]);
                                }
                            } else { // versus match
                                selectImages[heroType] = Image.createImage(aniData, aniOffsets[10 + heroType * 2] + 4, aniOffsets[11 + heroType * 2]);
                                bodyImages[heroType] = Image.createImage(aniData, aniOffsets[20 + heroType * 2] + 4, aniOffsets[21 + heroType * 2]);
                                headImages[heroType] = Image.createImage(aniData, aniOffsets[heroType * 2] + 4, aniOffsets[1 + heroType * 2]);
                                selectImages[enemyType] = Image.createImage(aniData, aniOffsets[10 + enemyType * 2] + 4, aniOffsets[11 + enemyType * 2]);
                                bodyImages[enemyType] = Image.createImage(aniData, aniOffsets[20 + enemyType * 2] + 4, aniOffsets[21 + enemyType * 2]);
                                headImages[enemyType] = Image.createImage(aniData, aniOffsets[enemyType * 2] + 4, aniOffsets[1 + enemyType * 2]);
                                commonEffectA = Image.createImage(aniData, aniOffsets[40] + 4, aniOffsets[41]);
                                commonEffectB = Image.createImage(aniData, aniOffsets[32] + 4, aniOffsets[33]);
                                // Effect images are loaded for every kind among heroType and
                                // enemyType.
                                if (heroType == 1 || enemyType == 1) {
                                    kind1Effect = Image.createImage(aniData, aniOffsets[42] + 4, aniOffsets[43]);
                                }
                                if (heroType == 2 || enemyType == 2) {
                                    kind2EffectA = Image.createImage(aniData, aniOffsets[44] + 4, aniOffsets[45]);
                                    kind2EffectB = Image.createImage(aniData, aniOffsets[30] + 4, aniOffsets[31]);
                                }
                                if (heroType == 4 || enemyType == 4) {
                                    kind4EffectA = Image.createImage(aniData, aniOffsets[46] + 4, aniOffsets[47]);
                                    kind4EffectB = Image.createImage(aniData, aniOffsets[34] + 4, aniOffsets[35]);
                                }
                            }
                        } catch (Exception exception) {
                            System.out.println("in game graphics: " + exception);
                        }
                        // A new sprite group for each game, but the fighters are created only once
                        // and then re-added, placed at their home x minus cameraOffset.
                        sprites = new SpriteGroup();
                        if (actor1 == null) {
                            actor1 = new Fighter(0, 0, 240, 320, 1, 0);
                        }
                        actor1.setPosition(105 - cameraOffset, 145);
                        try {
                            if (singlePlayer) {
                                actor1.setKind(0);
                            } else {
                                actor1.setKind(heroType);
                            }
                        } catch (Exception exception) {
                            System.out.println("hero init" + exception);
                        }
                        sprites.add(actor1);
                        if (actor2 == null) {
                            actor2 = new Fighter(0, 0, 240, 320, 1, 1);
                        }
                        actor2.setPosition(303 - cameraOffset, 85);
                        try {
                            if (singlePlayer) {
                                actor2.setKind(level);
                            } else {
                                actor2.setKind(enemyType);
                            }
                        } catch (Exception exception) {
                            System.out.println("Enemy init" + exception);
                        }
                        sprites.add(actor2);
                        // Holds the loading screen for a second before loadResources runs.
                        stallThread(1000);
                    } else if (nextState == STATE_SUBMIT) {
                        try {
                            // Submitting the pending score fetches the table. On success the
                            // pending score is cleared and progress is saved with totals[1] as the
                            // score. Either way the next screen is the high-score screen.
                            records = gameState.fetchRecords(gameState.pendingScore, 5);
                            if (records[0][0].equals("true")) {
                                hasError = false;
                                gameState.pendingScore = 0;
                                gameState.saveProgress(gameState.totals[1], 0, level, pointsA, pointsB, gameNumber,
                                        winCountA, winCountB, maxCharacter, records);
                            } else {
                                hasError = true;
                                errorText = records[0][1];
                            }
                        } catch (Exception e) {
                            hasError = true;
                            errorText = "Connection error...";
                        }
                        nextState = STATE_HIGHSCORE;
                    } else if (nextState != STATE_CHAR_SELECT && nextState == STATE_SUBMIT_RESULT) {
                        try {
                            // Sends the two values from the MIDlet's form. The reply's first cell
                            // decides success, and its second cell is shown as the message in both
                            // cases.
                            String[][] results = gameState.submitRecord(midlet.firstValue, midlet.secondValue);
                            hasError = true;
                            if (results[0][0].equals("true")) {
                                hasError = false;
                            }
                            errorText = results[0][1];
                        } catch (Exception exception) {
                            hasError = true;
                            errorText = "Connection error...";
                        }
                    }
                } catch (Exception exception) {
                    System.out.println("loading there " + exception);
                }
                // loadResources runs even when loading failed, so the state always moves on.
                loadResources(nextState);
            }
        }.start();
    }

    /**
     * Starts the stripe transition toward state and blocks keys until it ends. The load itself
     * begins when the timer sees the overlay's step finish.
     */
    public final void showScreen(int state) {
        ready = false;
        overlay.configure(0, 0, 240, 320, 8, state, 10, 1);
    }

    /**
     * Flips sound on or off; switching it on plays track 0 as a check. An exception, such as
     * soundPlayer not yet created, leaves the setting as it was.
     */
    private static void toggleSound() {
        try {
            if (soundPlayer.enabled) {
                stopAllSounds();
                soundPlayer.enabled = false;
            } else {
                soundPlayer.enabled = true;
                playSound(0);
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Switching vibration on gives a 300 ms buzz when vibration is supported.
     */
    private void toggleVibration() {
        if (vibrationOn) {
            vibrationOn = false;
        } else {
            vibrationOn = true;
            if (vibrateSupported) {
                midlet.display.vibrate(300);
            }
        }
    }

    private void vibrate() {
        if (vibrationOn && vibrateSupported) {
            midlet.display.vibrate(300);
        }
    }

    /**
     * Stops tracks 0..8. Exceptions, such as one thrown before soundPlayer exists, are ignored.
     */
    public static void stopAllSounds() {
        try {
            for (int i = 0; i < 9; i++) {
                soundPlayer.stopTrack(i);
            }
        } catch (Exception e) {}
    }

    /**
     * Only one sound plays at a time, because all tracks stop first.
     */
    public static void playSound(int i) {
        stopAllSounds();
        if (soundPlayer.enabled) soundPlayer.playTrack(i, 20 + volume * 25, 1);
    }

    private static final void initSound() {
        soundPlayer = new SoundPlayer();
    }

    /**
     * Runs on the loading thread started by loadScreen, after releaseImages. It loads what
     * nextState needs, restarts the overlay and finally sets state. Image errors are printed and
     * skipped, so a screen may come up without some of its images.
     */
    public final void loadResources(int nextState) {
        if (nextState == STATE_GAME) {
            try {
                dialogBox = Image.createImage("/dialogBox.i");
                courtBack = Image.createImage("/courtBack.i");
                courtNum = Image.createImage("/courtNum.i");
                courtLogo = Image.createImage("/ozuraLogo.i");
                courtNet = Image.createImage("/courtNet.i");
                digitalNum = Image.createImage("/digitalNum.i");
                referee = Image.createImage("/referee.i");
                ball = Image.createImage("/ball.i");
                ballShadow = Image.createImage("/ballShadow.i");
                hitShadow = Image.createImage("/hitShadow.i");
                bonusItem = Image.createImage("/bonusItem.i");
                talkBack = Image.createImage("/talkBack.i");
            } catch (Exception exception) {
                System.out.println("Play image not found" + exception);
            }
            startMatch();
        } else if (nextState == STATE_SPLASH) {
            // Splash load: advances the splash progress bar in steps, creates the sound player,
            // loads the images kept for the whole session and reads /ani.bin. It then shows the
            // game canvas and drops the splash.
            midlet.splash.advanceProgress();
            midlet.splash.advanceProgress();
            midlet.splash.advanceProgress();
            stallThread(30);
            initSound();
            midlet.splash.advanceProgress();
            midlet.splash.advanceProgress();
            midlet.splash.advanceProgress();
            stallThread(30);
            try {
                if (bottomIcon == null) {
                    bottomIcon = Image.createImage("/bottomIcon.i");
                }
                if (grayBox == null) {
                    grayBox = Image.createImage("/grayBox.i");
                }
                if (bottomRect == null) {
                    bottomRect = Image.createImage("/bottomRect.i");
                }
                if (upperRect == null) {
                    upperRect = Image.createImage("/upperRect.i");
                }
                if (bottomBar == null) {
                    bottomBar = Image.createImage("/bottomBar.i");
                }
                arrowImages = new Image[4];
                byte[] lrudPalette = ImageLoader.loadBytes("/LRUD.p");
                byte[] lrudData = ImageLoader.loadBytes("/LRUD.d");
                arrowImages[0] = ImageLoader.createImage(6, 10, 3, lrudData, lrudPalette, 0, 1, 0, 0);
                arrowImages[1] = ImageLoader.createImage(6, 10, 3, lrudData, lrudPalette, 0, 3, 0, 0);
                arrowImages[2] = ImageLoader.createImage(6, 10, 3, lrudData, lrudPalette, 0, 2, 0, 0);
                arrowImages[3] = ImageLoader.createImage(6, 10, 3, lrudData, lrudPalette, 0, 0, 0, 0);
                try {
                    InputStream aniStream = "/ani.bin".getClass().getResourceAsStream("/ani.bin");
                    // aniData must hold every image listed in aniOffsets. The last one ends at
                    // 46796 + 4 + 330 = 47130, within 47389. Read failures are ignored.
                    aniData = new byte[47389];
                    new DataInputStream(aniStream).readFully(aniData);
                    aniStream.close();
                } catch (Exception ignored) {
                }
                if (System.getProperty("microedition.profiles").indexOf("2.0", 0) >= 0) {
                    vibrateSupported = true;
                } else {
                    vibrateSupported = false;
                }
            } catch (Exception exception) {
                System.out.println("Image not found\n" + exception);
            }
            midlet.splash.advanceProgress();
            midlet.splash.advanceProgress();
            midlet.splash.advanceProgress();
            stallThread(30);
            // Resets the tick count before the canvas replaces the splash.
            frameCounter = 0;
            // After the splash, the game canvas is shown and the splash is released.
            midlet.display.setCurrent(midlet.canvas);
            midlet.splash.logo = null;
            midlet.splash = null;
        } else if (nextState == STATE_TITLE) {
            // Title: loads the logo and creates gameState, whose record table becomes records. The
            // overlay is not restarted for this state at the end.
            try {
                if (mainLogo == null) {
                    mainLogo = Image.createImage("/MainLogo.i");
                }
            } catch (Exception exception) {
                System.out.println("Main 1 Image not found\n" + exception);
            }
            // gameState is created on the title screen and used by every screen after it.
            gameState = new GameState(midlet);
            records = gameState.recordTable;
            playSound(0);
        } else if (nextState == STATE_MENU) {
            // The menu theme plays only when coming back to the menu; on the first visit menuItems
            // is still null.
            if (menuItems != null) {
                playSound(0);
            }
            // Seven entries in the order handleTitleKey expects for menuCursor.
            menuItems = new String[]{strings[13], strings[14], strings[17], strings[15], strings[16], strings[20],
                    strings[21]};
            try {
                if (menuItems != null) {
                    if (mainLogo == null) {
                        mainLogo = Image.createImage("/MainLogo.i");
                    }
                    if (arrowImage == null) {
                        arrowImage = Image.createImage("/arrow.i");
                    }
                    if (titleBack == null) {
                        titleBack = Image.createImage("/titleBack.i");
                    }
                }
            } catch (Exception exception) {
                System.out.println("Main 2 Image not found\n" + exception);
            }
            // Entering the menu clears the mode flags. level starts at the saved level, or at 1 if
            // there is none.
            singlePlayer = false;
            levelSelect = false;
            level = gameState.unlockedLevels > 0 ? gameState.unlockedLevels : 1;
            tutorialMode = false;
            introChoice = 0;
            frameCounter = 0;
            cameraOffset = 0;
        } else if (nextState != STATE_ABOUT && nextState != STATE_SUBMIT_RESULT && nextState != STATE_HELP
                && nextState != STATE_STORY && nextState != STATE_HIGHSCORE && nextState != STATE_OPTIONS
                && nextState != STATE_ENDING && nextState != STATE_MODE_SELECT) {
            // Character select: maxCharacter comes from savedDifficulty, all five select pictures
            // are loaded, and the stat and name tables are filled.
            if (nextState == STATE_CHAR_SELECT) {
                // maxCharacter is the highest character index the player may select.
                maxCharacter = gameState.savedDifficulty;
                heroType = 0;
                enemyType = 0;
                selectedCharacter = 0;
                // Stat digits for each character, read by drawSelect.
                statValues = new int[]{3223, 2243, 3344, 4354, 4555};
                characterNames = new String[]{strings[64], strings[65], strings[66], strings[67], strings[68]};
                statLabels = new String[]{strings[69], strings[70], strings[71], strings[72]};
                try {
                    if (mainLogo == null) {
                        mainLogo = Image.createImage("/MainLogo.i");
                    }
                    if (arrowImage == null) {
                        arrowImage = Image.createImage("/arrow.i");
                    }
                    if (titleBack == null) {
                        titleBack = Image.createImage("/titleBack.i");
                    }
                    if (hitShadow == null) {
                        hitShadow = Image.createImage("/hitShadow.i");
                    }
                    try {
                        selectImages = new Image[5];
                        for (int i = 0; i < 5; ++i) {
                            selectImages[i] = Image.createImage(aniData, aniOffsets[10 + i * 2] + 4,
                                    aniOffsets[11 + i * 2]);
                        }
                    } catch (Exception exception) {
                        System.out.println("select " + exception);
                    }
                } catch (Exception exception) {
                    System.out.println("Selection image not found\n" + exception);
                }
            } else if (nextState == STATE_EXIT) {
                // Exit screen: loads the logo and header graphics, stops sounds and resets
                // frameCounter, so the timer closes the MIDlet 40 ticks later.
                try {
                    if (mainLogo == null) {
                        mainLogo = Image.createImage("/MainLogo.i");
                    }
                    if (titleBack == null) {
                        titleBack = Image.createImage("/titleBack.i");
                    }
                } catch (Exception exception) {
                    System.out.println("Exit image not found\n" + exception);
                }
                stopAllSounds();
                frameCounter = 0;
            }
        } else {
            // List-type screens (about, help, story, ending, high score, options, mode select,
            // submit result). Text is loaded for the scrolling ones, and the cursor and scroll
            // position reset.
            if (nextState != STATE_HIGHSCORE && nextState != STATE_OPTIONS) {
                loadText(nextState);
            }
            optionsOpen = false;
            selectedIndex = 0;
            scrollOffset = 0;
            try {
                if (mainLogo == null) {
                    mainLogo = Image.createImage("/MainLogo.i");
                }
                if (titleBack == null) {
                    titleBack = Image.createImage("/titleBack.i");
                }
                dialogBox = Image.createImage("/dialogBox.i");
                try {
                    selectImages = new Image[5];
                    for (int i = 0; i < 5; ++i) {
                        selectImages[i] = Image.createImage(aniData, aniOffsets[10 + i * 2] + 4,
                                aniOffsets[11 + i * 2]);
                    }
                } catch (Exception exception) {
                    System.out.println("select " + exception);
                }
            } catch (Exception exception) {
                System.out.println("About Instruction not found\n" + exception);
            }
            try {
                linesPerPage = nextState == STATE_ENDING ? 4 : 10;
                if (nextState == STATE_HELP || nextState == STATE_STORY || nextState == STATE_ABOUT
                        || nextState == STATE_ENDING) {
                    // pageCount adds one to the whole-page count: the 18-line help gives 2, the
                    // 28-line story 3, and the 4-line win ending 2.
                    pageCount = textLines.length / linesPerPage + 1;
                }
            } catch (Exception exception) {
                System.out.println("about length: " + exception);
            }
            frameCounter = 0;
        }

        // Every state but the title restarts the overlay with 0 where showScreen passes the
        // target. When it finishes, the timer takes the orientation-0 branch, sets ready and
        // resets frameCounter.
        if (nextState != STATE_TITLE)
            overlay.configure(0, 0, 240, 320, 8, 0, PlayerState.mode, 1);

        // state changes only after the loading above. Until then the timer and keyPressed keep
        // treating the screen as busy, loading or connecting.
        state = nextState;
        repaint();
        serviceRepaints();
        System.gc();
    }

    /**
     * Drops references to the screen images so the collector can reclaim them. arrowImages, the
     * images loaded once in the splash (bottomIcon, grayBox, bottomRect, upperRect, bottomBar) and
     * titleBack are kept.
     */
    public static void releaseImages() {
        try {
            if (mainLogo != null) mainLogo = null;
            if (arrowImage != null) arrowImage = null;
            if (dialogBox != null) dialogBox = null;
            if (courtBack != null) courtBack = null;
            if (courtNum != null) courtNum = null;
            if (courtLogo != null) courtLogo = null;
            if (courtNet != null) courtNet = null;
            if (digitalNum != null) digitalNum = null;
            if (referee != null) referee = null;
            if (ball != null) ball = null;
            if (ballShadow != null) ballShadow = null;
            if (hitShadow != null) hitShadow = null;
            if (bonusItem != null) bonusItem = null;
            if (talkBack != null) talkBack = null;
            if (selectImages != null) {
                for (int i = 0; i < 5; i++) {
                    selectImages[i] = null;
                }
                selectImages = null;
            }
            if (bodyImages != null) {
                for (int i = 0; i < 5; i++) {
                    bodyImages[i] = null;
                }
                bodyImages = null;
            }
            if (headImages != null) {
                for (int i = 0; i < 5; i++) {
                    headImages[i] = null;
                }
                headImages = null;
            }
            if (shadowImage != null) shadowImage = null;
            if (commonEffectA != null) commonEffectA = null;
            if (kind1Effect != null) kind1Effect = null;
            if (kind2EffectA != null) kind2EffectA = null;
            if (kind4EffectA != null) kind4EffectA = null;
            if (kind2EffectB != null) kind2EffectB = null;
            if (commonEffectB != null) commonEffectB = null;
            if (kind4EffectB != null) kind4EffectB = null;
        } catch (Exception exception) {}
        System.gc();
    }

    // rgbScript holds "r|g|b|r|g|b|": the start color and the end color of the gradient
    private void drawGradient(Graphics graphics, int x, int y, int width, int height, int steps, int mode, String rgbScript) {
        // Parses six numbers and fills bands. Mode 0 draws steps / 2 nested rectangles, each inset
        // by one band step at top and bottom, so the start color sits at the edges and moves
        // toward the end color at the center. Mode 1 draws steps horizontal bands from top to
        // bottom. The script needs six '|'-terminated numbers; characters after the sixth '|' are
        // not read.
        String token = "";
        int[] startRgb = new int[6];
        int[] interpolationDelta = new int[3];
        int parsed = 0;
        int offset = 0;
        int pos = 0;
        while (parsed != 6) {
            if (rgbScript.charAt(pos) == '|') {
                if (parsed >= 3) {
                    // The per-step color change uses integer division. For
                    // "78|143|225|255|255|255|" with 30 steps in mode 0 the deltas are 177 / 15 =
                    // 11, 112 / 15 = 7 and 30 / 15 = 2, so band 14 is (232, 241, 253).
                    interpolationDelta[parsed - 3] = (Short.parseShort(token) - startRgb[parsed - 3])
                            / (mode == 0 ? steps / 2 : steps);
                } else {
                    startRgb[parsed] = Short.parseShort(token);
                }
                token = "";
                parsed++;
            } else {
                token += rgbScript.charAt(pos);
            }
            pos++;
        }

        int bandHeight;
        int extra;
        // Band step. For the full screen (height 318, 30 steps) bandHeight is 10 and extra is 0.
        // In mode 1 one pixel is added when the height does not divide evenly: a 26 px panel with
        // 14 steps gets 2 px bands, 28 px in all, with the overflow clipped.
        if (mode == 0) {
            bandHeight = height / steps;
            extra = (height / steps) / steps;
        } else {
            bandHeight = height / steps;
            extra = (height % steps) > 0 ? 1 : 0;
        }
        int bandStep = bandHeight + extra;

        graphics.setClip(x, y, width, height);
        for (int step = 0; step < (mode == 0 ? steps / 2 : steps); step++) {
            graphics.setColor(startRgb[0] + step * interpolationDelta[0], startRgb[1] + step * interpolationDelta[1],
                    startRgb[2] + step * interpolationDelta[2]);
            if (mode == 0)
                g.fillRect(x, y + offset, width, height - offset * 2);
            else
                g.fillRect(x, y + offset, width, bandStep);
            offset += bandStep;
        }
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Frame size of a character's select picture by kind 0..4; any other value leaves the previous
     * size. The pictures hold their frames stacked vertically at multiples of frameHeight.
     */
    private static void setFrameSize(int picNum) {
        switch (picNum) {
            case 0:
                frameWidth = 74;
                frameHeight = 82;
                break;
            case 1:
                frameWidth = 68;
                frameHeight = 91;
                break;
            case 2:
                frameWidth = 70;
                frameHeight = 91;
                break;
            case 3:
                frameWidth = 73;
                frameHeight = 77;
                break;
            case 4:
                frameWidth = 65;
                frameHeight = 87;
                break;
            default:
                return;
        }
    }

    /**
     * Draws a match. Before a story level it shows the dialogue. Otherwise it draws the court, or
     * the special-attack screen while a fighter is in action 6 or digit entry runs, then the
     * fighters, the gauges or result banner, the tutorial messages, the pause curtain and the
     * pause menu.
     */
    private void drawGame() {
        if (running && singlePlayer && !levelSelect) {
            // story dialogue before a level
            g.setColor(213, 230, 247);
            g.fillRect(0, 0, 240, 320);
            drawPanel(2, 15, 236, 260);
            setFrameSize(level);
            // Anchor 17 is TOP | HCENTER and 36 is BOTTOM | LEFT. Transform 2 mirrors the image,
            // so the hero's first 74x82 frame appears mirrored at the bottom left.
            g.drawImage(talkBack, 120, 264 - frameHeight, 17);
            g.drawRegion(selectImages[0], 0, 0, 74, 82, 2, 12, 236, 36);
            // The clip limits the opponent picture to one frame-sized window at the lower right.
            g.setClip(228 - frameWidth, 241 - frameHeight, frameWidth, frameHeight);
            g.drawImage(selectImages[level], 228 - frameWidth, 236 + frameHeight * 2, 36);
            BitmapFont.drawText(strings[91] + " " + level, 120, 32, 3, 1);
            // introChoice 0..2 selects the three dialog lines of the level (strings[90 + level * 3
            // + introChoice]). Lines 1 and 2 slide 30 px per slideStep.
            if (introChoice < 3) {
                if (introChoice == 0) {
                    drawFrame(40, 64, 190, 70, 1);
                } else if (introChoice == 1) {
                    drawFrame(170 - slideStep * 30, 64, 190, 70, 2);
                } else if (introChoice == 2) {
                    drawFrame(-110 + slideStep * 30, 64, 190, 70, 1);
                }
            }
            String textToDraw = strings[90 + level * 3 + introChoice];
            int mirrorX;
            if (introChoice == 2) {
                mirrorX = -135 + slideStep * 30;
            } else {
                mirrorX = 15 + (introChoice == 1 ? 130 - slideStep * 30 : 0);
            }
            drawWrappedText(textToDraw, 120 + mirrorX, 76, 1, 1, 12, 16);
            drawFooter();
            drawCornerIcon(1);
            // Only level 1 goes on to the final drawCornerIcon(2), just as handleGameKey accepts
            // the left soft key to leave only on level 1.
            if (level != 1) {
                return;
            }
        } else {
            g.setClip(0, 0, 240, 320);
            if (actor1.action != 6 && actor2.action != 6 && !sequenceActive) {
                // The court is one image for the left half and its mirror for the right, meeting
                // at world x 251 next to the net. Everything is shifted by -cameraOffset.
                if (courtBack != null) {
                    g.drawImage(courtBack, -cameraOffset, 0, 20);
                    g.drawRegion(courtBack, 0, 0, 251, 320, 2, -cameraOffset + 251, 0, 20);
                }
                if (courtNum != null) {
                    g.drawImage(courtNum, 52 - cameraOffset, 122, 20);
                }
                g.drawImage(courtNet, -cameraOffset + 251 + 1, 128, 20);
                g.drawImage(courtLogo, -cameraOffset + 38, 45, 20);
                g.drawImage(courtLogo, -cameraOffset + 251 + 90, 45, 20);

                // referee points to the side that scored
                if (refereeFlashA) {
                    // The referee frame at row 37 is drawn plain for a player point and mirrored
                    // for an opponent point, for 20 paints. The resting frame uses row 0.
                    g.drawRegion(referee, 0, 37, 27, 37, 0, -cameraOffset + 251 - 14, 45, 20);
                    flashCountA++;
                    if (flashCountA % 20 == 0) {
                        refereeFlashA = false;
                        flashCountA = 0;
                    }
                } else if (refereeFlashB) {
                    g.drawRegion(referee, 0, 37, 27, 37, 2, -cameraOffset + 251 - 14, 45, 20);
                    flashCountB++;
                    if (flashCountB % 20 == 0) {
                        refereeFlashB = false;
                        flashCountB = 0;
                    }
                } else {
                    g.drawRegion(referee, 0, 0, 27, 37, 0, -cameraOffset + 251 - 14, 45, 20);
                }
                // score boards
                if (flashCountA % 2 == 0) {
                    // digitalNum is a strip of 14 px cells; the clip shows one cell, and the image
                    // is shifted by digit * 14. For pointsA 17 the tens clip at 166 shows cell 1
                    // and the ones clip at 182 shows cell 7. While the referee flash counts, odd
                    // counts skip the digits, so the new score blinks.
                    if (pointsA / 10 > 0) {
                        g.setClip(166 - cameraOffset, 58, 14, 21);
                        g.drawImage(digitalNum, 166 - cameraOffset - pointsA / 10 * 14, 58, 20);
                    }
                    g.setClip(182 - cameraOffset, 58, 14, 21);
                    g.drawImage(digitalNum, 182 - cameraOffset - pointsA % 10 * 14, 58, 20);
                }
                if (flashCountB % 2 == 0) {
                    if (pointsB / 10 > 0) {
                        g.setClip(306 - cameraOffset, 58, 14, 21);
                        g.drawImage(digitalNum, 306 - cameraOffset - pointsB / 10 * 14, 58, 20);
                    }
                    g.setClip(322 - cameraOffset, 58, 14, 21);
                    g.drawImage(digitalNum, 322 - cameraOffset - pointsB % 10 * 14, 58, 20);
                }
                g.setClip(0, 0, 240, 320);
                // A smash has no shadow. In flight the shadow follows shadowY; on the floor it sits
                // just under the shuttle.
                if (!smashActive) {
                    if (rallyActive && shuttleY != floorY) {
                        g.drawImage(ballShadow, shuttleX - cameraOffset + 4, shadowY, 20);
                    } else {
                        g.drawImage(ballShadow, shuttleX - cameraOffset, shuttleY + 5, 20);
                    }
                }
                // The shuttle is a 13 px cell chosen by frameX/frameY and turned by ballTransform,
                // both set by moveShuttle for each phase of flight.
                g.drawRegion(ball, frameX * 13, frameY * 13, 13, 13, ballTransform, shuttleX - cameraOffset, shuttleY, 20);
                g.setClip(0, 0, 240, 320);
                drawCornerIcon(3);
            } else {
                // Special-attack or digit-entry screen: a black background, white flashes keyed to
                // each fighter's tick modulo 4, and whole-screen blinks on even ticks when
                // blinkScreen is set.
                if (screenBlack) {
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, 240, 320);
                }
                if (flashStripes) {
                    g.setColor(255, 255, 255);
                    if (actor1.tick % 4 == 1 || actor2.tick % 4 == 1) {
                        g.fillRect(0, 40, 240, 240);
                    }
                    if (actor1.tick % 4 == 2 || actor2.tick % 4 == 2) {
                        g.fillRect(0, 120, 240, 80);
                    }
                    if (actor1.tick % 4 == 3 || actor2.tick % 4 == 3) {
                        g.fillRect(0, 159, 240, 2);
                    }
                }
                if (blinkScreen && frameCounter % 2 == 0) {
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, 240, 320);
                }
                g.setColor(255, 255, 255);
                // speed lines of the special attack
                if (actor1.kind == 3 && actor1.action == 6 && actor1.tick >= 4 && actor1.tick < 28) {
                    // Kind-3 specials add white speed lines from tick 4 to 27, with more sets
                    // starting at ticks 6 and 8. Each line jumps its own distance per tick and
                    // wraps every 4..8 ticks. The player's lines move right and the opponent's
                    // move left.
                    if (actor1.tick >= 4) {
                        g.fillRect(-10 + ((actor1.tick - 4) % 8) * 45, 40, 70, 5);
                        g.fillRect(((actor1.tick - 4) % 7) * 35, 130, 82, 5);
                        g.fillRect(15 + ((actor1.tick - 4) % 6) * 45, 190, 76, 5);
                    }
                    if (actor1.tick >= 6) {
                        g.fillRect(30 + ((actor1.tick - 6) % 8) * 50, 60, 60, 5);
                        g.fillRect(-10 + ((actor1.tick - 6) % 7) * 40, 160, 62, 5);
                        g.fillRect(30 + ((actor1.tick - 6) % 6) * 50, 235, 62, 5);
                    }
                    if (actor1.tick >= 8) {
                        g.fillRect(50 + ((actor1.tick - 8) % 6) * 60, 120, 52, 5);
                        g.fillRect(20 + ((actor1.tick - 8) % 5) * 50, 215, 66, 5);
                        g.fillRect(((actor1.tick - 8) % 4) * 60, 280, 56, 5);
                    }
                }
                if (actor2.kind == 3 && actor2.action == 6 && actor2.tick >= 4 && actor2.tick < 28) {
                    if (actor2.tick >= 4) {
                        g.fillRect(240 - ((actor2.tick - 4) % 8) * 35, 40, 70, 5);
                        g.fillRect(230 - ((actor2.tick - 4) % 7) * 30, 130, 82, 5);
                        g.fillRect(215 - ((actor2.tick - 4) % 6) * 35, 190, 76, 5);
                    }
                    if (actor2.tick >= 6) {
                        g.fillRect(205 - ((actor2.tick - 6) % 8) * 45, 60, 60, 5);
                        g.fillRect(240 - ((actor2.tick - 6) % 7) * 40, 160, 62, 5);
                        g.fillRect(205 - ((actor2.tick - 6) % 6) * 45, 235, 62, 5);
                    }
                    if (actor2.tick >= 8) {
                        g.fillRect(185 - ((actor2.tick - 8) % 6) * 55, 120, 52, 5);
                        g.fillRect(210 - ((actor2.tick - 8) % 5) * 50, 215, 66, 5);
                        g.fillRect(240 - ((actor2.tick - 8) % 4) * 55, 280, 56, 5);
                    }
                }
            }
            // players
            g.setClip(0, 0, 240, 320);
            sprites.draw(g);
            g.setClip(0, 0, 240, 320);
            // Before a game is decided this draws the gauges and texts, digit entry, or the
            // special's name; after it, the result banner.
            if (!transitioning) {
                if (actor1.action != 6 && actor2.action != 6) {
                    if (!sequenceActive) {
                        // power gauges
                        g.setColor(0, 0, 0);
                        // Gauges are 50 px wide at 5 px per point. A gauge of 11 is not filled,
                        // and a full gauge of 10 flashes white on even frames.
                        g.fillRect(30, 306, 54, 9);
                        g.fillRect(156, 306, 54, 9);
                        g.setColor(255, 255, 255);
                        g.fillRect(31, 307, 52, 7);
                        g.fillRect(157, 307, 52, 7);
                        if (powerB <= 10) {
                            g.setColor(6, 11, 157);
                            g.fillRect(158, 308, powerB * 5, 5);
                            g.setColor(64, 47, 255);
                            g.fillRect(158, 309, powerB * 5, 3);
                            g.setColor(196, 237, 255);
                            g.fillRect(158, 310, powerB * 5, 1);
                            if (powerB == 10 && frameCounter % 2 == 0) {
                                g.setColor(255, 255, 255);
                                g.fillRect(158, 308, 50, 5);
                            }
                        }
                        if (powerA <= 10) {
                            g.setColor(6, 11, 157);
                            g.fillRect(32, 308, powerA * 5, 5);
                            g.setColor(64, 47, 255);
                            g.fillRect(32, 309, powerA * 5, 3);
                            g.setColor(196, 237, 255);
                            g.fillRect(32, 310, powerA * 5, 1);
                            if (powerA == 10 && frameCounter % 2 == 0) {
                                g.setColor(255, 255, 255);
                                g.fillRect(32, 308, 50, 5);
                            }
                        }
                        // The bonus blinks, shown on 3 of every 4 frames. bonusItem holds one 34
                        // px frame per bonusType.
                        if (bonusVisible && frameCounter % 4 <= 2) {
                            g.setClip(5, 5, 34, 37);
                            g.drawImage(bonusItem, 5 - bonusType * 34, 5, 20);
                        }
                        BitmapFont.drawText(message, 4, 4, 1, 0);
                        // Top-right label: the tutorial title, or the game number.
                        if (tutorialMode) {
                            BitmapFont.drawText(strings[92], 238, 2, 2, 2);
                        } else {
                            BitmapFont.drawText(strings[58] + " " + gameNumber, 238, 3, 2, 2);
                        }
                    } else {
                        drawSequence();
                    }
                } else {
                    // name of the special attack
                    if (actor1.action == 6 && actor1.tick > 0 && actor1.tick <= 16) {
                        // The special's name shows for its first ticks: 16 for the player, 12 for
                        // the opponent. In story mode the player's name is strings[105] and the
                        // opponent's strings[105 + level]; in versus each uses its character kind.
                        drawFrame(6, 20, 126, 42, 1);
                        String attackName;
                        if (singlePlayer) {
                            attackName = strings[105];
                        } else {
                            attackName = strings[105 + heroType];
                        }
                        drawWrappedText(attackName, 69, 28, 1, 1, 14, 12);
                    } else if (actor2.action == 6 && actor2.tick > 0 && actor2.tick <= 12) {
                        drawFrame(108, 20, 126, 42, 2);
                        String attackName;
                        if (singlePlayer) {
                            attackName = strings[105 + level];
                        } else {
                            attackName = strings[105 + enemyType];
                        }
                        drawWrappedText(attackName, 171, 28, 1, 1, 14, 12);
                    }
                }
                // "game N" / start banner
                if (frameCounter <= 50 && !fadingOut) {
                    // Start banner. On ticks 0..24 a bar grows 48 px per tick with the game number
                    // sliding in, so at tick 3 the bar is 144 px; ticks 20..24 wipe it out from
                    // the left. Ticks 25..50 repeat this with the second message, wiped at 45..50.
                    if (frameCounter > 19 && frameCounter < 25) {
                        g.setClip((frameCounter - 20) * 48, 155, (25 - frameCounter) * 48, 24);
                    } else if (frameCounter > 44 && frameCounter <= 50) {
                        g.setClip((frameCounter - 45) * 48, 155, (50 - frameCounter) * 48, 24);
                    }
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 156, (frameCounter < 25 ? frameCounter : frameCounter - 26) * 48, 22);
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 157, (frameCounter < 25 ? frameCounter : frameCounter - 26) * 48, 20);
                    g.setColor(26, 120, 222);
                    g.fillRect(0, 159, (frameCounter < 25 ? frameCounter : frameCounter - 26) * 48, 16);
                    if (frameCounter < 25) {
                        if (frameCounter * 48 <= 125) {
                            BitmapFont.drawText(strings[58] + " " + gameNumber, -40 + frameCounter * 48 - 1, 160, 3, 1);
                        } else {
                            BitmapFont.drawTextClipped(strings[58] + " " + gameNumber, 119, 160, 3, 1,
                                    (frameCounter - 20) * 48, 155, (25 - frameCounter) * 48, 22);
                        }
                    } else if (frameCounter >= 25 && frameCounter <= 50) {
                        if ((frameCounter - 26) * 48 <= 125) {
                            BitmapFont.drawText(strings[59], -40 + (frameCounter - 26) * 48 - 1, 160, 3, 1);
                        } else {
                            BitmapFont.drawTextClipped(strings[59], 119, 160, 3, 1,
                                    (frameCounter - 45) * 48, 155, (50 - frameCounter) * 48, 22);
                        }
                    }
                }
            } else {
                // result banner at the end of a game
                g.setColor(0, 0, 0);
                // Result banner. It grows 48 px per tick of phaseTimer for 20 ticks with the game
                // result, then grows again from tick 20 with the match result or the next game
                // number.
                g.fillRect(0, 156, (phaseTimer < 20 ? phaseTimer : phaseTimer - 20) * 48, 22);
                g.setColor(255, 255, 255);
                g.fillRect(0, 157, (phaseTimer < 20 ? phaseTimer : phaseTimer - 20) * 48, 20);
                g.setColor(26, 120, 222);
                g.fillRect(0, 159, (phaseTimer < 20 ? phaseTimer : phaseTimer - 20) * 48, 16);
                if (phaseTimer > 0 && phaseTimer < 20) {
                    if (lastGameWon) {
                        BitmapFont.drawTextClipped(strings[56], 120, 160, 3, 1, 0, 155, phaseTimer * 48, 22);
                    } else {
                        BitmapFont.drawTextClipped(strings[57], 120, 160, 3, 1, 0, 155, phaseTimer * 48, 22);
                    }
                } else if (phaseTimer >= 20 && phaseTimer <= 50) {
                    String endMessage;
                    int textX;
                    // Match result text: strings[74] after level 4 in story mode, otherwise the
                    // blinking score panel with strings[60]. Versus shows strings[89], and a loss
                    // shows strings[55]. A match still open shows the next game number, with the
                    // story score.
                    if (winCountA == 2) {
                        if (singlePlayer) {
                            if (level >= 4) {
                                endMessage = strings[74];
                                textX = 120;
                            } else {
                                drawPanel(20, 112, 200, 24);
                                if (phaseTimer % 2 == 0) {
                                    BitmapFont.drawText(strings[24] + ": " + score, 119, 118, 3, 1);
                                }
                                endMessage = strings[60];
                                textX = 119;
                            }
                        } else {
                            endMessage = strings[89];
                            textX = 119;
                        }
                    } else if (winCountB == 2) {
                        endMessage = strings[55];
                        textX = 120;
                    } else {
                        if (singlePlayer) {
                            drawPanel(20, 112, 200, 24);
                            if (phaseTimer % 2 == 0) {
                                BitmapFont.drawText(strings[24] + ": " + score, 119, 118, 3, 1);
                            }
                        }
                        endMessage = strings[58] + " " + (gameNumber + 1);
                        textX = 119;
                    }
                    BitmapFont.drawTextClipped(endMessage, textX, 160, 3, 1, 0, 155, (phaseTimer - 20) * 48, 22);
                }
            }

            // tutorial messages
            if (showMessage) {
                // Tutorial message boxes: each messageStep has its own box size, and step 6 blanks
                // the screen for the closing text.
                if (messageStep == 0 || messageStep == 1 || messageStep == 4) {
                    drawFrame(30, 85, 180, 42 + (messageStep == 1 ? 50 : messageStep == 4 ? 38 : 0), 2);
                    drawWrappedText(strings[81 + messageStep], 120, 100, 1, 1, 14, 16);
                } else if (messageStep == 2) {
                    drawFrame(20, 85, 200, 128, 2);
                    drawWrappedText(strings[83], 120, 100, 1, 1, 14, 16);
                } else if (messageStep == 3) {
                    drawFrame(20, 100, 200, 104, 2);
                    drawWrappedText(strings[84], 120, 115, 1, 1, 14, 16);
                } else if (messageStep == 5) {
                    drawFrame(20, 85, 200, 94, 2);
                    drawWrappedText(strings[86], 120, 100, 1, 1, 14, 18);
                } else if (messageStep == 6) {
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, 240, 320);
                    drawFrame(20, 100, 200, 108, 2);
                    BitmapFont.drawText(strings[87], 120, 115, 3, 1);
                    drawWrappedText(strings[88], 120, 145, 1, 1, 12, 15);
                }
            }
            // pause curtain
            if (paused) {
                // Curtain animation at 30 px per paint, closing while fadingOut and opening
                // otherwise. When it is fully open, paused clears and play resumes.
                if (fadingOut && curtainWidth < 240) {
                    curtainWidth += 30;
                } else if (!fadingOut && curtainWidth > 0) {
                    curtainWidth -= 30;
                    if (curtainWidth <= 0) paused = false;
                }
                int band = 0;
                g.setColor(0, 0, 0);
                // 32 stripes of 10 px. band climbs to 16 over the top half and falls back over the
                // bottom. Even bands grow from the left and odd ones from the right, each shifted
                // a little to give a staggered edge.
                for (int y = 0; y < 320; y += 10) {
                    if (y < 160) band++;
                    else band--;
                    if (band % 2 == 0) g.fillRect(band - 20, y, curtainWidth + 20, 10);
                    else g.fillRect(240 - curtainWidth - (band + 10), y, curtainWidth + (band + 10), 10);
                }
            }
            // The pause menu appears only once pauseState is 1 and the curtain fully covers the
            // screen.
            if (pauseState != 1 || curtainWidth < 240) {
                return;
            }
            drawGradient(g, 1, 1, 238, 318, 30, 0, "78|143|225|255|255|255|&");
            drawPanel(15, 95, 210, 120);
            drawTopStrip(15, 88, 210);
            BitmapFont.drawText(strings[4], 120, 90, 3, 1);
            for (int i = 0; i < options.length; i++) {
                if (i != selectedIndex)
                    BitmapFont.drawText(options[i], 120, 124 + i * 20, 1, 1);
            }
            // The chosen option is drawn 2 px higher in font 3; the others use font 1.
            BitmapFont.drawText(options[selectedIndex], 120, 124 + selectedIndex * 20 - 2, 3, 1);
            if (confirmExit) drawConfirm(1);
            drawFooter();
            drawCornerIcon(3);
        }
        // Right-corner icon, drawn for every match screen except the dialogue of levels above 1.
        drawCornerIcon(2);
    }

    /**
     * Draws the splash prompt, the blinking title prompt, or the menu with its sliding item and
     * the exit or continue dialog.
     */
    private void drawTitle() {
        if (state == STATE_SPLASH) {
            // Splash: a prompt with two soft-key icons. On the left key, handleTitleKey toggles
            // sound before moving on to the title.
            drawGradient(g, 1, 1, 238, 318, 30, 0, "78|143|225|255|255|255|&");
            drawPanel(20, 140, 200, 32);
            BitmapFont.drawText(strings[90], 120, 156 - BitmapFont.smallCharHeight / 2, 1, 1);
            drawFooter();
            drawCornerIcon(3);
            drawCornerIcon(4);
            return;
        }
        if (mainLogo != null) {
            g.drawImage(mainLogo, 120, 0, 17);
        }
        if (state == STATE_TITLE) {
            // The title prompt is shown on 5 of every 10 ticks.
            if (frameCounter % 10 < 5) {
                drawPanel(32, 244, 176, 20);
                BitmapFont.drawText(strings[12], 120, 248, 1, 1);
            }
        } else {
            // the menu item slides in between the two arrows
            if (scrolling) {
                slideFromLeft += 40;
                slideFromRight -= 40;
            }
            if (slideFromRight <= 0 && slideFromLeft >= 240) {
                slideFromRight = 238;
                slideFromLeft = 2;
                scrolling = false;
            }
            if (frameCounter % 8 / 2 == 0) {
                arrowBounce = 2;
            } else if (frameCounter % 8 / 2 == 2) {
                arrowBounce = 0;
            } else if (frameCounter % 8 / 2 == 1 || frameCounter % 8 / 2 == 3) {
                arrowBounce = 1;
            }
            drawHeaderBar(246);
            // Fixed arrow frames at both screen edges: a mirrored copy (transform 2) on the left
            // and a right-anchored copy at 242 on the right.
            g.drawRegion(arrowImage, 0, 20, 11, 20, 2, -2, 244, 20);
            g.drawRegion(arrowImage, 0, 20, 11, 20, 0, 242, 244, 24);
            if (scrolling) {
                // While sliding, the label is clipped to the gap between the two moving arrows,
                // first as they close in, then as they move apart past each other.
                if (slideFromRight - slideFromLeft > -20) {
                    BitmapFont.drawTextClipped(menuItems[shownMenuItem], 120, 247, 3, 1, slideFromLeft, 247,
                            slideFromRight - slideFromLeft, 247);
                } else if (slideFromRight - slideFromLeft < -20) {
                    BitmapFont.drawTextClipped(menuItems[shownMenuItem], 120, 247, 3, 1, slideFromRight, 247,
                            slideFromLeft - slideFromRight, 247);
                }
                g.drawRegion(arrowImage, 0, 0, 11, 20, 2, slideFromRight, 244, 20);
                g.drawRegion(arrowImage, 0, 0, 11, 20, 0, slideFromLeft, 244, 24);
            } else {
                BitmapFont.drawText(menuItems[shownMenuItem], 120, 247, 3, 1);
                g.drawRegion(arrowImage, 0, 0, 11, 20, 2, 8 + arrowBounce, 244, 20);
                g.drawRegion(arrowImage, 0, 0, 11, 20, 0, 232 - arrowBounce, 244, 24);
            }
            g.setClip(0, 0, 240, 320);
            // The exit confirmation takes precedence over the continue prompt.
            if (confirmExit) drawConfirm(1);
            else if (levelSelect) drawConfirm(3);
        }
    }

    /**
     * Digit-entry screen. The sequence is centered at 20 px per digit: sequenceLength 5 puts the
     * panel at x 60, 120 px wide, with digit i at x 73 + 20i. Entered digits get a mark from icon
     * 3 of bottomIcon (54 px = 3 * 18), and the countdown 50 - sequenceTimer shows above. A
     * counter uses targets and targetLength the same way.
     */
    private void drawSequence() {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);
        if (counterSequence) {
            drawPanel(110 - targetLength * 20 / 2, 150, targetLength * 20 + 20, 26);
            for (int i = 0; i < targetLength; i++) {
                BitmapFont.drawText("" + targets[i], 120 - targetLength * 20 / 2 + i * 20 + 3, 156, 3, 0);
                if (sequenceHit) {
                    for (int j = 0; j < currentTarget; j++) {
                        g.setClip(120 - targetLength * 20 / 2 + j * 20 - 2, 155, 18, 15);
                        g.drawImage(bottomIcon, 120 - targetLength * 20 / 2 + j * 20 - 2 - 54, 155, 20);
                    }
                }
            }
        } else {
            drawPanel(110 - sequenceLength * 20 / 2, 150, sequenceLength * 20 + 20, 26);
            for (int i = 0; i < sequenceLength; i++) {
                BitmapFont.drawText("" + digits[i], 120 - sequenceLength * 20 / 2 + i * 20 + 3, 156, 3, 0);
                if (sequenceHit) {
                    for (int j = 0; j < currentTarget; j++) {
                        g.setClip(120 - sequenceLength * 20 / 2 + j * 20 - 2, 155, 18, 15);
                        g.drawImage(bottomIcon, 120 - sequenceLength * 20 / 2 + j * 20 - 2 - 54, 155, 20);
                    }
                }
            }
        }
        BitmapFont.drawText("" + (50 - sequenceTimer), 120, 90, 3, 1);
    }

    /**
     * Footer bar at the bottom, with a raised 130 px tab in the middle and bottomBar corner pieces
     * on both sides.
     */
    private static void drawFooter() {
        g.setColor(0xab, 0xd3, 0xff);
        g.fillRect(0, 296, 240, 1);
        g.fillRect(55, 291, 130, 1);
        g.setColor(0x4a, 0x61, 0x93);
        g.fillRect(0, 295, 240, 1);
        g.fillRect(55, 290, 130, 1);
        g.setColor(78, 143, 225);
        g.fillRect(0, 297, 240, 23);
        g.fillRect(55, 292, 130, 5);
        g.drawImage(bottomBar, 45, 297, 36);
        g.drawRegion(bottomBar, 0, 0, 10, 7, 2, 194, 297, 40);
    }

    /**
     * Speech-bubble frame. dialogBox holds 9x7 corner pieces, rotated by a transform for each
     * corner. pos 1 puts the tail near the left at x + w / 10, pos 2 near the right at (x + w) / 8
     * * 7; for example x 40 and w 190 put a pos-1 tail at 59.
     */
    private static void drawFrame(int x, int y, int w, int h, int pos) {
        // corners
        g.drawRegion(dialogBox, 0, 0, 9, 7, 0, x, y, 20);
        g.drawRegion(dialogBox, 0, 7, 9, 7, 1, x, y + h - 7, 20);
        g.drawRegion(dialogBox, 0, 0, 9, 7, 2, x + w - 9, y, 20);
        g.drawRegion(dialogBox, 0, 7, 9, 7, 3, x + w - 9, y + h - 7, 20);

        // white interior
        g.setClip(0, 0, 240, 320);
        g.setColor(255, 255, 255);
        g.fillRect(x + 2, y + 2, w - 4, h - 4);
        g.fillRect(x + 1, y + 2, 1, h - 4);
        g.fillRect(x + 2, y + 1, w - 4, 1);
        g.fillRect(x + w - 2, y + 2, 1, h - 4);
        g.fillRect(x + 2, y + h - 2, w - 4, 1);

        // black border
        g.setColor(0, 0, 0);
        g.fillRect(x, y + 2, 1, h - 4);
        g.fillRect(x + w - 1, y + 2, 1, h - 4);
        g.fillRect(x + 2, y, w - 4, 1);
        g.fillRect(x + 2, y + h - 1, w - 4, 1);

        // speech bubble tail
        if (pos == 1) {
            g.drawRegion(dialogBox, 0, 7, 9, 7, 2, x + w / 10, y + h - 3, 20);
        } else if (pos == 2) {
            g.drawRegion(dialogBox, 0, 7, 9, 7, 0, (x + w) / 8 * 7, y + h - 3, 20);
        }

        g.setClip(0, 0, 240, 320);
    }

    /**
     * Green panel with a bevel: grayBox corners clipped to 14x7 pieces, a 14-step vertical
     * gradient inside, then rims and edges.
     */
    private void drawPanel(int x, int y, int w, int h) {
        // corners
        g.setClip(x, y, 14, 7);
        g.drawImage(grayBox, x, y, 20);
        g.setClip(x, y + h - 7, 14, 7);
        g.drawImage(grayBox, x - 14, y + h - 7, 20);
        g.setClip(x + w - 14, y, 14, 7);
        g.drawImage(grayBox, x + w - 14, y, 20);
        g.setClip(x + w - 14, y + h - 7, 14, 7);
        g.drawImage(grayBox, x + w - 14 - 14, y + h - 7, 20);

        // gradient interior
        g.setClip(0, 0, 240, 320);
        drawGradient(g, x + 3, y + 3, w - 6, h - 6, 14, 1, "0|136|68|147|201|98|&");

        // These inner rim lines reuse the last band color that drawGradient set.
        g.fillRect(x + 2, y + 3, 1, h - 6);
        g.fillRect(x + 3, y + 2, w - 6, 1);
        g.fillRect(x + w - 3, y + 3, 1, h - 6);
        g.fillRect(x + 3, y + h - 3, w - 6, 1);

        // black border
        g.setColor(0, 0, 0);
        g.fillRect(x, y + 3, 1, h - 6);
        g.fillRect(x + w - 1, y + 3, 1, h - 6);
        g.fillRect(x + 3, y, w - 6, 1);
        g.fillRect(x + 3, y + h - 1, w - 6, 1);

        // light edges
        g.setColor(195, 199, 223);
        g.fillRect(x + 1, y + 3, 1, h - 6);
        g.fillRect(x + 3, y + 1, w - 6, 1);

        // dark edges
        g.setColor(89, 97, 125);
        g.fillRect(x + w - 2, y + 3, 1, h - 6);
        g.fillRect(x + 3, y + h - 2, w - 6, 1);
    }

    /**
     * Strip built from three 20 px rows of upperRect: row 0 for the left cap, row 2 (y - 40) for
     * the right cap, and row 1 tiled every 17 px across the middle clip.
     */
    private static void drawTopStrip(int x, int y, int w) {
        g.setClip(x, y, 17, 20);
        g.drawImage(upperRect, x, y, 20);
        g.setClip(x + w - 17, y, 17, 20);
        g.drawImage(upperRect, x + w - 17, y - 40, 20);
        int tiles = (w - 34) / 17;
        g.setClip(x + 17, y, w - 34, 20);
        for (int i = 0; i <= tiles + 1; i++)
            g.drawImage(upperRect, 17 + i * 17, y - 20, 20);

        g.setClip(0, 0, 240, 320);
    }

    private static void drawButton(int x, int y, int w, int h) {
        // Green button whose rounded ends come from bottomRect, anchored at the bottom, with the
        // right end mirrored.
        g.drawImage(bottomRect, x, y + h, 36);
        g.drawRegion(bottomRect, 0, 0, 7, 7, 2, x + w, y + h, 40);

        g.setColor(103, 179, 65);
        g.fillRect(x + 3, y, w - 6, h - 3);

        g.setColor(0x48, 0x51, 0x6d);
        g.fillRect(x + 2, y - 1, 1, h - 3 + 1);
        g.fillRect(x + w - 3, y - 1, 1, h - 3 + 1);
        g.fillRect(x + 3, y + h - 3, w - 6, 1);

        g.setColor(0, 0, 0);
        g.fillRect(x, y - 3, 1, h - 3 + 3);
        g.fillRect(x + w - 1, y - 3, 1, h - 3 + 3);
        g.fillRect(x + 3, y + h - 1, w - 6, 1);

        g.setColor(0xbd, 0xc3, 0xd3);
        g.fillRect(x + 1, y - 2, 1, h - 3 + 2);
        g.fillRect(x + w - 2, y - 2, 1, h - 3 + 2);
        g.fillRect(x + 3, y + h - 2, w - 6, 1);
    }

    /**
     * Header bar: a 154 px blue band with titleBack ends on the left and, mirrored and
     * right-anchored, on the right.
     */
    private static void drawHeaderBar(int y) {
        g.setColor(0, 0, 0);
        g.fillRect(44, y - 2, 154, 20);
        g.setColor(255, 255, 255);
        g.fillRect(44, y - 1, 154, 18);
        g.setColor(26, 120, 222);
        g.fillRect(44, y, 154, 16);
        g.drawImage(titleBack, 0, y - 2, 20);
        g.drawRegion(titleBack, 0, 0, 44, 20, 2, 240, y - 2, 24);
    }

    /**
     * bottomIcon is a strip of 18 px icons, and type selects the icon: type 3 draws the strip at x
     * 3 - 54, so icon 3 fills the left clip. Types 2 and 4 go in the right corner, the others in
     * the left.
     */
    private static void drawCornerIcon(int type) {
        g.setClip(0, 0, 240, 320);
        if (type == 2 || type == 4) {
            g.setClip(219, 301, 18, 15);
            g.drawImage(bottomIcon, 219 - type * 18, 301, 20);
        } else {
            g.setClip(3, 301, 18, 15);
            g.drawImage(bottomIcon, 3 - type * 18, 301, 20);
        }
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Full-screen two-line dialog: type 1 is the exit confirmation, 2 the mode select and 3 the
     * continue prompt. The soft-key icons 3 and 4 go in the corners.
     */
    private void drawConfirm(int type) {
        drawGradient(g, 1, 1, 238, 318, 30, 0, "78|143|225|255|255|255|&");
        drawPanel(10, 131, 220, 54);
        if (type == 1) {
            BitmapFont.drawText(strings[50], 120, 146, 1, 1);
            BitmapFont.drawText(strings[51], 120, 162, 1, 1);
        } else if (type == 2) {
            BitmapFont.drawText(strings[62], 120, 146, 1, 1);
            BitmapFont.drawText(strings[63], 120, 162, 1, 1);
        } else if (type == 3) {
            BitmapFont.drawText(strings[79], 120, 146, 1, 1);
            BitmapFont.drawText(strings[80], 120, 162, 1, 1);
        }
        drawFooter();
        drawCornerIcon(3);
        drawCornerIcon(4);
    }

    private void drawSubmitResult() {
        drawGradient(g, 1, 1, 238, 318, 30, 0, "78|143|225|255|255|255|&");
        // Submit result: the reply text, plus the email line on error.
        drawWrappedText(errorText, 120, 130, 2, 1, 15, 18);
        if (hasError) {
            drawWrappedText(email, 120, 165, 2, 1, 15, 18);
        }
    }

    private void drawHighScore() {
        if (mainLogo != null) {
            g.drawImage(mainLogo, 120, 0, 17);
        }
        drawHeaderBar(30);
        BitmapFont.drawText(strings[17], 120, 31, 3, 1);
        drawPanel(5, 95, 230, 152);
        // With an error, the gradient covers the panel and shows the error and the email;
        // otherwise the two totals from gameState are shown.
        if (hasError) {
            drawGradient(g, 1, 1, 238, 318, 30, 0, "78|143|225|255|255|255|&");
            BitmapFont.drawText(strings[22], 120, 56, 2, 1);
            drawWrappedText(errorText, 120, 130, 2, 1, 15, 18);
            drawWrappedText(email, 120, 188, 2, 1, 15, 18);
            return;
        }
        BitmapFont.drawText(strings[52], 120, 120, 2, 1);
        BitmapFont.drawText("" + gameState.totals[0], 120, 146, 3, 1);
        BitmapFont.drawText(strings[25], 120, 181, 2, 1);
        BitmapFont.drawText("" + gameState.totals[1], 120, 207, 3, 1);
        drawFooter();
        drawCornerIcon(2);
    }

    /**
     * Reads a text resource into lines. Each byte becomes one char with no UTF-8 decoding,
     * carriage returns are dropped and newlines split lines. A backslash and 'u' followed by four
     * hex digits become that char. There is one slot per newline plus one: "a", newline, "b" gives
     * two lines, while a trailing newline leaves the last slot null. A missing resource yields a
     * single null line.
     */
    public static String[] loadStrings(String path) {
        InputStream in = path.getClass().getResourceAsStream(path);
        int lineCount = 1;
        StringBuffer buffer = new StringBuffer();
        try {
            if (in != null) {
                int read;
                while ((read = in.read()) != -1) {
                    if (read != '\r') {
                        buffer.append((char) read);
                    }
                    if (read == '\n') {
                        lineCount++;
                    }
                }
                in.close();
            }
        } catch (IOException e) {
            System.out.println("Error " + e);
        }
        String[] lines = new String[lineCount];
        int length = buffer.length();
        StringBuffer line = new StringBuffer();
        int lineIndex = 0;
        for (int pos = 0; pos < length; pos++) {
            if (buffer.charAt(pos) == '\n') {
                lines[lineIndex++] = line.toString();
                line = new StringBuffer();
            } else if (pos == length - 1) {
                line.append(buffer.charAt(pos));
                lines[lineIndex++] = line.toString();
                line = new StringBuffer();
            } else if (buffer.charAt(pos) == '\\' && buffer.charAt(pos + 1) == 'u') {
                // decode a \\uXXXX escape
                StringBuffer hex = new StringBuffer();
                hex.append(new char[]{buffer.charAt(pos + 2), buffer.charAt(pos + 3), buffer.charAt(pos + 4),
                        buffer.charAt(pos + 5)});
                char decoded = (char) Integer.parseInt(hex.toString(), 16);
                // Skips the escape's remaining five characters; the loop's pos++ then moves past
                // the last hex digit.
                pos += 5;
                line.append(decoded);
            } else {
                line.append(buffer.charAt(pos));
            }
        }
        return lines;
    }

    /**
     * Draws text wrapped to about lineChars characters per line, lineHeight px apart. Each line
     * ends at the last space within the window, and that space is dropped; with no space the line
     * is cut at lineChars. For example, with lineChars 12, "Keypad 5 to serve now" draws "Keypad 5
     * to", then "serve now". Any exception, such as null text, stops drawing.
     */
    private static void drawWrappedText(String text, int x, int y, int font, int textPosition, int lineHeight, int lineChars) {
        try {
            int stringLength = text.length();
            int lineOffset = 0;
            int iteration = 0;
            int lineX = x;
            if (textPosition == 0) {
                lineX = x;
            } else if (textPosition == 1) {
                lineX = x - (x - x) / 2;
            } else {
                lineX = x - (x - x);
            }
            while (iteration < stringLength) {
                if (iteration + lineChars < stringLength) {
                    int idx;
                    if ((idx = text.lastIndexOf(' ', iteration + lineChars)) < iteration) {
                        idx = iteration + lineChars - 1;
                        BitmapFont.drawText(text.substring(iteration, idx + 1), lineX, y + lineOffset, font, textPosition);
                    } else {
                        BitmapFont.drawText(text.substring(iteration, idx), lineX, y + lineOffset, font, textPosition);
                    }
                    iteration = idx + 1;
                    lineOffset += lineHeight;
                } else {
                    BitmapFont.drawText(text.substring(iteration), lineX, y + lineOffset, font, textPosition);
                    iteration = stringLength;
                }
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Draws a paged list (about, help, story, ending): the header, the panel, the visible lines,
     * the page number and arrows, and corner icons for the keys handleListKey reads.
     */
    private void drawList() {
        if (mainLogo != null) {
            g.drawImage(mainLogo, 120, 0, 17);
        }
        drawHeaderBar(30);
        if (state == STATE_ENDING) {
            // The ending title index is 55 + endingType * 18, so strings[55] for the loss and
            // strings[73] for the win. The hero picture sits at the bottom left.
            BitmapFont.drawText(strings[55 + endingType * 18], 120, 31, 3, 1);
            drawPanel(2, 70, 236, 196);
            drawFrame(35, 87, 198, 72, 1);
            g.drawRegion(selectImages[0], 0, 0, 74, 82, 2, 5, 254, 36);
        } else if (state == STATE_ABOUT) {
            BitmapFont.drawText(strings[20], 120, 31, 3, 1);
            drawPanel(5, 120, 230, 90);
        } else {
            BitmapFont.drawText(state == STATE_STORY ? strings[39] : strings[15], 120, 31, 3, 1);
            drawPanel(2, 77, 236, 190);
        }

        int lastLine;
        if ((lastLine = -scrollOffset / 16 + linesPerPage) > textLines.length) {
            lastLine = textLines.length;
        }
        for (int i = -scrollOffset / 16; i < lastLine; i++) {
            int labelX;
            int vPos;
            int fontId;
            // A line after an empty string is a heading, drawn 1 px higher in the other font; the
            // fonts are swapped on the about screen.
            if (i != 0 && textLines[i - 1].equals("")) {
                // line after an empty line is a heading
                labelX = state == STATE_ENDING ? 135 : 120;
                vPos = (state == STATE_ENDING ? 91 : state != STATE_HELP && state != STATE_STORY ? 126 : 94) + 16 * i + scrollOffset - 1;
                fontId = state != STATE_ABOUT ? 2 : 1;
            } else {
                labelX = state == STATE_ENDING ? 135 : 120;
                vPos = (state == STATE_ENDING ? 93 : state != STATE_HELP && state != STATE_STORY ? 130 : 96) + 16 * i + scrollOffset;
                fontId = state != STATE_ABOUT ? 1 : 2;
            }
            BitmapFont.drawText(textLines[i], labelX, vPos, fontId, 1);
        }

        drawFooter();

        if (pageCount > 1) {
            g.setColor(155, 155, 155);
            int firstLine = -scrollOffset / 16;
            int perPage = textLines.length / pageCount;
            if (state == STATE_HELP || state == STATE_STORY) {
                BitmapFont.drawText((firstLine / (perPage + 1) + 1) + "/" + pageCount, 120, 303, 1, 1);
            }
        }

        // page arrows
        if (scrollOffset < 0) {
            g.drawImage(arrowImages[2], frameCounter % 10 < 5 ? 103 : 101, 303, 24);
        }
        // The next-page arrow shows while lines remain below the current page, and the
        // previous-page arrow while the text is scrolled down.
        if (linesPerPage - 1 - scrollOffset / 16 < textLines.length - 1) {
            g.drawImage(arrowImages[3], frameCounter % 10 < 5 ? 137 : 139, 303, 20);
        }

        if (state == STATE_STORY) {
            drawCornerIcon(1);
            drawCornerIcon(2);
        } else if (state == STATE_ENDING) {
            drawCornerIcon(1);
        } else {
            drawCornerIcon(2);
        }
    }

    /**
     * Character select: the selected character's idle frames, its name, four stat bars and its
     * position among the unlocked characters.
     */
    private void drawSelect() {
        int[] bars = new int[5];
        if (mainLogo != null)
            g.drawImage(mainLogo, 120, 0, 17);
        drawHeaderBar(30);
        BitmapFont.drawText(strings[61], 120, 31, 3, 1);
        drawButton(2, 240, 236, 24);
        drawPanel(2, 92, 236, 150);
        drawTopStrip(2, 81, 236);
        setFrameSize(selectedCharacter);
        // idle animation of the selected character
        if (frameCounter % 18 < 9) {
            // Frames over 18 ticks: the first frame for 9 ticks, the second for 6, and the third
            // for 3 with a hitShadow effect.
            g.drawRegion(selectImages[selectedCharacter], 0, 0, frameWidth, frameHeight, 2, 10, 220, 36);
        } else if (frameCounter % 18 < 15) {
            g.drawRegion(selectImages[selectedCharacter], 0, frameHeight, frameWidth, frameHeight, 2, 10, 220, 36);
        } else if (frameCounter % 18 < 18) {
            g.drawRegion(selectImages[selectedCharacter], 0, frameHeight * 2, frameWidth, frameHeight, 2, 10, 220, 36);
            g.drawRegion(hitShadow, 0, 88, 46, 44, 2, 34, 220 - frameHeight, 20);
        }

        BitmapFont.drawText(characterNames[selectedCharacter], 120, 84, 2, 1);
        int statValue = statValues[selectedCharacter];

        // each decimal digit of the value is one stat bar
        for (int j = 0; j < statLabels.length; j++) {
            BitmapFont.drawText(statLabels[j], 98, 160 + 28 * j - 35, 1, 0);
            if (j == 0) {
                bars[j] = statValue / 1000;
            } else if (j == 1) {
                bars[j] = statValue % 1000 / 100;
            } else if (j == 2) {
                bars[j] = statValue % 100 / 10;
            } else if (j == 3) {
                bars[j] = statValue % 10;
            }
            // Each bar is one 11 px cell of arrowImage, clipped side by side.
            for (int k = 0; k < bars[j]; k++) {
                g.setClip(164 + k * 11, 120 + j * 28, 11, 20);
                g.drawImage(arrowImage, 164 + k * 11, 120 + j * 28, 20);
            }
        }
        // Only characters 0..maxCharacter can be chosen. The arrows appear once more than one is
        // unlocked.
        BitmapFont.drawText((selectedCharacter + 1) + "/" + (maxCharacter + 1), 120, 246, 1, 1);
        if (maxCharacter != 0) {
            g.drawImage(arrowImages[2], frameCounter % 10 < 5 ? 103 : 101, 246, 24);
            g.drawImage(arrowImages[3], frameCounter % 10 < 5 ? 137 : 139, 246, 20);
        }
        drawFooter();
        drawCornerIcon(3);
        drawCornerIcon(2);
    }

    /**
     * Options screen: volume bars with left/right arrows hidden at the limits, help text, and the
     * sound and vibration rows with a marker arrow on the selected one.
     */
    private void drawOptions() {
        drawGradient(g, 1, 1, 238, 318, 30, 0, "78|143|225|255|255|255|&");
        drawHeaderBar(30);
        BitmapFont.drawText(strings[16], 120, 31, 3, 1);
        drawPanel(20, 101, 116, 60);

        // volume bars
        for (int i = 0; i < 4; i++) {
            g.setColor(255, 255, 255);
            // Bar i is 10 + 10i px tall. Bar 0 is filled at any volume, so volume 2 fills three
            // bars.
            g.drawRect(50 + i * 15, 140 - i * 10, 10, 10 + i * 10);
            g.setColor(255, 93 + i * 50, 0 + i * 50);
            if (volume >= i)
                g.fillRect(51 + i * 15, 141 - i * 10, 9, 9 + i * 10);
        }

        if (selectedIndex == 0) {
            if (volume == 0) {
                g.drawImage(arrowImages[3], frameCounter % 10 < 5 ? 118 : 120, 141, 20);
            } else if (volume == 3) {
                g.drawImage(arrowImages[2], frameCounter % 10 < 5 ? 33 : 31, 141, 20);
            } else {
                g.drawImage(arrowImages[2], frameCounter % 10 < 5 ? 33 : 31, 141, 20);
                g.drawImage(arrowImages[3], frameCounter % 10 < 5 ? 118 : 120, 141, 20);
            }
        }

        drawPanel(5, 215, 230, 56);
        BitmapFont.drawText(strings[48], 120, 223, 1, 1);
        BitmapFont.drawText(strings[49], 120, 238, 1, 1);
        BitmapFont.drawText(strings[54], 120, 253, 1, 1);

        drawFooter();
        g.drawImage(arrowImages[3], 8, selectedIndex == 0 ? 76 : 188, 20);
        BitmapFont.drawText(strings[27] + (soundPlayer.enabled ? strings[28] : strings[29]), 25, 76, 2, 0);
        BitmapFont.drawText(strings[38] + (vibrationOn ? strings[28] : strings[29]), 25, 188, 2, 0);

        drawCornerIcon(3);
        drawCornerIcon(2);
    }

    private void drawLoading() {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);
        drawGradient(g, 1, 1, 238, 318, 30, 0, "78|143|225|255|255|255|&");

        // The spinner text is shown minus its last three characters, which come back one per 3
        // ticks over a 12-tick cycle. The x is fixed from the full text's width, so the text does
        // not shift.
        String spinner = strings[34];
        BitmapFont.drawText(state == STATE_CONNECTING ? strings[35] : strings[36], 120, 152, 2, 1);
        // animated dots
        BitmapFont.drawText(spinner.substring(0, spinner.length() - 3 + frameCounter % 12 / 3), 120 - BitmapFont.measureText(spinner, 1) / 2, 170, 1, 0);
    }

    private void drawExit() {
        if (mainLogo != null)
            g.drawImage(mainLogo, 120, 0, 17);

        drawHeaderBar(32);
        BitmapFont.drawText(strings[21], 120, 33, 3, 1);
        drawPanel(5, 140, 230, 70);
        BitmapFont.drawText(strings[30] + " :", 120, 153, 2, 1);
        BitmapFont.drawText(strings[41], 120, 173, 1, 1);
        BitmapFont.drawText(strings[42], 120, 188, 1, 1);
    }

    /**
     * Keys on the splash, title and menu. On the splash, right soft goes to the title and left
     * soft toggles sound first. On the title any key opens the menu. In the menu the exit or
     * continue dialog takes the soft keys; otherwise fire, 5 or right soft choose, and 2/4 and 6/8
     * move the cursor with wrap-around.
     */
    private void handleTitleKey(int keyCode, int gameAction) {
        if (state == STATE_SPLASH) {
            if (isRightSoftKey(keyCode)) {
                loadScreen(STATE_TITLE);
            } else if (isLeftSoftKey(keyCode)) {
                toggleSound();
                loadScreen(STATE_TITLE);
            }
        } else {
            if (state == STATE_TITLE) {
                showScreen(STATE_MENU);
                scrolling = true;
            } else {
                if (confirmExit) {
                    if (isRightSoftKey(keyCode)) {
                        showScreen(STATE_EXIT);
                    } else if (isLeftSoftKey(keyCode)) {
                        confirmExit = false;
                    }
                } else if (levelSelect) {
                    // Continue prompt: right soft resumes the saved story in a match, and
                    // startMatch restores score, points and games from gameState.
                    if (isRightSoftKey(keyCode)) {
                        showScreen(STATE_GAME);
                    } else if (isLeftSoftKey(keyCode)) {
                        // start the story again from the first level
                        levelSelect = false;
                        loadScreen(STATE_STORY);
                        running = true;
                        gameState.unlockedLevels = 0;
                        level = 1;
                    }
                } else {
                    if (gameAction == FIRE || keyCode == KEY_NUM5 || isRightSoftKey(keyCode)) {
                        // The cursor order must match menuItems in loadResources: 0 versus, 1
                        // story, 2 high score, 3 help, 4 options, 5 about, 6 exit.
                        if (menuCursor == 0) {
                            singlePlayer = false;
                            showScreen(STATE_CHAR_SELECT);
                        } else if (menuCursor == 1) {
                            // Story: with a saved level the continue prompt shows first; otherwise
                            // the story text opens.
                            singlePlayer = true;
                            if (gameState.unlockedLevels > 0) {
                                levelSelect = true;
                            } else {
                                loadScreen(STATE_STORY);
                            }
                        } else if (menuCursor == 2) {
                            // High score goes through the submit load, which fetches the table
                            // before showing it.
                            showScreen(STATE_SUBMIT);
                        } else if (menuCursor == 3) {
                            showScreen(STATE_HELP);
                        } else if (menuCursor == 4) {
                            showScreen(STATE_OPTIONS);
                        } else if (menuCursor == 5) {
                            showScreen(STATE_ABOUT);
                        } else {
                            confirmExit = true;
                        }
                    } else if (gameAction == LEFT || keyCode == KEY_NUM4 || gameAction == UP || keyCode == KEY_NUM2) {
                        scrolling = true;
                        menuCursor--;
                        if (menuCursor < 0) {
                            menuCursor = (byte) (menuItems.length - 1);
                        }
                        repaint();
                    } else if (gameAction == RIGHT || keyCode == KEY_NUM6 || gameAction == DOWN || keyCode == KEY_NUM8) {
                        scrolling = true;
                        menuCursor++;
                        if (menuCursor > menuItems.length - 1) {
                            menuCursor = 0;
                        }
                        repaint();
                    }
                }
            }
        }
    }

    /**
     * Options keys. Left soft closes: back to the pause menu when opened from a match, otherwise
     * to the main menu. Up/down switch rows. On the sound row fire toggles sound and left/right
     * set volume 0..3, playing track 4 at the new level; on the vibration row any other key
     * toggles vibration.
     */
    private void handleOptionsKey(int keyCode, int gameAction) {
        if (isLeftSoftKey(keyCode)) {
            if (optionsOpen) {
                optionsOpen = false;
                selectedIndex = 2;
            } else {
                showScreen(STATE_MENU);
                scrolling = true;
            }
        } else if (gameAction == UP || keyCode == KEY_NUM2 || gameAction == DOWN || keyCode == KEY_NUM8) {
            selectedIndex = (byte) (1 - selectedIndex);
        } else if (selectedIndex == 0) {
            if (isRightSoftKey(keyCode) || gameAction == FIRE || keyCode == KEY_NUM5) {
                toggleSound();
            }
            if (keyCode == KEY_NUM4 || gameAction == LEFT) {
                volume--;
                if (volume < 0) {
                    volume = 0;
                }
                playSound(4);
            } else if (keyCode == KEY_NUM6 || gameAction == RIGHT) {
                volume++;
                if (volume > 3) {
                    volume = 3;
                }
                playSound(4);
            }
        } else if (selectedIndex == 1) {
            toggleVibration();
        }
        repaint();
    }

    /**
     * List keys. Right soft leaves the ending for the high scores and the story for mode select,
     * and left soft returns to the menu. Right/6 and left/4 page by linesPerPage lines: the
     * 18-line help goes from scrollOffset 0 to -160 and no further.
     */
    private void handleListKey(int keyCode, int gameAction) {
        if (state == STATE_ENDING && isRightSoftKey(keyCode)) {
            showScreen(STATE_HIGHSCORE);
        }
        if (state == STATE_STORY) {
            if (isRightSoftKey(keyCode)) {
                showScreen(STATE_MODE_SELECT);
            } else if (isLeftSoftKey(keyCode)) {
                showScreen(STATE_MENU);
                scrolling = true;
            }
        } else if (isLeftSoftKey(keyCode)) {
            showScreen(STATE_MENU);
            scrolling = true;
        }
        if (gameAction == RIGHT || keyCode == KEY_NUM6) {
            if (linesPerPage - scrollOffset / 16 < textLines.length) {
                scrollOffset -= linesPerPage * 16;
            }
        } else if (gameAction == LEFT || keyCode == KEY_NUM4) {
            if (scrollOffset < 0) {
                scrollOffset += linesPerPage * 16;
            }
        }
        repaint();
        serviceRepaints();
    }

    private void handleSelectKey(int keyCode, int gameAction) {
        if (isLeftSoftKey(keyCode)) {
            showScreen(STATE_MENU);
            scrolling = true;
        } else if (isRightSoftKey(keyCode) || gameAction == FIRE || keyCode == KEY_NUM5) {
            heroType = selectedCharacter;
            // the opponent is any other character
            do {
                // The random opponent can be any kind other than the player's, including kinds
                // above maxCharacter.
                enemyType = Math.abs(randGen.nextInt() % 5);
            } while (enemyType == selectedCharacter);
            showScreen(STATE_MODE_SELECT);
        } else if (gameAction == LEFT || keyCode == KEY_NUM4) {
            // The selection wraps within 0..maxCharacter.
            selectedCharacter--;
            if (selectedCharacter < 0) {
                selectedCharacter = maxCharacter;
            }
        } else if (gameAction == RIGHT || keyCode == KEY_NUM6) {
            selectedCharacter++;
            if (selectedCharacter > maxCharacter) {
                selectedCharacter = 0;
            }
        }
    }

    /**
     * Match keys, in priority order: story dialogue, pause open/close, pause menu, then play. Play
     * keys act once the banner has run (frameCounter 60) and no special is on, and they serve to
     * dismiss a tutorial message, serve, enter digits or move.
     */
    private void handleGameKey(int keyCode, int gameAction) {
        if (running && singlePlayer) {
            if (isLeftSoftKey(keyCode) && level == 1) {
                showScreen(STATE_MENU);
            } else if (isRightSoftKey(keyCode) || gameAction == FIRE || keyCode == KEY_NUM5) {
                introChoice++;
                if (introChoice < 3) {
                    slideStep = 0;
                    slideActive = true;
                }
                if (introChoice == 3) {
                    if (level == 1) {
                        frameCounter = 0;
                    } else {
                        resetGame();
                    }
                    running = false;
                    introChoice = 0;
                }
            }
        } else if (isRightSoftKey(keyCode) && pauseState == 0) {
            // Right soft opens the pause menu with the curtain closing from 0.
            curtainWidth = 0;
            fadingOut = true;
            selectedIndex = 0;
            pauseState = 1;
            paused = true;
        } else if (isLeftSoftKey(keyCode) && pauseState == 1) {
            // Left soft leaves the pause menu. fadingOut false reopens the curtain, which clears
            // paused once it is fully open.
            confirmExit = false;
            fadingOut = false;
            pauseState = 0;
        } else if (pauseState > 0) {
            if (gameAction == LEFT || keyCode == KEY_NUM4 || gameAction == UP || keyCode == KEY_NUM2) {
                selectedIndex--;
                if (selectedIndex < 0) {
                    // The cursor wraps over the four options; selectedIndex is a byte, so the cast
                    // is needed.
                    selectedIndex = (byte) (options.length - 1);
                }
            } else if (gameAction == RIGHT || keyCode == KEY_NUM6 || gameAction == DOWN || keyCode == KEY_NUM8) {
                selectedIndex++;
                if (selectedIndex > options.length - 1) {
                    selectedIndex = 0;
                }
            } else if (confirmExit) {
                if (isRightSoftKey(keyCode)) {
                    showScreen(STATE_EXIT);
                } else if (isLeftSoftKey(keyCode)) {
                    confirmExit = false;
                }
            } else if (gameAction == FIRE || keyCode == KEY_NUM5 || isRightSoftKey(keyCode)) {
                if (selectedIndex == 0) {
                    fadingOut = false;
                    pauseState = 0;
                } else if (selectedIndex == 1) {
                    showScreen(STATE_MENU);
                    // Leaving a story match saves score, points, game and wins so that startMatch
                    // can resume it. tutorialMode matches are not saved.
                    if (singlePlayer && !tutorialMode) {
                        gameState.pendingScore = score;
                        gameState.saveProgress(score, score, level, pointsA, pointsB, gameNumber, winCountA,
                                winCountB, maxCharacter, records);
                    }
                    tutorialMode = false;
                    showMessage = false;
                    pendingPause = false;
                    smashActive = false;
                    counterSequence = false;
                    bonusVisible = false;
                    sequenceActive = false;
                    actor1.resetState();
                    actor2.resetState();
                    scrolling = true;
                } else if (selectedIndex == 2) {
                    optionsOpen = true;
                    selectedIndex = 0;
                } else {
                    // Exit asks for confirmation, first saving a story match just as leaving to
                    // the menu does.
                    confirmExit = true;
                    if (singlePlayer && !tutorialMode) {
                        gameState.pendingScore = score;
                        gameState.saveProgress(score, score, level, pointsA, pointsB, gameNumber, winCountA,
                                winCountB, maxCharacter, records);
                    }
                    tutorialMode = false;
                    showMessage = false;
                    pendingPause = false;
                }
            }
        } else if (!transitioning && pauseState == 0 && frameCounter >= 60 && actor1.action != 6 && actor2.action != 6) {
            // In the tutorial any key dismisses the current message. After the closing message a
            // normal match starts right away with frameCounter 50, past the banner.
            if (tutorialMode && pendingPause) {
                showMessage = false;
                pendingPause = false;
                // tutorial finished: start a normal match
                if (messageStep == 6) {
                    tutorialMode = false;
                    startMatch();
                    running = false;
                    message = " ";
                    frameCounter = 50;
                }
            } else if (inputEnabled) {
                if (!rallyActive) {
                    // Player serve, taken only with key 5 and only when the player serves (side
                    // 1). resetRound(0) places the shuttle, and nextRally runs before rallyActive
                    // is set, so no gauge changes and the shot lands in the opponent's cell 1 or
                    // 2.
                    if (keyCode == KEY_NUM5 && side == 1) {
                        frameSkip = 1;
                        resetRound(0);
                        actor1.action = 2;
                        nextRally();
                        inputEnabled = true;
                        rallyActive = true;
                        extraServe = true;
                    }
                } else if (sequenceActive) {
                    // During digit entry, keys 1..9 are checked against the sequence.
                    if (keyCode == KEY_NUM1) {
                        enterDigit(1);
                    } else if (keyCode == KEY_NUM2) {
                        enterDigit(2);
                    } else if (keyCode == KEY_NUM3) {
                        enterDigit(3);
                    } else if (keyCode == KEY_NUM4) {
                        enterDigit(4);
                    } else if (keyCode == KEY_NUM5) {
                        enterDigit(5);
                    } else if (keyCode == KEY_NUM6) {
                        enterDigit(6);
                    } else if (keyCode == KEY_NUM7) {
                        enterDigit(7);
                    } else if (keyCode == KEY_NUM8) {
                        enterDigit(8);
                    } else if (keyCode == KEY_NUM9) {
                        enterDigit(9);
                    }
                } else if ((shuttleVelX != 0 || shuttleVelY != 0) && heroCell == heroTarget && actor1.velX == 0 && actor1.velY == 0) {
                    // Moving needs a shuttle in motion and a hero at rest in its cell (heroCell ==
                    // heroTarget). Any other key only repaints.
                    actor1.hitPending = 0;
                    if (keyCode == KEY_NUM1) {
                        moveHero(1);
                    } else if (keyCode == KEY_NUM2) {
                        moveHero(2);
                    } else if (keyCode == KEY_NUM3) {
                        moveHero(3);
                    } else if (keyCode == KEY_NUM4) {
                        moveHero(4);
                    } else if (keyCode == KEY_NUM5) {
                        moveHero(5);
                    } else if (keyCode == KEY_NUM6) {
                        moveHero(6);
                    } else if (keyCode == KEY_NUM7) {
                        moveHero(7);
                    } else if (keyCode == KEY_NUM8) {
                        moveHero(8);
                    } else if (keyCode == KEY_NUM9) {
                        moveHero(9);
                    } else {
                        repaint();
                        serviceRepaints();
                        return;
                    }
                }
            }
        }
        repaint();
        serviceRepaints();
    }

    /**
     * Checks one key of digit entry. For a special, a complete correct sequence launches the
     * attack (actor1 action 6), and a wrong digit fails it like a timeout. For a counter, a
     * complete sequence sends the hero to cellA in counter pose, while a wrong digit just ends
     * entry and the smash flies on.
     */
    private void enterDigit(int digit) {
        if (!counterSequence) {
            if (digits[currentTarget] == digit) {
                currentTarget++;
                // the whole sequence was keyed in: launch the special attack
                if (sequenceLength <= currentTarget) {
                    sequenceActive = false;
                    sequenceTimer = 0;
                    actor1.action = 6;
                    vibrate();
                    actor1.hitPending = 0;
                    currentTarget = 0;
                    // Story score grows by the sequence length, for example 5 at level 1.
                    if (singlePlayer) score += sequenceLength;
                }
                sequenceHit = true;
            } else if (digits[currentTarget] != digit) {
                // Failure: side is forced to 1 so that nextRally turns it to 0 and sends a normal
                // return to the opponent, with the gauge restarting from 1.
                sequenceActive = false;
                powerA = 0;
                smashActive = false;
                side = 1;
                nextRally();
                sequenceTimer = 0;
                sequenceHit = false;
                currentTarget = 0;
                if (singlePlayer) score++;
            }
        } else {
            if (targets[currentTarget] == digit) {
                currentTarget++;
                // the whole sequence was keyed in: return the opponent's smash
                if (targetLength <= currentTarget && heroCell == heroTarget) {
                    // The counter takes the hero to the landing cell. The pose is skipped in the
                    // net column, matching decideServe's rule for the opponent. inputEnabled false
                    // blocks keys until a later return or point re-enables them.
                    heroTarget = cellA;
                    updateHeroPos();
                    if (heroCell % 3 != 0) actor1.action = 5;
                    playSound(6);
                    vibrate();
                    sequenceActive = false;
                    counterSequence = false;
                    inputEnabled = false;
                    sequenceTimer = 0;
                    actor1.hitPending = 0;
                    currentTarget = 0;
                    if (singlePlayer) score += targetLength;
                } else if (targetLength <= currentTarget) {
                    // The hero is still running to its cell: the last digit counts once it stands
                    // there.
                    currentTarget--;
                }
                sequenceHit = true;
            } else if (targets[currentTarget] != digit) {
                sequenceActive = false;
                counterSequence = false;
                sequenceTimer = 0;
                sequenceHit = false;
                currentTarget = 0;
            }
        }
    }

    /**
     * Sends the hero to keypad cell target and starts a swing: action 4 in the net column (3, 6,
     * 9), action 3 elsewhere. The timer's hit test accepts either one while the hero stands still
     * in the landing cell.
     */
    private void moveHero(int target) {
        heroTarget = target;
        updateHeroPos();
        if (heroTarget % 3 == 0) {
            actor1.action = 4;
        } else {
            actor1.action = 3;
        }
    }
}

/*
 * Shows a splash animation on its own thread at about 12 frames a second. A black vertical curtain
 * line grows, a horizontal line wipes leftward, a ball drops diagonally while white arcs uncover
 * the logo, and finally the logo shakes. The last shake step calls loadScreen(10) on the midlet's
 * game canvas and ends the thread. Once the ball has passed the end of its drop, paint also draws
 * a bordered loading bar whose width advanceProgress raises in steps of 10.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash run on its own thread. The phases are curtain, wipe, ball drop, then logo shake, one step
 * per frame, ending with the handover to the game canvas.
 */
public final class SplashCanvas extends Canvas implements Runnable {
    public MainMidlet midlet;
    public Thread thread;
    public Image logo;
    public Image ball;
    /**
     * The loading bar's fill width in pixels, from 0 to 100, inside a 102-pixel white interior.
     */
    public int progress;
    public int ballPosition;
    /**
     * Both offsets start at 3 and run through the same shake sequence, so they change in lockstep.
     */
    public int logoOffsetX;
    public int logoOffsetY;
    public int wipeX;
    public int curtainHeight;

    public SplashCanvas(MainMidlet mainMidlet) {
        progress = 0;
        ballPosition = 0;
        logoOffsetX = 3;
        logoOffsetY = 3;
        wipeX = 240;
        curtainHeight = 0;
        midlet = mainMidlet;
        try {
            logo = Image.createImage("/CompanyLogo.i");
            ball = Image.createImage("/ball.i");
        } catch (Exception e) {
            System.out.println("logo image not found\n" + e);
        }
        setFullScreenMode(true);
    }

    public final void paint(Graphics g) {
        g.setColor(0xFFFFFF); // white background
        g.fillRect(0, 0, 240, 320);

        // Draw company logo with shake offset
        g.drawImage(logo, 
            120 + logoOffsetX, 
            160 + logo.getHeight() / 2 + logoOffsetY, 
            Graphics.HCENTER | Graphics.BOTTOM
        );

        // White arcs masking the logo, shrinking as the ball drops
        g.setColor(0xFFFFFF);
        // Two white arcs starting at 90 and 270 degrees hide the logo. Their sweep is 180 -
        // (ballPosition / 10 - 3) * 20 in integer steps: 240 at ball 0, 40 at ball 100 and 0 at
        // ball 125, when the logo is fully shown.
        g.fillArc(70, 110, 110, 110, 90, 180 - (ballPosition / 10 - 3) * 20);
        g.fillArc(70, 110, 110, 110, 270, 180 - (ballPosition / 10 - 3) * 20);

        g.setColor(0x000000);

        // The 2-pixel line at x = 100 is drawn at curtainHeight, and it disappears once run lifts
        // it past 320.
        if (curtainHeight <= 320) {
            g.fillRect(100, 0, 2, curtainHeight);
        }

        if (wipeX >= 0) {
            g.fillRect(wipeX, 160, 240, 2);
        }

        if (ballPosition <= 100) {
            // The ball's x is 253 - ballPosition, so as it drops it also moves left. For example,
            // at 0 it is at (253, -26), off screen, and at 100 it is at (153, 74). A 13x13 clip
            // shows one piece of the ball image, anchored at its top right.
            int ballX = 240 + 26 - (ballPosition + 13);
            g.setClip(ballX, ballPosition - 26, 13, 13);
            g.drawImage(ball, ballX + 26, ballPosition - 26, Graphics.TOP | Graphics.RIGHT);
        } else {
            // Loading bar
            g.setColor(0x000000);
            g.drawRect(0, 0, 239, 319);

            g.setColor(0x9B9B9B);
            g.fillRect(68, 295, 104, 9);

            g.setColor(0xFFFFFF);
            g.fillRect(69, 296, 102, 7);

            g.setColor(0x060B9D); // dark blue
            g.fillRect(70, 297, progress, 5);

            g.setColor(0x402FFF); // strong blue
            g.fillRect(70, 298, progress, 3);

            g.setColor(0xC4EDFF); // light blue
            g.fillRect(70, 299, progress, 1);
        }
    }

    public final void run() {
        while (true) {
            // Curtain animation
            if (curtainHeight <= 320) {
                // Each branch advances only the first phase not yet done, one step per frame.
                // Curtain: 0, 80, ..., 320, then 400, so five frames.
                curtainHeight += 80;
            }
            // Wipe animation
            else if (wipeX >= 0) {
                // Wipe: 240 down to -60 in five frames of 60.
                wipeX -= 60;
            }
            // Ball drop animation
            else if (ballPosition <= 100) {
                // Ball: 0 up to 125 in five frames of 25, which also drives the arc sweep in
                // paint.
                ballPosition += 25;
            }
            // Logo shake
            else {
                // Shake amplitude steps 3, -3, 2, -2, 1, -1, 0 on alternate frames.
                if (logoOffsetY == 3) {
                    logoOffsetY = -3;
                } else if (logoOffsetY == -3) {
                    logoOffsetY = 2;
                } else if (logoOffsetY == 2) {
                    logoOffsetY = -2;
                } else if (logoOffsetY == -2) {
                    logoOffsetY = 1;
                } else if (logoOffsetY == 1) {
                    logoOffsetY = -1;
                } else if (logoOffsetY == -1) {
                    logoOffsetY = 0;
                }

                if (logoOffsetX == 3) {
                    logoOffsetX = -3;
                } else if (logoOffsetX == -3) {
                    logoOffsetX = 2;
                } else if (logoOffsetX == 2) {
                    logoOffsetX = -2;
                } else if (logoOffsetX == -2) {
                    logoOffsetX = 1;
                } else if (logoOffsetX == 1) {
                    logoOffsetX = -1;
                } else if (logoOffsetX == -1) {
                    logoOffsetX = 0;
                    // End of animation
                    midlet.canvas.loadScreen(10);
                    System.gc();
                    break;
                }
            }

            repaint();
            try {
                // 83 ms per frame is about 12 frames a second. Interruptions are ignored.
                Thread.sleep(83L);
            } catch (Exception e) {
            }
        }
    }

    public final void advanceProgress() {
        // Progress stops at 100, the width of the fill area. serviceRepaints makes the new bar
        // show before this call returns.
        if (progress < 100) {
            progress += 10;
        }
        repaint();
        serviceRepaints();
    }
}

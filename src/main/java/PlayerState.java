/**
 * Shared state of the game's moving pieces: position and velocity, sprite frame, court size, and
 * the frame counter that StripeEffect steps. The area, mode and repeat count are static, so every
 * instance shares them.
 */
public class PlayerState {
    public static int areaX;
    public static int areaY;
    public static int areaWidth;
    public static int areaHeight;
    public static int mode;
    public static int repeatCount;

    public int posX;
    public int posY;
    public int velX;
    public int velY;
    public boolean hidden;
    public int frame;
    public int spriteWidth;
    public int courtWidth;
    public int courtHeight;
    public int hitPending;
    public int frameStep;
    public int frameDelay;
    public int frameSpeed;
    public int frameCount;
    public int currentFrame;
    public boolean finished;

    public PlayerState() {
    }

    public PlayerState(int frame, int frameStep, int frameDelay, int frameSpeed, int posX, int posY,
                       int velX, int velY, int frameCount, int courtWidth, int courtHeight, int hitPending) {
        this.frame = frame;
        this.frameStep = frameStep;
        this.frameDelay = frameDelay;
        this.frameSpeed = frameSpeed;
        this.posX = posX;
        this.posY = posY;
        this.velX = velX;
        this.velY = velY;
        this.frameCount = frameCount;
        this.courtWidth = courtWidth;
        this.courtHeight = courtHeight;
        this.hitPending = hitPending;
    }

    /**
     * Steps currentFrame by frameStep, stopping at the last frame, frameCount - 1.
     */
    public final void nextFrame() {
        currentFrame += frameStep;
        if (currentFrame > frameCount - 1) {
            currentFrame = frameCount - 1;
        }
    }
}

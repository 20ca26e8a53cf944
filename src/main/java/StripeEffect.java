/*
 * Draws an animated stripe transition. Rows of horizontal bars slide in opposite directions over
 * an area, with a grey level that fades by frame. configure stores the area, mode and repeat count
 * in PlayerState's static fields, shared by every PlayerState object, and then resets the frame.
 * Each advance steps one frame and counts repeats. paintStripes draws the current frame using the
 * same shared fields, so configure has to run before either of them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StripeEffect extends PlayerState {

	public int orientation;
	public boolean reversed;
	
	/**
	 * The step, delay and speed values are all set to 1 before the frame is reset.
	 */
	public final void configure(int x, int y, int width, int height, int count, int orient, int mode, int repeats) {
	    frameStep = 1;
	    frameDelay = 1;
	    frameSpeed = 1;
	    PlayerState.areaX = x;
	    PlayerState.areaY = y;
	    PlayerState.areaWidth = width;
	    PlayerState.areaHeight = height;
	    frameCount = count;
	    orientation = orient;
	    PlayerState.mode = mode;
	    PlayerState.repeatCount = repeats;
	    reset();
	}
	
	private void reset() {
	    currentFrame = 0;
	    // reversed is a coin flip. nextInt % 2 may be -1, and abs turns that into 1, so only an
	    // even value sets it.
	    reversed = Math.abs(BadmintonCanvas.randGen.nextInt() % 2) == 0;
	    finished = false;
	}
	
	 public final void paintStripes(Graphics g, Image skipImage) {
	        if (finished) return;
	        // A null image forces the grey, fading colour on.
	        if (skipImage == null) { reversed = true; }
	        int color = 0x00000000;

	        // grey level fades in or out with the frame, depending on orientation
	        if ((PlayerState.mode == 5 || reversed) && frameCount != 0) {
	            // Orientation 0 fades down and other orientations fade up, scaled to 0..127. For
	            // example, with frameCount 10 at frame 0, orientation 0 gives 9 * 127 / 10 = 114.
	            // The grey value is copied into every byte, and setColor ignores the top one.
	            int alpha = orientation == 0 ? frameCount - (currentFrame + 1) : currentFrame + 1;
	            alpha = (alpha * 0x7F) / frameCount;
	            color |= alpha << 24;
	            color |= alpha << 16;
	            color |= alpha << 8;
	            color |= alpha;
	        }

	        g.setColor(color);
	        int offset = 0;
	        int i = 0;
	        int halfHeight = PlayerState.areaHeight / 2;
	        int topY = PlayerState.areaY;
	        int bottomY = PlayerState.areaY + PlayerState.areaHeight;

	        while (topY < bottomY) {
	            g.setColor(color);
	            // i rises through the top half of the area and falls through the bottom half. Its
	            // parity makes neighbouring rows slide in opposite directions, and orientation
	            // swaps which parity goes which way.
	            if (topY < PlayerState.areaY + halfHeight) {
	                i++;
	            } else {
	                i--;
	            }

	            if (orientation == 0) {
	                if (i % 2 != 0) {
	                    // Each frame shifts the bar by areaWidth / (frameCount - 1), so frameCount
	                    // must be at least 2. For example, areaWidth 240 with 9 frames moves 30
	                    // pixels a frame.
	                    g.fillRect(PlayerState.areaX + 40 - currentFrame * (PlayerState.areaWidth / (frameCount - 1)) - i * 4, topY, PlayerState.areaWidth, PlayerState.areaHeight / 25);
	                } else {
	                    g.fillRect(-40 + PlayerState.areaX + currentFrame * (PlayerState.areaWidth / (frameCount - 1)) + i * 4, topY, PlayerState.areaWidth, PlayerState.areaHeight / 25);
	                }
	            } else {
	                if (i % 2 == 0) {
	                    g.fillRect(PlayerState.areaX + 40 - currentFrame * (PlayerState.areaWidth / (frameCount - 1)) - i * 4, topY, PlayerState.areaWidth, PlayerState.areaHeight / 25);
	                } else {
	                    g.fillRect(-40 + PlayerState.areaX + currentFrame * (PlayerState.areaWidth / (frameCount - 1)) + i * 4, topY, PlayerState.areaWidth, PlayerState.areaHeight / 25);
	                }
	            }

	            // Rows are areaHeight / 27 apart but areaHeight / 25 tall, so they overlap
	            // slightly. areaHeight must be at least 27, or the step is 0 and the loop never
	            // ends.
	            topY += PlayerState.areaHeight / 27;
	        }
	    }
	 
	 public final int advance() {
		    // A repeatCount of zero or a finished effect stops all stepping.
		    if (finished || PlayerState.repeatCount == 0) {
		        return 0;
		    }

		    nextFrame();

		    // At the last frame, a positive repeat count is decremented. For example, repeats = 2
		    // resets once with 0 returned, then returns 1 on the second pass. A negative count is
		    // never decremented and cycles forever. Only orientation 0 marks the effect finished,
		    // so other orientations keep painting their last frame.
		    if (currentFrame == frameCount - 1) {
		        if (PlayerState.repeatCount > 0) {
		            PlayerState.repeatCount--;
		            if (PlayerState.repeatCount == 0) {
		                if (orientation == 0) {
		                    finished = true;
		                }
		                return 1;
		            }
		        }

		        reset();
		    }

		    return 0;
		}

}

/*
 * Holds one player's court position, pose and animation counters, and renders them with MIDP
 * Graphics.drawRegion calls on images shared through BadmintonCanvas static fields. update is the
 * per-step driver. It moves the fighter toward the grid cell named by BadmintonCanvas.heroTarget
 * or enemyTarget, refreshes the per-kind drawing metrics, advances frame, phase and tick for the
 * current action, and writes screen-effect flags back to BadmintonCanvas. draw only reads that
 * state, so it shows whatever the latest update left, and its offsets stay zero until update has
 * run once. resetState returns an action to rest but leaves splitLeftX, splitRightX and style as
 * they are.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * posX, posY, velX, velY, frame, hidden, spriteWidth and courtWidth are not declared in this
 * class, so they come from PlayerState. Every field added here is public, and draw and update read
 * and write them directly.
 */
public final class Fighter extends PlayerState {

    /**
     * Side selector. draw mirrors sheets with transform 2 when this is 0 and draws them unmirrored
     * for any other value. update steers toward heroTarget for 0 and enemyTarget otherwise, and
     * picks the metric set by it.
     */
    public int facing;
    /**
     * Index into bodyImages, selectImages and headImages. Values 0 to 4 each have a metric set in
     * update and a super-move branch in draw; other values keep the previous metrics and draw no
     * super move.
     */
    public int kind;
    /**
     * Frame width on the selectImages sheets, used by the standing pose and by the alternate
     * airborne frame.
     */
    public int altFrameWidth;
    /**
     * Frame width on the bodyImages sheets, used by the walking, airborne, strike and action-5
     * poses.
     */
    public int frameWidth;
    /**
     * Frame width on the headImages sheets, read only during action 6.
     */
    public int guardWidth;
    /**
     * Row height shared by all three per-kind sheets, so frame N starts at y = N * frameHeight. It
     * also places the shadow, because drawY = posY + frameHeight - 6.
     */
    public int frameHeight;
    /**
     * Actions 0 and 3 draw the standing pose, 1, 2 and 4 the strike poses, 5 its own poses, and 6
     * the per-kind sequence driven by tick and phase. update advances every action except 0 and 1,
     * and a finished action is set back to 0.
     */
    public int action;
    /**
     * Horizontal shift of the selectImages, headImages and action-5 sprites, set per kind and side
     * in update.
     */
    public int offsetX;
    /**
     * Subtracted from every fighter-relative y in draw, the shadow included. Kind 3 uses -4, which
     * moves everything 4 pixels down.
     */
    public int offsetY;
    /**
     * Shadow anchor, recomputed at the start of every draw and read only inside draw.
     */
    public int drawX;
    public int drawY;
    /**
     * Shadow and sprite shift read only by facing-1 branches. update never sets it for facing 0,
     * where it keeps its last facing-1 value unread.
     */
    public int backOffset;
    /**
     * Sprite x shift used by action 4; actions 1 and 2 use strikeXBack instead. The spark in that
     * branch always adds strikeX, so it sits relative to the action-4 pose.
     */
    public int strikeX;
    public int strikeXBack;
    /**
     * Shadow shift for actions 1 and 2; strikeShadowX serves action 4.
     */
    public int shadowX;
    public int strikeShadowX;
    /**
     * Set only for facing 0 and read only by the facing-0 rightward-walk shadow.
     */
    public int walkShadowX;
    /**
     * Shadow shift for leftward walking. Both sides read it, and facing 1 adds a fixed 13.
     */
    public int backShadowX;
    /**
     * Airborne shadow shift, set and read only for facing 0.
     */
    public int jumpShadowX;
    /**
     * Sprite x shift of the even-frame airborne bodyImages pose on both sides.
     */
    public int jumpSpriteX;
    /**
     * Offset of the hitShadow spark from posX + strikeX and from posY - offsetY, drawn when an
     * action 1, 2 or 4 pose reaches frame 3.
     */
    public int sparkX;
    public int sparkY;
    /**
     * Offset of the hitShadow spark drawn at frame 6 of action 5.
     */
    public int armX;
    public int armY;
    /**
     * Extra x shift of the action-5 sprite, on top of offsetX and a per-side constant.
     */
    public int throwOffsetX;
    /**
     * Horizontal displacement built up during action 6, 4 pixels per lift step in the facing
     * direction. It is added to head-sheet poses and effects, and resetState zeroes it.
     */
    public int driftX = 0;
    /**
     * Height gained during action 6 and subtracted from y for head-sheet poses and effects.
     * resetState zeroes it.
     */
    public int liftY = 0;
    /**
     * Offsets of the two kind-3 side copies. They spread apart while liftY rises and close while
     * it falls. resetState does not touch them, so update clears them itself.
     */
    public int splitLeftX;
    public int splitRightX;
    /**
     * Stage counter within action 6. Each kind's branch in update moves it on when frame passes a
     * limit, and draw uses it to choose effects.
     */
    public int phase = 0;
    /**
     * Count of stationary updates spent in action 6. Reaching 1 plays the sound, and multiples of
     * 4 that are not on a per-kind skip list advance frame.
     */
    public int tick = 0;
    /**
     * Selects one of the kind-0 action-6 sequences. draw handles styles 1 to 4 for facing 0, and
     * only style 3 for facing 1.
     */
    public int style = 1;

    /**
     * Leaves every field at its Java default, so kind and facing are 0 until set.
     */
    public Fighter() {
    }

    /**
     * Passes fixed values with the position and court size to PlayerState; facing is the only
     * value stored by this class itself.
     */
    public Fighter(int x, int y, int courtWidth, int courtHeight,
                   int kind, int facing) {
        super(0, 1, 5, kind, x, y, 0, 0, 12, courtWidth,
                courtHeight, 0);
        this.facing = facing;
    }

    /**
     * Writes posX and posY directly, with no clamp and no velocity change. The next update
     * replaces them with posX + velX and posY + velY.
     */
    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    /**
     * Same assignment as setPosition. update uses it as its last step to store the checked tx and
     * ty.
     */
    private void placeAt(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    /**
     * Velocity is applied once per update. A nonzero velX or velY switches draw to the walking or
     * airborne poses and keeps update from advancing any action until both are zero again.
     */
    public final void setVelocity(int xv, int yv) {
        this.velX = xv;
        this.velY = yv;
    }

    /**
     * Draws one frame of this fighter. The branches are tried in order: horizontal movement,
     * vertical movement, current action, standing pose. Fighter-anchored positions subtract
     * BadmintonCanvas.cameraOffset, while the full-screen super-move pieces use raw screen coordinates. Facing 0
     * draws sheets with transform 2 (mirrored) and facing 1 with transform 0. Anchor 20 is
     * top-left.
     */
    public final void draw(Graphics g) {
        // The anchor is computed before the hidden check, so drawX and drawY refresh even for a
        // hidden fighter. With kind 0 (frameHeight 82, offsetY 0) and posY 100, drawY is 176 while
        // the sprite ends at 182, so the 9-pixel shadow starts 6 pixels above the sprite's bottom
        // edge.
        drawX = this.posX + 10;
        drawY = this.posY + frameHeight - 6;
        // A hidden fighter draws nothing here, but update still moves and animates it.
        if (hidden) {
            return;
        }
        // moving toward the target slot
        if (velX > 0) {
            // Rightward movement uses body row 2 for facing 0 and row 4 otherwise. Leftward
            // movement below swaps those rows, so each side plays the same pair in the opposite
            // order.
            if (this.facing == 0) {
                g.drawRegion(BadmintonCanvas.shadowImage, 0, 0, 48, 9, 0,
                        drawX + walkShadowX - BadmintonCanvas.cameraOffset, drawY - offsetY, 20);
                g.drawRegion(BadmintonCanvas.bodyImages[kind], 0, 2 * frameHeight,
                        frameWidth, frameHeight, 2,
                        this.posX - BadmintonCanvas.cameraOffset, this.posY - offsetY, 20);
            } else {
                // The facing-1 shadow uses a fixed 22 here, because update sets walkShadowX only
                // for facing 0.
                g.drawRegion(BadmintonCanvas.shadowImage, 0, 0, 48, 9, 0,
                        drawX + 22 - BadmintonCanvas.cameraOffset, drawY - offsetY, 20);
                g.drawRegion(BadmintonCanvas.bodyImages[kind], 0, 4 * frameHeight,
                        frameWidth, frameHeight, 0,
                        this.posX - BadmintonCanvas.cameraOffset, this.posY - offsetY, 20);
            }
        } else if (velX < 0) {
            if (this.facing == 0) {
                g.drawRegion(BadmintonCanvas.shadowImage, 0, 0, 48, 9, 0,
                        drawX + backShadowX - BadmintonCanvas.cameraOffset, drawY - offsetY, 20);
                g.drawRegion(BadmintonCanvas.bodyImages[kind], 0, 4 * frameHeight,
                        frameWidth, frameHeight, 2,
                        this.posX - BadmintonCanvas.cameraOffset, this.posY - offsetY, 20);
            } else {
                // The facing-1 leftward shadow adds a fixed 13 on top of backShadowX.
                g.drawRegion(BadmintonCanvas.shadowImage, 0, 0, 48, 9, 0,
                        drawX + 13 + backShadowX - BadmintonCanvas.cameraOffset, drawY - offsetY, 20);
                g.drawRegion(BadmintonCanvas.bodyImages[kind], 0, 2 * frameHeight,
                        frameWidth, frameHeight, 0,
                        this.posX - BadmintonCanvas.cameraOffset, this.posY - offsetY, 20);
            }
        } else if (velX == 0 && velY != 0) {
            // Vertical-only movement flickers between two poses. Even frameCounter values show
            // body row 2 shifted by jumpSpriteX, odd values show selectImages row 0 shifted by
            // offsetX, and each pose has its own shadow shift.
            if (this.facing == 0) {
                if (BadmintonCanvas.frameCounter % 2 == 0) {
                    g.drawRegion(BadmintonCanvas.shadowImage, 0, 0, 48, 9, 0,
                            (drawX - 6 + jumpShadowX) - BadmintonCanvas.cameraOffset, drawY - offsetY, 20);
                    g.drawRegion(BadmintonCanvas.bodyImages[kind], 0, 2 * frameHeight,
                            frameWidth, frameHeight, 2,
                            (this.posX - 6 + jumpSpriteX) - BadmintonCanvas.cameraOffset, this.posY - offsetY, 20);
                } else {
                    g.drawRegion(BadmintonCanvas.shadowImage, 0, 0, 48, 9, 0,
                            drawX - BadmintonCanvas.cameraOffset, drawY - offsetY, 20);
                    g.drawRegion(BadmintonCanvas.selectImages[kind], 0, 0,
                            altFrameWidth, frameHeight, 2,
                            (this.posX + offsetX) - BadmintonCanvas.cameraOffset, this.posY - offsetY, 20);
                }
            } else {
                // Facing 1 uses the constants 27 and 4 for the even-frame pose and backOffset for
                // the odd-frame shadow, so that shadow depends on the facing-1 metrics update
                // left.
                if (BadmintonCanvas.frameCounter % 2 == 0) {
                    g.drawRegion(BadmintonCanvas.shadowImage, 0, 0, 48, 9, 0,
                            ((drawX + 12 + 15) - BadmintonCanvas.cameraOffset), drawY - offsetY, 20);
                    g.drawRegion(BadmintonCanvas.bodyImages[kind], 0, 2 * frameHeight,
                            frameWidth, frameHeight, 0,
                            (this.posX + 4 + jumpSpriteX) - BadmintonCanvas.cameraOffset, this.posY - offsetY, 20);
                } else {
                    g.drawRegion(BadmintonCanvas.shadowImage, 0, 0, 48, 9, 0,
                            ((drawX + 8 + backOffset) - BadmintonCanvas.cameraOffset), drawY - offsetY, 20);
                    g.drawRegion(BadmintonCanvas.selectImages[kind], 0, 0,
                            altFrameWidth, frameHeight, 0,
                            (this.posX + offsetX) - BadmintonCanvas.cameraOffset, this.posY - offsetY, 20);
                }
            }

        } else if (velX != 0 && velY != 0) {
            return;
        } else if (action != 0 && action != 3) {
            // special attacks
            if (action == 2 || action == 4 || action == 1) {
                // Actions 1, 2 and 4 share one branch. Only action 4 picks strikeShadowX and
                // strikeX; the others use shadowX and strikeXBack. The sheet row is frame, so it
                // follows whatever frame update leaves.
                if (facing == 0) {
                    g.drawRegion(BadmintonCanvas.shadowImage, 0, 0, 48, 9, 0,
                            drawX + (action == 4 ? strikeShadowX : shadowX) - BadmintonCanvas.cameraOffset, drawY - offsetY, 20);
                    g.drawRegion(BadmintonCanvas.bodyImages[kind], 0, frame * frameHeight,
                            frameWidth, frameHeight, 2,
                            this.posX + (action == 4 ? strikeX : strikeXBack) - BadmintonCanvas.cameraOffset, this.posY - offsetY, 20);
                    // The spark needs frame 3. update reaches it only in action 4 (0, then 3 on
                    // the next even frameCounter). Action 2 counts 0 to 1 and action 1 is held at
                    // 0, so neither shows the spark.
                    if (frame != 3) {
                        return;
                    }
                    // The spark sits sparkX right of the action-4 sprite x and sparkY below the
                    // sprite top.
                    g.drawRegion(BadmintonCanvas.hitShadow, 0, 0, 46, 44, 2,
                            posX + strikeX + sparkX - BadmintonCanvas.cameraOffset, posY - offsetY + sparkY, 20);
                } else {
                    g.drawRegion(BadmintonCanvas.shadowImage, 0, 0, 48, 9, 0,
                            drawX + (action == 4 ? strikeShadowX : shadowX) - BadmintonCanvas.cameraOffset, drawY - offsetY, 20);
                    g.drawRegion(BadmintonCanvas.bodyImages[kind], 0, frame * frameHeight,
                            frameWidth, frameHeight, 0,
                            this.posX + (action == 4 ? strikeX : strikeXBack) - BadmintonCanvas.cameraOffset, this.posY - offsetY, 20);
                    if (frame != 3) {
                        return;
                    }
                    g.drawRegion(BadmintonCanvas.hitShadow, 0, 0, 46, 44, 0,
                            posX + strikeX + sparkX - BadmintonCanvas.cameraOffset, posY - offsetY + sparkY, 20);
                }
            } else if (action == 5) {
                // Rows follow frame, which update steps through 5 and 6 before ending the action.
                // The facing-0 sprite adds throwOffsetX - 3 and the facing-1 sprite adds
                // throwOffsetX - 13.
                if (this.facing == 0) {
                    g.drawRegion(BadmintonCanvas.shadowImage, 0, 0, 48, 9, 0,
                            (drawX + 7) - BadmintonCanvas.cameraOffset, drawY - offsetY, 20);
                    g.drawRegion(BadmintonCanvas.bodyImages[kind], 0, frame * frameHeight,
                            frameWidth, frameHeight, 2,
                            (posX + offsetX + throwOffsetX - 3) - BadmintonCanvas.cameraOffset, this.posY - offsetY, 20);
                    // Only frame 6 with kind 0 to 4 gets past this return. Kinds 0, 2 and 3 then
                    // draw hitShadow row 44 mirrored and kinds 1 and 4 unmirrored; the facing-1
                    // branch below swaps those transforms.
                    if ((kind != 0 && kind != 2 && kind != 3 || frame != 6)
                            && (kind != 1 && kind != 4 || frame != 6)) {
                        return;
                    }
                    if ((kind == 0 || kind == 2 || kind == 3) && frame == 6) {
                        g.drawRegion(BadmintonCanvas.hitShadow, 0, 44, 46, 44, 2,
                                (posX + offsetX + 3 + armX) - BadmintonCanvas.cameraOffset, posY + armY - offsetY, 20);
                    } else if ((kind == 1 || kind == 4) && frame == 6) {
                        g.drawRegion(BadmintonCanvas.hitShadow, 0, 44, 46, 44, 0,
                                (posX + offsetX + 3 + armX) - BadmintonCanvas.cameraOffset, posY + armY - offsetY, 20);
                    }

                } else {
                    // Facing 1 bases the shadow on backOffset and places the arm spark at offsetX
                    // - 15 + armX instead of offsetX + 3 + armX.
                    g.drawRegion(BadmintonCanvas.shadowImage, 0, 0, 48, 9, 0,
                            (drawX + 12 + backOffset) - BadmintonCanvas.cameraOffset, drawY - offsetY, 20);
                    g.drawRegion(BadmintonCanvas.bodyImages[kind], 0, frame * frameHeight,
                            frameWidth, frameHeight, 0,
                            (posX + offsetX + throwOffsetX - 13) - BadmintonCanvas.cameraOffset, this.posY - offsetY, 20);
                    if ((kind != 0 && kind != 2 && kind != 3 || frame != 6)
                            && (kind != 1 && kind != 4 || frame != 6)) {
                        return;
                    }

                    if ((kind == 0 || kind == 2 || kind == 3) && frame == 6) {

                        g.drawRegion(BadmintonCanvas.hitShadow, 0, 44, 46, 44, 0,
                                (posX + offsetX - 15 + armX) - BadmintonCanvas.cameraOffset,
                                posY + armY - offsetY, 20);
                    } else if ((kind == 1 || kind == 4) && frame == 6) {

                        g.drawRegion(BadmintonCanvas.hitShadow, 0, 44, 46, 44, 2,
                                (posX + offsetX - 15 + armX) - BadmintonCanvas.cameraOffset,
                                posY + armY - offsetY, 20);
                    }

                }
            } else if (action == 6) { // kind-specific super move
                // From here on headImages rows are used. Frame 0 draws at the rest position and
                // ignores driftX and liftY; later frames follow the drift and lift that update has
                // built up.
                if (kind == 0) {
                    if (facing == 0) {
                        if (frame == 0) {
                            g.drawRegion(BadmintonCanvas.headImages[0], 0, 0, guardWidth, frameHeight, 2, posX + offsetX - BadmintonCanvas.cameraOffset, this.posY - offsetY, 20);
                        } else {
                            g.drawRegion(BadmintonCanvas.headImages[0], 0, frame * frameHeight, guardWidth, frameHeight, 2, posX + offsetX + driftX - BadmintonCanvas.cameraOffset, this.posY - liftY - offsetY, 20);
                            // On frames 2 and 3 the hitShadow row is 44 * (4 - frame): frame 2
                            // reads row 88 and frame 3 row 44. The spark moves 37 left and 20 down
                            // per frame step, at 25 for frame 2 and -12 for frame 3 relative to
                            // the sprite x.
                            if (frame == 2 || frame == 3) {
                                g.drawRegion(BadmintonCanvas.hitShadow, 0, 44 * (4 - frame), 46, 44, 2, posX + offsetX + driftX - BadmintonCanvas.cameraOffset + 99 - (37 * frame), this.posY - liftY - offsetY - 45 + (20 * frame), 20);
                            }
                        }
                        // Style 1 uses commonEffectA row 0 from tick 9 and row 56 from tick 13,
                        // both to tick 15, and row 112 for ticks 20 to 23. Before tick 14 the x
                        // shift is tick - 10 (tick 9 gives -1, tick 13 gives 3). From tick 14 it
                        // is (tick - 14) * (tick + 42): 0 at tick 14, 57 at tick 15.
                        if (style == 1) {
                            if (tick >= 9 && tick < 16) {
                                g.drawRegion(BadmintonCanvas.commonEffectA, 0, 0, 51, 56, 2, posX + offsetX + driftX - BadmintonCanvas.cameraOffset + 44 + (tick >= 14 ? (tick - 14) * (tick + 42) : tick - 10), this.posY - liftY - offsetY + 8, 20);
                            }
                            if (tick >= 13 && tick < 16) {
                                g.drawRegion(BadmintonCanvas.commonEffectA, 0, 56, 51, 56, 2, posX + offsetX + driftX - BadmintonCanvas.cameraOffset + 44 + (tick >= 14 ? (tick - 14) * (tick + 42) : tick - 10), this.posY - liftY - offsetY + 26, 20);
                            }
                            if (tick >= 20 && tick < 24) {
                                // The third piece sits at +20, +18 on tick 20, then jumps by (tick
                                // - 21) * (tick + 32) in x and (tick - 21) * (tick - 16) in y.
                                // Tick 22 gives 54 and 6, tick 23 gives 110 and 14.
                                g.drawRegion(BadmintonCanvas.commonEffectA, 0, 112, 51, 56, 2, posX + offsetX + driftX - BadmintonCanvas.cameraOffset + 20 + (tick >= 21 ? (tick - 21) * (tick + 32) : 0), this.posY - liftY - offsetY + 18 + (tick >= 21 ? (tick - 21) * (tick - 16) : 0), 20);
                            }
                        } else if (style == 2) {
                            // Style 2 keeps the first two pieces to tick 31. They move by tick -
                            // 20 until tick 29 (tick 9 gives -11), then by (tick - 30) * (tick +
                            // 20), which is 0 at 30 and 51 at 31. Its frame advance pauses at tick
                            // 32 instead of 24.
                            if (tick >= 9 && tick < 32) {
                                g.drawRegion(BadmintonCanvas.commonEffectA, 0, 0, 51, 56, 2, posX + offsetX + driftX - BadmintonCanvas.cameraOffset + 45 + (tick >= 30 ? (tick - 30) * (tick + 20) : tick - 20), this.posY - liftY - offsetY + 8, 20);
                            }
                            if (tick >= 13 && tick < 32) {
                                g.drawRegion(BadmintonCanvas.commonEffectA, 0, 56, 51, 56, 2, posX + offsetX + driftX - BadmintonCanvas.cameraOffset + 45 + (tick >= 30 ? (tick - 30) * (tick + 20) : tick - 20), this.posY - liftY - offsetY + 26, 20);
                            }
                            if (tick >= 20 && tick < 24) {
                                g.drawRegion(BadmintonCanvas.commonEffectA, 0, 112, 51, 56, 2, posX + offsetX + driftX - BadmintonCanvas.cameraOffset + 20 + (tick >= 21 ? (tick - 21) * (tick + 15) : 0), this.posY - liftY - offsetY + 26 + (tick >= 21 ? (tick - 21) * (tick - 14) : 0), 20);
                            }
                            // Four more row-112 pieces start one tick apart, at ticks 24 to 27.
                            // Each holds still for three ticks (two for the one starting at 27),
                            // then moves by (tick - start) * (tick - 5) in x.
                            if (tick >= 24 && tick < 32) {
                                g.drawRegion(BadmintonCanvas.commonEffectA, 0, 112, 51, 56, 2, posX + offsetX + driftX - BadmintonCanvas.cameraOffset + 30 + (tick >= 27 ? (tick - 27) * (tick - 5) : 0), this.posY - liftY - offsetY + 14 + (tick >= 27 ? (tick - 27) * (tick - 25) : 0), 20);
                            }
                            if (tick >= 25 && tick < 32) {
                                g.drawRegion(BadmintonCanvas.commonEffectA, 0, 112, 51, 56, 2, posX + offsetX + driftX - BadmintonCanvas.cameraOffset + 50 + (tick >= 28 ? (tick - 28) * (tick - 5) : 0), this.posY - liftY - offsetY + 40 + (tick >= 28 ? (tick - 28) * (tick - 25) : 0), 20);
                            }
                            if (tick >= 26 && tick < 32) {
                                g.drawRegion(BadmintonCanvas.commonEffectA, 0, 112, 51, 56, 2, posX + offsetX + driftX - BadmintonCanvas.cameraOffset + 55 + (tick >= 29 ? (tick - 29) * (tick - 5) : 0), this.posY - liftY - offsetY + 1 + (tick >= 29 ? (tick - 29) * (tick - 26) : 0), 20);
                            }
                            if (tick >= 27 && tick < 32) {
                                g.drawRegion(BadmintonCanvas.commonEffectA, 0, 112, 51, 56, 2, posX + offsetX + driftX - BadmintonCanvas.cameraOffset + 30 + (tick >= 29 ? (tick - 29) * (tick - 5) : 0), this.posY - liftY - offsetY + 56 + (tick >= 29 ? (tick - 29) * (tick - 25) : 0), 20);
                            }
                        } else if (style == 3) {
                            // In style 3 the first two pieces last to tick 27 and shift by tick -
                            // 16. From tick 24 the shift becomes (tick - 24) * (tick - 5): 0 at
                            // 24, 20 at 25, 42 at 26.
                            if (tick >= 9 && tick < 28) {
                                g.drawRegion(BadmintonCanvas.commonEffectA, 0, 0, 51, 56, 2, posX + offsetX + driftX - BadmintonCanvas.cameraOffset + 40 + (tick >= 24 ? (tick - 24) * (tick - 5) : tick - 16), this.posY - liftY - offsetY + 8, 20);
                            }
                            if (tick >= 13 && tick < 28) {
                                g.drawRegion(BadmintonCanvas.commonEffectA, 0, 56, 51, 56, 2, posX + offsetX + driftX - BadmintonCanvas.cameraOffset + 40 + (tick >= 24 ? (tick - 24) * (tick - 5) : tick - 16), this.posY - liftY - offsetY + 26, 20);
                            }
                            if (tick >= 20 && tick < 24) {
                                // Here the x jump is tick * (tick - 20), so it is already 21 at
                                // tick 21 (44 at 22, 69 at 23) while the y term there is still 0.
                                g.drawRegion(BadmintonCanvas.commonEffectA, 0, 112, 51, 56, 2, posX + offsetX + driftX - BadmintonCanvas.cameraOffset + 20 + (tick >= 21 ? tick * (tick - 20) : 0), this.posY - liftY - offsetY + 20 + (tick >= 21 ? (tick - 21) * (tick - 18) : 0), 20);
                            }
                            // Ticks 24 to 35 draw three rows of three copies in raw screen
                            // coordinates, not relative to the fighter. The three sets loop with
                            // (tick - 24) modulo 6, 5 and 4, so they repeat at different rates.
                            // For i = 1 at tick 24 the first copy lands at x 20, y 70.
                            if (tick >= 24 && tick < 36) {
                                for (int i = 0; i < 3; ++i) {
                                    g.drawRegion(BadmintonCanvas.commonEffectA, 0, 112, 51, 56, 2, -50 + i % 2 * 70 + (tick - 24) % 6 * 65, -10 + i * 80 + (tick - 24) % 6 * 20, 20);
                                    g.drawRegion(BadmintonCanvas.commonEffectA, 0, 112, 51, 56, 2, 20 + i % 2 * 70 + (tick - 24) % 5 * 50, 20 + i * 65 + (tick - 24) % 5 * 20, 20);
                                    g.drawRegion(BadmintonCanvas.commonEffectA, 0, 112, 51, 56, 2, i % 2 * 70 + (tick - 24) % 4 * 35, 65 + i * 50 + (tick - 24) % 4 * 20, 20);
                                }
                            }
                        } else if (style == 4) {
                            // drawEffect is called only while frame is 1 in phases 3 and 6, with
                            // no shift and the mirrored side. Which of its rows appears then
                            // depends on tick modulo 8.
                            if (frame == 1 && (phase == 3 || phase == 6)) {
                                this.drawEffect(0, 0, g);
                            }
                            if (tick >= 9 && tick < 28) {
                                // Before tick 20 these pieces move by tick - 16. From tick 20 the
                                // shift is (tick - 20) * tick: 0 at 20, 21 at 21, 44 at 22.
                                g.drawRegion(BadmintonCanvas.commonEffectA, 0, 0, 51, 56, 2, posX + offsetX + driftX - BadmintonCanvas.cameraOffset + 44 + (tick >= 20 ? (tick - 20) * tick : tick - 16), this.posY - liftY - offsetY + 8, 20);
                            }
                            if (tick >= 13 && tick < 28) {
                                g.drawRegion(BadmintonCanvas.commonEffectA, 0, 56, 51, 56, 2, posX + offsetX + driftX - BadmintonCanvas.cameraOffset + 44 + (tick >= 20 ? (tick - 20) * tick : tick - 16), this.posY - liftY - offsetY + 26, 20);
                            }
                            if (tick >= 16 && tick < 20) {
                                g.drawRegion(BadmintonCanvas.commonEffectA, 0, 112, 51, 56, 2, posX + offsetX + driftX - BadmintonCanvas.cameraOffset + 20 + (tick >= 17 ? tick * (tick - 16) : 0), this.posY - liftY - offsetY + 24 + (tick >= 17 ? (tick - 17) * (tick - 12) : 0), 20);
                            }
                            // Two screen-space bursts use the same looping pattern: ticks 20 to 35
                            // with two copies per row, and ticks 40 to 59 with three, each keyed
                            // on the ticks since its own start.
                            if (tick >= 20 && tick < 36) {
                                for (int i = 0; i < 3; ++i) {
                                    g.drawRegion(BadmintonCanvas.commonEffectA, 0, 112, 51, 56, 2, -50 + i % 2 * 75 + (tick - 20) % 6 * 55, -10 + i * 60 + (tick - 20) % 6 * 14, 20);
                                    g.drawRegion(BadmintonCanvas.commonEffectA, 0, 112, 51, 56, 2, 6 + i % 2 * 75 + (tick - 20) % 5 * 45, 30 + i * 75 + (tick - 20) % 5 * 14, 20);
                                }
                            }
                            if (tick >= 40 && tick < 60) {
                                for (int i = 0; i < 3; ++i) {
                                    g.drawRegion(BadmintonCanvas.commonEffectA, 0, 112, 51, 56, 2, -50 + i % 2 * 70 + (tick - 40) % 6 * 55, -10 + i * 60 + (tick - 40) % 6 * 14, 20);
                                    g.drawRegion(BadmintonCanvas.commonEffectA, 0, 112, 51, 56, 2, 20 + i % 2 * 70 + (tick - 40) % 5 * 45, 20 + i * 75 + (tick - 40) % 5 * 14, 20);
                                    g.drawRegion(BadmintonCanvas.commonEffectA, 0, 112, 51, 56, 2, i % 2 * 70 + (tick - 40) % 4 * 40, 65 + i * 60 + (tick - 40) % 4 * 8, 20);
                                }
                            }
                            // Ticks 36 to 43 draw two row-0 pieces anchored to the fighter. They
                            // step right 18 per tick modulo 6 and separate by 10 per tick modulo
                            // 4, one moving down and one up.
                            if (tick >= 36 && tick < 44) {
                                g.drawRegion(BadmintonCanvas.commonEffectA, 0, 0, 51, 56, 2, posX + offsetX + driftX - BadmintonCanvas.cameraOffset + 30 + ((tick - 36) % 6 * 18), this.posY - liftY - offsetY + 8 + ((tick - 36) % 4 * 10), 20);
                                g.drawRegion(BadmintonCanvas.commonEffectA, 0, 0, 51, 56, 2, posX + offsetX + driftX - BadmintonCanvas.cameraOffset + 30 + ((tick - 36) % 6 * 18), this.posY - liftY - offsetY + 26 - ((tick - 36) % 4 * 10), 20);
                            }
                            // Ticks 44 to 57 draw screen-space pieces whose x cycles by (tick -
                            // 40) % 8 * 26. The copy with i == 2 is pulled 40 pixels left, or 30
                            // for the row-56 copy.
                            if (tick >= 44 && tick < 58) {
                                for (int i = 0; i < 3; ++i) {
                                    g.drawRegion(BadmintonCanvas.commonEffectA, 0, 0, 51, 56, 2, (i % 2 * 34) + (i == 2 ? -40 : 0) + ((tick - 40) % 8 * 26), 50 + (i * 36), 20);
                                    g.drawRegion(BadmintonCanvas.commonEffectA, 0, 56, 51, 56, 2, 50 + (i % 2 * 28) + (i == 2 ? -30 : 0) + ((tick - 40) % 8 * 20), 80 + (i * 20), 20);
                                }
                            }
                            // Ticks 60 to 71 build a cluster that gains one layer every two ticks
                            // (60, 62, 64, 66, 68). From tick 68 the whole cluster slides 46 right
                            // and 22 down per tick.
                            if (tick >= 60 && tick < 72) {
                                for (int i = 0; i < 3; ++i) {
                                    if (tick >= 60) {
                                        g.drawRegion(BadmintonCanvas.commonEffectA, 0, 112, 51, 56, 2, 46 + (i % 2 * 10) + (i == 2 ? -4 : 0) + (tick >= 68 ? (tick - 68) * 46 : 0), 34 + (i * 12) + (tick >= 68 ? (tick - 68) * 22 : 0), 20);
                                    }
                                    if (tick >= 62) {
                                        g.drawRegion(BadmintonCanvas.commonEffectA, 0, 0, 51, 56, 2, 20 + (i % 2 * 30) + (i == 2 ? -30 : 0) + (tick >= 68 ? (tick - 68) * 46 : 0), 8 + (i * 36) + (i == 2 ? -34 : 0) + (tick >= 68 ? (tick - 68) * 22 : 0), 20);
                                    }
                                    if (tick >= 64) {
                                        g.drawRegion(BadmintonCanvas.commonEffectA, 0, 56, 51, 56, 2, -13 + (i * 22) + (tick >= 68 ? (tick - 68) * 46 : 0), 24 + (i * 14) + (tick >= 68 ? (tick - 68) * 22 : 0), 20);
                                    }
                                    if (tick >= 66) {
                                        g.drawRegion(BadmintonCanvas.commonEffectA, 0, 112, 51, 56, 2, (i % 2 * 13) + (i == 2 ? -8 : 0) + (tick >= 68 ? (tick - 68) * 46 : 0), 24 + (i * 15) + (tick >= 68 ? (tick - 68) * 22 : 0), 20);
                                    }
                                    if (tick >= 68) {
                                        g.drawRegion(BadmintonCanvas.commonEffectA, 0, 112, 51, 56, 2, 36 - i * 7 + (tick >= 68 ? (tick - 68) * 46 : 0), 20 + (i * 20) + (tick >= 68 ? (tick - 68) * 22 : 0), 20);
                                    }
                                }
                            }
                        }
                    } else {
                        // Facing 1 mirrors the layout with transform 0. Its spark moves 29 right
                        // per frame step: 29 * 2 - 54 = 4 at frame 2 and 33 at frame 3.
                        if (frame == 0) {
                            g.drawRegion(BadmintonCanvas.headImages[0], 0, 0, guardWidth, frameHeight, 0, posX + offsetX - BadmintonCanvas.cameraOffset, this.posY - offsetY, 20);
                        } else {
                            g.drawRegion(BadmintonCanvas.headImages[0], 0, frame * frameHeight, guardWidth, frameHeight, 0, posX + offsetX + driftX - BadmintonCanvas.cameraOffset, this.posY - liftY - offsetY, 20);
                            if (frame == 2 || frame == 3) {
                                g.drawRegion(BadmintonCanvas.hitShadow, 0, 44 * (4 - frame), 46, 44, 0, posX + offsetX + driftX - BadmintonCanvas.cameraOffset + (29 * frame) - 54, this.posY - liftY - offsetY - 45 + (20 * frame), 20);
                            }
                        }
                        if (style == 3) {
                            if (tick >= 9 && tick < 28) {
                                // On this side the shift is subtracted instead of added, so the
                                // pieces travel left from 22 pixels left of the sprite x.
                                g.drawRegion(BadmintonCanvas.commonEffectA, 0, 0, 51, 56, 0, posX + offsetX + driftX - BadmintonCanvas.cameraOffset - 22 - (tick >= 24 ? (tick - 24) * (tick - 5) : tick - 16), this.posY - liftY - offsetY + 8, 20);
                            }
                            if (tick >= 13 && tick < 28) {
                                g.drawRegion(BadmintonCanvas.commonEffectA, 0, 56, 51, 56, 0, posX + offsetX + driftX - BadmintonCanvas.cameraOffset - 22 - (tick >= 24 ? (tick - 24) * (tick - 5) : tick - 16), this.posY - liftY - offsetY + 26, 20);
                            }
                            if (tick >= 20 && tick < 24) {
                                g.drawRegion(BadmintonCanvas.commonEffectA, 0, 112, 51, 56, 0, posX + offsetX + driftX - BadmintonCanvas.cameraOffset - (tick >= 21 ? tick * (tick - 20) : 0), this.posY - liftY - offsetY + 20 + (tick >= 21 ? (tick - 21) * (tick - 18) : 0), 20);
                            }
                            // The screen-space copies start from spriteWidth, the body-sheet width
                            // set by setKind, and move left each tick, the opposite of the
                            // facing-0 burst.
                            if (tick >= 24 && tick < 36) {
                                for (int i = 0; i < 3; ++i) {
                                    g.drawRegion(BadmintonCanvas.commonEffectA, 0, 112, 51, 56, 0, spriteWidth + 60 + 40 - i % 2 * 70 - (tick - 24) % 6 * 55, -10 + i * 65 + (tick - 24) % 6 * 15, 20);
                                    g.drawRegion(BadmintonCanvas.commonEffectA, 0, 112, 51, 56, 0, spriteWidth + 40 - i % 2 * 70 - (tick - 24) % 5 * 40, 20 + i * 75 + (tick - 24) % 5 * 15, 20);
                                    g.drawRegion(BadmintonCanvas.commonEffectA, 0, 112, 51, 56, 0, spriteWidth + 20 + 40 - i % 2 * 70 - (tick - 24) % 4 * 55, 65 + i * 65 + (tick - 24) % 4 * 15, 20);
                                }
                            }
                        }
                    }
                } else if (kind == 1) {
                    // Kind 1 uses the same head-sheet scheme. Its spark x is 86 - 31 * frame: 24
                    // at frame 2 and -7 at frame 3.
                    if (facing == 0) {
                        if (frame == 0) {
                            g.drawRegion(BadmintonCanvas.headImages[1], 0, 0, guardWidth, frameHeight, 2, posX + offsetX - BadmintonCanvas.cameraOffset, this.posY - offsetY, 20);
                        } else {
                            g.drawRegion(BadmintonCanvas.headImages[1], 0, frame * frameHeight, guardWidth, frameHeight, 2, posX + offsetX + driftX - BadmintonCanvas.cameraOffset, this.posY - liftY - offsetY, 20);
                            if (frame == 2 || frame == 3) {
                                g.drawRegion(BadmintonCanvas.hitShadow, 0, 44 * (4 - frame), 46, 44, 2, posX + offsetX + driftX - BadmintonCanvas.cameraOffset + 86 - (31 * frame), this.posY - liftY - offsetY - 45 + (20 * frame), 20);
                            }
                        }
                        // drawEffect runs in two windows, ticks 8 to 15 and 36 to 43. Subtracting
                        // the shift of -4 moves it 4 pixels right.
                        if (tick >= 8 && tick < 16 || tick >= 36 && tick < 44) {
                            this.drawEffect(-4, 0, g);
                        }
                        // The clip is set to a 240 by 320 rectangle before the full-screen strips,
                        // and it is still set after draw returns.
                        g.setClip(0, 0, 240, 320);
                        // Each window draws three kind1Effect strips with the loop index as the
                        // Sprite transform (0 none, 1 mirror-rotate-180, 2 mirror) and anchor 36,
                        // bottom-left. Their bottom y is (tick - start) * 105 - 150 + i * 150:
                        // -150, 0 and 150 at the window start, moving down 105 per tick.
                        if (tick >= 17 && tick < 20) {
                            for (int i = 0; i < 3; ++i) {
                                g.drawRegion(BadmintonCanvas.kind1Effect, 0, 0, 51, 152, i, 160 + (tick >= 18 ? -12 : 0), (tick - 17) * 105 - 150 + (i * 150), 36);
                            }
                        }
                        if (tick >= 21 && tick < 24) {
                            for (int i = 0; i < 3; ++i) {
                                g.drawRegion(BadmintonCanvas.kind1Effect, 0, 0, 51, 152, i, 30 + (tick >= 22 ? 10 : 0), (tick - 21) * 105 - 150 + (i * 150), 36);
                            }
                        }
                        if (tick >= 25 && tick < 28) {
                            for (int i = 0; i < 3; ++i) {
                                g.drawRegion(BadmintonCanvas.kind1Effect, 0, 0, 51, 152, i, 198 + (tick >= 25 ? -4 : 0), (tick - 25) * 105 - 150 + (i * 150), 36);
                            }
                        }
                        if (tick >= 29 && tick < 32) {
                            for (int i = 0; i < 3; ++i) {
                                g.drawRegion(BadmintonCanvas.kind1Effect, 0, 0, 51, 152, i, 81 + (tick >= 30 ? -10 : 0), (tick - 29) * 105 - 150 + (i * 150), 36);
                            }
                        }
                        if (tick >= 33 && tick < 36) {
                            for (int i = 0; i < 3; ++i) {
                                g.drawRegion(BadmintonCanvas.kind1Effect, 0, 0, 51, 152, i, 170 + (tick >= 34 ? 12 : 0), (tick - 33) * 105 - 150 + (i * 150), 36);
                            }
                        }
                        if (tick >= 47 && tick < 50) {
                            for (int i = 0; i < 3; ++i) {
                                g.drawRegion(BadmintonCanvas.kind1Effect, 0, 0, 51, 152, i, 210 + (tick >= 48 ? -10 : 0), (tick - 47) * 105 - 150 + (i * 150), 36);
                            }
                        }
                        // Tick 51 draws a single mirrored strip anchored top-left at x 130.
                        if (tick == 51) {
                            g.drawRegion(BadmintonCanvas.kind1Effect, 0, 0, 51, 152, 2, 130, 0, 20);
                        }
                        // Ticks 52 to 57 run the three-tick sweep twice, because y uses (tick -
                        // 52) % 3. x moves 14 left from tick 55.
                        if (tick >= 52 && tick < 58) {
                            for (int i = 0; i < 3; ++i) {
                                g.drawRegion(BadmintonCanvas.kind1Effect, 0, 0, 51, 152, i, 48 + (tick >= 55 ? -14 : 0), (tick - 52) % 3 * 105 - 150 + (i * 150), 36);
                            }
                        }
                        // Ticks 63 to 71 run two sweeps of three copies together. One moves left
                        // 60 per step from x 210 and the other right 45 per step from x 12, each
                        // repeating every three ticks.
                        if (tick >= 63 && tick < 72) {
                            for (int i = 0; i < 3; ++i) {
                                g.drawRegion(BadmintonCanvas.kind1Effect, 0, 0, 51, 152, i, 210 - ((tick - 63) % 3 * 60), (tick - 63) % 3 * 105 - 150 + (i * 150), 36);
                            }
                            for (int i = 0; i < 3; ++i) {
                                g.drawRegion(BadmintonCanvas.kind1Effect, 0, 0, 51, 152, i, 12 + ((tick - 63) % 3 * 45), (tick - 63) % 3 * 105 - 150 + (i * 150), 36);
                            }
                        }
                    } else {
                        if (frame == 0) {
                            g.drawRegion(BadmintonCanvas.headImages[1], 0, 0, guardWidth, frameHeight, 0, posX + offsetX - BadmintonCanvas.cameraOffset, this.posY - offsetY, 20);
                        } else {
                            g.drawRegion(BadmintonCanvas.headImages[1], 0, frame * frameHeight, guardWidth, frameHeight, 0, posX + offsetX + driftX - BadmintonCanvas.cameraOffset, this.posY - liftY - offsetY, 20);
                            if (frame == 2 || frame == 3) {
                                // The facing-1 spark x is 33 * frame - 66: 0 at frame 2 and 33 at
                                // frame 3.
                                g.drawRegion(BadmintonCanvas.hitShadow, 0, 44 * (4 - frame), 46, 44, 0, posX + offsetX + driftX - BadmintonCanvas.cameraOffset + (33 * frame) - 66, this.posY - liftY - offsetY - 45 + (20 * frame), 20);
                            }
                        }
                        if (tick >= 8 && tick < 16 || tick >= 36 && tick < 44) {
                            // The facing-1 drawEffect uses side 1 (unmirrored) and a shift of -5,
                            // which moves it 5 pixels right.
                            this.drawEffect(-5, 1, g);
                        }
                        g.setClip(0, 0, 240, 320);
                        if (tick >= 17 && tick < 20) {
                            for (int i = 0; i < 3; ++i) {
                                // The strips keep the facing-0 timing and y sweep; only the x of
                                // each window differs.
                                g.drawRegion(BadmintonCanvas.kind1Effect, 0, 0, 51, 152, i, 20 + (tick >= 18 ? 12 : 0), (tick - 17) * 105 - 150 + (i * 150), 36);
                            }
                        }
                        if (tick >= 21 && tick < 24) {
                            for (int i = 0; i < 3; ++i) {
                                g.drawRegion(BadmintonCanvas.kind1Effect, 0, 0, 51, 152, i, 160 + (tick >= 22 ? -10 : 0), (tick - 21) * 105 - 150 + (i * 150), 36);
                            }
                        }
                        if (tick >= 25 && tick < 28) {
                            for (int i = 0; i < 3; ++i) {
                                g.drawRegion(BadmintonCanvas.kind1Effect, 0, 0, 51, 152, i, 70 + (tick >= 25 ? 4 : 0), (tick - 25) * 105 - 150 + (i * 150), 36);
                            }
                        }
                        if (tick >= 29 && tick < 32) {
                            for (int i = 0; i < 3; ++i) {
                                g.drawRegion(BadmintonCanvas.kind1Effect, 0, 0, 51, 152, i, 194 + (tick >= 30 ? -10 : 0), (tick - 29) * 105 - 150 + (i * 150), 36);
                            }
                        }
                        if (tick >= 33 && tick < 36) {
                            for (int i = 0; i < 3; ++i) {
                                g.drawRegion(BadmintonCanvas.kind1Effect, 0, 0, 51, 152, i, 170 + (tick >= 34 ? -8 : 0), (tick - 33) * 105 - 150 + (i * 150), 36);
                            }
                        }
                        if (tick >= 47 && tick < 50) {
                            for (int i = 0; i < 3; ++i) {
                                g.drawRegion(BadmintonCanvas.kind1Effect, 0, 0, 51, 152, i, 16 + (tick >= 48 ? 12 : 0), (tick - 47) * 105 - 150 + (i * 150), 36);
                            }
                        }
                        if (tick == 51) {
                            g.drawRegion(BadmintonCanvas.kind1Effect, 0, 0, 51, 152, 0, 120, 0, 20);
                        }
                        if (tick >= 52 && tick < 58) {
                            for (int i = 0; i < 3; ++i) {
                                g.drawRegion(BadmintonCanvas.kind1Effect, 0, 0, 51, 152, i, 206 + (tick >= 55 ? -14 : 0), (tick - 52) % 3 * 105 - 150 + (i * 150), 36);
                            }
                        }
                        if (tick >= 63 && tick < 72) {
                            for (int i = 0; i < 3; ++i) {
                                g.drawRegion(BadmintonCanvas.kind1Effect, 0, 0, 51, 152, i, 210 - ((tick - 63) % 3 * 60), (tick - 63) % 3 * 105 - 150 + (i * 150), 36);
                            }
                            for (int i = 0; i < 3; ++i) {
                                g.drawRegion(BadmintonCanvas.kind1Effect, 0, 0, 51, 152, i, 12 + ((tick - 63) % 3 * 45), (tick - 63) % 3 * 105 - 150 + (i * 150), 36);
                            }
                        }
                    }
                } else if (kind == 2) {
                    // For kind 2 the pose and the extras are separate. Frame 1 in phase 1 adds
                    // drawEffect, and frames 2 and 3 add a spark plus, in phase 0 only, a
                    // kind2EffectA piece.
                    if (facing == 0) {
                        if (frame == 0) {
                            g.drawRegion(BadmintonCanvas.headImages[2], 0, 0, guardWidth, frameHeight, 2, posX + offsetX - BadmintonCanvas.cameraOffset, this.posY - offsetY, 20);
                        } else {
                            g.drawRegion(BadmintonCanvas.headImages[2], 0, frame * frameHeight, guardWidth, frameHeight, 2, posX + offsetX + driftX - BadmintonCanvas.cameraOffset, this.posY - liftY - offsetY, 20);
                        }
                        if (frame == 1) {
                            if (phase == 1) {
                                this.drawEffect(-9, 0, g);
                            }
                        } else if (frame == 2 || frame == 3) {
                            // Spark x is 60 - 21 * frame (18 at frame 2, -3 at frame 3) and y is 8
                            // * frame - 12 (4, then 12).
                            g.drawRegion(BadmintonCanvas.hitShadow, 0, 44 * (4 - frame), 46, 44, 2, posX + offsetX + driftX - BadmintonCanvas.cameraOffset + 60 - (21 * frame), this.posY - liftY - offsetY + (8 * frame) - 12, 20);
                            if (phase == 0) {
                                // kind2EffectA shows row 0 when tick modulo 4 is 0, 1 or 2 and row
                                // 83, at a different offset, when it is 3.
                                if (tick % 4 <= 2) {
                                    g.drawRegion(BadmintonCanvas.kind2EffectA, 0, 0, 48, 83, 2, posX + offsetX + driftX - BadmintonCanvas.cameraOffset + 144 - (53 * frame), this.posY - liftY - offsetY + (10 * frame) - 10, 20);
                                } else if (tick % 4 == 3) {
                                    g.drawRegion(BadmintonCanvas.kind2EffectA, 0, 83, 48, 83, 2, posX + offsetX + driftX - BadmintonCanvas.cameraOffset + 139 - (52 * frame), this.posY - liftY - offsetY + (18 * frame) - 36, 20);
                                }
                            }
                        }
                        // kind2EffectB switches between its two 59-pixel rows each tick through
                        // (tick - start) % 2. These first two passes are in screen space and move
                        // 60 and 50 right per tick.
                        if (tick >= 24 && tick < 28) {
                            g.drawRegion(BadmintonCanvas.kind2EffectB, 0, (tick - 24) % 2 * 59, 83, 59, 2, (tick - 24) * 60, (tick - 24) * 22, 20);
                        }
                        if (tick >= 27 && tick < 32) {
                            g.drawRegion(BadmintonCanvas.kind2EffectB, 0, (tick - 27) % 2 * 59, 83, 59, 2, (tick - 27) * 50, 34 + (tick - 27) * 28, 20);
                        }
                        // Ticks 36 to 43 attach the piece to the fighter and move it 40 right and
                        // 28 down per tick.
                        if (tick >= 36 && tick < 44) {
                            g.drawRegion(BadmintonCanvas.kind2EffectB, 0, (tick - 36) % 2 * 59, 83, 59, 2, posX + offsetX + driftX - BadmintonCanvas.cameraOffset + 20 + (tick - 36) * 40, this.posY - liftY - offsetY + 14 + (tick - 36) * 28, 20);
                        }
                        // Ticks 39 to 43 add two pairs, 60 pixels apart horizontally and 40
                        // vertically.
                        if (tick >= 39 && tick < 44) {
                            for (int i = 0; i < 2; ++i) {
                                g.drawRegion(BadmintonCanvas.kind2EffectB, 0, (tick - 39) % 2 * 59, 83, 59, 2, -30 + (tick - 39) * 50 - i * 60, -20 + (tick - 39) * 15 + i * 40, 20);
                                g.drawRegion(BadmintonCanvas.kind2EffectB, 0, (tick - 39) % 2 * 59, 83, 59, 2, 30 + (tick - 39) * 50 - i * 60, 50 + (tick - 39) * 15 + i * 40, 20);
                            }
                        }
                    } else {
                        if (frame == 0) {
                            g.drawRegion(BadmintonCanvas.headImages[2], 0, 0, guardWidth, frameHeight, 0, posX + offsetX - BadmintonCanvas.cameraOffset, this.posY - offsetY, 20);
                        } else {
                            g.drawRegion(BadmintonCanvas.headImages[2], 0, frame * frameHeight, guardWidth, frameHeight, 0, posX + offsetX + driftX - BadmintonCanvas.cameraOffset, this.posY - liftY - offsetY, 20);
                        }
                        if (frame == 1) {
                            if (phase == 1) {
                                this.drawEffect(6, 1, g);
                            }
                        } else if (frame == 2 || frame == 3) {
                            g.drawRegion(BadmintonCanvas.hitShadow, 0, 44 * (4 - frame), 46, 44, 0, posX + offsetX + driftX - BadmintonCanvas.cameraOffset + (20 * frame) - 40, this.posY - liftY - offsetY + (8 * frame) - 12, 20);
                            if (phase == 0) {
                                if (tick % 4 <= 2) {
                                    g.drawRegion(BadmintonCanvas.kind2EffectA, 0, 0, 48, 83, 0, posX + offsetX + driftX - BadmintonCanvas.cameraOffset - 115 + (50 * frame), this.posY - liftY - offsetY + (10 * frame) - 10, 20);
                                } else if (tick % 4 == 3) {
                                    g.drawRegion(BadmintonCanvas.kind2EffectA, 0, 83, 48, 83, 0, posX + offsetX + driftX - BadmintonCanvas.cameraOffset - 120 + (51 * frame), this.posY - liftY - offsetY + (18 * frame) - 36, 20);
                                }
                            }
                        }
                        if (tick >= 24 && tick < 28) {
                            // Facing 1 places the screen-space pieces from spriteWidth and moves
                            // them left instead of right.
                            g.drawRegion(BadmintonCanvas.kind2EffectB, 0, (tick - 24) % 2 * 59, 83, 59, 0, spriteWidth + 20 - (tick - 24) * 60, 20 + (tick - 24) * 22, 20);
                        }
                        if (tick >= 27 && tick < 32) {
                            g.drawRegion(BadmintonCanvas.kind2EffectB, 0, (tick - 27) % 2 * 59, 83, 59, 0, spriteWidth + 40 - (tick - 27) * 50, 60 + (tick - 27) * 28, 20);
                        }
                        if (tick >= 36 && tick < 44) {
                            g.drawRegion(BadmintonCanvas.kind2EffectB, 0, (tick - 36) % 2 * 59, 83, 59, 0, (posX + offsetX + driftX - BadmintonCanvas.cameraOffset) - (tick - 36) * 40, this.posY - liftY - offsetY + 28 + (tick - 36) * 28, 20);
                        }
                        if (tick >= 39 && tick < 44) {
                            for (int i = 0; i < 2; ++i) {
                                g.drawRegion(BadmintonCanvas.kind2EffectB, 0, (tick - 39) % 2 * 59, 83, 59, 0, spriteWidth + 30 - (tick - 39) * 50 + i * 60, -10 + (tick - 39) * 20 + i * 50, 20);
                                g.drawRegion(BadmintonCanvas.kind2EffectB, 0, (tick - 39) % 2 * 59, 83, 59, 0, spriteWidth - 30 - (tick - 39) * 50 + i * 60, 60 + (tick - 39) * 20 + i * 50, 20);
                            }
                        }
                    }
                } else if (kind == 3) {
                    // For facing 0, kind 3 draws by liftY. Below 15 it draws one pose that follows
                    // the lift. From 15 to 60 it draws three copies: two at splitLeftX and
                    // splitRightX at the lifted height, one 12 above the base with no lift. Above
                    // 60 it draws nothing.
                    if (facing == 0) {
                        if (frame == 0) {
                            g.drawRegion(BadmintonCanvas.headImages[3], 0, 0, guardWidth, frameHeight, 2, posX + offsetX - BadmintonCanvas.cameraOffset, this.posY - offsetY, 20);
                        } else if (liftY < 15) {
                            g.drawRegion(BadmintonCanvas.headImages[3], 0, frame * frameHeight, guardWidth, frameHeight, 2, posX + offsetX + driftX - BadmintonCanvas.cameraOffset, this.posY - liftY - offsetY, 20);
                        } else if (liftY > 60) {
                            return;
                        } else {
                            g.drawRegion(BadmintonCanvas.headImages[3], 0, frame * frameHeight, guardWidth, frameHeight, 2, posX + offsetX + driftX + splitLeftX - BadmintonCanvas.cameraOffset, this.posY - liftY - offsetY, 20);
                            g.drawRegion(BadmintonCanvas.headImages[3], 0, frame * frameHeight, guardWidth, frameHeight, 2, posX + offsetX + driftX + splitRightX - BadmintonCanvas.cameraOffset, this.posY - liftY - offsetY, 20);
                            g.drawRegion(BadmintonCanvas.headImages[3], 0, frame * frameHeight, guardWidth, frameHeight, 2, posX + offsetX + driftX - BadmintonCanvas.cameraOffset, this.posY - 12 - offsetY, 20);
                            // Sparks come only on frame 2 and only in this middle-lift branch, one
                            // per copy. They are staggered two ticks apart: left from tick 20,
                            // right from 22, centre from 24, all through tick 28.
                            if (frame != 2) {
                                return;
                            }
                            if (tick >= 20 && tick <= 28) {
                                g.drawRegion(BadmintonCanvas.hitShadow, 0, 88, 46, 44, 2, posX + offsetX + 5 + driftX + splitLeftX + 14 - BadmintonCanvas.cameraOffset, this.posY - liftY - offsetY - 6, 20);
                            }
                            if (tick >= 22 && tick <= 28) {
                                g.drawRegion(BadmintonCanvas.hitShadow, 0, 88, 46, 44, 2, posX + offsetX + 5 + driftX + splitRightX + 14 - BadmintonCanvas.cameraOffset, this.posY - liftY - offsetY - 6, 20);
                            }
                            if (tick >= 24 && tick <= 28) {
                                g.drawRegion(BadmintonCanvas.hitShadow, 0, 88, 46, 44, 2, posX + offsetX + driftX + 5 + 14 - BadmintonCanvas.cameraOffset, posY - 12 - 6 - offsetY, 20);
                            }
                        }
                    } else {
                        if (frame == 0) {
                            g.drawRegion(BadmintonCanvas.headImages[3], 0, 0, guardWidth, frameHeight, 0, posX + offsetX - BadmintonCanvas.cameraOffset, this.posY - offsetY, 20);
                        } else {
                            // Facing 1 draws no pose above liftY 60, but it still reaches the
                            // frame-2 spark checks below whatever the lift.
                            if (liftY < 15) {
                                g.drawRegion(BadmintonCanvas.headImages[3], 0, frame * frameHeight, guardWidth, frameHeight, 0, posX + offsetX + driftX - BadmintonCanvas.cameraOffset, this.posY - liftY - offsetY, 20);
                            } else if (liftY <= 60) {
                                g.drawRegion(BadmintonCanvas.headImages[3], 0, frame * frameHeight, guardWidth, frameHeight, 0, posX + offsetX + driftX + splitLeftX - BadmintonCanvas.cameraOffset, this.posY - liftY - offsetY, 20);
                                g.drawRegion(BadmintonCanvas.headImages[3], 0, frame * frameHeight, guardWidth, frameHeight, 0, posX + offsetX + driftX + splitRightX - BadmintonCanvas.cameraOffset, this.posY - liftY - offsetY, 20);
                                g.drawRegion(BadmintonCanvas.headImages[3], 0, frame * frameHeight, guardWidth, frameHeight, 0, posX + offsetX + driftX - BadmintonCanvas.cameraOffset, this.posY - 12 - offsetY, 20);
                            }
                            if (frame != 2) {
                                return;
                            }
                            if (tick >= 20 && tick <= 28) {
                                g.drawRegion(BadmintonCanvas.hitShadow, 0, 88, 46, 44, 0, posX + offsetX + driftX + splitLeftX - BadmintonCanvas.cameraOffset, this.posY - liftY - offsetY - 6, 20);
                            }
                            if (tick >= 22 && tick <= 28) {
                                g.drawRegion(BadmintonCanvas.hitShadow, 0, 88, 46, 44, 0, posX + offsetX + driftX + splitRightX - BadmintonCanvas.cameraOffset, this.posY - liftY - offsetY - 6, 20);
                            }
                            if (tick >= 24 && tick <= 28) {
                                g.drawRegion(BadmintonCanvas.hitShadow, 0, 88, 46, 44, 0, posX + offsetX + driftX - BadmintonCanvas.cameraOffset, posY - 12 - 6 - offsetY, 20);
                            }
                        }
                    }
                } else if (kind == 4) {
                    // Kind 4 chooses the spark by phase and frame pairs. Phase 0 or 1 at frame 2,
                    // or phase 4 at frame 3, gives row 88 mirrored; phase 0 or 1 at frame 4 gives
                    // row 44 unmirrored.
                    if (facing == 0) {
                        if (frame == 0) {
                            g.drawRegion(BadmintonCanvas.headImages[4], 0, 0, guardWidth, frameHeight, 2, posX + offsetX - BadmintonCanvas.cameraOffset, this.posY - offsetY, 20);
                        } else {
                            g.drawRegion(BadmintonCanvas.headImages[4], 0, frame * frameHeight, guardWidth, frameHeight, 2, posX + offsetX + driftX - BadmintonCanvas.cameraOffset, this.posY - liftY - offsetY, 20);
                        }
                        if ((phase == 0 || phase == 1) && frame == 2 || phase == 4 && frame == 3) {
                            g.drawRegion(BadmintonCanvas.hitShadow, 0, 88, 46, 44, 2, posX + offsetX + driftX - BadmintonCanvas.cameraOffset + 19, this.posY - liftY - offsetY - 6, 20);
                        } else if ((phase == 0 || phase == 1) && frame == 4) {
                            g.drawRegion(BadmintonCanvas.hitShadow, 0, 44, 46, 44, 0, posX + offsetX + driftX - BadmintonCanvas.cameraOffset + 16, this.posY - liftY - offsetY + 14, 20);
                        } else if ((phase == 2 || phase == 5) && frame == 3 || phase == 3 && frame == 2) {
                            g.drawRegion(BadmintonCanvas.hitShadow, 0, 44, 46, 44, 0, posX + offsetX + driftX - BadmintonCanvas.cameraOffset + 8, this.posY - liftY - offsetY + 24, 20);
                        }
                        // While frame is 1 in phases 0 and 2, kind4EffectB cycles rows 0, 101 and
                        // 202 for tick residues 1/5, 2/6 and 3/7 modulo 8. Phase 0 counts from
                        // tick - 8 and phase 2 from tick, and residues 0 and 4 draw nothing.
                        if ((phase == 0 || phase == 2) && frame == 1) {
                            if (((tick - 8) % 8 == 1 || (tick - 8) % 8 == 5) && phase == 0
                                    || (tick % 8 == 1 || tick % 8 == 5) && phase == 2) {
                                g.drawRegion(BadmintonCanvas.kind4EffectB, 0, 0, 106, 101, 0, posX + offsetX + driftX - BadmintonCanvas.cameraOffset - 17, this.posY - liftY - offsetY - 7, 20);
                            } else if (((tick - 8) % 8 == 2 || (tick - 8) % 8 == 6) && phase == 0
                                    || (tick % 8 == 2 || tick % 8 == 6) && phase == 2) {
                                g.drawRegion(BadmintonCanvas.kind4EffectB, 0, 101, 106, 101, 0, posX + offsetX + driftX - BadmintonCanvas.cameraOffset - 17, this.posY - liftY - offsetY - 7, 20);
                            } else if (((tick - 8) % 8 == 3 || (tick - 8) % 8 == 7) && phase == 0
                                    || (tick % 8 == 3 || tick % 8 == 7) && phase == 2) {
                                g.drawRegion(BadmintonCanvas.kind4EffectB, 0, 202, 106, 101, 0, posX + offsetX + driftX - BadmintonCanvas.cameraOffset - 17, this.posY - liftY - offsetY - 7, 20);
                            }
                        }
                        // Ticks 16 to 43 throw kind4EffectA in two six-tick arcs, each repeated
                        // once. Rows advance every two ticks from row 75 ((tick - 16) / 2 + 1
                        // gives 1, 1, 2, 2, 3, 3). x moves 30 per tick; y moves down 6 per tick on
                        // the first arc and up 10 on the second. Ticks 28 to 31 draw nothing.
                        if (tick >= 16 && tick < 44) {
                            if (tick < 22) {
                                g.drawRegion(BadmintonCanvas.kind4EffectA, 0, 75 * ((tick - 16) / 2 + 1), 74, 75, 0, posX + offsetX + driftX - BadmintonCanvas.cameraOffset + (tick - 16) * 30 + 24, this.posY - liftY - offsetY + ((tick - 16) * 6) + 10, 20);
                            } else if (tick < 28) {
                                g.drawRegion(BadmintonCanvas.kind4EffectA, 0, 75 * ((tick - 22) / 2 + 1), 74, 75, 0, posX + offsetX + driftX - BadmintonCanvas.cameraOffset + (tick - 22) * 30 - 20, this.posY - liftY - offsetY - (tick - 22) * 10 + 20, 20);
                            } else if (tick >= 32 && tick < 38) {
                                g.drawRegion(BadmintonCanvas.kind4EffectA, 0, 75 * ((tick - 32) / 2 + 1), 74, 75, 0, posX + offsetX + driftX - BadmintonCanvas.cameraOffset + (tick - 32) * 30 + 24, this.posY - liftY - offsetY + ((tick - 32) * 6) + 10, 20);
                            } else if (tick >= 38) {
                                g.drawRegion(BadmintonCanvas.kind4EffectA, 0, 75 * ((tick - 38) / 2 + 1), 74, 75, 0, posX + offsetX + driftX - BadmintonCanvas.cameraOffset + (tick - 38) * 30 - 20, this.posY - liftY - offsetY - (tick - 38) * 10 + 20, 20);
                            }
                        }
                        // Ticks 52 to 55 start from row 0, since (tick - 52) / 2 gives 0, 0, 1, 1.
                        if (tick >= 52 && tick < 56) {
                            g.drawRegion(BadmintonCanvas.kind4EffectA, 0, 75 * ((tick - 52) / 2), 74, 75, 0, posX + offsetX + driftX - BadmintonCanvas.cameraOffset + (tick - 52) * 30 + 24, this.posY - liftY - offsetY + ((tick - 52) * 6) + 10, 20);
                        }
                        // Three screen-space streams start at ticks 54, 58 and 62 and loop every
                        // 14, 5 and 8 ticks. Their rows cycle over 0, 75 and 150 through (tick -
                        // offset) % 6 / 2.
                        if (tick >= 54 && tick < 82) {
                            g.drawRegion(BadmintonCanvas.kind4EffectA, 0, 75 * ((tick - 54) % 6 / 2), 74, 75, 0, 20 + (tick - 54) % 14 * 40, -20 + (tick - 54) % 14 * 15, 20);
                        }
                        if (tick >= 58 && tick < 78) {
                            g.drawRegion(BadmintonCanvas.kind4EffectA, 0, 75 * ((tick - 56) % 6 / 2), 74, 75, 0, -20 + (tick - 58) % 5 * 60, 50 + (tick - 58) % 5 * 24, 20);
                        }
                        if (tick >= 62 && tick < 82) {
                            g.drawRegion(BadmintonCanvas.kind4EffectA, 0, 75 * ((tick - 58) % 6 / 2), 74, 75, 0, (tick - 62) % 8 * 50, 126 + (tick - 62) % 8 * 28, 20);
                        }
                    } else {
                        // Facing 1 swaps the spark transforms relative to facing 0 and moves the
                        // tick-driven effects left instead of right.
                        if (frame == 0) {
                            g.drawRegion(BadmintonCanvas.headImages[4], 0, 0, guardWidth, frameHeight, 0, posX + offsetX - BadmintonCanvas.cameraOffset, this.posY - offsetY, 20);
                        } else {
                            g.drawRegion(BadmintonCanvas.headImages[4], 0, frame * frameHeight, guardWidth, frameHeight, 0, posX + offsetX + driftX - BadmintonCanvas.cameraOffset, this.posY - liftY - offsetY, 20);
                        }
                        if ((phase == 0 || phase == 1) && frame == 2 || phase == 4 && frame == 3) {
                            g.drawRegion(BadmintonCanvas.hitShadow, 0, 88, 46, 44, 0, (posX + offsetX + driftX - BadmintonCanvas.cameraOffset) - 2, this.posY - liftY - offsetY - 6, 20);
                        } else if ((phase == 0 || phase == 1) && frame == 4) {
                            g.drawRegion(BadmintonCanvas.hitShadow, 0, 44, 46, 44, 2, (posX + offsetX + driftX - BadmintonCanvas.cameraOffset) - 3, this.posY - liftY - offsetY + 14, 20);
                        } else if ((phase == 2 || phase == 5) && frame == 3 || phase == 3 && frame == 2) {
                            g.drawRegion(BadmintonCanvas.hitShadow, 0, 44, 46, 44, 2, (posX + offsetX + driftX - BadmintonCanvas.cameraOffset) - 3, this.posY - liftY - offsetY + 25, 20);
                        }
                        if ((phase == 0 || phase == 2) && frame == 1) {
                            if (((tick - 8) % 8 == 1 || (tick - 8) % 8 == 5) && phase == 0
                                    || (tick % 8 == 1 || tick % 8 == 5) && phase == 2) {
                                g.drawRegion(BadmintonCanvas.kind4EffectB, 0, 0, 106, 101, 0, (posX + offsetX + driftX - BadmintonCanvas.cameraOffset) - 25, this.posY - liftY - offsetY - 7, 20);
                            }
                            if (((tick - 8) % 8 == 2 || (tick - 8) % 8 == 6) && phase == 0
                                    || (tick % 8 == 2 || tick % 8 == 6) && phase == 2) {
                                g.drawRegion(BadmintonCanvas.kind4EffectB, 0, 101, 106, 101, 0, (posX + offsetX + driftX - BadmintonCanvas.cameraOffset) - 25, this.posY - liftY - offsetY - 7, 20);
                            }
                            if (((tick - 8) % 8 == 3 || (tick - 8) % 8 == 7) && phase == 0
                                    || (tick % 8 == 3 || tick % 8 == 7) && phase == 2) {
                                g.drawRegion(BadmintonCanvas.kind4EffectB, 0, 202, 106, 101, 0, (posX + offsetX + driftX - BadmintonCanvas.cameraOffset) - 25, this.posY - liftY - offsetY - 7, 20);
                            }
                        }
                        if (tick >= 16 && tick < 44) {
                            if (tick < 22) {
                                g.drawRegion(BadmintonCanvas.kind4EffectA, 0, 75 * ((tick - 16) / 2 + 1), 74, 75, 0, (posX + offsetX + driftX - BadmintonCanvas.cameraOffset) - (tick - 16) * 30 - 20, this.posY - liftY - offsetY + ((tick - 16) * 6) + 10, 20);
                            } else if (tick < 28) {
                                g.drawRegion(BadmintonCanvas.kind4EffectA, 0, 75 * ((tick - 22) / 2 + 1), 74, 75, 0, (posX + offsetX + driftX - BadmintonCanvas.cameraOffset) - (tick - 22) * 30 + 4, this.posY - liftY - offsetY - (tick - 22) * 10 + 20, 20);
                            } else if (tick >= 32 && tick < 38) {
                                g.drawRegion(BadmintonCanvas.kind4EffectA, 0, 75 * ((tick - 32) / 2 + 1), 74, 75, 0, (posX + offsetX + driftX - BadmintonCanvas.cameraOffset) - (tick - 32) * 30 - 20, this.posY - liftY - offsetY + ((tick - 32) * 6) + 10, 20);
                            } else if (tick >= 38) {
                                g.drawRegion(BadmintonCanvas.kind4EffectA, 0, 75 * ((tick - 38) / 2 + 1), 74, 75, 0, (posX + offsetX + driftX - BadmintonCanvas.cameraOffset) - (tick - 38) * 30 + 4, this.posY - liftY - offsetY - (tick - 38) * 10 + 20, 20);
                            }
                        }
                        if (tick >= 52 && tick < 56) {
                            g.drawRegion(BadmintonCanvas.kind4EffectA, 0, 75 * ((tick - 52) / 2), 74, 75, 0, (posX + offsetX + driftX - BadmintonCanvas.cameraOffset) - (tick - 52) * 30 - 20, this.posY - liftY - offsetY + ((tick - 52) * 6) + 10, 20);
                        }
                        if (tick >= 54 && tick < 82) {
                            g.drawRegion(BadmintonCanvas.kind4EffectA, 0, 75 * ((tick - 54) % 6 / 2), 74, 75, 0, spriteWidth - (tick - 54) % 14 * 40, -30 + (tick - 54) % 14 * 15, 20);
                        }
                        if (tick >= 58 && tick < 78) {
                            g.drawRegion(BadmintonCanvas.kind4EffectA, 0, 75 * ((tick - 56) % 6 / 2), 74, 75, 0, spriteWidth + 60 - (tick - 58) % 5 * 60, 40 + (tick - 58) % 5 * 24, 20);
                        }
                        if (tick >= 62 && tick < 82) {
                            g.drawRegion(BadmintonCanvas.kind4EffectA, 0, 75 * ((tick - 58) % 6 / 2), 74, 75, 0, spriteWidth + 40 - (tick - 62) % 8 * 50, 116 + (tick - 62) % 8 * 28, 20);
                        }
                    }
                }
            }
        } else if (facing == 0) {
            // standing or guarding
            g.drawRegion(BadmintonCanvas.shadowImage, 0, 0, 48, 9, 0,
                    drawX - BadmintonCanvas.cameraOffset, drawY - offsetY, 20);
            // Actions 0 and 3 land here. The pose reads selectImages row frame, and a frame of 2
            // adds a hitShadow row-88 spark 24 pixels right of the sprite.
            g.drawRegion(BadmintonCanvas.selectImages[kind], 0, frame * frameHeight,
                    altFrameWidth, frameHeight, 2,
                    posX + offsetX - BadmintonCanvas.cameraOffset, posY - offsetY, 20);
            // At frames other than 2 only the shadow and pose are drawn.
            if (frame != 2) {
                return;
            }
            g.drawRegion(BadmintonCanvas.hitShadow, 0, 88, 46, 44, 2,
                    posX + offsetX + 24 - BadmintonCanvas.cameraOffset, posY - offsetY, 20);
        } else {
            // Facing 1 bases the shadow on backOffset and puts the spark 5 pixels left of the
            // sprite x.
            g.drawRegion(BadmintonCanvas.shadowImage, 0, 0, 48, 9, 0,
                    drawX + 8 + backOffset - BadmintonCanvas.cameraOffset, drawY - offsetY, 20);
            g.drawRegion(BadmintonCanvas.selectImages[kind], 0, frame * frameHeight,
                    altFrameWidth, frameHeight, 0,
                    posX + offsetX - BadmintonCanvas.cameraOffset, posY - offsetY, 20);
            if (frame != 2) {
                return;
            }
            g.drawRegion(BadmintonCanvas.hitShadow, 0, 88, 46, 44, 0,
                    posX + offsetX - 5 - BadmintonCanvas.cameraOffset, posY - offsetY, 20);
        }
    }

    /**
     * Draws one of three 72-pixel commonEffectB rows 10 below the drifted and lifted fighter top.
     * Tick residue 1 or 5 modulo 8 gives row 0, 2 or 6 gives row 72, 3 or 7 gives row 144, and 0
     * or 4 draws nothing, so the pattern repeats every four ticks. side 0 mirrors it. nEffectShift
     * is subtracted from x, so -4 moves it 4 pixels right.
     */
    private void drawEffect(int nEffectShift, int side, Graphics g) {
        if (tick % 8 != 1 && tick % 8 != 5) {
            if (tick % 8 != 2 && tick % 8 != 6) {
                if (tick % 8 == 3 || tick % 8 == 7) {
                    if (side == 0) {
                        g.drawRegion(BadmintonCanvas.commonEffectB, 0, 144, 68, 72, 2,
                                (posX + this.offsetX + driftX - BadmintonCanvas.cameraOffset) - nEffectShift,
                                posY - liftY - this.offsetY + 10, 20);
                    } else {
                        g.drawRegion(BadmintonCanvas.commonEffectB, 0, 144, 68, 72, 0,
                                (posX + this.offsetX + driftX - BadmintonCanvas.cameraOffset) - nEffectShift,
                                posY - liftY - this.offsetY + 10, 20);
                    }
                }
            } else if (side == 0) {
                g.drawRegion(BadmintonCanvas.commonEffectB, 0, 72, 68, 72, 2,
                        (posX + this.offsetX + driftX - BadmintonCanvas.cameraOffset) - nEffectShift,
                        posY - liftY - this.offsetY + 10, 20);
            } else {
                g.drawRegion(BadmintonCanvas.commonEffectB, 0, 72, 68, 72, 0,
                        (posX + this.offsetX + driftX - BadmintonCanvas.cameraOffset) - nEffectShift,
                        posY - liftY - this.offsetY + 10, 20);
            }
        } else if (side == 0) {
            g.drawRegion(BadmintonCanvas.commonEffectB, 0, 0, 68, 72, 2,
                    (posX + this.offsetX + driftX - BadmintonCanvas.cameraOffset) - nEffectShift,
                    posY - liftY - this.offsetY + 10, 20);
        } else {
            g.drawRegion(BadmintonCanvas.commonEffectB, 0, 0, 68, 72, 0,
                    (posX + this.offsetX + driftX - BadmintonCanvas.cameraOffset) - nEffectShift,
                    posY - this.offsetY - liftY + 10, 20);
        }

    }

    /**
     * Stores the kind and takes spriteWidth from the whole body-sheet image width, which several
     * facing-1 super-move effects use as a base x. bodyImages must already hold an image at index
     * n, or the lookup fails. The per-kind metrics change only on the next update.
     */
    public final void setKind(final int n) throws IOException {
        kind = n;
        spriteWidth = BadmintonCanvas.bodyImages[kind].getWidth();
    }

    /**
     * Ends the current action and clears the super-move counters and displacement. Position,
     * velocity, style and the kind-3 split offsets are not changed.
     */
    public final void resetState() {
        frame = 0;
        action = 0;
        phase = 0;
        driftX = 0;
        liftY = 0;
        tick = 0;
    }

    /**
     * One simulation step. It computes the next position, stops each axis at the target cell,
     * clamps x, refreshes the metrics for kind and facing, advances the action only while
     * stationary, and then stores the position. The only return statement returns 0.
     */
    public final int update() {
        // tx and ty are the next position. They are checked against the destination before any
        // clamp and stored only at the end, through placeAt.
        int tx = posX + velX;
        int ty = posY + velY;
        int destX;
        int destY;
        // Targets number cells from 1, three per row, with 60-pixel spacing. heroTarget 5 gives
        // column 1 and row 1, so destX 105 and destY 145. The other side counts columns leftward
        // from 363, so enemyTarget 1 gives destX 363 and destY 85.
        if (this.facing == 0) {
            destX = 45 + 60 * ((BadmintonCanvas.heroTarget - 1) % 3);
            destY = 85 + 60 * ((BadmintonCanvas.heroTarget - 1) / 3);
        } else {
            destX = 363 - 60 * ((BadmintonCanvas.enemyTarget - 1) % 3);
            destY = 85 + 60 * ((BadmintonCanvas.enemyTarget - 1) / 3);
        }
        // Each axis is zeroed only when the next position equals the destination exactly. A
        // velocity that steps past it leaves that axis moving.
        if (destX == tx) {
            velX = 0;
        }
        if (destY == ty) {
            velY = 0;
        }
        // Once both axes are zero, heroCell and enemyCell are both copied from their targets,
        // whichever fighter is being updated.
        if (velX == 0 && velY == 0) {
            BadmintonCanvas.heroCell = BadmintonCanvas.heroTarget;
            BadmintonCanvas.enemyCell = BadmintonCanvas.enemyTarget;
        }
        // The x clamp is skipped while frameCounter is 50 or less. After that tx stays between 10
        // and courtWidth - spriteWidth + 250; for example, courtWidth 240 with spriteWidth 100
        // gives an upper bound of 390. The clamp comes after the stop check, so it never zeroes
        // velX.
        if (BadmintonCanvas.frameCounter > 50) {
            if (tx <= 10) {
                tx = 10;
            } else if (tx >= courtWidth - spriteWidth + 250) {
                tx = courtWidth - spriteWidth + 250;
            }
        }
        // The metrics are recomputed on every update from kind and facing, and draw reads them, so
        // a change of kind or facing shows after the next update. Fields set for one side only
        // keep their earlier value on the other side, and kinds outside 0 to 4 keep every previous
        // value.
        switch (kind) {
            case 0:
                if (facing == 1) {
                    offsetX = 16;
                    // backOffset follows offsetX here: 16 - 6 gives 10.
                    backOffset = offsetX - 6;
                    strikeShadowX = 34;
                    shadowX = 20;
                    strikeX = 16;
                    strikeXBack = 2;
                    sparkX = -3;
                    armX = 47;
                    armY = 15;
                } else {
                    offsetX = 0;
                    strikeShadowX = -2;
                    shadowX = 5;
                    strikeX = -15;
                    strikeXBack = -8;
                    walkShadowX = 0;
                    jumpShadowX = 12;
                    sparkX = 45;
                    armX = -6;
                    armY = 12;
                }
                throwOffsetX = 0;
                offsetY = 0;
                backShadowX = 8;
                jumpSpriteX = 0;
                sparkY = 28;
                altFrameWidth = 74;
                frameWidth = 100;
                guardWidth = 74;
                frameHeight = 82;
                break;
            case 1:
                if (facing == 1) {
                    offsetX = 20;
                    backOffset = 8;
                    strikeShadowX = 32;
                    shadowX = 22;
                    strikeX = 12;
                    strikeXBack = 6;
                    sparkX = 3;
                    armX = -8;
                    armY = 46;
                } else {
                    offsetX = 0;
                    strikeShadowX = -5;
                    shadowX = 6;
                    strikeX = -10;
                    strikeXBack = -11;
                    walkShadowX = 14;
                    jumpShadowX = 8;
                    sparkX = 37;
                    armX = 40;
                    armY = 50;
                }
                throwOffsetX = -4;
                offsetY = 7;
                backShadowX = 8;
                jumpSpriteX = 0;
                sparkY = 38;
                altFrameWidth = 68;
                frameWidth = 99;
                guardWidth = 73;
                frameHeight = 91;
                break;
            case 2:
                if (facing == 1) {
                    offsetX = 15;
                    backOffset = 6;
                    strikeShadowX = 30;
                    shadowX = 22;
                    strikeX = 16;
                    strikeXBack = 9;
                    backShadowX = 0;
                    jumpSpriteX = 0;
                    sparkX = -3;
                    armX = 25;
                    armY = 16;
                    throwOffsetX = 0;
                } else {
                    offsetX = 0;
                    strikeShadowX = -3;
                    shadowX = -1;
                    strikeX = 6;
                    strikeXBack = 7;
                    walkShadowX = -10;
                    backShadowX = -14;
                    jumpShadowX = 4;
                    jumpSpriteX = 15;
                    sparkX = 18;
                    armX = 12;
                    armY = 20;
                    throwOffsetX = 18;
                }
                offsetY = 7;
                sparkY = 38;
                altFrameWidth = 70;
                frameWidth = 72;
                guardWidth = 68;
                frameHeight = 91;
                break;
            case 3:
                if (facing == 1) {
                    offsetX = 15;
                    backOffset = offsetX - 6;
                    strikeShadowX = 31;
                    shadowX = 19;
                    strikeX = 16;
                    strikeXBack = 8;
                    sparkX = -3;
                    armX = 46;
                    armY = 12;
                    throwOffsetX = 5;
                } else {
                    offsetX = 0;
                    strikeShadowX = -4;
                    shadowX = 4;
                    strikeX = -12;
                    strikeXBack = -10;
                    walkShadowX = 2;
                    jumpShadowX = 0;
                    sparkX = 36;
                    armX = -9;
                    armY = 12;
                    throwOffsetX = -4;
                }
                offsetY = -4;
                backShadowX = 6;
                jumpSpriteX = 0;
                sparkY = 26;
                altFrameWidth = 73;
                frameWidth = 94;
                guardWidth = 73;
                frameHeight = 77;
                break;
            case 4:
                if (facing == 1) {
                    offsetX = 17;
                    backOffset = offsetX - 10;
                    strikeShadowX = 44;
                    shadowX = 21;
                    strikeX = 16;
                    strikeXBack = -7;
                    backShadowX = 15;
                    jumpSpriteX = -6;
                    sparkX = -3;
                    armX = 26;
                    armY = 12;
                    throwOffsetX = -12;
                } else {
                    offsetX = 2;
                    strikeShadowX = -12;
                    shadowX = 2;
                    strikeX = -17;
                    strikeXBack = 0;
                    walkShadowX = -2;
                    backShadowX = 0;
                    jumpShadowX = 4;
                    jumpSpriteX = 6;
                    sparkX = 40;
                    armX = 12;
                    armY = 16;
                    throwOffsetX = 4;
                }
                offsetY = 4;
                sparkY = 34;
                altFrameWidth = 65;
                frameWidth = 100;
                guardWidth = 62;
                frameHeight = 87;
                break;
            default:
                break;
        }
        // Actions advance only while the fighter is stationary. During movement frame, tick and
        // phase stay frozen and draw shows the walking or airborne pose.
        if (velX == 0 && velY == 0) {
            // Actions 0 and 1 go to the else branch at the end, which holds frame at 0.
            if (action != 0 && action != 1) {
                // Action 2 steps frame on every update, whatever frameCounter is: 0 becomes 1,
                // then 2 wraps to 0 and ends the action, so it lasts two updates.
                if (action == 2) {
                    ++frame;
                    if (frame > 1) {
                        frame = 0;
                        action = 0;
                    }
                } else if (action == 3) {
                    // This action advances only on even frameCounter values. It is cleared when
                    // frame reaches 2, but frame is left at 2. The next draw therefore takes the
                    // standing branch with frame 2 and shows its hit spark once, before the
                    // following update zeroes frame.
                    // A swing keyed over a later pose (frame 2 or 3) starts again at frame 0.
                    if (frame > 1) {
                        frame = 0;
                    }
                    if (BadmintonCanvas.frameCounter % 2 == 0) {
                        ++frame;
                        if (frame > 1) {
                            action = 0;
                        }
                    }
                } else if (action == 4) {
                    // Action 4 adds 3 to frame on even frameCounter values. 0 becomes 3, the only
                    // frame at which draw shows its spark; the next even step makes 6, which
                    // resets to 0 and ends the action.
                    if (BadmintonCanvas.frameCounter % 2 == 0) {
                        frame += 3;
                        if (frame > 3) {
                            frame = 0;
                            action = 0;
                        }
                    }
                } else if (action == 5) {
                    // Action 5 forces frame to 4 unless it is already 5 or 6, then increments. A
                    // fresh action therefore runs 5, 6, and then 7 resets to 0, one step per even
                    // frameCounter; draw adds the arm spark at frame 6.
                    if (BadmintonCanvas.frameCounter % 2 == 0) {
                        if (frame != 5 && frame != 6) {
                            frame = 4;
                        }
                        ++frame;
                        if (frame > 6) {
                            frame = 0;
                            action = 0;
                        }
                    }
                } else if (action == 6) {
                    // tick counts every stationary update of action 6. The sound plays once when
                    // tick first reaches 1, which needs a start from tick 0 as resetState leaves
                    // it.
                    ++tick;
                    if (tick == 1) {
                        BadmintonCanvas.playSound(5);
                    }
                    // frame advances on every fourth tick except the style's pause ticks. For
                    // style 1: tick 4 gives frame 1, ticks 8 and 12 give 2 and 3, tick 16 gives 4,
                    // which becomes frame 1 of phase 1. Tick 20 gives 2, tick 24 is skipped, and
                    // tick 28 gives 3, which ends the move.
                    if (kind == 0) {
                        if (tick != 0 && (tick != 24 || style != 1)
                                && (tick != 32 || style != 2) && (tick != 36 || style != 3)
                                && (tick != 32 && tick != 64 && tick != 72 && tick != 76 || style != 4)
                                && tick % 4 == 0) {
                            ++frame;
                        }
                        // The screen flags are rewritten on every step. screenBlack is false only
                        // on frame 1 with style 3 or lower, or with style 4 in phase 0.
                        // flashStripes covers frame 2 of phase 0 and, for style 4, ticks 61 and
                        // 62.
                        BadmintonCanvas.screenBlack = frame != 1
                                || (style > 3 && (style != 4 || phase != 0));
                        BadmintonCanvas.flashStripes = (frame == 2 && phase == 0)
                                || (style == 4 && (tick == 61 || tick == 62));
                        BadmintonCanvas.blinkScreen = (style == 3 && (phase == 2 || phase == 3))
                                || (style == 4 && (phase == 1 || phase == 2
                                || ((phase == 3 || phase == 6) && frame == 2)
                                || phase == 4));
                        // The lift runs while frame is 1 in phase 0. Ticks 4 to 7 add 6 each, so
                        // liftY reaches 24 and driftX moves 16 (right for facing 0). Reaching
                        // frame 4 in phase 0 restarts at frame 1 for styles 1 to 3, or frame 2 for
                        // style 4, and opens phase 1.
                        if (frame == 1 && phase == 0) {
                            liftY += 6;
                            if (facing == 0) {
                                driftX += 4;
                            } else {
                                driftX -= 4;
                            }
                        } else if (frame > 3 && phase == 0 && style <= 3) {
                            frame = 1;
                            ++phase;
                        } else if (frame > 3 && phase == 0 && style == 4) {
                            frame = 2;
                            ++phase;
                        }
                        // Each style then climbs its own phase ladder, with its own restart frame
                        // and limit on each step. Style 1 ends after phase 1, style 2 after phase
                        // 2, style 3 after phase 4 and style 4 after phase 6, each through
                        // resetState.
                        if (style == 1) {
                            if (phase == 1 && frame > 2) {
                                this.resetState();
                            }
                        } else if (style == 2) {
                            if (phase == 1 && frame > 2) {
                                frame = 1;
                                ++phase;
                            } else if (phase == 2 && frame > 2) {
                                this.resetState();
                            }
                        } else if (style == 3) {
                            // From phase 2 on, each step starts at its own limit (frame 4 with
                            // limit 4, 3 with 3, 2 with 2), so phases 2 to 4 each last a single
                            // frame advance.
                            if (phase == 1 && frame > 2) {
                                frame = 4;
                                ++phase;
                            } else if (phase == 2 && frame > 4) {
                                frame = 3;
                                ++phase;
                            } else if (phase == 3 && frame > 3) {
                                frame = 2;
                                ++phase;
                            } else if (phase == 4 && frame > 2) {
                                this.resetState();
                            }
                        } else if (style == 4) {
                            if (phase == 1 && frame > 3) {
                                frame = 2;
                                ++phase;
                            } else if ((phase == 2 && frame > 2) || (phase == 3
                                    && frame > 3) || (phase == 4 && frame > 2)
                                    || (phase == 5 && frame > 2)) {
                                frame = 1;
                                ++phase;
                            } else if (phase == 6 && frame > 2) {
                                this.resetState();
                            }
                        }
                    } else if (kind == 1) {
                        // Kind 1 pauses at ticks 8, 12, 40 and 72. From tick 4: frame 1; ticks 16,
                        // 20 and 24 give 2, 3 and 4, and 4 restarts at frame 2 in phase 1. The
                        // move ends at tick 76, when phase 6 passes frame 2.
                        if (tick != 0 && tick != 8 && tick != 12
                                && tick != 40 && tick != 72
                                && tick % 4 == 0) {
                            ++frame;
                        }
                        // Kind 1 ties screenBlack and the lift to tick alone. The screen is black
                        // except on ticks 4 to 7, which are also the four lift steps (liftY 24,
                        // driftX 16 toward the facing side).
                        BadmintonCanvas.screenBlack = tick < 4 || tick >= 8;
                        BadmintonCanvas.flashStripes = frame == 1 && phase == 6;
                        BadmintonCanvas.blinkScreen = (tick >= 16 && tick < 20)
                                || (frame == 2 && phase == 3)
                                || phase == 2 || phase == 6;
                        if (tick >= 4 && tick < 8) {
                            liftY += 6;
                            if (facing == 0) {
                                driftX += 4;
                            } else {
                                driftX -= 4;
                            }
                        }
                        // Phases 0, 1 and 4 end above frame 3 and restart at 2. Phases 2, 3 and 5
                        // end above frame 2 and restart at 1. Phase 6 ends the move above frame 2.
                        if (frame > 3 && (phase <= 1 || phase == 4)) {
                            frame = 2;
                            ++phase;
                        } else if (frame > 2 && (phase == 2 || phase == 3
                                || phase == 5)) {
                            frame = 1;
                            ++phase;
                        } else if (frame > 2 && phase == 6) {
                            this.resetState();
                        }
                    } else if (kind == 2) {
                        // Kind 2 pauses at ticks 20, 40 and 44. Tick 4 gives frame 1, with lift on
                        // ticks 4 to 7. Frame 4 at tick 16 starts phase 1, tick 32 starts phase 2,
                        // and tick 48 passes frame 2 in phase 2 and resets.
                        if (tick != 0 && tick != 20 && tick != 40
                                && tick != 44 && tick % 4 == 0) {
                            ++frame;
                        }
                        // screenBlack clears only on frame 1 of phase 0, which is the same window
                        // as the lift.
                        BadmintonCanvas.screenBlack = frame != 1 || phase != 0;
                        BadmintonCanvas.flashStripes = frame == 2 && phase == 1;
                        BadmintonCanvas.blinkScreen = ((frame == 2 || frame == 3)
                                && phase == 0)
                                || (frame == 2 && phase == 2);
                        if (frame == 1 && phase == 0) {
                            liftY += 6;
                            if (facing == 0) {
                                driftX += 4;
                            } else {
                                driftX -= 4;
                            }
                        }
                        if (frame > 3 && phase < 2) {
                            frame = 1;
                            ++phase;
                        } else if (frame > 2 && phase == 2) {
                            ++phase;
                            this.resetState();
                        }
                    } else if (kind == 3) {
                        // Kind 3 pauses at ticks 8, 12, 20, 24 and 28. Frame 1 therefore spans
                        // ticks 4 to 15 and frame 2 spans 16 to 31; tick 32 makes frame 3, which
                        // resets.
                        if (tick != 0 && tick != 8 && tick != 12
                                && tick != 20 && tick != 24
                                && tick != 28 && tick % 4 == 0) {
                            ++frame;
                        }
                        // screenBlack turns on once liftY reaches 9, that is from the second lift
                        // step (5, then 10).
                        BadmintonCanvas.screenBlack = liftY >= 9;
                        BadmintonCanvas.blinkScreen = tick >= 16 && tick < 28;
                        // While frame is 1 the fighter rises 5 per step with drift until liftY
                        // reaches 15 (ticks 4 to 6). It then keeps rising 5 per step while the
                        // side copies spread 4 each way, reaching liftY 60 and splits of ±36 at
                        // tick 15.
                        if (frame == 1) {
                            if (liftY < 15) {
                                liftY += 5;
                                if (facing == 0) {
                                    driftX += 4;
                                } else {
                                    driftX -= 4;
                                }
                            } else if (liftY <= 60) {
                                liftY += 5;
                                splitLeftX -= 4;
                                splitRightX += 4;
                            }
                        } else if (frame == 2 && (tick - 16) % 12 > 3 && liftY <= 60) {
                            liftY -= 5;
                            splitLeftX += 4;
                            splitRightX -= 4;
                        }
                        // resetState does not touch the split offsets, so they are zeroed here
                        // before it runs.
                        if (frame > 2) {
                            splitLeftX = 0;
                            splitRightX = 0;
                            this.resetState();
                        }
                    } else if (kind == 4) {
                        // Kind 4 pauses at ticks 8, 12, 48 and 80, and in phases 2, 4 and 5 frame
                        // moves 2 per advance. Phases 0 and 1 run frames 1 to 4 and switch above
                        // 4. Phases 2, 4 and 5 switch above 3, so they show only frames 1 and 3.
                        // Phase 3 switches above 2.
                        if (tick != 0 && tick != 8 && tick != 12
                                && tick != 48 && tick != 80
                                && tick % 4 == 0) {
                            frame += (phase == 2 || phase == 4 || phase == 5) ? 2 : 1;
                        }
                        BadmintonCanvas.screenBlack = tick <= 4 || tick > 8;
                        // flashStripes covers ticks 9 to 12, and blinkScreen is on for frames 2, 3
                        // and 4 in any phase.
                        BadmintonCanvas.flashStripes = tick > 8 && tick <= 12;
                        BadmintonCanvas.blinkScreen = frame == 2 || frame == 3 || frame == 4;
                        // The lift runs on ticks 5 to 8 instead of while frame is 1, still four
                        // steps of 6.
                        if (tick > 4 && tick <= 8) {
                            liftY += 6;
                            if (facing == 0) {
                                driftX += 4;
                            } else {
                                driftX -= 4;
                            }
                        }
                        if (frame > 4 && phase < 2) {
                            frame = 1;
                            ++phase;
                        } else if (phase == 2 || phase == 4 || phase == 5) {
                            if (frame > 3) {
                                ++phase;
                                frame = 1;
                            }
                        } else if (phase == 3) {
                            if (frame > 2) {
                                ++phase;
                                frame = 1;
                            }
                        } else if (phase == 6) {
                            // Phase 6 lasts one update. Traced from the start, phase 5 passes
                            // frame 3 at tick 84, and the next update resets the move.
                            this.resetState();
                        }
                    }
                }
            } else {
                // For actions 0 and 1, frame is held at 0 on every stationary update, which clears
                // a frame left over from movement or an earlier action.
                frame = 0;
            }
        }
        // The position is written last, after the stop and clamp checks have used tx and ty; the
        // next draw shows this stored position.
        placeAt(tx, ty);
        return 0;
    }
}

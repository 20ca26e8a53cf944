/*
 * Renders text as bitmap glyphs taken from one of three sheet images, after folding the text to
 * lowercase. Each character maps to a cell index, and its glyph is drawn by clipping the graphics
 * to one cell and shifting the whole sheet so that cell lands at the pen position. measureText and
 * drawTextClipped use the same proportional width table, so a measured width equals the drawn
 * advance. drawText is drawTextClipped with the whole screen as the clip, and every draw ends by
 * restoring the full-screen clip on BadmintonCanvas.g.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text from glyph sheets laid out ten cells per row onto a fixed 240x320 screen through
 * BadmintonCanvas.g. Type 1 is small, 2 is medium and any other value is large.
 */
public final class BitmapFont {
    public static Image smallFont;
    public static Image mediumFont;
    public static Image largeFont;

    /**
     * Cell sizes within each sheet: a glyph is clipped to this size, while the pen moves on by the
     * usually smaller charWidth, so neighbouring cells overlap.
     */
    public static int smallCharWidth = 9;
    public static int smallCharHeight = 11;
    public static int mediumCharWidth = 10;
    public static int mediumCharHeight = 12;
    public static int largeCharWidth = 17;
    public static int largeCharHeight = 14;

    static {
        // Any load failure is swallowed, so the remaining image fields stay null but the class
        // still initializes.
        try {
            smallFont = Image.createImage("/SmallChars.i");
            mediumFont = Image.createImage("/MediumChars.i");
            largeFont = Image.createImage("/LargeChars.i");
        } catch (Exception ex) { }
    }

    /**
     * Sums charWidth over the lowercased text, using the same widths that drawTextClipped advances
     * by. For example, "ab" in type 1 gives 9 + 9 = 18 pixels.
     */
    public static int measureText(String input, int type) {
        String lower = input.toLowerCase();
        int width = 0;
        for (int i = 0, len = lower.length(); i < len; i++) {
            width += charWidth(lower.charAt(i), type);
        }
        return width;
    }

    public static void drawText(String input, int x, int y, int type, int align) {
        drawTextClipped(input, x, y, type, align, 0, 0, 240, 320);
    }

    public static void drawTextClipped(String input, int x, int y, int type, int align, int clipX, int clipY, int clipW, int clipH) {
        String lower = input.toLowerCase();

        // Right alignment first moves the anchor one pixel left, so the text ends just before x.
        if (align == 2) x -= 1;
        int startX = x;

        int visibleWidth = 0;
        int visibleHeight = 0;
        int len = lower.length();

        // First pass: move x by every advance to get the total width, which alignment needs before
        // anything is drawn.
        for (int i = 0; i < len; i++) {
            x += charWidth(lower.charAt(i), type);
        }

        if (align != 0) {
            // Align 1 centres and any other non-zero value right-aligns. For example, a 18-pixel
            // string at x = 120 starts at 120 - 9 = 111 when centred, and at 119 - 18 = 101 when
            // right-aligned.
            x = (align == 1) ? startX - (x - startX) / 2 : startX - (x - startX);
        } else {
            x = startX;
        }

        int drawX = x;
        int drawY = y;

        for (int i = 0; i < len; i++) {
            char c = lower.charAt(i);
            // The sheet has ten cells per row, so an index splits into row = index / 10 and column
            // = index - row * 10.
            int charIndex = charIndex(c);
            int advance = charWidth(c, type);
            int row = charIndex / 10;
            int rectW=0, rectH=0;

            // The clip rectangle starts at the later of the pen position and the clip edge, on
            // each axis.
            int clipRectX = (drawX < clipX) ? clipX : drawX;
            int clipRectY = (drawY < clipY) ? clipY : drawY;

            // Glyphs that start past the screen are skipped, but the pen still advances, so the
            // positions of later glyphs stay correct.
            if (drawX >= 240 || drawY >= 320) {
                drawX += advance;
                continue;
            }

            if (type == 1) {
                // The visible width is cut at the clip's right edge, or at its left edge when the
                // glyph starts before it. For example, a clip of 0..240 with drawX = 235 gives 240
                // - 235 = 5 pixels. It is then capped at clipW.
                rectW = (drawX + smallCharWidth > clipX + clipW) ? clipX + clipW - drawX : (drawX < clipX ? drawX + smallCharWidth - clipX : smallCharWidth);
                rectW = (rectW > clipW) ? clipW : rectW;
                rectH = (drawY + smallCharHeight > clipY + clipH) ? clipY + clipH - drawY : (drawY < clipY ? drawY + smallCharHeight - clipY : smallCharHeight);
                rectH = (rectH > clipH) ? clipH : rectH;

                // A width or height of zero or less means the glyph lies wholly outside the clip,
                // so nothing is drawn.
                if (rectH > 0 && rectW > 0) {
                    BadmintonCanvas.g.setClip(clipRectX, clipRectY, rectW, rectH);
                    // Anchor 20 is TOP|LEFT. Shifting the sheet left by column * cell width and up
                    // by row * cell height puts the wanted cell at (drawX, drawY).
                    BadmintonCanvas.g.drawImage(smallFont, drawX - (charIndex - row * 10) * smallCharWidth, drawY - row * smallCharHeight, 20);
                }

            } else if (type == 2) {
                rectW = (drawX + mediumCharWidth > clipX + clipW) ? clipX + clipW - drawX : (drawX < clipX ? drawX + mediumCharWidth - clipX : mediumCharWidth);
                rectW = (rectW > clipW) ? clipW : rectW;
                rectH = (drawY + mediumCharHeight > clipY + clipH) ? clipY + clipH - drawY : (drawY < clipY ? drawY + mediumCharHeight - clipY : mediumCharHeight);
                rectH = (rectH > clipH) ? clipH : rectH;

                if (rectH > 0 && rectW > 0) {
                    BadmintonCanvas.g.setClip(clipRectX, clipRectY, rectW, rectH);
                    BadmintonCanvas.g.drawImage(mediumFont, drawX - (charIndex - row * 10) * mediumCharWidth, drawY - row * mediumCharHeight, 20);
                }

            } else { // Large font
                rectW = (drawX + largeCharWidth > clipX + clipW) ? clipX + clipW - drawX : (drawX < clipX ? drawX + largeCharWidth - clipX : largeCharWidth);
                rectW = (rectW > clipW) ? clipW : rectW;
                rectH = (drawY + largeCharHeight > clipY + clipH) ? clipY + clipH - drawY : (drawY < clipY ? drawY + largeCharHeight - clipY : largeCharHeight);
                rectH = (rectH > clipH) ? clipH : rectH;

                if (rectH > 0 && rectW > 0) {
                    BadmintonCanvas.g.setClip(clipRectX, clipRectY, rectW, rectH);
                    BadmintonCanvas.g.drawImage(largeFont, drawX - (charIndex - row * 10) * largeCharWidth, drawY - row * largeCharHeight, 20);
                }
            }

            drawX += advance;
        }

        // The clip is restored to the full screen, so later drawing on the shared Graphics is not
        // cut to the last glyph.
        BadmintonCanvas.g.setClip(0, 0, 240, 320);
    }

    /**
     * Callers pass lowercased characters, so only the lowercase and symbol entries of these tables
     * match for them. Unlisted characters get the default of 9, 9 or 12.
     */
    private static int charWidth(char c, int type) {
        if (type == 1) {
            if ("Ii1:.'!,".indexOf(c) != -1) return 4;
            if ("()".indexOf(c) != -1) return 5;
            if ("/".indexOf(c) != -1) return 6;
            if ("JjLlPpTtUuYyZz234-?*".indexOf(c) != -1) return 8;
            if ("MmQqWw@".indexOf(c) != -1) return 10;
            return 9;
        }

        if (type == 2) {
            if (":.'!".indexOf(c) != -1) return 4;
            if ("[](), ".indexOf(c) != -1) return 5;
            if ("IiJj1".indexOf(c) != -1) return 6;
            if ("-".indexOf(c) != -1) return 6;
            if ("Tt234/?".indexOf(c) != -1) return 8;
            if ("MmWw@".indexOf(c) != -1) return 10;
            return 9;
        }

        // any other type: large
        if ("Ii:.'!,".indexOf(c) != -1) return 5;
        if ("-".indexOf(c) != -1) return 6;
        if ("()".indexOf(c) != -1) return 7;
        if ("1/".indexOf(c) != -1) return 8;
        if ("Ll7*".indexOf(c) != -1) return 9;
        if ("EeFfPpSsZz2356890?".indexOf(c) != -1) return 10;
        if ("BbJjTt4".indexOf(c) != -1) return 11;
        if ("AaKkVvXxYy#".indexOf(c) != -1) return 13;
        if ("Mm".indexOf(c) != -1) return 14;
        if ("Ww".indexOf(c) != -1) return 17;
        return 12;
    }

    /**
     * Letters map to 0-25, '1'-'9' map to 26-34, '0' maps to 35, and the symbols follow in string
     * order. For example, ':' gives 36 and the space gives 50, which is row 5, column 0. A
     * character absent from the string gives 35 - 1 = 34, the cell of '9'.
     */
    private static int charIndex(char c) {
        if (c >= 'A' && c <= 'Z') return c - 'A';
        if (c >= 'a' && c <= 'z') return c - 'a';
        if (c >= '1' && c <= '9') return c - '1' + 26;
        return 35 + "0:-()./&'@!,?*# ".indexOf(c);
    }
}

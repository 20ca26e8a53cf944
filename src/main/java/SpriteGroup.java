import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The fighters of a match. update and draw visit them in the order they were added.
 */
public final class SpriteGroup {
    private final Vector members = new Vector();

    public final void add(Fighter fighter) {
        members.addElement(fighter);
    }

    public final void update() {
        for (int i = 0; i < members.size(); i++) {
            ((Fighter) members.elementAt(i)).update();
        }
    }

    public final void draw(Graphics g) {
        for (int i = 0; i < members.size(); i++) {
            ((Fighter) members.elementAt(i)).draw(g);
        }
    }
}

/*
 * Stand-in for the host's Sprite (MicroEmulator 2.0.4). The host's pixel-level collidesWith looks
 * for the current frame by rows instead of columns and throws for this game's sprite sheets, which
 * ends the game loop. This class is built ahead of the emulator jar on every class path and holds
 * only the members the game calls, written from those callers and the MIDP 2.0 documentation.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Layer {

    private Image image;
    private int columns;
    private int frameCount;
    private int frame;
    private int transform;
    private int collisionX;
    private int collisionY;
    private int collisionWidth;
    private int collisionHeight;

    /** A sprite of one frame, the whole image. */
    public Sprite(Image image) {
        this(image, image.getWidth(), image.getHeight());
    }

    /** A sprite whose frames are the image cut into frameWidth x frameHeight cells, row by row. */
    public Sprite(Image image, int frameWidth, int frameHeight) {
        super(0, 0, frameWidth, frameHeight, true);
        defineCollisionRectangle(0, 0, frameWidth, frameHeight);
        setImage(image, frameWidth, frameHeight);
    }

    /** Changes the frames; the current frame is kept while the new image still has it. */
    public void setImage(Image image, int frameWidth, int frameHeight) {
        this.image = image;
        setSize(frameWidth, frameHeight);
        columns = image.getWidth() / frameWidth;
        frameCount = columns * (image.getHeight() / frameHeight);
        if (frame >= frameCount) {
            frame = 0;
        }
    }

    /**
     * Any index is kept here, unlike MIDP, where Sprite throws IndexOutOfBoundsException for a
     * frame outside the sequence.
     */
    public void setFrame(int index) {
        frame = index;
    }

    public final int getFrame() {
        return frame;
    }

    /** Advances to the next frame, wrapping to frame 0 after the last. */
    public void nextFrame() {
        frame = (frame + 1) % frameCount;
    }

    /** Only 0 (none) and 2 (mirror) are used; neither changes the sprite's bounds. */
    public void setTransform(int transform) {
        // Any value is stored here, unlike MIDP, where Sprite throws IllegalArgumentException for
        // an undefined transform.
        this.transform = transform;
    }

    /** The part of the untransformed frame that counts for collisions. */
    public void defineCollisionRectangle(int x, int y, int width, int height) {
        collisionX = x;
        collisionY = y;
        collisionWidth = width;
        collisionHeight = height;
    }

    /**
     * True when both sprites are visible and their collision rectangles overlap; at pixel level,
     * only where an opaque pixel of one lies on an opaque pixel of the other.
     */
    public final boolean collidesWith(Sprite other, boolean pixelLevel) {
        if (!isVisible() || !other.isVisible()) {
            return false;
        }
        int left = Math.max(collisionLeft(), other.collisionLeft());
        int top = Math.max(getY() + collisionY, other.getY() + other.collisionY);
        int right = Math.min(collisionLeft() + collisionWidth, other.collisionLeft() + other.collisionWidth);
        int bottom = Math.min(getY() + collisionY + collisionHeight, other.getY() + other.collisionY + other.collisionHeight);
        if (left >= right || top >= bottom) {
            return false;
        }
        if (!pixelLevel) {
            return true;
        }
        int[] mine = pixels(left, top, right - left, bottom - top);
        int[] theirs = other.pixels(left, top, right - left, bottom - top);
        for (int i = 0; i < mine.length; i++) {
            if ((mine[i] >>> 24) != 0 && (theirs[i] >>> 24) != 0) {
                return true;
            }
        }
        return false;
    }

    /** The collision rectangle's left edge on screen, turned with the frame when mirrored. */
    private int collisionLeft() {
        return getX() + (transform == 2 ? getWidth() - collisionX - collisionWidth : collisionX);
    }

    /** The current frame's ARGB pixels under an area given in screen coordinates. */
    private int[] pixels(int left, int top, int width, int height) {
        int[] argb = new int[width * height];
        int x = left - getX();
        if (transform == 2) {
            x = getWidth() - x - width;
        }
        image.getRGB(argb, 0, width, (frame % columns) * getWidth() + x,
                (frame / columns) * getHeight() + top - getY(), width, height);
        for (int row = 0; transform == 2 && row < height; row++) {
            for (int i = row * width, j = i + width - 1; i < j; i++, j--) {
                int pixel = argb[i];
                argb[i] = argb[j];
                argb[j] = pixel;
            }
        }
        return argb;
    }

    public final void paint(Graphics g) {
        if (isVisible()) {
            g.drawRegion(image, (frame % columns) * getWidth(), (frame / columns) * getHeight(),
                    getWidth(), getHeight(), transform, getX(), getY(), Graphics.TOP | Graphics.LEFT);
        }
    }
}

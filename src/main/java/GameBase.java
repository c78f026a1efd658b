/*
 * Provides the shared shell of a touch-and-keypad MIDP game. A worker thread started by the
 * constructor advances a state machine held in state, and paint() draws whichever screen that
 * number selects. keyPressed() and pointerPressed() move between screens and pass play input to
 * the subclass through onAction() and the other abstract hooks. Most screens are drawn into an
 * offscreen image sized height by width and copied to the canvas with drawRegion transform 5
 * (Sprite.TRANS_ROT90), so their content is laid out sideways while touch areas are tested in
 * device coordinates. Localised strings are read into the static texts table, and the pause,
 * overlay, continue and finish flags are shared between the input handlers, hideNotify() and
 * run().
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Abstract base class that defines the main loop and core functionality for the game.
 */
public abstract class GameBase extends GameCanvas implements Runnable {


    /**
     * Canvas width and height, read once in the constructor after the switch to full-screen mode.
     * Screens are drawn rotated, so screenHeight serves as the horizontal extent of the offscreen
     * images and screenWidth as their vertical one.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Graphics of bufferImage, an offscreen image created height by width; drawContinueOffer()
     * clears it with fillRect on each call.
     */
    Graphics bufferGraphics;
    /**
     * Graphics of menuImage, both recreated on every paint of the main menu (state 6).
     */
    private Graphics menuGraphics;
    private Image menuImage;
    Image backgroundImage;
    private Image helpImage;



    /**
     * Localised strings shared by every instance; loadTexts() fills the 25 slots in file order.
     * Indices used here include 0, 1, 4, 5 and 6 for menu rows, 3 for the score label, 15 for the
     * language menu title, 11 and 20 for the scrolling screens, and 21 and 22 for the bottom
     * corner labels.
     */
    protected static final String[] texts = new String[25];



    /**
     * Resource paths of the language files. A language's position in this array is the index
     * stored in availableLangs, and it also picks the language's name in drawLanguageMenu().
     */
    private static String[] langPaths = {
            "/lan/lang.en", "/lan/lang.de",
            "/lan/lang.es", "/lan/lang.pt",
            "/lan/lang.fr", "/lan/lang.it"
    };

    /**
     * Indices into langPaths of the languages that detectLanguages() found, packed from slot 0 in
     * langPaths order; slots at or past langCount stay -1.
     */
    private int[] availableLangs = { -1, -1, -1, -1, -1, -1 };
    /**
     * Number of valid entries in availableLangs. A value of exactly 1 makes the constructor and
     * run() skip the language menu.
     */
    private int langCount = 0;

    /**
     * Screen selector read by paint(), run() and the input handlers: 11 language menu, 5 logo, 7
     * splash, 6 main menu, 8 game, 0 the subclass screen drawn by drawOverlay(), 1 and 3 scrolling
     * text screens, 2 volume screen, and 4, which paint() turns into quit(). Other values draw
     * nothing.
     */
    public int state;

    private Player  tempPlayer = null;
    /**
     * Music player started by playMusic() and stopped by stopMusic(); both methods leave it alone
     * while it is null.
     */
    Player          player     = null;

    Timer     timer;
    TimerTask timerTask;

    /**
     * Score store created in the constructor before loadBestScore() is called.
     */
    ScoreStore  model;
    Vector      list;

    private Image volumeOffImage;
    private Image volumeOnImage;
    private Image bufferImage;

    Image extraImage;
    Image backButtonImage;
    Image leftImage;

    Image rightImage;
    Image extraImageTwo;
    Image extraImageThree;
    Image extraImageFour;
    Image topImage;
    Image optionImage;

    /**
     * Pause toggle sprite. Frame 0 is set when play is paused by a tap and frame 1 when play
     * resumes, and its size defines the pause, resume and corner hit areas in pointerPressed().
     */
    Sprite toggleSprite;
    Sprite unusedSprite;
    /**
     * Sprite whose size, grown by 20 pixels, bounds the tap that is forwarded to onAction() as '5'
     * once the game is finished.
     */
    Sprite retrySprite;
    /**
     * Sprite whose bounds, with 5 pixels of slack, send '5' to onAction() from state 0.
     */
    Sprite startSprite;
    Sprite spareSprite;
    Sprite spareSpriteTwo;

    /**
     * Chooses which pair of option button positions pointerPressed() tests in state 0: 0 selects
     * the pair at a quarter of the height, any other value the pair just below the middle.
     */
    int selectedTab = 0;

    /**
     * Highlighted main menu row, kept in 0 to menuCount - 1. Confirming it copies it straight into
     * state, so row i opens state i.
     */
    private int  menuIndex = 0;
    /**
     * Row count of the main menu, set to 5 when the menu is painted and 0 until then.
     */
    private int  menuCount = 0;
    /**
     * Field initializers run after super(false) returns but before the constructor body, so
     * menuTop and rowHeight come from the canvas size before setFullScreenMode(true) is applied.
     */
    private int  menuTop = getHeight() / 4 + getHeight() / 16 + 5;
    /**
     * Row pitch shared by the language menu rows, the main menu rows and the width of each tap
     * column in pointerPressed(). For example, a width of 240 gives 240 / 10 + 2 = 26 pixels.
     */
    private int  rowHeight = getWidth() / 10 + 2;

    /**
     * Read and reset by run() in state 8; setting it above 0 requests one more update and flushed
     * frame.
     */
    int dirty;
    /**
     * Set to 1 by run() once frameCounter has passed 3, that is from the fourth pass in state 8
     * on; run() never sets it back to 0.
     */
    int tickReady;
    int frameCounter;
    /**
     * Volume step from 0 to 5, changed on the volume screen. paint() shows it as a clip 16 pixels
     * wide per step over the filled bar image.
     */
    int volume = 5;
    int coins;
    int score;
    int highScore;
    int spareInt;

    /**
     * Cleared when volume reaches 0 and set again by any increase. While it is clear, playMusic()
     * stops the player instead of starting it.
     */
    private boolean soundOn = true;

    /**
     * Set together with paused when play is paused by '*' or the toggle sprite, which lets a
     * second '*' or toggle tap tell that pause apart when resuming.
     */
    boolean pressed;
    /**
     * While set, run() does no work and onAction(), onKeyReleased() and onKeyRepeated() are not
     * called. It is set by the toggle, by '*' and by hideNotify().
     */
    boolean paused;
    /**
     * Set together with paused by hideNotify(). While it is set, input is limited to resuming with
     * '*' or a toggle tap and to quitting with '#' or the back button area.
     */
    boolean overlay;
    /**
     * volatile so that the loop in run() sees the write from quit(), which runs on the
     * event-handling side.
     */
    private volatile boolean running = true;
    /**
     * Set when a continue offer is declined. run() then stops calling update(), and taps near the
     * retry sprite are forwarded as '5'.
     */
    boolean finished;
    /**
     * Set while a continue is offered. '#' or the back button area takes it through onResume();
     * '*' or the corner tap declines it and sets finished.
     */
    boolean offeringContinue;
    int spareIntTwo;
    int spareIndex = 0;
    /**
     * Shown as "X lives" beside the player sprite on the continue offer.
     */
    int lives;
    int spareCounter = 0;
    int spareCounterTwo = 0;

    int longDelay = 2000;
    int shortDelay = 1000;

    int spareValue;
    /**
     * Cleared whenever state 0 is entered from the main menu, by key or by tap.
     */
    boolean needsReset = false;
    boolean spareFlag  = false;

    /**
     * Face 0 is Font.FACE_SYSTEM and size 0 is Font.SIZE_MEDIUM; smallFont uses size 8,
     * Font.SIZE_SMALL.
     */
    public Font font      = Font.getFont(0, Font.STYLE_BOLD, 0);
    public Font smallFont = Font.getFont(0, Font.STYLE_BOLD, 8);
    Font menuFont = Font.getFont(0, Font.STYLE_BOLD, 0);

    VolumeControl volumeControl;

    int spareVolume;

    Image spareImage;
    Sprite playerSprite;

    /**
     * Called from run() once per drawn frame in state 8, unless a continue is offered or the game
     * is finished.
     */
    abstract void update();
    /**
     * Called when play is left for the menu by '#' or the back button area, and when the screen is
     * hidden during play.
     */
    abstract void saveBestScore();

    /**
     * Called from the constructor right after the score store and list are created.
     */
    abstract void loadBestScore();

    /**
     * Both hooks receive key releases and repeats only in states 8 and 0, and only while not
     * paused.
     */
    abstract void onKeyReleased(int keyCode);
    abstract void onKeyRepeated(int keyCode);
    /**
     * Called from the constructor after the volume images are loaded and before the worker thread
     * starts.
     */
    abstract void loadResources();

    public GameBase() {
        // Passing false keeps key events flowing to keyPressed() and the other key callbacks
        // instead of suppressing them for getKeyStates().
        super(false);

        setFullScreenMode(true);

        getGraphics();
        // Created height by width, matching the rotated layout of the other offscreen screens.
        bufferImage = Image.createImage(getHeight(), getWidth());
        bufferGraphics = bufferImage.getGraphics();

        screenWidth = getWidth();
        screenHeight = getHeight();

        model = new ScoreStore();
        list = new Vector();
        // loadBestScore() and loadResources() are abstract and called from this constructor, so
        // they run before the subclass's own field initializers and constructor body. Any subclass
        // field with an initializer is reassigned after these calls return.
        loadBestScore();


        // detectLanguages() also loads the texts of the first language found, so texts is filled
        // before loadResources() and the first paint.
        detectLanguages();
        // With exactly one language the menu is skipped and the logo comes first; with none or
        // several the language menu opens. run() makes the same choice again when it starts.
        if (langCount == 1) {
            state = 5;
        } else {
            state = 11;
        }
        try {
            // A failed load is only logged, and the image stays null.
            this.volumeOffImage = Image.createImage("/vol0.png");
            this.volumeOnImage = Image.createImage("/vol1.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadResources();
        // The worker thread starts last, after every field and resource above has been set.
        new Thread(this).start();
    }

    private void loadTexts(String langPath) {
        try {
            // getResourceAsStream returns null for a missing file, so the first read fails and the
            // exception is swallowed without changing texts.
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(langPath));

            // Each entry is read with readUTF, a two-byte length followed by modified UTF-8, in
            // file order. If the file ends early, the slots already read hold the new language and
            // the rest keep the strings from before.
            for (int i = 0; i < 25; i++) {
                texts[i] = dis.readUTF();
            }
            dis.close();
        }
        catch (Exception e) {}
    }


    private void detectLanguages()
    {
        for (int i = 0; i < langPaths.length; i++) {
            try {
                // A missing file gives a null stream, so is.read() throws and continue skips that
                // language without counting it.
                InputStream is = getClass().getResourceAsStream(langPaths[i]);
                is.read();
                is.close();
            } catch (Exception e) {
                continue;
            }
            // Languages are recorded in langPaths order. For example, with only the German and
            // French files present, availableLangs becomes {1, 4, -1, -1, -1, -1} and langCount 2.
            availableLangs[(this.langCount++)] = i;
        }


        // Loads the first language found (the first entry of langPaths when none was), so the
        // language menu title, or the game when the menu is skipped, starts in that language.
        loadTexts(langPaths[Math.max(0, this.availableLangs[0])]);
    }


    /**
     * Highlighted row of the language menu. It indexes availableLangs, not langPaths.
     */
    private int langSelected;

    private void drawLanguageMenu(Graphics g)
    {
        // The menu is drawn sideways into a height-by-width image, which is rotated onto the
        // canvas at the end.
        Image mutableImage = Image.createImage(getHeight(), getWidth());
        Graphics mutableGraphics = mutableImage.getGraphics();
        try {
            String[] langNames = { "English", "Deutsch", "Español", "português", "Français", "Italiano" };
            Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            mutableGraphics.setColor(0, 0, 0);
            mutableGraphics.fillRect(0, 0, getHeight(), getWidth());
            Image backgroundImage = Image.createImage("/bgs.png");
            mutableGraphics.drawImage(backgroundImage, getHeight() / 2, getWidth() / 2, 3);
            mutableGraphics.setFont(font);
            mutableGraphics.setColor(16777215);
            // One row per available language: a filled frame with an inner bar whose colour marks
            // the selected row. Rows sit rowHeight apart, starting at a fifth of the height.
            for (int i = 0; i < this.langCount; i++) {
                mutableGraphics.setColor(32767);
                int menuRectX = getWidth() / 2 - 11;
                int menuRectY = getHeight() / 5 + i * this.rowHeight - 2;
                int menuRectHeight = this.rowHeight - 1;
                mutableGraphics.fillRect(menuRectX, menuRectY, getWidth() / 2 + 6, menuRectHeight);
                if (i == this.langSelected) {
                    mutableGraphics.setColor(13959124);
                } else {
                    mutableGraphics.setColor(16766079);
                }
                int highlightX = getWidth() / 2 - 9;
                int highlightY = getHeight() / 5 + i * this.rowHeight;
                int highlightWidth = getWidth() / 2;
                int highlightHeight = this.rowHeight - 5;
                mutableGraphics.fillRect(highlightX, highlightY, highlightWidth, highlightHeight);
                mutableGraphics.setColor(192);
                // The name is looked up by the langPaths index, so langNames must stay in
                // langPaths order. drawWrappedText() also replaces the shared lines, lineCount and
                // visibleLines on every call.
                drawWrappedText(mutableGraphics, langNames[this.availableLangs[i]], this.smallFont, getWidth() / 2 + 50, getHeight() / 5  + i * this.rowHeight, 0, 16722559, 17);
            }

            mutableGraphics.setColor(16777215);
            mutableGraphics.setFont(this.font);
            // The title uses texts[15] from the language file loaded last, which after any key
            // move is the highlighted one.
            drawWrappedText(mutableGraphics, texts[15], this.font, screenHeight / 2 + 10, screenWidth / 12, 0, 16777215, 17);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Transform 5 is Sprite.TRANS_ROT90. The height-by-width image, drawn rotated, covers the
        // width-by-height canvas from its top-left corner (anchor 20, TOP | LEFT).
        g.drawRegion(mutableImage, 0, 0, getHeight(), getWidth(), 5, 0, 0, 20);
    }

    /**
     * Wraps text to lines no wider than screenWidth - margin and stores them in lines, lineCount
     * and visibleLines for scrolling. It then draws them from the current scrollOffset at x, from
     * the top y of the text area, in the RGB colour with the drawString anchor. '&' forces a line
     * break and is not printed.
     * A word wider than a line is split with a trailing hyphen.
     */
    public final void drawWrappedText(Graphics g, String text, Font font, int x, int top, int margin, int color, int anchor)
    {
        int maxWidth = this.screenWidth - margin;
        int textLength = text.length();
        // Starting capacity of three slots per full line's worth of text width, at least 5. For
        // example, text 600 pixels wide with maxWidth 240 gives 600 / 240 * 3 = 6 in integer
        // arithmetic.
        int approxLines = font.stringWidth(text) / maxWidth * 3;
        if (approxLines < 5) {
            approxLines = 5;
        }
        String[] wrappedLines = new String[approxLines];

        int linesCount  = 0;
        int forceBreak  = 0;
        int lineStart   = 0;
        int spacePos    = 0;
        int nextSpacePos = 0;

        // ampPos tracks the next '&', with textLength meaning none. The end of the text therefore
        // acts as one last forced break, and that is what flushes the final line.
        int ampPos = text.indexOf('&');
        if (-1 == ampPos) {
            ampPos = textLength;
        }
        do
        {
            // spacePos steps from one space to the next. nextSpacePos marks the end of the
            // following word, cut short at an earlier '&', so the width test below asks whether
            // the line can take one more word.
            spacePos = text.indexOf(' ', spacePos + 1);
            if (-1 == spacePos) {
                spacePos = textLength;
            } else {
                nextSpacePos = text.indexOf(' ', spacePos + 1);
                if (-1 == nextSpacePos) {
                    nextSpacePos = textLength;
                }
                int nextAmpPos;
                if ((ampPos != textLength) &&
                        ((nextAmpPos = text.indexOf('&', spacePos + 1)) < nextSpacePos)) {
                    nextSpacePos = nextAmpPos;
                }
            }
            // A '&' at or before the current space becomes the break point. For "one two&three",
            // the first pass finds the space at 3 with the next word ending at the '&' at 7; "one
            // two" fits, so nothing is stored. The next pass finds no space (13), the '&' at 7
            // forces a break, "one two" is stored and lineStart moves to 8. The last pass reaches
            // 13, equal to ampPos, so "three" is forced out.
            if (ampPos <= spacePos) {
                spacePos = ampPos;
                forceBreak = 1;
                ampPos = text.indexOf('&', ampPos + 1);
                if (-1 == ampPos) {
                    ampPos = textLength;
                }
            }
            // A line is stored on a forced break, or when adding the following word would exceed
            // maxWidth. The test measures up to nextSpacePos, but the stored line ends at
            // spacePos.
            if ((1 == forceBreak) || (maxWidth < font.substringWidth(text, lineStart, nextSpacePos - lineStart))) {
                forceBreak = 0;
                // A single word wider than the line: characters are dropped from its end until the
                // piece is at most maxWidth - 10 wide, leaving room for the hyphen. The decrement
                // after storing cancels the ++ below, so the next line starts at the first
                // character that was not printed.
                if (maxWidth < font.substringWidth(text, lineStart, spacePos - lineStart)) {
                    do {
                        spacePos--;
                    } while (maxWidth - 10 < font.substringWidth(text, lineStart, spacePos - lineStart));
                    wrappedLines[linesCount] = (text.substring(lineStart, spacePos) + "-");
                    spacePos--;
                } else {
                    wrappedLines[linesCount] = text.substring(lineStart, spacePos);
                }
                linesCount++;
                // A full array is doubled by copying out, reallocating at twice the size and
                // copying back, so the next store at linesCount always has a free slot.
                if (linesCount >= approxLines) {
                    String[] tmpLines = new String[approxLines];
                    System.arraycopy(wrappedLines, 0, tmpLines, 0, approxLines);
                    approxLines <<= 1;
                    wrappedLines = new String[approxLines];
                    System.arraycopy(tmpLines, 0, wrappedLines, 0, tmpLines.length);
                }
                // Moves past the space or '&' at the break so that it is not printed.
                lineStart = ++spacePos;
            }
        }while (spacePos < textLength);
        // The trimmed copy goes into the shared lines and lineCount, which keyPressed() and
        // drawScrollArrows() use as scroll limits. Each call replaces them, so the most recent
        // call sets those limits.
        String[] finalLines = new String[linesCount];
        System.arraycopy(wrappedLines, 0, finalLines, 0, linesCount);
        this.lines = finalLines;
        this.lineCount = this.lines.length;

        // screenWidth acts as the vertical extent because the text goes into a rotated image. For
        // example, screenWidth 320, top 90 and a 16-pixel font give (320 - 90 - 50) / 16 = 11
        // visible lines.
        int totalLineSpacing = this.screenWidth - top - 50;
        this.visibleLines = totalLineSpacing / font.getHeight();

        int startY = this.scrollOffset * (font.getHeight() + 1);
        int adjustedStartY = top  - startY;


        g.setFont(font);
        g.setColor(color);


        // Lines at or below screenHeight - 80 are not drawn, whatever visibleLines says.
        int paintHeight = this.screenHeight - 80;

        drawLines(g, top, paintHeight, font, this.lines, x, adjustedStartY, anchor);
    }

    private static int drawLines(Graphics g, int fromY, int paintHeight, Font f, String[] lines, int x, int y, int anchor)
    {
        int lineHeight = f.getHeight() + 1;
        g.setFont(f);
        for (int index = 0; index < lines.length; index++) {
            String line = lines[index];
            // Only lines whose y lies in [fromY, paintHeight) are drawn, so lines scrolled above
            // the text area are skipped rather than clipped.
            if ((fromY <= y) && (y < paintHeight)) {
                g.drawString(line + "", x, y, anchor);
            }
            // y still advances for skipped lines, which keeps every line at its fixed pitch.
            y += lineHeight;
        }
        return y;
    }


    private void drawScrollArrows(Graphics gc, int x, int scrollHeight, int y, int totalLines)
    {
        try
        {
            // The up arrow shows once the text is scrolled at all, and the down arrow while lines
            // remain below the visible page. Both images are loaded from resources on each call,
            // and any failure is ignored.
            if (this.scrollOffset > 0) {
                Image upArrow = Image.createImage("/up.png");
                gc.drawImage(upArrow, getHeight() / 2, this.font.getHeight() + 15, 17);
            }
            if (this.scrollOffset < this.lineCount - this.visibleLines) {
                Image downArrow = Image.createImage("/down.png");
                gc.drawImage(downArrow, getHeight() / 2, getWidth() - 5, 33);
            }
        }
        catch (Exception e) {}
    }

    private String[] lines;
    private int lineCount;
    private int scrollOffset;
    private int visibleLines;

    public final void playMusic()
    {
        try {
            // With sound switched off on the volume screen, a start request stops the player
            // instead.
            if (!this.soundOn) {
                if (this.player != null) {
                    this.player.stop();
                }
                return;
            }
            if (this.player == null) {
                return;
            }
            this.player.start();
        } catch (MediaException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the music player.
     */
    public final void stopMusic() {
        try {
            if (this.player != null) {
                this.player.stop();
            }
            return;
        } catch (MediaException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void paint(Graphics g) {
        switch (this.state) {
            case 11:
                drawLanguageMenu(g);
                break;
            case 1:
                try {
                    // These screens are rebuilt from scratch on every paint, including reloading
                    // /bgs.png, and rotated onto the canvas at the end.
                    Image mutableImage = Image.createImage(getHeight(), getWidth());
                    Graphics mutableGraphics = mutableImage.getGraphics();
                    mutableGraphics.setColor(0, 0, 0);
                    mutableGraphics.fillRect(0, 0, getHeight(), getWidth());
                    Image backgroundImage = Image.createImage("/bgs.png");
                    mutableGraphics.drawImage(backgroundImage, getHeight() / 2, getWidth() / 2, 3);
                    mutableGraphics.setColor(16777215);
                    mutableGraphics.setFont(this.font);
                    // texts[1] is also this screen's row label in the main menu, so the title
                    // matches the row that opened it.
                    mutableGraphics.drawString(texts[1], this.screenHeight / 2, this.screenWidth / 12, 17);
                    mutableGraphics.setFont(this.smallFont);
                    mutableGraphics.setColor(16755455);
                    mutableGraphics.drawImage(this.backButtonImage, getHeight(), getWidth(), 40);
                    // Drawing the text also recomputes lines, lineCount and visibleLines, which
                    // keyPressed() uses as scroll limits. Margin 45 narrows the wrap width, and
                    // anchor 65 is HCENTER | BASELINE.
                    drawWrappedText(mutableGraphics, texts[20], this.menuFont, getHeight() / 2 + 10, getWidth() / 4 + 10, 45, 16744192, 65);
                    // The arrows are drawn after the text, so they appear over it.
                    drawScrollArrows(mutableGraphics, this.screenHeight - 100, this.visibleLines * this.scrollOffset, this.visibleLines * this.scrollOffset + this.visibleLines - 1, this.lineCount);
                    g.drawRegion(mutableImage, 0, 0, getHeight(), getWidth(), 5, 0, 0, 20);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                break;
            case 2: {
                Image mutableImage = Image.createImage(getHeight(), getWidth());
                Graphics mutableGraphics = mutableImage.getGraphics();
                mutableGraphics.setColor(0);
                mutableGraphics.fillRect(0, 0, getHeight(), getWidth());
                try {
                    mutableGraphics.drawImage(this.backButtonImage, getHeight(), getWidth(), 40);
                    // Anchors 10 (VCENTER | RIGHT) and 6 (VCENTER | LEFT) pin the two arrow images
                    // near opposite edges.
                    mutableGraphics.drawImage(this.rightImage, getHeight() - getHeight() / 16, getWidth() / 2, 10);
                    mutableGraphics.drawImage(this.leftImage, getHeight() / 16, getWidth() / 2, 6);
                    mutableGraphics.setColor(16777215);
                    mutableGraphics.setFont(this.font);
                    mutableGraphics.setColor(16777215);
                    mutableGraphics.drawString(texts[4] + "", this.screenHeight / 2, this.screenWidth / 8, 17);
                    mutableGraphics.drawImage(Image.createImage("/vol.png"),
                            getWidth() / 2 - this.volumeOffImage.getWidth() / 2 + getWidth() / 6,
                            getHeight() / 2 - getWidth() / 6, 3);
                    mutableGraphics.drawImage(this.volumeOffImage,
                            getWidth() / 2 + this.volumeOffImage.getWidth() / 3 + getWidth() / 6,
                            getHeight() / 2 - getWidth() / 6, 3);
                    // The clip is 16 pixels wide per volume step, so the on-image drawn next shows
                    // only that much: volume 5 reveals 80 pixels and volume 0 none.
                    mutableGraphics.setClip(getWidth() / 2 - this.volumeOffImage.getWidth() / 5 + getWidth() / 6, getHeight() / 2 - 25 - getWidth() / 6, 16 * this.volume, 55);
                    mutableGraphics.drawImage(this.volumeOnImage,
                            getWidth() / 2 + this.volumeOffImage.getWidth() / 3 + getWidth() / 6,
                            getHeight() / 2 - 40, 3);
                    g.drawRegion(mutableImage, 0, 0, getHeight(), getWidth(), 5, 0, 0, 20);
                    // Requesting another repaint from inside paint keeps this screen redrawn for
                    // as long as it is shown.
                    repaint();
                }
                catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("DRAW SOUND");
                }
                break;
            }
            case 3:
                try {
                    Image mutableImage = Image.createImage(getHeight(), getWidth());
                    Graphics mutableGraphics = mutableImage.getGraphics();
                    mutableGraphics.setColor(0, 0, 0);
                    mutableGraphics.fillRect(0, 0, getHeight(), getWidth());
                    mutableGraphics.setColor(16755455);
                    Image backgroundImage = Image.createImage("/bgs.png");
                    mutableGraphics.drawImage(backgroundImage, getHeight() / 2, getWidth() / 2, 3);
                    mutableGraphics.setFont(this.font);
                    mutableGraphics.setColor(16777215);
                    mutableGraphics.drawImage(this.backButtonImage, getHeight(), getWidth(), 40);
                    mutableGraphics.drawString(texts[5] + "", this.screenHeight / 2, this.screenWidth / 12, 17);
                    mutableGraphics.setFont(this.smallFont);
                    // Same layout as state 1, but wraps texts[11] in smallFont with a 40-pixel
                    // margin.
                    drawWrappedText(mutableGraphics, texts[11], this.smallFont, getHeight() / 2 + 10, getWidth() / 4 + 10, 40, 16744192, 65);
                    drawScrollArrows(mutableGraphics, this.screenHeight - 100, this.visibleLines * this.scrollOffset, this.visibleLines * this.scrollOffset + this.visibleLines - 1, this.lineCount);
                    g.drawRegion(mutableImage, 0, 0, getHeight(), getWidth(), 5, 0, 0, 20);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                break;
            case 8:
                // The game screen is drawn by the subclass straight onto g, with no rotation from
                // this class.
                drawGame(g);
                break;
            case 5:
                // Logo screen; run() switches to the splash after one sleepMillis().
                Image cachedImage = Image.createImage(getHeight(), getWidth());
                Graphics cachedGraphics = cachedImage.getGraphics();
                cachedGraphics.setColor(255, 255, 255);
                cachedGraphics.fillRect(0, 0, getHeight(), getWidth());
                try {
                    Image logoImage = Image.createImage("/logo.png");
                    cachedGraphics.drawImage(logoImage, getHeight() / 2, getWidth() / 2, 3);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("DRAW LOGO");
                }
                g.drawRegion(cachedImage, 0, 0, getHeight(), getWidth(), 5, 0, 0, 20);
                break;
            case 6:
                try {
                    // menuImage and menuGraphics are kept in fields but rebuilt on each paint, and
                    // run() repaints this state on every pass.
                    this.menuImage = Image.createImage(getHeight(), getWidth());
                    this.menuGraphics = this.menuImage.getGraphics();
                    this.menuGraphics.setColor(0);
                    this.menuGraphics.fillRect(0, 0, getHeight(), getWidth());
                    // Row order fixes the state each row opens: texts[0] leads to state 0,
                    // texts[1] to 1, texts[4] to 2, texts[5] to 3 and texts[6] to 4, which quits.
                    String[] menuItems = { texts[0], texts[1], texts[4], texts[5], texts[6] };
                    Image menuBackground = Image.createImage("/bgs.png");
                    this.menuGraphics.drawImage(menuBackground, getHeight() / 2, getWidth() / 2, 3);
                    Image menuImage = Image.createImage("/title.png");
                    this.menuGraphics.drawImage(menuImage, getHeight() / 2, getWidth() / 6, 3);
                    this.menuGraphics.setFont(this.font);
                    this.menuGraphics.setColor(16766720);
                    this.menuCount = menuItems.length;
                    this.menuGraphics.setColor(16777215);
                    this.menuGraphics.setFont(this.font);
                    for (int i = 0; i < this.menuCount; i++) {
                        if (i == this.menuIndex) {
                            this.menuGraphics.setColor(16744277);
                        }
                        else {
                            this.menuGraphics.setColor(16777215);
                        }
                        // Rows are spaced rowHeight - 1 apart from menuTop, and the score line
                        // takes the sixth slot below them.
                        this.menuGraphics.drawString(menuItems[i] + "", getHeight() / 2, this.menuTop + (this.rowHeight - 1) * i, 17);
                    }
                    this.menuGraphics.setFont(this.menuFont);
                    this.menuGraphics.setColor(16765994);
                    this.menuGraphics.drawString(texts[3] + ": " + this.score, getHeight() / 2, this.menuTop + (this.rowHeight - 1) * 5, 17);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                g.drawRegion(this.menuImage, 0, 0, getHeight(), getWidth(), 5, 0, 0, 20);
                // Music is stopped on every menu paint.
                stopMusic();
                break;
            case 7:
                // Splash screen; run() switches to the main menu after its next sleepMillis().
                Image splashImage = Image.createImage(getHeight(), getWidth());
                Graphics splashGraphics = splashImage.getGraphics();
                splashGraphics.setColor(255, 255, 255);
                splashGraphics.fillRect(0, 0, getHeight(), getWidth());
                try {
                    Image splashLogo = Image.createImage("/splash.png");
                    splashGraphics.drawImage(splashLogo, 0, 0, 0);
                    splashGraphics.setColor(11206655);
                    // Face 64 is Font.FACE_PROPORTIONAL, style 0 is plain and size 16 is
                    // Font.SIZE_LARGE.
                    splashGraphics.setFont(Font.getFont(64, 0, 16));
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("DRAW SPLASH");
                }
                g.drawRegion(splashImage, 0, 0, getHeight(), getWidth(), 5, 0, 0, 20);
                break;
            case 4:
                // Choosing the last menu row ends the game during the next paint.
                quit();
                break;
            case 0:
                // State 0 is drawn entirely by the subclass.
                drawOverlay(g);
                break;
            default:
                break;
        }
    }

    public final void drawHelpScreen(Graphics g) {
        try {
            // Drawn with transform 0, no rotation, unlike the state screens in paint(). texts[21]
            // and texts[22] go to the bottom right and bottom left corners (anchors 40 and 36).
            helpImage = Image.createImage(getHeight(), getWidth());
            Graphics helpGraphics = helpImage.getGraphics();
            // Music stops whenever this screen is drawn.
            stopMusic();



            helpGraphics.setFont(Font.getFont(0, Font.STYLE_BOLD, 0));
            helpGraphics.setColor(16777215);

            Image helpBackground = Image.createImage("/bgs.png");
            helpGraphics.drawImage(helpBackground, getHeight() / 2, getWidth() / 2, 3);
            helpGraphics.drawString(texts[7] + "", getHeight() / 2, getWidth() / 2 - font.getHeight() / 2, 17);
            helpGraphics.drawString(texts[21] + "", getHeight() - 5, getWidth() - 5, 40);
            helpGraphics.drawString(texts[22] + "", 5, getWidth() - 5, 36);
        } catch (Exception e) {
            e.printStackTrace();
        }
        g.drawRegion(helpImage, 0, 0, getHeight(), getWidth(), 0, 0, 0, 20);
    }

    public final void drawMessage(Graphics g) {
        // Shows texts[8] over the background, unrotated, with music stopped. Drawing errors are
        // ignored, and the partly drawn image is still copied.
        Image messageImage = Image.createImage(getHeight(), getWidth());
        Graphics messageGraphics = messageImage.getGraphics();
        messageGraphics.setFont(this.font);
        messageGraphics.setColor(16777215);
        try {
            stopMusic();

            Image messageBackground = Image.createImage("/bgs.png");
            messageGraphics.drawImage(messageBackground, getHeight() / 2, getWidth() / 2, 3);
            messageGraphics.drawString(texts[8] + "", getHeight() / 2, getWidth() / 2 - font.getHeight() / 2, 17);
        }
        catch (Exception e) {}
        g.drawRegion(messageImage, 0, 0, getHeight(), getWidth(), 0, 0, 0, 20);
    }

    /**
     * Draws the score screen
     *
     * @param g
     *            Graphics instance to render with
     */
    public final void drawScoreScreen(Graphics g) {
        try {
            Image scoreImage = Image.createImage(getHeight(), getWidth());
            Graphics scoreGraphics = scoreImage.getGraphics();
            // Content is drawn only for a finished, unpaused game; otherwise the blank new image
            // is copied to g.
            if (!this.paused) {
                if (this.finished) {


                    Image scoreBackground = Image.createImage("/bgs.png");
                    scoreGraphics.drawImage(scoreBackground, getHeight() / 2, getWidth() / 2, 3);
                    scoreGraphics.setFont(this.smallFont);
                    scoreGraphics.setColor(16777215);
                    scoreGraphics.drawString(texts[9] + "", getHeight() / 2, getWidth() / 2 - getWidth() / 3, 17);
                    scoreGraphics.setFont(this.smallFont);
                    scoreGraphics.setColor(267736405);
                    // highScore, coins and score are shown with texts[17], texts[2] and texts[3]
                    // as their labels.
                    scoreGraphics.drawString(texts[17] + ": " + this.highScore, getHeight() / 2, getWidth() / 2 - getWidth() / 8, 17);
                    scoreGraphics.setFont(this.smallFont);
                    scoreGraphics.setColor(267736405);
                    scoreGraphics.drawString(texts[2] + " " + this.coins, getHeight() / 2, getWidth() / 2 - getWidth() / 24 + 10, 17);

                    scoreGraphics.setColor(267736405);
                    scoreGraphics.setFont(this.smallFont);
                    scoreGraphics.drawString(texts[3] + ": " + this.score, getHeight() / 2, getWidth() / 2 + 30, 17);
                }
            }
            g.drawRegion(scoreImage, 0, 0, getHeight(), getWidth(), 0, 0, 0, 20);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the continue offer with the remaining lives.
     */
    public final void drawContinueOffer(Graphics g) {
        this.bufferGraphics.setColor(0);
        this.bufferGraphics.fillRect(0, 0, getHeight(), getWidth());
        try {
            Image pauseImage = Image.createImage(getHeight(), getWidth());
            Graphics pauseGraphics = pauseImage.getGraphics();
            // Draws to g only while the game is not paused and offeringContinue is set, though
            // bufferGraphics is cleared on every call.
            if ((!this.paused) && (this.offeringContinue)) {
                Image pauseBackground = Image.createImage("/bgs.png");
                pauseGraphics.drawImage(pauseBackground, getHeight() / 2, getWidth() / 2, 3);
                pauseGraphics.setFont(this.font);
                pauseGraphics.setColor(16777215);
                pauseGraphics.drawString(texts[16] + "", getHeight() / 2, getWidth() / 2 - 70, 17);
                // The shared playerSprite is moved to a spot derived from its own size and then
                // painted into the offscreen image, so its position changes as a side effect.
                this.playerSprite.setPosition(getWidth() / 2 + this.playerSprite.getWidth() / 2 - 5,
                        getHeight() / 2 - this.playerSprite.getHeight() * 3 - this.playerSprite.getHeight() / 2);
                this.playerSprite.paint(pauseGraphics);
                // The remaining lives count is printed beside the sprite.
                pauseGraphics.drawString("X " + this.lives, getHeight() / 2 + this.playerSprite.getHeight() / 2, getWidth() / 2 - getWidth() / 8, 17);
                pauseGraphics.drawString(texts[21] + "", getHeight() - 5, getWidth() - 5, 40);
                pauseGraphics.drawString(texts[22] + "", 5, getWidth() - 5, 36);
                g.drawRegion(pauseImage, 0, 0, getHeight(), getWidth(), 0, 0, 0, 20);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * stopTimer() runs first, then running is cleared so run() exits after its current pass. If
     * stopTimer() throws, running stays true. exitGame() runs either way.
     */
    private void quit() {
        try {
            stopTimer();

            this.running = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        exitGame();
    }




    /**
     * Called when underlying device hides the screen
     */
    public void hideNotify() {
        try {
            // Music stops on every hide. Pausing with the overlay, saving the best score and
            // stopping the timer happen only during play (state 8).
            stopMusic();
            if (this.state == 8) {
                this.paused = true;
                this.overlay = true;
                saveBestScore();
                stopTimer();
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Logs pointer releases. */
    protected void pointerReleased(int x, int y) {
        super.pointerReleased(x, y);
        System.out.println("release");
    }

    protected void pointerPressed(int x, int y)
    {
        super.pointerPressed(x, y);
        getGraphics();
        // Tap band of the language menu: y from a third of the height plus 30 up to three quarters
        // of the height, split along x into six columns rowHeight wide, starting at width / 8 -
        // 10.
        int languageMenuTop = getHeight() / 3 + 30;
        int languageMenuLeft = getWidth() / 8 - 10;
        boolean pressedLeft100 = false;
        int previousSelected = this.langSelected;
        if (state == 11) {

            if ((y >= languageMenuTop) && (y < getHeight() / 2 + getHeight() / 4)) {
                System.out.println("X::" + x + "Y::" + y);
                // Columns map right to left onto rows: the first column selects row 5 and the
                // sixth selects row 0. For example, with width 240 and rowHeight 26 the columns
                // begin at 20, 46, 72 and so on, so x = 50 selects row 4. The comparisons are
                // strict, so a tap exactly on a column edge selects nothing.
                if ((x > languageMenuLeft) && (x < languageMenuLeft + this.rowHeight)) {
                    this.langSelected = 5;
                    pressedLeft100 = true;
                }
                else if ((x > languageMenuLeft + this.rowHeight) && (x < languageMenuLeft + 2 * this.rowHeight)) {
                    this.langSelected = 4;
                    pressedLeft100 = true;
                }
                else if ((x > languageMenuLeft + 2 * this.rowHeight) && (x < languageMenuLeft + 3 * this.rowHeight)) {
                    this.langSelected = 3;
                    pressedLeft100 = true;
                }
                else if ((x > languageMenuLeft + 3 * this.rowHeight) && (x < languageMenuLeft + 4 * this.rowHeight)) {
                    this.langSelected = 2;
                    pressedLeft100 = true;
                }
                else if ((x > languageMenuLeft + 4 * this.rowHeight) && (x < languageMenuLeft + 5 * this.rowHeight)) {
                    this.langSelected = 1;
                    pressedLeft100 = true;
                }
                else if ((x > languageMenuLeft + 5 * this.rowHeight) && (x < languageMenuLeft + 6 * this.rowHeight)) {
                    this.langSelected = 0;
                    pressedLeft100 = true;
                }
                // The tap counts only when that row exists. It then loads the language and goes
                // straight to the logo.
                if ((this.langSelected >= 0) && (this.langSelected < this.langCount) && (pressedLeft100)) {
                    loadTexts(langPaths[this.availableLangs[this.langSelected]]);
                    this.state = 5;
                    repaint();
                } else {
                    // A column past the last available language is an empty row: nothing changes.
                    this.langSelected = previousSelected;
                }
            }
        }
        // In the overlay, the only effect of this block is to quit from the back button area; the
        // resume tap on the toggle is handled at the end of this method.
        if (this.overlay) {
            if (((this.state != 8) || (x <= getWidth() / 48) || (x >= this.toggleSprite.getWidth()) ||
                    (y <= getHeight() / 64) || (y >= this.toggleSprite.getHeight() - getHeight() / 64)) || (!this.paused)) {
                if ((x > getWidth() / 60) && (x < this.backButtonImage.getWidth()) &&
                        (y > getHeight() - (this.backButtonImage.getHeight() + getHeight() / 21)) &&
                        (y < getHeight() - getHeight() / 21)) {
                    quit();
                }
            }
        } else {
            System.out.println("x:" + x + "y:" + y);
            // Pause area: centred on three quarters of the width, one sprite width to each side,
            // within the sprite's height. It pauses only while the sprite is visible and none of
            // pressed, finished, paused or offeringContinue is set.
            if ((x > getWidth() / 2 + getWidth() / 4 - this.toggleSprite.getWidth()) &&
                    (x < getWidth() / 2 + getWidth() / 4 + this.toggleSprite.getWidth()) &&
                    (y > getHeight() / 64) && (y < this.toggleSprite.getHeight() - getHeight() / 64) &&
                    (!this.pressed) && (!this.finished) && (!this.paused) && (this.toggleSprite.isVisible()) && (!this.offeringContinue)) {
                this.paused = true;
                this.pressed = true;
                this.toggleSprite.setFrame(0);
                stopTimer();
                repaint();
            }
            // Corner area near the origin, with 10 px of slack outside and 50 px beyond the
            // sprite. Depending on the flags, a tap here plays, resumes or declines a continue.
            if ((x >= -10) && (x <= this.toggleSprite.getWidth() + 50) &&
                    (y >= -10) && (y <= this.toggleSprite.getHeight() + 50) && (!this.finished)) {
                if ((!this.paused) && (this.toggleSprite.isVisible()) && (!this.offeringContinue) && (!this.pressed)) {
                    // During normal play the corner tap sends '6' to the game.
                    onAction(54);
                }
                else if ((this.toggleSprite.isVisible()) && (!this.offeringContinue) && (this.pressed)) {
                    this.toggleSprite.setFrame(1);
                    this.pressed = false;
                    this.paused = false;
                    startTimer();
                    if ((!this.offeringContinue) && (!this.finished)) {
                        playMusic();
                    }
                }
                else if (this.offeringContinue) {
                    this.offeringContinue = false;
                    this.finished = true;
                    stopMusic();
                    repaint();
                }
            }
            else if ((x > getWidth() / 60) && (x < this.backButtonImage.getWidth()) &&
                    (y > getHeight() - (this.backButtonImage.getHeight() + getHeight() / 21)) && (y < getHeight() - getHeight() / 21) &&
                    (this.state == 8)) {
                // Back during play resets the game and returns to the menu; on the continue
                // offer it takes the continue and resumes.
                if (!this.offeringContinue) {
                    this.paused = false;
                    this.pressed = false;
                    this.toggleSprite.setFrame(1);
                    stopTimer();
                    saveBestScore();
                    stopMusic();
                    this.state = 6;
                    repaint();
                }
                else {
                    this.offeringContinue = false;
                    onResume();
                    repaint();
                }
            }
        }
        // Tap band of the main menu: y from half the height minus 10 up to three quarters of the
        // height, five columns rowHeight wide from width / 8 - 4. The first column selects row 4
        // and the fifth row 0, and the chosen row opens at once.
        int menuTop100 = getHeight() / 2 - 10;
        int menuLeft100 = getWidth() / 8 - 4;
        boolean pressedLeft1001 = false;
        if (!this.overlay) {
            switch (this.state) {
                case 6:
                    if ((y >= menuTop100) && (y < 6 * getHeight() / 8)) {
                        System.out.println("mX===" + x + "mY===" + y);
                        if ((x > menuLeft100) && (x < menuLeft100 + this.rowHeight)) {
                            this.menuIndex = 4;
                            pressedLeft1001 = true;
                        }
                        else if ((x > menuLeft100 + this.rowHeight) && (x < menuLeft100 + 2 * this.rowHeight)) {
                            this.menuIndex = 3;
                            pressedLeft1001 = true;
                        }
                        else if ((x > menuLeft100 + 2 * this.rowHeight) && (x < menuLeft100 + 3 * this.rowHeight)) {
                            this.menuIndex = 2;
                            pressedLeft1001 = true;
                        }
                        else if ((x > menuLeft100 + 3 * this.rowHeight) && (x < menuLeft100 + 4 * this.rowHeight)) {
                            this.menuIndex = 1;
                            pressedLeft1001 = true;
                        }
                        else if ((x > menuLeft100 + 4 * this.rowHeight) && (x < menuLeft100 + 5 * this.rowHeight)) {
                            this.menuIndex = 0;
                            pressedLeft1001 = true;
                        }
                        if ((this.menuIndex >= 0) && (pressedLeft1001)) {
                            System.out.println("menucount-----" + this.menuIndex);
                            this.state = this.menuIndex;
                            if (this.state == 8) {
                                startGame();
                                startTimer();
                            }
                            else if (this.state == 0) {
                                this.needsReset = false;
                            }
                        }
                    }
                    repaint();
                    break;
                case 3:
                    // The back button area in the bottom-left corner returns to the menu and
                    // resets scrolling, so the next text screen starts at the top.
                    if ((x > 0) && (x < this.backButtonImage.getWidth()) &&
                            (y < getHeight()) &&
                            (y > getHeight() - this.backButtonImage.getHeight())) {
                        this.scrollOffset = 0;
                        this.state = 6;
                    }
                    System.out.println("x:" + x + "y:" + y);
                    // The side areas replay keys through keyPressed(): '4' (52) scrolls forward
                    // and '6' (54) scrolls back, within the keypad's limits.
                    if ((x > getWidth() / 40) && (x < getWidth() / 8 + 3) &&
                            (y > getHeight() / 2 - 20) &&
                            (y < getHeight() / 2 + 20)) {
                        keyPressed(52);
                    }
                    if ((x > getWidth() - getWidth() / 6 - 10) && (x < getWidth() - getWidth() / 6 + 10) &&
                            (y > getHeight() / 2 - 20) &&
                            (y < getHeight() / 2 + 20)) {
                        System.out.println("ax--->" + x);
                        System.out.println("ay--->" + y);
                        keyPressed(54);
                    }
                    repaint();
                    break;
                case 1:
                    // Same handling as state 3, except that the right-hand area has 20 pixels of
                    // slack instead of 10.
                    if ((x > 0) && (x < this.backButtonImage.getWidth()) &&
                            (y < getHeight()) &&
                            (y > getHeight() - this.backButtonImage.getHeight())) {
                        System.out.println("x--->" + x);
                        System.out.println("y--->" + y);
                        this.scrollOffset = 0;
                        this.state = 6;
                    }
                    if ((x > getWidth() / 40) && (x < getWidth() / 8 + 3) &&
                            (y > getHeight() / 2 - 20) &&
                            (y < getHeight() / 2 + 20)) {
                        keyPressed(52);
                    }
                    if ((x > getWidth() - getWidth() / 6 - 20) && (x < getWidth() - getWidth() / 6 + 20) &&
                            (y > getHeight() / 2 - 20) &&
                            (y < getHeight() / 2 + 20)) {
                        System.out.println("ax--->" + x);
                        System.out.println("ay--->" + y);
                        keyPressed(54);
                    }
                    repaint();
                    break;
                case 2:
                    if ((x > 0) && (x < this.backButtonImage.getWidth()) &&
                            (y < getHeight()) &&
                            (y > getHeight() - this.backButtonImage.getHeight())) {
                        this.state = 6;

                        repaint();
                    }
                    // These two areas replay '2' (50) to lower and '8' (56) to raise the volume
                    // through keyPressed().
                    if ((x > getWidth() / 3 + this.leftImage.getWidth()) &&
                            (x < getWidth() / 2 + getWidth() / 20) &&
                            (y < getHeight() / 2 - 2 * this.leftImage.getHeight()) &&
                            (y > this.leftImage.getHeight())) {
                        System.out.println("x--->" + x);
                        System.out.println("y--->" + y);
                        keyPressed(50);
                        repaint();
                    }
                    if ((x > getWidth() / 2 - this.rightImage.getWidth()) &&
                            (x < getWidth() / 2 + getWidth() / 12) &&
                            (y > getHeight() / 2 + getHeight() / 3) &&
                            (y < getHeight() / 2 + 7 * this.rightImage.getHeight())) {
                        System.out.println("x--->" + x);
                        System.out.println("y--->" + y);
                        keyPressed(56);
                        repaint();
                    }
                    break;
                case 0:
                    // The top and bottom strips send '2' and '8' to onAction, the option buttons
                    // '4' and the start sprite '5'. selectedTab picks which pair of option button
                    // positions is tested.
                    if ((x > getWidth() / 2 - this.topImage.getWidth()) &&
                            (x < getWidth() / 2 + this.topImage.getWidth()) &&
                            (y > 0) && (y < this.topImage.getHeight())) {
                        onAction(50);
                    }
                    if ((x > getWidth() / 2 - this.topImage.getWidth()) &&
                            (x < getWidth() / 2 + this.topImage.getWidth()) &&
                            (y > getHeight() - this.topImage.getHeight()) &&
                            (y < getHeight())) {
                        onAction(56);
                    }
                    if (this.selectedTab == 0) {
                        if ((x > getWidth() / 2 + getWidth() / 4 - this.optionImage.getWidth() / 2) &&
                                (x < getWidth() / 2 + getWidth() / 4 + this.optionImage.getWidth() / 2) &&
                                (y > getHeight() / 4 - this.optionImage.getHeight()) &&
                                (y < getHeight() / 4 + this.optionImage.getHeight())) {
                            onAction(52);
                        }
                        if ((x > getWidth() / 4 - this.optionImage.getWidth() / 2) &&
                                (x < getWidth() / 4 + this.optionImage.getWidth() / 2) &&
                                (y > getHeight() / 4 - this.optionImage.getHeight()) &&
                                (y < getHeight() / 4 + this.optionImage.getHeight())) {
                            onAction(52);
                        }
                    }
                    else {
                        if ((x > getWidth() / 2 + getWidth() / 8 - this.optionImage.getWidth() / 2) &&
                                (x < getWidth() / 2 + getWidth() / 8 + this.optionImage.getWidth() / 2) &&
                                (y > getHeight() / 2 + getHeight() / 8) &&
                                (y < getHeight() / 2 + getHeight() / 8 + this.optionImage.getHeight())) {
                            onAction(52);
                        }
                        if ((x > getWidth() / 3 - this.optionImage.getWidth() / 2) &&
                                (x < getWidth() / 3 + this.optionImage.getWidth() / 2) &&
                                (y > getHeight() / 2 + getHeight() / 8) &&
                                (y < getHeight() / 2 + getHeight() / 8 + this.optionImage.getHeight())) {
                            onAction(52);
                        }
                    }
                    if ((x > getWidth() / 12 - 5) &&
                            (x < getWidth() / 12 + this.startSprite.getWidth() + 5) &&
                            (y > getHeight() / 2 - 5) &&
                            (y < getHeight() / 2 + this.startSprite.getHeight() + 5)) {
                        onAction(53);
                    }
                    break;
                case 8:
                    // A tap during play that misses the toggle, the back button and the corner
                    // area is forwarded as '5'. Once finished, a tap near the retry sprite in the
                    // corner does the same.
                    boolean clicked = false;
                    if ((!this.finished) && (x > 0) && (x < getWidth()) && (y > 0) &&
                            (y < getHeight())) {
                        if ((x >= 0) && (x < this.toggleSprite.getWidth() + 10) &&
                                (y > 0) && (y < this.toggleSprite.getHeight())) {
                            clicked = true;
                        }
                        else if ((x > getWidth() / 60) &&
                                (x < this.backButtonImage.getWidth()) &&
                                (y > getHeight() - (this.backButtonImage.getHeight() + getHeight() / 21)) &&
                                (y < getHeight() - getHeight() / 21)) {
                            clicked = true;
                        }
                        else if ((x >= -10) && (x <= this.toggleSprite.getWidth() + 50) &&
                                (y >= -10) && (y <= this.toggleSprite.getHeight() + 50) &&
                                (!this.finished) && (!this.paused) &&
                                (this.toggleSprite.isVisible()) && (!this.offeringContinue) && (!this.pressed)) {
                            clicked = true;
                        }
                        if (!clicked) {
                            onAction(53);
                        }
                    }
                    if ((this.finished) && (x >= 0) &&
                            (x <= this.retrySprite.getWidth() + 20) && (y >= 0) &&
                            (y < this.retrySprite.getHeight() + 20)) {
                        onAction(53);
                    }
                    break;
            }
        }
        // A tap on the toggle sprite while paused in the overlay clears the overlay and restarts
        // the music, unless the continue offer is up or the game is finished.
        if ((this.overlay) && (this.state == 8) &&
                (x > getWidth() / 48) && (x < this.toggleSprite.getWidth()) &&
                (y > getHeight() / 64) &&
                (y < this.toggleSprite.getHeight() - getHeight() / 64) && (this.paused)) {
            startTimer();
            this.paused = false;
            this.pressed = false;
            this.overlay = false;
            this.toggleSprite.setFrame(1);
            if ((!this.offeringContinue) && (!this.finished)) {
                playMusic();
            }
            repaint();
        }
    }

    /**
     * Receives raw key codes. Touch handlers also send their own codes here, such as 50 ('2'), 52
     * ('4'), 53 ('5'), 54 ('6') and 56 ('8').
     */
    abstract void onAction(int keyCode);

    public void keyPressed(int keyCode) {
        // The game action is taken from the raw code once. Screens test either the action or the
        // raw number keys, while the game receives the raw code.
        int gameAction = getGameAction(keyCode);
        getGraphics();
        try {
            if (this.state == 11) {
                // LEFT steps forward through the available languages and wraps to 0 after the
                // last; RIGHT steps back and wraps to langCount - 1. With three languages and row
                // 2 highlighted, LEFT gives 0. Each move loads that language, so the title is
                // redrawn in it.
                if (gameAction == Canvas.LEFT) {
                    if (this.langSelected > this.langCount - 2) {
                        this.langSelected = 0;
                    }
                    else {
                        this.langSelected += 1;
                    }
                    loadTexts(this.langPaths[this.availableLangs[this.langSelected]]);
                }
                if (gameAction == Canvas.RIGHT) {
                    this.langSelected -= 1;
                    if (this.langSelected < 0) {
                        this.langSelected = (this.langCount - 1);
                    }
                    loadTexts(this.langPaths[this.availableLangs[this.langSelected]]);
                }
                // FIRE confirms. This block does not return, so the code below also runs for the
                // same key, with state already 5, which the switch ignores.
                if (gameAction == Canvas.FIRE) {
                    loadTexts(this.langPaths[this.availableLangs[this.langSelected]]);
                    this.state = 5;
                }
                repaint();
            }
            if (this.overlay) {
                // In the overlay only '*' (42), which resumes a paused game, and '#' (35), which
                // quits, have any effect.
                if ((this.state == 8) && (keyCode == 42) && (this.paused)) {
                    startTimer();
                    this.paused = false;
                    this.pressed = false;
                    this.overlay = false;
                    if ((!this.offeringContinue) && (!this.finished)) {
                        playMusic();
                    }
                    repaint();
                    return;
                }
                if (keyCode == 35) {
                    quit();
                    repaint();
                    return;
                }
            }
            else {
                // Branch order matters. '*' pauses normal play, but on a continue offer it declines
                // and marks the game finished. '#' on the offer takes the continue; only otherwise
                // does '#' leave for the menu.
                if ((!this.paused) && (!this.pressed) && (this.state == 8) && (!this.finished) &&
                        (!this.offeringContinue) && (keyCode == 42)) {
                    this.paused = true;
                    this.pressed = true;
                    stopTimer();
                    repaint();
                }
                else if ((!this.paused) && (!this.pressed) && (this.state == 8) && (!this.finished) &&
                        (this.offeringContinue) && (keyCode == 42)) {
                    this.offeringContinue = false;
                    this.finished = true;
                    stopMusic();
                    repaint();
                }
                else if ((keyCode == 35) && (this.state == 8) && (this.offeringContinue)) {
                    this.offeringContinue = false;
                    onResume();
                    repaint();
                }
                else if ((this.pressed) && (keyCode == 42) && (this.state == 8)) {
                    // A second '*' after a keypad or toggle pause restarts the timer and, unless a
                    // continue is pending or the game is over, the music.
                    startTimer();
                    this.pressed = false;
                    this.paused = false;
                    if ((!this.offeringContinue) && (!this.finished)) {
                        playMusic();
                    }
                    repaint();
                }
                else if ((keyCode == 35) && (this.state == 8)) {
                    // '#' during play stops the timer, saves the best score and returns to the
                    // menu.
                    try {
                        if (this.state == 8) {
                            this.paused = false;
                            stopTimer();
                            saveBestScore();
                            stopMusic();
                        }
                        this.state = 6;
                        repaint();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Most cases return directly; state 0, the default and state 8 once finished or
                // offering a continue fall through to the final return.
                switch (this.state) {
                    case 1:
                        // FIRE, '5' or '#' returns to the menu and resets the scroll offset.
                        if ((gameAction == Canvas.FIRE) || (keyCode == 53) || (keyCode == 35)) {
                            this.state = 6;
                            this.scrollOffset = 0;
                            repaint();
                        }
                        // RIGHT or '6' scrolls back while the offset is above 0 and visibleLines
                        // is positive; LEFT or '4' scrolls forward until the last page. For
                        // example, 20 lines with 11 visible allow offsets 0 to 9.
                        if (((gameAction == Canvas.RIGHT) || (keyCode == 54)) &&
                                (this.visibleLines * this.scrollOffset > 0)) {
                            this.scrollOffset -= 1;
                        }
                        else if (((gameAction == Canvas.LEFT) || (keyCode == 52)) &&
                                (this.scrollOffset < this.lineCount - this.visibleLines)) {
                            this.scrollOffset += 1;
                        }
                        repaint();
                        return;
                    case 2:
                        if ((gameAction == Canvas.FIRE) || (keyCode == 35)) {
                            this.state = 6;
                            repaint();
                        }
                        // UP or '2' lowers and DOWN or '8' raises the volume, within 0 to 5.
                        // Reaching 0 turns sound off and any raise turns it on: volume 1 then '2'
                        // gives 0 with soundOn false, and '8' then gives 1 with soundOn true.
                        if ((gameAction == Canvas.UP) || (keyCode == 50)) {
                            if (this.volume > 0) {
                                this.volume -= 1;
                            }
                            if (this.volume == 0) {
                                this.soundOn = false;
                            }
                            this.state = 2;
                            repaint();
                        }
                        else if ((gameAction == Canvas.DOWN) || (keyCode == 56)) {
                            if (this.volume < 5) {
                                this.soundOn = true;
                                this.volume += 1;
                            }
                            this.state = 2;
                            repaint();
                        }
                        repaint();
                        return;
                    case 3:
                        if ((gameAction == Canvas.FIRE) || (keyCode == 53) || (keyCode == 35)) {
                            this.state = 6;
                            repaint();
                        }
                        if (((gameAction == Canvas.RIGHT) || (keyCode == 54)) &&
                                (this.visibleLines * this.scrollOffset > 0)) {
                            this.scrollOffset -= 1;
                        }
                        else if (((gameAction == Canvas.LEFT) || (keyCode == 52)) &&
                                (this.scrollOffset < this.lineCount - this.visibleLines)) {
                            this.scrollOffset += 1;
                        }
                        repaint();
                        return;
                    case 6:
                        // LEFT or '4' moves down the rows, wrapping from the last to 0; RIGHT or
                        // '6' moves up, wrapping from 0 to menuCount - 1. With five rows, index 4
                        // followed by LEFT gives 0.
                        if ((gameAction == Canvas.LEFT) || (keyCode == 52)) {
                            this.menuIndex += 1;
                            if (this.menuIndex > this.menuCount - 1) {
                                this.menuIndex = 0;
                            }
                            repaint();
                        }
                        if ((gameAction == Canvas.RIGHT) || (keyCode == 54)) {
                            if (this.menuIndex > 0) {
                                this.menuIndex -= 1;
                            }
                            else {
                                this.menuIndex = (this.menuCount - 1);
                            }
                            repaint();
                        }
                        // FIRE or '5' opens the state equal to the highlighted row and resets
                        // scrolling for the text screens.
                        if ((gameAction == Canvas.FIRE) || (keyCode == 53)) {
                            this.scrollOffset = 0;
                            this.state = this.menuIndex;
                            if (this.state == 8) {
                                startGame();
                                startTimer();
                            }
                            else if (this.state == 0) {
                                this.needsReset = false;
                            }
                        }
                        repaint();
                        return;
                    case 0:
                        // Every key is passed raw to the subclass screen unless the game is
                        // paused.
                        if (!this.paused) {
                            onAction(keyCode);
                        }
                        repaint();
                        break;
                    case 8:
                        // onAction receives the raw key code, not the game action. During play the
                        // method returns here unless finished is set or a continue is offered.
                        if (!this.paused) {
                            onAction(keyCode);
                        }
                        if ((!this.finished) && (!this.offeringContinue)) {
                            return;
                        }
                        break;
                    default:
                        break;
                }
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sleeps for one second; the argument is ignored.
     *
     * @param milli
     *            requested pause length, not used
     */
    private static void sleepMillis(int milli) {
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void run() {
        // The GameCanvas Graphics is fetched once and reused for every game frame; flushGraphics()
        // copies what was drawn to the display.
        Graphics g = getGraphics();
        // The starting state is chosen again here, replacing whatever value state held when the
        // thread began.
        if (this.langCount == 1) {
            this.state = 5;
        } else {
            this.state = 11;
        }
        // Only the logo and splash states sleep. States 6 and 0 wait for each paint to be served,
        // since the host's paint queue fails when repaint() meets it mid-paint; state 8 spins
        // without pause, and a paused game spins doing nothing.
        while (this.running) {
            if (!this.paused) {
                // Each sleepMillis() call lasts one second, so the logo and the splash are each
                // held for about a second.
                if (this.state == 5) {
                    sleepMillis(1000);
                    this.state = 7;
                    repaint();
                } else if (this.state == 7) {
                    sleepMillis(1000);
                    this.state = 6;
                    repaint();
                } else if (this.state == 6) {
                    repaint();
                    serviceRepaints();
                } else if (this.state == 0) {
                    repaint();
                    serviceRepaints();
                } else if (this.state == 8) {
                    // A frame is drawn only when dirty is above 0, and dirty is cleared after each
                    // flush. update() is skipped on a continue offer or once finished, but
                    // the frame is still drawn.
                    if (this.dirty > 0) {
                        if ((!this.offeringContinue) && (!this.finished)) {
                            update();
                        }
                        drawGame(g);
                        flushGraphics();
                        this.dirty = 0;
                    }
                    // Counts every pass in state 8, whether or not a frame was drawn.
                    this.frameCounter += 1;
                    if (this.frameCounter > 3) {
                        this.tickReady = 1;
                    }
                }
            }
        }
    }

    /**
     * Called together with startTimer() whenever state 8 is entered from the main menu.
     */
    public abstract void startGame();

    /**
     * startTimer() is called on resume; stopTimer() on pause, when leaving play, on hide and in
     * quit().
     */
    abstract void startTimer();

    abstract void stopTimer();

    /**
     * Used both by paint() in state 8 and by run() on the canvas Graphics before each flush.
     */
    abstract void drawGame(Graphics g);

    abstract void drawOverlay(Graphics g);

    /**
     * Called by quit() after the worker loop has been told to stop, or after stopTimer() failed.
     */
    abstract void exitGame();

    /**
     * Called when a continue offer is taken with '#' or the back button area.
     */
    abstract void onResume();

    /** Forwards key releases to the game while it is not paused. */
    protected void keyReleased(int keyCode) {
        getGameAction(keyCode);
        getGraphics();
        // Only the game state (8) and the subclass screen (0) pass releases on.
        if ((this.state == 8) || (this.state == 0)) {
            if (!this.paused) {
                onKeyReleased(keyCode);
            }
        }
    }

    /** Forwards key repeats to the game while it is not paused. */
    protected void keyRepeated(int keyCode) {
        getGameAction(keyCode);
        getGraphics();
        // Repeats follow the same state and pause rule as releases.
        if ((this.state == 8) || (this.state == 0)) {
            if (!this.paused) {
                onKeyRepeated(keyCode);
            }
        }
    }
}

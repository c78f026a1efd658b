/*
 * Runs a side-scrolling runner-shooter and the character and gun select screen that comes before
 * it. Frames are drawn in landscape coordinates, getHeight() wide and getWidth() tall, on an
 * off-screen image that is copied to the canvas rotated by 90 degrees. startGame resets a run, and
 * update moves ground blocks, coins, zombies, a spider, bullets and a life pickup, checks
 * collisions, and chooses between a paid continue and the end of the run. onAction sends keys by
 * state: state 0 is the shop selection, whose FIRE press buys any locked items and starts play,
 * and state 8 is play. saveBestScore and loadBestScore share one record store with four values in
 * a fixed order.
 */
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends GameBase {
    private Image backgroundImage;
    private Image ladyImage;
    private Image block1Image;
    private Image block2Image;
    private Image bulletImage;
    private Image bullet1Image;
    private Image lady2Image;
    private Image ramboImage;
    private Image rambo2Image;
    private Image ladyDeathImage;
    private Image deathImage;
    private Image lifeHudImage;
    private Image lifeItemImage;
    private Image zombie0Image;
    private Image zombie1Image;
    private Image zombie2Image;
    private Image enemyDeathImage;
    private Image scoreImage;
    private Image spiderImage;
    private Image mirroredArrowImage;
    private Image mirroredRightsImage;
    private Sprite backgroundSprite1;
    private Sprite backgroundSprite2;
    private Sprite playerDeathSprite;
    private Sprite hudHeartSprite1;
    private Sprite hudHeartSprite2;
    private Sprite enemyDeathSprite1;
    private Sprite enemyDeathSprite2;
    private Sprite lifePickupSprite;
    private Sprite scoreIconSprite;
    private Sprite spiderSprite;
    private Image coinImage;
    private Image pauseImage;
    private Image retryImage;
    private Image jumpImage;
    private Image shootImage;
    /**
     * The landscape frame. drawGame and drawOverlay each create a new one on every call, sized
     * getHeight() by getWidth().
     */
    private Image offscreenImage;
    private Sprite jumpSprite;
    private Sprite shootSprite;
    private Sprite menuSprite;
    private Sprite hudCoinSprite;
    // loadBestScore() loads coins, characterUpgrade and gunUpgrade inside GameBase's constructor,
    // so they take no initialiser here.
    private int characterUpgrade;
    private int gunUpgrade;
    private int characterPrice;
    private int gunPrice;
    /**
     * continueCost, continuesAllowed and continuesUsed are reset by startGame. tryUseContinue
     * compares them, and onResume charges continueCost.
     */
    private int continueCost;
    private int continuesAllowed;
    private int continuesUsed;
    /**
     * Counts down once per update. While above zero, zombie and spider contact is ignored and the
     * fall-off check does not run.
     */
    private int invulnTicks;
    /**
     * Counts drawOverlay paints while messageShown is set. It is reset to 0 whenever the message
     * is not shown.
     */
    private int messageTimer;
    /**
     * Becomes true at the first continue and never goes back to false. After that, startGame
     * prices every continue at 100 instead of 50.
     */
    private boolean started;
    private boolean messageShown;
    /**
     * Pools of fixed size, created once in loadImages and re-skinned with setImage. drawGame's
     * paint loop and update's main loop assume the coin, zombie and bullet pools each have exactly
     * three entries and there are six blocks.
     */
    private Sprite[] blockSprites;
    private Sprite[] coinSprites;
    private Sprite[] zombieSprites;
    private Sprite[] bulletSprites;
    /**
     * Holds "down" or "up", and update compares it with equals to choose the spider's vertical
     * drift.
     */
    private String spiderDirection;
    /**
     * Copies of the selection taken by startGame. They keep the run's sprites, bullet offsets and
     * death image fixed even if the selection changes.
     */
    private int characterAtReset;
    private int gunAtReset;
    private int backgroundScrollSpeed;
    private int scrollSpeed;
    private Random random;
    /**
     * Logical x of the two background copies. update scrolls them and swaps them around to tile
     * the background without end.
     */
    private int backgroundX1;
    private int backgroundX2;
    private int playerX;
    private int playerY;
    /**
     * groundY is the y where a jump started and where the fall ends. jumpTopY is groundY minus
     * jumpHeight.
     */
    private int groundY;
    private int jumpTopY;
    private int jumpHeight;
    private int jumpSpeed;
    private int bulletSpeed;
    /**
     * Spawn cursors for coins and zombies. They scroll left with the world, and each respawn is
     * placed past max(cursor, getHeight()).
     */
    private int coinX;
    private int zombieX;
    private int coinGap;
    private int zombieGap;
    /**
     * Falling speed in pixels per tick for each zombie slot. It is chosen from 6 to 10 when the
     * zombie respawns.
     */
    private int[] zombieSpeeds;
    private int selectedCharacter;
    private int selectedGun;
    /**
     * blockCounter counts recycled blocks in the current run of ground. When it reaches
     * blockCountTarget, needBlockFlag is set so that the next recycled block becomes a hidden gap.
     */
    private int blockCountTarget;
    private int blockCounter;
    private int needBlockFlag;
    /**
     * tickCount drives the score, the life pickup timing and the grace period before falls count.
     * pauseTicks counts the paused frames drawn before a retry is accepted.
     */
    private int tickCount;
    private int pauseTicks;
    private int noHitCount;
    private boolean blockHitFlag;
    /**
     * A jump goes jumping, then falling, then both false. Only in that last state does update snap
     * the player to the block row and run the fall check.
     */
    private boolean jumping;
    private boolean falling;

    private EMidlet midlet;

    /**
     * Sets the pool sizes (six blocks, and three each of coins, zombies and bullets) and the
     * matching zombie speed array, and prices the second character at 500 coins and the second gun
     * at 1000. It then loads all images and starts the timer. Per-run values are left to
     * startGame, which must run before update or drawGame touch the sprites.
     */
    public GameScreen(EMidlet midlet) {
        this.selectedCharacter = 0;
        this.selectedGun = 0;
        this.spiderDirection = "down";
        this.blockSprites = new Sprite[6];
        this.coinSprites = new Sprite[3];
        this.zombieSprites = new Sprite[3];
        this.bulletSprites = new Sprite[3];
        this.zombieSpeeds = new int[this.zombieSprites.length];
        this.characterAtReset = 0;
        this.gunAtReset = 0;
        this.blockHitFlag = false;
        this.jumping = false;
        this.falling = false;
        this.zombieX = 0;
        this.coinGap = 0;
        this.zombieGap = 0;
        this.pauseTicks = 0;
        this.noHitCount = 0;
        this.characterPrice = 500;
        this.gunPrice = 1000;
        this.midlet = midlet;
        this.random = new Random();
        this.loadImages();
        this.startTimer();
    }

    public final void loadResources() {
        // The in-game MIDI loops without end (loop count -1). Its level is the base volume times
        // 20 on VolumeControl's 0 to 100 scale, so a volume of 3 gives 60. Any failure is only
        // printed, and the method returns normally.
        InputStream inputStream = this.getClass().getResourceAsStream("/sound/ingame.mid");
        try {
            this.player = Manager.createPlayer(inputStream, "audio/midi");
            this.player.realize();
            this.player.setLoopCount(-1);
            this.volumeControl = (VolumeControl)this.player.getControl("VolumeControl");
            this.volumeControl.setLevel(this.volume * 20);
        }
        catch (MediaException mediaException) {
            mediaException.printStackTrace();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Resets everything for a new run: counters, lives, continue budget, positions of the buttons
     * and background, the player and bullet skins for the chosen character and gun, the ground row
     * and the hidden enemy pools. It then restarts the music. onAction calls it both for the first
     * start from the shop and for a retry.
     */
    public final void startGame() {
        this.backgroundX1 = 0;
        // The second background copy starts one logical screen width (getHeight(), because the
        // frame is rotated) to the right of the first, so together they cover two screens.
        this.backgroundX2 = this.getHeight();
        this.needBlockFlag = 0;
        this.tickCount = 0;
        this.groundY = 0;
        this.pauseTicks = 0;
        this.score = 0;
        this.coinX = this.getHeight();
        this.zombieX = this.getHeight();
        // The coin sheet has 8 frames, so the gap between coins is one coin frame wide. Zombies
        // are spaced at least half of getWidth() apart.
        this.coinGap = this.coinImage.getWidth() / 8;
        this.zombieGap = this.getWidth() / 2;
        this.jumpTopY = 0;
        // With jumpSpeed 12, this 50-pixel jump rises for five ticks and falls for five. update
        // works through the trace.
        this.jumpHeight = 50;
        this.tickReady = 0;
        // Two lives match the two HUD hearts, whose frames are chosen from lives 0, 1 or 2 in
        // drawGame.
        this.lives = 2;
        // With score reset to 0, this sets scrollSpeed 11, background 9, jump 12 and bullets 13.
        this.updateDifficulty();
        this.playerX = this.getWidth() / 8;
        this.playerY = this.getHeight() / 2;
        this.blockHitFlag = true;
        this.jumping = false;
        this.falling = false;
        this.needsReset = false;
        this.pressed = false;
        this.offeringContinue = false;
        this.finished = false;
        this.continuesUsed = 0;
        this.continuesAllowed = 1;
        this.invulnTicks = 0;
        this.continueCost = 100;
        // The first continue a player ever takes costs 50, because started only becomes true in
        // onResume. Every later continue costs 100.
        if (!this.started) {
            this.continueCost = 50;
        }
        // nextInt() % 3 ranges from -2 to 2, and its absolute value from 0 to 2, so each run of
        // ground holds 6 to 8 blocks before a gap.
        this.blockCountTarget = Math.abs(this.random.nextInt() % 3) + 6;
        this.blockCounter = 0;
        // Snapshotting the choice here lets killPlayer, onAction and update read a stable value
        // for the whole run.
        this.characterAtReset = this.selectedCharacter;
        this.gunAtReset = this.selectedGun;
        if (this.backgroundSprite1 != null) {
            this.backgroundSprite1.setPosition(this.backgroundX1, 0);
        }
        if (this.backgroundSprite2 != null) {
            this.backgroundSprite2.setPosition(this.backgroundX2, 0);
        }
        if (this.jumpSprite != null) {
            // On a 240x320 canvas the logical frame is 320 wide and 240 tall. The jump button sits
            // at y 200 on the left, and the shoot and menu buttons at x 280 on that same bottom
            // row.
            this.jumpSprite.setPosition(0, this.getWidth() / 2 + this.getWidth() / 3);
        }
        if (this.shootSprite != null) {
            this.shootSprite.setPosition(this.getHeight() / 2 + this.getHeight() / 4 + this.getHeight() / 8, this.getWidth() / 2 + this.getWidth() / 3);
        }
        if (this.toggleSprite != null) {
            this.toggleSprite.setFrame(1);
            this.toggleSprite.setPosition(0, this.getWidth() / 6);
            this.toggleSprite.setVisible(true);
        }
        if (this.menuSprite != null) {
            this.menuSprite.setPosition(this.getHeight() / 2 + this.getHeight() / 4 + this.getHeight() / 8, this.getWidth() / 2 + this.getWidth() / 3);
            this.menuSprite.setVisible(true);
        }
        if (this.retrySprite != null) {
            // H/2 - 2*H/4 is 0, so the retry button sits at the left edge of the bottom row, where
            // the jump button is.
            this.retrySprite.setPosition(this.getHeight() / 2 - 2 * this.getHeight() / 4, this.getWidth() / 2 + this.getWidth() / 3);
            this.retrySprite.setVisible(true);
        }
        if (this.playerSprite != null) {
            // Player sheets are 4 columns by 3 rows, which gives 12 frames. update runs frames 0
            // to 9 and uses frame 10 for the jump pose.
            switch (this.characterAtReset) {
                case 0: {
                    if (this.gunAtReset == 0) {
                        this.playerSprite.setImage(this.ladyImage, this.ladyImage.getWidth() / 4, this.ladyImage.getHeight() / 3);
                        break;
                    }
                    this.playerSprite.setImage(this.lady2Image, this.lady2Image.getWidth() / 4, this.lady2Image.getHeight() / 3);
                    break;
                }
                case 1: {
                    if (this.gunAtReset == 0) {
                        this.playerSprite.setImage(this.ramboImage, this.ramboImage.getWidth() / 4, this.ramboImage.getHeight() / 3);
                        break;
                    }
                    this.playerSprite.setImage(this.rambo2Image, this.rambo2Image.getWidth() / 4, this.rambo2Image.getHeight() / 3);
                    break;
                }
            }
            int n = 0;
            // Gun 0 bullets use a 3x2 sheet with six frames, and update hides them when they reach
            // frame 5. Gun 1 bullets use a single row of three frames.
            while (n < this.bulletSprites.length) {
                if (this.gunAtReset == 0) {
                    this.bulletSprites[n].setImage(this.bulletImage, this.bulletImage.getWidth() / 3, this.bulletImage.getHeight() / 2);
                } else {
                    this.bulletSprites[n].setImage(this.bullet1Image, this.bullet1Image.getWidth() / 3, this.bullet1Image.getHeight());
                }
                ++n;
            }
            this.playerSprite.setVisible(true);
            this.playerSprite.setFrame(0);
            // Only the left half of the player frame, at full height, takes part in collision
            // tests, so contacts register a little later than the drawn sprite suggests.
            this.playerSprite.defineCollisionRectangle(0, 0, this.playerSprite.getWidth() / 2, this.playerSprite.getHeight());
            this.playerSprite.setPosition(this.playerX, this.playerY);
        }
        int n = 0;
        // The row starts with six touching blocks. Block 0 is block2 mirrored (transform 2) as the
        // start edge of a run, and the last block is plain block2 as the end edge. needBlockFlag
        // is set to 1 so the first block update recycles becomes a gap.
        while (n < this.blockSprites.length) {
            // The mirror from an earlier run stays on a sprite until it is cleared, so every block
            // goes back to transform 0 before it is re-skinned.
            this.blockSprites[n].setTransform(0);
            if (n == 0) {
                this.blockSprites[n].setImage(this.block2Image, this.block2Image.getWidth(), this.block2Image.getHeight());
                this.blockSprites[n].setTransform(2);
            } else if (n == this.blockSprites.length - 1) {
                this.needBlockFlag = 1;
                this.blockSprites[n].setImage(this.block2Image, this.block2Image.getWidth(), this.block2Image.getHeight());
            } else {
                this.blockSprites[n].setImage(this.block1Image, this.block1Image.getWidth(), this.block1Image.getHeight());
            }
            this.blockSprites[n].setVisible(true);
            this.blockSprites[n].setPosition(n * this.blockSprites[0].getWidth(), this.getHeight() / 2 + 10);
            ++n;
        }
        n = 0;
        // Hidden coins, zombies and bullets are free slots. update respawns hidden coins and
        // zombies, and onAction fires hidden bullets.
        while (n < this.coinSprites.length) {
            this.coinSprites[n].setVisible(false);
            ++n;
        }
        n = 0;
        while (n < this.zombieSprites.length) {
            this.zombieSprites[n].setVisible(false);
            ++n;
        }
        n = 0;
        while (n < this.bulletSprites.length) {
            this.bulletSprites[n].setVisible(false);
            ++n;
        }
        if (this.spiderSprite != null) {
            this.spiderSprite.setVisible(false);
        }
        if (this.enemyDeathSprite1 != null) {
            this.enemyDeathSprite1.setFrame(0);
            this.enemyDeathSprite1.setVisible(false);
        }
        if (this.enemyDeathSprite2 != null) {
            this.enemyDeathSprite2.setFrame(0);
            this.enemyDeathSprite2.setVisible(false);
        }
        if (this.playerDeathSprite != null) {
            this.playerDeathSprite.setVisible(false);
        }
        if (this.lifePickupSprite != null) {
            this.lifePickupSprite.setVisible(false);
        }
        // Stopping first makes the in-game track start again from a clean state on every new run.
        this.stopMusic();
        this.playMusic();
    }

    /**
     * Speed rises in three steps: 11 below a score of 100, 12 from 100 to 199, and 13 from 200.
     * All other speeds follow from it. At a score of 150, the background moves 10, jumps 13 and
     * bullets 14 pixels per tick.
     */
    private void updateDifficulty() {
        if (this.score < 100) {
            this.scrollSpeed = 11;
        } else if (this.score < 200) {
            this.scrollSpeed = 12;
        } else {
            this.scrollSpeed = 13;
        }
        this.backgroundScrollSpeed = this.scrollSpeed - 2;
        this.jumpSpeed = this.scrollSpeed + 1;
        this.bulletSpeed = this.scrollSpeed + 2;
    }

    /**
     * This only checks and counts the continue. The coins are taken later, in onResume. It
     * fails if the round's single continue is already used or the player cannot afford the current
     * cost.
     */
    private boolean tryUseContinue() {
        if (this.continuesUsed < this.continuesAllowed && this.coins >= this.continueCost) {
            ++this.continuesUsed;
            return true;
        }
        return false;
    }

    /**
     * Revives the player after a continue that was granted in update and paid for here. Twenty
     * ticks of invulnerability stop the revived player from being hit at once or failing the fall
     * check. Setting started makes every later continue cost 100.
     */
    public final void onResume() {
        this.started = true;
        this.invulnTicks = 20;
        if (this.playerDeathSprite != null) {
            this.playerDeathSprite.setVisible(false);
        }
        if (this.playerSprite != null) {
            this.playerSprite.setVisible(true);
            // The +20 lets the sprite overlap the block top, so that the player-block collision
            // test in update finds ground.
            this.playerY = this.blockSprites[0].getY() - this.playerSprite.getHeight() + 20;
            this.playerSprite.setPosition(this.playerX, this.playerY);
        }
        // A fall that uses a continue leaves lives unchanged, and an enemy hit sets them to 0. So
        // only the enemy case needs one life restored.
        if (this.lives == 0) {
            this.lives = 1;
        }
        // tryUseContinue checked that coins were at least continueCost when it granted the
        // continue.
        this.coins -= this.continueCost;
        this.playMusic();
    }

    /**
     * The first image that fails to load stops the rest, with only a printed trace, and leaves the
     * later fields null. startGame and drawGame null-check several sprites before using them.
     */
    private void loadImages() {
        try {
            this.backgroundImage = Image.createImage("/bg.png");
            this.block1Image = Image.createImage("/block1.png");
            this.block2Image = Image.createImage("/block2.png");
            this.ladyImage = Image.createImage("/lady.png");
            this.ramboImage = Image.createImage("/rambo.png");
            this.lady2Image = Image.createImage("/lady2.png");
            this.rambo2Image = Image.createImage("/rambo2.png");
            this.ladyDeathImage = Image.createImage("/ldeath.png");
            this.deathImage = Image.createImage("/death.png");
            this.lifeItemImage = Image.createImage("/life.png");
            // One image is loaded twice so that the HUD hearts and the pickup have sprites of
            // their own. Each is cut into two frames, and drawGame picks the heart frame from
            // lives.
            this.lifeHudImage = Image.createImage("/life.png");
            this.coinImage = Image.createImage("/coin.png");
            this.zombie0Image = Image.createImage("/zombie0.png");
            this.zombie1Image = Image.createImage("/zombie1.png");
            this.zombie2Image = Image.createImage("/zombie2.png");
            this.bulletImage = Image.createImage("/bullet.png");
            this.bullet1Image = Image.createImage("/bullet1.png");
            this.scoreImage = Image.createImage("/scoreimg.png");
            this.spiderImage = Image.createImage("/spider.png");
            this.enemyDeathImage = Image.createImage("/enemydeath.png");
            this.optionImage = Image.createImage("/selarrow.png");
            this.pauseImage = Image.createImage("/pause.png");
            this.backButtonImage = Image.createImage("/menu.png");
            this.retryImage = Image.createImage("/retry.png");
            this.leftImage = Image.createImage("/left.png");
            this.rightImage = Image.createImage("/right.png");
            this.jumpImage = Image.createImage("/jump.png");
            this.shootImage = Image.createImage("/shoot.png");
            this.jumpSprite = new Sprite(this.jumpImage, this.jumpImage.getWidth(), this.jumpImage.getHeight());
            this.shootSprite = new Sprite(this.shootImage, this.shootImage.getWidth(), this.shootImage.getHeight());
            // Transform 3 is Sprite.TRANS_ROT180, so this second arrow is the first one turned
            // half a turn. The same is done for the rights image just below.
            this.mirroredArrowImage = Image.createImage(this.optionImage, 0, 0, this.optionImage.getWidth(), this.optionImage.getHeight(), 3);
            this.topImage = Image.createImage("/rights.png");
            this.mirroredRightsImage = Image.createImage(this.topImage, 0, 0, this.topImage.getWidth(), this.topImage.getHeight(), 3);
            this.spiderSprite = new Sprite(this.spiderImage, this.spiderImage.getWidth() / 2, this.spiderImage.getHeight());
            this.hudHeartSprite1 = new Sprite(this.lifeHudImage, this.lifeHudImage.getWidth() / 2, this.lifeHudImage.getHeight());
            // The two hearts sit just left of the top-centre of the landscape frame, with a
            // 3-pixel gap between them.
            this.hudHeartSprite1.setPosition(this.getHeight() / 2 - this.hudHeartSprite1.getWidth() / 2 - 10, 0);
            this.hudHeartSprite2 = new Sprite(this.lifeHudImage, this.lifeHudImage.getWidth() / 2, this.lifeHudImage.getHeight());
            this.hudHeartSprite2.setPosition(this.hudHeartSprite1.getX() + this.hudHeartSprite1.getWidth() + 3, 0);
            this.lifePickupSprite = new Sprite(this.lifeItemImage, this.lifeItemImage.getWidth() / 2, this.lifeItemImage.getHeight());
            // The pause image holds two frames. The pause toggle and the shop's start button each
            // use it, and startGame shows frame 1 on the toggle.
            this.toggleSprite = new Sprite(this.pauseImage, this.pauseImage.getWidth() / 2, this.pauseImage.getHeight());
            this.menuSprite = new Sprite(this.backButtonImage, this.backButtonImage.getWidth(), this.backButtonImage.getHeight());
            this.retrySprite = new Sprite(this.retryImage, this.retryImage.getWidth(), this.retryImage.getHeight());
            this.startSprite = new Sprite(this.pauseImage, this.pauseImage.getWidth() / 2, this.pauseImage.getHeight());
            this.startSprite.setPosition(this.getHeight() / 2, this.getWidth() / 2 + this.getWidth() / 4);
            // The HUD coin reuses the 8-frame coin sheet but always shows frame 4, so it does not
            // spin.
            this.hudCoinSprite = new Sprite(this.coinImage, this.coinImage.getWidth() / 8, this.coinImage.getHeight());
            this.hudCoinSprite.setFrame(4);
            this.backgroundSprite1 = new Sprite(this.backgroundImage);
            this.backgroundSprite2 = new Sprite(this.backgroundImage);
            this.playerSprite = new Sprite(this.ladyImage, this.ladyImage.getWidth() / 4, this.ladyImage.getHeight() / 3);
            this.enemyDeathSprite1 = new Sprite(this.enemyDeathImage, this.enemyDeathImage.getWidth() / 4, this.enemyDeathImage.getHeight());
            this.enemyDeathSprite2 = new Sprite(this.enemyDeathImage, this.enemyDeathImage.getWidth() / 4, this.enemyDeathImage.getHeight());
            this.playerDeathSprite = new Sprite(this.ladyDeathImage);
            int n = 0;
            while (n < this.blockSprites.length) {
                this.blockSprites[n] = new Sprite(this.block1Image, this.block1Image.getWidth(), this.block1Image.getHeight());
                ++n;
            }
            n = 0;
            while (n < this.coinSprites.length) {
                this.coinSprites[n] = new Sprite(this.coinImage, this.coinImage.getWidth() / 8, this.coinImage.getHeight());
                ++n;
            }
            n = 0;
            while (n < this.zombieSprites.length) {
                this.zombieSprites[n] = new Sprite(this.zombie0Image, this.zombie0Image.getWidth() / 4, this.zombie0Image.getHeight() / 3);
                ++n;
            }
            n = 0;
            while (n < this.bulletSprites.length) {
                this.bulletSprites[n] = new Sprite(this.bullet1Image, this.bullet1Image.getWidth() / 3, this.bullet1Image.getHeight());
                ++n;
            }
            (this.scoreIconSprite = new Sprite(this.scoreImage)).setPosition(0, 0);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Paint order runs from back to front: background, HUD icons, blocks, bullets, coins, zombies,
     * death effects, player and spider, then texts, overlays and buttons. The copy to the canvas
     * uses transform 5 (Sprite.TRANS_ROT90) at the top-left anchor. Difficulty is refreshed from
     * the score on every paint, so speed changes apply from the next update.
     */
    public final void drawGame(final Graphics graphics) {
        // Clears the inherited back buffer to black. The frame that is shown comes from
        // offscreenImage, not from this buffer.
        this.bufferGraphics.setColor(0);
        this.bufferGraphics.fillRect(0, 0, this.getHeight(), this.getWidth());
        this.offscreenImage = Image.createImage(this.getHeight(), this.getWidth());
        final Graphics graphics2 = this.offscreenImage.getGraphics();
        try {
            this.updateDifficulty();
            this.backgroundSprite1.paint(graphics2);
            this.backgroundSprite2.paint(graphics2);
            this.hudHeartSprite1.paint(graphics2);
            this.hudHeartSprite2.paint(graphics2);
            this.scoreIconSprite.paint(graphics2);
            if (this.lifePickupSprite != null && this.lifePickupSprite.isVisible()) {
                this.lifePickupSprite.paint(graphics2);
            }
            graphics2.setFont(this.font);
            graphics2.setColor(16777215);
            // With lives 2 both hearts show frame 0. With 1, only the first does, and with 0 both
            // show frame 1. Other values leave the frames as they were. The hearts were already
            // painted above, so a change appears one paint later.
            switch (this.lives) {
                default:
                    break;
                case 0: {
                    this.hudHeartSprite1.setFrame(1);
                    this.hudHeartSprite2.setFrame(1);
                    break;
                }
                case 1: {
                    this.hudHeartSprite1.setFrame(0);
                    this.hudHeartSprite2.setFrame(1);
                    break;
                }
                case 2: {
                    this.hudHeartSprite1.setFrame(0);
                    this.hudHeartSprite2.setFrame(0);
                    break;
                }
            }
            int n = 0;
            while (n < this.blockSprites.length) {
                this.blockSprites[n].paint(graphics2);
                ++n;
            }
            // All three pools have three entries, so one loop paints bullets, coins and zombies.
            // Sprite.paint draws nothing for a hidden sprite, so free slots cost nothing.
            int i = 0;
            while (i < this.bulletSprites.length) {
                if (i < this.bulletSprites.length) {
                    this.bulletSprites[i].paint(graphics2);
                }
                if (i < this.coinSprites.length) {
                    this.coinSprites[i].paint(graphics2);
                }
                if (i < this.zombieSprites.length) {
                    this.zombieSprites[i].paint(graphics2);
                }
                ++i;
            }
            if (this.playerDeathSprite != null && this.playerDeathSprite.isVisible()) {
                this.playerDeathSprite.paint(graphics2);
            }
            if (this.enemyDeathSprite1.isVisible()) {
                this.enemyDeathSprite1.paint(graphics2);
            }
            if (this.enemyDeathSprite2.isVisible()) {
                this.enemyDeathSprite2.paint(graphics2);
            }
            this.playerSprite.paint(graphics2);
            if (this.spiderSprite != null && this.spiderSprite.isVisible()) {
                this.spiderSprite.paint(graphics2);
            }
            // Anchor 20 is TOP|LEFT. The white score text starts 3 pixels right of the score icon.
            graphics2.drawString(" : " + this.score, this.scoreIconSprite.getWidth() + 3, 3, 20);
            this.hudCoinSprite.setPosition(this.getHeight() / 2 + this.getHeight() / 4, 3);
            this.hudCoinSprite.paint(graphics2);
            graphics2.drawString("x" + this.coins, this.hudCoinSprite.getX() + this.hudCoinSprite.getWidth() + 4, 3, 20);
        }
        catch (Exception ex2) {}
        // The shop (continue) screen takes precedence over the pause screen. pauseTicks counts
        // only the frames actually shown paused, and onAction uses that count to delay the
        // retry.
        if (this.offeringContinue) {
            // When a continue is on offer, the continue screen replaces the retry message.
            this.drawContinueOffer(graphics2);
        }
        else if (this.needsReset) {
            this.drawMessage(graphics2);
            ++this.pauseTicks;
        }
        // The help screen needs both paused and pressed, and it gives way to the score screen once
        // finished is set.
        if (this.paused && this.pressed && !this.finished) {
            this.drawHelpScreen(graphics2);
        }
        else if (this.finished) {
            this.drawScoreScreen(graphics2);
        }
        // The menu button stays visible during play, pause and the retry state, but not on the
        // score or continue screens.
        if (!this.finished && !this.offeringContinue) {
            this.menuSprite.paint(graphics2);
        }
        // The jump button shows only during active play.
        if (!this.needsReset && !this.paused && !this.finished && !this.offeringContinue) {
            this.jumpSprite.paint(graphics2);
        }
        // While paused, the pause button moves down to the bottom row.
        if (!this.needsReset && !this.finished && !this.offeringContinue) {
            if (this.toggleSprite != null) {
                if (!this.paused) {
                    this.toggleSprite.setPosition(0, this.getWidth() / 6);
                }
                else {
                    this.toggleSprite.setPosition(0, this.getWidth() / 2 + this.getWidth() / 3);
                }
            }
            this.toggleSprite.paint(graphics2);
        }
        // The retry button is painted only in the retry state. onAction still ignores FIRE until
        // pauseTicks passes 10.
        if (this.needsReset && !this.finished && !this.offeringContinue) {
            this.retrySprite.paint(graphics2);
        }
        // The frame is composed off-screen and copied to the screen rotated
        graphics.drawRegion(this.offscreenImage, 0, 0, this.getHeight(), this.getWidth(), 5, 0, 0, 20);
    }

    /**
     * Draws the character and gun select screen in the same rotated off-screen way as drawGame.
     * The "not enough coins" message stays for 50 paints after messageShown is set, then clears
     * itself.
     */
    public final void drawOverlay(final Graphics graphics) {
        this.offscreenImage = Image.createImage(this.getHeight(), this.getWidth());
        final Graphics graphics2 = this.offscreenImage.getGraphics();
        try {
            // The cyan warning lasts about 51 paints. messageTimer reaches 51 on the paint that
            // clears messageShown, and the warning is still drawn on that paint.
            if (this.messageShown) {
                ++this.messageTimer;
                if (this.messageTimer > 50) {
                    this.messageShown = false;
                }
            }
            else {
                this.messageTimer = 0;
            }
            graphics2.setColor(0);
            graphics2.fillRect(0, 0, this.getHeight(), this.getWidth());
            // bgs.png is loaded from resources on every paint and drawn centred (anchor 3,
            // HCENTER|VCENTER).
            graphics2.drawImage(Image.createImage("/bgs.png"), this.getHeight() / 2, this.getWidth() / 2, 3);
            graphics2.setFont(this.font);
            graphics2.setColor(16777215);
            // Anchor 17 is TOP|HCENTER, so texts[18] is centred near the top.
            this.drawWrappedText(graphics2, GameBase.texts[18], this.font, this.screenWidth / 2 + 10, this.screenHeight / 12, 0, 16777215, 17);
            this.hudCoinSprite.setPosition(0, 2);
            this.hudCoinSprite.paint(graphics2);
            // Anchor 36 is BOTTOM|LEFT, which is also used for the arrows and item images below.
            graphics2.drawString("X " + this.coins, this.getHeight() / 14, this.getWidth() / 14 + 4, 36);
            graphics2.drawImage(this.optionImage, this.getHeight() / 5 + 4, this.getWidth() / 4 + 13, 36);
            graphics2.drawImage(this.mirroredArrowImage, this.getHeight() / 5 + 4, this.getWidth() / 2 + this.getWidth() / 3 - 7, 36);
            graphics2.drawImage(this.optionImage, this.getHeight() / 2 + this.getHeight() / 6 - this.getHeight() / 24, this.getWidth() / 3 + this.getWidth() / 20 + 3, 36);
            graphics2.drawImage(this.mirroredArrowImage, this.getHeight() / 2 + this.getHeight() / 6 - this.getHeight() / 24, this.getWidth() / 2 + this.getWidth() / 4 - 5, 36);
            // Anchor 33 is BOTTOM|HCENTER. The two rights images mirror each other at the left and
            // right edges.
            graphics2.drawImage(this.mirroredRightsImage, this.optionImage.getWidth() / 2, this.getWidth() / 2 + this.getWidth() / 10, 33);
            graphics2.drawImage(this.topImage, this.getHeight() - this.optionImage.getWidth() / 2, this.getWidth() / 2 + this.getWidth() / 10, 33);
            // The selected tab gets one more image layered at its spot. Tab 0 adds chars.png over
            // the character area, and tab 1 adds guns.png over the gun area.
            switch (this.selectedTab) {
                default:
                    break;
                case 0: {
                    graphics2.drawImage(Image.createImage("/chards.png"), this.getHeight() / 8, this.getWidth() / 2 + this.getWidth() / 5, 36);
                    graphics2.drawImage(Image.createImage("/chars.png"), this.getHeight() / 8, this.getWidth() / 2 + this.getWidth() / 5, 36);
                    graphics2.drawImage(Image.createImage("/gunds.png"), this.getHeight() / 2 - this.getHeight() / 24, this.getWidth() / 2 + this.getWidth() / 8, 36);
                    break;
                }
                case 1: {
                    graphics2.drawImage(Image.createImage("/chards.png"), this.getHeight() / 8, this.getWidth() / 2 + this.getWidth() / 5, 36);
                    graphics2.drawImage(Image.createImage("/gunds.png"), this.getHeight() / 2 - this.getHeight() / 24, this.getWidth() / 2 + this.getWidth() / 8, 36);
                    graphics2.drawImage(Image.createImage("/guns.png"), this.getHeight() / 2 - this.getHeight() / 24, this.getWidth() / 2 + this.getWidth() / 8, 36);
                    break;
                }
            }
            switch (this.selectedCharacter) {
                case 0: {
                    graphics2.drawImage(Image.createImage("/girl.png"), this.getHeight() / 8, this.getWidth() / 2 + this.getWidth() / 5, 36);
                    break;
                }
                case 1: {
                    // A second character not yet bought shows a lock overlay and its 500-coin
                    // price next to a coin icon. Once characterUpgrade is 1, only the picture is
                    // drawn.
                    switch (this.characterUpgrade) {
                        case 0: {
                            graphics2.drawImage(Image.createImage("/man.png"), this.getHeight() / 8, this.getWidth() / 2 + this.getWidth() / 5, 36);
                            graphics2.drawImage(Image.createImage("/charlock.png"), this.getHeight() / 8, this.getWidth() / 2 + this.getWidth() / 5, 36);
                            this.hudCoinSprite.setPosition(this.getHeight() / 5 - 10, this.getWidth() / 2 + this.getWidth() / 16);
                            this.hudCoinSprite.paint(graphics2);
                            graphics2.drawString(String.valueOf(this.characterPrice), this.getHeight() / 4 - 3, this.getWidth() / 2 + this.getWidth() / 14, 20);
                            break;
                        }
                        case 1: {
                            graphics2.drawImage(Image.createImage("/man.png"), this.getHeight() / 8, this.getWidth() / 2 + this.getWidth() / 5, 36);
                            break;
                        }
                    }
                    break;
                }
            }
            switch (this.selectedGun) {
                case 0: {
                    graphics2.drawImage(Image.createImage("/gun1.png"), this.getHeight() / 2 - this.getHeight() / 24, this.getWidth() / 2 + this.getWidth() / 8, 36);
                    break;
                }
                case 1: {
                    // The gun works the same way: a lock and its 1000-coin price until gunUpgrade
                    // is 1.
                    switch (this.gunUpgrade) {
                        case 0: {
                            graphics2.drawImage(Image.createImage("/gun2.png"), this.getHeight() / 2 - this.getHeight() / 24, this.getWidth() / 2 + this.getWidth() / 8, 36);
                            graphics2.drawImage(Image.createImage("/gunlock.png"), this.getHeight() / 2 - this.getHeight() / 24, this.getWidth() / 2 + this.getWidth() / 8, 36);
                            this.hudCoinSprite.setPosition(this.getHeight() / 2 + this.getHeight() / 6 - this.getHeight() / 24 - 5, this.getWidth() / 2 - 4);
                            this.hudCoinSprite.paint(graphics2);
                            graphics2.drawString(String.valueOf(this.gunPrice), this.getHeight() / 2 + this.getHeight() / 4 - this.getHeight() / 24 - 5, this.getWidth() / 2 - 4, 20);
                            break;
                        }
                        case 1: {
                            graphics2.drawImage(Image.createImage("/gun2.png"), this.getHeight() / 2 - this.getHeight() / 24, this.getWidth() / 2 + this.getWidth() / 8, 36);
                            break;
                        }
                    }
                    break;
                }
            }
            graphics2.setFont(this.smallFont);
            graphics2.setColor(16777215);
            this.startSprite.paint(graphics2);
            if (this.messageShown) {
                // The message colour is 0x00FFFF (cyan), and anchor 17 centres it above the given
                // point.
                graphics2.setColor(65535);
                graphics2.drawString(GameBase.texts[19] + "", this.getHeight() / 2 + 20, this.getWidth() / 2 + this.getWidth() / 3 + 20, 17);
            }
        }
        catch (Exception ex2) {}
        graphics.drawRegion(this.offscreenImage, 0, 0, this.getHeight(), this.getWidth(), 5, 0, 0, 20);
    }

    /**
     * Keeps the highest of three values: the current score, the in-memory best and the first
     * stored record. It then rebuilds the store with four records in this order: best score,
     * coins, characterUpgrade, gunUpgrade. Example: stored 120, highScore 80, score 95. highScore
     * first becomes 95, then 120, and 120 is written.
     */
    public final void saveBestScore() {
        if (this.highScore < this.score) {
            this.highScore = this.score;
        }
        this.model.openStore("BestScoreRecord");
        this.list = this.model.readRecords();
        this.model.closeStore();
        int intValue = 0;
        if (this.list.size() > 0) {
            intValue = Integer.parseInt(this.list.elementAt(0).toString());
        }
        if (this.list.size() > 0) {
            // The old store is dropped so that the one rebuilt below holds only the four values
            // just written. loadBestScore reads them at indexes 0 to 3.
            if (RecordStore.listRecordStores() != null) {
                try {
                    RecordStore.deleteRecordStore("BestScoreRecord");
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            this.list.removeAllElements();
        }
        if (this.highScore < intValue) {
            this.highScore = intValue;
        }
        this.model.openStore("BestScoreRecord");
        this.model.addRecord(String.valueOf(this.highScore));
        this.model.addRecord(String.valueOf(this.coins));
        this.model.addRecord(String.valueOf(this.characterUpgrade));
        this.model.addRecord(String.valueOf(this.gunUpgrade));
        this.model.closeStore();
    }

    /**
     * Reads the four records in the order saveBestScore writes them. An empty store leaves the
     * fields at their defaults. this.list must already be non-null, because it is read before
     * anything is assigned to it.
     */
    public final void loadBestScore() {
        if (this.list.size() > 0) {
            this.list.removeAllElements();
        }
        this.model.openStore("BestScoreRecord");
        this.list = this.model.readRecords();
        this.model.closeStore();
        if (this.list.size() > 0) {
            this.highScore = Integer.parseInt(this.list.elementAt(0).toString());
            this.coins = Integer.parseInt(this.list.elementAt(1).toString());
            this.characterUpgrade = Integer.parseInt(this.list.elementAt(2).toString());
            this.gunUpgrade = Integer.parseInt(this.list.elementAt(3).toString());
        }
    }

    /**
     * Ticks every 100 ms after shortDelay. The null check keeps repeated calls from starting a
     * second timer.
     */
    public final void startTimer() {
        if (this.timer == null) {
            this.timer = new Timer();
            this.timerTask = new TickTask(this);
            this.timer.schedule(this.timerTask, this.shortDelay, 100L);
        }
    }

    /**
     * Clearing the field after cancel lets a later startTimer create a new Timer, since a
     * cancelled Timer cannot schedule tasks again.
     */
    public final void stopTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    /**
     * In state 8, RIGHT or key 6 jumps, and FIRE or key 5 shoots, or restarts after a loss. In
     * state 0, keys move between the character and gun tabs, toggle the choice and buy or start
     * with FIRE, and each such key press ends with a repaint.
     */
    public final void onAction(final int keyCode) {
        final int gameAction = this.getGameAction(keyCode);
        if (this.state == 8) {
            // A jump cannot start during a jump or fall, in the retry state or while a continue is
            // on offer.
            if (!this.needsReset && !this.offeringContinue && (gameAction == Canvas.RIGHT || keyCode == 54)) {
                if (!this.jumping && !this.falling) {
                    this.groundY = this.playerY;
                    this.jumpTopY = this.groundY - this.jumpHeight;
                    this.playerSprite.setFrame(10);
                    this.jumping = true;
                }
            }
            else if (!this.offeringContinue && (gameAction == Canvas.FIRE || keyCode == 53)) {
                // pauseTicks starts at 1 when the run is lost and rises with each paused frame
                // drawGame paints. So about ten frames must be shown before FIRE restarts the run,
                // which stops the held fire key from skipping the loss.
                if (this.needsReset && this.pauseTicks > 10) {
                    this.startGame();
                    this.needsReset = false;
                    return;
                }
                // The first hidden bullet is reused, so at most three can fly at once, and extra
                // presses do nothing. The gun 1 bullet starts 10 pixels further ahead and 7 pixels
                // lower than gun 0's.
                for (int n2 = 0; n2 < this.bulletSprites.length; ++n2) {
                    if (!this.bulletSprites[n2].isVisible()) {
                        this.bulletSprites[n2].setVisible(true);
                        if (this.gunAtReset == 1) {
                            this.bulletSprites[n2].setPosition(this.playerX + this.bulletSprites[n2].getWidth() + 10, this.playerY + 15);
                            return;
                        }
                        this.bulletSprites[n2].setPosition(this.playerX + this.bulletSprites[n2].getWidth(), this.playerY + 8);
                        return;
                    }
                }
            }
        }
        else if (this.state == 0) {
            // Key code 35 is '#', which switches to state 6.
            if (keyCode == 35) {
                this.state = 6;
            }
            else if (gameAction == Canvas.UP || keyCode == 50) {
                // Leaving the gun tab is allowed only while the chosen gun is free or bought, and
                // leaving the character tab only while the chosen character is. So the player
                // cannot move away from a locked choice on the current tab.
                if (this.selectedGun == 0 || (this.selectedGun == 1 && this.gunUpgrade == 1)) {
                    this.selectedTab = 0;
                }
            }
            else if (gameAction == Canvas.DOWN || keyCode == 56) {
                if (this.selectedCharacter == 0 || (this.selectedCharacter == 1 && this.characterUpgrade == 1)) {
                    this.selectedTab = 1;
                }
            }
            else if (gameAction == Canvas.LEFT || keyCode == 52 || gameAction == Canvas.RIGHT || keyCode == 54) {
                if (this.selectedTab == 0) {
                    if (this.selectedCharacter == 0) {
                        this.selectedCharacter = 1;
                    }
                    else {
                        this.selectedCharacter = 0;
                    }
                }
                else if (this.selectedGun == 0) {
                    this.selectedGun = 1;
                }
                else {
                    this.selectedGun = 0;
                }
            }
            else if (gameAction == Canvas.FIRE || keyCode == 53) {
                // The price is the sum of the locked items selected. Example: 600 coins with the
                // second character locked and gun 0 costs 500, leaves 100 coins and sets
                // characterUpgrade to 1. If nothing is locked, the price is 0 and play starts for
                // free.
                int n3 = 0;
                if (this.selectedCharacter == 1 && this.characterUpgrade == 0) {
                    n3 += this.characterPrice;
                }
                if (this.selectedGun == 1 && this.gunUpgrade == 0) {
                    n3 += this.gunPrice;
                }
                if (this.coins >= n3) {
                    this.coins -= n3;
                    // The flags follow the selection, not whether anything was actually bought.
                    // Setting an owned item's flag to 1 again changes nothing.
                    if (this.selectedCharacter == 1 && this.selectedGun == 0) {
                        this.characterUpgrade = 1;
                    }
                    else if (this.selectedCharacter == 0 && this.selectedGun == 1) {
                        this.gunUpgrade = 1;
                    }
                    else if (this.selectedCharacter == 1 && this.selectedGun == 1) {
                        this.characterUpgrade = 1;
                        this.gunUpgrade = 1;
                    }
                    // Saving before startGame stores the spent coins and the new unlocks even if
                    // the run ends abruptly.
                    this.saveBestScore();
                    this.startGame();
                    this.startTimer();
                    this.state = 8;
                    this.playMusic();
                }
                else {
                    // Not enough coins: drawOverlay shows the warning for its fixed number of
                    // paints, and nothing is charged.
                    this.messageShown = true;
                }
            }
            this.repaint();
        }
    }

    public final void onKeyReleased(final int keyCode) {
        final int gameAction = this.getGameAction(keyCode);
        if (this.state == 8) {
            if ((gameAction == Canvas.RIGHT || keyCode == 54) && this.jumping) {
                return;
            }
        }
    }

    public final void onKeyRepeated(final int keyCode) {
        this.getGameAction(keyCode);
        this.getGraphics();
    }

    public final void exitGame() {
        try {
            // notifyDestroyed runs even if destroyApp throws, because the exception is only
            // printed.
            this.midlet.destroyApp(false);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        this.midlet.notifyDestroyed();
    }

    /**
     * Two effect sprites are shared by all kills, and the first free one is used. If both are
     * still playing, no effect is shown, but the caller still removes the zombie.
     */
    private void showEnemyDeath(final int n) {
        if (this.enemyDeathSprite1 != null && !this.enemyDeathSprite1.isVisible()) {
            this.enemyDeathSprite1.setVisible(true);
            this.enemyDeathSprite1.setFrame(0);
            this.enemyDeathSprite1.setPosition(this.zombieSprites[n].getX(), this.zombieSprites[n].getY());
        }
        else if (this.enemyDeathSprite2 != null && !this.enemyDeathSprite2.isVisible()) {
            this.enemyDeathSprite2.setVisible(true);
            this.enemyDeathSprite2.setFrame(0);
            this.enemyDeathSprite2.setPosition(this.zombieSprites[n].getX(), this.zombieSprites[n].getY());
        }
    }

    /**
     * Ends the run with no continue. It shows the death image for the run's character on the
     * ground row, hides the player and saves the best score and coins. It then enters the retry
     * state with pauseTicks at 1, which starts the retry delay checked in onAction.
     */
    private void killPlayer() {
        if (this.characterAtReset == 0) {
            this.playerDeathSprite.setImage(this.ladyDeathImage, this.ladyDeathImage.getWidth(), this.ladyDeathImage.getHeight());
        }
        else {
            this.playerDeathSprite.setImage(this.deathImage, this.deathImage.getWidth(), this.deathImage.getHeight());
        }
        this.playerDeathSprite.setVisible(true);
        // The death sprite's bottom sits 10 pixels below the top of block 0's row, so it appears
        // lying on the ground.
        this.playerDeathSprite.setPosition(this.playerX, this.blockSprites[0].getY() - this.playerDeathSprite.getHeight() + 10);
        this.playerSprite.setVisible(false);
        try {
            this.saveBestScore();
            this.needsReset = true;
            this.pauseTicks = 1;
            this.stopMusic();
        }
        catch (Exception ex) {}
    }

    /**
     * Advances the game by one step: scrolling, the player's jump or run, block recycling and
     * gaps, spawns and movement of coins, zombies, bullets and the spider, and death effects. It
     * then checks for falls, score, the life pickup, coins, kills and hits, and finally consumes
     * tickReady. Falls, enemy hits and pickups change lives, coins and the continue or retry flags
     * that onAction and drawGame read.
     */
    public final void update() {
        ++this.tickCount;
        if (this.invulnTicks > 0) {
            --this.invulnTicks;
        }
        this.backgroundX1 -= this.backgroundScrollSpeed;
        this.backgroundX2 -= this.backgroundScrollSpeed;
        if (this.backgroundSprite1 != null) {
            this.backgroundSprite1.move(-this.backgroundScrollSpeed, 0);
        }
        if (this.backgroundSprite2 != null) {
            this.backgroundSprite2.move(-this.backgroundScrollSpeed, 0);
        }
        // A copy that has fully left the screen jumps to just right of the other copy. Example:
        // with getHeight() 320, once x1 drops below -320 it becomes x2 + 320.
        if (this.backgroundX1 < -this.getHeight()) {
            this.backgroundX1 = this.backgroundX2 + this.getHeight();
            this.backgroundSprite1.setPosition(this.backgroundX1, 0);
        }
        if (this.backgroundX2 < -this.getHeight()) {
            this.backgroundX2 = this.backgroundX1 + this.getHeight();
            this.backgroundSprite2.setPosition(this.backgroundX2, 0);
        }
        if (this.playerSprite != null) {
            // Example with jumpSpeed 12 from y 200 (top 150): 188, 176, 164, 152, 140, then
            // falling starts. The fall goes 152, 164, 176, 188, 200, and the next tick lands on
            // frame 0. The overshoot past the top keeps up and down symmetric.
            if (this.jumping) {
                if (this.playerY > this.jumpTopY) {
                    this.playerY -= this.jumpSpeed;
                }
                else {
                    this.jumping = false;
                    this.falling = true;
                }
            }
            else if (this.falling) {
                if (this.playerY < this.groundY) {
                    this.playerY += this.jumpSpeed;
                }
                else {
                    this.jumping = false;
                    this.falling = false;
                    this.playerSprite.setFrame(0);
                }
            }
            else {
                // The run cycle uses frames 0 to 9 and wraps at 10, which is the jump pose. The
                // frame only advances on ticks with tickReady set.
                if (this.tickReady > 0) {
                    this.playerSprite.nextFrame();
                    if (this.playerSprite.getFrame() == 10) {
                        this.playerSprite.setFrame(0);
                    }
                }
                this.jumping = false;
                this.falling = false;
                // On the ground the player is snapped 20 pixels into block 0's row, which gives
                // the overlap the fall check below needs.
                this.playerY = this.blockSprites[0].getY() - this.playerSprite.getHeight() + 20;
            }
            this.playerSprite.setPosition(this.playerX, this.playerY);
        }
        this.coinX -= this.scrollSpeed;
        this.zombieX -= this.scrollSpeed;
        int n = 0;
        while (n < this.blockSprites.length) {
            // A block that scrolled off the left edge is recycled behind the last one
            if (this.blockSprites[n].getX() < 0 - this.blockSprites[n].getWidth()) {
                this.blockSprites[n].setTransform(0);
                // Counter 1 re-skins the block as the mirrored start edge, counter equal to the
                // target as the plain end edge, and any other value as a middle block.
                ++this.blockCounter;
                if (this.blockCounter == 1) {
                    this.blockSprites[n].setImage(this.block2Image, this.block2Image.getWidth(), this.block2Image.getHeight());
                    this.blockSprites[n].setTransform(2);
                }
                else if (this.blockCounter == this.blockCountTarget) {
                    this.blockSprites[n].setImage(this.block2Image, this.block2Image.getWidth(), this.block2Image.getHeight());
                }
                else {
                    this.blockSprites[n].setImage(this.block1Image, this.block1Image.getWidth(), this.block1Image.getHeight());
                }
                // A recycled block goes right after its array predecessor, and block 0 follows the
                // last block, so the six blocks stay in order around the ring.
                if (n == 0) {
                    this.blockSprites[n].setPosition(this.blockSprites[this.blockSprites.length - 1].getX() + this.blockSprites[n].getWidth(), this.blockSprites[n].getY());
                }
                else {
                    this.blockSprites[n].setPosition(this.blockSprites[n - 1].getX() + this.blockSprites[n].getWidth(), this.blockSprites[n].getY());
                }
                // The flag was set when the previous block became the end edge, so this block
                // turns into an invisible gap and a new run of 6 to 8 blocks begins. Hidden blocks
                // do not count as ground for the player, and zombies do not stand on them.
                if (this.needBlockFlag == 1) {
                    this.blockCounter = 0;
                    this.blockCountTarget = Math.abs(this.random.nextInt() % 3) + 6;
                    this.needBlockFlag = 0;
                    this.blockSprites[n].setVisible(false);
                    if (this.spiderSprite != null && !this.spiderSprite.isVisible()) {
                        // With no abs, nextInt() % 5 ranges from -4 to 4. A value of 0 above a
                        // score of 150 drops the spider from y 0. Every other case sends it upward
                        // from a point between W/2+W/6 and 49 pixels lower.
                        final int n2 = this.random.nextInt() % 5;
                        int n3 = 0;
                        if (n2 == 0 && this.score > 150) {
                            this.spiderDirection = "down";
                        }
                        else {
                            this.spiderDirection = "up";
                            n3 = this.getWidth() / 2 + this.getWidth() / 6 + Math.abs(this.random.nextInt() % 50);
                        }
                        // Above a score of 75 the spider appears unless the roll is 1 or 3, so 7
                        // of the 9 values show it. It is placed over the gap whether or not it is
                        // shown.
                        if ((n2 != 1 && n2 != 3) && this.score > 75) {
                            this.spiderSprite.setVisible(true);
                        }
                        this.spiderSprite.setPosition(this.blockSprites[n].getX() + this.spiderSprite.getWidth() / 2, n3);
                    }
                }
                else {
                    this.blockSprites[n].setVisible(true);
                }
                // After this block becomes the end edge, the next block to leave the screen
                // becomes the gap.
                if (this.blockCounter == this.blockCountTarget) {
                    this.needBlockFlag = 1;
                }
            }
            this.blockSprites[n].move(-this.scrollSpeed, 0);
            if (n < this.coinSprites.length) {
                if (this.coinSprites[n].isVisible()) {
                    if (this.tickReady > 0) {
                        this.coinSprites[n].nextFrame();
                    }
                    this.coinSprites[n].move(-this.scrollSpeed, 0);
                    if (this.coinSprites[n].getX() < 0 - this.coinSprites[n].getWidth()) {
                        this.coinSprites[n].setVisible(false);
                    }
                }
                else if (this.coinSprites[n] != null) {
                    // Coins respawn off the right edge, past the cursor by one coin width plus 0
                    // to 49 pixels, resting on the block row. Moving the cursor to each new coin
                    // keeps the three coins spread out.
                    if (this.coinX < this.getHeight()) {
                        this.coinX = this.getHeight();
                    }
                    this.coinSprites[n].setVisible(true);
                    this.coinSprites[n].setPosition(this.coinX + this.coinGap + Math.abs(this.random.nextInt() % 50), this.blockSprites[0].getY() - this.coinImage.getHeight());
                    this.coinX = this.coinSprites[n].getX();
                }
            }
            if (n < this.bulletSprites.length) {
                // Bullets fly right by bulletSpeed until x reaches W/2+60. The next check after
                // that hides them, because it starts at W/2+30. Gun 0 bullets also vanish on
                // reaching frame 5, their last frame.
                if (this.bulletSprites[n].isVisible() && this.bulletSprites[n].getX() < this.getWidth() / 2 + 60) {
                    this.bulletSprites[n].nextFrame();
                    if (this.gunAtReset == 1) {
                        this.bulletSprites[n].move(this.bulletSpeed, 0);
                    }
                    else {
                        this.bulletSprites[n].move(this.bulletSpeed, 0);
                        if (this.bulletSprites[n].getFrame() == 5) {
                            this.bulletSprites[n].setVisible(false);
                        }
                    }
                }
                else if (this.bulletSprites[n].isVisible() && this.bulletSprites[n].getX() >= this.getWidth() / 2 + 30) {
                    this.bulletSprites[n].setVisible(false);
                }
            }
            if (n < this.zombieSprites.length) {
                boolean b = false;
                int n4 = 0;
                while (n4 < this.blockSprites.length) {
                    // Pixel-level contact with any visible block keeps the zombie on the ground,
                    // 20 pixels into the row. On ready ticks its walk frame advances and wraps at
                    // 11.
                    if (this.zombieSprites[n].collidesWith(this.blockSprites[n4], true)) {
                        if (this.tickReady > 0) {
                            this.zombieSprites[n].nextFrame();
                            this.zombieSprites[n].setPosition(this.zombieSprites[n].getX(), this.blockSprites[n4].getY() - this.zombieSprites[n].getHeight() + 20);
                            if (this.zombieSprites[n].getFrame() == 11) {
                                this.zombieSprites[n].setFrame(0);
                            }
                        }
                        b = true;
                    }
                    ++n4;
                }
                // Zombies not standing on a block fall down
                if (!b && this.zombieSprites[n].getX() < this.getHeight()) {
                    this.zombieSprites[n].move(0, this.zombieSpeeds[n]);
                }
                if (this.zombieSprites[n].isVisible()) {
                    // Zombies move one pixel per tick faster than the ground, so they walk toward
                    // the player. Once off the left edge or above the top of the frame they become
                    // free slots.
                    this.zombieSprites[n].move(-this.scrollSpeed - 1, 0);
                    if (this.zombieSprites[n].getX() < 0 - this.zombieSprites[n].getWidth() || this.zombieSprites[n].getY() < 0) {
                        this.zombieSprites[n].setVisible(false);
                    }
                }
                else if (this.zombieSprites[n] != null) {
                    // A free slot respawns with a random one of three skins and a falling speed of
                    // 6 to 10. It appears at least zombieGap past the cursor, up to 99 pixels
                    // above the block row, so it drops in before walking.
                    if (this.zombieX < this.getHeight()) {
                        this.zombieX = this.getHeight();
                    }
                    switch (Math.abs(this.random.nextInt() % 3)) {
                        case 0: {
                            this.zombieSprites[n].setImage(this.zombie0Image, this.zombie0Image.getWidth() / 4, this.zombie0Image.getHeight() / 3);
                            break;
                        }
                        case 1: {
                            this.zombieSprites[n].setImage(this.zombie1Image, this.zombie1Image.getWidth() / 4, this.zombie1Image.getHeight() / 3);
                            break;
                        }
                        case 2: {
                            this.zombieSprites[n].setImage(this.zombie2Image, this.zombie2Image.getWidth() / 3, this.zombie2Image.getHeight() / 2);
                            break;
                        }
                    }
                    this.zombieSprites[n].setFrame(0);
                    this.zombieSpeeds[n] = Math.abs(this.random.nextInt() % 5) + 6;
                    this.zombieSprites[n].setVisible(true);
                    this.zombieSprites[n].setPosition(this.zombieX + this.zombieGap + Math.abs(this.random.nextInt() % 50), this.blockSprites[0].getY() - this.zombieSprites[n].getHeight() - Math.abs(this.random.nextInt() % 100));
                    this.zombieX = this.zombieSprites[n].getX();
                }
            }
            ++n;
        }
        if (this.spiderSprite != null && this.spiderSprite.isVisible()) {
            if (this.tickReady > 0) {
                this.spiderSprite.nextFrame();
            }
            // Example at scrollSpeed 12: a spider moving down drifts 4 pixels down per tick, and
            // one moving up drifts 6 pixels up. It is hidden once it has scrolled off the left
            // edge.
            if (this.spiderDirection.equals("down")) {
                this.spiderSprite.move(-this.scrollSpeed, this.scrollSpeed / 3);
            }
            else {
                this.spiderSprite.move(-this.scrollSpeed, -this.scrollSpeed / 2);
            }
            if (this.spiderSprite.getX() < -this.spiderSprite.getWidth()) {
                this.spiderSprite.setVisible(false);
            }
        }
        if (this.enemyDeathSprite1 != null && this.enemyDeathSprite1.isVisible()) {
            if (this.tickReady > 0) {
                this.enemyDeathSprite1.nextFrame();
            }
            // Frames 0 to 2 are shown. When the effect reaches frame 3 it is hidden in the same
            // tick, so frame 3 is never painted.
            if (this.enemyDeathSprite1.getFrame() == 3) {
                this.enemyDeathSprite1.setFrame(0);
                this.enemyDeathSprite1.setVisible(false);
            }
        }
        if (this.enemyDeathSprite2 != null && this.enemyDeathSprite2.isVisible()) {
            if (this.tickReady > 0) {
                this.enemyDeathSprite2.nextFrame();
            }
            if (this.enemyDeathSprite2.getFrame() == 3) {
                this.enemyDeathSprite2.setFrame(0);
                this.enemyDeathSprite2.setVisible(false);
            }
        }
        // After a short start-up, falling off the blocks ends the run
        if (this.tickCount > 10) {
            // After the first 10 ticks, the player must touch a visible block on every tick they
            // stand on the ground. One tick over a gap ends the run or offers a continue, whatever
            // lives remain.
            this.blockHitFlag = false;
            int n5 = 0;
            while (n5 < this.blockSprites.length) {
                if (this.playerSprite.collidesWith(this.blockSprites[n5], false) && this.blockSprites[n5].isVisible()) {
                    this.blockHitFlag = true;
                    this.noHitCount = 0;
                    break;
                }
                ++n5;
            }
            if (!this.blockHitFlag) {
                ++this.noHitCount;
                // A fall is ignored while jumping, in an overlay and during invulnerability. After
                // a continue, the 20 ticks of invulnerability cover this check while the player
                // stands on the row again.
                if (!this.jumping && !this.falling && !this.offeringContinue && !this.needsReset && this.invulnTicks == 0 && this.noHitCount > 0) {
                    // The player is dropped 30 pixels to show the fall, and progress is saved
                    // before the continue or retry decision.
                    this.playerSprite.setPosition(this.playerX, this.playerSprite.getY() + 30);
                    this.repaint();
                    this.saveBestScore();
                    if (this.tryUseContinue()) {
                        this.offeringContinue = true;
                        this.stopMusic();
                    }
                    else {
                        this.needsReset = true;
                        this.pauseTicks = 1;
                        this.stopMusic();
                    }
                    this.blockHitFlag = false;
                }
            }
        }
        // The score rises once every three ticks, so it reaches 100 and speed 12 at tick 300.
        if (this.tickCount % 3 == 0) {
            ++this.score;
        }
        // Every 1000 ticks, if a life is missing and no pickup is already on screen, a heart
        // starts at the right edge and scrolls left with the ground.
        if (this.tickCount % 1000 == 0 && this.lives < 2 && !this.lifePickupSprite.isVisible()) {
            this.lifePickupSprite.setVisible(true);
            this.lifePickupSprite.setPosition(this.getHeight(), this.getWidth() / 2 - this.getWidth() / 6);
        }
        if (this.lifePickupSprite != null && this.lifePickupSprite.isVisible()) {
            this.lifePickupSprite.move(-this.scrollSpeed, 0);
            if (this.lifePickupSprite.getX() < -this.lifePickupSprite.getWidth()) {
                this.lifePickupSprite.setVisible(false);
            }
        }
        // A hidden pickup never collides, so each pickup adds one life at most.
        if (this.playerSprite.collidesWith(this.lifePickupSprite, true)) {
            ++this.lives;
            this.lifePickupSprite.setVisible(false);
        }
        int n6 = 0;
        while (n6 < this.coinSprites.length) {
            if (this.coinSprites[n6].isVisible() && this.playerSprite.collidesWith(this.coinSprites[n6], true)) {
                this.coinSprites[n6].setVisible(false);
                ++this.coins;
            }
            ++n6;
        }
        int n7 = 0;
        while (n7 < this.zombieSprites.length) {
            int n8 = 0;
            while (n8 < this.bulletSprites.length) {
                // Each bullet that hits a zombie or the spider removes both the bullet and the
                // target, and pays one coin per kill.
                if (this.zombieSprites[n7].isVisible() && this.bulletSprites[n8].isVisible() && this.bulletSprites[n8].collidesWith(this.zombieSprites[n7], false)) {
                    this.showEnemyDeath(n7);
                    this.zombieSprites[n7].setVisible(false);
                    this.bulletSprites[n8].setVisible(false);
                    ++this.coins;
                }
                if (this.spiderSprite.isVisible() && this.bulletSprites[n8].isVisible() && this.bulletSprites[n8].collidesWith(this.spiderSprite, false)) {
                    if (this.enemyDeathSprite1 != null && !this.enemyDeathSprite1.isVisible()) {
                        this.enemyDeathSprite1.setVisible(true);
                        this.enemyDeathSprite1.setFrame(0);
                        this.enemyDeathSprite1.setPosition(this.spiderSprite.getX(), this.spiderSprite.getY());
                    }
                    else if (this.enemyDeathSprite2 != null && !this.enemyDeathSprite2.isVisible()) {
                        this.enemyDeathSprite2.setVisible(true);
                        this.enemyDeathSprite2.setFrame(0);
                        this.enemyDeathSprite2.setPosition(this.spiderSprite.getX(), this.spiderSprite.getY());
                    }
                    this.spiderSprite.setVisible(false);
                    this.bulletSprites[n8].setVisible(false);
                    ++this.coins;
                }
                ++n8;
            }
            ++n7;
        }
        int n9 = 0;
        while (n9 < this.zombieSprites.length) {
            // Zombies on frame 9 cannot hurt or be stomped, and contact is ignored during
            // invulnerability.
            if (this.zombieSprites[n9] != null && this.zombieSprites[n9].getFrame() != 9 && this.zombieSprites[n9].isVisible() && this.playerSprite.collidesWith(this.zombieSprites[n9], true) && this.invulnTicks == 0) {
                // Landing on a zombie from above kills it; otherwise the player is hit
                if (this.playerY + this.playerSprite.getHeight() / 2 < this.zombieSprites[n9].getY() + 10) {
                    this.showEnemyDeath(n9);
                    this.zombieSprites[n9].setVisible(false);
                    ++this.coins;
                }
                else if (this.invulnTicks == 0) {
                    // On the last life, the hit uses the continue if it is still unused and
                    // affordable, and otherwise ends the run. With more lives, one is lost, and
                    // there is a 300 ms vibration and at least 10 ticks of invulnerability.
                    if (this.lives <= 1) {
                        this.lives = 0;
                        if (this.tryUseContinue()) {
                            this.offeringContinue = true;
                            this.stopMusic();
                        }
                        else {
                            this.killPlayer();
                        }
                    }
                    else {
                        --this.lives;
                        this.midlet.vibrate(300);
                        if (this.invulnTicks < 10) {
                            this.invulnTicks = 10;
                        }
                    }
                }
            }
            ++n9;
        }
        // The spider cannot be stomped. Any contact outside invulnerability costs a life or ends
        // the run, as with a zombie hit.
        if (this.spiderSprite != null && this.spiderSprite.isVisible() && this.playerSprite.isVisible() && this.playerSprite.collidesWith(this.spiderSprite, true) && this.invulnTicks == 0) {
            if (this.lives <= 1) {
                this.lives = 0;
                if (this.tryUseContinue()) {
                    this.offeringContinue = true;
                    this.stopMusic();
                }
                else {
                    this.killPlayer();
                }
            }
            else {
                --this.lives;
                this.midlet.vibrate(300);
                if (this.invulnTicks < 10) {
                    this.invulnTicks = 10;
                }
            }
        }
        // tickReady is consumed once per tick, so every animation above advances at most one frame
        // per tick.
        if (this.tickReady > 0) {
            this.tickReady = 0;
            this.frameCounter = 0;
        }
    }
}

/*
 * Runs the game's jobs as tests against one GameScreen that Phone.start boots once and every test
 * shares, so each test first brings the game to a known screen, mostly through Phone.toMenu or
 * Phone.openRow, and many end there again. Tests drive the game the way the phone would, with
 * Phone.press and Phone.tap, and reach private fields through Phone.get and Phone.set. Tests that
 * run on the live game loop wait with Phone.await. Phone.heldRound instead pauses the loop and
 * calls update by hand, so each tick's result can be checked exactly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.function.IntUnaryOperator;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.Test;

/** The game's jobs and the rules they rest on, on one running EMidlet. */
public class GameTest {

    static GameScreen game;
    /**
     * Captured before any test moves the screen, so the start-state check holds whichever order
     * JUnit runs the tests in.
     */
    static int stateAtStart;

    @BeforeClass
    public static void startMidlet() {
        // Phone.start only boots the emulator on its first call in this JVM, so every test sees
        // this same GameScreen.
        game = Phone.start();
        stateAtStart = game.state;
    }

    // Jobs 1 and 2: the start opens the language menu; a language leads to the main menu.
    @Test
    public void startOpensTheLanguageMenuAndALanguageLeadsToTheMainMenu() {
        assertEquals(11, stateAtStart);
        assertEquals(6, Phone.get("langCount"));
        game.state = 11;
        // From row 0, LEFT moves to row 1 and switches the texts at once, before FIRE confirms the
        // choice.
        Phone.set("langSelected", 0);
        Phone.press(Phone.LEFT);
        assertEquals("Spielen", GameBase.texts[0]);
        Phone.press(Phone.FIRE);
        // FIRE leads to state 5; the game loop then moves on by itself through 7 to the main menu
        // at 6, which the two awaits follow.
        assertEquals(5, game.state);
        Phone.await(() -> game.state == 7);
        Phone.await(() -> game.state == 6);
        assertEquals("Spielen", GameBase.texts[0]);
        game.state = 11;
        // langSelected is still 1 here, so RIGHT steps back to row 0 and FIRE confirms English.
        Phone.press(Phone.RIGHT, Phone.FIRE);
        assertEquals("Play", GameBase.texts[0]);
    }

    @Test
    public void languageMenuWrapsBothWays() {
        game.state = 11;
        Phone.set("langSelected", 0);
        // RIGHT lowers the row and wraps, so from 0 it lands on the last of the six rows, 5.
        Phone.press(Phone.RIGHT);
        assertEquals(5, Phone.get("langSelected"));
        assertEquals("Gioca", GameBase.texts[0]);
        Phone.press(Phone.LEFT);
        assertEquals(0, Phone.get("langSelected"));
        assertEquals("Play", GameBase.texts[0]);
        // Leaves English chosen and waits for the main menu, as the previous test does.
        Phone.press(Phone.FIRE);
        Phone.await(() -> game.state == 6);
    }

    // Job 3: the main menu's rows open their screens and wrap.
    @Test
    public void mainMenuRowsOpenTheirStatesAndWrap() {
        Phone.toMenu();
        Phone.set("menuIndex", 4);
        // LEFT raises menuIndex and wraps after the last row, so 4 goes to 0; RIGHT wraps the
        // other way.
        Phone.press(Phone.LEFT);
        assertEquals(0, Phone.get("menuIndex"));
        Phone.press(Phone.RIGHT);
        assertEquals(4, Phone.get("menuIndex"));
        // Key code 52 moves like LEFT, 0 to 0 only by wrapping from 4 here, and 54 moves like
        // RIGHT: 0 to 4 to 3.
        Phone.press(52);
        assertEquals(0, Phone.get("menuIndex"));
        Phone.press(54, 54);
        assertEquals(3, Phone.get("menuIndex"));
        for (int row = 0; row < 4; row++) {
            Phone.openRow(row);
            Phone.press(Phone.HASH);
            assertEquals(6, game.state);
        }
        // Opening the select row must clear a pending reset left over from an earlier round.
        game.needsReset = true;
        Phone.openRow(0);
        assertFalse(game.needsReset);
        Phone.toMenu();
        Phone.set("menuIndex", 1);
        // Key 53 opens the highlighted row as FIRE does, here row 1.
        Phone.press(53);
        assertEquals(1, game.state);
    }

    // Job 4: Help and About scroll with 4 and 6 and go back with FIRE, 5 or '#'.
    @Test
    public void helpAndAboutScrollAndGoBack() {
        int[] backKeys = { Phone.FIRE, 53, Phone.HASH };
        // Takes screen 1 and then 3, which are the Help and About rows of the main menu.
        for (int screen = 1; screen <= 3; screen += 2) {
            for (int back : backKeys) {
                Phone.openRow(screen);
                // Until this screen has painted, lines and lineCount still hold the last screen's.
                String text = GameBase.texts[screen == 1 ? 20 : 11];
                // Waits until the shown lines start this screen's text and there are more lines
                // than fit, because scrolling cannot move otherwise.
                Phone.await(() -> Phone.get("lines") != null && text.startsWith(((String[]) Phone.get("lines"))[0])
                        && (Integer) Phone.get("lineCount") > (Integer) Phone.get("visibleLines"));
                // Each 52 scrolls down one line and each 54 scrolls up one.
                Phone.press(52, 52);
                assertEquals(2, Phone.get("scrollOffset"));
                Phone.press(54);
                assertEquals(1, Phone.get("scrollOffset"));
                // Forty presses scroll past any end, and the offset stops at lineCount minus
                // visibleLines; with 30 lines and 12 visible it would stop at 18.
                for (int i = 0; i < 40; i++) {
                    Phone.press(52);
                }
                assertEquals((Integer) Phone.get("lineCount") - (Integer) Phone.get("visibleLines"), Phone.get("scrollOffset"));
                Phone.press(back);
                assertEquals(6, game.state);
            }
        }
    }

    // Job 5: UP and 2 lower, DOWN and 8 raise the volume from 0 to 5; 0 turns sound off.
    @Test
    public void soundVolumeStopsAtItsEndsAndZeroTurnsSoundOff() {
        Phone.openRow(2);
        game.volume = 5;
        // DOWN at the top volume of 5 leaves it at 5.
        Phone.press(Phone.DOWN);
        assertEquals(5, game.volume);
        // Four lowering presses, UP and 2 alternately, take 5 to 1; sound only turns off when one
        // more press reaches 0.
        Phone.press(Phone.UP, 50, Phone.UP, 50);
        assertEquals(1, game.volume);
        assertEquals(true, Phone.get("soundOn"));
        Phone.press(Phone.UP, 50);
        assertEquals(0, game.volume);
        assertEquals(false, Phone.get("soundOn"));
        Phone.press(56);
        assertEquals(1, game.volume);
        assertEquals(true, Phone.get("soundOn"));
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertEquals(5, game.volume);
        Phone.press(Phone.FIRE);
        assertEquals(6, game.state);
    }

    // Job 7: the select screen picks, buys what is locked and starts.
    @Test
    public void selectBuysTheLockedChoiceAndStarts() {
        // With character and gun 0 owned, LEFT picks character 1, which is locked.
        openSelect(0, 0, 600);
        Phone.press(Phone.LEFT);
        assertEquals(1, Phone.get("selectedCharacter"));
        Phone.press(Phone.DOWN);
        assertEquals(0, game.selectedTab);
        // FIRE buys the locked character and starts the round: 600 coins less its price of 500
        // leaves 100.
        Phone.press(Phone.FIRE);
        assertEquals(8, game.state);
        assertEquals(100, game.coins);
        assertEquals(1, Phone.get("characterUpgrade"));
        Phone.toMenu();
        // openSelect is not called here, so the character bought above stays owned.
        Phone.openRow(0);
        Phone.press(Phone.DOWN);
        assertEquals(1, game.selectedTab);
        Phone.press(Phone.RIGHT);
        assertEquals(1, Phone.get("selectedGun"));
        Phone.press(Phone.UP);
        assertEquals(1, game.selectedTab);
        // Only the gun is unowned now, and 100 coins do not cover it, so the game shows a message,
        // stays on the select screen and charges nothing.
        Phone.press(Phone.FIRE);
        assertEquals(0, game.state);
        assertEquals(true, Phone.get("messageShown"));
        assertEquals(100, game.coins);
        Phone.press(Phone.HASH);
        assertEquals(6, game.state);
    }

    /** Opens the select screen with nothing bought, the given choices and coins. */
    private static void openSelect(int character, int gun, int coins) {
        // Opens the screen first so the fields set below are the ones the select screen shows.
        Phone.openRow(0);
        Phone.set("characterUpgrade", 0);
        Phone.set("gunUpgrade", 0);
        Phone.set("selectedCharacter", character);
        Phone.set("selectedGun", gun);
        Phone.set("messageShown", false);
        game.coins = coins;
    }

    @Test
    public void buyingBothChargesTheSumAndIsSaved() {
        openSelect(1, 1, 1499);
        // Buying both costs 1500, the 500 character and a 1000 gun, so 1499 fails and 1501 leaves
        // 1 coin.
        Phone.press(Phone.FIRE);
        assertEquals(true, Phone.get("messageShown"));
        assertEquals(0, Phone.get("characterUpgrade"));
        game.coins = 1501;
        Phone.press(Phone.FIRE);
        assertEquals(8, game.state);
        assertEquals(1, game.coins);
        // Opens the same record store name the game saves to.
        ScoreStore store = new ScoreStore();
        store.openStore("BestScoreRecord");
        Vector records = store.readRecords();
        store.closeStore();
        // Coins and both upgrades are all 1 here, so the three records after the first read "1"
        // whichever value each one holds.
        assertEquals("1", records.elementAt(1));
        assertEquals("1", records.elementAt(2));
        assertEquals("1", records.elementAt(3));
        Phone.toMenu();
    }

    // Job 8: a round runs, scores and collects coins.
    @Test
    public void aRoundRunsScoresAndCollectsCoins() {
        // Runs on the live timer, so the check waits for the score to reach 5 and for a coin to be
        // collected.
        Phone.play();
        int coins = game.coins;
        Phone.await(() -> game.score >= 5 && game.coins > coins);
        assertEquals(8, game.state);
        Phone.toMenu();
    }

    @Test
    public void aJumpRisesFiftyPixelsAndComesBack() {
        Phone.heldRound();
        int ground = game.playerSprite.getY();
        // RIGHT makes the player jump while playing.
        game.onAction(Phone.RIGHT);
        int top = ground;
        // Ticks until neither jumping nor falling, keeping the smallest y reached.
        do {
            game.update();
            top = Math.min(top, game.playerSprite.getY());
        } while ((Boolean) Phone.get("jumping") || (Boolean) Phone.get("falling"));
        // The peak lands 50 to 61 pixels above ground; with the ground at y 200 the top must fall
        // within 139 to 150.
        assertTrue(top <= ground - 50 && top > ground - 50 - 12);
        assertEquals(ground, game.playerSprite.getY());
        Phone.toMenu();
    }

    @Test
    public void fireUsesTheFirstFreeOfThreeBullets() {
        Phone.heldRound();
        Sprite[] bullets = (Sprite[]) Phone.get("bulletSprites");
        // Key 53 and FIRE both shoot, so these three presses fill all three bullets.
        game.onAction(53);
        game.onAction(Phone.FIRE);
        game.onAction(53);
        assertTrue(bullets[0].isVisible() && bullets[1].isVisible() && bullets[2].isVisible());
        bullets[1].setPosition(100, 0);
        // With no bullet free, FIRE moves none, so bullet 1 keeps the x of 100 set above.
        game.onAction(Phone.FIRE);
        assertEquals(100, bullets[1].getX());
        bullets[1].setVisible(false);
        // Hiding bullet 1 frees it, and being the first free one it is fired from the player's x
        // plus one bullet width.
        game.onAction(Phone.FIRE);
        assertTrue(bullets[1].isVisible());
        assertEquals(game.playerSprite.getX() + bullets[1].getWidth(), bullets[1].getX());
        Phone.toMenu();
    }

    @Test
    public void aGapUnderThePlayerEndsTheRun() {
        Phone.heldRound();
        // No coins means no continue offer, so a death goes straight to the reset pause.
        game.coins = 0;
        game.update();
        assertFalse(game.needsReset);
        for (Sprite block : (Sprite[]) Phone.get("blockSprites")) {
            block.setVisible(false);
        }
        // With every block hidden the player stands over a gap, and one tick ends the run and
        // starts pauseTicks at 1.
        game.update();
        assertTrue(game.needsReset);
        assertEquals(1, Phone.get("pauseTicks"));
        Phone.toMenu();
    }

    @Test
    public void aZombieHitCostsALifeAndLandingOnOneKillsItForACoin() {
        Phone.heldRound();
        Sprite zombie = ((Sprite[]) Phone.get("zombieSprites"))[0];
        int coins = game.coins;
        zombie.setVisible(true);
        zombie.setFrame(0);
        // A zombie 10 pixels right at the player's height hits, taking lives to 1 and giving 10
        // ticks of invulnerability.
        zombie.setPosition(game.playerSprite.getX() + 10, game.playerSprite.getY());
        game.update();
        assertEquals(1, game.lives);
        assertEquals(10, Phone.get("invulnTicks"));
        assertTrue(zombie.isVisible());
        // Invulnerability is cleared so the second contact, with the zombie 30 pixels lower,
        // counts as landing on it and not as a hit.
        Phone.set("invulnTicks", 0);
        zombie.setPosition(game.playerSprite.getX() + 10, game.playerSprite.getY() + 30);
        game.update();
        assertFalse(zombie.isVisible());
        assertEquals(coins + 1, game.coins);
        assertEquals(1, game.lives);
        Phone.toMenu();
    }

    @Test
    public void bulletsKillAZombieAndTheSpiderForACoinEach() {
        Phone.heldRound();
        Sprite[] bullets = (Sprite[]) Phone.get("bulletSprites");
        Sprite zombie = ((Sprite[]) Phone.get("zombieSprites"))[0];
        Sprite spider = (Sprite) Phone.get("spiderSprite");
        int coins = game.coins;
        // Two bullets at (100, 140) overlap a zombie and a spider at (110, 130), so one tick
        // removes all four and pays one coin for each kill.
        for (int i = 0; i < 2; i++) {
            bullets[i].setVisible(true);
            bullets[i].setPosition(100, 140);
        }
        zombie.setVisible(true);
        zombie.setPosition(110, 130);
        spider.setVisible(true);
        spider.setPosition(110, 130);
        game.update();
        assertFalse(zombie.isVisible() || spider.isVisible() || bullets[0].isVisible() || bullets[1].isVisible());
        assertEquals(coins + 2, game.coins);
        Phone.toMenu();
    }

    @Test
    public void aHeartComesEveryThousandTicksWhileALifeIsMissing() {
        Phone.heldRound();
        Sprite heart = (Sprite) Phone.get("lifePickupSprite");
        // At tickCount 999 the next update is the thousandth tick, but no heart comes while no
        // life is missing.
        Phone.set("tickCount", 999);
        game.update();
        assertFalse(heart.isVisible());
        Phone.set("tickCount", 999);
        game.lives = 1;
        game.update();
        assertTrue(heart.isVisible());
        // Placing the heart 10 pixels below the player makes the next tick collect it, restoring
        // the second life.
        heart.setPosition(game.playerSprite.getX(), game.playerSprite.getY() + 10);
        game.update();
        assertEquals(2, game.lives);
        assertFalse(heart.isVisible());
        Phone.toMenu();
    }

    @Test
    public void speedStepsUpAtScores100And200() {
        Phone.heldRound();
        // drawGame sets scrollSpeed from the score; at the four scores checked it matches 11 plus
        // the score divided by 100.
        int[] scores = { 99, 100, 199, 200 };
        int[] speeds = { 11, 12, 12, 13 };
        for (int i = 0; i < scores.length; i++) {
            game.score = scores[i];
            game.drawGame(Image.createImage(240, 320).getGraphics());
            assertEquals(speeds[i], Phone.get("scrollSpeed"));
        }
        Phone.toMenu();
    }

    // Job 9: '*' pauses and resumes, '#' leaves for the menu.
    @Test
    public void starPausesAndResumesAndHashLeavesForTheMenu() {
        Phone.play();
        Phone.press(Phone.STAR);
        // Pausing with '*' drops the timer, and resuming makes a new one; the rising score shows
        // the loop runs again.
        assertTrue(game.paused);
        assertNull(game.timer);
        int score = game.score;
        Phone.press(Phone.STAR);
        assertFalse(game.paused);
        assertNotNull(game.timer);
        Phone.await(() -> game.score > score);
        Phone.press(Phone.HASH);
        assertEquals(6, game.state);
        assertNull(game.timer);
    }

    // Job 10: a death pauses the round; FIRE after ten paused frames starts it again.
    @Test
    public void fireRetriesOnlyAfterTenPausedFrames() {
        game.coins = 0;
        Phone.play();
        // With no coins the death comes with no offer; FIRE is ignored until more than ten paused
        // frames have passed.
        Phone.await(() -> game.needsReset);
        Phone.press(Phone.FIRE);
        assertTrue(game.needsReset);
        Phone.await(() -> (Integer) Phone.get("pauseTicks") > 10);
        Phone.press(Phone.FIRE);
        assertFalse(game.needsReset);
        assertEquals(0, game.score);
        Phone.await(() -> game.score > 0);
        Phone.toMenu();
    }

    // Job 11: with coins, a death offers a continue; '#' pays and play goes on.
    @Test
    public void hashPaysForTheContinueAndPlayGoesOn() {
        Phone.set("started", false);
        game.coins = 50;
        Phone.play();
        Phone.await(() -> game.offeringContinue);
        int coins = game.coins;
        Phone.press(Phone.HASH);
        assertFalse(game.offeringContinue);
        assertEquals(coins - 50, game.coins);
        // Paying for the continue gives 20 ticks of invulnerability, twice the 10 of a zombie hit.
        assertEquals(20, Phone.get("invulnTicks"));
        int score = game.score;
        Phone.await(() -> game.score > score);
        Phone.toMenu();
    }

    @Test
    public void continueCostsFiftyThenAHundredAndComesOnceARound() {
        Phone.set("started", false);
        Phone.heldRound();
        assertEquals(50, Phone.get("continueCost"));
        // 49 coins are one short of the 50 cost, so the death resets the round with no offer.
        game.coins = 49;
        dropIntoAGap();
        assertFalse(game.offeringContinue);
        assertTrue(game.needsReset);

        Phone.heldRound();
        game.coins = 250;
        dropIntoAGap();
        assertTrue(game.offeringContinue);
        Phone.press(Phone.HASH);
        assertEquals(200, game.coins);
        // One tick after paying, invulnerability is cleared so the second gap in the same round
        // ends it, with no second offer despite 200 coins.
        game.update();
        Phone.set("invulnTicks", 0);
        dropIntoAGap();
        assertFalse(game.offeringContinue);
        assertTrue(game.needsReset);

        Phone.heldRound();
        // The next round's continue costs 100.
        assertEquals(100, Phone.get("continueCost"));
        Phone.toMenu();
    }

    @Test
    public void decliningShowsGameOverAndANewGameThenPlays() {
        Phone.heldRound();
        game.coins = 500;
        dropIntoAGap();
        assertTrue(game.offeringContinue);
        // paused and pressed are cleared so '*' declines the offer: the game ends and no coins are
        // taken.
        game.paused = false;
        game.pressed = false;
        Phone.press(Phone.STAR);
        assertTrue(game.finished);
        assertFalse(game.offeringContinue);
        assertEquals(500, game.coins);
        Phone.press(Phone.HASH);
        assertEquals(6, game.state);
        // A new round from the select screen clears finished and plays again.
        Phone.play();
        assertFalse(game.finished);
        Phone.await(() -> game.score > 0);
        Phone.toMenu();
    }

    /**
     * Hides every block and runs one tick, so the player falls into a gap wherever they stand.
     */
    private static void dropIntoAGap() {
        for (Sprite block : (Sprite[]) Phone.get("blockSprites")) {
            block.setVisible(false);
        }
        game.update();
    }

    // Job 12: best score, coins and upgrades are saved and loaded.
    @Test
    public void progressIsSavedAndLoadedAndALowerScoreKeepsTheBest() {
        Phone.toMenu();
        // Saves a best of 1000000, 321 coins and one upgrade, then sets other values so the load
        // must restore each one.
        game.score = 1000000;
        game.coins = 321;
        Phone.set("characterUpgrade", 1);
        Phone.set("gunUpgrade", 0);
        game.saveBestScore();
        game.score = 5;
        game.highScore = 0;
        game.coins = 0;
        Phone.set("characterUpgrade", 0);
        game.loadBestScore();
        assertEquals(4, game.list.size());
        assertEquals(1000000, game.highScore);
        assertEquals(321, game.coins);
        assertEquals(1, Phone.get("characterUpgrade"));
        assertEquals(0, Phone.get("gunUpgrade"));
        game.highScore = 0;
        // Saving again with a highScore of 0 and a score of 5 keeps the stored best of 1000000, as
        // the reload shows.
        game.saveBestScore();
        game.highScore = 0;
        game.loadBestScore();
        assertEquals(1000000, game.highScore);
    }

    // Job 14: taps do what the keys do, screen by screen.
    @Test
    public void tapsChooseALanguageAndMenuRowsAndWorkHelpAndSound() {
        // On the 240x320 screen the language rows are drawn as columns 26 wide, English's
        // centred at x = 165 and Deutsch's at x = 139; a tap there chooses that row. A tap on
        // the middle of a drawn main menu row, a quarter turn from where it is painted, opens it.
        int rowHeight = (Integer) Phone.get("rowHeight");
        int menuTop = (Integer) Phone.get("menuTop");
        // Maps row i to the x a tap needs; with menuTop 100, rowHeight 30 and a 16-pixel font, row
        // 1 gives 240 minus 137, which is 103.
        IntUnaryOperator drawnRow = i -> 240 - (menuTop + (rowHeight - 1) * i + game.font.getHeight() / 2);
        game.state = 11;
        Phone.tap(139, 180);
        assertEquals(5, game.state);
        assertEquals("Spielen", GameBase.texts[0]);
        game.state = 11;
        Phone.tap(165, 180);
        assertEquals("Play", GameBase.texts[0]);
        Phone.await(() -> game.state == 6);
        Phone.tap(drawnRow.applyAsInt(1), 200);
        assertEquals(1, game.state);
        Phone.await(() -> (Integer) Phone.get("lineCount") > (Integer) Phone.get("visibleLines"));
        // A tap at y 160 scrolls one line; a tap at the bottom left goes back to the menu.
        Phone.tap(20, 160);
        assertEquals(1, Phone.get("scrollOffset"));
        Phone.tap(20, 300);
        assertEquals(6, game.state);
        Phone.tap(drawnRow.applyAsInt(2), 200);
        assertEquals(2, game.state);
        game.volume = 3;
        // On the sound screen a tap near the top lowers the volume and one near the bottom raises
        // it.
        Phone.tap(118, 60);
        assertEquals(2, game.volume);
        Phone.tap(118, 280);
        assertEquals(3, game.volume);
        Phone.tap(20, 300);
        assertEquals(6, game.state);
        Phone.tap(drawnRow.applyAsInt(0), 200);
        assertEquals(0, game.state);
    }

    @Test
    public void tapsPickAndStartOnTheSelectScreen() {
        openSelect(0, 0, 0);
        game.selectedTab = 0;
        // Each tap at (180, 80) switches the character, 0 to 1 and back to 0.
        Phone.tap(180, 80);
        assertEquals(1, Phone.get("selectedCharacter"));
        Phone.tap(180, 80);
        assertEquals(0, Phone.get("selectedCharacter"));
        Phone.tap(120, 310);
        assertEquals(1, game.selectedTab);
        Phone.tap(150, 212);
        assertEquals(1, Phone.get("selectedGun"));
        // The second tap returns the gun to 0, so with both choices owned the start needs no
        // coins.
        Phone.tap(150, 212);
        Phone.tap(120, 10);
        assertEquals(0, game.selectedTab);
        Phone.tap(40, 180);
        assertEquals(8, game.state);
        Phone.toMenu();
    }

    @Test
    public void tapsPauseResumeJumpShootAndLeavePlay() {
        Phone.play();
        // A tap at the top right pauses and marks pressed; one at the top left resumes, and the
        // next jumps.
        Phone.tap(160, 20);
        assertTrue(game.paused && game.pressed);
        Phone.tap(20, 20);
        assertFalse(game.paused || game.pressed);
        Phone.tap(20, 20);
        assertTrue((Boolean) Phone.get("jumping"));
        Sprite[] bullets = (Sprite[]) Phone.get("bulletSprites");
        for (Sprite bullet : bullets) {
            bullet.setVisible(false);
        }
        // With every bullet hidden, a tap in the middle fires the first one.
        Phone.tap(120, 160);
        assertTrue(bullets[0].isVisible());
        Phone.tap(20, 290);
        assertEquals(6, game.state);
    }

    @Test
    public void tapsAnswerTheContinueOfferAndTheDeathPause() {
        Phone.heldRound();
        game.coins = 500;
        dropIntoAGap();
        // During the offer a bottom-left tap pays the continue and a top-left tap declines it.
        Phone.tap(20, 290);
        assertFalse(game.offeringContinue);
        assertEquals(500 - (Integer) Phone.get("continueCost"), game.coins);
        Phone.heldRound();
        game.coins = 500;
        dropIntoAGap();
        Phone.tap(20, 20);
        assertTrue(game.finished);
        assertEquals(500, game.coins);
        Phone.heldRound();
        game.coins = 0;
        dropIntoAGap();
        // With pauseTicks past 10, a tap in the middle retries as FIRE does.
        Phone.set("pauseTicks", 11);
        Phone.tap(120, 160);
        assertFalse(game.needsReset);
        Phone.toMenu();
    }
}

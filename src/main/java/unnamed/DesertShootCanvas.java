/*
 * Runs a vertically scrolling shooter on a fixed 320×240 back buffer. The run method executes on
 * the canvas's own thread and steps a screen state machine keyed by screenMode; each screen draws
 * into backBuffer, and paint copies that buffer to the display. The key callbacks only set boolean
 * flags, which the screens poll and clear, so input and game logic meet through shared fields
 * rather than calls. Play goes through updateGame, which spawns enemies from the TileMap, moves
 * fixed-size Sprite pools, resolves collisions and draws the HUD, and resetGame and loadLevel must
 * run first to rebuild those pools and images. Progress, the two-step SMS dialog counters and its
 * flags persist in two DataStore records, read by loadRecords and written by saveRecords and
 * saveSecondRecord.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import com.bluetooth.api.storage.DataStore;
import com.bluetooth.connector.ConnectionNotFoundException;
import com.bluetooth.display.Canvas;
import com.bluetooth.midp.display.Graphics;
import com.bluetooth.midp.display.Image;
import javax.microedition.enhance.MIDPHelper;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Implements Runnable so the constructor can start one game thread on this object. That thread
 * alone advances screens and draws into backBuffer, while the Canvas callbacks onKeyPressed,
 * onKeyReleased, onHide and paint only exchange flags and the finished buffer with it.
 */
public final class DesertShootCanvas extends Canvas implements Runnable {
    /**
     * Logical screen size in hundredths of a pixel, set once in the constructor to 32000 by 24000.
     * Dividing by 100 gives the 320×240 pixel buffer, and dividing by 200 gives its centre,
     * 160,120, which most screens use to place text.
     */
    private static int viewWidth = 0;
    private static int viewHeight = 0;
    /**
     * View of the SMS dialog shared by drawDialog and the screens 66 and 67: 0 shows the prompt, 1
     * the text after a successful send or a finished step, and 2 the failure text.
     */
    private static int dialogState = 0;

    /**
     * Which of the two send steps is active, 0 or 1. It indexes promptTexts, sendCounts and
     * sendLimits, and drawDialog picks its texts by it.
     */
    private static int payIndex = 0;
    /**
     * Two prompt texts, one per payIndex, which wrapText breaks into dialogLines for drawDialog to
     * show in the prompt view.
     */
    private static final String[] promptTexts = {
            "\u5f00\u542f\u6240\u6709\u5267\u60c5\uff0c\u4eab\u53d7\u8352\u91ce\u6fc0\u6218\u3002\n\u5c0a\u656c\u7684\u7528\u6237\uff0c\u70b9\u51fb\u4e0b\u4e00\u6b65\u5373\u540c\u610f\u54111065800000000001\u53d1\u9001\u77ed\u4fe1\u4ee5\u786e\u8ba4\u8d2d\u4e70\u3010\u5f00\u542f\u5267\u60c5\u3011\uff0c\u8d39\u7528\u30104\u5143\u3011"
                    + "\u5ba2\u670d\uff1a4000000000",
            "\u518d\u6b21\u70b9\u51fb\u4e0b\u4e00\u6b65\u5373\u540c\u610f\u54111065800000000002\u53d1\u9001\u77ed\u4fe1\u4ee5\u5b8c\u6210\u652f\u4ed8\u3010\u5f00\u542f\u5267\u60c5\u3011,\u8d39\u7528\u30104\u5143\u3011"
                    + "\u5ba2\u670d\uff1a4000000000" };
    /**
     * Per-step send counts, persisted as 14 ints in the ww2 record. The dialog code reads and
     * writes only the entries for payIndex 0 and 1.
     */
    private static int sendCounts[] = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0 };
    /**
     * A step counts as done once its sendCounts entry reaches this limit. Every limit is 1, so one
     * successful send completes a step and the dialog then shows the done view instead of the
     * prompt.
     */
    private static final int[] sendLimits = new int[] { 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1 };

    /**
     * Fixed pixel advance per character used by wrapText. Twice this value is the side margin for
     * the dialog text: 320 - 2 × 19 = 282 px of line width.
     */
    private static int charWidth = 19;
    /**
     * Set by onHide and cleared by key 5 or select in onKeyPressed. While it is set, paint draws
     * the pause screen instead of backBuffer, and run flags the in-game menu if play was on
     * screen.
     */
    private static boolean paused = false;
    /**
     * Records whether sound was on when onHide fired, so resuming turns music back on only if it
     * had been playing before the pause.
     */
    private static boolean musicWasOnBeforePause = false;

    /**
     * The bomb sprite. There is a single instance, so only one bomb effect is on screen at a time;
     * spawnTrump does nothing while it is still visible.
     */
    private Sprite trump;
    /**
     * True when the ww2 record says a game can be continued. It is set after game over and when
     * play is left through the in-game exit dialog, then saved.
     */
    private boolean hasSave;
    /**
     * Stored alone in the aaa2 record. Once set, the SMS dialog opens directly on the second step.
     */
    private boolean hasSecondSave;

    /**
     * MIDI player for the looping background music. Several places create it from the resource
     * when it is still null and then reuse it.
     */
    private Player musicPlayer;
    /**
     * Current level's map. Its collisionMap drives enemy spawning, and its frameCount and scrollX
     * decide when the boss appears.
     */
    private TileMap map;
    /**
     * The player ship. Besides position and velocity it carries lives, health, bombs, the bomb
     * frame counter and the fireLatched flag that updateGame and fireWeapon share.
     */
    private ItemState ship;
    private Image introImage1;
    private Image introImage2;
    private Image introImage3;
    private Image introImage4;
    private Image introImage5;
    private Image introImage6;
    private Image introImage7;
    private Image introImage8;
    private Image introImage9;
    private Image introImage10;
    /**
     * Cursor of the in-game menu on screen 3, kept between 0 and 3 for its four entries.
     */
    private int menuIndex;
    /**
     * Set when help is opened from the in-game menu, so that screen 9 returns to play instead of
     * the title.
     */
    private boolean goToHelp;
    /**
     * Image for the link and exit screens 15 and 17. It is loaded on demand and released when
     * screen 15 is left.
     */
    private Image lastImage;
    /**
     * Counts paint calls while paused to blink the resume hint, and wraps back to 0 after 999.
     */
    private int pauseTick;
    /**
     * Chooses what screen 2 loads: 0 loads only the player assets and goes on to weapon selection,
     * 1 loads everything and starts play directly.
     */
    private int startMode = 0;
    /**
     * Two captions on the weapon-select screen, drawn beside the two rows cut out of abilityImage.
     */
    private String[] weaponLabels = { "主炮威力", "必杀威力" };
    /**
     * Forty-step direction tables with values from -10 to 10, indexed together by boss kind 7.
     * Multiplied by 80 they give shot velocities of up to 800.
     */
    private final int[] cosTable = { 10, 10, 9, 8, 7, 6, 3, 2, 0, -2, -3, -6,
            -7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3, -2, 0, 2, 3, 6, 7,
            8, 9, 10, 10, 10, 9, 8, 7, 6, 3, 2 };
    private final int[] sinTable = { 0, -2, -3, -6, -7, -8, -9, -10, -10, -10,
            -9, -8, -7, -6, -3, -2, 0, 2, 3, 6, 7, 8, 9, 10, 10, 10, 9, 8, 7,
            6, 3, 2, 0, -2, -3, -6, -7, -8, -9, -10 };
    /**
     * Firing pattern passed to fireWeapon each frame. Weapon selection sets it to 5, 1 or 0
     * according to planeIndex.
     */
    private byte weaponType = 0;
    /**
     * Aircraft highlighted on the weapon-select screen, 0 to 2, wrapping at both ends.
     */
    private byte planeIndex = 0;
    /**
     * Frame count for the screens that run outside play, weapon select and level clear, where tick
     * does not advance.
     */
    private int frameCounter = 0;
    /**
     * Index of the ship image and of the bomb type. It also becomes the sprite type given to the
     * ship when it respawns.
     */
    private byte selectedWeapon = 0;
    /**
     * Cleared when a bomb removes the beam, so that fireWeapon spawns the beam segments again once
     * firing resumes.
     */
    private boolean shooting = false;
    /**
     * Chooses the alternate key table in both key handlers and the mirrored soft-key labels on
     * several screens.
     */
    private boolean softKeysSwapped = false;
    private boolean fireKeyHeld = false;
    /**
     * Latched input flags. Movement flags are set on key press and cleared on release; confirm,
     * select and cancel are also cleared by the screen that acts on them, so one press acts only
     * once.
     */
    private boolean moveUp = false;
    private boolean moveDown = false;
    private boolean moveRight = false;
    private boolean moveLeft = false;
    private boolean selectPressed = false;
    private boolean confirmPressed = false;
    private boolean cancelPressed = false;
    private boolean specialPressed = false;
    /**
     * Condition of the run loop; the loop ends once it is false.
     */
    private boolean running = true;
    /**
     * Whether screen 3 shows the in-game menu instead of advancing play. The title menu also reads
     * it to decide whether to offer its continue entry.
     */
    private boolean inGameMenu = false;
    private boolean soundOn = true;
    /**
     * Screen the run loop executes next: 0 sound prompt, 1 title, 2 start or load, 3 play, 5 enter
     * play, 6 level cleared, 7 all levels cleared, 8 about, 9 help, 10 weapon select, 11 game
     * over, 15 to 17 link and exit screens, 44 in-game exit, 66 and 67 SMS dialog.
     */
    private byte screenMode = 0;
    /**
     * Minimum number of milliseconds between two screen steps in run.
     */
    private byte frameDelay = 50;
    /**
     * Play frame counter, advanced only while updateGame runs. Enemy firing rates, turret shots,
     * the ship's animation and the side missiles all key off it.
     */
    private int tick = 0;
    /**
     * Shot power, raised in steps of 3 by pickups up to 9. It is 0 before the first game and 3 at
     * the start of play.
     */
    private int weaponLevel = 0;
    /**
     * Current level, 1 to 9. Levels 4 to 9 reuse the maps, backgrounds and bosses of levels 1 to
     * 3.
     */
    private byte level = 1;
    /**
     * Set when an enemy of kind 7, 8 or 9 dies. updateGame then runs the death sequence and ends
     * the level.
     */
    private boolean bossDying = false;
    private int bossDeathTimer = 0;
    /**
     * Drives pickup drops and the random enemy shots of kind 10 and patterns 3 and 10.
     */
    private Random random = new Random();
    /**
     * Null until resetGame allocates it. runTitleMenu and loadLevel release its entries, and
     * loadLevel fills them again.
     */
    private Image[] playerImages = null;

    /**
     * Fixed pools. Slots are reused by toggling visible, and every spawn takes the first slot that
     * is not visible, so a full pool simply drops the spawn.
     */
    private Sprite[] playerShots = new Sprite[100];
    private Image[] playerShotImages = null;
    /**
     * Fifty enemy slots, shared by ordinary enemies and bosses.
     */
    private Sprite[] enemies = new Sprite[50];
    private Image[] enemyImages = null;
    private Sprite[] enemyShots = new Sprite[50];
    private Image[] enemyShotImages = null;
    private Sprite[] detonations = new Sprite[50];
    private Image[] detonateImages = null;
    private Image[] trumpImages = null;
    private Sprite[] specialEffects = new Sprite[10];
    private Image[] specialImages = null;
    /**
     * Six pickup slots. A drop is skipped when all six are in use.
     */
    private Sprite[] pickups = new Sprite[6];
    private Image gunImage = null;
    private Image gameIcon = null;
    private Image bombIcon = null;
    private Image abilityImage = null;
    private Image selectImage = null;
    private Image titleImage = null;
    private Image menuImage = null;
    private Image arrowImage = null;
    /**
     * Wrapped lines of the current prompt, produced by wrapText and drawn by drawDialog in the
     * prompt view.
     */
    private String[] dialogLines = null;
    /**
     * Set from SmsSender.getInstance each time sendSms starts a send.
     */
    private SmsSender smsSession = null;
    /**
     * Address and content of the current send, copied from the pair for the active step just
     * before each send.
     */
    private String smsAddress = "10086";
    private String smsContent = "10086";
    private String firstSmsContent = "BILLING_CODE";
    private String firstSmsAddress = "1065800000000001";
    private String secondSmsContent = "BILLING_CODE";
    private String secondSmsAddress = "1065800000000002";
    /**
     * Passes of screen 67 left before the first step's done view moves on to the second step.
     */
    private int closeCountdown = 60;
    /**
     * Stays true unless loadRecords reads false. While it is false, startup goes to the SMS
     * screens (66) instead of the title, and completing the second step sets it back to true.
     */
    private boolean tutorialDone = true;
    /**
     * Loaded only when tutorialDone is false, and drawn by screen 66.
     */
    private Image supportImage;
    private Image soundIcon;
    /**
     * Used for platformRequest, notifyDestroyed and destroyApp on the link, exit and SMS screens.
     */
    private MID midlet;
    /**
     * Off-screen 320×240 image that every screen draws into through graphics; paint copies it to
     * the display.
     */
    private Image backBuffer;
    private Graphics graphics;

    protected DesertShootCanvas(MID midlet) {
        // Runs first so that tutorialDone is known before deciding whether the support image is
        // needed.
        this.loadRecords();

        if (!this.tutorialDone) {
            try {
                this.supportImage = Image.createImage("/kefu.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            this.soundIcon = Image.createImage("/Mobile/soundY.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.midlet = midlet;
        // World coordinates are kept in hundredths of a pixel.
        DesertShootCanvas.viewWidth = 32000;
        DesertShootCanvas.viewHeight = 24000;

        // 32000 / 100 by 24000 / 100 gives a 320×240 buffer.
        this.backBuffer = Image.createImage(viewWidth / 100, viewHeight / 100);
        // graphics is obtained before the game thread is started on the next line, because run
        // draws through it from its first step.
        this.graphics = backBuffer.getGraphics();
        (new Thread(this)).start();
    }

    /**
     * Reads both records back in exactly the order saveRecords and saveSecondRecord wrote them.
     * Any failure is swallowed and leaves the fields at their current values, and an empty store
     * reads nothing, so a first run keeps the initial defaults.
     */
    private void loadRecords() {
        try {
            // Record 1 of store ww2 holds 62 bytes: a boolean, four bytes (level, planeIndex,
            // selectedWeapon, weaponType), a boolean and 14 ints.
            DataStore store = DataStore.open("ww2", true);
            if (store.getNumRecords() > 0) {
                ByteArrayInputStream bytesIn = new ByteArrayInputStream(store
                        .getRecord(1));
                DataInputStream dataIn = new DataInputStream(bytesIn);
                this.hasSave = dataIn.readBoolean();
                this.level = dataIn.readByte();
                this.planeIndex = dataIn.readByte();
                this.selectedWeapon = dataIn.readByte();
                this.weaponType = dataIn.readByte();
                this.tutorialDone = dataIn.readBoolean();

                // Reads one int per sendCounts entry, so the array length must match the number of
                // ints that were written.
                for (int i = 0; i < sendCounts.length; ++i) {
                    sendCounts[i] = dataIn.readInt();
                }

                dataIn.close();
                bytesIn.close();
            }

            // The store is closed whether or not it held a record.
            store.close();
        } catch (Exception exc) {
            ;
        }

        try {
            // Separate store holding only hasSecondSave, so saveSecondRecord can write that flag
            // without rewriting the game record.
            DataStore store = DataStore.open("aaa2", true);
            if (store.getNumRecords() > 0) {
                ByteArrayInputStream bytesIn = new ByteArrayInputStream(store
                        .getRecord(1));
                DataInputStream dataIn = new DataInputStream(bytesIn);
                this.hasSecondSave = dataIn.readBoolean();
                dataIn.close();
                bytesIn.close();
            }

            store.close();
        } catch (Exception exc) {
            ;
        }

    }

    /**
     * Writes the record that loadRecords reads, and the field order here and there must stay
     * identical. The store's first record is overwritten when the store has any records; otherwise
     * one is added. Errors are swallowed, so a failed save leaves no trace.
     */
    private void saveRecords() {
        try {
            int i = 0;
            DataStore store = DataStore.open("ww2", true);
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(bytesOut);
            dataOut.writeBoolean(this.hasSave);
            dataOut.writeByte(this.level);
            dataOut.writeByte(this.planeIndex);
            dataOut.writeByte(this.selectedWeapon);
            dataOut.writeByte(this.weaponType);
            dataOut.writeBoolean(this.tutorialDone);

            // One int per sendCounts entry, 14 in all, after the six leading fields.
            for (; i < sendCounts.length; ++i) {
                dataOut.writeInt(sendCounts[i]);
            }

            byte[] bytes = bytesOut.toByteArray();
            if (store.getNumRecords() > 0) {
                store.setRecord(1, bytes, 0, bytes.length);
            } else {
                store.addRecord(bytes, 0, bytes.length);
            }

            dataOut.close();
            bytesOut.close();
            store.close();
        } catch (Exception exc) {
            ;
        }

    }

    /**
     * Uses the same overwrite-or-add scheme as saveRecords for the one-boolean aaa2 record.
     */
    private void saveSecondRecord() {
        try {
            DataStore store = DataStore.open("aaa2", true);
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(bytesOut);
            dataOut.writeBoolean(this.hasSecondSave);
            byte[] bytes = bytesOut.toByteArray();
            if (store.getNumRecords() > 0) {
                store.setRecord(1, bytes, 0, bytes.length);
            } else {
                store.addRecord(bytes, 0, bytes.length);
            }

            dataOut.close();
            bytesOut.close();
            store.close();
        } catch (Exception exc) {
            ;
        }

    }

    /**
     * Blocking loop of the weapon-select screen (10), redrawn every 100 ms. It fixes the weapon
     * from the highlighted aircraft and shows a live firing preview at weaponLevel 9. It returns
     * on confirm or select with startMode 1 and screenMode 2, or on cancel with screenMode 1.
     * loadLevel(1) must already have filled playerImages, playerShotImages, abilityImage and
     * selectImage.
     */
    private void runWeaponSelect() {
        while (true) {
            // Aircraft 0 fires pattern 5, aircraft 1 pattern 1 and aircraft 2 the beam (0).
            // selectedWeapon follows planeIndex, so the bomb type and the in-game ship image
            // follow it too.
            switch (this.planeIndex) {
            case 0:
                this.weaponType = 5;
                this.selectedWeapon = 0;
                break;
            case 1:
                this.weaponType = 1;
                this.selectedWeapon = 1;
                break;
            case 2:
                this.weaponType = 0;
                this.selectedWeapon = 2;
                break;
            default:
                break;
            }

            // Full power for the preview. Screen 10 drops it to 3 after this method returns.
            this.weaponLevel = 9;
            // The whole buffer is cleared to black and redrawn on every pass.
            this.graphics.setClip(0, 0, viewWidth / 100, viewHeight / 100);
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, viewWidth / 100, viewHeight / 100);
            // Selection frame behind the highlighted thumbnail. Thumbnails sit 50 px apart: x =
            // 160 - width / 4 - (1 - i) × 50, so i = 0, 1, 2 gives 110, 160 and 210 minus width /
            // 4, and the frame sits 3 px left of that.
            this.graphics.drawImage(this.selectImage, viewWidth / 200
                    - this.playerImages[2].getWidth() / 4 - (1 - this.planeIndex)
                    * 50 - 3, 170, 0);
            this.graphics.setColor(0);
            // Each label is drawn in black offset by 2 px, then in white at two adjacent x
            // positions, which gives shadowed, thickened text.
            this.graphics.drawString(this.weaponLabels[0], 12, 22, 0);
            this.graphics.drawString(this.weaponLabels[1], 12, 62, 0);
            this.graphics.setColor(255, 255, 255);
            this.graphics.drawString(this.weaponLabels[0], 10, 20, 0);
            this.graphics.drawString(this.weaponLabels[1], 10, 60, 0);
            this.graphics.setColor(255, 255, 255);
            this.graphics.drawString(this.weaponLabels[0], 11, 20, 0);
            this.graphics.drawString(this.weaponLabels[1], 11, 60, 0);
            // abilityImage is a column of 12 px rows, and the clip shows one row. Here the image
            // is shifted up by selectedWeapon rows, so row selectedWeapon appears at y = 40.
            this.graphics.setClip(20, 40, 51, 12);
            this.graphics.drawImage(this.abilityImage, 20, 40 - this.selectedWeapon * 12,
                    0);
            // Here the visible row is (80 - 56 - 12 × selectedWeapon) / 12 = 2 - selectedWeapon;
            // for example, weapon 0 shows row 2 and weapon 2 shows row 0.
            this.graphics.setClip(20, 80, 51, 12);
            this.graphics.drawImage(this.abilityImage, 20, this.selectedWeapon * 12 + 56,
                    0);
            // The preview ship is placed again on every pass, right of centre at 160 + width / 4
            // px and a third of the way down. Its width is half the image because the image holds
            // two frames.
            this.ship.setup(this.weaponType, viewWidth / 2 + this.playerImages[this.planeIndex].getWidth()
                    * 100 / 4, viewHeight / 3,
                    this.playerImages[this.planeIndex].getWidth() / 2,
                    this.playerImages[this.planeIndex].getHeight(), 0);
            // Alternates frames 0 and 1 on each 100 ms pass.
            this.ship.animFrame = (byte) (this.frameCounter % 2);
            // Fires and moves the preview shots as in play. updatePlayerShots uses frameCounter on
            // this screen because tick stands still outside play.
            this.fireWeapon(this.weaponType);
            this.updatePlayerShots();

            // Only the first two or three shot slots are drawn: two for the beam and three for the
            // other patterns. Aircraft 1 uses the next shot image; for example, weaponType 1 draws
            // with image 2.
            for (int i = 0; i < (this.weaponType == 0 ? 2 : 3); ++i) {
                this.playerShots[i].draw(this.graphics, this.playerShotImages[this.planeIndex == 1 ? this.weaponType + 1
                        : this.weaponType]);
            }

            this.ship.draw(this.graphics, this.playerImages[this.planeIndex]);

            // Thumbnails of the three aircraft, each clipped to the left half of its image, which
            // is its first frame.
            for (int i = 0; i < 3; ++i) {
                this.graphics.setClip(viewWidth / 200
                        - this.playerImages[i].getWidth() / 4 - (1 - i) * 50,
                        180, this.playerImages[i].getWidth() / 2,
                        this.playerImages[i].getHeight());
                this.graphics.drawImage(this.playerImages[i], viewWidth / 200
                        - this.playerImages[i].getWidth() / 4
                        - (1 - i) * 50, 180, 0);
            }

            this.graphics.setClip(0, 0, viewWidth / 100, viewHeight / 100);
            // Switching aircraft hides all shots and clears fireLatched, so the next pass fires
            // the new pattern from scratch.
            if (this.moveRight) {
                this.moveRight = false;
                this.ship.fireLatched = false;

                for (int i = 0; i < this.playerShots.length; ++i) {
                    this.playerShots[i].visible = false;
                }

                // Cycles 0 → 1 → 2 → 0.
                ++this.planeIndex;
                if (this.planeIndex > 2) {
                    this.planeIndex = 0;
                }
            } else if (this.moveLeft) {
                this.moveLeft = false;
                this.ship.fireLatched = false;

                for (int i = 0; i < this.playerShots.length; ++i) {
                    this.playerShots[i].visible = false;
                }

                // Cycles 2 → 1 → 0 → 2.
                --this.planeIndex;
                if (this.planeIndex < 0) {
                    this.planeIndex = 2;
                }
            }

            this.graphics.setColor(0);
            // Left soft-key label in black 1 px down and right, then in white, giving a shadow;
            // the right label is drawn at the bottom-right corner.
            this.graphics.drawString("\u786e\u5b9a", 1, viewHeight / 100 - 22 + 1, 0);
            this.graphics.setColor(255, 255, 255);
            this.graphics.drawString("\u786e\u5b9a", 0, viewHeight / 100 - 22, 0);
            this.graphics.drawString("\u8fd4\u56de", viewWidth / 100, viewHeight / 100, Graphics.RIGHT | Graphics.BOTTOM);
            ++this.frameCounter;
            repaint();
            // Confirm or select hides the preview ship and shots, then goes to screen 2 with
            // startMode 1, which loads the level assets and starts play with the chosen weapon.
            if (this.confirmPressed || this.selectPressed) {
                this.confirmPressed = false;
                this.selectPressed = false;
                this.startMode = 1;
                this.screenMode = 2;
                this.ship.visible = false;
                this.ship.fireLatched = false;

                for (int i = 0; i < this.playerShots.length; ++i) {
                    this.playerShots[i].visible = false;
                }

                return;
            }

            this.graphics.drawString("\u8fd4\u56de", viewWidth / 100, viewHeight / 100, Graphics.RIGHT | Graphics.BOTTOM);
            // Cancel leaves the loop, and the line after it returns to the title.
            if (this.cancelPressed) {
                break;
            }

            try {
                Thread.sleep(100L);
            } catch (Exception exc) {
                ;
            }
        }

        this.screenMode = 1;
    }

    /**
     * Rebuilds every sprite pool with fresh Sprite objects and allocates empty image arrays of the
     * sizes loadLevel fills: 3 player, 9 shot, 11 enemy, 7 enemy-shot, 3 detonation, 3 bomb and 2
     * effect images. It writes to ship, so a ship must exist; screen 2 creates one just before
     * calling it. Until loadLevel runs, the image arrays hold only nulls.
     */
    private void resetGame() {
        // Full health, which is also the full 100 px of the health bar.
        this.ship.health = 100;
        this.bossDeathTimer = 0;

        int i;
        for (i = 0; i < this.specialEffects.length; ++i) {
            this.specialEffects[i] = null;
        }

        for (i = 0; i < this.enemies.length; ++i) {
            this.enemies[i] = null;
        }

        for (i = 0; i < this.playerShots.length; ++i) {
            this.playerShots[i] = null;
        }

        for (i = 0; i < this.enemyShots.length; ++i) {
            this.enemyShots[i] = null;
        }

        for (i = 0; i < this.detonations.length; ++i) {
            this.detonations[i] = null;
        }

        for (i = 0; i < this.pickups.length; ++i) {
            this.pickups[i] = null;
        }

        this.trump = null;
        this.playerShotImages = null;
        this.enemyImages = null;
        this.enemyShotImages = null;
        this.detonateImages = null;
        this.trumpImages = null;
        this.abilityImage = null;
        this.selectImage = null;
        this.specialImages = null;
        this.bossDying = false;
        // tick restarts at 0, so the firing and animation rhythms restart with the level.
        this.tick = 0;

        for (i = 0; i < enemies.length; ++i) {
            this.enemies[i] = new Sprite(this);
        }

        for (i = 0; i < playerShots.length; ++i) {
            this.playerShots[i] = new Sprite(this);
        }

        for (i = 0; i < enemyShots.length; ++i) {
            this.enemyShots[i] = new Sprite(this);
        }

        for (i = 0; i < detonations.length; ++i) {
            this.detonations[i] = new Sprite(this);
        }

        for (i = 0; i < pickups.length; ++i) {
            this.pickups[i] = new Sprite(this);
        }

        this.trump = new Sprite(this);

        for (i = 0; i < specialEffects.length; ++i) {
            this.specialEffects[i] = new Sprite(this);
        }

        this.playerImages = new Image[3];
        this.playerShotImages = new Image[9];
        this.enemyImages = new Image[11];
        this.enemyShotImages = new Image[7];
        this.detonateImages = new Image[3];
        this.trumpImages = new Image[3];
        this.specialImages = new Image[2];
        // Closes the in-game menu and clears the beam latch and the bomb flag, so play starts with
        // neither active.
        this.inGameMenu = false;
        this.ship.fireLatched = false;
        this.ship.bombActive = false;
    }

    /**
     * Advances and draws one frame of play into backBuffer, in this order: boss death sequence,
     * bomb effect, input, ship, spawns, enemy and shot movement, collisions, deaths, then drawing.
     * For enemies, ship and shots, health serves as hit points: it is lowered on hits and the
     * object dies at zero or below. For the ship it is also the width of the health bar.
     */
    private void updateGame() {
        int pickupKind;
        // Boss death sequence: large detonations appear at fixed screen points, for example frame
        // 5 at (40, 30) px and frame 10 at (200, 30) px.
        if (this.bossDying) {
            ++this.bossDeathTimer;
            switch (this.bossDeathTimer) {
            case 5:
                this.spawnDetonation(1, viewWidth / 8, viewHeight / 8);
                break;
            case 10:
                this.spawnDetonation(1, viewWidth / 8 * 5, viewHeight / 8);
                break;
            case 15:
                this.spawnDetonation(1, viewWidth / 8, viewHeight / 4);
                break;
            case 20:
                this.spawnDetonation(1, viewWidth / 8 * 5, viewHeight / 4);
            default:
                break;
            }

            // From the tenth frame after the boss died, the screen switches to 6, the
            // level-cleared screen.
            if (this.bossDeathTimer >= 10) {
                this.screenMode = 6;
            }
        }

        // The bomb sprite. timer counts its remaining life down and animFrame loops over 0..4.
        // Types 1 and 2 copy the ship's velocity each frame so they move with it; type 0 stays
        // where it was placed.
        switch (this.trump.type) {
        case 0:
            if (this.trump.visible) {
                --this.trump.timer;
                ++this.trump.animFrame;
                if (this.trump.animFrame >= 5) {
                    this.trump.animFrame = 0;
                }

                if (this.trump.timer < 0) {
                    this.trump.visible = false;
                }
            }
            break;
        case 1:
        case 2:
            if (this.trump.visible) {
                --this.trump.timer;
                ++this.trump.animFrame;
                if (this.trump.animFrame >= 5) {
                    this.trump.animFrame = 0;
                }

                if (this.trump.timer < 0) {
                    this.trump.visible = false;
                }

                this.trump.velocityX = this.ship.velocityX;
                this.trump.velocityY = this.ship.velocityY;
                this.trump.move();
            }
        default:
        }

        // The confirm key opens the in-game menu.
        if (this.confirmPressed) {
            this.confirmPressed = false;
            this.screenMode = 3;
            this.inGameMenu = true;
        }

        int x;
        int y;
        // While the ship has lives left, a hidden ship is respawned at the bottom, a
        // quarter of the way across, with full health of 100. At zero it keeps counting down each
        // frame, so the game-over screen comes ten frames after the last death.
        if (this.ship.lives > 0) {
            if (!this.ship.visible) {
                this.ship.setup(this.selectedWeapon, viewWidth / 4, viewHeight, this.playerImages[this.selectedWeapon].getWidth() / 2,
                        this.playerImages[this.selectedWeapon].getHeight(), 0);
                this.ship.health = 100;
            }
        } else {
            --this.ship.lives;
            if (this.ship.lives <= -10) {
                this.screenMode = 11;
            }
        }

        // Velocity is set fresh from the held direction keys every frame: ±400 in the hundredths
        // used for positions, and zero on any axis with no key held.
        if (this.ship.visible) {
            if (this.moveUp) {
                this.ship.velocityY = -400;
            } else if (this.moveDown) {
                this.ship.velocityY = 400;
            }

            if (this.moveLeft) {
                this.ship.velocityX = -400;
            } else if (this.moveRight) {
                this.ship.velocityX = 400;
            }

            // The ship's animation frame flips every 2 ticks.
            this.ship.animFrame = (byte) (this.tick / 2 % 2);
            if (!this.moveLeft && !this.moveRight) {
                this.ship.velocityX = 0;
            }

            if (!this.moveUp && !this.moveDown) {
                this.ship.velocityY = 0;
            }

            // Bomb: needs at least one bomb in stock. The effect lasts 15 frames, counted in
            // ship.bombFrames. On counts 3, 4 and 5, every visible enemy loses health by ship.type and
            // all enemy shots are removed. Example: type 0 deals 3 × 600 = 1800 in total.
            if (this.specialPressed && this.ship.bombs > 0) {
                this.specialPressed = false;
                this.ship.bombActive = true;
                if (this.ship.bombs > 0) {
                    --this.ship.bombs;
                }

                // Bomb type 0 is centred on the screen, using a frame half as wide as its image.
                // The other types are placed 28 px left of the ship and one image height above it.
                if (this.selectedWeapon == 0) {
                    this.spawnTrump(this.selectedWeapon, viewWidth / 2 - this.trumpImages[this.selectedWeapon].getWidth() * 25, viewHeight / 2 - this.trumpImages[this.selectedWeapon].getHeight() * 50);
                } else {
                    this.spawnTrump(this.selectedWeapon, this.ship.x - 2800, this.ship.y - this.trumpImages[this.selectedWeapon].getHeight() * 100);
                }

                this.ship.bombFrames = 0;
            }

            if (this.ship.bombActive) {
                ++this.ship.bombFrames;
                if (this.ship.bombFrames == 15) {
                    this.ship.bombActive = false;
                    this.ship.bombFrames = 0;
                }

                if (this.ship.bombFrames > 2 && this.ship.bombFrames < 6) {
                    for (x = 0; x < this.enemies.length; ++x) {
                        if (this.enemies[x].visible) {
                            switch (this.ship.type) {
                            case 0:
                                this.enemies[x].health -= 600;
                                break;
                            case 1:
                                this.enemies[x].health -= 300;
                                break;
                            case 2:
                                this.enemies[x].health -= 150;
                            default:
                                break;
                            }
                        }
                    }

                    for (x = 0; x < this.enemyShots.length; ++x) {
                        if (this.enemyShots[x].visible) {
                            this.enemyShots[x].visible = false;
                        }
                    }
                }
            }

            // Clamps the ship's top-left corner so the whole sprite stays inside the 320×240 view;
            // width and height are in pixels, hence the × 100.
            if (this.ship.y < 0) {
                this.ship.y = 0;
            }

            if (this.ship.y > viewHeight - this.ship.height * 100) {
                this.ship.y = (short)(viewHeight - this.ship.height * 100);
            }

            if (this.ship.x < 0) {
                this.ship.x = 0;
            }

            if (this.ship.x > viewWidth - this.ship.width * 100) {
                this.ship.x = (short)(viewWidth - this.ship.width * 100);
            }

            // No firing while a bomb is active.
            if (!this.ship.bombActive) {
                this.fireWeapon(this.weaponType);
                // weaponLevel / 3 is the divisor here, so this needs weaponLevel to be 3, 6 or 9.
                // Side missiles fire when tick / (weaponLevel / 3) is a multiple of 20: at level 3
                // every 20 ticks, and at level 9 on ticks 0, 1 and 2 of every 60.
                if (this.tick / (this.weaponLevel / 3) % 20 == 0) {
                    this.fireWeapon((byte) 6);
                }
            }

            this.ship.move();
        }

        // Shots are updated after the ship has moved, so the beam segments follow the ship's new
        // position.
        this.updatePlayerShots();
        // At the end of the map the level's boss appears.
        if (this.map.frameCount == 0 && this.map.scrollX == 0) {
            int slot;
            // Levels 1, 4 and 7 get boss kind 8 with 5000 health; 2, 5 and 8 get kind 7 with 8000;
            // 3, 6 and 9 get kind 9 with 10000.
            if (this.level == 1) {
                for (slot = 0; slot < this.enemies.length; ++slot) {
                    if (!this.enemies[slot].visible) {
                        this.enemies[slot].setup(8, viewWidth / 2 - this.enemyImages[8].getWidth() * 100 / 2, -5000, this.enemyImages[8].getWidth(), this.enemyImages[8].getHeight(), 0);
                        this.enemies[slot].health = 5000;
                        break;
                    }
                }
            } else if (this.level == 2) {
                for (slot = 0; slot < this.enemies.length; ++slot) {
                    if (!this.enemies[slot].visible) {
                        this.enemies[slot].setup(7, viewWidth / 2 - this.enemyImages[7].getWidth() * 100 / 2, -5000, this.enemyImages[7].getWidth(), this.enemyImages[7].getHeight(), 0);
                        this.enemies[slot].health = 8000;
                        break;
                    }
                }
            }  else if (this.level == 3) {
                for (slot = 0; slot < this.enemies.length; ++slot) {
                    if (!this.enemies[slot].visible) {
                        this.enemies[slot].setup(9, viewWidth / 2 - this.enemyImages[9].getWidth() * 100 / 2, -5000, this.enemyImages[9].getWidth(), this.enemyImages[9].getHeight(), 0);
                        this.enemies[slot].health = 10000;
                        break;
                    }
                }
            }

            if (this.level == 4) {
                for (slot = 0; slot < this.enemies.length; ++slot) {
                    if (!this.enemies[slot].visible) {
                        this.enemies[slot].setup(8, viewWidth / 2 - this.enemyImages[8].getWidth() * 100 / 2, -5000, this.enemyImages[8].getWidth(), this.enemyImages[8].getHeight(), 0);
                        this.enemies[slot].health = 5000;
                        break;
                    }
                }
            } else if (this.level == 5) {
                for (slot = 0; slot < this.enemies.length; ++slot) {
                    if (!this.enemies[slot].visible) {
                        this.enemies[slot].setup(7, viewWidth / 2 - this.enemyImages[7].getWidth() * 100 / 2, -5000, this.enemyImages[7].getWidth(), this.enemyImages[7].getHeight(), 0);
                        this.enemies[slot].health = 8000;
                        break;
                    }
                }
            }  else if (this.level == 6) {
                for (slot = 0; slot < this.enemies.length; ++slot) {
                    if (!this.enemies[slot].visible) {
                        this.enemies[slot].setup(9, viewWidth / 2 - this.enemyImages[9].getWidth() * 100 / 2, -5000, this.enemyImages[9].getWidth(), this.enemyImages[9].getHeight(), 0);
                        this.enemies[slot].health = 10000;
                        break;
                    }
                }
            }

            if (this.level == 7) {
                for (slot = 0; slot < this.enemies.length; ++slot) {
                    if (!this.enemies[slot].visible) {
                        this.enemies[slot].setup(8, viewWidth / 2 - this.enemyImages[8].getWidth() * 100 / 2, -5000, this.enemyImages[8].getWidth(), this.enemyImages[8].getHeight(), 0);
                        this.enemies[slot].health = 5000;
                        break;
                    }
                }
            } else if (this.level == 8) {
                for (slot = 0; slot < this.enemies.length; ++slot) {
                    if (!this.enemies[slot].visible) {
                        this.enemies[slot].setup(7, viewWidth / 2 - this.enemyImages[7].getWidth() * 100 / 2, -5000, this.enemyImages[7].getWidth(), this.enemyImages[7].getHeight(), 0);
                        this.enemies[slot].health = 8000;
                        break;
                    }
                }
            }  else if (this.level == 9) {
                for (slot = 0; slot < this.enemies.length; ++slot) {
                    if (!this.enemies[slot].visible) {
                        this.enemies[slot].setup(9, viewWidth / 2 - this.enemyImages[9].getWidth() * 100 / 2, -5000, this.enemyImages[9].getWidth(), this.enemyImages[9].getHeight(), 0);
                        this.enemies[slot].health = 10000;
                        break;
                    }
                }
            }
        }

        // Spawn the enemies of each map column that scrolled into view.
        int mapX;
        // frameCount walks down from its current value to |scrollX|, so each column is handled
        // once. The first index of collisionMap gives the horizontal slot: row y spawns at x = y ×
        // tileWidth px plus a per-kind offset, 30 px above the top. Codes 59 to 65 pick the enemy
        // kind and health; any other code leaves the slot unused.
        for (mapX = 0; this.map.frameCount >= Math.abs(this.map.scrollX); --this.map.frameCount) {
            for (y = 0; y < this.map.collisionMap.length; ++y) {
                // Only the first free slot is considered for each cell; the break below leaves
                // after it whether or not the code matched.
                for (x = 0; x < this.enemies.length; ++x) {
                    if (!this.enemies[x].visible) {
                        switch (this.map.collisionMap[y][this.map.frameCount]) {
                        case 59:
                            // Code 59 gives kind 0 with 150 health, 80 px right of its column;
                            // codes 61 and 62 both give kind 2 with 650.
                            this.enemies[x].setup(0, y * 100 * this.map.tileWidth + 8000, -3000, this.enemyImages[0].getWidth(), this.enemyImages[0].getHeight(), 0);
                            this.enemies[x].health = 150;
                            break;
                        case 60:
                            this.enemies[x].setup(1, y * 100 * this.map.tileWidth - 1000, -3000, this.enemyImages[1].getWidth(), this.enemyImages[1].getHeight(), 0);
                            this.enemies[x].health = 400;
                            break;
                        case 61:
                            this.enemies[x].setup(2, y * 100 * this.map.tileWidth, -3000, this.enemyImages[2].getWidth(), this.enemyImages[2].getHeight(), 0);
                            this.enemies[x].health = 650;
                            break;
                        case 62:
                            this.enemies[x].setup(2, y * 100 * this.map.tileWidth, -3000, this.enemyImages[2].getWidth(), this.enemyImages[2].getHeight(), 0);
                            this.enemies[x].health = 650;
                            break;
                        case 63:
                            // Kind 4 uses an eight-frame strip (image width / 8), one frame per
                            // facing, starting at frame 0.
                            this.enemies[x].setup(4, y * 100 * this.map.tileWidth + 3000, -3000, this.enemyImages[4].getWidth() / 8, this.enemyImages[4].getHeight(), 0);
                            this.enemies[x].animFrame = 0;
                            this.enemies[x].health = 400;
                            break;
                        case 64:
                            // Kinds 5 and 6 enter from beyond the right and left edges, with the
                            // row setting the height at y × 10 px, and start with a fixed diagonal
                            // velocity.
                            this.enemies[x].setup(5, viewWidth + 3000, y * 1000, this.enemyImages[5].getWidth() / 2, this.enemyImages[5].getHeight(), 0);
                            this.enemies[x].velocityX = -500;
                            this.enemies[x].velocityY = -200;
                            this.enemies[x].health = 750;
                            break;
                        case 65:
                            this.enemies[x].setup(6, -3000, y * 1000, this.enemyImages[6].getWidth() / 2, this.enemyImages[6].getHeight(), 0);
                            this.enemies[x].velocityX = 500;
                            this.enemies[x].velocityY = 200;
                            this.enemies[x].health = 750;
                        default:
                            break;
                        }

                        break;
                    }
                }
            }
        }

        // Per-kind movement and firing. timer is increased every frame and acts as the enemy's
        // own clock. Phases are chosen by ranges of timer and by timer modulo a cycle length.
        for (mapX = 0; mapX < this.enemies.length; ++mapX) {
            if (this.enemies[mapX].visible) {
                switch (this.enemies[mapX].type) {
                // Kind 0 adds 40 to velocityY each frame before move(), so its fall accelerates;
                // it is removed below the screen.
                case 0:
                    this.enemies[mapX].velocityY += 40;
                    this.enemies[mapX].move();
                    if (this.enemies[mapX].y > viewHeight) {
                        this.enemies[mapX].visible = false;
                    }
                    break;
                case 1:
                	System.out.println("D DF D D ");
                    // Kind 1 descends 5 px a frame for 15 frames and holds until frame 20. Until
                    // frame 100 it alternates 10 frames right by 10 px and 10 frames left by 7 px,
                    // firing every 10 frames. After frame 100 it drops away with growing speed.
                    if (this.enemies[mapX].timer < 15) {
                        this.enemies[mapX].y += 500;
                    } else if (this.enemies[mapX].timer > 20 && this.enemies[mapX].timer < 100) {
                        if (this.enemies[mapX].timer / 10 % 2 == 0) {
                            this.enemies[mapX].x += 1000;
                        } else {
                            this.enemies[mapX].x -= 700;
                        }

                        if (this.enemies[mapX].timer % 10 == 0) {
                            this.spawnEnemyShot(6, this.enemies[mapX].x + this.enemies[mapX].width * 50, this.enemies[mapX].y + this.enemies[mapX].height * 90);
                        }
                    } else if (this.enemies[mapX].timer > 100) {
                        this.enemies[mapX].velocityY += 50;
                        this.enemies[mapX].y += this.enemies[mapX].velocityY;
                        if (this.enemies[mapX].y > viewHeight) {
                            this.enemies[mapX].visible = false;
                        }
                    }

                    ++this.enemies[mapX].timer;
                    break;
                case 2:
                    // Kind 2's horizontal sway (±2 px on a 32-frame cycle) and vertical bob (±1
                    // px, 8 frames out of phase) combine into a looping path. It fires a
                    // three-shot aimed spread on even frames where timer / 6 is a multiple of 3,
                    // for example 36, 38 and 40. After frame 150 it climbs away and is removed
                    // above -50 px.
                    if (this.enemies[mapX].timer < 15) {
                        this.enemies[mapX].y += 500;
                    } else if (this.enemies[mapX].timer > 20 && this.enemies[mapX].timer < 150) {
                        if (this.enemies[mapX].timer / 16 % 2 == 0) {
                            this.enemies[mapX].x += 200;
                        } else {
                            this.enemies[mapX].x -= 200;
                        }

                        if ((this.enemies[mapX].timer + 8) / 16 % 2 == 0) {
                            this.enemies[mapX].y += 100;
                        } else {
                            this.enemies[mapX].y -= 100;
                        }

                        if (((this.enemies[mapX].timer / 6 % 3 == 0 ? 1 : 0) & (this.enemies[mapX].timer % 2 == 0 ? 1 : 0)) != 0) {
                            this.spawnEnemyShot(1, this.enemies[mapX].x + this.enemies[mapX].width * 50, this.enemies[mapX].y + this.enemies[mapX].height * 50);
                        }
                    } else if (this.enemies[mapX].timer > 150) {
                        this.enemies[mapX].velocityY += 60;
                        // velocityY grows by 60 each frame and is subtracted from y, so the climb
                        // accelerates.
                        this.enemies[mapX].y -= this.enemies[mapX].velocityY;
                        if (this.enemies[mapX].y < -5000) {
                            this.enemies[mapX].visible = false;
                        }
                    }

                    ++this.enemies[mapX].timer;
                    break;
                case 3:
                    // Kind 3 alternates frames with tick and, after its 15-frame descent, sways on
                    // a 64-frame horizontal cycle with a vertical bob.
                    this.enemies[mapX].animFrame = (byte) (this.tick % 2);
                    if (this.enemies[mapX].timer < 15) {
                        this.enemies[mapX].y += 500;
                    } else {
                        if (this.enemies[mapX].timer / 32 % 2 == 0) {
                            this.enemies[mapX].x += 200;
                        } else {
                            this.enemies[mapX].x -= 200;
                        }

                        if ((this.enemies[mapX].timer + 32) / 16 % 2 == 0) {
                            this.enemies[mapX].y += 100;
                        } else {
                            this.enemies[mapX].y -= 100;
                        }

                        // Both tests together hold only when timer is a multiple of 16. Example:
                        // frames 16, 32, 48.
                        if (((this.enemies[mapX].timer / 4 % 4 == 0 ? 1 : 0) & (this.enemies[mapX].timer % 8 == 0 ? 1 : 0)) != 0) {
                            this.spawnEnemyShot(11, this.enemies[mapX].x + this.enemies[mapX].width * 50, this.enemies[mapX].y + this.enemies[mapX].height * 90);
                        }
                    }

                    ++this.enemies[mapX].timer;
                    break;
                case 4:
                    // Turret: face and shoot toward the ship's quadrant.
                    if (this.enemies[mapX].x > this.ship.x + this.ship.width * 100 && this.enemies[mapX].y > this.ship.y + this.ship.height * 100) {
                        this.enemies[mapX].animFrame = 5;
                        if (this.tick % 40 == 0) {
                            this.spawnEnemyShot(0, this.enemies[mapX].x + 1000, this.enemies[mapX].y + 800);
                        }
                    }

                    if (this.enemies[mapX].x > this.ship.x + this.ship.width * 100 && this.enemies[mapX].y + this.enemies[mapX].height * 100 < this.ship.y) {
                        this.enemies[mapX].animFrame = 7;
                        if (this.tick % 40 == 0) {
                            this.spawnEnemyShot(0, this.enemies[mapX].x + 600, this.enemies[mapX].y + this.enemies[mapX].height * 100 - 1600);
                        }
                    }

                    if (this.enemies[mapX].x > this.ship.x + this.ship.width * 100 && this.enemies[mapX].y < this.ship.y + this.ship.height * 100 && this.enemies[mapX].y + this.enemies[mapX].height * 100 > this.ship.y) {
                        this.enemies[mapX].animFrame = 6;
                        if (this.tick % 40 == 0) {
                            this.spawnEnemyShot(0, this.enemies[mapX].x, this.enemies[mapX].y + 2300);
                        }
                    }

                    if (this.enemies[mapX].x + this.enemies[mapX].width * 100 < this.ship.x && this.enemies[mapX].y < this.ship.y + this.ship.height * 100 && this.enemies[mapX].y + this.enemies[mapX].height * 100 > this.ship.y) {
                        this.enemies[mapX].animFrame = 2;
                        if (this.tick % 40 == 0) {
                            this.spawnEnemyShot(0, this.enemies[mapX].x
                                    + this.enemies[mapX].width * 100 - 1000, this.enemies[mapX].y + 2300);
                        }
                    }

                    if (this.enemies[mapX].x + this.enemies[mapX].width * 100 < this.ship.x && this.enemies[mapX].y > this.ship.y + this.ship.height * 100) {
                        this.enemies[mapX].animFrame = 3;
                        if (this.tick % 40 == 0) {
                            this.spawnEnemyShot(0, this.enemies[mapX].x
                                    + this.enemies[mapX].width * 100 - 1000, this.enemies[mapX].y + 800);
                        }
                    }

                    if (this.enemies[mapX].x + this.enemies[mapX].width * 100 < this.ship.x && this.enemies[mapX].y + this.enemies[mapX].height * 100 < this.ship.y) {
                        this.enemies[mapX].animFrame = 1;
                        if (this.tick % 40 == 0) {
                            this.spawnEnemyShot(0, this.enemies[mapX].x
                                    + this.enemies[mapX].width * 100 - 1500, this.enemies[mapX].y + this.enemies[mapX].height * 100 - 1500);
                        }
                    }

                    if (this.enemies[mapX].x < this.ship.x + this.ship.width * 100 && this.enemies[mapX].y > this.ship.y + this.ship.height * 100 && this.enemies[mapX].x + this.enemies[mapX].width * 100 > this.ship.x) {
                        this.enemies[mapX].animFrame = 4;
                        if (this.tick % 40 == 0) {
                            this.spawnEnemyShot(0, this.enemies[mapX].x
                                    + this.enemies[mapX].width * 50 - 400, this.enemies[mapX].y);
                        }
                    }

                    if (this.enemies[mapX].x < this.ship.x + this.ship.width * 100 && this.enemies[mapX].y + this.enemies[mapX].height * 100 < this.ship.y && this.enemies[mapX].x + this.enemies[mapX].width * 100 > this.ship.x) {
                        this.enemies[mapX].animFrame = 0;
                        if (this.tick % 40 == 0) {
                            this.spawnEnemyShot(0, this.enemies[mapX].x
                                    + this.enemies[mapX].width * 50 - 400, this.enemies[mapX].y + this.enemies[mapX].height * 85);
                        }
                    }

                    // Turrets scroll down 2 px a frame with the ground and are removed below the
                    // screen.
                    this.enemies[mapX].y += 200;
                    if (this.enemies[mapX].y > viewHeight) {
                        this.enemies[mapX].visible = false;
                    }

                    ++this.enemies[mapX].timer;
                    break;
                case 5:
                    // Kind 5 flies left 5 px a frame. After frame 15 it also climbs 2 px a frame
                    // and switches to frame 1. It is removed once it is fully past the left or top
                    // edge.
                    ++this.enemies[mapX].timer;
                    this.enemies[mapX].animFrame = 0;
                    this.enemies[mapX].x += this.enemies[mapX].velocityX;
                    if (this.enemies[mapX].timer > 15) {
                        this.enemies[mapX].animFrame = 1;
                        this.enemies[mapX].y += this.enemies[mapX].velocityY;
                    }

                    if (this.enemies[mapX].y + this.enemies[mapX].height * 100 < 0 || this.enemies[mapX].x + this.enemies[mapX].width * 100 < 0) {
                        this.enemies[mapX].visible = false;
                    }
                    break;
                case 6:
                    // Kind 6 mirrors kind 5: it flies right, descends after frame 15, and is
                    // removed past the right or bottom edge.
                    ++this.enemies[mapX].timer;
                    this.enemies[mapX].animFrame = 1;
                    this.enemies[mapX].x += this.enemies[mapX].velocityX;
                    if (this.enemies[mapX].timer > 15) {
                        this.enemies[mapX].animFrame = 0;
                        this.enemies[mapX].y += this.enemies[mapX].velocityY;
                    }

                    if (this.enemies[mapX].y > viewHeight || this.enemies[mapX].x > viewWidth) {
                        this.enemies[mapX].visible = false;
                    }
                    break;
                case 7:
                    // Boss kind 7 enters over 10 frames, then sways slowly on a 60-frame cycle.
                    // Its 200-frame attack cycle is: frames 0 to 39, a triple downward spread
                    // every 4 frames; 56 to 87, a mirrored pair of table-driven shots each frame;
                    // 101 to 169, an aimed shot every 4 frames.
                    if (this.enemies[mapX].timer < 10) {
                        this.enemies[mapX].y += 500;
                    } else {
                        if (this.enemies[mapX].timer / 30 % 2 == 0) {
                            this.enemies[mapX].x += 100;
                        } else {
                            this.enemies[mapX].x -= 100;
                        }

                        if ((this.enemies[mapX].timer + 15) / 30 % 2 == 0) {
                            this.enemies[mapX].y += 50;
                        } else {
                            this.enemies[mapX].y -= 50;
                        }

                        if (this.enemies[mapX].timer % 200 < 40) {
                            if (this.enemies[mapX].timer % 4 == 0) {
                                this.spawnEnemyShot(5, this.enemies[mapX].x + this.enemies[mapX].width * 50, this.enemies[mapX].y
                                        + this.enemies[mapX].height * 50);
                            }
                        } else if (this.enemies[mapX].timer % 200 > 55 && this.enemies[mapX].timer % 200 < 88) {
                            // Index 0 to 31 into the direction tables. For example, timer 260
                            // gives 260 % 200 - 56 = 4, with cosTable[4] = 7 and sinTable[4] = -7,
                            // so the velocities are (560, -560) and (-560, -560).
                            x = this.enemies[mapX].timer % 200 - 56;
                            this.spawnAngledShot(this.enemies[mapX].x + this.enemies[mapX].width * 50, this.enemies[mapX].y
                                    + this.enemies[mapX].height * 50, this.cosTable[x] * 80, this.sinTable[x] * 80);
                            this.spawnAngledShot(this.enemies[mapX].x + this.enemies[mapX].width * 50, this.enemies[mapX].y
                                    + this.enemies[mapX].height * 50, -this.cosTable[x] * 80, this.sinTable[x] * 80);
                        } else if (this.enemies[mapX].timer % 200 > 100 && this.enemies[mapX].timer % 200 < 170) {
                            if (this.enemies[mapX].timer % 4 == 0) {
                                this.spawnEnemyShot(8, this.enemies[mapX].x + this.enemies[mapX].width * 50, this.enemies[mapX].y
                                        + this.enemies[mapX].height * 50);
                            }
                        }
                    }

                    ++this.enemies[mapX].timer;
                    break;
                case 8:
                    // Boss kind 8 uses a 100-frame cycle: frames 0 to 19, two triple spreads from
                    // 20 % and 80 % of its width every 3 frames; 31 to 49, a row of eight randomly
                    // flying shots every 5 frames; 61 to 79, four aimed shots every 3 frames.
                    if (this.enemies[mapX].timer < 10) {
                        this.enemies[mapX].y += 500;
                    } else {
                        if (this.enemies[mapX].timer / 30 % 2 == 0) {
                            this.enemies[mapX].x += 200;
                        } else {
                            this.enemies[mapX].x -= 200;
                        }

                        if ((this.enemies[mapX].timer + 15) / 30 % 2 == 0) {
                            this.enemies[mapX].y += 50;
                        } else {
                            this.enemies[mapX].y -= 50;
                        }

                        if (this.enemies[mapX].timer % 100 < 20) {
                            if (this.enemies[mapX].timer % 3 == 0) {
                                this.spawnEnemyShot(5, this.enemies[mapX].x + this.enemies[mapX].width * 20, this.enemies[mapX].y + this.enemies[mapX].height * 50);
                                this.spawnEnemyShot(5, this.enemies[mapX].x + this.enemies[mapX].width * 80, this.enemies[mapX].y + this.enemies[mapX].height * 50);
                            }
                        } else if (this.enemies[mapX].timer % 100 > 30 && this.enemies[mapX].timer % 100 < 50) {
                            if (this.enemies[mapX].timer % 5 == 0) {
                                // Eight shots spread across the body: x steps by width × 80 / 6
                                // hundredths, and each shot is raised 4.5 px for every step it
                                // lies from the fourth. For example, y = 0 starts 13.5 px higher
                                // than y = 3.
                                for (y = 0; y < 8; ++y) {
                                    this.spawnEnemyShot(10, this.enemies[mapX].x + this.enemies[mapX].width * 80 * y / 6, this.enemies[mapX].y + this.enemies[mapX].height * 80 - Math.abs(3 - y) * 450);
                                }
                            }
                        } else if (this.enemies[mapX].timer % 100 > 60 && this.enemies[mapX].timer % 100 < 80 && this.enemies[mapX].timer % 3 == 0) {
                            for (y = 0; y < 2; ++y) {
                                this.spawnEnemyShot(0, this.enemies[mapX].x + this.enemies[mapX].width * 80 * y / 6 + this.enemies[mapX].width * 80, this.enemies[mapX].y + this.enemies[mapX].height * 80 - Math.abs(3 - y) * 450);
                                this.spawnEnemyShot(0, this.enemies[mapX].x + this.enemies[mapX].width * 80 * y / 6, this.enemies[mapX].y + this.enemies[mapX].height * 80 - Math.abs(3 - y) * 450);
                            }
                        }
                    }

                    ++this.enemies[mapX].timer;
                    break;
                case 9:
                    // Boss kind 9 uses a 200-frame cycle: 0 to 9, triple spreads every 3 frames;
                    // 16 to 29, four aimed shots every 3 frames; 56 to 64, an eight-way burst each
                    // frame; 101 to 179, paired aimed shots every 3 frames, one of them 20 px
                    // higher.
                    if (this.enemies[mapX].timer < 15) {
                        this.enemies[mapX].y += 500;
                    } else {
                        if (this.enemies[mapX].timer / 30 % 2 == 0) {
                            this.enemies[mapX].x += 100;
                        } else {
                            this.enemies[mapX].x -= 100;
                        }

                        if ((this.enemies[mapX].timer + 15) / 30 % 2 == 0) {
                            this.enemies[mapX].y += 50;
                        } else {
                            this.enemies[mapX].y -= 50;
                        }

                        if (this.enemies[mapX].timer % 200 < 10) {
                            if (this.enemies[mapX].timer % 3 == 0) {
                                this.spawnEnemyShot(5, this.enemies[mapX].x + this.enemies[mapX].width * 50, this.enemies[mapX].y + this.enemies[mapX].height * 50);
                            }
                        } else if (this.enemies[mapX].timer % 200 > 15 && this.enemies[mapX].timer % 200 < 30) {
                            if (this.enemies[mapX].timer % 3 == 0) {
                                for (y = 0; y < 2; ++y) {
                                    this.spawnEnemyShot(8, this.enemies[mapX].x + this.enemies[mapX].width * 80 * y / 6, this.enemies[mapX].y + this.enemies[mapX].height * 80 - Math.abs(3 - y) * 450);
                                    this.spawnEnemyShot(8, this.enemies[mapX].x + this.enemies[mapX].width * 100 - this.enemies[mapX].width * 80 * y / 6, this.enemies[mapX].y + this.enemies[mapX].height * 80 - Math.abs(3 - y) * 450);
                                }
                            }
                        } else if (this.enemies[mapX].timer % 200 > 55 && this.enemies[mapX].timer % 200 < 65) {
                            // x runs from 0 to 8 across the burst. At 0 the eight velocities are
                            // the four axes at 600 and the four diagonals (±600, ±600). As x
                            // grows, each component shifts by 100 or 70 per step, which turns the
                            // star a little every frame.
                            x = this.enemies[mapX].timer % 200 - 56;
                            this.spawnAngledShot(this.enemies[mapX].x + this.enemies[mapX].width * 50, this.enemies[mapX].y + this.enemies[mapX].height * 50, -x * 100, -600);
                            this.spawnAngledShot(this.enemies[mapX].x + this.enemies[mapX].width * 50, this.enemies[mapX].y + this.enemies[mapX].height * 50, x * 100, 600);
                            this.spawnAngledShot(this.enemies[mapX].x + this.enemies[mapX].width * 50, this.enemies[mapX].y + this.enemies[mapX].height * 50, -600, x * 100);
                            this.spawnAngledShot(this.enemies[mapX].x + this.enemies[mapX].width * 50, this.enemies[mapX].y + this.enemies[mapX].height * 50, 600, -x * 100);
                            this.spawnAngledShot(this.enemies[mapX].x + this.enemies[mapX].width * 50, this.enemies[mapX].y + this.enemies[mapX].height * 50, -600 - x * 70, x * 70 - 600);
                            this.spawnAngledShot(this.enemies[mapX].x + this.enemies[mapX].width * 50, this.enemies[mapX].y + this.enemies[mapX].height * 50, x * 70 - 600, x * 70 + 600);
                            this.spawnAngledShot(this.enemies[mapX].x + this.enemies[mapX].width * 50, this.enemies[mapX].y + this.enemies[mapX].height * 50, 600 - x * 70, -600 - x * 70);
                            this.spawnAngledShot(this.enemies[mapX].x + this.enemies[mapX].width * 50, this.enemies[mapX].y + this.enemies[mapX].height * 50, x * 70 + 600, 600 - x * 70);
                        } else if (this.enemies[mapX].timer % 200 > 100 && this.enemies[mapX].timer % 200 < 180 && this.enemies[mapX].timer % 3 == 0) {
                            this.spawnEnemyShot(9, this.enemies[mapX].x + this.enemies[mapX].width * 50, this.enemies[mapX].y + this.enemies[mapX].height * 50 - 2000);
                            this.spawnEnemyShot(9, this.enemies[mapX].x + this.enemies[mapX].width * 50, this.enemies[mapX].y + this.enemies[mapX].height * 50);
                        }
                    }

                    ++this.enemies[mapX].timer;
                    break;
                case 10:
                    // Kind 10 descends 2 px a frame for 10 frames, then sways on a 120-frame
                    // cycle, alternating frames every 2 ticks.
                    if (this.enemies[mapX].timer < 10) {
                        this.enemies[mapX].y += 200;
                    } else if (this.enemies[mapX].timer / 60 % 2 == 0) {
                        this.enemies[mapX].x += 100;
                    } else {
                        this.enemies[mapX].x -= 100;
                    }

                    // nextInt can be negative, but % 18 is zero only for multiples of 18, so
                    // roughly one frame in 18 drops an arcing shot.
                    if (this.random.nextInt() % 18 == 0) {
                        this.spawnEnemyShot(3, this.enemies[mapX].x + this.enemies[mapX].width * 50, this.enemies[mapX].y + this.enemies[mapX].height * 50);
                    }

                    this.enemies[mapX].animFrame = (byte) (this.tick / 2 % 2);
                    ++this.enemies[mapX].timer;
                default:
                    break;
                }
            }
        }

        // An enemy shot is hidden as soon as it lies fully outside the view, though its movement
        // still runs that frame. The cases below are sprite types, not spawnEnemyShot patterns;
        // for example, patterns 0, 1 and 7 all create sprite type 0.
        for (mapX = 0; mapX < this.enemyShots.length; ++mapX) {
            if (this.enemyShots[mapX].visible) {
                if (this.enemyShots[mapX].x + this.enemyShots[mapX].width * 100 < 0 || this.enemyShots[mapX].x > viewWidth || this.enemyShots[mapX].y + this.enemyShots[mapX].height * 100 < 0 || this.enemyShots[mapX].y > viewHeight) {
                    this.enemyShots[mapX].visible = false;
                }

                switch (this.enemyShots[mapX].type) {
                // Type 0 applies its velocity directly, cycles three frames, and may go 30 px
                // beyond the top and left edges before removal.
                case 0:
                    this.enemyShots[mapX].x += this.enemyShots[mapX].velocityX;
                    this.enemyShots[mapX].y += this.enemyShots[mapX].velocityY;
                    this.enemyShots[mapX].animFrame = (byte) (this.tick % 3);
                    if (this.enemyShots[mapX].y > viewHeight || this.enemyShots[mapX].x > viewWidth || this.enemyShots[mapX].x < -3000 || this.enemyShots[mapX].y < -3000) {
                        this.enemyShots[mapX].visible = false;
                    }
                    break;
                case 1:
                    this.enemyShots[mapX].move();
                    if (this.enemyShots[mapX].y > viewHeight) {
                        this.enemyShots[mapX].visible = false;
                    }
                    break;
                case 2:
                    this.enemyShots[mapX].animFrame = (byte) (this.enemyShots[mapX].timer % 2);
                    // Leftward type-2 shots speed up further to the left by 10 each frame, and
                    // every type-2 shot gains 60 of downward speed per frame.
                    if (this.enemyShots[mapX].velocityX < 0) {
                        this.enemyShots[mapX].velocityX -= 10;
                    } else if (this.enemyShots[mapX].velocityX > 0) {
                        this.enemyShots[mapX].velocityX = (short) this.enemyShots[mapX].velocityX;
                    }

                    this.enemyShots[mapX].velocityY += 60;
                    this.enemyShots[mapX].move();
                    if (this.enemyShots[mapX].y > viewHeight) {
                        this.enemyShots[mapX].visible = false;
                    }
                    break;
                case 3:
                    this.enemyShots[mapX].velocityY += 60;
                    this.enemyShots[mapX].move();
                    if (this.enemyShots[mapX].y > viewHeight) {
                        this.enemyShots[mapX].visible = false;
                    }
                    break;
                case 4:
                    this.enemyShots[mapX].move();
                    if (this.enemyShots[mapX].y > viewHeight) {
                        this.enemyShots[mapX].visible = false;
                    }
                    break;
                case 5:
                    this.enemyShots[mapX].move();
                    if (this.enemyShots[mapX].y > viewHeight) {
                        this.enemyShots[mapX].visible = false;
                    }
                    break;
                case 6:
                    this.enemyShots[mapX].velocityY += 50;
                    this.enemyShots[mapX].move();
                    if (this.enemyShots[mapX].y > viewHeight) {
                        this.enemyShots[mapX].visible = false;
                    }
                default:
                    break;
                }
            }
        }

        // Pickups are moved each frame and removed once below the screen.
        for (mapX = 0; mapX < this.pickups.length; ++mapX) {
            if (this.pickups[mapX].visible) {
                this.pickups[mapX].move();
                if (this.pickups[mapX].y > viewHeight) {
                    this.pickups[mapX].visible = false;
                }
            }
        }

        // Detonations start at animFrame -1, so they are drawn with frames 0 and 1 and hidden when
        // the count reaches 2, which gives two frames each.
        for (mapX = 0; mapX < this.detonations.length; ++mapX) {
            if (this.detonations[mapX].visible) {
                ++this.detonations[mapX].animFrame;
                this.detonations[mapX].move();
                --this.detonations[mapX].timer;
                if (this.detonations[mapX].animFrame >= 2) {
                    this.detonations[mapX].visible = false;
                }
            }
        }

        // The same two-frame lifetime applies to the contact sparks and the ship's destruction
        // effect.
        for (mapX = 0; mapX < this.specialEffects.length; ++mapX) {
            if (this.specialEffects[mapX].visible) {
                ++this.specialEffects[mapX].animFrame;
                this.specialEffects[mapX].move();
                --this.specialEffects[mapX].timer;
                if (this.specialEffects[mapX].animFrame >= 2) {
                    this.specialEffects[mapX].visible = false;
                }
            }
        }

        // Player shots are tested against the middle half of each enemy: the box starts a quarter
        // of the width and height in and is half as large. For example, a 40 px wide enemy is hit
        // between x + 10 and x + 30 px. The shot's visibility is checked only before the enemy
        // loop, so a shot hidden by one hit is still tested against the remaining enemies that
        // frame.
        for (mapX = 0; mapX < this.playerShots.length; ++mapX) {
            if (this.playerShots[mapX].visible) {
                for (y = 0; y < this.enemies.length; ++y) {
                    if (this.enemies[y].visible) {
                        boolean hit;
                        switch (this.enemies[y].type) {
                        case 7:
                        case 8:
                        case 9:
                            hit = overlaps(this.playerShots[mapX].x, this.playerShots[mapX].y, this.playerShots[mapX].width, this.playerShots[mapX].height, this.enemies[y].x + this.enemies[y].width * 25, this.enemies[y].y + this.enemies[y].height * 25, this.enemies[y].width / 2, this.enemies[y].height / 2);
                            break;
                        default:
                            hit = overlaps(this.playerShots[mapX].x, this.playerShots[mapX].y, this.playerShots[mapX].width, this.playerShots[mapX].height, this.enemies[y].x + this.enemies[y].width * 25, this.enemies[y].y + this.enemies[y].height * 25, this.enemies[y].width / 2, this.enemies[y].height / 2);
                        }

                        if (hit) {
                            switch (this.playerShots[mapX].type) {
                            // Beam segments stay after a hit. Each overlapping segment deals 12,
                            // 13 or 14 per frame at weaponLevel 3, 6 or 9, so the damage grows
                            // with the number of segments over the enemy.
                            case 0:
                                this.spawnDetonation(2, this.playerShots[mapX].x, this.playerShots[mapX].y);
                                switch (this.weaponLevel) {
                                case 3:
                                    this.enemies[y].health -= 12;
                                    break;
                                case 6:
                                    this.enemies[y].health -= 13;
                                    break;
                                case 9:
                                    this.enemies[y].health -= 14;
                                default:
                                    break;
                                }
                                break;
                            // The other shot types vanish on a hit and deal fixed damage: 30 for
                            // type 1, 80 for type 2, 60 for type 5 and 120 for type 6.
                            case 1:
                                this.enemies[y].health -= 30;
                                this.playerShots[mapX].visible = false;
                                this.spawnDetonation(2, this.playerShots[mapX].x, this.playerShots[mapX].y);
                                break;
                            case 2:
                                this.enemies[y].health -= 80;
                                this.playerShots[mapX].visible = false;
                                this.spawnDetonation(2, this.playerShots[mapX].x, this.playerShots[mapX].y);
                                break;
                            case 5:
                                this.enemies[y].health -= 60;
                                this.playerShots[mapX].visible = false;
                                this.spawnDetonation(2, this.playerShots[mapX].x, this.playerShots[mapX].y);
                                break;
                            case 6:
                                this.enemies[y].health -= 120;
                                this.playerShots[mapX].visible = false;
                                this.spawnDetonation(2, this.playerShots[mapX].x, this.playerShots[mapX].y);
                                break;
                            case 8:
                                // Type 8 deals 160 and is removed only when above the top edge;
                                // its detonation is placed 18 px to the right.
                                this.enemies[y].health -= 160;
                                if (this.playerShots[mapX].y < 0) {
                                    this.playerShots[mapX].visible = false;
                                }

                                this.spawnDetonation(2, this.playerShots[mapX].x + 1800, this.playerShots[mapX].y);
                            default:
                                break;
                            }
                        }
                    }
                }
            }
        }

        for (mapX = 0; mapX < this.enemies.length; ++mapX) {
            // Contact with an enemy costs 2 health per frame of overlap. The ship box is 17×20 px,
            // starting 8 px in from its left, and is tested against the middle third of the enemy.
            // A spark appears only while health is above 2.
            if (this.enemies[mapX].visible && this.ship.visible && overlaps(this.ship.x + 800, this.ship.y, 17, 20, this.enemies[mapX].x + this.enemies[mapX].width * 100 / 3, this.enemies[mapX].y + this.enemies[mapX].height * 100 / 3, this.enemies[mapX].width / 3, this.enemies[mapX].height / 3)) {
                this.ship.health -= 2;
                if (this.ship.health > 2) {
                    this.spawnSpecialEffect(0, this.ship.x, this.ship.y);
                }
            }
        }

        for (mapX = 0; mapX < this.enemyShots.length; ++mapX) {
            // Enemy shots are tested against a narrower 11×20 px box starting 11 px in. The shot
            // is removed on a hit, and its sprite type sets the damage: 1 for types 0 to 2, 2 for
            // type 3, and 3 for types 4 to 6.
            if (this.enemyShots[mapX].visible && this.ship.visible && overlaps(this.ship.x + 1100, this.ship.y, 11, 20, this.enemyShots[mapX].x, this.enemyShots[mapX].y, this.enemyShots[mapX].width, this.enemyShots[mapX].height)) {
                this.enemyShots[mapX].visible = false;
                this.spawnDetonation(2, this.enemyShots[mapX].x, this.enemyShots[mapX].y);
                switch (this.enemyShots[mapX].type) {
                case 0:
                    --this.ship.health;
                    break;
                case 1:
                    --this.ship.health;
                    break;
                case 2:
                    --this.ship.health;
                    break;
                case 3:
                    this.ship.health -= 2;
                    break;
                case 4:
                    this.ship.health -= 3;
                    break;
                case 5:
                    this.ship.health -= 3;
                    break;
                case 6:
                    this.ship.health -= 3;
                default:
                    break;
                }
            }
        }

        for (mapX = 0; mapX < this.pickups.length; ++mapX) {
            // Pickup frame 0 raises weaponLevel by 3 up to 9, and frame 1 adds a bomb up to 3. A
            // pickup collected at the cap is still consumed.
            if (this.pickups[mapX].visible && this.ship.visible && overlaps(this.ship.x + 800, this.ship.y, 21, 20, this.pickups[mapX].x, this.pickups[mapX].y, this.pickups[mapX].width, this.pickups[mapX].height)) {
                this.pickups[mapX].visible = false;
                switch (this.pickups[mapX].animFrame) {
                case 0:
                    if (this.weaponLevel < 9) {
                        this.weaponLevel += 3;
                    }
                    break;
                case 1:
                    if (this.ship.bombs < 3) {
                        ++this.ship.bombs;
                    }
                default:
                }
            }
        }

        // Health is clamped at 0. The ship is hidden and loses a life, and all its shots vanish.
        // The ship.lives branch above handles respawn or game over.
        if (this.ship.health <= 0) {
            this.ship.health = 0;
            if (this.ship.visible) {
                this.spawnSpecialEffect(1, this.ship.x - (this.specialImages[1].getWidth() << 3) + 1000, this.ship.y - (this.specialImages[1].getHeight() << 3));
                this.ship.animFrame = 100;
                this.ship.visible = false;
                --this.ship.lives;
                this.ship.fireLatched = false;

                for (mapX = 0; mapX < this.playerShots.length; ++mapX) {
                    this.playerShots[mapX].visible = false;
                }
            }
        }

        for (mapX = 0; mapX < this.enemies.length; ++mapX) {
            if (this.enemies[mapX].visible && this.enemies[mapX].health <= 0) {
                // One in four destroyed enemies drops a pickup.
                if (((this.random.nextInt() >>> 1) % 4) == 0) {
                    // >>> 1 clears the sign bit, so the remainder is 0 or 1; it serves as both the
                    // pickup kind and its frame.
                    pickupKind = (this.random.nextInt() >>> 1) % 2;
                    x = this.enemies[mapX].x;
                    y = this.enemies[mapX].y;

                    for (int i = 0; i < this.pickups.length; ++i) {
                        if (!this.pickups[i].visible) {
                            // gunImage holds three frames side by side. The pickup takes the first
                            // free of the six slots and falls with velocityY 200.
                            this.pickups[i].setup(1, x, y, this.gunImage.getWidth() / 3, this.gunImage.getHeight(), 0);
                            this.pickups[i].animFrame = (byte) pickupKind;
                            this.pickups[i].velocityY = 200;
                            break;
                        }
                    }
                }

                this.enemies[mapX].visible = false;
                // Ordinary enemies get a small detonation centred on them; bosses start bossDying
                // and get a large one.
                if (this.enemies[mapX].type != 7 && this.enemies[mapX].type != 8 && this.enemies[mapX].type != 9) {
                    this.spawnDetonation(0, this.enemies[mapX].x + this.enemies[mapX].width * 50 - this.detonateImages[0].getWidth() / 2 * 50, this.enemies[mapX].y + this.enemies[mapX].height * 50 - this.detonateImages[0].getHeight() / 8 * 50);
                } else {
                    this.bossDying = true;
                    this.bossDeathTimer = 0;
                    this.spawnDetonation(1, this.enemies[mapX].x + this.enemies[mapX].width * 50 - this.detonateImages[1].getWidth() / 2 * 50, this.enemies[mapX].y + this.enemies[mapX].height * 50 - this.detonateImages[1].getHeight() / 6 * 50);
                }
            }
        }

        this.graphics.setClip(0, 0, 320, 240);
        // The background image repeats vertically: it is drawn at offsetY modulo its height and
        // once more a full height above, so the seam scrolls through. For example, height 480 and
        // offsetY 500 draw it at 20 and -460.
        this.graphics.drawImage(TileMap.cachedImage, 0, map.offsetY % TileMap.cachedImage.getHeight(), 0);
        this.graphics.drawImage(TileMap.cachedImage, 0, map.offsetY % TileMap.cachedImage.getHeight()
                - TileMap.cachedImage.getHeight(), 0);
        this.map.updateScroll();
        this.map.offsetX += this.map.scrollStep;
        // offsetY grows by 2 per frame, so the background moves down 2 px each frame.
        this.map.offsetY += 2;

        // Turrets are drawn first, so everything else appears above them.
        for (mapX = 0; mapX < this.enemies.length; ++mapX) {
            if (this.enemies[mapX].type == 4) {
                this.enemies[mapX].draw(this.graphics, this.enemyImages[4]);
            }
        }

        for (mapX = 0; mapX < this.enemies.length; ++mapX) {
            if (this.enemies[mapX].type != 4) {
                this.enemies[mapX].draw(this.graphics, this.enemyImages[this.enemies[mapX].type]);
            }
        }

        for (mapX = 0; mapX < this.playerShots.length; ++mapX) {
            this.playerShots[mapX].draw(this.graphics, this.playerShotImages[this.playerShots[mapX].type]);
        }

        for (mapX = 0; mapX < this.enemyShots.length; ++mapX) {
            this.enemyShots[mapX].draw(this.graphics, this.enemyShotImages[this.enemyShots[mapX].type]);
        }

        // The ship is drawn with the selectedWeapon image whichever direction key is held.
        if (((!this.moveLeft ? 1 : 0) & (!this.moveRight ? 1 : 0)) != 0) {
            this.ship.draw(this.graphics, this.playerImages[this.selectedWeapon]);
        }

        if (this.moveLeft) {
            this.ship.draw(this.graphics, this.playerImages[this.selectedWeapon]);
        }

        if (this.moveRight) {
            this.ship.draw(this.graphics, this.playerImages[this.selectedWeapon]);
        }

        for (mapX = 0; mapX < this.detonations.length; ++mapX) {
            // Detonations, pickups, the bomb sprite and effects are drawn after the ship, so they
            // appear on top of it.
            this.detonations[mapX].draw(this.graphics, this.detonateImages[this.detonations[mapX].type]);
        }

        for (mapX = 0; mapX < this.pickups.length; ++mapX) {
            this.pickups[mapX].draw(this.graphics, this.gunImage);
        }

        this.trump.draw(this.graphics, this.trumpImages[this.trump.type]);

        for (mapX = 0; mapX < this.specialEffects.length; ++mapX) {
            this.specialEffects[mapX].draw(this.graphics, this.specialImages[this.specialEffects[mapX].type]);
        }

        // During a bomb the whole view flashes white (0xFFFFFF) on even bombFrames.
        if (this.ship.bombActive && this.ship.bombFrames % 2 == 0) {
            this.graphics.setClip(0, 0, viewWidth / 100, viewHeight);
            this.graphics.setColor(16777215);
            this.graphics.fillRect(0, 0, viewWidth / 100, viewHeight);
        }

        this.graphics.setClip(0, 0, viewWidth / 100, viewHeight);
        this.graphics.drawImage(this.gameIcon, 0, 0, 0);
        // Health bar: a 100 px track whose red part is ship.health pixels wide, so full health of
        // 100 fills it.
        int hudX = this.gameIcon.getWidth() + 3;
        this.graphics.setColor(0);
        this.graphics.fillRect(hudX, 6, 104, 10);
        this.graphics.setColor(6210);
        this.graphics.drawRect(hudX + 1, 7, 101, 7);
        this.graphics.setColor(180);
        this.graphics.fillRect(hudX + 2, 8, 100, 6);
        this.graphics.setColor(16711680);
        this.graphics.fillRect(hudX + 2, 8, this.ship.health, 6);
        Graphics gfx = this.graphics;
        // The level label is drawn four times in white, each offset by 1 px, then once in black on
        // top, which gives outlined text.
        String label = new StringBuffer()
                .append("\u7b2c").append(this.level).append("\u5173").toString();
        gfx.setColor(-1);
        gfx.drawString(label, 0, 29, 0);
        gfx.setColor(-1);
        gfx.drawString(label, 0, 31, 0);
        gfx.setColor(-1);
        gfx.drawString(label, -1, 30, 0);
        gfx.setColor(-1);
        gfx.drawString(label, 1, 30, 0);
        gfx.setColor(0);
        gfx.drawString(label, 0, 30, 0);
        this.graphics.setColor(160);
        // A white-outlined 10 px disc near the bottom-left corner.
        this.graphics.fillArc(10, viewHeight / 100 - 15, 10, 10, 0, 360);
        this.graphics.setColor(-1);
        this.graphics.drawArc(10, viewHeight / 100 - 15, 10, 10, 0, 360);

        // One icon per bomb, placed right to left from x = 310 in 10 px steps; there are at most 3
        // bombs.
        for (mapX = 0; mapX < this.ship.bombs; ++mapX) {
            this.graphics.drawImage(this.bombIcon, viewWidth / 100 - 10 - mapX * 10,
                    6, 0);
        }

    }

    /**
     * Clears the latched key flags that the SMS screen reads; moveUp and specialPressed are left
     * as they are.
     */
    private void clearKeys() {
        moveDown = false;
        moveRight = false;
        moveLeft = false;
        selectPressed = false;
        confirmPressed = false;
        cancelPressed = false;
    }

    /**
     * Releases all game images, loads the map for level, then loads images in one or two stages
     * while drawing a progress bar. Stage 1 loads the player assets and moves to screen 10. Stage
     * 2 also loads enemies, effects and the background, then moves to screen 5, or to 3 when the
     * in-game menu was open. The image arrays must already exist; resetGame allocates them. On any
     * exception the trace is printed and screenMode is left as it was.
     */
    private void loadLevel(int stage) {
        try {
            this.menuImage = null;
            this.arrowImage = null;
            this.titleImage = null;

            for (int i = 0; i < playerImages.length; ++i) {
                this.playerImages[i] = null;
            }

            for (int i = 0; i < playerShotImages.length; ++i) {
                this.playerShotImages[i] = null;
            }

            for (int i = 0; i < enemyImages.length; ++i) {
                this.enemyImages[i] = null;
            }

            for (int i = 0; i < enemyShotImages.length; ++i) {
                this.enemyShotImages[i] = null;
            }

            for (int i = 0; i < detonateImages.length; ++i) {
                this.detonateImages[i] = null;
            }

            for (int i = 0; i < trumpImages.length; ++i) {
                this.trumpImages[i] = null;
            }

            for (int i = 0; i < specialImages.length; ++i) {
                this.specialImages[i] = null;
            }

            this.gunImage = null;
            TileMap.cachedImage = null;
            this.gameIcon = null;
            this.bombIcon = null;
            this.abilityImage = null;
            this.selectImage = null;
            // Levels 4 to 9 reuse level files 1 to 3 in turn (4 and 7 use 1, 5 and 8 use 2, 6 and
            // 9 use 3); other levels use their own file name.
            if(this.level==4){
            	this.map = new TileMap("level1.map");
            }else if(this.level==5){
            	this.map = new TileMap("level2.map");
            }else if(this.level==6){
            	this.map = new TileMap("level3.map");
            }else if(this.level==7){
            	this.map = new TileMap("level1.map");
            }else if(this.level==8){
            	this.map = new TileMap("level2.map");
            }else if(this.level==9){
            	this.map = new TileMap("level3.map");
            }else{
            	this.map = new TileMap("level" + this.level + ".map");
            }

            // Initial scroll state derived from the map's column count. For example, with 200
            // columns and tileHeight 16: y = 32000, offsetX = -32000 + 2400 = -29600, frameCount =
            // 185 and scrollX = 1850.
            int y = this.map.collisionMap[0].length * this.map.tileHeight * 10;
            this.map.offsetX = -y+viewHeight/10;
            this.map.frameCount = this.map.collisionMap[0].length - 15;
            this.map.scrollX = Math.abs(map.offsetX / 16);
            // Keeps scrollY at or below the last index of tileMap.
            if (this.map.scrollY > this.map.tileMap.length - 1) {
                this.map.scrollY = this.map.tileMap.length - 1;
            }

            this.graphics.setClip(0, 0, viewWidth / 100, viewHeight / 100);
            this.graphics.setColor(16777215);
            this.graphics.fillRect(0, 0, viewWidth / 100, viewHeight / 100);
            this.graphics.setColor(16711680);
            int progress = 0;
            // Bar origin at (120, 120).
            int barX = viewWidth / 200 - 40;
            int barY = viewHeight / 200;
            int n;
            // Seventeen drawLoadingBar calls happen in this block and 30 more in the stage-2
            // block, 47 in all, which is exactly the count at which the bar is full.
            if (stage > 0) {
                for (n = 0; n < playerImages.length; ++n) {
                    this.playerImages[n] = Image.createImage("/player" + n + ".png");
                    progress = this.drawLoadingBar(progress, barX, barY);
                }

                for (n = 0; n < playerShotImages.length; ++n) {
                    this.playerShotImages[n] = Image.createImage("/playerShotImage" + n + ".png");
                    progress = this.drawLoadingBar(progress, barX, barY);
                }

                progress = this.drawLoadingBar(this.drawLoadingBar(progress, barX, barY), barX, barY);
                this.abilityImage = Image.createImage("/ability.png");
                progress = this.drawLoadingBar(this.drawLoadingBar(progress, barX, barY), barX, barY);
                this.selectImage = Image.createImage("/selectK.png");
                progress = this.drawLoadingBar(progress, barX, barY);
                // Weapon selection needs only the player assets, so stage 1 stops here.
                if (stage == 1) {
                    this.screenMode = 10;
                }
            }

            if (stage >= 2) {
                int i;
                for (i = 0; i < enemyImages.length; ++i) {
                    this.enemyImages[i] = Image.createImage("/enemyImage" + i + ".png");
                    progress = this.drawLoadingBar(progress, barX, barY);
                }

                for (i = 0; i < enemyShotImages.length; ++i) {
                    this.enemyShotImages[i] = Image.createImage("/enemyShotImage" + i + ".png");
                    progress = this.drawLoadingBar(progress, barX, barY);
                }

                for (i = 0; i < detonateImages.length; ++i) {
                    this.detonateImages[i] = Image.createImage("/detonateImage" + i + ".png");
                    progress = this.drawLoadingBar(progress, barX, barY);
                }

                for (i = 0; i < trumpImages.length; ++i) {
                    this.trumpImages[i] = Image.createImage("/trumpImage" + i + ".png");
                    progress = this.drawLoadingBar(progress, barX, barY);
                }

                for (i = 0; i < specialImages.length; ++i) {
                    this.specialImages[i] = Image.createImage("/specialImage" + i + ".png");
                    progress = this.drawLoadingBar(progress, barX, barY);
                }

                this.gunImage = Image.createImage("/gun.png");
                progress = this.drawLoadingBar(progress, barX, barY);
                // The background image follows the same level-to-map mapping as the map file.
                if(this.level==4){
                	TileMap.cachedImage = Image.createImage("/map"+ 1 + ".png");
                }else if(this.level==5){
                	TileMap.cachedImage = Image.createImage("/map"+ 2 + ".png");
                }else if(this.level==6){
                	TileMap.cachedImage = Image.createImage("/map"+ 3 + ".png");
                }else if(this.level==7){
                	TileMap.cachedImage = Image.createImage("/map"+ 1 + ".png");
                }else if(this.level==8){
                	TileMap.cachedImage = Image.createImage("/map"+ 2 + ".png");
                }else if(this.level==9){
                	TileMap.cachedImage = Image.createImage("/map"+ 3 + ".png");
                }else{
                	TileMap.cachedImage = Image.createImage("/map"+ this.level + ".png");
                }
                progress = this.drawLoadingBar(progress, barX, barY);
                this.gameIcon = Image.createImage("/gameIcon.png");
                progress = this.drawLoadingBar(progress, barX, barY);
                this.bombIcon = Image.createImage("/gameIcon1.png");
                this.drawLoadingBar(progress, barX, barY);
                // inGameMenu set means the game was paused mid-play, so loading lands on the in-game
                // menu.
                if (inGameMenu == true) {
                    this.screenMode = 3;
                } else {
                    this.screenMode = 5;
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            System.out.println("playerImage is err");
        }
    }

    /**
     * Axis-aligned box overlap. Positions are in hundredths of a pixel and sizes in pixels, so
     * each size is scaled by 100; (aw << 2) × 25 equals aw × 100. Touching edges do not count. For
     * example, box a at 0 with width 10 and box b at 999: 1000 > 999, so they overlap on x.
     */
    private static boolean overlaps(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        return (aw << 2) * 25 + ax > bx && bw * 100 + bx > ax && ah * 100 + ay > by && bh * 100 + by > ay;
    }

    /**
     * Velocity from (fromX, fromY) toward a point 14 and 15 hundredths past (toX, toY): the larger
     * axis gets ±90 and the other its proportional share, both times speed. For example, from (0,
     * 0) to (2986, 985): the target is (3000, 1000), dirX = 90 and dirY = 1000 × 90 / 3000 = 30,
     * so speed 6 gives (540, 180). Each division is by the strictly larger distance, and equal
     * distances give ±90 on both axes.
     */
    private static short[] aimVector(int fromX, int fromY, int toX, int toY, int speed) {
        int dirX = -90;
        short[] vel = new short[] { 1, 2 };
        int tx = toX + 14;
        int ty = toY + 15;
        int dirY;
        if (Math.abs(fromX - tx) > Math.abs(fromY - ty)) {
            if (tx >= fromX) {
                dirX = 90;
            }

            if (ty < fromY) {
                dirY = -(Math.abs(fromY - ty) * 90 / Math.abs(fromX - tx));
            } else {
            	dirY = Math.abs(fromY - ty) * 90 / Math.abs(fromX - tx);
            }
        } else if (Math.abs(fromX - tx) < Math.abs(fromY - ty)) {
            dirY = ty < fromY ? -90 : 90;
            if (tx < fromX) {
                dirX = -(Math.abs(fromX - tx) * 90 / Math.abs(fromY - ty));
            } else {
                dirX = Math.abs(fromX - tx) * 90 / Math.abs(fromY - ty);
            }
        } else {
            dirY = ty < fromY ? -90 : 90;
            if (tx >= fromX) {
                dirX = 90;
            }
        }

        vel[0] = (short)(dirX * speed);
        vel[1] = (short)(dirY * speed);
        return vel;
    }

    /**
     * Runs one send for the active step through the SmsSender singleton, unless SmsSender.sent is
     * already set. The outcome is read from SmsSender.sent right after doSend. If it is unset, the
     * failure view (state 2) is shown. If it is set, the send is counted, the step is marked done
     * when it reaches its limit, the prompt is rewrapped, the records are saved, and the session
     * is reset. Completing step 1 also sets tutorialDone.
     */
    private void sendSms() {
        if (payIndex == 0 && !SmsSender.sent) {
            this.smsContent = this.firstSmsContent;
            this.smsAddress = this.firstSmsAddress;
            this.smsSession = SmsSender.getInstance();
            this.smsSession.send(this.smsAddress, this.smsContent);
            this.smsSession.doSend();
            if (!SmsSender.sent) {
                dialogState = 2;
            }

            if (SmsSender.sent) {
                ++sendCounts[payIndex];
                if (sendCounts[payIndex] >= sendLimits[payIndex]) {
                    dialogState = 1;
                }

                this.dialogLines = null;
                this.dialogLines = wrapText(promptTexts[payIndex], viewWidth / 100 - charWidth * 2);
                this.saveRecords();
                // Step 0 also writes the aaa2 record, saving hasSecondSave with its current value.
                this.saveSecondRecord();
                this.smsSession.reset();
            }
        }

        if (payIndex == 1 && !SmsSender.sent) {
            this.smsContent = this.secondSmsContent;
            this.smsAddress = this.secondSmsAddress;
            this.smsSession = SmsSender.getInstance();
            this.smsSession.send(this.smsAddress, this.smsContent);
            this.smsSession.doSend();
            if (!SmsSender.sent) {
                dialogState = 2;
            }

            if (SmsSender.sent) {
                ++sendCounts[payIndex];
                if (sendCounts[payIndex] >= sendLimits[payIndex]) {
                    this.tutorialDone = true;
                    dialogState = 1;
                }

                this.dialogLines = null;
                this.dialogLines = wrapText(promptTexts[payIndex], viewWidth / 100 - charWidth * 2);
                this.saveRecords();
                this.smsSession.reset();
            }
        }

    }

    /**
     * Places one detonation of the given type in the first free slot, with width half the image
     * (two frames) and animFrame -1, so the first update shows frame 0. A full pool or an unknown
     * type spawns nothing.
     */
    private void spawnDetonation(int type, int x, int y) {
        for (int i = 0; i < this.detonations.length; ++i) {
            if (!this.detonations[i].visible) {
                switch (type) {
                case 0:
                    this.detonations[i].setup(type, x, y, this.detonateImages[type].getWidth() / 2, this.detonateImages[type].getHeight(), 6);
                    this.detonations[i].animFrame = -1;
                    break;
                case 1:
                    this.detonations[i].setup(type, x, y, this.detonateImages[type].getWidth() / 2, this.detonateImages[type].getHeight(), 6);
                    this.detonations[i].animFrame = -1;
                    break;
                case 2:
                    this.detonations[i].setup(type, x, y, this.detonateImages[type].getWidth() / 2, this.detonateImages[type].getHeight(), 6);
                    this.detonations[i].animFrame = -1;
                default:
                    break;
                }
                break;
            }
        }

    }

    private void drawDialog(Graphics gfx) {
        gfx.setColor(0);
        gfx.fillRect(0, 0, viewWidth / 100, viewHeight / 100);
        gfx.setColor(-1);
        int i;
        if (dialogState == 0) {
            gfx.setColor(-1);

            for (i = 0; i < this.dialogLines.length; ++i) {
                gfx.drawString(this.dialogLines[i], viewWidth / 200, i * 22 + 20, Graphics.HCENTER | Graphics.TOP);
            }

            gfx.setColor(257262696);
            gfx.fillRect(0, viewHeight / 100 - 30, viewWidth / 100, viewHeight / 100);
            gfx.setColor(-1);
            gfx.drawString("\u786e\u5b9a", 0, viewHeight / 100 - 22, 0);
            gfx.drawString("\u8fd4\u56de", viewWidth / 100 - 40, viewHeight / 100 - 22, 0);
        }

        if (dialogState == 1) {
            if (payIndex == 0) {
                gfx.setColor(16777215);
                gfx.drawString("\u53d1\u9001\u4e2d...", viewWidth / 200, 20, Graphics.HCENTER | Graphics.TOP);
                gfx.drawString("\u8bf7\u52ff\u9000\u51fa\u6e38\u620f", viewWidth / 200, 50, Graphics.HCENTER | Graphics.TOP);
                gfx.drawString("\u5426\u5219\u5c06\u65e0\u6cd5", viewWidth / 200, 80, Graphics.HCENTER | Graphics.TOP);
                gfx.drawString("\u6b63\u5e38\u8fdb\u884c", viewWidth / 200, 110, Graphics.HCENTER | Graphics.TOP);
            }

            if (payIndex == 1) {
                gfx.setColor(16777215);
                // Wrapped to 280 px, the screen width minus 40.
                String[] lines = wrapText("\u611f\u8c22\u60a8\u4f7f\u7528\u901a\u8baf\u8d26\u6237\u652f\u4ed8\u670d\u52a1\uff0c\u8d2d\u4e70\u3010\u5f00\u542f\u5173\u5361\u3011,\u8d39\u7528\u30104\u5143\u3011\uff0c\u5ba2\u670d4000000000", viewWidth / 100 - 40);

                for (i = 0; i < lines.length; ++i) {
                    gfx.drawString(lines[i], viewWidth / 200, i * 22 + 20, Graphics.HCENTER | Graphics.TOP);
                }
            }

            gfx.setColor(16777215);
            gfx.drawString("\u786e\u5b9a", 24, viewHeight / 100 - 22 - 4 - 10, 0);
        }

        if (dialogState == 2) {
            gfx.setColor(16777215);
            if (payIndex == 0) {
                gfx.drawString("\u5f00\u542f\u5267\u60c5\u5931\u8d25", viewWidth / 200, viewHeight / 200 - 20, Graphics.HCENTER | Graphics.TOP);
            }

            if (payIndex == 1) {
                gfx.drawString("\u5f00\u542f\u5267\u60c5\u5931\u8d25", viewWidth / 200, viewHeight / 200 - 20, Graphics.HCENTER | Graphics.TOP);
            }

            gfx.setColor(16777215);
            gfx.drawString("\u786e\u5b9a", 24, viewHeight / 100 - 22 - 4 - 10, 0);
        }

    }

    // Splits text into lines of at most maxWidth; '@' takes no width, '\n' forces a break.
    private static String[] wrapText(String text, int maxWidth) {
        // width starts at -charWidth so the text's first character adds nothing. This matches
        // later lines, whose first character is carried over when width is reset to 0.
        int i = 0;
        int width = -charWidth;
        Vector lines = new Vector();
        // The appended newline forces the final line to be emitted.
        String full = (new StringBuffer()).append(text).append('\n').toString();
        int step = 0;
        int start = 0;

        for (int k = 0; k < full.length(); ++k) {
            // Together these two tests give every character a step of charWidth; only '@', below,
            // is set back to 0.
            if (full.charAt(k) != 42 && full.charAt(k) != 35 && full.charAt(k) != 40 && full.charAt(k) != 41) {
                step = charWidth;
            }

            if (full.charAt(k) == 42 || full.charAt(k) == 35 || full.charAt(k) != 40 || full.charAt(k) != 41) {
                step = charWidth;
            }

            if (full.charAt(k) == 64) {
                step = 0;
            }

            width += step;
            // Breaks before character k. With maxWidth 282 and charWidth 19 the break comes when
            // 19 × n ≥ 282, that is n = 15, so each line holds 15 characters (285 px). A newline
            // is dropped at the break; any other character at the break starts the next line.
            if (width >= maxWidth || full.charAt(k) == 10) {
                String line;
                // When the character before the break is '@', it is cut from this line and begins
                // the next one.
                if (full.charAt(k - 1) == 64) {
                    line = full.substring(start, k - 1);
                    lines.addElement(new String(line));
                    start = k - 1;
                    if (full.charAt(k) == 10) {
                        ++start;
                    }
                } else {
                    line = full.substring(start, k);
                    lines.addElement(new String(line));
                    if (full.charAt(k) == 10) {
                        start = k + 1;
                    } else {
                        start = k;
                    }
                }

                width = 0;
            }
        }

        String[] result = new String[lines.size()];

        for (; i < lines.size(); ++i) {
            result[i] = (String) lines.elementAt(i);
        }

        return result;
    }

    /**
     * Uses the same first-free-slot pattern as spawnDetonation for the 10 effect slots. Type 0 is
     * shown on enemy contact and type 1 when the ship is destroyed; both last two frames.
     */
    private void spawnSpecialEffect(int type, int x, int y) {
        for (int i = 0; i < this.specialEffects.length; ++i) {
            if (!this.specialEffects[i].visible) {
                switch (type) {
                case 0:
                    this.specialEffects[i].setup(type, x, y, this.specialImages[type].getWidth() / 2, this.specialImages[type].getHeight(), 2);
                    this.specialEffects[i].animFrame = -1;
                    break;
                case 1:
                    this.specialEffects[i].setup(type, x, y, this.specialImages[type].getWidth() / 2, this.specialImages[type].getHeight(), 2);
                    this.specialEffects[i].animFrame = -1;
                default:
                    break;
                }
                break;
            }
        }

    }

    /**
     * Moves live player shots by type, then counts each shot's timer down and moves it.
     */
    private void updatePlayerShots() {
        for (int i = 0; i < this.playerShots.length; ++i) {
            if (this.playerShots[i].visible) {
                switch (this.playerShots[i].type) {
                case 0:
                    // Beam segments are pinned to the ship each frame. velocityY holds the segment
                    // index 0 to 5 set by fireWeapon, placing segment i 60 × i + 40 px above the
                    // ship; for example, segment 2 sits 160 px above.
                    this.playerShots[i].x = (short)(this.ship.x + 600 + this.playerShots[i].velocityX);
                    this.playerShots[i].y = (short)(this.ship.y - this.playerShots[i].velocityY * 6000 - 4000);
                    // Six-frame strip: weaponLevel 3, 6 and 9 select frame pairs 0-1, 2-3 and 4-5,
                    // alternating each frame. On screen 10 frameCounter replaces tick, which does
                    // not advance there.
                    this.playerShots[i].animFrame = (byte)((this.screenMode == 10 ? this.frameCounter : this.tick) % 2 + this.weaponLevel / 4 * 2);
                    // A bomb removes the beam and clears shooting, so fireWeapon spawns the beam
                    // again once the bomb ends.
                    if (this.ship.bombActive) {
                        this.playerShots[i].visible = false;
                        this.shooting = false;
                    }
                    break;
                case 1:
                case 2:
                    // These shots end when their timer runs out or a bomb starts.
                    if (this.playerShots[i].timer < 0 | this.ship.bombActive) {
                        this.playerShots[i].visible = false;
                    }
                    break;
                case 5:
                    if (this.playerShots[i].timer < 0 | this.ship.bombActive) {
                        this.playerShots[i].visible = false;
                    }

                    this.playerShots[i].animFrame = 0;
                    break;
                case 6:
                    // Side missiles first lose sideways speed, 50 or 100 per frame depending on
                    // tick parity, then gain upward speed of 100 per frame. For example, from 400
                    // starting on an even tick: 350, 250, 200, 100, 50, after which velocityY
                    // starts to decrease.
                    if (Math.abs(this.playerShots[i].velocityX) >= 100) {
                        if (this.playerShots[i].velocityX > 0) {
                            this.playerShots[i].velocityX -= (this.tick % 2 + 1) * 50;
                        } else {
                            this.playerShots[i].velocityX += (this.tick % 2 + 1) * 50;
                        }
                    } else {
                        this.playerShots[i].velocityY -= 100;
                    }

                    this.playerShots[i].animFrame = (byte)(this.tick % 2);
                    if (this.playerShots[i].y < 0 | this.ship.bombActive) {
                        this.playerShots[i].visible = false;
                    }
                default:
                    break;
                }

                // Every live shot's timer counts down here; types 1, 2 and 5 end once it drops
                // below zero.
                --this.playerShots[i].timer;
                this.playerShots[i].move();
            }
        }

    }

    /**
     * Blocking game-over screen, redrawn every 100 ms until cancel. It then clears cancel and
     * returns to the title; screen 11 saves progress after this returns.
     */
    private void showGameOver() {
        while (!this.cancelPressed) {
            this.graphics.setClip(0, 0, viewWidth / 100, viewHeight / 100);
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, viewWidth / 100, viewHeight / 100);
            this.graphics.setColor(0);
            // The label is drawn twice at the same spot, first in black and then in white.
            this.graphics.drawString("\u8fd4\u56de", viewWidth / 100 - 50, viewHeight / 100 - 22 + 1, 0);
            this.graphics.setColor(255, 255, 255);
            this.graphics.drawString("\u8fd4\u56de", viewWidth / 100 - 50, viewHeight / 100 - 22 + 1, 0);
            this.graphics.drawString("\u6e38\u620f\u7ed3\u675f", viewWidth / 200, viewHeight / 200, Graphics.HCENTER | Graphics.TOP);
            repaint();

            try {
                Thread.sleep(100L);
            } catch (Exception exc) {
                ;
            }
        }

        this.cancelPressed = false;
        this.screenMode = 1;
    }

    /**
     * Blocking title menu, redrawn every 100 ms. It returns after any entry except the sound
     * toggle, having set screenMode for the choice and released its three images.
     */
    private void runTitleMenu() {
        int idx = 0;
        // Releases the game images; the try also covers the case where the arrays have not been
        // allocated yet.
        try {
            for (; idx < this.playerImages.length; ++idx) {
                this.playerImages[idx] = null;
            }

            for (int i = 0; i < this.playerShotImages.length; ++i) {
                this.playerShotImages[i] = null;
            }

            for (int i = 0; i < this.enemyImages.length; ++i) {
                this.enemyImages[i] = null;
            }

            for (int i = 0; i < this.enemyShotImages.length; ++i) {
                this.enemyShotImages[i] = null;
            }

            for (int i = 0; i < this.detonateImages.length; ++i) {
                this.detonateImages[i] = null;
            }

            for (int i = 0; i < this.trumpImages.length; ++i) {
                this.trumpImages[i] = null;
            }

            for (int i = 0; i < this.specialImages.length; ++i) {
                this.specialImages[i] = null;
            }

            this.gunImage = null;
            TileMap.cachedImage = null;
            this.gameIcon = null;
            this.bombIcon = null;
            this.abilityImage = null;
            this.selectImage = null;
        } catch (Exception exc) {
            ;
        }

        // The menu entry is drawn at (110, 140).
        int menuX = viewWidth / 200 - 50;
        int menuY = viewHeight / 200 + 20;
        try {
            this.menuImage = Image.createImage("/menu.png");
            this.arrowImage = Image.createImage("/imgjt.png");
            this.titleImage = Image.createImage("/title.png");
        } catch (Exception exc) {
            System.out.println("menu pic is err");
        }

        // Entry 0 ("continue") is only offered while a game is running.
        boolean gameActive;
        int frames;
        int selected;
        if (this.inGameMenu) {
            gameActive = true;
            frames = 0;
            selected = 0;
        } else {
            gameActive = false;
            frames = 0;
            selected = 1;
        }

        while (true) {
            // Input is ignored for the first 10 frames, about one second at 100 ms per frame, so a
            // key still latched from the previous screen neither moves the cursor nor chooses.
            if (frames >= 10) {
                if (!this.moveUp && !this.moveLeft) {
                    if (this.moveDown || this.moveRight) {
                        this.moveDown = false;
                        this.moveRight = false;
                        ++selected;
                        // Down or right wraps 7 → 0 when continue is offered, otherwise 7 → 1.
                        if (gameActive && selected > 7) {
                            selected = 0;
                        }

                        if (!gameActive && selected > 7) {
                            selected = 1;
                        }
                    }
                } else {
                    this.moveUp = false;
                    this.moveLeft = false;
                    --selected;
                    // Up or left wraps below the lowest entry to 7: 0 → 7 with continue offered, 1
                    // → 7 without.
                    if (gameActive && selected < 0 || !gameActive && selected <= 0) {
                        selected = 7;
                    }
                }
            }

            if (frames > 10 && (this.selectPressed || this.confirmPressed)) {
                this.selectPressed = false;
                this.confirmPressed = false;
                switch (selected) {
                // Continue re-enters screen 2 with startMode 1, which rebuilds the pools and
                // reloads the current level.
                case 0:
                    this.startMode = 1;
                    this.screenMode = 2;
                    this.inGameMenu = false;
                    break;
                case 1:
                    // New game: a fresh ship with 20 lives and no bombs at level 1. startMode 0
                    // routes it through weapon selection.
                    this.ship = null;
                    this.ship = new ItemState(this);
                    this.ship.lives = 20;
                    this.level = 1;
                    this.ship.bombActive = false;
                    this.ship.bombFrames = 0;
                    this.ship.bombs = 0;
                    this.startMode = 0;
                    this.screenMode = 2;
                    break;
                case 2:
                    // Load rereads the save. With a saved game, the stored level and weapon are
                    // played at weaponLevel 3. Without one, a message shows for 400 ms and the
                    // method still returns with screenMode 1, so the run loop reopens the menu.
                    this.loadRecords();
                    if (this.hasSave) {
                        this.startMode = 1;
                        this.screenMode = 2;
                        this.inGameMenu = false;
                        this.weaponLevel = 3;
                        this.graphics.setClip(0, 0, viewWidth / 100, viewHeight / 100);
                        this.graphics.setColor(0);
                        this.graphics.fillRect(0, 0, viewWidth / 100, viewHeight / 100);
                        repaint();
                    } else {
                        this.graphics.setClip(0, 0, viewWidth / 100, viewHeight / 100);
                        this.graphics.setColor(0);
                        this.graphics.fillRect(0, 0, viewWidth / 100, viewHeight / 100);
                        this.graphics.setColor(-1);
                        this.graphics.drawString("\u65e0\u8bb0\u5f55", viewWidth / 200, viewHeight / 200, Graphics.HCENTER | Graphics.TOP);
                        repaint();

                        try {
                            Thread.sleep(400L);
                        } catch (InterruptedException exc) {
                            exc.printStackTrace();
                        }
                    }
                    break;
                case 3:
                    this.screenMode = 9;
                    System.out.println("\u5e2e\u52a915");
                    break;
                case 4:
                    this.screenMode = 8;
                    break;
                case 5:
                    // Toggles music in place; the player is created from the MIDI resource on
                    // first use.
                    this.soundOn = !this.soundOn;
                    if (this.soundOn) {
                        try {
                            if (this.musicPlayer == null) {
                                this.musicPlayer = Manager.createPlayer(MIDPHelper.getResourceAsStream("/1.mid"), "audio/midi");
                            }

                            this.musicPlayer.setLoopCount(-1);
                            this.musicPlayer.start();
                        } catch (Exception exc) {
                            System.out.println("music4 is err");
                        }
                    } else {
                        try {
                            if (this.musicPlayer == null) {
                                this.musicPlayer = Manager.createPlayer(MIDPHelper.getResourceAsStream("/1.mid"), "audio/midi");
                            }

                            this.musicPlayer.stop();
                        } catch (Exception exc) {
                            System.out.println("music5 is err");
                        }
                    }
                    break;
                case 6:
                    // Screen 15 needs lastImage, which is loaded here only once.
                    this.screenMode = 15;

                    try {
                        if (this.lastImage == null) {
                            this.lastImage = Image.createImage("/Mobile/last.png");
                        }
                    } catch (IOException exc) {
                        exc.printStackTrace();
                    }
                    break;
                case 7:
                    this.screenMode = 16;
                    break;
                default:
                    break;
                }

                // The sound toggle stays in the menu; every other entry leaves it.
                if (selected != 5) {
                    this.titleImage = null;
                    this.menuImage = null;
                    this.arrowImage = null;
                    System.gc();
                    return;
                }
            }

            this.graphics.setClip(0, 0, viewWidth / 100, viewHeight / 100);
            this.graphics.drawImage(this.titleImage, 0, 0, 0);
            this.graphics.setColor(0);
            this.graphics.drawString("\u786e\u5b9a", 1, viewHeight / 100 - 22 + 1, 0);
            this.graphics.setColor(255, 255, 255);
            this.graphics.drawString("\u786e\u5b9a", 0, viewHeight / 100 - 22, 0);
            if (frames > 10) {
                switch (selected) {
                // menuImage is a column of 13 px labels. Entry 0 is drawn here by clipping to one
                // 53×13 label and shifting the image up 91 px; the other entries pass their
                // vertical offset to SoundPrompt.drawMenuItem.
                case 0:
                    if (gameActive) {
                        this.graphics.setClip(menuX + 10, menuY, 53, 13);
                        this.graphics.drawImage(this.menuImage, menuX + 10, menuY - 91, 0);
                    }
                    break;
                case 1:
                    SoundPrompt.drawMenuItem(this.graphics, this.menuImage, menuX + 10, menuY, (selected - 1) * 13);
                    break;
                case 2:
                    SoundPrompt.drawMenuItem(this.graphics, this.menuImage, menuX + 10, menuY, 91);
                    break;
                case 3:
                    SoundPrompt.drawMenuItem(this.graphics, this.menuImage, menuX + 10, menuY, 13);
                    break;
                case 4:
                    SoundPrompt.drawMenuItem(this.graphics, this.menuImage, menuX + 10, menuY, 26);
                    break;
                case 5:
                    if (!this.soundOn) {
                        SoundPrompt.drawMenuItem(this.graphics, this.menuImage, menuX + 10, menuY, 65);
                    } else {
                        SoundPrompt.drawMenuItem(this.graphics, this.menuImage, menuX + 10, menuY, 52);
                    }
                    break;
                case 6:
                    SoundPrompt.drawMenuItem(this.graphics, this.menuImage, menuX + 10, menuY, 39);
                    break;
                case 7:
                    SoundPrompt.drawMenuItem(this.graphics, this.menuImage, menuX + 10, menuY, 78);
                    break;
                default:
                    break;
                }
            }

            // Blinking arrows beside the selected entry.
            if (frames > 10 && frames / 2 % 2 != 0) {
                this.graphics.setClip(menuX, menuY, 8, 13);
                this.graphics.drawImage(this.arrowImage, menuX, menuY, 0);
                this.graphics.setClip(menuX + 65, menuY, 8, 13);
                this.graphics.drawImage(this.arrowImage, menuX + 65 - 8, menuY, 0);
            }

            repaint();

            try {
                Thread.sleep(100L);
            } catch (Exception exc) {
                ;
            }

            ++frames;
        }
    }

    /**
     * Spawns the shots for one firing pattern into free playerShots slots, relative to the ship's
     * position. Patterns 1 and 5 fire on a tick rhythm and only while fireLatched is clear;
     * pattern 6 fires on every call.
     */
    private void fireWeapon(byte type) {
        int slot;
        switch (type) {
        case 0:
            // The beam is spawned once as 6 segments and stays up. fireLatched keeps it so it is not
            // spawned again every frame; it is cleared when shooting is reset.
            if (!this.shooting) {
                this.ship.fireLatched = false;
            }

            if (!this.ship.fireLatched) {
                this.ship.fireLatched = true;
                this.shooting = true;
                slot = 0;

                for (int i = 0; i < this.playerShots.length; ++i) {
                    if (!this.playerShots[i].visible) {
                        // Each segment is one sixth of the image width, matching the six animation
                        // frames that updatePlayerShots chooses from.
                        this.playerShots[i].setup(type, 0, 0, this.playerShotImages[type].getWidth() / 6, this.playerShotImages[type].getHeight(), 22);
                        // The segment index is stored in velocityY so updatePlayerShots can stack
                        // the segments above the ship.
                        this.playerShots[i].velocityY = (short)slot;
                        ++slot;
                        if (slot == 6) {
                            break;
                        }
                    }
                }
            }
            break;
        case 1:
            // Three shots every 5 ticks, only while ship.fireLatched is clear. The sprite type grows with
            // weaponLevel: the centre shot uses type + weaponLevel / 5 and the sides type +
            // weaponLevel / 7. Example: level 9 gives centre type 2 and side type 2; level 6 gives
            // centre 2 and side 1.
            if (!this.ship.fireLatched && this.tick % 5 == 0) {
                int k;
                for (k = 0; k < this.playerShots.length; ++k) {
                    if (!this.playerShots[k].visible) {
                        // Centre shot at 12 px right of the ship, moved 5 px left when its type
                        // steps up, with velocityY -1200. For example, weaponLevel 9 gives type 2
                        // at +7 px.
                        this.playerShots[k].setup(type + this.weaponLevel / 5, this.ship.x + 1200 - this.weaponLevel / 5 * 500, this.ship.y + 300, this.playerShotImages[this.weaponLevel / 5 + type].getWidth() / 3, this.playerShotImages[this.weaponLevel / 5 + type].getHeight(), 28);
                        this.playerShots[k].velocityY = -1200;
                        this.playerShots[k].animFrame = 0;
                        break;
                    }
                }

                for (k = 0; k < this.playerShots.length; ++k) {
                    if (!this.playerShots[k].visible) {
                        // Left and right shots have velocityY -1000 and velocityX ∓500, so they
                        // spread away from the centre shot.
                        this.playerShots[k].setup(type + this.weaponLevel / 7, this.ship.x + 700 - this.weaponLevel / 7 * 500, this.ship.y + 300, this.playerShotImages[this.weaponLevel / 7 + type].getWidth() / 3, this.playerShotImages[this.weaponLevel / 7 + type].getHeight(), 28);
                        this.playerShots[k].velocityY = -1000;
                        this.playerShots[k].velocityX = -500;
                        this.playerShots[k].animFrame = 1;
                        break;
                    }
                }

                for (k = 0; k < this.playerShots.length; ++k) {
                    if (!this.playerShots[k].visible) {
                        this.playerShots[k].setup(type + this.weaponLevel / 7, this.ship.x + 1700 - this.weaponLevel / 7 * 600, this.ship.y + 300, this.playerShotImages[this.weaponLevel / 7 + type].getWidth() / 3, this.playerShotImages[this.weaponLevel / 7 + type].getHeight(), 28);
                        this.playerShots[k].velocityY = -1000;
                        this.playerShots[k].velocityX = 500;
                        this.playerShots[k].animFrame = 2;
                        break;
                    }
                }
            }
            break;
        case 5:
            // Every 4 ticks it fires 1 to 3 straight shots depending on weaponLevel: above 2, one
            // at +14 px; above 5, a second at +4 px; above 8, a third at +24 px. At levels 6 and 7
            // the first two move 5 px right. For example, level 6 gives +19 and +9 px, and level 9
            // gives +14, +4 and +24 px.
            if (!this.ship.fireLatched && this.tick % 4 == 0) {
                int k;
                if (this.weaponLevel > 2) {
                    for (k = 0; k < this.playerShots.length; ++k) {
                        if (!this.playerShots[k].visible) {
                            this.playerShots[k].setup(5, this.ship.x + 1400 + (this.weaponLevel > 5 && this.weaponLevel < 8 ? 500 : 0), this.ship.y - 300, this.playerShotImages[5].getWidth(), this.playerShotImages[5].getHeight(), 28);
                            this.playerShots[k].velocityY = -1000;
                            break;
                        }
                    }
                }

                if (this.weaponLevel > 5) {
                    for (k = 0; k < this.playerShots.length; ++k) {
                        if (!this.playerShots[k].visible) {
                            this.playerShots[k].setup(5, this.ship.x + 400 + (this.weaponLevel > 5 && this.weaponLevel < 8 ? 500 : 0), this.ship.y - 300, this.playerShotImages[5].getWidth(), this.playerShotImages[5].getHeight(), 28);
                            this.playerShots[k].velocityY = -1000;
                            break;
                        }
                    }
                }

                if (this.weaponLevel > 8) {
                    for (k = 0; k < this.playerShots.length; ++k) {
                        if (!this.playerShots[k].visible) {
                            this.playerShots[k].setup(5, this.ship.x + 2400, this.ship.y - 300, this.playerShotImages[5].getWidth(), this.playerShotImages[5].getHeight(), 28);
                            this.playerShots[k].velocityY = -1000;
                            break;
                        }
                    }
                }
            }
            break;
        case 6:
            int l;
            // Two side missiles at +6 and +23 px with velocityX -400 and +400; updatePlayerShots
            // later turns them upward.
            for (l = 0; l < this.playerShots.length; ++l) {
                if (!this.playerShots[l].visible) {
                    this.playerShots[l].setup(6, this.ship.x + 600, this.ship.y - 300, this.playerShotImages[6].getWidth() / 2, this.playerShotImages[6].getHeight(), 11);
                    this.playerShots[l].velocityY = 0;
                    this.playerShots[l].velocityX = -400;
                    break;
                }
            }

            for (l = 0; l < this.playerShots.length; ++l) {
                if (!this.playerShots[l].visible) {
                    this.playerShots[l].setup(6, this.ship.x + 2300, this.ship.y - 300, this.playerShotImages[6].getWidth() / 2, this.playerShotImages[6].getHeight(), 11);
                    this.playerShots[l].velocityY = 0;
                    this.playerShots[l].velocityX = 400;
                    break;
                }
            }
        }

    }

    /**
     * Starts the bomb sprite unless one is still visible, with width half the image and animFrame
     * -1, so the first update shows frame 0.
     */
    private void spawnTrump(int type, int x, int y) {
        if (!this.trump.visible) {
            this.trump.setup(type, x, y, this.trumpImages[type].getWidth() / 2, this.trumpImages[type].getHeight(), 14);
            this.trump.animFrame = -1;
        }
    }

    /**
     * Turns a shot pattern into one or more enemyShot sprites in free slots. Patterns 0, 4, 8 and
     * 9 aim at the ship's centre via aimVector; 1 adds two slower aimed shots offset ±300
     * sideways; 2, 5, 6 and 11 fall straight or in a fixed spread; 3 and 10 use random velocities;
     * 7 fans out nine shots. The sprite type and image index differ from the pattern number.
     */
    private void spawnEnemyShot(int type, int x, int y) {
        int k;
        short[] vel;
        switch (type) {
        case 0:
            for (k = 0; k < this.enemyShots.length; ++k) {
                if (!this.enemyShots[k].visible) {
                    this.enemyShots[k].setup(0, x, y, this.enemyShotImages[0].getWidth() / 3, this.enemyShotImages[0].getHeight(), 50);
                    // Aims at the centre of the ship; speed 6 gives 540 on the dominant axis,
                    // which sprite type 0 moves per frame, 5.4 px.
                    vel = aimVector(x, y, this.ship.x + this.ship.width * 50, this.ship.y + this.ship.height * 50, 6);
                    this.enemyShots[k].velocityX = vel[0];
                    this.enemyShots[k].velocityY = vel[1];
                    break;
                }
            }
            break;
        case 1:
            for (k = 0; k < this.enemyShots.length; ++k) {
                if (!this.enemyShots[k].visible) {
                    this.enemyShots[k].setup(0, x, y, this.enemyShotImages[0].getWidth() / 3, this.enemyShotImages[0].getHeight(), 50);
                    vel = aimVector(x, y, this.ship.x + this.ship.width * 50, this.ship.y + this.ship.height * 50, 6);
                    this.enemyShots[k].velocityX = vel[0];
                    this.enemyShots[k].velocityY = vel[1];
                    break;
                }
            }

            for (k = 0; k < this.enemyShots.length; ++k) {
                if (!this.enemyShots[k].visible) {
                    this.enemyShots[k].setup(0, x, y, this.enemyShotImages[0].getWidth() / 3, this.enemyShotImages[0].getHeight(), 50);
                    // Speed 5 plus ±300 sideways spreads these two shots around the first.
                    vel = aimVector(x, y, this.ship.x + this.ship.width * 50, this.ship.y + this.ship.height * 50, 5);
                    this.enemyShots[k].velocityX = (short)(vel[0] + 300);
                    this.enemyShots[k].velocityY = vel[1];
                    break;
                }
            }

            for (k = 0; k < this.enemyShots.length; ++k) {
                if (!this.enemyShots[k].visible) {
                    this.enemyShots[k].setup(0, x, y, this.enemyShotImages[0].getWidth() / 3, this.enemyShotImages[0].getHeight(), 50);
                    vel = aimVector(x, y, this.ship.x + this.ship.width * 50, this.ship.y + this.ship.height * 50, 5);
                    this.enemyShots[k].velocityX = (short)(vel[0] - 300);
                    this.enemyShots[k].velocityY = vel[1];
                    break;
                }
            }
            break;
        case 2:
            for (k = 0; k < this.enemyShots.length; ++k) {
                if (!this.enemyShots[k].visible) {
                    this.enemyShots[k].setup(1, x, y, this.enemyShotImages[1].getWidth() / 2, this.enemyShotImages[1].getHeight(), 50);
                    this.enemyShots[k].velocityY = 700;
                    break;
                }
            }
            break;
        case 3:
            // From beyond 80 px the shot mostly goes left, otherwise right. velocityY is 0 to 190;
            // the sideways part is (r % 40 + 20) × 10, with r % 40 from -39 to 39, so from -190 to
            // 590 before the sign. For example, r % 40 = 10 gives 300.
            if (x > 8000) {
                for (k = 0; k < this.enemyShots.length; ++k) {
                    if (!this.enemyShots[k].visible) {
                        this.enemyShots[k].setup(2, x, y, this.enemyShotImages[2].getWidth() / 2, this.enemyShotImages[2].getHeight(), 50);
                        this.enemyShots[k].velocityY = (short)((this.random.nextInt() >>> 1) % 20 * 10);
                        this.enemyShots[k].velocityX = (short)(-(this.random.nextInt() % 40 + 20) * 10);
                        break;
                    }
                }
            } else {
                for (k = 0; k < this.enemyShots.length; ++k) {
                    if (!this.enemyShots[k].visible) {
                        this.enemyShots[k].setup(2, x, y, this.enemyShotImages[2].getWidth() / 2, this.enemyShotImages[2].getHeight(), 50);
                        this.enemyShots[k].velocityY = (short)((this.random.nextInt() >>> 1) % 20 * 10);
                        this.enemyShots[k].velocityX = (short)((this.random.nextInt() % 40 + 20) * 10);
                        break;
                    }
                }
            }
            break;
        case 4:
            for (k = 0; k < this.enemyShots.length; ++k) {
                if (!this.enemyShots[k].visible) {
                    this.enemyShots[k].setup(3, x, y, this.enemyShotImages[3].getWidth() / 3, this.enemyShotImages[3].getHeight(), 50);
                    vel = aimVector(x, y, this.ship.x + this.ship.width * 50, this.ship.y + this.ship.height * 50, 6);
                    this.enemyShots[k].velocityX = vel[0];
                    this.enemyShots[k].velocityY = vel[1];
                    break;
                }
            }
            break;
        case 5:
            for (k = 0; k < this.enemyShots.length; ++k) {
                if (!this.enemyShots[k].visible) {
                    this.enemyShots[k].setup(4, x, y, this.enemyShotImages[4].getWidth(), this.enemyShotImages[4].getHeight(), 50);
                    this.enemyShots[k].velocityY = 800;
                    break;
                }
            }

            // k is not reset, so the second and third shots search for free slots from the first
            // shot's slot onward.
            for (; k < this.enemyShots.length; ++k) {
                if (!this.enemyShots[k].visible) {
                    this.enemyShots[k].setup(4, x - 300, y, this.enemyShotImages[4].getWidth(), this.enemyShotImages[4].getHeight(), 50);
                    this.enemyShots[k].velocityY = 700;
                    this.enemyShots[k].velocityX = -300;
                    break;
                }
            }

            for (; k < this.enemyShots.length; ++k) {
                if (!this.enemyShots[k].visible) {
                    this.enemyShots[k].setup(4, x + 300, y, this.enemyShotImages[4].getWidth(), this.enemyShotImages[4].getHeight(), 50);
                    this.enemyShots[k].velocityY = 700;
                    this.enemyShots[k].velocityX = 300;
                    break;
                }
            }
            break;
        case 6:
            for (k = 0; k < this.enemyShots.length; ++k) {
                if (!this.enemyShots[k].visible) {
                    this.enemyShots[k].setup(3, x, y, this.enemyShotImages[3].getWidth(), this.enemyShotImages[3].getHeight(), 50);
                    this.enemyShots[k].velocityY = 200;
                    break;
                }
            }
            break;
        case 7:
            // Nine shots with horizontal speed ±(k - 4)² × 80 and downward speed 800 - |4 - k| ×
            // 100. For example, k = 0 gives (-1280, 400), k = 4 gives (0, 800) and k = 8 gives
            // (1280, 400).
            k = 0;

            for (int n = 0; n < this.enemyShots.length; ++n) {
                if (!this.enemyShots[n].visible) {
                    this.enemyShots[n].setup(0, x, y, this.enemyShotImages[0].getWidth() / 3, this.enemyShotImages[0].getHeight(), 50);
                    if (k > 4) {
                        this.enemyShots[n].velocityX = (short)((k - 4) * (k - 4) * 80);
                    } else {
                        this.enemyShots[n].velocityX = (short)(-(k - 4) * (k - 4) * 80);
                    }

                    this.enemyShots[n].velocityY = (short)(800 - Math.abs(4 - k) * 100);
                    ++k;
                }

                if (k == 9) {
                    break;
                }
            }
            break;
        case 8:
            for (k = 0; k < this.enemyShots.length; ++k) {
                if (!this.enemyShots[k].visible) {
                    this.enemyShots[k].setup(1, x, y, this.enemyShotImages[1].getWidth(), this.enemyShotImages[1].getHeight(), 50);
                    vel = aimVector(x, y, this.ship.x + this.ship.width * 50, this.ship.y + this.ship.height * 50, 6);
                    this.enemyShots[k].velocityX = vel[0];
                    this.enemyShots[k].velocityY = vel[1];
                    break;
                }
            }
            break;
        case 9:
            for (k = 0; k < this.enemyShots.length; ++k) {
                if (!this.enemyShots[k].visible) {
                    this.enemyShots[k].setup(5, x, y, this.enemyShotImages[5].getWidth(), this.enemyShotImages[5].getHeight(), 50);
                    vel = aimVector(x, y, this.ship.x + this.ship.width * 50, this.ship.y + this.ship.height * 50, 6);
                    this.enemyShots[k].velocityX = vel[0];
                    this.enemyShots[k].velocityY = vel[1];
                    break;
                }
            }
            break;
        case 10:
            for (k = 0; k < this.enemyShots.length; ++k) {
                if (!this.enemyShots[k].visible) {
                    this.enemyShots[k].setup(5, x, y, this.enemyShotImages[5].getWidth(), this.enemyShotImages[5].getHeight(), 50);
                    // r % 3 lies between -2 and 2, giving horizontal speeds from -600 to 1000 in
                    // steps of 400 and downward speeds of 300, 500 or 700.
                    this.enemyShots[k].velocityX = (short)(this.random.nextInt() % 3 * 400 + 200);
                    this.enemyShots[k].velocityY = (short)(Math.abs(this.random.nextInt() % 3) * 200 + 300);
                    break;
                }
            }
            break;
        case 11:
            for (k = 0; k < this.enemyShots.length; ++k) {
                if (!this.enemyShots[k].visible) {
                    this.enemyShots[k].setup(6, x, y, this.enemyShotImages[6].getWidth(), this.enemyShotImages[6].getHeight(), 50);
                    this.enemyShots[k].velocityY = 500;
                    break;
                }
            }
        default:
            break;
        }

    }

    /**
     * Advances progress by one, capped at 47, and draws the bar with a red fill of 2 px per step,
     * 94 px when full. serviceRepaints shows it at once, because loading runs on the game thread
     * between frames.
     */
    private int drawLoadingBar(int progress, int x, int y) {
        int step = 47;
        int next = progress + 1;
        if (next < 47) {
            step = next;
        }

        this.graphics.setClip(0, 0, 320, 240);
        this.graphics.setColor(0);
        this.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        this.graphics.setColor(16776960);
        this.graphics.fillRect(x - 1, y - 1, 98, 16);
        this.graphics.setColor(16711680);
        this.graphics.setClip(x, y, step << 1, 14);
        this.graphics.fillRect(x, y, 94, 14);
        repaint();
        serviceRepaints();
        return step;
    }

    /**
     * Places one sprite-5 enemy shot with an explicit velocity in the first free slot, or none if
     * the pool is full.
     */
    private void spawnAngledShot(int x, int y, int vx, int vy) {
        for (int k = 0; k < this.enemyShots.length; ++k) {
            if (!this.enemyShots[k].visible) {
                this.enemyShots[k].setup(5, x, y, this.enemyShotImages[5].getWidth(), this.enemyShotImages[5].getHeight(), 50);
                this.enemyShots[k].velocityX = (short)vx;
                this.enemyShots[k].velocityY = (short)vy;
                break;
            }
        }

    }

    /**
     * While paused, shows the pause screen, blinking the resume hint for 11 of every 15 paints and
     * requesting another repaint to keep the blink going. Otherwise it copies backBuffer whole.
     */
    @Override
    public final void paint(Graphics gfx) {
        if (paused) {
            ++this.pauseTick;
            if (this.pauseTick > 999) {
                this.pauseTick = 0;
            }

            gfx.setColor(0);
            gfx.fillRect(0, 0, viewWidth / 100, viewHeight / 100);
            gfx.setColor(16777215);
            gfx.drawString("\u6e38\u620f\u6682\u505c", viewWidth / 200, viewHeight / 200 - 44, Graphics.HCENTER | Graphics.TOP);
            if (this.pauseTick % 15 <= 10) {
                gfx.drawString("\u63095\u952e\u7ee7\u7eed", viewWidth / 200, viewHeight / 200, Graphics.HCENTER | Graphics.TOP);
            }

            repaint();
        } else {
            gfx.drawImage(this.backBuffer, 0, 0, 0);
        }

    }

    /**
     * Pauses and stops the music, with musicWasOnBeforePause recording whether sound was on.
     * soundOn is cleared before the test, so the stop branch runs, creating the player first if
     * none exists.
     */
    @Override
    protected final void onHide() {
        paused = true;
        if (soundOn) {
            musicWasOnBeforePause = true;
        }

        this.soundOn = false;
        if (this.soundOn) {
            try {
                if (this.musicPlayer == null) {
                    this.musicPlayer = Manager.createPlayer(MIDPHelper.getResourceAsStream("/1.mid"), "audio/midi");
                }

                this.musicPlayer.setLoopCount(-1);
                this.musicPlayer.start();
            } catch (Exception exc) {
                System.out.println("music4 is err");
            }
        } else {
            try {
                if (this.musicPlayer == null) {
                    this.musicPlayer = Manager.createPlayer(MIDPHelper.getResourceAsStream("/1.mid"), "audio/midi");
                }

                this.musicPlayer.stop();
            } catch (Exception exc) {
                System.out.println("music5 is err");
            }
        }

    }

    @Override
    protected final void onShow() {
    }

    /**
     * Key press. While paused only key 5 or select resumes, and music comes back only if it was on
     * before the pause. Otherwise the key sets a latched flag, which the screens read and clear.
     * softKeysSwapped chooses a second key table in which confirm and cancel are swapped.
     */
    @Override
    protected final void onKeyPressed(int keyCode) {
        if (paused) {
            // Key code 53 is the 5 key; while paused, every other key is ignored.
            if (keyCode == 53 || keyCode == -5) {
                paused = false;
                // Pausing on the play screen resumes into the in-game menu.
                if (this.screenMode == 3) {
                    this.inGameMenu = true;
                }

                if (musicWasOnBeforePause) {
                    this.soundOn = true;
                    musicWasOnBeforePause = false;
                } else {
                    this.soundOn = false;
                }

                if (this.soundOn) {
                    try {
                        this.musicPlayer.setLoopCount(-1);
                        this.musicPlayer.start();
                    } catch (Exception exc) {
                        System.out.println("music4 is err");
                    }
                } else {
                    try {
                        this.musicPlayer.stop();
                    } catch (Exception exc) {
                        System.out.println("music5 is err");
                    }
                }
            }
        } else if (!this.softKeysSwapped) {
            // Default table: the number keys 2, 4, 6 and 8 (codes 50, 52, 54 and 56) and the
            // matching negative device codes both move, and 9 (57) triggers the bomb.
            switch (keyCode) {
            case -22:
            case -7:
                this.cancelPressed = true;
                break;
            case -21:
            case -6:
                this.confirmPressed = true;
                break;
            case -5:
            case 53:
                this.selectPressed = true;
                break;
            case -4:
            case 54:
                this.moveRight = true;
                break;
            case -3:
            case 52:
                this.moveLeft = true;
                break;
            case -2:
            case 56:
                this.moveDown = true;
                break;
            case -1:
            case 50:
                this.moveUp = true;
                break;
            case 57:
                this.specialPressed = true;
            }
        } else {
            // Swapped table: the first two code pairs trade confirm and cancel, and more device
            // codes are accepted for each action.
            switch (keyCode) {
            case -22:
            case 22:
                this.confirmPressed = true;
                break;
            case -21:
            case 21:
                this.cancelPressed = true;
                break;
            case -20:
            case 20:
            case 53:
                this.selectPressed = true;
                break;
            case -6:
            case 6:
            case 56:
                this.moveDown = true;
                break;
            case -5:
            case 5:
            case 54:
                this.moveRight = true;
                break;
            case -2:
            case 2:
            case 52:
                this.moveLeft = true;
                break;
            case -1:
            case 1:
            case 50:
                this.moveUp = true;
                break;
            case 57:
                this.specialPressed = true;
            }
        }

    }

    @Override
    protected final void onKeyReleased(int keyCode) {
        // Movement flags clear on release, so the ship moves only while a key is held. Releasing
        // select also clears fireKeyHeld.
        if (!this.softKeysSwapped) {
            switch (keyCode) {
            case -22:
            case -7:
                this.cancelPressed = false;
                break;
            case -21:
            case -6:
                this.confirmPressed = false;
                break;
            case -5:
            case 53:
                this.selectPressed = false;
                this.fireKeyHeld = false;
                break;
            case -4:
            case 54:
                this.moveRight = false;
                break;
            case -3:
            case 52:
                this.moveLeft = false;
                break;
            case -2:
            case 56:
                this.moveDown = false;
                break;
            case -1:
            case 50:
                this.moveUp = false;
                break;
            case 42:
                this.fireKeyHeld = false;
                break;
            case 57:
                this.specialPressed = false;
            }
        } else {
            switch (keyCode) {
            case -22:
            case 22:
                this.confirmPressed = false;
                break;
            case -21:
            case 21:
                this.cancelPressed = false;
                break;
            case -20:
            case 20:
            case 53:
                this.selectPressed = false;
                break;
            case -6:
            case 6:
            case 56:
                this.moveDown = false;
                break;
            case -5:
            case 5:
            case 54:
                this.moveRight = false;
                break;
            case -2:
            case 2:
            case 52:
                this.moveLeft = false;
                break;
            case -1:
            case 1:
            case 50:
                this.moveUp = false;
                break;
            case 57:
                this.specialPressed = false;
            }
        }

    }

    @Override
    public final void run() {
        // Time of the last executed step. A step runs only when at least frameDelay ms have
        // passed; otherwise the loop spins without sleeping.
        long lastFrameTime = 0L;

        mainLoop:
        while (this.running) {
            // Pausing during play sets inGameMenu, so on resume screen 3 shows the in-game menu
            // instead of continuing the action.
            if (paused && this.screenMode == 3) {
                this.inGameMenu = true;
            }

            // Every screen runs inside this try, so an exception from any step is discarded and
            // the loop continues with the current screenMode.
            try {
                if (System.currentTimeMillis() - lastFrameTime >= this.frameDelay) {
                    lastFrameTime = System.currentTimeMillis();
                    switch (this.screenMode) {
                    case 0:
                        // Screen 0 asks about sound. When SoundPrompt.frameCounter is 20, confirm
                        // creates and starts the looping MIDI player and cancel leaves sound off.
                        // Once the counter is past 20, the intro images are freed and the next
                        // screen depends on tutorialDone.
                        SoundPrompt.drawSoundPrompt(this.graphics, this.soundIcon, viewWidth / 100, viewHeight / 100);
                        if (SoundPrompt.frameCounter == 20) {
                            if (this.confirmPressed) {
                                try {
                                    this.musicPlayer = Manager.createPlayer(MIDPHelper.getResourceAsStream("/1.mid"), "audio/midi");
                                } catch (Exception exc) {
                                    System.out.println("logo count =20 is err");
                                }

                                this.confirmPressed = false;
                                this.soundOn = true;
                                SoundPrompt.promptShown = false;

                                try {
                                    if (this.soundOn) {
                                        this.musicPlayer.setLoopCount(-1);
                                        this.musicPlayer.start();
                                    }
                                } catch (Exception exc) {
                                    System.out.println(" logo \u505a\u8f6f\u4ef6\u52a0\u8f7d\u97f3\u4e50music4 is err");
                                }

                                System.out.println((new StringBuffer("DDDD  ")).append(this.soundOn).toString());
                            }

                            if (this.cancelPressed) {
                                this.cancelPressed = false;
                                this.soundOn = false;
                                SoundPrompt.promptShown = false;
                            }
                        }

                        if (SoundPrompt.frameCounter > 20) {
                            this.soundIcon = null;
                            this.introImage1 = null;
                            this.introImage2 = null;
                            this.introImage3 = null;
                            this.introImage4 = null;
                            this.introImage5 = null;
                            this.introImage6 = null;
                            this.introImage7 = null;
                            this.introImage8 = null;
                            this.introImage9 = null;
                            this.introImage10 = null;
                            System.gc();
                            if (this.soundOn) {
                                this.loadRecords();
                            }

                            System.out.println();
                            if (!this.tutorialDone) {
                                // The SMS screens come first while tutorialDone is false.
                                this.screenMode = 66;
                            } else {
                                this.screenMode = 1;
                            }

                            SoundPrompt.frameCounter = 0;
                        } else {
                            repaint();

                            try {
                                Thread.sleep(50L);
                            } catch (InterruptedException exc) {
                                exc.printStackTrace();
                            }
                        }
                        break;
                    case 1:
                        // All key flags are cleared so nothing latched carries over into the menu.
                        this.moveUp = false;
                        this.moveDown = false;
                        this.moveRight = false;
                        this.moveLeft = false;
                        this.selectPressed = false;
                        this.confirmPressed = false;
                        this.cancelPressed = false;
                        this.runTitleMenu();
                        break;
                    // Starts a game. A fresh ItemState replaces any ship, keeping its lives (one
                    // when it has none left), and resetGame rebuilds all pools. startMode 0 loads
                    // the player assets and goes to weapon selection; startMode 1 loads the level
                    // assets and goes straight to play.
                    case 2:
                        this.moveUp = false;
                        this.moveDown = false;
                        this.moveRight = false;
                        this.moveLeft = false;
                        this.selectPressed = false;
                        this.confirmPressed = false;
                        this.cancelPressed = false;
                        int lives = this.ship == null || this.ship.lives <= 0 ? 1 : this.ship.lives;
                        this.ship = new ItemState(this);
                        this.ship.lives = lives;
                        this.resetGame();
                        this.ship.type = 3;
                        if (this.startMode == 0) {
                            this.loadLevel(1);
                        } else if (this.startMode == 1) {
                            this.loadLevel(2);
                        }
                        break;
                    // Play screen. While inGameMenu is false the world advances one tick. While it is
                    // true the in-game menu is drawn and navigated, and menuIndex is kept in the
                    // range 0..3.
                    case 3:
                        if (this.inGameMenu) {
                            if (!this.softKeysSwapped) {
                                this.graphics.setClip(0, 0, viewWidth / 100, viewHeight / 100);
                                this.graphics.setColor(0);
                                this.graphics.fillRect(0, 0, viewWidth / 100, viewHeight / 100);
                                this.graphics.setColor(16777215);
                                // Cursor disc beside entry menuIndex; the entries are 30 px apart,
                                // starting 60 px above the centre.
                                this.graphics.fillArc(viewWidth / 200 - 60, viewHeight / 200 + this.menuIndex * 30 - 60 + 5, 10, 10, 0, 360);
                                this.graphics.drawString("\u7ee7\u7eed\u6e38\u620f", viewWidth / 200, viewHeight / 200 - 60, Graphics.HCENTER | Graphics.TOP);
                                this.graphics.drawString("\u5e2e\u52a9\u8bf4\u660e", viewWidth / 200, viewHeight / 200 - 30, Graphics.HCENTER | Graphics.TOP);
                                if (this.soundOn) {
                                    this.graphics.drawString("\u58f0\u97f3\u5f00\u542f", viewWidth / 200, viewHeight / 200, Graphics.HCENTER | Graphics.TOP);
                                } else {
                                    this.graphics.drawString("\u58f0\u97f3\u5173\u95ed", viewWidth / 200, viewHeight / 200, Graphics.HCENTER | Graphics.TOP);
                                }

                                this.graphics.drawString("\u9000\u51fa\u6e38\u620f", viewWidth / 200, viewHeight / 200 + 30, Graphics.HCENTER | Graphics.TOP);
                                this.graphics.drawString("\u786e\u5b9a", 0, viewHeight / 100, Graphics.LEFT | Graphics.BOTTOM);
                            } else {
                                this.graphics.setClip(0, 0, viewWidth / 100, viewHeight / 100);
                                this.graphics.setColor(0);
                                this.graphics.fillRect(0, 0, viewHeight / 100, viewWidth / 100);
                                this.graphics.setColor(16777215);
                                this.graphics.drawString("\u6682\u505c\u6e38\u620f", viewWidth / 200, viewHeight / 200, Graphics.HCENTER | Graphics.TOP);
                                this.graphics.drawString("\u786e\u5b9a", 0, viewHeight / 100, Graphics.LEFT | Graphics.BOTTOM);
                            }
                        }

                        if (!this.inGameMenu) {
                            ++this.tick;
                            this.updateGame();
                        } else if (!this.confirmPressed && !this.selectPressed) {
                            if (this.moveUp) {
                                this.moveUp = false;
                                if (this.menuIndex > 0) {
                                    --this.menuIndex;
                                }
                            } else if (this.moveDown) {
                                this.moveDown = false;
                                if (this.menuIndex < 3) {
                                    ++this.menuIndex;
                                }
                            }
                        } else {
                            this.confirmPressed = false;
                            this.selectPressed = false;
                            switch (this.menuIndex) {
                            // Entry 0 resumes play, 1 opens help and later returns here, 2 toggles
                            // music, and 3 asks to leave (screen 44).
                            case 0:
                                this.inGameMenu = false;
                                break;
                            case 1:
                                this.goToHelp = true;
                                this.screenMode = 9;
                                break;
                            case 2:
                                this.soundOn = !this.soundOn;
                                if (this.soundOn) {
                                    try {
                                        if (this.musicPlayer == null) {
                                            this.musicPlayer = Manager.createPlayer(MIDPHelper.getResourceAsStream("/1.mid"), "audio/midi");
                                        }

                                        this.musicPlayer.setLoopCount(-1);
                                        this.musicPlayer.start();
                                    } catch (Exception exc) {
                                        System.out.println("music4 is err");
                                    }
                                } else {
                                    try {
                                        if (this.musicPlayer == null) {
                                            this.musicPlayer = Manager.createPlayer(MIDPHelper.getResourceAsStream("/1.mid"), "audio/midi");
                                        }

                                        this.musicPlayer.stop();
                                    } catch (Exception exc) {
                                        System.out.println("music5 is err");
                                    }
                                }
                                break;
                            case 3:
                                this.screenMode = 44;
                            }
                        }

                        // serviceRepaints waits for the frame to be painted before the next step.
                        repaint();
                        serviceRepaints();
                        break;
                    case 5:
                        // Screen 5 just enters play; loadLevel sets it after stage-2 loading.
                        this.screenMode = 3;
                        break;
                    case 6:
                        // Level cleared. Past level 9 the ending screen (7) follows. Otherwise a
                        // looping 70 ms animation of the ship waits for confirm or select, and
                        // then screen 2 rebuilds the pools and loads the next level with lives
                        // kept.
                        this.level = (byte) (this.level + 1);
                        if (this.level >= 10) {
                            this.screenMode = 7;
                            break;
                        }

                        while (true) {
                            ++this.frameCounter;
                            this.graphics.setClip(0, 0, viewWidth / 100, viewHeight / 100);
                            this.graphics.setColor(0);
                            this.graphics.fillRect(0, 0, viewWidth / 100, viewHeight / 100);
                            this.graphics.setClip(0, 0, viewWidth / 100, viewHeight / 100);
                            this.ship.setup(this.weaponType, viewWidth / 2 - 1500, viewHeight / 2, this.playerImages[this.planeIndex].getWidth() / 2, this.playerImages[this.planeIndex].getHeight(), 0);
                            this.ship.animFrame = (byte) (this.frameCounter % 2);
                            this.ship.draw(this.graphics, this.playerImages[this.planeIndex]);
                            this.graphics.setClip(0, 0, viewWidth / 100, viewHeight / 100);
                            this.graphics.setColor(16777215);
                            this.graphics.drawString("\u6e38\u620f\u8fc7\u5173", viewWidth / 200, viewHeight / 200 - 50, Graphics.HCENTER | Graphics.TOP);
                            if (this.softKeysSwapped) {
                                this.graphics.drawString("\u7ee7\u7eed", viewWidth / 100 - 10, viewHeight / 100 - 30, Graphics.RIGHT | Graphics.TOP);
                            } else {
                                this.graphics.drawString("\u7ee7\u7eed", 10, viewHeight / 100 - 30, 0);
                            }

                            repaint();
                            if (this.confirmPressed || this.selectPressed) {
                                this.selectPressed = false;
                                this.confirmPressed = false;
                                this.resetGame();
                                this.screenMode = 2;
                                break;
                            }

                            try {
                                Thread.sleep(70L);
                            } catch (Exception exc) {
                                ;
                            }
                        }
                        break;
                    case 7:
                        // Ending screen: level goes back to 1, and the screen waits for any of
                        // confirm, cancel or select before the title.
                        this.level = 1;
                        this.graphics.setClip(0, 0, viewWidth / 100, viewHeight / 100);
                        this.graphics.setColor(0);
                        this.graphics.fillRect(0, 0, viewWidth / 100, viewHeight / 100);
                        this.graphics.setColor(16777215);
                        this.graphics.drawString("\u901a\u5173", viewWidth / 200, viewHeight / 200 - 50, Graphics.HCENTER | Graphics.TOP);
                        this.graphics.setColor(16777215);
                        this.graphics.drawString("\u9000\u51fa", viewWidth / 100 - 40, viewHeight / 100 - 25, 0);
                        this.graphics.drawString("\u9000\u51fa", viewWidth / 100 - 40 + 1, viewHeight / 100 - 25, 0);
                        repaint();

                        while (!this.confirmPressed && !this.cancelPressed && !this.selectPressed) {
                            try {
                                Thread.sleep(70L);
                            } catch (Exception exc) {
                                ;
                            }
                        }

                        this.selectPressed = false;
                        this.confirmPressed = false;
                        this.cancelPressed = false;
                        this.screenMode = 1;
                        break;
                    case 8:
                        this.graphics.setClip(0, 0, viewWidth / 100, viewHeight / 100);
                        this.graphics.setColor(0);
                        this.graphics.fillRect(0, 0, viewWidth / 100, viewHeight / 100);
                        this.graphics.setColor(16777215);
                        // About screen. The 500 ms pause comes before the wait for cancel; cancel
                        // is left set here and cleared by screen 1.
                        int aboutX = viewWidth / 200;
                        this.graphics.drawString("\u5173\u4e8e", aboutX, 10, Graphics.HCENTER | Graphics.TOP);
                        if (this.softKeysSwapped) {
                            this.graphics.drawString("\u8fd4\u56de", 10, viewHeight / 100 - 25, 0);
                        } else {
                            this.graphics.drawString("\u8fd4\u56de", viewWidth / 100 - 10, viewHeight / 100 - 25, Graphics.RIGHT | Graphics.TOP);
                        }

                        repaint();

                        try {
                            Thread.sleep(500L);
                        } catch (Exception exc) {
                            ;
                        }

                        while (!this.cancelPressed) {
                            try {
                                Thread.sleep(70L);
                            } catch (Exception exc) {
                                ;
                            }
                        }

                        this.screenMode = 1;
                        break;
                    case 9:
                        // Help has two pages: page one waits for confirm and page two for cancel.
                        // It then returns to play when opened from the in-game menu, or to the
                        // title when opened from there.
                        this.graphics.setClip(0, 0, viewWidth, viewHeight);
                        this.graphics.setColor(0);
                        this.graphics.fillRect(0, 0, viewWidth, viewHeight);
                        this.graphics.setColor(16777215);
                        int introX = viewWidth / 200;
                        this.graphics.drawString("\u6e38\u620f\u7b80\u4ecb\uff1a", introX, 5, Graphics.HCENTER | Graphics.TOP);
                        this.graphics.drawString("\u66fe\u7ecf\u5e73\u9759\u7684\u6c99\u6f20\u8352\u91ce", introX, 65, Graphics.HCENTER | Graphics.TOP);
                        this.graphics.drawString("\u6765\u4e86\u4e00\u7fa4\u4e0d\u901f\u4e4b\u5ba2", introX, 90, Graphics.HCENTER | Graphics.TOP);
                        this.graphics.drawString("\u4fb5\u7565\u3001\u70e7\u6740......", introX, 115, Graphics.HCENTER | Graphics.TOP);
                        this.graphics.drawString("\u6c89\u7761\u4e2d\u7684\u897f\u90e8\u725b\u4ed4", introX, 140, Graphics.HCENTER | Graphics.TOP);
                        this.graphics.drawString("\u4e3a\u4e86\u6062\u590d\u6c99\u6f20\u7684\u5e73\u9759", introX, 165, Graphics.HCENTER | Graphics.TOP);
                        this.graphics.drawString("\u5f00\u59cb\u8fdb\u884c\u6c99\u6f20\u4fdd\u536b\u6218\uff01", introX, 190, Graphics.HCENTER | Graphics.TOP);
                        this.graphics.drawString("", introX, 152, 0);
                        this.graphics.drawString("", introX, 168, 0);
                        if (this.softKeysSwapped) {
                            this.graphics.drawString("\u4e0b\u4e00\u9875", viewWidth / 100 - 10, viewHeight / 100 - 25, Graphics.RIGHT | Graphics.TOP);
                        } else {
                            this.graphics.drawString("\u4e0b\u4e00\u9875", 10, viewHeight / 100 - 25, 0);
                        }

                        repaint();

                        try {
                            Thread.sleep(500L);
                        } catch (Exception exc) {
                            ;
                        }

                        while (!this.confirmPressed) {
                            try {
                                Thread.sleep(70L);
                            } catch (InterruptedException exc) {
                                exc.printStackTrace();
                            }
                        }

                        this.confirmPressed = false;
                        this.graphics.setClip(0, 0, viewWidth, viewHeight);
                        this.graphics.setColor(0);
                        this.graphics.fillRect(0, 0, viewWidth, viewHeight);
                        this.graphics.setColor(16777215);
                        int helpX = viewWidth / 200;
                        this.graphics.drawString("\u5de6\u8f6f\u952e\u786e\u5b9a", helpX, 40, Graphics.HCENTER | Graphics.TOP);
                        this.graphics.drawString("\u53f3\u8f6f\u952e\u8fd4\u56de", helpX, 62, Graphics.HCENTER | Graphics.TOP);
                        this.graphics.drawString("\u2191\u952e/2\u952e\uff1a\u5411\u4e0a\u79fb\u52a8", helpX, 84, Graphics.HCENTER | Graphics.TOP);
                        this.graphics.drawString("\u2193\u952e/8\u952e\uff1a\u5411\u4e0b\u79fb\u52a8", helpX, 106, Graphics.HCENTER | Graphics.TOP);
                        this.graphics.drawString("\u2190\u952e/4\u952e\uff1a\u5411\u5de6\u79fb\u52a8", helpX, 128, Graphics.HCENTER | Graphics.TOP);
                        this.graphics.drawString("\u2192\u952e/6\u952e\uff1a\u5411\u53f3\u79fb\u52a8", helpX, 150, Graphics.HCENTER | Graphics.TOP);
                        this.graphics.drawString("\u6570\u5b579\u952e\uff1a\u5fc5\u6740", helpX, 172, Graphics.HCENTER | Graphics.TOP);
                        if (this.softKeysSwapped) {
                            this.graphics.drawString("\u8fd4\u56de", 10, viewHeight / 100 - 25, 0);
                        } else {
                            this.graphics.drawString("\u8fd4\u56de", viewWidth / 100 - 10, viewHeight / 100 - 25, Graphics.RIGHT | Graphics.TOP);
                        }

                        repaint();

                        try {
                            Thread.sleep(500L);
                        } catch (Exception exc) {
                            ;
                        }

                        while (!this.cancelPressed) {
                            try {
                                Thread.sleep(70L);
                            } catch (Exception exc) {
                                ;
                            }
                        }

                        this.cancelPressed = false;
                        if (this.inGameMenu && this.goToHelp) {
                            this.screenMode = 3;
                        } else if (!this.goToHelp) {
                            this.screenMode = 1;
                        }

                        this.goToHelp = false;
                        break;
                    case 10:
                        this.moveUp = false;
                        this.moveDown = false;
                        this.moveRight = false;
                        this.moveLeft = false;
                        this.selectPressed = false;
                        this.confirmPressed = false;
                        this.cancelPressed = false;
                        this.runWeaponSelect();
                        // Weapon selection previews at level 9; play starts at 3.
                        this.weaponLevel = 3;
                        break;
                    case 11:
                        this.moveUp = false;
                        this.moveDown = false;
                        this.moveRight = false;
                        this.moveLeft = false;
                        this.selectPressed = false;
                        this.confirmPressed = false;
                        this.cancelPressed = false;
                        this.showGameOver();
                        // After game over the reached level is saved, so the title's load entry
                        // can continue from it.
                        this.hasSave = true;
                        this.saveRecords();
                        break;
                    case 15:
                        // Screen 15: confirm or select asks the platform to open a web page and
                        // ends the application; cancel returns to the title and frees lastImage.
                        this.graphics.setClip(0, 0, 500, 500);
                        this.graphics.setColor(0);
                        this.graphics.fillRect(0, 0, 500, 500);
                        this.graphics.drawImage(this.lastImage, viewWidth / 200, viewHeight / 200, Graphics.HCENTER | Graphics.VCENTER);
                        this.graphics.setColor(-1);
                        this.graphics.drawString("\u66f4\u591a\u7cbe\u5f69Android\uff08\u5b89\u5353\uff09", viewWidth / 200, viewHeight / 200 - 60, Graphics.HCENTER | Graphics.TOP);
                        this.graphics.drawString("\u6e38\u620f", viewWidth / 200, viewHeight / 200 - 30, Graphics.HCENTER | Graphics.TOP);
                        this.graphics.drawString("\u5c3d\u5728\u4e2d\u56fd\u79fb\u52a8", viewWidth / 200, viewHeight / 200, Graphics.HCENTER | Graphics.TOP);
                        this.graphics.drawString("a.10086.cn", viewWidth / 200, viewHeight / 200 + 30, Graphics.HCENTER | Graphics.TOP);
                        this.graphics.drawString("\u786e\u5b9a", 0, viewHeight / 100, Graphics.LEFT | Graphics.BOTTOM);
                        this.graphics.drawString("\u8fd4\u56de", viewWidth / 100, viewHeight / 100, Graphics.RIGHT | Graphics.BOTTOM);
                        repaint();

                        while (!this.cancelPressed) {
                            if (this.confirmPressed || this.selectPressed) {
                                this.selectPressed = false;
                                this.confirmPressed = false;

                                try {
                                    this.midlet.platformRequest("http://g.10086.cn/e/action/middle/?utm=pl2");
                                    this.midlet.notifyDestroyed();
                                } catch (ConnectionNotFoundException exc) {
                                    exc.printStackTrace();
                                }
                            }

                            try {
                                Thread.sleep(70L);
                            } catch (Exception exc) {
                                ;
                            }
                        }

                        this.cancelPressed = false;
                        this.screenMode = 1;
                        this.lastImage = null;
                        break;
                    case 16:
                        // Exit confirmation from the title: cancel goes back to the title through
                        // the outer loop, and confirm or select moves on to screen 17.
                        this.graphics.setClip(0, 0, 500, 500);
                        this.graphics.setColor(0);
                        this.graphics.fillRect(0, 0, 500, 500);
                        this.graphics.setColor(-1);
                        this.graphics.drawString("\u662f\u5426\u9000\u51fa\uff1f", viewWidth / 200, viewHeight / 200, Graphics.HCENTER | Graphics.TOP);
                        this.graphics.drawString("\u662f", 0, viewHeight / 100, Graphics.LEFT | Graphics.BOTTOM);
                        this.graphics.drawString("\u5426", viewWidth / 100, viewHeight / 100, Graphics.RIGHT | Graphics.BOTTOM);
                        repaint();

                        try {
                            Thread.sleep(70L);
                        } catch (Exception exc) {
                            ;
                        }

                        while (!this.confirmPressed && !this.selectPressed) {
                            if (this.cancelPressed) {
                                this.cancelPressed = false;
                                this.screenMode = 1;
                                continue mainLoop;
                            }

                            try {
                                Thread.sleep(70L);
                            } catch (InterruptedException exc) {
                                exc.printStackTrace();
                            }
                        }

                        this.selectPressed = false;
                        this.confirmPressed = false;
                        this.screenMode = 17;
                        if (this.lastImage == null) {
                            this.lastImage = Image.createImage("/Mobile/last.png");
                        }
                        break;
                    case 17:
                        // Screen 17: cancel ends the application at once; confirm or select first
                        // asks the platform to open a web page, then ends it.
                        this.graphics.setClip(0, 0, 500, 500);
                        this.graphics.setColor(0);
                        this.graphics.fillRect(0, 0, 500, 500);
                        this.graphics.setColor(-1);
                        this.graphics.drawImage(this.lastImage, viewWidth / 200, viewHeight / 200, Graphics.HCENTER | Graphics.VCENTER);
                        this.graphics.drawString("\u66f4\u591a\u7cbe\u5f69Android\uff08\u5b89\u5353\uff09", viewWidth / 200, viewHeight / 200 - 60, Graphics.HCENTER | Graphics.TOP);
                        this.graphics.drawString("\u6e38\u620f", viewWidth / 200, viewHeight / 200 - 30, Graphics.HCENTER | Graphics.TOP);
                        this.graphics.drawString("\u5c3d\u5728\u4e2d\u56fd\u79fb\u52a8", viewWidth / 200, viewHeight / 200, Graphics.HCENTER | Graphics.TOP);
                        this.graphics.drawString("a.10086.cn", viewWidth / 200, viewHeight / 200 + 30, Graphics.HCENTER | Graphics.TOP);
                        this.graphics.drawString("\u786e\u5b9a", 0, viewHeight / 100, Graphics.LEFT | Graphics.BOTTOM);
                        this.graphics.drawString("\u9000\u51fa", viewWidth / 100, viewHeight / 100, Graphics.RIGHT | Graphics.BOTTOM);
                        repaint();

                        try {
                            Thread.sleep(70L);
                        } catch (Exception exc) {
                            ;
                        }

                        while (!this.confirmPressed && !this.selectPressed) {
                            if (this.cancelPressed) {
                                this.cancelPressed = false;
                                this.midlet.notifyDestroyed();
                                continue mainLoop;
                            }

                            try {
                                Thread.sleep(70L);
                            } catch (InterruptedException exc) {
                                exc.printStackTrace();
                            }
                        }

                        this.selectPressed = false;
                        this.confirmPressed = false;

                        try {
                            this.midlet.platformRequest("http://g.10086.cn/e/action/middle/?utm=pl2");
                            this.midlet.notifyDestroyed();
                        } catch (ConnectionNotFoundException exc) {
                            exc.printStackTrace();
                        }
                        break;
                    case 44:
                        // In-game exit confirmation: confirm or select saves progress and goes to
                        // the title; cancel returns to the in-game menu.
                        this.graphics.setClip(0, 0, 500, 500);
                        this.graphics.setColor(0);
                        this.graphics.fillRect(0, 0, 500, 500);
                        this.graphics.setColor(-1);
                        this.graphics.drawString("\u662f\u5426\u9000\u51fa?", viewWidth / 200, viewHeight / 200 - 30, Graphics.HCENTER | Graphics.TOP);
                        this.graphics.drawString("\u662f", 0, viewHeight / 100, Graphics.LEFT | Graphics.BOTTOM);
                        this.graphics.drawString("\u5426", viewWidth / 100, viewHeight / 100, Graphics.RIGHT | Graphics.BOTTOM);
                        repaint();

                        while (!this.cancelPressed) {
                            if (!this.confirmPressed && !this.selectPressed) {
                                try {
                                    Thread.sleep(70L);
                                } catch (Exception exc) {
                                    ;
                                }
                                continue;
                            }

                            this.selectPressed = false;
                            this.confirmPressed = false;
                            this.screenMode = 1;
                            this.hasSave = true;
                            this.saveRecords();
                            this.inGameMenu = false;
                            continue mainLoop;
                        }

                        this.cancelPressed = false;
                        this.screenMode = 3;
                        this.inGameMenu = true;
                        break;
                    case 66:
                        // Screen 66: confirm opens the SMS dialog on step 1 if step 0 was already
                        // passed (hasSecondSave), else on step 0. It shows the done view when that
                        // step's count already meets its limit. Cancel ends the application.
                        if (this.confirmPressed) {
                            this.confirmPressed = false;
                            if (!this.tutorialDone) {
                                if (this.hasSecondSave) {
                                    payIndex = 1;
                                    this.dialogLines = wrapText(promptTexts[payIndex], viewWidth / 100 - charWidth * 2);
                                    dialogState = 0;
                                } else {
                                    payIndex = 0;
                                    dialogState = 0;
                                }

                                this.screenMode = 67;
                                this.dialogLines = wrapText(promptTexts[payIndex], viewWidth / 100 - charWidth * 2);
                                if (sendCounts[payIndex] >= sendLimits[payIndex]) {
                                    dialogState = 1;
                                }
                            } else {
                                this.screenMode = 1;
                                this.supportImage = null;
                            }
                        }

                        if (this.cancelPressed) {
                            this.cancelPressed = false;
                            this.midlet.destroyApp();
                        }

                        this.graphics.setClip(0, 0, viewWidth / 100, viewHeight / 100);
                        this.graphics.setColor(0);
                        this.graphics.fillRect(0, 0, viewWidth / 100, viewHeight / 100);
                        this.graphics.setColor(-1);
                        this.graphics.drawImage(this.supportImage, 0, 0, 0);
                        this.graphics.drawString("\u786e\u5b9a", 1, viewHeight / 100 - 30, 0);
                        this.graphics.drawString("\u9000\u51fa", viewWidth / 100 - 40, viewHeight / 100 - 30, 0);
                        repaint();

                        try {
                            Thread.sleep(60L);
                        } catch (InterruptedException exc) {
                            exc.printStackTrace();
                        }
                        break;
                    case 67:
                        // Screen 67 updates the dialog state for the active step on each pass of
                        // at least 50 ms.
                        this.drawDialog(this.graphics);
                        repaint();
                        if (payIndex == 0) {
                            // A step already at its limit always shows the done view.
                            if (sendCounts[payIndex] >= sendLimits[payIndex]) {
                                dialogState = 1;
                            }

                            // Confirm sends only from the prompt view and only while the step is
                            // below its limit; from the failure view it returns to screen 66.
                            if (this.confirmPressed) {
                                this.clearKeys();
                                if (dialogState == 2) {
                                    this.screenMode = 66;
                                }

                                if (dialogState == 0 && sendCounts[payIndex] < sendLimits[payIndex]) {
                                    this.sendSms();
                                }
                            }

                            if (this.cancelPressed) {
                                this.clearKeys();
                                if (dialogState == 0) {
                                    this.screenMode = 66;
                                }
                            }

                            // After step 0 completes, closeCountdown drops once per pass. When it
                            // falls below 20, 41 passes later, step 1's prompt is shown and
                            // hasSecondSave is saved. If hasSecondSave was already set, step 1
                            // follows at once.
                            if (!this.hasSecondSave) {
                                if (dialogState == 1 && payIndex == 0) {
                                    --this.closeCountdown;
                                    if (this.closeCountdown < 20) {
                                        payIndex = 1;
                                        this.dialogLines = wrapText(promptTexts[payIndex], viewWidth / 100 - charWidth * 2);
                                        dialogState = 0;
                                        this.hasSecondSave = true;
                                        this.saveSecondRecord();
                                    }
                                }
                            } else {
                                payIndex = 1;
                                this.dialogLines = wrapText(promptTexts[payIndex], viewWidth / 100 - charWidth * 2);
                                dialogState = 0;
                            }
                        }

                        if (payIndex == 1) {
                            if (sendCounts[payIndex] >= sendLimits[payIndex]) {
                                dialogState = 1;
                            }

                            if (this.confirmPressed) {
                                this.clearKeys();
                                if (dialogState == 2) {
                                    this.screenMode = 66;
                                }

                                // Confirm on step 1's done view goes to the title.
                                if (dialogState == 1) {
                                    this.screenMode = 1;
                                }

                                if (dialogState == 0 && sendCounts[payIndex] < sendLimits[payIndex]) {
                                    this.sendSms();
                                }
                            }

                            if (this.cancelPressed) {
                                this.clearKeys();
                                if (dialogState == 0) {
                                    this.screenMode = 66;
                                }
                            }
                        }

                        // Short extra sleep for the SMS screen; the frameDelay check still spaces
                        // passes at least 50 ms apart.
                        Thread.sleep(20L);
                        break;
                    default:
                        break;
                    }
                }
            } catch (Exception exc) {
                ;
            }
        }

    }
}

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game screen: the level choice, then loading and playing the level picked. Level n is the
 * resource "level" + n + ".lvl"; the last level picked is record 0 of the record store. Each entry
 * of the level is an object; touching a sliding one makes it slide away with an effect.
 */
public final class GameContext extends Activity
{
    // ---- level header, read by LevelLoader ----

    public static int headerA;
    public static int headerB;
    public static int headerC;
    /**
     * 0 and 1 are the player's start column and row: it stands on the bottom of that tile.
     */
    public static int[] headerValues = new int[8];

    // ---- world ----

    // 16.16 per frame, added to the fall speed
    public static int gravity = 0x8000;
    public static int viewOriginX;
    public static int viewOriginY;
    // top-left corner of the view in map pixels
    public static int scrollX;
    public static int scrollY;

    public static FrameSet animation;
    public static FrameSet slidingFrames;
    public static FrameSet wideFrames;
    public static FrameSet stackedFrames;

    public SceneLayer tileLayer;

    // ---- level choice ----

    /**
     * The focused cell is raised by this many pixels while focusEnabled is 0.
     */
    public int highlightValue = 4;
    public int focusEnabled;

    // ---- screen ----

    private static final int CHOOSING = 0;
    private static final int LOADING = 1;
    private static final int PLAYING = 2;

    // strings table ids
    private static final int LOADING_TEXT = 3;
    private static final int LEVEL_TEXT = 4;
    private static final int CHOOSE_TEXT = 5;

    private static final int WALK_SPEED = 2 << 16;
    private static final int FRAME_MS = 50;

    private int mode;
    private GridView strip;
    private LevelLoader level;
    private PlayerView player;
    private boolean facingLeft;
    // the level's entries, and which sliding ones have been touched
    private AnimatedSprite2[] objects;
    private boolean[] slid;
    private AnimatedSprite[] effects;

    /**
     * Level choice; a level picked is saved, loaded and played. Returns to the caller's menu when
     * either is left with the left soft key.
     */
    public void execute() throws Exception
    {
        KeyInput.clear();
        int picked = chooseLevel();
        if (picked >= 0)
        {
            byte[] record = { (byte) picked };
            if (RecordStorage.getRecordCount() == 0)
            {
                RecordStorage.addRecord(record);
            }
            else
            {
                RecordStorage.setRecord(0, record);
            }
            load(picked);
            play();
        }

        active = false;
        KeyInput.clear();
    }

    // ---- level choice ----

    private int chooseLevel() throws Exception
    {
        mode = CHOOSING;
        strip = new GridView(this, 24, MainCanvas.halfBufferHeight - 24,
            MainCanvas.bufferWidth - 48, 48, 56, 40, FrameSetLoader.load("levels.is"));
        strip.selectIndex(RecordStorage.getRecordCount() > 0 ? RecordStorage.getRecord(0)[0] : 0);
        active = true;

        while (true)
        {
            FrameLimiter.begin();
            switch (takeKey())
            {
                case 6:
                    return -1;
                case 5:
                case Canvas.KEY_NUM5:
                    return strip.focusIndex;
                case 4096:
                case Canvas.KEY_NUM4:
                    strip.selectIndex(strip.getIndex() - 1);
                    break;
                case 8192:
                case Canvas.KEY_NUM6:
                    strip.selectIndex(strip.getIndex() + 1);
                    break;
            }
            strip.update();
            tick();
            FrameLimiter.waitFrame(FRAME_MS);
        }
    }

    // ---- loading ----

    private void load(int picked) throws Exception
    {
        mode = LOADING;
        ScreenFx.titleText = null;
        ScreenFx.showMessage(TextRenderer.resourceString(0, LOADING_TEXT));
        level = new LevelLoader("level" + picked + ".lvl", "tiles.is",
            MainCanvas.bufferWidth, MainCanvas.bufferHeight);
        tileLayer = level.layer;

        if (animation == null)
        {
            animation = FrameSetLoader.load("effects.is");
            slidingFrames = FrameSetLoader.load("sliding.is");
            wideFrames = FrameSetLoader.load("wide.is");
            stackedFrames = FrameSetLoader.load("stacked.is");
        }
        objects = new AnimatedSprite2[level.entries.length];
        for (int i = 0; i < objects.length; ++i)
        {
            objects[i] = new AnimatedSprite2(this, level.entries[i][0], level.entries[i][1], level.entries[i][2]);
        }
        slid = new boolean[objects.length];
        effects = new AnimatedSprite[0];

        player = new PlayerView(this, "player", tileLayer);
        player.maxFallSpeed = 4 << 16;
        player.accelRate = 0x4000;
        player.decelRate = 0x8000;
        player.positionAt((headerValues[0] * tileLayer.tileWidth + tileLayer.halfTileWidth) << 16,
            (headerValues[1] + 1) * tileLayer.tileHeight << 16);
        follow();

        ScreenFx.showTitle(levelTitle(picked), null, 1500);
    }

    private static String levelTitle(int index) throws Exception
    {
        return TextRenderer.resourceString(0, LEVEL_TEXT) + " " + (index + 1);
    }

    // ---- playing ----

    private void play() throws Exception
    {
        mode = PLAYING;
        KeyInput.clear();
        ScreenFx.fadeIn(this, 0);

        while (takeKey() != 6)
        {
            FrameLimiter.begin();
            step();
            tick();
            FrameLimiter.waitFrame(FRAME_MS);
        }

        player.finish();
        ScreenFx.fadeOut(this, 0);
    }

    /**
     * One frame: the held arrows set the walking speed, the player moves, lands or falls, and the
     * view follows it.
     */
    private void step() throws Exception
    {
        player.targetSpeedX = 0;
        if (held(4096, Canvas.KEY_NUM4))
        {
            player.targetSpeedX = -WALK_SPEED;
            facingLeft = true;
        }
        else if (held(8192, Canvas.KEY_NUM6))
        {
            player.targetSpeedX = WALK_SPEED;
            facingLeft = false;
        }

        player.updatePosition();
        if (player.onGround)
        {
            player.updateState();
        }
        else
        {
            player.setState(ScreenBase.FALL);
        }
        player.advance();
        follow();

        for (int i = 0; i < objects.length; ++i)
        {
            AnimatedSprite2 object = objects[i];
            if (object.type >= 2 && object.type <= 8 && !slid[i] && touches(object))
            {
                slid[i] = true;
                object.animating = true;
                AnimatedSprite effect = new AnimatedSprite(this);
                effect.placeAt(object.spriteIndex % 4, object.tileCol, object.tileRow);
                effects = ScreenFx.insertElement(effects, effects.length, effect);
            }
            object.animate();
        }

        for (int i = 0; i < effects.length; ++i)
        {
            if (!effects[i].finished)
            {
                effects[i].tick();
            }
        }
    }

    /**
     * Whether the player's box meets a sliding object's sprite, drawn bottom-centred 2 pixels
     * above its position.
     */
    private boolean touches(AnimatedSprite2 object)
    {
        int w = slidingFrames.frameWidth(object.spriteIndex);
        int h = slidingFrames.frameHeight(object.spriteIndex);
        return player.overlaps(object.posX - w / 2, object.posY - 2 - h, w, h, player.getWidth(), player.getHeight());
    }

    /**
     * Places the player's sprite at its 16.16 position and centres the view on it, within the map.
     */
    private void follow()
    {
        player.posX = player.posX2 >> 16;
        player.posY = player.posY2 >> 16;
        scrollX = Math.max(0, Math.min(player.posX - MainCanvas.halfBufferWidth,
            tileLayer.mapPixelWidth - tileLayer.viewWidth));
        scrollY = Math.max(0, Math.min(player.posY - MainCanvas.halfBufferHeight,
            tileLayer.mapPixelHeight - tileLayer.viewHeight));
        level.setPosition(scrollX, scrollY);
    }

    // ---- keys ----

    /**
     * The first key pressed since the last call, or 0; every row counts as seen.
     */
    private static int takeKey()
    {
        int key = 0;
        for (int i = 0; i < KeyInput.events.length; ++i)
        {
            if (KeyInput.events[i][2]++ == 0 && key == 0)
            {
                key = KeyInput.events[i][0];
            }
        }
        KeyInput.flush();
        return key;
    }

    private static boolean held(int key, int digit)
    {
        for (int i = 0; i < KeyInput.events.length; ++i)
        {
            if ((KeyInput.events[i][0] == key || KeyInput.events[i][0] == digit)
                && KeyInput.events[i][1] == KeyInput.HELD)
            {
                return true;
            }
        }
        return false;
    }

    public void onKeyPress(int key) throws Exception
    {
        KeyInput.press(key);
    }

    public void onKeyRelease(int key) throws Exception
    {
        KeyInput.release(key);
    }

    public void paint(Graphics g) throws Exception
    {
        if (mode == CHOOSING)
        {
            ScreenFx.fillScreen(g, 0x000040);
            strip.paint(g);
            TextRenderer.setFont(ResourceNames.FONT_NAMES[0]);
            TextRenderer.clipRect(0, 0, MainCanvas.bufferWidth, MainCanvas.bufferHeight);
            TextRenderer.drawText(g, MainCanvas.halfBufferWidth, 8,
                0xFF000000 | Graphics.TOP | Graphics.HCENTER, TextRenderer.resourceString(0, CHOOSE_TEXT));
            TextRenderer.drawText(g, MainCanvas.halfBufferWidth, MainCanvas.halfBufferHeight + 32,
                0xFF000000 | Graphics.TOP | Graphics.HCENTER, levelTitle(strip.focusIndex));
        }
        else if (mode == LOADING)
        {
            ScreenFx.drawMessage(g);
        }
        else
        {
            ScreenFx.fillScreen(g, 0x6080c0);
            level.draw(g);
            for (int i = 0; i < objects.length; ++i)
            {
                // one that has slid away is gone
                if (!slid[i] || objects[i].animating)
                {
                    objects[i].draw(g);
                }
            }
            player.draw(g, player.frame, player.posX - scrollX, player.posY - scrollY, facingLeft);
            for (int i = 0; i < effects.length; ++i)
            {
                effects[i].render(g);
            }
            ScreenFx.drawFade(g);
        }
    }
}

/*
 * Tests game rules away from the play loop. It builds small SceneLayers and PlayerViews directly
 * and steps them with updatePosition, accelerateSpeed, animate and tick. It also loads packaged
 * resources for LevelLoader, GridView and Animation. MenuHost is started first, and the tests wait
 * until the MIDlet is set and MainCanvas has a size. Positions and speeds are 16.16 fixed point,
 * so pixel values are shifted left by 16.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules under play: PhysicsActor on a SceneLayer's surfaces, LevelLoader, GridView.
 */
public class PhysicsTest
{
    @BeforeClass
    public static void host() throws Exception
    {
        Phone.run("MenuHost", "GAME.jad");
        Phone.await(() -> AppLink.midlet instanceof MenuHost && MainCanvas.bufferWidth > 0);
    }

    /** Four columns of 16-pixel tiles: floors at row 2 on the left and row 6 on the right. */
    private static SceneLayer steps() throws Exception
    {
        // Tiles are indexed [column][row]: 4 columns by 8 rows, passed as 64 by 128 pixels. Tile 1
        // sits in row 2 of columns 0 and 1 and in row 6 of columns 2 and 3.
        byte[][] tiles = new byte[4][8];
        tiles[0][2] = tiles[1][2] = 1;
        tiles[2][6] = tiles[3][6] = 1;
        return new SceneLayer("tiles.is", tiles, 0, false, false, 64, 128);
    }

    private static PlayerView player(SceneLayer layer, int x, int y) throws Exception
    {
        PlayerView player = new PlayerView(null, "player", layer);
        // Falling is capped at 4 pixels a frame.
        player.maxFallSpeed = 4 << 16;
        player.posX2 = x << 16;
        player.posY2 = y << 16;
        return player;
    }

    private static void run(PhysicsActor actor, int frames) throws Exception
    {
        for (int i = 0; i < frames; ++i)
        {
            actor.updatePosition();
        }
    }

    @Test
    public void landsOnASurfaceAndFallsWhereThereIsNone() throws Exception
    {
        // At x 8 the player is in column 0, and 20 frames are enough to land on the row-2 floor:
        // feet at 36.
        PlayerView player = player(steps(), 8, 30);
        run(player, 20);
        assertTrue(player.onGround);
        assertEquals("a quarter tile below the tile's top", 2 * 16 + 4, LevelTest.feet(player), 1);

        // x 40 lies in column 2, which has no row-2 tile. After one frame the player is airborne,
        // and within 40 frames it lands on row 6 at 100.
        player.posX2 = 40 << 16;
        run(player, 1);
        assertFalse("no surface in the tile there", player.onGround);
        run(player, 40);
        assertTrue(player.onGround);
        assertEquals(6 * 16 + 4, LevelTest.feet(player), 1);
    }

    @Test
    public void theMapEdgesKeepTheActorInside() throws Exception
    {
        SceneLayer layer = steps();
        // x -5 is clamped to 0. Past the right edge, x is clamped to pixelWidth less the actor's
        // width; past the bottom, y is clamped to pixelHeight less 3 pixels.
        PlayerView player = player(layer, -5, 36);
        run(player, 1);
        assertEquals(0, player.posX2);

        player.posX2 = layer.pixelWidth + (5 << 16);
        run(player, 1);
        assertEquals(layer.pixelWidth - player.width, player.posX2);

        player.posY2 = layer.pixelHeight + (20 << 16);
        run(player, 1);
        assertEquals(layer.pixelHeight - (3 << 16), player.posY2);
    }

    @Test
    public void speedMovesTowardTheTargetAndBrakesAtTheOtherRate() throws Exception
    {
        PlayerView player = player(steps(), 8, 36);
        player.speedX = 0x10000;
        player.targetSpeedX = 0x30000;
        player.accelRate = 0x18000;
        player.decelRate = 0x20000;
        // 0x10000 plus accelRate 0x18000 gives 0x28000; the next step would give 0x40000 but stops
        // at the target, 0x30000.
        player.accelerateSpeed();
        assertEquals(0x28000, player.speedX);
        player.accelerateSpeed();
        assertEquals("never past the target", 0x30000, player.speedX);

        player.targetSpeedX = -0x10000;
        // Toward -0x10000 each step changes the speed by decelRate 0x20000: 0x30000 becomes
        // 0x10000, then -0x10000.
        player.accelerateSpeed();
        assertEquals(0x10000, player.speedX);
        player.accelerateSpeed();
        assertEquals(-0x10000, player.speedX);
    }

    @Test
    public void eachKindOfObjectStandsOnItsTileItsOwnWay() throws Exception
    {
        GameContext game = new GameContext();
        game.tileLayer = steps();
        // Each row holds an object type with the x and y expected for it when created with the
        // arguments 3 and 5.
        int[][] expected = { { 2, 56, 84 }, { 10, 56, 68 }, { 13, 40, 52 }, { 16, 56, 84 } };
        for (int[] kind : expected)
        {
            AnimatedSprite2 object = new AnimatedSprite2(game, kind[0], 3, 5);
            assertEquals("x of type " + kind[0], kind[1], object.posX);
            assertEquals("y of type " + kind[0], kind[2], object.posY);
        }
    }

    @Test
    public void aSlideEndsPastItsBackingAndAnEffectAfterItsFrames() throws Exception
    {
        GameContext game = new GameContext();
        game.tileLayer = steps();
        // The static sliding frames are loaded before the sliding object is made.
        GameContext.slidingFrames = FrameSetLoader.load("sliding.is");
        AnimatedSprite2 sliding = new AnimatedSprite2(game, 2, 3, 5);
        sliding.animating = true;
        // 4 pixels a frame past a 16-pixel backing
        for (int i = 0; i < 4; ++i)
        {
            sliding.animate();
            assertTrue(sliding.animating);
        }
        sliding.animate();
        assertFalse(sliding.animating);

        AnimatedSprite effect = new AnimatedSprite(game);
        // The effect for type 3 stays unfinished for nine ticks and ends on the tenth.
        effect.placeAt(3, 3, 5);
        for (int i = 0; i < 9; ++i)
        {
            effect.tick();
            assertFalse(effect.finished);
        }
        effect.tick();
        assertTrue("type 3 has ten frames", effect.finished);
    }

    @Test
    public void levelLoaderReadsTheTilesAndTheHeader() throws Exception
    {
        LevelLoader level = new LevelLoader("level0.lvl", "tiles.is", 176, 220);
        // Level 1 is 30 by 16 tiles. In [column][row] order the step, the gap and the floor
        // beneath it match the heights LevelTest sees the player reach: 116, 164 and 228.
        assertEquals(30, level.layer.tileCols);
        assertEquals(16, level.layer.tileRows);
        assertEquals(3, GameContext.headerValues[0]);
        assertEquals(6, GameContext.headerValues[1]);
        assertEquals("the step", 1, level.layer.tiles[1][7]);
        assertEquals("the gap", 0, level.layer.tiles[9][10]);
        assertEquals("its floor", 1, level.layer.tiles[9][14]);
    }

    @Test
    public void selectIndexPastEitherEndStopsAtTheEnd() throws Exception
    {
        GridView strip = new GridView(new GameContext(), 0, 0, 100, 40, 48, 40, FrameSetLoader.load("levels.is"));
        // levels.is gives three cells, so 7 clamps to 2 and -1 clamps to 0.
        strip.selectIndex(7);
        assertEquals(2, strip.getIndex());
        strip.selectIndex(-1);
        assertEquals(0, strip.getIndex());
    }

    @Test
    public void theRightArrowShowsWhileCellsLiePastTheView() throws Exception
    {
        // three cells, one in view: an exact multiple of the visible columns
        GridView strip = new GridView(new GameContext(), 0, 0, 50, 40, 48, 40, FrameSetLoader.load("levels.is"));
        // Twenty updates per cell let the strip settle before the arrow flags are read.
        for (int index = 0; index < 3; ++index)
        {
            strip.selectIndex(index);
            for (int i = 0; i < 20; ++i)
            {
                strip.update();
            }
            assertEquals("right arrow at cell " + index, index < 2, Phone.get(GridView.class, strip, "hasRight"));
            assertEquals("left arrow at cell " + index, index > 0, Phone.get(GridView.class, strip, "hasLeft"));
        }
    }

    @Test
    public void anAnimationDrawsItsFrameSetsFirstFrameAndMeasuresMirroredSequences() throws Exception
    {
        // with no levels.anm, sequence i is frame i of levels.is
        Animation levels = new Animation("levels");
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(48, 40);
        // The first frame is drawn into a 24-pixel-wide box, and one pixel inside it is sampled.
        levels.drawSequence(image.getGraphics(), 0, 0, 24, 40, false);
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 24, 20, 1, 1);
        assertEquals(0x305030, pixel[0] & 0xffffff);

        Animation player = new Animation("player");
        // Sequence -1 is the mirrored walk, and its width must equal frame 0 of sequence 1.
        player.setSequence(-1);
        assertEquals("the mirrored walk is as wide as the walk", player.frameWidth(1, 0), player.getWidth());
    }
}

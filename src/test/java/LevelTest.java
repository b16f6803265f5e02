/*
 * Drives the running game through the emulated phone to check the level strip, loading and fading,
 * where level 1 places its objects, and how the player moves there. The game starts once for the
 * whole class, so each test must tap SOFT1 at its end to get back to the main menu, and the @After
 * hook waits for that menu before the next test taps keys. Game state is read from private fields
 * of the top GameContext. Pixel checks use Phone.screen, which repaints the canvas into an image
 * indexed as row * bufferWidth + column.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * PLAY opens the game screen: the level choice, then loading and playing level 1 (level0.lvl).
 */
public class LevelTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Phone.start();
    }

    @After
    public void backAtTheMainMenu() throws Exception
    {
        // Waiting here keeps the next test from tapping keys before the menu has opened and takes
        // them.
        Phone.awaitMenu();
    }

    private static Object game(String field)
    {
        // If the top screen is not a GameContext, Field.get throws IllegalArgumentException, a
        // RuntimeException that await counts as false rather than as a failure.
        return Phone.get(GameContext.class, Phone.top(), field);
    }

    private static GridView openStrip() throws Exception
    {
        Phone.tap("SELECT");
        // SELECT on the menu's first row, PLAY, pushes the game screen; the strip is read only
        // once that screen is both on top and active.
        Phone.await(() -> Phone.top() instanceof GameContext && Phone.top().active);
        return (GridView) game("strip");
    }

    /** The player's feet, in pixels. */
    static double feet(PhysicsActor player)
    {
        // posY2 is 16.16 fixed point, so dividing by 65536 gives pixels: 0x740000 gives 116.0,
        // which is 7 * 16 + 4.
        return player.posY2 / 65536.0;
    }

    private static int mode()
    {
        return (Integer) game("mode");
    }

    private static boolean yellowAt(int fromX, int toX)
    {
        int[] screen = Phone.screen();
        for (int i = 0; i < screen.length; ++i)
        {
            // The column is the index modulo bufferWidth; the row is ignored, so pure yellow
            // anywhere in the band counts, with toX excluded.
            int x = i % MainCanvas.bufferWidth;
            if (screen[i] == 0xffff00 && x >= fromX && x < toX)
            {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theStripOfLevelsMovesScrollsAndGoesBack() throws Exception
    {
        GridView strip = openStrip();
        assertTrue(strip.cellCount >= 3);
        assertEquals(0, strip.focusIndex);
        // Focus begins on cell 0, so yellow must appear right of strip.left + 100 while none lies
        // left of strip.left.
        Phone.await(() -> yellowAt(strip.left + 100, MainCanvas.bufferWidth));
        assertFalse("no left arrow", yellowAt(0, strip.left));

        Phone.tap("RIGHT");
        Phone.await(() -> strip.focusIndex == 1);
        Thread.sleep(500);
        // Key 6 moves right like RIGHT; at the third cell the strip has scrolled, so offsetX is
        // below zero.
        Phone.tap("6");
        Phone.await(() -> strip.focusIndex == 2 && strip.offsetX < 0);
        // The pause gives the scroll time to finish before the pixels are checked.
        Thread.sleep(500);
        assertTrue("left arrow", yellowAt(0, strip.left));

        Phone.tap("SOFT1");
    }

    @Test
    public void loadingShowsItsMessageThenTheTitleFadesInAndLeavingFadesOut() throws Exception
    {
        // loadCount is static and survives earlier tests, so it is compared against this baseline
        // and not against a fixed number.
        int loads = ScreenFx.loadCount;
        openStrip();
        // The second SELECT picks the focused cell, 0, which is level 1.
        Phone.tap("SELECT");
        Phone.await(() -> "LEVEL 1".equals(ScreenFx.titleText));
        assertEquals("the loading message and LevelLoader's", loads + 2, ScreenFx.loadCount);
        assertEquals(1, mode());
        // Pixel 0 is the top-left corner of the snapshot.
        assertEquals("drawMessage's backdrop", 0x000064, Phone.screen()[0]);

        // The test expects fadeState 2 while the title fades in and mode is already 2, then 0 once
        // the fade is done; SOFT1 during play starts fadeState 1.
        Phone.await(() -> ScreenFx.fadeState == 2);
        assertEquals(2, mode());
        Phone.await(() -> ScreenFx.fadeState == 0);
        Phone.tap("SOFT1");
        Phone.await(() -> ScreenFx.fadeState == 1);
    }

    private static boolean onScreen(int color)
    {
        return java.util.Arrays.stream(Phone.screen()).anyMatch(c -> c == color);
    }

    @Test
    public void theLevelShowsObjectsOfAllThreeKindsAtTheirTiles() throws Exception
    {
        openStrip();
        Phone.tap("SELECT");
        Phone.await(() -> mode() == 2 && ScreenFx.fadeState == 0);
        int[] screen = Phone.screen();
        // The floor lies 4 pixels into tile row 10, at y 164. Each probe samples the middle of a
        // 16-pixel column at some height above it: the stacked object is read at x 104, y 150.
        int floor = 10 * 16 + 4;
        assertEquals("stacked, column 6", 0xc040c0, screen[(floor - 14) * MainCanvas.bufferWidth + 6 * 16 + 8]);
        assertEquals("sliding, column 8", 0xe04040, screen[(floor - 9) * MainCanvas.bufferWidth + 8 * 16 + 8]);
        assertEquals("wide, columns 2 and 3", 0xe0e040, screen[(floor - 16) * MainCanvas.bufferWidth + 2 * 16 + 8]);
        assertEquals(0xe0e040, screen[(floor - 16) * MainCanvas.bufferWidth + 3 * 16 + 8]);
        Phone.tap("SOFT1");
    }

    @Test
    public void touchingASlidingObjectSlidesItAwayWithAnEffect() throws Exception
    {
        openStrip();
        Phone.tap("SELECT");
        Phone.await(() -> mode() == 2 && ScreenFx.fadeState == 0);
        // Index 1 is the sliding object and index 0 the stacked one, as the assertions below use
        // them.
        AnimatedSprite2[] objects = (AnimatedSprite2[]) game("objects");
        // Holding RIGHT walks the player into the sliding object until it starts to animate.
        Phone.hold("RIGHT");
        Phone.await(() -> objects[1].animating);
        Phone.release("RIGHT");
        AnimatedSprite effect = ((AnimatedSprite[]) game("effects"))[0];
        // Both the effect's end and the slide's end are awaited before the screen is checked.
        Phone.await(() -> effect.finished && !objects[1].animating);
        assertFalse("the stacked one stays", objects[0].animating);
        assertFalse("the sliding one is gone", onScreen(0xe04040));
        assertTrue(onScreen(0xc040c0));
        Phone.tap("SOFT1");
    }

    @Test
    public void thePlayerLandsWalksFallsIntoTheGapAndTheViewFollows() throws Exception
    {
        openStrip();
        Phone.tap("SELECT");
        Phone.await(() -> mode() == 2 && ScreenFx.fadeState == 0);
        PlayerView player = (PlayerView) game("player");
        // The player lands on the step with feet at 116 pixels, within one pixel, and the view
        // starts unscrolled.
        Phone.await(() -> player.onGround);
        assertEquals("on the step", 7 * 16 + 4, feet(player), 1);
        assertEquals(0, GameContext.scrollX);

        Phone.hold("RIGHT");
        // Walking right off the step gives the FALL state, then a landing on the row-10 floor at
        // 164, then a fall into the gap down to row 14 at 228.
        Phone.await(() -> player.state == ScreenBase.FALL);
        Phone.await(() -> player.onGround && Math.abs(feet(player) - (10 * 16 + 4)) < 1);
        Phone.await(() -> player.onGround && Math.abs(feet(player) - (14 * 16 + 4)) < 1);
        Phone.release("RIGHT");
        assertTrue("the view follows", GameContext.scrollX > 0);

        // posX is read once, so the wait ends only after the player has moved more than 8 left of
        // that point.
        int x = player.posX;
        Phone.hold("LEFT");
        Phone.await(() -> player.posX < x - 8);
        Phone.release("LEFT");
        Phone.tap("SOFT1");
    }
}

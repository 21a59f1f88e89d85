/*
 * Drives the colouring screen on page1 through its real input handling and checks the pixmap pixel
 * by pixel. Each test first loads the page with onPage1 and then wraps its steps in run, so they
 * execute on the GL thread. touchPixel and screenOfPixel turn picture coordinates into screen
 * points. Where actor actions move the pens, the test waits for them to empty before it reads
 * positions. pixels copies the raw pixmap bytes, so a whole-picture comparison can prove that
 * nothing changed.
 */
package renbetix.sovigroup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import org.junit.Test;
import org.lwjgl.glfw.GLFW;

import java.nio.ByteBuffer;

/** The colouring screen; page1: a frame, a circle round (360, 360) and a box round (360, 770). */
public class ColouringTest extends RunningProgram
{
    /**
     * Packed RGBA8888 ints, the same form Pixmap.getPixel returns, so they compare directly with
     * pixmap pixels.
     */
    static final int WHITE = Color.rgba8888(Color.WHITE), BLACK = Color.rgba8888(Color.BLACK);
    static final int RED = Color.rgba8888(1, 0, 0, 1);

    MainScreen m;

    /**
     * m must be set before opens, because the helpers and asserts read it; opens returns only once
     * the loading window is hidden.
     */
    void onPage1() throws Exception
    {
        m = game.mainScreen;
        opens("razukrashki/page1.png");
    }

    @Test
    public void pensSlideInAndSetTheColour() throws Exception
    {
        onPage1();
        run(() -> press(m.setColor));
        run(() -> {
            assertTrue(m.visiblePencil);
            assertEquals(Touchable.disabled, m.setPicture.getTouchable());
            assertEquals(Touchable.disabled, m.setErase.getTouchable());
            assertEquals(Touchable.disabled, m.setPaint.getTouchable());
        });
        // pen1's empty action queue is taken as the sign that the slide-in is over; the pen
        // positions below are read only after that.
        waitFor(() -> m.pen1.getActions().isEmpty());
        run(() -> {
            // The 0.01 delta allows for float rounding left by the slide actions.
            assertEquals(0, m.pen9.getX(), 0.01f);
            assertEquals(m.resX - m.penX, m.pen10.getX(), 0.01f);
            press(m.pen6);
            assertEquals(RED, m.colorOperate);
            assertFalse(m.visiblePencil);
            assertEquals(Touchable.enabled, m.setPicture.getTouchable());
        });
        waitFor(() -> m.pen6.getActions().isEmpty());
        run(() -> {
            // Once its actions finish, the pressed pen sits one penX left of the screen's edge,
            // outside the view.
            assertEquals(-m.penX, m.pen6.getX(), 0.01f);
            assertEquals(Color.RED, m.previewColor);
        });
    }

    @Test
    public void toolButtonCyclesPencilFillEraser() throws Exception
    {
        onPage1();
        run(() -> {
            assertEquals(2, m.typePaint);
            press(m.setPaint);
            assertEquals(3, m.typePaint);
            assertSame(m.setPaintEraserStyle, m.setPaint.getStyle());
            press(m.setPaint);
            assertEquals(1, m.typePaint);
            assertSame(m.setPaintPencilStyle, m.setPaint.getStyle());
            press(m.setPaint);
            assertEquals(2, m.typePaint);
            assertSame(m.setPaintFillStyle, m.setPaint.getStyle());
        });
    }

    @Test
    public void fillColoursTheTouchedAreaUpToTheLines() throws Exception
    {
        onPage1();
        run(() -> {
            m.colorOperate = RED;
            byte[] before = pixels();
            // 360 - 110 = 250, which lies inside the circle's 240 to 260 ring, so this touch lands
            // on a line.
            touchPixel(110, 360);
            assertArrayEquals("a touch on a line changes nothing", before, pixels());

            touchPixel(360, 360);
            // Every pixel is checked. masPix lines come first and must stay black, which covers
            // the frame as well. Pixels at a squared distance below 240² from (360, 360) must be
            // red, and those above 260² must be white, the box included. The ring between the two
            // holds only the line check.
            for (int y = 0; y < m.yPixmap; y++)
                for (int x = 0; x < m.xPixmap; x++)
                {
                    int inside = (x - 360) * (x - 360) + (y - 360) * (y - 360);
                    if (m.masPix[x][y] == 1) assertEquals("line " + x + "," + y, BLACK, m.pixmap.getPixel(x, y));
                    else if (inside < 240 * 240) assertEquals(RED, m.pixmap.getPixel(x, y));
                    else if (inside > 260 * 260) assertEquals(WHITE, m.pixmap.getPixel(x, y));
                }

            // A touch at exactly the right edge, x = posXforPaint + XforDrawTexture, must pass
            // without an exception, because run would rethrow it. The touch at world y
            // posYforPaint then lands on the picture's bottom.
            Vector3 rightEdge = screen(m.posXforPaint + m.XforDrawTexture, m.posYforPaint + 100);
            Gdx.input.getInputProcessor().touchDown((int) rightEdge.x, (int) rightEdge.y, 0, 0);
            Vector3 bottomRow = screen(m.posXforPaint + 30, m.posYforPaint);
            Gdx.input.getInputProcessor().touchDown((int) bottomRow.x, (int) bottomRow.y, 0, 0);
            // World y grows upward while pixmap rows grow downward, so the bottom world edge is
            // row yPixmap - 1.
            assertEquals("the bottom row is the picture's last", RED, m.pixmap.getPixel(20, m.yPixmap - 1));
        });
    }

    @Test
    public void fillRecoloursAColouredArea() throws Exception
    {
        onPage1();
        run(() -> {
            // Fills the box red, then green, then red again. Each fill must reach both far corners
            // (200, 700) and (540, 850), so filling works on an area that is already coloured.
            int green = Color.rgba8888(0, 1, 0, 1);
            m.colorOperate = RED;
            touchPixel(360, 770);
            m.colorOperate = green;
            touchPixel(360, 770);
            assertEquals(green, m.pixmap.getPixel(200, 700));
            assertEquals(green, m.pixmap.getPixel(540, 850));
            m.colorOperate = RED;
            touchPixel(360, 770);
            assertEquals(RED, m.pixmap.getPixel(200, 700));
            assertEquals(RED, m.pixmap.getPixel(540, 850));
            assertEquals("the frame round the box is not reached", WHITE, m.pixmap.getPixel(100, 700));
        });
    }

    @Test
    public void eraserWhitensAColouredArea() throws Exception
    {
        onPage1();
        run(() -> {
            m.colorOperate = RED;
            touchPixel(360, 360);
            // One press from the default type 2 gives type 3, the eraser, as the tool test shows.
            press(m.setPaint);
            touchPixel(360, 360);
            assertEquals(WHITE, m.pixmap.getPixel(360, 360));
            assertEquals(WHITE, m.pixmap.getPixel(200, 300));
        });
    }

    @Test
    public void pencilDrawsWhereItIsDraggedAndNotOffThePicture() throws Exception
    {
        onPage1();
        run(() -> {
            // Two presses from 2 go to 3 and then to 1, the pencil.
            press(m.setPaint);
            press(m.setPaint);
            assertEquals(1, m.typePaint);
            m.colorOperate = RED;
            byte[] before = pixels();
            // The drag starts 20 world units above the picture's top, so every byte must stay as
            // it was.
            Vector3 off = screen(m.resX / 2, m.posYforPaint + m.YforDrawTexture + 20);
            drag(off, new Vector3(off.x + 100, off.y, 0));
            assertArrayEquals(before, pixels());

            Vector3 from = screenOfPixel(200, 300), to = screenOfPixel(500, 420);
            drag(from, to);
            // Samples the segment from (200, 300) to (500, 420), slope 120/300, every 10 pixels.
            // For example x = 300 gives y = 300 + 100 * 120 / 300 = 340. Point (350, 300) lies 60
            // rows above the line there, so it must stay white.
            for (int x = 210; x <= 490; x += 10)
                assertEquals(RED, m.pixmap.getPixel(x, 300 + (x - 200) * 120 / 300));
            assertEquals(WHITE, m.pixmap.getPixel(350, 300));
        });
    }

    @Test
    public void clearAsksThenRestoresThePageOrKeepsTheColours() throws Exception
    {
        onPage1();
        // The page bytes are taken before colouring, so setYes can be checked to restore them
        // exactly.
        byte[] page = run(this::pixels);
        run(() -> {
            m.colorOperate = RED;
            touchPixel(360, 360);
            press(m.setErase);
            assertTrue(m.window.isVisible());
            press(m.setNo);
            assertFalse(m.window.isVisible());
            assertEquals(RED, m.pixmap.getPixel(360, 360));
            press(m.setErase);
            press(m.setYes);
            assertFalse(m.window.isVisible());
            assertArrayEquals(page, pixels());
        });
    }

    @Test
    public void backAsksToLeaveNoStaysYesEnds() throws Exception
    {
        onPage1();
        // Escape goes through GLFW's key callback, pressed in one frame and released in another.
        // The exit window is awaited rather than asserted, because it may appear on a later frame.
        run(() -> escape(GLFW.GLFW_PRESS));
        waitFor(() -> m.windowExit.isVisible());
        run(() -> {
            escape(GLFW.GLFW_RELEASE);
            press(m.setExitNo);
        });
        run(() -> assertFalse(m.windowExit.isVisible()));
        run(() -> escape(GLFW.GLFW_PRESS));
        waitFor(() -> m.windowExit.isVisible());
        run(() -> press(m.setExitYes));
        // setExitYes ends the program, so the launcher thread must finish within 10 s; stop then
        // has nothing to post.
        thread.join(10000);
        assertFalse("the program has ended", thread.isAlive());
    }

    /**
     * Sends a touchDown, one touchDragged at the end point and a touchUp. The pencil test expects
     * the screen to join the two points into a line.
     */
    static void drag(Vector3 from, Vector3 to)
    {
        Gdx.input.getInputProcessor().touchDown((int) from.x, (int) from.y, 0, 0);
        Gdx.input.getInputProcessor().touchDragged((int) to.x, (int) to.y, 0);
        Gdx.input.getInputProcessor().touchUp((int) to.x, (int) to.y, 0, 0);
    }

    /**
     * Reads through a duplicate, which shares the content but has its own position, so the pixmap
     * buffer's position is left unchanged.
     */
    byte[] pixels()
    {
        ByteBuffer buffer = m.pixmap.getPixels();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.duplicate().get(bytes);
        return bytes;
    }
}

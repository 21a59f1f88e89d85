/*
 * Opens the gallery with the colouring screen's picture button and checks paging, the source
 * switch, opening a page and the back key. shown names the file a texture was loaded from, so the
 * four gallery textures can be compared by name with filesOnDevice or listGoodFile. Four images
 * show per page, so list index i sits on page i / 4 in image i % 4.
 */
package renbetix.sovigroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import org.junit.Test;
import org.lwjgl.glfw.GLFW;

public class GalleryTest extends RunningProgram
{
    OpenPicture o;

    void openGallery() throws Exception
    {
        o = game.openPicture;
        run(() -> press(game.mainScreen.setPicture));
        // Asserting the switch makes sure later steps press actors of the gallery that is actually
        // shown.
        run(() -> assertSame(o, game.getScreen()));
    }

    static String shown(Texture texture)
    {
        // The cast holds only for textures loaded from files, whose data is FileTextureData.
        return ((FileTextureData) texture.getTextureData()).getFileHandle().name();
    }

    @Test
    public void pictureButtonOpensTheFirstFourBundledPages() throws Exception
    {
        openGallery();
        run(() -> {
            assertTrue(o.fromPhone);
            assertTrue(o.image1.isVisible() && o.image2.isVisible() && o.image3.isVisible() && o.image4.isVisible());
            Texture[] textures = {o.texture1, o.texture2, o.texture3, o.texture4};
            // Page 0 shows files 0 to 3 in order.
            for (int i = 0; i < 4; i++) assertEquals(o.filesOnDevice[i].name(), shown(textures[i]));
        });
    }

    @Test
    public void pagesTurnNeitherBeforeTheFirstNorPastTheLast() throws Exception
    {
        openGallery();
        run(() -> {
            // setPre on page 0 must leave posPage at 0.
            press(o.setPre);
            assertEquals(0, o.posPage);
            press(o.setNext);
            assertEquals(1, o.posPage);
            // Page 1 shows file 4 in image1 and hides the other three images, and a further
            // setNext stays on page 1. The test therefore expects five bundled pages.
            assertEquals(o.filesOnDevice[4].name(), shown(o.texture1));
            assertTrue(o.image1.isVisible());
            assertFalse(o.image2.isVisible() || o.image3.isVisible() || o.image4.isVisible());
            press(o.setNext);
            assertEquals(1, o.posPage);
            press(o.setPre);
            assertEquals(0, o.posPage);
            assertTrue(o.image4.isVisible());
        });
    }

    @Test
    public void sourceButtonSwitchesToLocalStorageAndBack() throws Exception
    {
        openGallery();
        run(() -> {
            press(o.setFile);
            assertFalse(o.fromPhone);
            assertSame(o.setFileInterStyle, o.setFile.getStyle());
            // fon2.jpg is expected to be in the local list.
            assertTrue(o.listGoodFile.contains("fon2.jpg"));
            assertEquals(o.listGoodFile.get(0), shown(o.texture1));
            press(o.setFile);
            assertTrue(o.fromPhone);
            assertSame(o.setFilePhoneStyle, o.setFile.getStyle());
            assertEquals(o.filesOnDevice[0].name(), shown(o.texture1));
        });
    }

    @Test
    public void touchingAPageOpensItForColouring() throws Exception
    {
        openGallery();
        run(() -> press(o.image2));
        waitFor(() -> game.getScreen() == game.mainScreen && !game.mainScreen.windowLoading.isVisible());
        run(() -> {
            // Samples every third pixel in x and in y, a ninth of them, against the bundled file.
            Pixmap page = new Pixmap(o.filesOnDevice[1]);
            for (int y = 0; y < page.getHeight(); y += 3)
                for (int x = 0; x < page.getWidth(); x += 3)
                    assertEquals(page.getPixel(x, y), game.mainScreen.pixmap.getPixel(x, y));
            page.dispose();

            // A picture from local storage: red up to 0.7 turns black, the rest white
            Pixmap picture = new Pixmap(720, 960, Pixmap.Format.RGBA8888);
            // The top half has red 170/255 ≈ 0.67, below 0.7, so rows 0 to 479 must become black
            // lines. The bottom half has 185/255 ≈ 0.73, so it must turn white.
            picture.setColor(170 / 255f, 1, 1, 1);
            picture.fillRectangle(0, 0, 720, 480);
            picture.setColor(185 / 255f, 0, 0, 1);
            picture.fillRectangle(0, 480, 720, 480);
            // Written to local storage, where the local source finds it after setFile.
            PixmapIO.writePNG(Gdx.files.local("threshold.png"), picture);
            picture.dispose();
            press(game.mainScreen.setPicture);
            press(o.setFile);
            // The index picks how many times to press next (i / 4) and which image to touch (i %
            // 4). For example, index 6 means one press and image3.
            int i = o.listGoodFile.indexOf("threshold.png");
            for (int next = 0; next < i / 4; next++) press(o.setNext);
            press(new Image[] {o.image1, o.image2, o.image3, o.image4}[i % 4]);
        });
        // The finally block deletes the written file even when the wait or an assert fails.
        try
        {
            waitFor(() -> game.getScreen() == game.mainScreen && !game.mainScreen.windowLoading.isVisible());
            run(() -> {
                MainScreen m = game.mainScreen;
                for (int y = 0; y < m.yPixmap; y += 3)
                    for (int x = 0; x < m.xPixmap; x += 3)
                    {
                        // Rows above 480 must be black and marked 1 in masPix; the rest must be
                        // white and marked 0.
                        assertEquals(y < 480 ? Color.rgba8888(Color.BLACK) : Color.rgba8888(Color.WHITE), m.pixmap.getPixel(x, y));
                        assertEquals(y < 480 ? 1 : 0, m.masPix[x][y]);
                    }
            });
        }
        finally
        {
            delete("threshold.png");
        }
    }

    @Test
    public void backReturnsToColouringWithoutTheExitQuestion() throws Exception
    {
        openGallery();
        // Back from the gallery must return to colouring without the exit window. The window is
        // checked for five frames while Escape is still held and for five frames after its
        // release, so one key stroke is not acted on twice.
        run(() -> escape(GLFW.GLFW_PRESS));
        waitFor(() -> game.getScreen() == game.mainScreen);
        for (int frame = 0; frame < 5; frame++) run(() -> assertFalse(game.mainScreen.windowExit.isVisible()));
        run(() -> escape(GLFW.GLFW_RELEASE));
        for (int frame = 0; frame < 5; frame++) run(() -> assertFalse(game.mainScreen.windowExit.isVisible()));
    }
}

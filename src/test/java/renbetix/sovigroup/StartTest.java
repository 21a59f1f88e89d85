/*
 * Checks the first screen after start. The loading window must be hidden, the four tool buttons
 * visible, and the pixmap equal to exactly one picture in razukrashki. masPix must then hold 1
 * exactly at black pixels and 0 elsewhere, with more than a thousand such line pixels.
 */
package renbetix.sovigroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;

import org.junit.Test;

public class StartTest extends RunningProgram
{
    @Test
    public void startShowsABundledPageReadyForColouring() throws Exception
    {
        run(() -> {
            MainScreen m = game.mainScreen;
            assertFalse(m.windowLoading.isVisible());
            assertTrue(m.setPicture.isVisible() && m.setColor.isVisible() && m.setErase.isVisible() && m.setPaint.isVisible());
            int same = 0, black = 0;
            for (FileHandle file : Gdx.files.internal("razukrashki/").list())
            {
                Pixmap page = new Pixmap(file);
                // A size mismatch marks a page unequal without reading its pixels, and both loops
                // stop at the first pixel that differs.
                boolean equal = page.getWidth() == m.pixmap.getWidth() && page.getHeight() == m.pixmap.getHeight();
                for (int y = 0; equal && y < page.getHeight(); y++)
                    for (int x = 0; equal && x < page.getWidth(); x++)
                        equal = page.getPixel(x, y) == m.pixmap.getPixel(x, y);
                if (equal) same++;
                page.dispose();
            }
            // Exactly one match, so the pixmap is equal to no other bundled page.
            assertEquals("the pixmap holds one of the bundled pages", 1, same);
            for (int y = 0; y < m.yPixmap; y++)
                for (int x = 0; x < m.xPixmap; x++)
                {
                    boolean line = m.pixmap.getPixel(x, y) == Color.rgba8888(Color.BLACK);
                    assertEquals(line ? 1 : 0, m.masPix[x][y]);
                    if (line) black++;
                }
            assertTrue("the page has lines", black > 1000);
        });
    }
}

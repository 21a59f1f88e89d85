/*
 * Runs the gallery's picture search against a local HTTP server that serves a folder of pictures.
 * Each search types a theme into the find window, then waits until loading ends and the gallery
 * shows local files. The server's address is put into the launcher before any search starts.
 * Downloads land in the working directory, so deleteDownloads removes every name a test may fetch.
 * OpenPicture.startLoading and loadFinish are static, so their values carry over between tests.
 */
package renbetix.sovigroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

public class PictureSearchTest extends RunningProgram
{
    OpenPicture o;

    @After
    public void deleteDownloads()
    {
        delete("cat1.png", "cat2.png", "car.png", "dog.png", "cat.png", "cat-notes.png");
    }

    void openGallery() throws Exception
    {
        o = game.openPicture;
        run(() -> press(game.mainScreen.setPicture));
    }

    void find(String theme) throws Exception
    {
        run(() -> {
            press(o.setFind);
            assertTrue(o.windowFind.isVisible());
            // The text field needs keyboard focus for keyTyped to reach it. Clearing it first
            // makes the typed text equal theme exactly.
            o.stage.setKeyboardFocus(o.textField);
            o.textField.setText("");
            for (char c : theme.toCharArray()) o.stage.keyTyped(c);
            assertEquals(theme, o.textField.getText());
            press(o.setYes);
            assertTrue(OpenPicture.startLoading);
            assertFalse(o.windowFind.isVisible());
        });
    }

    void waitForTheList() throws Exception
    {
        // All three must hold: the loading flag is cleared, the loading window is hidden and the
        // gallery has switched away from the phone source.
        waitFor(() -> !OpenPicture.startLoading && !o.windowLoading.isVisible() && !o.fromPhone);
    }

    @Test
    public void findByTextShowsTheDownloadedPictures() throws Exception
    {
        startServer("../stubs/pictures");
        openGallery();
        run(() -> {
            // Cancelling with setNo must hide the window without starting a search.
            press(o.setFind);
            press(o.setNo);
            assertFalse(o.windowFind.isVisible());
            assertFalse(OpenPicture.startLoading);
        });
        find("cat");
        waitForTheList();
        run(() -> {
            assertTrue(o.listGoodFile.containsAll(Arrays.asList("cat1.png", "cat2.png")));
            // car.png does not contain "cat", so the cat search must not fetch it.
            assertFalse(o.listGoodFile.contains("car.png"));
            assertTrue(o.image1.isVisible());
        });
        int before = run(() -> o.listGoodFile.size());
        // Switches back to the phone source. No file name contains "zebra", so the following
        // search must leave the list size unchanged.
        run(() -> press(o.setFile));
        find("zebra");
        waitForTheList();
        run(() -> assertEquals(before, o.listGoodFile.size()));
    }

    @Test
    public void abortStopsTheSearchAndShowsWhatWasSaved() throws Exception
    {
        startServer("../stubs/pictures");
        openGallery();
        find("car");
        waitForTheList();
        // SIGSTOP freezes the server process, so the cat search hangs with the loading window open
        // and setAbort can be pressed. SIGCONT later lets the search thread finish. Both need a
        // kill command on the system.
        new ProcessBuilder("kill", "-STOP", "" + server.pid()).start().waitFor();
        find("cat");
        waitFor(() -> o.windowLoading.isVisible());
        run(() -> {
            press(o.setAbort);
            assertFalse(o.windowLoading.isVisible());
            assertFalse(o.fromPhone);
        });
        new ProcessBuilder("kill", "-CONT", "" + server.pid()).start().waitFor();
        // After resuming, the search thread must end within 10 s. loadFinish must stay false,
        // neither cat file may be saved, and car.png from the first search must remain listed.
        launcher.search.join(10000);
        assertFalse(launcher.search.isAlive());
        run(() -> {
            assertFalse(OpenPicture.loadFinish);
            assertFalse(o.windowLoading.isVisible());
            assertTrue(o.listGoodFile.contains("car.png"));
            assertFalse(new File("cat1.png").exists() || new File("cat2.png").exists());
        });
    }

    @Test
    public void noConnectionOpensTheNoInternetWindow() throws Exception
    {
        // Nothing listens on a port just released, so the connection fails.
        launcher.server = "http://localhost:" + freePort();
        openGallery();
        find("cat");
        waitFor(() -> o.windowNoInternet.isVisible() && !o.windowLoading.isVisible());
        run(() -> {
            press(o.setClose);
            assertFalse(o.windowNoInternet.isVisible());
        });
    }

    @Test
    public void microphoneSearchesForTheHeardPhrase() throws Exception
    {
        startServer("../stubs/pictures");
        openGallery();
        run(() -> {
            // A null speechPhrase means nothing was heard, so the mic must start no search; the
            // phrase "car" then starts one.
            launcher.speechPhrase = null;
            press(o.setFind);
            press(o.setMic);
            assertFalse("nothing was heard", OpenPicture.startLoading);
            launcher.speechPhrase = "car";
            press(o.setFind);
            press(o.setMic);
            assertTrue(OpenPicture.startLoading);
        });
        waitForTheList();
        run(() -> assertTrue(o.listGoodFile.contains("car.png")));
    }

    @Test
    public void aDownloadThatIsNoPictureIsLeftOut() throws Exception
    {
        Path folder = Files.createTempDirectory("pictures");
        Files.copy(Path.of("../stubs/pictures/cat1.png"), folder.resolve("cat.png"));
        // The file is downloaded, since it exists on disk afterwards, but it is no picture, so it
        // must stay out of listGoodFile.
        Files.writeString(folder.resolve("cat-notes.png"), "not a picture");
        startServer(folder.toString());
        openGallery();
        find("cat");
        waitForTheList();
        run(() -> {
            assertTrue(new File("cat-notes.png").exists());
            assertTrue(o.listGoodFile.contains("cat.png"));
            assertFalse(o.listGoodFile.contains("cat-notes.png"));
        });
    }

    @Test
    public void progressCountsReachTheirTotals() throws Exception
    {
        startServer("../stubs/pictures");
        // Reset first, because the static flag may hold a value from an earlier test. The search
        // is started straight through the launcher, and "cat" matches cat1.png and cat2.png, so
        // each counter must reach 2.
        OpenPicture.loadFinish = false;
        launcher.findPicture("cat");
        launcher.search.join(10000);
        assertTrue(OpenPicture.loadFinish);
        assertEquals(2, OpenPicture.imageSize);
        assertEquals(2, OpenPicture.imagePos);
        assertEquals(2, OpenPicture.threadSize);
        assertEquals(2, OpenPicture.threadPos);
    }
}

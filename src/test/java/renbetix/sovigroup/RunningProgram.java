/*
 * Starts the whole program for each test on its own thread through DesktopLauncher.start. It then
 * waits until the colouring screen is shown with its loading window hidden. Test steps never touch
 * the game from the JUnit thread: run posts each one to Gdx.app, so it executes between frames on
 * the GL thread, and returns its result or rethrows its exception; waitFor polls a condition the
 * same way. The input helpers turn actor centres, world points and picture pixels into screen
 * coordinates and feed them as touches. stop exits the program and destroys any server a test
 * started.
 */
package renbetix.sovigroup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;

import org.junit.After;
import org.junit.Before;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWKeyCallback;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** The program as the launcher starts it, on its own thread; the steps of a test run on its GL thread. */
public abstract class RunningProgram
{
    final DesktopLauncher launcher = new DesktopLauncher();
    final Main game = new Main(launcher);
    Thread thread;
    Process server;

    @Before
    public void start() throws Exception
    {
        thread = new Thread(() -> DesktopLauncher.start(game));
        thread.start();
        // mainScreen stays null until the program builds it, so this wait of up to 200 × 50 ms =
        // 10 s comes before waitFor, whose condition reads mainScreen.windowLoading.
        for (int i = 0; i < 200 && game.mainScreen == null; i++) Thread.sleep(50);
        waitFor(() -> game.getScreen() == game.mainScreen && !game.mainScreen.windowLoading.isVisible());
    }

    @After
    public void stop() throws Exception
    {
        // The exit is posted only while the program still runs; a test that ended the program
        // leaves nothing to post.
        if (thread.isAlive()) Gdx.app.postRunnable(() -> Gdx.app.exit());
        thread.join(10000);
        if (server != null) server.destroy();
    }

    <T> T run(Callable<T> step) throws Exception
    {
        // The future carries the result across threads. Any Throwable, a failed assert included,
        // completes it exceptionally, so get rethrows it on the test thread wrapped in an
        // ExecutionException.
        CompletableFuture<T> result = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try
            {
                result.complete(step.call());
            }
            catch (Throwable t)
            {
                result.completeExceptionally(t);
            }
        });
        // A step not run within 20 s ends in a TimeoutException, for example once the program has
        // stopped.
        return result.get(20, TimeUnit.SECONDS);
    }

    void run(Runnable step) throws Exception
    {
        run(() -> {
            step.run();
            return null;
        });
    }

    void waitFor(Callable<Boolean> condition) throws Exception
    {
        // Up to 300 tries 50 ms apart, about 15 s plus the time each run takes.
        for (int i = 0; i < 300; i++)
        {
            if (run(condition)) return;
            Thread.sleep(50);
        }
        throw new AssertionError("the program did not get there in 15 s");
    }

    /** A touch of the button's middle, through its stage. */
    static void press(Actor button)
    {
        // Goes from the actor's local middle to stage and then screen coordinates. A touchDown and
        // touchUp at the same point make a click for scene2d listeners.
        Vector2 v = button.getStage().stageToScreenCoordinates(button.localToStageCoordinates(new Vector2(button.getWidth() / 2, button.getHeight() / 2)));
        button.getStage().touchDown((int) v.x, (int) v.y, 0, 0);
        button.getStage().touchUp((int) v.x, (int) v.y, 0, 0);
    }

    /** Screen coordinates of the colouring screen's world point. */
    Vector3 screen(float x, float y)
    {
        Vector3 v = game.mainScreen.cameraGL.project(new Vector3(x, y, 0));
        // project returns y counted up from the bottom, while touch events count y down from the
        // top, so y is flipped against the window height.
        v.y = Gdx.graphics.getHeight() - v.y;
        return v;
    }

    /** Screen coordinates of a pixel of the picture being coloured. */
    Vector3 screenOfPixel(int x, int y)
    {
        MainScreen m = game.mainScreen;
        // scale is world units per pixmap pixel, and + 0.5 aims at the pixel's centre. y is
        // flipped because pixmap row 0 is the top. With scale 1, pixel (0, 0) maps to world
        // (posXforPaint + 0.5, posYforPaint + yPixmap - 0.5).
        float scale = m.XforDrawTexture / m.xPixmap;
        return screen(m.posXforPaint + (x + 0.5f) * scale, m.posYforPaint + (m.yPixmap - y - 0.5f) * scale);
    }

    void touchPixel(int x, int y)
    {
        Vector3 v = screenOfPixel(x, y);
        // The touch goes through the current input processor rather than a stage, so the screen's
        // own touch handling receives it.
        Gdx.input.getInputProcessor().touchDown((int) v.x, (int) v.y, 0, 0);
        Gdx.input.getInputProcessor().touchUp((int) v.x, (int) v.y, 0, 0);
    }

    /** Escape, as GLFW hands it to the program, pressed or released. */
    static void escape(int action)
    {
        try
        {
            // Reflection reaches the backend's private key callback, so the key takes the same
            // path as real GLFW input. If the field is not found, the error surfaces as an
            // AssertionError.
            Field field = DefaultLwjgl3Input.class.getDeclaredField("keyCallback");
            field.setAccessible(true);
            long window = ((Lwjgl3Graphics) Gdx.graphics).getWindow().getWindowHandle();
            ((GLFWKeyCallback) field.get(Gdx.input)).invoke(window, GLFW.GLFW_KEY_ESCAPE, 0, action, 0);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    void opens(String page) throws Exception
    {
        // Loads through the colouring screen's own loadFromFile, then waits for its loading window
        // to hide.
        run(() -> game.mainScreen.loadFromFile(page, game.mainScreen.resolutionByX, true));
        waitFor(() -> !game.mainScreen.windowLoading.isVisible());
    }

    /** Starts the stand-in search server on a free port, serving the folder, and points the launcher at it. */
    void startServer(String folder) throws Exception
    {
        int port = freePort();
        server = new ProcessBuilder("java", "../stubs/PictureSearchServer.java", "" + port, folder).inheritIO().start();
        launcher.server = "http://localhost:" + port;
        // Up to 300 connection attempts 50 ms apart; the first successful connect shows that the
        // server is listening.
        for (int i = 0; i < 300; i++)
        {
            try (Socket socket = new Socket("localhost", port))
            {
                return;
            }
            catch (Exception notYet)
            {
                Thread.sleep(50);
            }
        }
        throw new AssertionError("the search server did not start");
    }

    static int freePort() throws Exception
    {
        // Port 0 makes the system pick a free port; closing the socket releases it for the caller
        // to use.
        try (ServerSocket socket = new ServerSocket(0))
        {
            return socket.getLocalPort();
        }
    }

    static void delete(String... names)
    {
        // File.delete returns false for a missing file, so names that are absent are skipped
        // silently.
        for (String name : names) new File(name).delete();
    }
}

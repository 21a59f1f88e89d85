/*
 * Запуск раскраски на компьютере. Здесь же замена того, что на телефоне дает платформа (AdsController):
 * - рекламного баннера нет: hightBanner() возвращает 0;
 * - кнопку "Назад" телефона заменяет Escape;
 * - findPicture ищет картинки на сервере поиска из переменной окружения PICTURE_SERVER
 *   (по умолчанию http://localhost:8089; интернет-поиск картинок заменяет stubs/PictureSearchServer.java)
 *   и скачивает найденное в локальное хранилище;
 * - speechFind: микрофона и распознавания речи нет, вместо них "слышится" фраза из переменной
 *   окружения SPEECH_PHRASE, по ней и идет поиск; если переменной нет, ничего не услышано.
 */

package renbetix.sovigroup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;

import org.lwjgl.glfw.GLFW;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Desktop implementation of the platform services the game asks for, also used as the launcher
 * that opens the game window.
 */
public class DesktopLauncher implements AdsController
{
    String server = System.getenv().getOrDefault("PICTURE_SERVER", "http://localhost:8089");
    /**
     * Stays null when the variable is unset, and then speechFind does nothing.
     */
    String speechPhrase = System.getenv("SPEECH_PHRASE");
    /**
     * Only the latest search thread is kept, because each findPicture call overwrites it, so
     * closeThreads can interrupt only that one.
     */
    Thread search;

    public static void main(String[] args)
    {
        start(new Main(new DesktopLauncher()));
    }

    public static void start(Main game)
    {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Razukrashki");
        // Portrait window size, the proportions of a phone screen.
        config.setWindowedMode(540, 960);
        config.setForegroundFPS(60);
        new Lwjgl3Application(game, config)
        {
            @Override
            public Lwjgl3Input createInput(Lwjgl3Window window)
            {
                return new DefaultLwjgl3Input(window)
                {
                    @Override
                    public int getGdxKeyCode(int lwjglKeyCode)
                    {
                        // Escape is reported as the BACK key, so the game handles it like a
                        // phone's back button.
                        if(lwjglKeyCode == GLFW.GLFW_KEY_ESCAPE) return Input.Keys.BACK;
                        return super.getGdxKeyCode(lwjglKeyCode);
                    }
                };
            }
        };
    }

    @Override
    public int hightBanner()
    {
        // There is no banner, so zero height is reserved for it.
        return 0;
    }

    @Override
    public void findPicture(final String text)
    {
        // Called on the caller's thread, before the worker starts, so it comes before any later
        // OpenPicture call from that search.
        OpenPicture.startLoading();
        search = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                searchAndDownload(text);
            }
        });
        search.start();
    }

    void searchAndDownload(String text)
    {
        String[] addresses;
        try
        {
            String answer = new String(read(server + "/search?q=" + URLEncoder.encode(text, "UTF-8")), StandardCharsets.UTF_8);
            // The answer lists one picture address per line; the empty check matters because
            // splitting "" gives one empty address instead of none.
            addresses = answer.isEmpty() ? new String[0] : answer.split("\n");
        }
        catch (IOException e)
        {
            OpenPicture.openWindowNoInternet();
            return;
        }
        // Stops before OpenPicture is updated if closeThreads interrupted the search while the
        // request was running.
        if(Thread.currentThread().isInterrupted()) return;
        OpenPicture.sizeImage(addresses.length);
        for(int i = 0; i < addresses.length; i++) OpenPicture.numberImage(i + 1);

        // Каждая картинка скачивается в своем потоке
        final AtomicInteger finished = new AtomicInteger();
        List<Thread> downloads = new ArrayList<Thread>();
        OpenPicture.sizeThread(addresses.length);
        for(final String address : addresses)
        {
            Thread download = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        byte[] bytes = read(address);
                        if(!Thread.currentThread().isInterrupted())
                            Gdx.files.local(address.substring(address.lastIndexOf('/') + 1)).writeBytes(bytes, false);
                    }
                    catch (IOException e)
                    {
                        // A failed download is only logged, and it still counts as finished below,
                        // so the counter reaches n.
                        Gdx.app.error("DOWNLOAD", address, e);
                    }
                    OpenPicture.numberThread(finished.incrementAndGet());
                }
            });
            downloads.add(download);
            download.start();
        }
        try
        {
            // An interrupt of the search thread lands here; the downloads are then interrupted and
            // answer is skipped, so answer runs only after every download has ended.
            for(Thread download : downloads) download.join();
        }
        catch (InterruptedException e)
        {
            for(Thread download : downloads) download.interrupt();
            return;
        }
        OpenPicture.answer();
    }

    static byte[] read(String address) throws IOException
    {
        // The stream is closed by try-with-resources even when reading fails.
        try (InputStream in = new URL(address).openStream())
        {
            return in.readAllBytes();
        }
    }

    @Override
    public void closeThreads()
    {
        // search is null until the first findPicture call.
        if(search != null) search.interrupt();
    }

    @Override
    public void speechFind()
    {
        if(speechPhrase != null) findPicture(speechPhrase);
    }
}

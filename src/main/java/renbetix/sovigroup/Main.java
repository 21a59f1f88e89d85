/*
 * Game that builds the main screen and the picture screen once in create and switches between
 * them, starting on the main one.
 */
package renbetix.sovigroup;

import com.badlogic.gdx.Game;

public class Main extends Game
{
    AdsController adsController;
    MainScreen mainScreen;
    OpenPicture openPicture;

    public Main(AdsController adsController)
    {
        this.adsController = adsController;
    }

    @Override
    public void create()
    {
        // OpenPicture берет размеры, шрифт, стили и звуки у главного экрана
        mainScreen = new MainScreen(this, adsController);
        openPicture = new OpenPicture(this, adsController);
        setScreen(mainScreen);
    }

    /**
     * Both switch methods reuse the screens made in create.
     */
    public void MainScreen()
    {
        setScreen(mainScreen);
    }

    public void OpenPicture()
    {
        setScreen(openPicture);
    }
}

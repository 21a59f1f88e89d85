/*
 * Shows coloring pictures four at a time in a two-by-two grid of preview images, taken either from
 * the bundled "razukrashki/" folder or from image files in local storage, and hands the tapped one
 * to game.mainScreen before switching to the main screen. The bottom buttons page through the
 * current source, toggle between the two sources and open a modal search window, whose typed or
 * spoken request goes to adsController. Progress for that request arrives through static setter
 * methods that write static counters and flags. render polls these every frame to show the loading
 * window and drive its two progress bars. When loading ends, render resets the counters and
 * switches the grid to the local file list on page 0. The paging code and loadPicture both index
 * into filesOnDevice or listGoodFile as posPage * 4 + slot, so the list in use must be the one the
 * visible page was built from.
 */
package renbetix.sovigroup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FitViewport;

import java.util.ArrayList;

public class OpenPicture implements Screen {
    FitViewport viewport;
    OrthographicCamera cameraGL;
    Stage stage;
    InputMultiplexer inputMultiplexer;

    /**
     * Entries of the bundled "razukrashki/" folder, listed once in the constructor; bundled-mode
     * pages and picks index into this array.
     */
    FileHandle[] filesOnDevice;

    Main game;
    private AdsController adsController;
    Window windowFind, windowLoading;
    Button setPre, setNext, setFind, setMic, setYes, setNo, setAbort, setClose,setFile;
    ProgressBar progressBarFind, progressBarDownload;
    TextField textField;
    Label lableFind, labelLoading1, labelLoading2, labelNoInternet;
    Image image1, image2, image3, image4;
    Button.ButtonStyle setPreStyle, setNextStyle, setFindStyle, setFileInterStyle, setFilePhoneStyle;
    /**
     * True while the grid shows bundled pictures, false while it shows listGoodFile; setFile,
     * setAbort and the end of loading change it together with setFile's style, so the button icon
     * matches the source.
     */
    boolean fromPhone = true;
    TextureRegionDrawable textureRegionDrawable;
    Texture texture1, texture2, texture3, texture4;
    /**
     * posPage is the zero-based page whose first picture index is posPage * 4; posPageMax is only
     * recomputed by the setNext handler.
     */
    int posPage = 0, posPageMax;
    float resX, resY, buttonSize, delta;
    float buttonXFind;
    int x1, y1, sizePreviewX, sizePreviewY;
    int x2, y2;
    int x3, y3;
    int x4, y4;
    /**
     * Makes the no-internet sound play once per showing: render sets it after playing, and
     * openWindowNoInternet clears it.
     */
    static boolean iSayNoInternet;

    /**
     * Names of local-storage files that could be opened as a texture, rebuilt by
     * listGoodFileInternet; local-mode pages and picks read this list.
     */
    ArrayList<String> listGoodFile = new ArrayList<String>();

    Batch batch;

    FileHandle[] fileFromInternet;
    /**
     * Static so the static notification methods can set them without an instance; render reads
     * them each frame, where startLoading opens the loading window and loadFinish closes it.
     */
    static boolean loadFinish, startLoading;
    /**
     * imageSize and imagePos feed the search bar, threadSize and threadPos the download bar; a
     * size of 0 means no total has arrived yet.
     */
    static int imageSize;
    static int imagePos;
    static int threadSize;
    static int threadPos;
    /**
     * Static so openWindowNoInternet can show it; it is assigned in the constructor, so that
     * method needs an instance to have been built first.
     */
    static Window windowNoInternet;

    public OpenPicture(Main game, AdsController adsController) {
        this.game = game;
        this.adsController = adsController;
        resX = game.mainScreen.resX;
        resY = game.mainScreen.resY;
        buttonSize = game.mainScreen.buttonSize;
        buttonXFind = game.mainScreen.buttonSizeFindByX;
        cameraGL = new OrthographicCamera();
        // The camera spans resX by resY world units with y pointing up, so y = 0 is the bottom
        // edge where the button row sits.
        cameraGL.setToOrtho(false, resX, resY);
        viewport = new FitViewport(resX, resY, cameraGL);
        batch = new SpriteBatch();
        viewport = new FitViewport(resX, resY, cameraGL);
        stage = new Stage(viewport);
        stage.clear();
        //Размеры предпросмотра изображений
        delta = resX * 0.02f;
        // Two columns with three gaps of delta: with resX = 720, delta = 14.4 and sizePreviewX =
        // (720 - 43.2) / 2 = 338.
        sizePreviewX = (int) ((resX - delta * 3) / 2);
        // Height left after the banner, the bottom button row and three gaps, split into two rows;
        // resY = 1280, banner 100 and buttons 120 give (1280 - 100 - 120 - 43.2) / 2 = 508.
        sizePreviewY = (int) ((resY - game.mainScreen.bannerHight - buttonSize - delta * 3) / 2);

        //Позиции на экране для предпросмотра изображений
        x1 = (int) (delta);
        // The grid starts one gap above the button row; with the numbers above x1 = 14, y1 = 134,
        // x2 = 367 and y3 = 657, so image1 and image2 form the bottom row and image3 and image4
        // the top row, which is slot order 0 to 3.
        y1 = (int) (buttonSize + delta);
        x2 = (int) (delta * 2 + sizePreviewX);
        y2 = y1;
        x3 = x1;
        y3 = (int) (buttonSize + delta * 2 + sizePreviewY);
        x4 = x2;
        y4 = y3;


        image1 = new Image();
        image1.setWidth(sizePreviewX);
        image1.setHeight(sizePreviewY);
        image1.setPosition(x1, y1);

        image2 = new Image();
        image2.setWidth(sizePreviewX);
        image2.setHeight(sizePreviewY);
        image2.setPosition(x2, y2);

        image3 = new Image();
        image3.setWidth(sizePreviewX);
        image3.setHeight(sizePreviewY);
        image3.setPosition(x3, y3);

        image4 = new Image();
        image4.setWidth(sizePreviewX);
        image4.setHeight(sizePreviewY);
        image4.setPosition(x4, y4);


        //Кнопки
        setPreStyle = new Button.ButtonStyle();
        setPreStyle.up = game.mainScreen.skin.getDrawable("picPre");
        setPreStyle.down = game.mainScreen.skin.getDrawable("picPrePress");
        setPre = new Button(setPreStyle);
        setPre.setSize(buttonSize, buttonSize);


        setNextStyle = new Button.ButtonStyle();
        setNextStyle.up = game.mainScreen.skin.getDrawable("picNext");
        setNextStyle.down = game.mainScreen.skin.getDrawable("picNextPress");
        setNext = new Button(setNextStyle);
        setNext.setSize(buttonSize, buttonSize);


        setFindStyle = new Button.ButtonStyle();
        setFindStyle.up = game.mainScreen.skin.getDrawable("picFind");
        setFindStyle.down = game.mainScreen.skin.getDrawable("picFindPress");
        setFind = new Button(setFindStyle);
        setFind.setSize(buttonXFind, buttonSize);

        setFilePhoneStyle = new Button.ButtonStyle();
        setFilePhoneStyle.up = game.mainScreen.skin.getDrawable("picPhone");
        setFilePhoneStyle.down = game.mainScreen.skin.getDrawable("picPhonePress");
        setFileInterStyle = new Button.ButtonStyle();
        setFileInterStyle.up = game.mainScreen.skin.getDrawable("picInet");
        setFileInterStyle.down = game.mainScreen.skin.getDrawable("picInetPress");

        // Starts with the phone icon because fromPhone starts true; the style is swapped whenever
        // the source changes.
        setFile = new Button(setFilePhoneStyle);
        setFile.setSize(buttonSize, buttonSize);



        //Окно поиска картинки
        Window.WindowStyle windowStyle = new Window.WindowStyle();
        windowStyle.titleFont = game.mainScreen.font;
        windowStyle.titleFontColor = Color.BLACK;
        windowStyle.background  = game.mainScreen.skin.getDrawable("windowFon");

        windowFind = new Window("", windowStyle);
        // This position and height are replaced below once the content height is known; only the
        // width of 80% of resX is kept.
        windowFind.setPosition(resX * 0.1f, buttonSize + resY * 0.1f);
        windowFind.setSize(resX * 0.8f, (float) (resY - buttonSize - resY*0.2-game.mainScreen.bannerHight));
        windowFind.setMovable(false);
        // Modal, so touches outside the window do not reach the grid or the bottom buttons while
        // it is open.
        windowFind.setModal(true);
        // Horizontal margin that centers three button widths in the window; Yes and No take the
        // outer two places and leave the middle one empty. For a 576-wide window and buttonSize
        // 120, butDelta = 108, so Yes spans 108–228 and No spans 348–468.
        float butDelta = (windowFind.getWidth() - 3 * buttonSize) / 2;
        setYes = new Button(game.mainScreen.setYesStyle);
        setYes.setSize(buttonSize, buttonSize);
        setYes.setPosition(butDelta, buttonSize / 4);
        setNo = new Button(game.mainScreen.setNoStyle);
        setNo.setSize(buttonSize, buttonSize);
        setNo.setPosition(butDelta + 2 * buttonSize, buttonSize / 4);

        setMic = new Button(game.mainScreen.setMicStyle);
        setMic.setSize(buttonSize, buttonSize);
        // Mic sits centered above the Yes/No row.
        setMic.setPosition((windowFind.getWidth() - buttonSize) / 2, buttonSize * 1.5f);


        //TextField
        TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle();
        textFieldStyle.font = game.mainScreen.font;
        textFieldStyle.fontColor = Color.BLACK;
        textFieldStyle.background = game.mainScreen.skin.getDrawable("back");
        textFieldStyle.cursor = game.mainScreen.skin.getDrawable("cursor");

        textField = new TextField("", textFieldStyle);
        textField.setPosition(windowFind.getWidth() * 0.1f, buttonSize * 2.75f);
        textField.setHeight(game.mainScreen.font.getCapHeight() * 2.0f);
        textField.setWidth(windowFind.getWidth() * 0.8f);
        textField.setAlignment(Align.center);

        //Label
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = game.mainScreen.font;
        labelStyle.fontColor = Color.WHITE;

        lableFind = new Label("", labelStyle);
        lableFind.setPosition(windowFind.getWidth() * 0.1f, buttonSize * 3.0f + game.mainScreen.font.getCapHeight() * 2);
        lableFind.setWidth(windowFind.getWidth() * 0.8f);
        lableFind.setHeight(game.mainScreen.font.getCapHeight() * 6.0f);
        lableFind.setWrap(true);
        lableFind.setAlignment(Align.center);
        lableFind.setText("Напишите тему разукрашки, имя любимого героя или название мультика.");

        // The final height stacks the button rows, the text field and the wrapped label of six cap
        // heights; the next line then centers the window vertically.
        windowFind.setHeight(buttonSize * 3.25f + game.mainScreen.font.getCapHeight() * 2 + lableFind.getHeight());
        windowFind.setPosition(resX * 0.1f, (resY - windowFind.getHeight()) / 2);

        windowFind.addActor(setYes);
        windowFind.addActor(setNo);
        windowFind.addActor(setMic);
        windowFind.addActor(lableFind);
        windowFind.addActor(textField);

        windowFind.setVisible(false);


        windowLoading = new Window("", windowStyle);
        windowLoading.setPosition(resX * 0.1f, buttonSize + resY * 0.1f);
        // This size is replaced below to fit the loading content.
        windowLoading.setSize(resX * 0.8f, (float) (resY - buttonSize - resY*0.2-game.mainScreen.bannerHight));
        windowLoading.setMovable(false);
        windowLoading.setModal(true);


        labelLoading1 = new Label("", labelStyle);
        // Loading content stacks up from the bottom: abort button, download bar, second label,
        // search bar, first label. Positions use windowFind's width, which equals windowLoading's
        // width of 80% of resX.
        labelLoading1.setPosition(windowFind.getWidth() * 0.1f, buttonSize * 2.5f + game.mainScreen.font.getCapHeight() * 6);
        labelLoading1.setWidth(windowLoading.getWidth() * 0.8f);
        labelLoading1.setWrap(true);
        labelLoading1.setAlignment(Align.center);
        labelLoading1.setText("Поиск картинок");


        ProgressBar.ProgressBarStyle progressBarStyle = new ProgressBar.ProgressBarStyle();
        progressBarStyle.knobBefore = game.mainScreen.skin.getDrawable("progress");
        progressBarStyle.background = game.mainScreen.skin.getDrawable("back");


        // Both bars start with range 0..0; render gives them a real range once loading starts.
        progressBarFind = new ProgressBar(0, 0, 1, false, progressBarStyle);
        progressBarFind.setHeight(game.mainScreen.font.getCapHeight() * 2.0f);
        progressBarFind.setWidth(windowFind.getWidth() * 0.8f);
        progressBarFind.setPosition(windowFind.getWidth() * 0.1f, buttonSize * 2.25f + game.mainScreen.font.getCapHeight() * 4.0f);

        labelLoading2 = new Label("", labelStyle);
        labelLoading2.setPosition(windowFind.getWidth() * 0.1f, buttonSize * 1.75f + game.mainScreen.font.getCapHeight() * 2);
        labelLoading2.setWidth(windowLoading.getWidth() * 0.8f);
        labelLoading2.setHeight(game.mainScreen.font.getCapHeight() * 2.0f);
        labelLoading2.setWrap(true);
        labelLoading2.setAlignment(Align.center);
        labelLoading2.setText("Скачивание картинок");

        progressBarDownload = new ProgressBar(0, 0, 1, false, progressBarStyle);
        progressBarDownload.setHeight(game.mainScreen.font.getCapHeight() * 2.0f);
        progressBarDownload.setWidth(windowFind.getWidth() * 0.8f);
        progressBarDownload.setPosition(windowFind.getWidth() * 0.1f, buttonSize * 1.5f);

        setAbort = new Button(game.mainScreen.setNoStyle);
        setAbort.setSize(buttonSize, buttonSize);
        setAbort.setPosition((windowLoading.getWidth() - buttonSize) / 2, buttonSize / 4);

        // The final height fits the stacked content, and the window is then centered vertically.
        windowLoading.setSize(resX * 0.8f, buttonSize * 3 + game.mainScreen.font.getCapHeight() * 8);
        windowLoading.setPosition(resX * 0.1f, (resY - windowLoading.getHeight()) / 2);

        windowLoading.addActor(labelLoading1);
        windowLoading.addActor(labelLoading2);
        windowLoading.addActor(progressBarFind);
        windowLoading.addActor(progressBarDownload);
        windowLoading.addActor(setAbort);
        windowLoading.setVisible(false);


        windowNoInternet = new Window("", windowStyle);
        // Unlike the other two windows, this one keeps its initial size and is not refitted to its
        // content.
        windowNoInternet.setPosition(resX * 0.1f, buttonSize + resY * 0.2f);
        windowNoInternet.setSize(resX * 0.8f, (float) (resY - buttonSize - resY*0.4-game.mainScreen.bannerHight));
        windowNoInternet.setMovable(false);
        windowNoInternet.setModal(true);

        setClose = new Button(game.mainScreen.setNoStyle);
        setClose.setSize(buttonSize, buttonSize);
        // The vertical offset reuses butDelta from the find window's layout.
        setClose.setPosition((windowNoInternet.getWidth() - buttonSize) / 2, butDelta);

        labelNoInternet = new Label("", labelStyle);
        // Places the label halfway up the space above the close button.
        labelNoInternet.setPosition(0, butDelta + buttonSize + (windowNoInternet.getHeight() - buttonSize - butDelta) / 2);
        labelNoInternet.setWidth(windowNoInternet.getWidth());
        labelNoInternet.setWrap(true);
        labelNoInternet.setAlignment(Align.center);
        labelNoInternet.setText("Нет подключения к интернету!");


        windowNoInternet.addActor(setClose);
        windowNoInternet.addActor(labelNoInternet);

        windowNoInternet.setVisible(false);

        // The bottom row, from left to right, is previous, find, source toggle and next; slot k
        // sits at otstupButton + k * (buttonSize + betwinButton).
        setPre.setPosition(0 + game.mainScreen.otstupButton, 0);
        setNext.setPosition(game.mainScreen.buttonSize * 3 + game.mainScreen.betwinButton * 3 + game.mainScreen.otstupButton, 0);
        setFind.setPosition(game.mainScreen.buttonSize * 1 + game.mainScreen.betwinButton * 1 + game.mainScreen.otstupButton, 0);
        setFile.setPosition(game.mainScreen.buttonSize * 2 + game.mainScreen.betwinButton * 2 + game.mainScreen.otstupButton, 0);


        stage.addActor(setPre);
        stage.addActor(setFind);
        stage.addActor(setNext);
        stage.addActor(setFile);
        stage.addActor(image1);
        stage.addActor(image2);
        stage.addActor(image3);
        stage.addActor(image4);
        // Windows are added after the grid and buttons so they draw on top of them.
        stage.addActor(windowFind);
        stage.addActor(windowLoading);
        stage.addActor(windowNoInternet);

        clickListen();
        inputMultiplexer = new InputMultiplexer();
        // Only the stage is registered; show installs this multiplexer as the input processor.
        inputMultiplexer.addProcessor(stage);

        textureRegionDrawable = new TextureRegionDrawable();
        // Listed only here, so the bundled list stays fixed for the life of this screen.
        filesOnDevice = Gdx.files.internal("razukrashki/").list();
        // Builds page 0 from bundled pictures, which matches the initial fromPhone value.
        loadPageFromFile(0, true);

    }

    //Обработчик кнопок
    public void clickListen() {

        // Counters, flags and bars are reset before findPicture is called, so render sees only the
        // progress of this request.
        setYes.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                game.mainScreen.sound[36].stop();
                game.mainScreen.sound[0].play();
                imageSize = 0;
                imagePos = 0;
                threadSize = 0;
                threadPos = 0;
                loadFinish = false;
                startLoading = false;
                progressBarFind.setValue(0);
                progressBarDownload.setValue(0);
                adsController.findPicture(textField.getText());

                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Hides the window on release; the request was already sent on press.
                windowFind.setVisible(false);
            }
        });

        setNo.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                game.mainScreen.sound[36].stop();
                game.mainScreen.sound[0].play();

                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Nothing is sent; the window only closes.
                windowFind.setVisible(false);
            }
        });


        setAbort.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                game.mainScreen.sound[39].stop();
                game.mainScreen.sound[0].play();

                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Abort ends like a finished load: counters reset, loading window hidden, and the
                // grid switched to local files on page 0 so any local pictures are shown.
                adsController.closeThreads();
                imageSize = 0;
                imagePos = 0;
                threadSize = 0;
                threadPos = 0;
                loadFinish = false;
                startLoading = false;
                windowLoading.setVisible(false);
                setFile.setStyle(setFileInterStyle);
                fromPhone = false;
                listGoodFileInternet();
                posPage = 0;
                loadPageFromFile(posPage, fromPhone);

            }
        });

        setClose.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                game.mainScreen.sound[40].stop();
                game.mainScreen.sound[0].play();

                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                windowNoInternet.setVisible(false);
            }
        });

        setMic.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Same reset as Yes, but the request goes through speechFind and the window closes
                // on press, not on release.
                game.mainScreen.sound[36].stop();
                imageSize = 0;
                imagePos = 0;
                threadSize = 0;
                threadPos = 0;
                loadFinish = false;
                startLoading = false;
                progressBarFind.setValue(0);
                progressBarDownload.setValue(0);
                adsController.speechFind();
                windowFind.setVisible(false);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

            }
        });


        // Each preview passes its slot 0–3 to loadPicture. Hidden previews are skipped by scene2d
        // hit detection, so only slots filled on this page can be tapped.
        image1.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                game.mainScreen.sound[0].play();
                loadPicture(0);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

            }
        });

        image2.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                game.mainScreen.sound[0].play();
                loadPicture(1);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

            }
        });

        image3.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                game.mainScreen.sound[0].play();
                loadPicture(2);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

            }
        });

        image4.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                game.mainScreen.sound[0].play();
                loadPicture(3);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

            }
        });

        setPre.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                game.mainScreen.sound[0].play();
                // Keeps the page at 0 instead of going negative.
                if (posPage != 0) {
                    posPage--;
                    Gdx.app.log("PosPAGE=", "" + posPage);
                    loadPageFromFile(posPage, fromPhone);
                }
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            }
        });

        setFind.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Opening the search window starts sound[36]; the Yes, No and Mic handlers stop
                // it.
                game.mainScreen.sound[36].play();
                windowFind.setVisible(true);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

            }
        });

        setNext.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                game.mainScreen.sound[0].play();
                if (fromPhone) {
                    // Last page index from the picture count: 9 pictures give ceil(9 / 4) - 1 = 2,
                    // so pages 0–2, and an empty list gives -1, so the button does nothing. It is
                    // recomputed on each tap because the source and listGoodFile can change.
                    posPageMax = (int) Math.ceil(filesOnDevice.length / 4.0f) - 1;
                } else {
                    posPageMax = (int) Math.ceil(listGoodFile.size() / 4.0f) - 1;
                    Gdx.app.error("PAGE MAX=", "" + posPageMax);

                    Gdx.app.error("PAGE COUNT=", "" + posPage);
                }
                if (posPage < posPageMax) {
                    posPage++;
                    Gdx.app.log("PosPAGE=", "" + posPage);
                    loadPageFromFile(posPage, fromPhone);
                }
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

            }
        });

        setFile.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                game.mainScreen.sound[0].play();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Toggles the source. Switching to local storage rescans it so new files appear,
                // and either way the grid returns to page 0 because the current page may not exist
                // in the other list.
                if (fromPhone) {
                    setFile.setStyle(setFileInterStyle);
                    fromPhone = false;
                    listGoodFileInternet();
                } else {
                    setFile.setStyle(setFilePhoneStyle);
                    fromPhone = true;
                }
                posPage = 0;
                loadPageFromFile(posPage, fromPhone);
            }
        });
    }

    //Функция открытия страницы с определенной картинкой(при нажатии)
    public void loadPicture(int imageNumber) {
        // The index follows loadPageFromFile's layout, so page 2, slot 1 is picture 9. Bundled
        // pictures get the folder prefix, local names are used as stored, and the source flag is
        // passed along with the path.
        String input;
        if (fromPhone) {
            input = "razukrashki/" + filesOnDevice[posPage * 4 + imageNumber].name();
        } else {
            input = listGoodFile.get(posPage * 4 + imageNumber);
        }
        game.mainScreen.loadFromFile(input, game.mainScreen.resolutionByX,fromPhone);
        // Switches screens only after the picture has been handed to mainScreen.
        game.MainScreen();

    }

    //Загрузка картинок страницы для вывода на дисплей
    public void loadPageFromFile(int _posPage, boolean fromPhone) {
        // Fills the four slots from the given page; the parameter shadows the field, so the caller
        // picks the source. A slot is hidden when its index is past the end of the list or its
        // file is missing, so 9 bundled pictures on page 2 show only slot 0 (index 8). Each slot
        // disposes its old texture before loading a new one, so at most four preview textures are
        // held, and a hidden slot keeps its old texture until it is filled again.
        String input1;
        if (fromPhone) {
            // The <= length - 1 check is the same as index < length.
            if (_posPage * 4 <= filesOnDevice.length - 1) {
                input1 = "razukrashki/" + filesOnDevice[_posPage * 4].name();
                if (Gdx.files.internal(input1).exists()) {
                    if (texture1 != null)
                        texture1.dispose();
                    texture1 = new Texture(Gdx.files.internal(input1));
                    image1.setLayoutEnabled(true);
                    image1.setDrawable(new TextureRegionDrawable(new TextureRegion(texture1)));
                    image1.setVisible(true);
                } else
                    image1.setVisible(false);
            } else
                image1.setVisible(false);

            if (_posPage * 4 + 1 <= filesOnDevice.length - 1) {
                input1 = "razukrashki/" + filesOnDevice[_posPage * 4 + 1].name();
                if (Gdx.files.internal(input1).exists()) {
                    if (texture2 != null)
                        texture2.dispose();
                    texture2 = new Texture(Gdx.files.internal(input1));
                    // Slot 2 wraps its texture in a SpriteDrawable, while the other slots use a
                    // TextureRegionDrawable; both show the whole texture.
                    Sprite sprite = new Sprite(texture2);
                    image2.setDrawable(new SpriteDrawable(sprite));
                    image2.setVisible(true);
                } else
                    image2.setVisible(false);
            } else
                image2.setVisible(false);

            if (_posPage * 4 + 2 <= filesOnDevice.length - 1) {
                input1 = "razukrashki/" + filesOnDevice[_posPage * 4 + 2].name();
                if (Gdx.files.internal(input1).exists()) {
                    if (texture3 != null)
                        texture3.dispose();
                    texture3 = new Texture(Gdx.files.internal(input1));
                    image3.setLayoutEnabled(true);
                    image3.setDrawable(new TextureRegionDrawable(new TextureRegion(texture3)));
                    image3.setVisible(true);
                } else
                    image3.setVisible(false);
            } else
                image3.setVisible(false);

            if (_posPage * 4 + 3 <= filesOnDevice.length - 1) {
                input1 = "razukrashki/" + filesOnDevice[_posPage * 4 + 3].name();
                if (Gdx.files.internal(input1).exists()) {
                    if (texture4 != null)
                        texture4.dispose();
                    texture4 = new Texture(Gdx.files.internal(input1));
                    image4.setLayoutEnabled(true);
                    image4.setDrawable(new TextureRegionDrawable(new TextureRegion(texture4)));
                    image4.setVisible(true);
                } else
                    image4.setVisible(false);
            } else
                image4.setVisible(false);
        } else {
            if (_posPage * 4 <= listGoodFile.size() - 1) {
                input1 = listGoodFile.get(_posPage * 4);
                // Local pictures are read from local storage by bare file name, as
                // listGoodFileInternet stored them.
                if (Gdx.files.local(input1).exists()) {
                    if (texture1 != null)
                        texture1.dispose();
                    texture1 = new Texture(Gdx.files.local(input1));
                    image1.setDrawable(new TextureRegionDrawable(new TextureRegion(texture1)));
                    image1.setVisible(true);
                } else
                    image1.setVisible(false);
            } else
                image1.setVisible(false);

            if (_posPage * 4 + 1 <= listGoodFile.size() - 1) {
                input1 = listGoodFile.get((_posPage * 4 + 1));
                if (Gdx.files.local(input1).exists()) {
                    if (texture2 != null)
                        texture2.dispose();
                    texture2 = new Texture(Gdx.files.local(input1));
                    image2.setDrawable(new TextureRegionDrawable(new TextureRegion(texture2)));
                    image2.setVisible(true);
                } else
                    image2.setVisible(false);
            } else
                image2.setVisible(false);

            if (_posPage * 4 + 2 <= listGoodFile.size() - 1) {
                input1 = listGoodFile.get((_posPage * 4 + 2));
                if (Gdx.files.local(input1).exists()) {
                    if (texture3 != null)
                        texture3.dispose();
                    texture3 = new Texture(Gdx.files.local(input1));
                    image3.setDrawable(new TextureRegionDrawable(new TextureRegion(texture3)));
                    image3.setVisible(true);
                } else
                    image3.setVisible(false);
            } else
                image3.setVisible(false);

            if (_posPage * 4 + 3 <= listGoodFile.size() - 1) {
                input1 = listGoodFile.get(_posPage * 4 + 3);
                if (Gdx.files.local(input1).exists()) {
                    if (texture4 != null)
                        texture4.dispose();
                    texture4 = new Texture(Gdx.files.local(input1));
                    image4.setDrawable(new TextureRegionDrawable(new TextureRegion(texture4)));
                    image4.setVisible(true);
                } else
                    image4.setVisible(false);
            } else
                image4.setVisible(false);
        }
    }

    //Получаем список изображений на телефоне
    public void listGoodFileInternet() {
        // Scans the local storage root and keeps, in listing order, the names of regular files
        // that load as a texture. The old list is cleared first, so removed files drop out.
        fileFromInternet = Gdx.files.local("").list();
        listGoodFile.clear();
        for (int i = 0; i < fileFromInternet.length; i++) {
            String fileName = fileFromInternet[i].name();
            if (Gdx.files.local(fileName).exists() && !Gdx.files.local(fileName).isDirectory()) {
                //Файлы, которые не открываются как текстура, пропускаются
                try {
                    // This load is only a test: the texture is disposed at once, and any exception
                    // skips the file.
                    new Texture(Gdx.files.local(fileName)).dispose();
                } catch (Exception ex) {
                    continue;
                }
                listGoodFile.add(fileName);
            }
        }
    }

    //Данные функции отвечают за оповеление потока о готовности
    public static void answer() {
        // On the next frame render sees the flag, hides the loading window and resets all
        // counters.
        loadFinish = true;
    }

    public static void openWindowNoInternet() {
        // Marks loading as finished and then shows the no-internet window. When render handles the
        // finish, that window is visible, so render does not switch the grid to local files.
        // Clearing iSayNoInternet lets the sound play for this showing.
        answer();
        windowNoInternet.setVisible(true);
        iSayNoInternet = false;
    }

    public static void sizeThread(int _thread) {
        // Total for the download bar; render uses it as the top of the bar's range.
        threadSize = _thread;
    }

    public static void numberThread(int _Thread) {
        threadPos = _Thread;
    }

    public static void sizeImage(int _image) {
        // Total for the search bar; render uses it as the top of the bar's range.
        imageSize = _image;
    }

    public static void numberImage(int _image) {
        imagePos = _image;
    }

    public static void startLoading() {
        // On the next frame render opens the loading window and plays sound[39], unless the window
        // is already open.
        startLoading = true;
    }


    @Override
    public void show() {

        // Catches Back so render can handle it instead of the system; hide releases it.
        Gdx.input.setCatchBackKey(true);
        Gdx.input.setInputProcessor(inputMultiplexer);
        // Refreshes the raw local listing; listGoodFileInternet reassigns it again whenever it
        // runs.
        fileFromInternet = Gdx.files.local("").list();

    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        batch.setProjectionMatrix(cameraGL.combined);
        cameraGL.update();

        // Stops the loading sound and plays the no-internet sound once per showing of the window.
        if (windowNoInternet.isVisible()&&!iSayNoInternet) {
            game.mainScreen.sound[39].stop();
            game.mainScreen.sound[40].play();
            iSayNoInternet=true;

        }

        //Управление кнопкой назад
        if (Gdx.input.isKeyPressed(Input.Keys.BACK) && !windowLoading.isVisible() && !windowFind.isVisible() && !windowNoInternet.isVisible()) {
            MainScreen.enableBackKey = false;
            game.mainScreen.sound[0].play();
            game.MainScreen();
        }

        //Открываем окно загрузки
        if (startLoading && !windowLoading.isVisible()) {
            windowLoading.setVisible(true);
            game.mainScreen.sound[39].play();
        }

        //При завершении загрузки окно скрывается и все значения сбрасываются
        if (loadFinish && windowLoading.isVisible()) {
            windowLoading.setVisible(false);
            imageSize = 0;
            imagePos = 0;
            threadSize = 0;
            threadPos = 0;
            loadFinish = false;
            startLoading = false;
            if (!windowNoInternet.isVisible()) {
                setFile.setStyle(setFileInterStyle);
                fromPhone = false;
                listGoodFileInternet();
                posPage = 0;
                loadPageFromFile(posPage, fromPhone);
            }

        }

        //Обновление значений на окне загркузки
        if (startLoading && !loadFinish) {
            // The labels read getPercent before the new values are set below, so they show the
            // previous frame's progress; imagePos 3 of imageSize 8 reads as 37%.
            labelLoading1.setText("Поиск картинок " + ((int) (progressBarFind.getPercent() * 100)) + "%");
            labelLoading2.setText("Скачивание картинок " + ((int) (progressBarDownload.getPercent() * 100)) + "%");

            // A total of 0 gives range 0..1 instead of 0..0, so the bar reads empty until a real
            // total arrives.
            if (imageSize == 0)
                progressBarFind.setRange(0, 1);
            else
                progressBarFind.setRange(0, imageSize);
            progressBarFind.setValue(imagePos);

            if (threadSize == 0)
                progressBarDownload.setRange(0, 1);
            else
                progressBarDownload.setRange(0, threadSize);
            progressBarDownload.setValue(threadPos);
        }

        batch.begin();
        // The background fills the whole world area first, and the stage then draws on top of it
        // with its own batch.
        batch.draw(game.mainScreen.fon, 0, 0, resX, resY);
        batch.end();

        batch.begin();
        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();
        batch.end();

    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void pause() {


    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {
        // Stops catching Back once another screen takes over.
        Gdx.input.setCatchBackKey(false);
    }

    @Override
    public void dispose() {

    }
}

/*
 * Runs a colouring screen: a line-art picture is resampled into an RGB565 pixmap, a mask (masPix)
 * marks which pixels are outline and which can be painted, and touches either flood-fill a region,
 * whiten it or draw freehand strokes, after which the pixmap is uploaded again to
 * textureFromPixmap for drawing. The constructor must call setRES before loadingRes, because the
 * layout sizes, the camera and the viewport all come from the values setRES computes. Input goes
 * through a multiplexer that offers events to the scene2d stage (toolbar, sliding 18-pen palette,
 * confirm dialogs) before MyInput, which turns touches on the picture into pixmap coordinates.
 * loadFromFile resamples the picture and builds the mask on a worker thread. It then posts
 * pictureReady back to the render thread, which rebuilds the texture and snapshots the picture for
 * the clear-all command.
 */
package renbetix.sovigroup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FitViewport;

import java.util.LinkedList;
import java.util.Queue;

public class MainScreen implements Screen
{

    Skin skin;
    Stage stage;
    Texture fon;
    Main game;
    BitmapFont font;
    Texture pictureOriginal;
    Pixmap pixmap;
    Pixmap pixmapEraser;
    /**
     * Lower-left corner, in world units, of the drawn picture; loadFromFile centres the picture in
     * the paint area and stores the offset here, and every touch handler subtracts it to get a
     * position inside the picture.
     */
    float posXforPaint, posYforPaint;
    /**
     * Size of the paint area in world units, fixed by setRES; each picture is fitted into this box
     * without changing its aspect ratio.
     */
    float XforPaint, YforPaint;
    /**
     * Bottom edge of the paint area: the toolbar height plus a gap of 2% of resX, so the picture
     * starts above the buttons.
     */
    float posYforPaintStart;
    /**
     * Size at which textureFromPixmap is drawn; touch offsets are divided by these values to scale
     * them back to pixmap pixels.
     */
    float XforDrawTexture = 0, YforDrawTexture = 0;
    /**
     * Set while the pencil has a valid previous point in XstartP and YstartP; cleared on release
     * or when the finger leaves the picture, so the next segment does not join points across that
     * gap.
     */
    boolean startCoordinat;
    /**
     * Pixmap width in pixels as passed to loadFromFile; yPixmap follows from it and the picture's
     * height-to-width ratio.
     */
    int xPixmap;
    int yPixmap;
    Window window, windowLoading;
    Label lableWindow1, lableWindow2;
    /**
     * True while the pen palette is slid onto the screen; setColor opens it only when false and
     * closePencil moves the pens back only when true, so the pens keep to their two resting
     * places.
     */
    boolean visiblePencil = false;
    /**
     * deviceResX and deviceResY are real screen pixels; resX and resY are the virtual world size
     * used by the camera and viewport, and all layout is in those world units.
     */
    float deviceResY, deviceResX, resY, resX;
    int buttonSize, buttonSizeFindByX;
    int otstupButton;
    int betwinButton;
    int betwinPen;
    /**
     * Slide durations in seconds for opening (bouncing) and closing the pen palette.
     */
    float timeIn = 1f, timeOut = 0.5f;
    Button setPicture, setColor, setErase, setPaint;
    Button setYes, setNo;
    Button pen1, pen2, pen3, pen4, pen5, pen6, pen7, pen8, pen9;
    Button pen10, pen11, pen12, pen13, pen14, pen15, pen16, pen17, pen18;
    TextureAtlas atlas;
    Button.ButtonStyle setPictureStyle, setColorStyle, setNoStyle;
    Button.ButtonStyle setYesStyle, setEraseStyle, setMicStyle;
    Button.ButtonStyle pen1Style, pen2Style, pen3Style, pen4Style, pen5Style, pen6Style, pen7Style, pen8Style, pen9Style;
    Button.ButtonStyle pen10Style, pen11Style, pen12Style, pen13Style, pen14Style, pen15Style, pen16Style, pen17Style, pen18Style;
    private AdsController adsController;

    Button.ButtonStyle setPaintPencilStyle;
    Button.ButtonStyle setPaintFillStyle;
    Button.ButtonStyle setPaintEraserStyle;


    public MainScreen(Main game, AdsController adsController)
    {
        this.game = game;
        this.adsController = adsController;
        c2Color = c2.r;

        setRES();
        loadingRes();
        shapeRenderer = new ShapeRenderer();

        inputMultiplexer = new InputMultiplexer();
        inputMultiplexer.addProcessor(stage); // Позволяет кликать по кнопкам на экране
        inputMultiplexer.addProcessor(new MyInput()); // Позволяет кликать на экраны и получать координаты

    }

    /**
     * Mask parallel to pixmap, indexed [x][y] with y counting down from the top row: 1 marks an
     * outline pixel that is never filled, while 0 and 2 both mark paintable pixels; floodFill
     * flips a region between 0 and 2 each time it fills it.
     */
    int[][] masPix;

    /**
     * Scanline flood fill: from a seed it walks left to the start of the run of matching mask
     * cells, then right to its end, queuing one seed per contiguous stretch in the row above and
     * the row below. It paints the run with colorF, relabels its cells, then repeats with the next
     * queued seed until the queue is empty.
     */
    public void floodFill(int pixmapWidth, int pixmapHeight, Vector2 p, int valueSelect, int oldColor,  int colorF)
    {
        // Touching an outline pixel (mask 1) does nothing, and so does filling with the colour the
        // touched pixel already has.
        if((valueSelect == 1)||(oldColor == colorF)) return;

        int pDone;
        // The new label is the other paintable value: a region holding 0 becomes 2 and one holding
        // 2 becomes 0. The changed label stops the walk at cells already done in this fill, while
        // a later touch on the same region matches the new label and can repaint it.
        if(valueSelect == 0) pDone = 2; else pDone = 0;

        boolean flagUp, flagDown;
        Queue<Vector2> queue = new LinkedList<Vector2>();
        do
        {
            int xw = (int) p.x;
            int yw = (int) p.y;

            //Идем влево пока не упремся в границу или стену
            while((xw > 0)&&(masPix[xw - 1][yw] == valueSelect)){xw--;}
            int xStart = xw;

            // flagUp and flagDown record whether the current stretch of the neighbouring row is
            // already queued; a flag resets at the first non-matching neighbour so the next
            // separate stretch gets its own seed.
            flagUp = false;
            flagDown = false;
            while((xw < pixmapWidth)&&(masPix[xw][yw] == valueSelect))
            {
                if((!flagUp)&&(yw > 0)&&(masPix[xw][yw - 1] == valueSelect))
                {
                    queue.add(new Vector2(xw, yw - 1));
                    flagUp = true;
                }
                else
                if((flagUp)&&(yw > 0)&&(masPix[xw][yw - 1] != valueSelect))
                {
                    flagUp = false;
                }

                // The bounds yw > 0 and yw < pixmapHeight - 1 keep neighbour checks inside the
                // mask on the top and bottom rows.
                if((!flagDown)&&(yw < pixmapHeight - 1)&&(masPix[xw][yw + 1] == valueSelect))
                {
                    queue.add(new Vector2(xw, yw + 1));
                    flagDown = true;
                }
                else
                if((flagDown)&&(yw < pixmapHeight - 1)&&(masPix[xw][yw + 1] != valueSelect))
                {
                    flagDown = false;
                }
                xw++;
            }
            // The run is xStart to xw - 1 inclusive, because xw stops one past the last matching
            // cell; for a run over cells 3 to 7, xw ends at 8 and the line goes from 3 to 7.
            pixmap.setColor(colorF);
            pixmap.drawLine(xStart, yw, xw - 1, yw);
            for(int i = xStart; i < xw; i++)
            {
                masPix[i][yw] = pDone;
            }
            // poll returns null once the queue is empty, which ends the loop.
            p = queue.poll();
        } while (p != null);// пока очередь не пуста
    }

    /**
     * Current paint colour as a packed RGBA8888 int, the form Pixmap.setColor(int) and the pixel
     * comparison in floodFill use; pens overwrite it and render shows it in the preview dot.
     */
    int colorOperate = Color.rgba8888(Color.BLACK);
    Batch batch;
    int resolutionByX = 720;
    /**
     * Starts at 2 to match the fill icon that setPaint is built with.
     */
    int typePaint = 2; // 1-карандаш, 2-заливка, 3-ластик
    boolean highResolution = false;
    OrthographicCamera cameraGL;
    FitViewport viewport;
    /**
     * Instance id returned by playing the clear-prompt sound, kept so Yes and No can stop that
     * very playback.
     */
    long erasePicture;
    /**
     * Sounds 0 to 40, loaded from sound/<i>.ogg. Here 0 is the button click, 1 to 18 belong to the
     * matching pens, 19 to 35 are reactions after a fill, 37 goes with the clear prompt and 38
     * with the exit prompt.
     */
    Sound sound[] = new Sound[41];
    int penX, penY;
    /**
     * Set by every touch-down that reaches MyInput and cleared on release; touchDragged draws only
     * while it is set.
     */
    boolean paintPencil;
    /**
     * Previous pencil point in pixmap pixels; each drag segment starts here and then moves it to
     * the new point.
     */
    int XstartP, YstartP;
    /**
     * Radius in pixmap pixels of each circle stamped along a pencil stroke.
     */
    int thinLine = 5;

    /**
     * Plays one random reaction sound after a fill touch, stopping all reaction sounds first so
     * they do not overlap.
     */
    public void sayGoods()
    {
        int i = MathUtils.random(18, 35);//Номера проигрываемых звуков
        // random(18, 35) includes both ends, giving 18 outcomes; only 18 fails this test, so about
        // one touch in 18 stays silent.
        if(i >= 19)
        {
            for (int j = 19; j <= 35; j++) sound[j].stop();
            sound[i].play();
        }
    }


    /**
     * Turns pixmapResizeForDevice into pure black and white: a pixel whose red channel is at most
     * 0.9 becomes black, the rest white, written into pixmapBW and then copied back over the
     * source. It expects pixmapResizeForDevice to be set and to cover the resX by resY area, and
     * logs each finished row.
     */
    public void obrabotkaPicture()
    {
        pixmapBW = new Pixmap((int) resX, (int) resY, Pixmap.Format.RGB565);
        for(int y = 0; y <= resY; y++)
        {
            for(int x = 0; x <= resX; x++)
            {
                pixmapResizeForDevice.getPixel(x,y);
                if(proverkaColor(pixmapResizeForDevice.getPixel(x, y)) <= 0.9)
                {
                    pixmapBW.setColor(Color.BLACK);
                    pixmapBW.drawPixel(x, y);
                }
                else
                {
                    pixmapBW.setColor(Color.WHITE);
                    pixmapBW.drawPixel(x, y);
                }
            }
            Gdx.app.log("POS Y", "" + y);
        }
        pixmapResizeForDevice.drawPixmap(pixmapBW,0,0,(int)resX, (int)resY,0,0,(int)resX,(int)resY);
    }

    /**
     * Returns how far the pixel's red channel is from c2Color, from 0 to 1. Only red is compared,
     * so for greys it acts as a brightness test; with c2 black the result is just the red value,
     * e.g. red 0.4 gives 0.4.
     */
    public float proverkaColor(int p)
    {
        c1.set(p);
        return Math.abs(c1.r - c2Color);
    }

    /**
     * Red channel of c2, copied in the constructor; proverkaColor compares each pixel against this
     * value.
     */
    float c2Color;
    Color c2 = new Color(Color.rgba8888(Color.BLACK));
    Color c1 = new Color();


    /**
     * Computes the virtual screen and the layout sizes from the real screen size and the banner
     * height; loadingRes, the camera and every touch conversion depend on these values.
     */
    public void setRES()
    {
        deviceResX = Gdx.graphics.getWidth();
        deviceResY = Gdx.graphics.getHeight();
        Gdx.app.log("ResX=", Float.toString(deviceResX));
        Gdx.app.log("ResY=", Float.toString(deviceResY));
        // Screens taller than 1300 pixels count as high resolution; that flag later picks the
        // larger atlas and the full-size font in loadingRes.
        if(deviceResY > 1300) highResolution = true;
        if(highResolution)
        {
            resY = 1920;
            buttonSize = 245;
            buttonSizeFindByX = 286;
            penX = 400;
            penY = 150;
            resX = resY * (deviceResX / deviceResY);
            betwinButton = (int) (resX - buttonSize * 4) / 3;
            otstupButton = (int) (resX - 3 * betwinButton - 4 * buttonSize) / 2;
        }
        else
        {
            resY = 1280;
            buttonSize = 163;
            buttonSizeFindByX = 190;
            penX = 266;
            penY = 100;
            resX = resY * (deviceResX / deviceResY);
            betwinButton = (int) (resX - buttonSize * 4) / 3;
            otstupButton = (int) (resX - 3 * betwinButton - 4 * buttonSize) / 2;
        }

        // The world is 1920 units tall with width following the screen's aspect ratio, and four
        // toolbar buttons share the width. Example: a 1080 by 2160 screen gives resX 960,
        // buttonSize (int)(960 / 4.05) = 237 and betwinButton (960 - 948) / 3 = 4.
        resY = 1920;
        resX = resY * (deviceResX / deviceResY);
        buttonSize = (int) (resX / 4.05f);
        buttonSizeFindByX = (int) (buttonSize * 1.1673469);
        betwinButton = (int) (resX - buttonSize * 4) / 3;
        otstupButton = 0;

        // hightBanner's result is scaled by resY / deviceResY, converting screen pixels to world
        // units; e.g. 150 pixels on a 2160-pixel screen becomes 150 * 1920 / 2160 = 133.3 units.
        bannerHight = adsController.hightBanner();
        bannerHight = (resY / deviceResY) * bannerHight;
        // Nine pens stack in the height left between toolbar and banner, each taking 90% of a
        // ninth, with the rest split into twelve gaps. Continuing the example: (1920 - 237 -
        // 133.3) / 9 = 172.2, floored to 172, times 0.9 gives penY 154; betwinPen = floor((1549.7
        // - 1386) / 12) = 13 and penX = (int)(154 * 2.666666666) = 410.
        penY = (int) Math.floor((int) Math.floor((resY - buttonSize - bannerHight) / 9) * 0.9f);
        betwinPen = (int) Math.floor((resY - buttonSize - bannerHight - 9 * penY) / 12);
        penX = (int) (penY * 2.666666666);


        // Paint area: full width, and the height left after banner, toolbar and a margin of 4% of
        // resX. Example: YforPaint = (int)(1920 - 133.3 - 237 - 38.4) = 1511 and posYforPaintStart
        // = (int)(237 + 19.2) = 256.
        XforPaint = (int) resX;
        YforPaint = (int) (resY - bannerHight - buttonSize - resX * 0.04);
        posYforPaintStart = (int) (buttonSize + (resX * 0.02));

        // y-up orthographic camera over the whole world, so world (0,0) is the bottom-left corner
        // where the toolbar sits.
        cameraGL = new OrthographicCamera();
        cameraGL.setToOrtho(false, resX, resY);
    }

    Texture textureFromPixmap;


    Pixmap pixmapResizeForDevice;
    Pixmap pixmapBW;
    /**
     * Creates the rendering and audio resources and the stage widgets, places them in world units
     * from setRES, wires listeners and finally starts loading a random bundled picture. It relies
     * on setRES having run already.
     */
    public void loadingRes()
    {
        batch = new SpriteBatch();

        // FitViewport keeps the resX by resY world at its aspect ratio; since resX comes from the
        // screen's own ratio, the world fills the screen.
        viewport = new FitViewport(resX, resY, cameraGL);

        stage = new Stage(viewport);
        stage.clear();

        for(int i = 0; i<=40;i++)
        {
            sound[i] = Gdx.audio.newSound(Gdx.files.internal("sound/" + i + ".ogg"));
        }


        if(highResolution)
        {
            atlas = new TextureAtlas("atlas/texture.atlas");
        }
        else
        {
            atlas = new TextureAtlas("atlas/textureLow.atlas");
        }
        skin = new Skin();
        skin.addRegions(atlas);

        font = new BitmapFont(Gdx.files.internal("font/font.fnt"), false);

        // On lower-resolution screens the font is drawn at two thirds of its size.
        if (!highResolution)
        {
            font.getData().setScale(0.666666666f);
        }
        fon = new Texture(Gdx.files.internal("fon2.jpg"));


        setPictureStyle = new Button.ButtonStyle();
        setPictureStyle.up = skin.getDrawable("picPicture");
        setPictureStyle.down = skin.getDrawable("picPicturePress");
        setPicture = new Button(setPictureStyle);
        setPicture.setSize(buttonSize, buttonSize);
        setPicture.setPosition(otstupButton, 0);


        setColorStyle = new Button.ButtonStyle();
        setColorStyle.up = skin.getDrawable("picCorol");
        setColorStyle.down = skin.getDrawable("picCorolPress");
        setColor = new Button(setColorStyle);
        setColor.setSize(buttonSize, buttonSize);
        setColor.setPosition(betwinButton + otstupButton + buttonSize, 0);


        setEraseStyle = new Button.ButtonStyle();
        setEraseStyle.up = skin.getDrawable("picErase");
        setEraseStyle.down = skin.getDrawable("picErasePress");
        setErase = new Button(setEraseStyle);
        setErase.setSize(buttonSize, buttonSize);
        setErase.setPosition(2*betwinButton + otstupButton + 2*buttonSize, 0);



        setPaintPencilStyle = new Button.ButtonStyle();
        setPaintPencilStyle.up = skin.getDrawable("picPencil");
        setPaintPencilStyle.down = skin.getDrawable("picPencilPress");

        setPaintFillStyle = new Button.ButtonStyle();
        setPaintFillStyle.up = skin.getDrawable("picFill");
        setPaintFillStyle.down = skin.getDrawable("picFillPress");

        setPaintEraserStyle = new Button.ButtonStyle();
        setPaintEraserStyle.up = skin.getDrawable("picEraser");
        setPaintEraserStyle.down = skin.getDrawable("picEraserPress");
        // setPaint switches among three styles; it starts with the fill style, matching typePaint
        // 2.
        setPaint = new Button(setPaintFillStyle);
        setPaint.setSize(buttonSize, buttonSize);
        setPaint.setPosition(3*betwinButton + otstupButton + 3*buttonSize, 0);

        // Margin that places Yes and No symmetrically in a dialog 0.8 * resX wide. Example: resX
        // 960 and buttonSize 237 give (768 - 474) / 4 = 73.5, so Yes sits at x 73.5 and No at 768
        // - 73.5 - 237 = 457.5, both in window coordinates.
        float otstupMail = (resX * 0.8f - buttonSize * 2) / 4;

        setYesStyle = new Button.ButtonStyle();
        setYesStyle.up = skin.getDrawable("picYes");
        setYesStyle.down = skin.getDrawable("picYesPress");
        setYes = new Button(setYesStyle);
        setYes.setSize(buttonSize, buttonSize);
        setYes.setPosition(otstupMail, otstupMail);

        setNoStyle = new Button.ButtonStyle();
        setNoStyle.up = skin.getDrawable("picNo");
        setNoStyle.down = skin.getDrawable("picNoPress");
        setNo = new Button(setNoStyle);
        setNo.setSize(buttonSize, buttonSize);
        setNo.setPosition(resX * 0.8f - otstupMail - buttonSize, otstupMail);

        setMicStyle = new Button.ButtonStyle();
        setMicStyle.up = skin.getDrawable("picMic");
        setMicStyle.down = skin.getDrawable("picMicPress");

        // Pens 1 to 9 start just off the left edge at x = -penX and pens 10 to 18 just off the
        // right edge at x = resX; opening the palette slides each by penX onto the screen. pen1
        // sits 2 * betwinPen above the toolbar and each next pen penY + betwinPen higher.
        pen1Style = new Button.ButtonStyle();
        pen1Style.up = skin.getDrawable("pen1");
        pen1Style.down = skin.getDrawable("pen1");
        pen1 = new Button(pen1Style);
        pen1.setSize(penX, penY);
        pen1.setPosition(-penX, buttonSize + betwinPen * 2);

        pen2Style = new Button.ButtonStyle();
        pen2Style.up = skin.getDrawable("pen2");
        pen2Style.down = skin.getDrawable("pen2");
        pen2 = new Button(pen2Style);
        pen2.setSize(penX, penY);
        pen2.setPosition(-penX, buttonSize + betwinPen * 3 + penY);

        pen3Style = new Button.ButtonStyle();
        pen3Style.up = skin.getDrawable("pen3");
        pen3Style.down = skin.getDrawable("pen3");
        pen3 = new Button(pen3Style);
        pen3.setSize(penX, penY);
        pen3.setPosition(-penX, buttonSize + betwinPen * 4 + 2 * penY);

        pen4Style = new Button.ButtonStyle();
        pen4Style.up = skin.getDrawable("pen4");
        pen4Style.down = skin.getDrawable("pen4");
        pen4 = new Button(pen4Style);
        pen4.setSize(penX, penY);
        pen4.setPosition(-penX, buttonSize + betwinPen * 5 + 3 * penY);

        pen5Style = new Button.ButtonStyle();
        pen5Style.up = skin.getDrawable("pen5");
        pen5Style.down = skin.getDrawable("pen5");
        pen5 = new Button(pen5Style);
        pen5.setSize(penX, penY);
        pen5.setPosition(-penX, buttonSize + betwinPen * 6 + 4 * penY);

        pen6Style = new Button.ButtonStyle();
        pen6Style.up = skin.getDrawable("pen6");
        pen6Style.down = skin.getDrawable("pen6");
        pen6 = new Button(pen6Style);
        pen6.setSize(penX, penY);
        pen6.setPosition(-penX, buttonSize + betwinPen * 7 + 5 * penY);

        pen7Style = new Button.ButtonStyle();
        pen7Style.up = skin.getDrawable("pen7");
        pen7Style.down = skin.getDrawable("pen7");
        pen7 = new Button(pen7Style);
        pen7.setSize(penX, penY);
        pen7.setPosition(-penX, buttonSize + betwinPen * 8 + 6 * penY);

        pen8Style = new Button.ButtonStyle();
        pen8Style.up = skin.getDrawable("pen8");
        pen8Style.down = skin.getDrawable("pen8");
        pen8 = new Button(pen8Style);
        pen8.setSize(penX, penY);
        pen8.setPosition(-penX, buttonSize + betwinPen * 9 + 7 * penY);

        pen9Style = new Button.ButtonStyle();
        pen9Style.up = skin.getDrawable("pen9");
        pen9Style.down = skin.getDrawable("pen9");
        pen9 = new Button(pen9Style);
        pen9.setSize(penX, penY);
        pen9.setPosition(-penX, buttonSize + betwinPen * 10 + 8 * penY);

        pen10Style = new Button.ButtonStyle();
        pen10Style.up = skin.getDrawable("pen10");
        pen10Style.down = skin.getDrawable("pen10");
        pen10 = new Button(pen10Style);
        pen10.setSize(penX, penY);
        // The right column runs the other way: pen10 shares pen9's height at the top and pen18
        // shares pen1's at the bottom.
        pen10.setPosition(resX, buttonSize + betwinPen * 10 + 8 * penY);

        pen11Style = new Button.ButtonStyle();
        pen11Style.up = skin.getDrawable("pen11");
        pen11Style.down = skin.getDrawable("pen11");
        pen11 = new Button(pen11Style);
        pen11.setSize(penX, penY);
        pen11.setPosition(resX, buttonSize + betwinPen * 9 + 7 * penY);

        pen12Style = new Button.ButtonStyle();
        pen12Style.up = skin.getDrawable("pen12");
        pen12Style.down = skin.getDrawable("pen12");
        pen12 = new Button(pen12Style);
        pen12.setSize(penX, penY);
        pen12.setPosition(resX, buttonSize + betwinPen * 8 + 6 * penY);

        pen13Style = new Button.ButtonStyle();
        pen13Style.up = skin.getDrawable("pen13");
        pen13Style.down = skin.getDrawable("pen13");
        pen13 = new Button(pen13Style);
        pen13.setSize(penX, penY);
        pen13.setPosition(resX, buttonSize + betwinPen * 7 + 5 * penY);

        pen14Style = new Button.ButtonStyle();
        pen14Style.up = skin.getDrawable("pen14");
        pen14Style.down = skin.getDrawable("pen14");
        pen14 = new Button(pen14Style);
        pen14.setSize(penX, penY);
        pen14.setPosition(resX, buttonSize + betwinPen * 6 + 4 * penY);

        pen15Style = new Button.ButtonStyle();
        pen15Style.up = skin.getDrawable("pen15");
        pen15Style.down = skin.getDrawable("pen15");
        pen15 = new Button(pen15Style);
        pen15.setSize(penX, penY);
        pen15.setPosition(resX, buttonSize + betwinPen * 5 + 3 * penY);

        pen16Style = new Button.ButtonStyle();
        pen16Style.up = skin.getDrawable("pen16");
        pen16Style.down = skin.getDrawable("pen16");
        pen16 = new Button(pen16Style);
        pen16.setSize(penX, penY);
        pen16.setPosition(resX, buttonSize + betwinPen * 4 + 2 * penY);

        pen17Style = new Button.ButtonStyle();
        pen17Style.up = skin.getDrawable("pen17");
        pen17Style.down = skin.getDrawable("pen17");
        pen17 = new Button(pen17Style);
        pen17.setSize(penX, penY);
        pen17.setPosition(resX, buttonSize + betwinPen * 3 + penY);

        pen18Style = new Button.ButtonStyle();
        pen18Style.up = skin.getDrawable("pen18");
        pen18Style.down = skin.getDrawable("pen18");
        pen18 = new Button(pen18Style);
        pen18.setSize(penX, penY);
        pen18.setPosition(resX, buttonSize + betwinPen * 2);

        // Dialogs start hidden. createWindow must come after setYes, setNo and their styles exist,
        // since it adds those buttons to a window and reuses the styles.
        createWindow();
        window.setVisible(false);
        windowLoading.setVisible(false);
        windowExit.setVisible(false);

        // Listeners are attached after every button exists, including the exit buttons made in
        // createWindow.
        addLisen();

        // Actors draw in the order they are added, so the dialogs, added last, appear above the
        // toolbar and the pens.
        stage.addActor(setPicture);
        stage.addActor(setColor);
        stage.addActor(setErase);
        stage.addActor(setPaint);


        stage.addActor(pen1);
        stage.addActor(pen2);
        stage.addActor(pen3);
        stage.addActor(pen4);
        stage.addActor(pen5);
        stage.addActor(pen6);
        stage.addActor(pen7);
        stage.addActor(pen8);
        stage.addActor(pen9);
        stage.addActor(pen10);
        stage.addActor(pen11);
        stage.addActor(pen12);
        stage.addActor(pen13);
        stage.addActor(pen14);
        stage.addActor(pen15);
        stage.addActor(pen16);
        stage.addActor(pen17);
        stage.addActor(pen18);

        stage.addActor(window);
        stage.addActor(windowLoading);
        stage.addActor(windowExit);

        // Loading comes last because loadFromFile needs windowLoading and the paint area from
        // setRES.
        loadFromFile(randomPicture(), resolutionByX, true);

    }

    /**
     * Picks one file uniformly at random from the bundled razukrashki folder and returns its
     * internal path.
     */
    public String randomPicture()
    {
        FileHandle fileHandle[] = Gdx.files.internal("razukrashki/").list();
        int i = MathUtils.random(0, fileHandle.length - 1);
        return "razukrashki/" + fileHandle[i].name();
    }

    float bannerHight;
    Window windowExit;
    Button setExitYes, setExitNo;
    Label lableExit;


    /**
     * Builds three modal, fixed-position dialogs sharing one style: the clear-picture confirm, the
     * loading notice and the exit confirm.
     */
    public void createWindow()
    {
        Window.WindowStyle style = new Window.WindowStyle();
        style.titleFont = font;
        style.titleFontColor = Color.BLACK;
        style.background = skin.getDrawable("windowFon");


        window = new Window("", style);
        window.setPosition(resX * 0.1f, resY * 0.3f);
        window.setSize(resX * 0.8f, resY * 0.4f);
        window.setMovable(false);
        window.setModal(true);

        windowLoading = new Window("", style);
        windowLoading.setPosition(resX * 0.1f, resY * 0.4f);
        windowLoading.setSize(resX * 0.8f, resY * 0.2f);
        windowLoading.setMovable(false);
        windowLoading.setModal(true);

        // The labels are sized from window and windowLoading, so both must exist before this call.
        createWindowLable();
        window.addActor(lableWindow1);
        window.addActor(setYes);
        window.addActor(setNo);
        windowLoading.addActor(lableWindow2);


        windowExit = new Window("", style);
        windowExit.setPosition(resX * 0.1f, resY * 0.3f);
        windowExit.setSize(resX * 0.8f, resY * 0.4f);
        windowExit.setMovable(false);
        windowExit.setModal(true);

        Label.LabelStyle lableStyle = new Label.LabelStyle();
        lableStyle.font = font;
        lableStyle.fontColor = Color.WHITE;
        lableExit = new Label("", lableStyle);
        lableExit.setPosition(0, window.getHeight()/2);
        lableExit.setWidth(window.getWidth());
        lableExit.setHeight(window.getHeight()/2);
        lableExit.setWrap(true);
        lableExit.setAlignment(Align.center);


        lableExit.setText("ВЫЙТИ ИЗ ПРИЛОЖЕНИЯ ?");

        float otstupMail = (resX * 0.8f - buttonSize * 2) / 4;

        // The exit dialog gets its own Yes and No buttons because a scene2d actor has one parent,
        // and adding setYes here would remove it from window; only the styles are shared.
        setExitYes = new Button(setYesStyle);
        setExitYes.setSize(buttonSize, buttonSize);
        setExitYes.setPosition(otstupMail, otstupMail);

        setExitNo = new Button(setNoStyle);
        setExitNo.setSize(buttonSize, buttonSize);
        setExitNo.setPosition(resX * 0.8f - otstupMail - buttonSize, otstupMail);

        windowExit.addActor(setExitNo);
        windowExit.addActor(setExitYes);
        windowExit.addActor(lableExit);

    }

    /**
     * Creates the two text labels: lableWindow1 fills the top half of the clear dialog above its
     * buttons, lableWindow2 fills the whole loading window; both wrap and centre their text.
     */
    public void createWindowLable()
    {
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = font;
        style.fontColor = Color.WHITE;
        lableWindow1 = new Label("", style);
        lableWindow1.setPosition(0, window.getHeight()/2);
        lableWindow1.setWidth(window.getWidth());
        lableWindow1.setHeight(window.getHeight()/2);
        lableWindow1.setWrap(true);
        lableWindow1.setAlignment(Align.center);

        lableWindow2 = new Label("", style);
        lableWindow2.setPosition(0, 0);
        lableWindow2.setWidth(windowLoading.getWidth());
        lableWindow2.setHeight(windowLoading.getHeight());
        lableWindow2.setWrap(true);
        lableWindow2.setAlignment(Align.center);

        lableWindow1.setText("ОЧИСТИТЬ КАРТИНКУ ?");
        lableWindow2.setText("ОБРАБОТКА КАРТИНКИ");
    }
    /**
     * Attaches touch handling to every button. Pen and dialog buttons return true from touchDown
     * so scene2d also delivers touchUp to them; setColor and setErase return false and do all
     * their work on press.
     */
    public  void addLisen()
    {
        // Each pen sets colorOperate to its own colour, plays its own sound and closes the palette
        // on release, so choosing a colour also hides the pens.
        pen1.addListener(new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                colorOperate = Color.rgba8888(Color.CYAN);
                sound[1].play();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                closePencil();
            }
        });
        pen2.addListener(new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                colorOperate = Color.rgba8888(0, 0, 0.5019608f, 1);
                sound[2].play();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                closePencil();
            }
        });
        pen3.addListener(new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                colorOperate = Color.rgba8888(Color.BLUE);
                sound[3].play();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                closePencil();
            }
        });
        pen4.addListener(new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                colorOperate = Color.rgba8888(0.5019608f, 0, 0.5019608f, 1);
                sound[4].play();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                closePencil();
            }
        });
        pen5.addListener(new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                colorOperate = Color.rgba8888(Color.MAGENTA);
                sound[5].play();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                closePencil();
            }
        });
        pen6.addListener(new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                colorOperate = Color.rgba8888(Color.RED);
                sound[6].play();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                closePencil();
            }
        });
        pen7.addListener(new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                colorOperate = Color.rgba8888(Color.ORANGE);
                sound[7].play();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                closePencil();
            }
        });
        pen8.addListener(new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                colorOperate = Color.rgba8888(0.5019608f, 0, 0, 1);
                sound[8].play();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                closePencil();
            }
        });
        pen9.addListener(new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                colorOperate = Color.rgba8888(Color.YELLOW);
                sound[9].play();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                closePencil();
            }
        });
        pen10.addListener(new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                colorOperate = Color.rgba8888(Color.GREEN);
                sound[10].play();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                closePencil();
            }
        });
        pen11.addListener(new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                colorOperate = Color.rgba8888(0, 0.5019608f, 0, 1);
                sound[11].play();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                closePencil();
            }
        });
        pen12.addListener(new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                colorOperate = Color.rgba8888(0.5019608f, 0.5019608f, 0, 1);
                sound[12].play();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                closePencil();
            }
        });
        pen13.addListener(new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                colorOperate = Color.rgba8888(0, 0.5019608f, 0.5019608f, 1);
                sound[13].play();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                closePencil();
            }
        });
        pen14.addListener(new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                colorOperate = Color.rgba8888(1, 0.972549f, 0.8627451f, 1);
                sound[14].play();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                closePencil();
            }
        });
        pen15.addListener(new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                colorOperate = Color.rgba8888(Color.BROWN);
                sound[15].play();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                closePencil();
            }
        });
        pen16.addListener(new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                colorOperate = Color.rgba8888(Color.BLACK);
                sound[16].play();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                closePencil();
            }
        });
        pen17.addListener(new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                colorOperate = Color.rgba8888(0.7529412f, 0.7529412f, 0.7529412f, 1);
                sound[17].play();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                closePencil();
            }
        });
        pen18.addListener(new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                colorOperate = Color.rgba8888(0.5019608f, 0.5019608f, 0.5019608f, 1);
                sound[18].play();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                closePencil();
            }
        });
        setYes.addListener(new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                // Resets the picture to the snapshot, then stops the exact prompt playback
                // setErase started, using its instance id.
                eraseAllPicture();
                sound[37].stop(erasePicture);
                sound[0].play();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                window.setVisible(false);
            }
        });
        // No leaves the picture unchanged; it only stops the prompt and hides the dialog on
        // release.
        setNo.addListener(new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                sound[37].stop(erasePicture);
                sound[0].play();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                window.setVisible(false);
            }
        });

        // Yes in the exit dialog stops the exit prompt and asks the application to quit.
        setExitYes.addListener(new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                sound[38].stop();
                sound[0].play();
                Gdx.app.exit();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                window.setVisible(false);
            }
        });
        // No hides the exit dialog on press, so the Back key can open it again later.
        setExitNo.addListener(new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                sound[38].stop();
                sound[0].play();
                windowExit.setVisible(false);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                window.setVisible(false);
            }
        });

        // Choosing another picture is handed to Main's OpenPicture, called on release after the
        // click sound.
        setPicture.addListener(new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                sound[0].play();
                return true;

            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                game.OpenPicture();
            }
        });
        // Toggles the palette. Opening slides left-column pens right and right-column pens left by
        // penX and disables the other three toolbar buttons until closePencil enables them again.
        setColor.addListener(new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                sound[0].play();
                if(!visiblePencil)
                {
                    pen1.addAction(Actions.moveBy(penX, 0, timeIn, Interpolation.bounceOut));
                    pen2.addAction(Actions.moveBy(penX, 0, timeIn, Interpolation.bounceOut));
                    pen3.addAction(Actions.moveBy(penX, 0, timeIn, Interpolation.bounceOut));
                    pen4.addAction(Actions.moveBy(penX, 0, timeIn, Interpolation.bounceOut));
                    pen5.addAction(Actions.moveBy(penX, 0, timeIn, Interpolation.bounceOut));
                    pen6.addAction(Actions.moveBy(penX, 0, timeIn, Interpolation.bounceOut));
                    pen7.addAction(Actions.moveBy(penX, 0, timeIn, Interpolation.bounceOut));
                    pen8.addAction(Actions.moveBy(penX, 0, timeIn, Interpolation.bounceOut));
                    pen9.addAction(Actions.moveBy(penX, 0, timeIn, Interpolation.bounceOut));
                    pen10.addAction(Actions.moveBy(-penX, 0, timeIn, Interpolation.bounceOut));
                    pen11.addAction(Actions.moveBy(-penX, 0, timeIn, Interpolation.bounceOut));
                    pen12.addAction(Actions.moveBy(-penX, 0, timeIn, Interpolation.bounceOut));
                    pen13.addAction(Actions.moveBy(-penX, 0, timeIn, Interpolation.bounceOut));
                    pen14.addAction(Actions.moveBy(-penX, 0, timeIn, Interpolation.bounceOut));
                    pen15.addAction(Actions.moveBy(-penX, 0, timeIn, Interpolation.bounceOut));
                    pen16.addAction(Actions.moveBy(-penX, 0, timeIn, Interpolation.bounceOut));
                    pen17.addAction(Actions.moveBy(-penX, 0, timeIn, Interpolation.bounceOut));
                    pen18.addAction(Actions.moveBy(-penX, 0, timeIn, Interpolation.bounceOut));
                    visiblePencil = true;
                    // With the other toolbar buttons disabled, no tool change, picture change or
                    // clear can start while the palette is open.
                    setPicture.setTouchable(Touchable.disabled);
                    setErase.setTouchable(Touchable.disabled);
                    setPaint.setTouchable(Touchable.disabled);
                }
                else
                {
                    closePencil();
                }
                return false;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {

            }
        });

        // Shows the clear dialog only if it is hidden, so repeated presses neither restart the
        // fade nor stack prompt sounds.
        setErase.addListener(new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                if (!window.isVisible())
                {
                    // The instant alpha(0) runs before the timed fade in the same frame, so the
                    // fade starts fully transparent and reaches opaque after 0.5 s.
                    window.addAction(Actions.alpha(0));
                    window.addAction(Actions.alpha(1, 0.5f, Interpolation.circleOut));
                    window.setVisible(true);
                    // play returns an instance id; Yes and No pass it to stop so only this
                    // playback is cut.
                    erasePicture = sound[37].play();
                }
                return false;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
            }
        });

        setPaint.addListener(new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                sound[0].play();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                // Cycles pencil (1), fill (2), eraser (3) and back to pencil, swapping the
                // button's icon to match.
                if(typePaint == 3) typePaint = 1; else typePaint++;
                switch (typePaint)
                {
                    case 1:
                        setPaint.setStyle(setPaintPencilStyle);
                        break;
                    case 2:
                        setPaint.setStyle(setPaintFillStyle);
                        break;
                    case 3:
                        setPaint.setStyle(setPaintEraserStyle);
                        break;
                }
            }
        });

    }
    /**
     * Slides the pens back to their off-screen places with a shorter, non-bouncing motion and
     * enables the toolbar again; it does nothing when the palette is already closed, so calling it
     * twice moves the pens only once.
     */
    public void closePencil()
    {
        if(visiblePencil)
        {
            visiblePencil = false;
            pen1.addAction(Actions.moveBy(-penX, 0, timeOut, Interpolation.pow3Out));
            pen2.addAction(Actions.moveBy(-penX, 0, timeOut, Interpolation.pow3Out));
            pen3.addAction(Actions.moveBy(-penX, 0, timeOut, Interpolation.pow3Out));
            pen4.addAction(Actions.moveBy(-penX, 0, timeOut, Interpolation.pow3Out));
            pen5.addAction(Actions.moveBy(-penX, 0, timeOut, Interpolation.pow3Out));
            pen6.addAction(Actions.moveBy(-penX, 0, timeOut, Interpolation.pow3Out));
            pen7.addAction(Actions.moveBy(-penX, 0, timeOut, Interpolation.pow3Out));
            pen8.addAction(Actions.moveBy(-penX, 0, timeOut, Interpolation.pow3Out));
            pen9.addAction(Actions.moveBy(-penX, 0, timeOut, Interpolation.pow3Out));
            pen10.addAction(Actions.moveBy(penX, 0, timeOut, Interpolation.pow3Out));
            pen11.addAction(Actions.moveBy(penX, 0, timeOut, Interpolation.pow3Out));
            pen12.addAction(Actions.moveBy(penX, 0, timeOut, Interpolation.pow3Out));
            pen13.addAction(Actions.moveBy(penX, 0, timeOut, Interpolation.pow3Out));
            pen14.addAction(Actions.moveBy(penX, 0, timeOut, Interpolation.pow3Out));
            pen15.addAction(Actions.moveBy(penX, 0, timeOut, Interpolation.pow3Out));
            pen16.addAction(Actions.moveBy(penX, 0, timeOut, Interpolation.pow3Out));
            pen17.addAction(Actions.moveBy(penX, 0, timeOut, Interpolation.pow3Out));
            pen18.addAction(Actions.moveBy(penX, 0, timeOut, Interpolation.pow3Out));
            setPicture.setTouchable(Touchable.enabled);
            setErase.setTouchable(Touchable.enabled);
            setPaint.setTouchable(Touchable.enabled);
        }
    }

    /**
     * Loads an image, fits it into the paint area, resamples it into a new pixmap xPixmap pixels
     * wide and starts a worker thread to build masPix. The call returns before the mask is ready;
     * pictureReady finishes the job on the render thread.
     */
    public void loadFromFile(String file, int xPixmap, boolean fromPhone)
    {
        // The loading notice fades in unless it is already showing; pictureReady hides it.
        if(!windowLoading.isVisible())
        {
            windowLoading.addAction(Actions.alpha(0));
            windowLoading.addAction(Actions.alpha(1, 0.5f, Interpolation.circleOut));
            windowLoading.setVisible(true);
        }
        // The previous texture is released before the field is replaced, so repeated loads do not
        // hold on to it.
        if(pictureOriginal != null) pictureOriginal.dispose();

        // fromPhone: картинка из ресурсов приложения, иначе из локального хранилища
        if(fromPhone) pictureOriginal = new Texture(Gdx.files.internal(file));
        else pictureOriginal = new Texture(Gdx.files.local(file));

        float WpictureOriginal = pictureOriginal.getWidth();
        float HpictureOriginal = pictureOriginal.getHeight();

        // kofP and kofOrig are height-to-width ratios; comparing them decides which side of the
        // picture fills the paint area.
        float kofP = YforPaint/XforPaint;
        float kofOrig = HpictureOriginal / WpictureOriginal;

        Gdx.app.log("KOF PICTURE", "" + kofOrig);
        Gdx.app.log("KOF DEVICE", "" + kofP);

        // Вписываем картинку в рабочую область с сохранением пропорций
        if(kofOrig == kofP)
        {
            // Equal ratios: the picture covers the whole paint area.
            XforDrawTexture = XforPaint;
            YforDrawTexture = YforPaint;
            posXforPaint = 0;
            posYforPaint = posYforPaintStart;
            Gdx.app.log("РАЗМЕР", "---картинка совпадает с рабочей областью");
        }
        if(kofOrig > kofP)
        {
            // Taller than the area: height fills and the picture is centred horizontally. Example:
            // an 800 by 1600 picture (ratio 2.0) in a 960 by 1511 area is drawn 755.5 wide at x =
            // (960 - 755.5) / 2 = 102.25.
            YforDrawTexture = YforPaint;
            XforDrawTexture = YforDrawTexture / kofOrig;
            posYforPaint = posYforPaintStart;
            posXforPaint = (XforPaint - XforDrawTexture)/2;
            Gdx.app.log("РАЗМЕР", "---по высоте на все");
        }
        if(kofOrig < kofP)
        {
            // Wider than the area: width fills and the picture is centred vertically. Example: a
            // 1000 by 1200 picture (ratio 1.2) in a 960 by 1511 area is drawn 1152 high at y = 256
            // + (1511 - 1152) / 2 = 435.5.
            XforDrawTexture = XforPaint;
            YforDrawTexture = XforDrawTexture * kofOrig;
            posXforPaint = 0;
            posYforPaint = posYforPaintStart + (YforPaint - YforDrawTexture)/2;
            Gdx.app.log("РАЗМЕР", "---по ширине на всю");
        }

        // The pixmap keeps the picture's aspect ratio at the requested width; width 720 and ratio
        // 1.2 give 720 by 864 pixels, whatever the screen size.
        this.xPixmap = xPixmap;
        yPixmap = (int)(xPixmap * kofOrig);

        // prepare must come before consumePixmap; the pixmap it yields is the CPU-side image the
        // resampling reads from.
        pictureOriginal.getTextureData().prepare();

        Pixmap pixmapTemp = pictureOriginal.getTextureData().consumePixmap();

        if(pixmap != null) pixmap.dispose();
        pixmap = new Pixmap(this.xPixmap, yPixmap, Pixmap.Format.RGB565);
        // drawPixmap with different source and destination sizes scales the whole image into the
        // new RGB565 pixmap in one step.
        pixmap.drawPixmap(pixmapTemp,0, 0, (int) WpictureOriginal, (int) HpictureOriginal, 0, 0, this.xPixmap, yPixmap);



        // Both the temporary pixmap and the loaded texture are freed once the resampled copy
        // exists.
        pixmapTemp.dispose();
        pictureOriginal.dispose();

        Gdx.app.log("xPIXMAP", ""+this.xPixmap);
        Gdx.app.log("yPIXMAP", ""+yPixmap);

        if(textureFromPixmap != null) textureFromPixmap.dispose();
        // The texture shows the resampled picture at once; pictureReady replaces it after the mask
        // pass has redrawn the outline.
        textureFromPixmap = new Texture(pixmap);

        // Building the mask visits every pixel, so it runs off the render thread; pixmap and
        // masPix are written there while the render thread keeps drawing the earlier texture.
        Thread makeMasThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Bundled pictures use the exact-white test, pictures from local storage the
                // red-channel threshold.
                if(fromPhone) makeMassivFromPixmapLocal();
                else makeMassivFromPixmapInet();
                // Creating a texture needs the GL context, which belongs to the render thread, so
                // the finishing step is posted there.
                Gdx.app.postRunnable(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        pictureReady();
                    }
                });
            }
        });
        makeMasThread.start();

    }

    /**
     * Builds masPix for bundled pictures: a pixel that reads exactly as white is paintable (0);
     * every other pixel becomes outline (1) and is repainted pure black, so grey edge pixels join
     * the line.
     */
    public void makeMassivFromPixmapLocal()
    {
        pixmap.setColor(Color.BLACK);
        masPix = new int[xPixmap][yPixmap];
        for (int y = 0; y < yPixmap; y++)
        {
            for (int x = 0; x < xPixmap; x++)
            {
                if(pixmap.getPixel(x,y) == Color.rgba8888(Color.WHITE))
                {
                    masPix[x][y] = 0;
                }
                else
                {
                    masPix[x][y] = 1;
                    pixmap.drawPixel(x, y);
                }
            }
        }
    }

    /**
     * Builds masPix for pictures from local storage with a red-channel threshold, snapping every
     * pixel to pure black or pure white so the displayed picture matches the mask.
     */
    public void makeMassivFromPixmapInet()
    {
        masPix = new int[xPixmap][yPixmap];
        for (int y = 0; y < yPixmap; y++)
        {
            for (int x = 0; x < xPixmap; x++)
            {
                // A red value of at most 0.7 counts as line: red 0.5 becomes a black outline
                // pixel, red 0.8 a white paintable one.
                if(proverkaColor(pixmap.getPixel(x, y)) <= 0.7)
                {
                    masPix[x][y] = 1;
                    pixmap.setColor(Color.BLACK);
                    pixmap.drawPixel(x, y);
                }
                else
                {
                    masPix[x][y] = 0;
                    pixmap.setColor(Color.WHITE);
                    pixmap.drawPixel(x, y);
                }
            }
        }
    }


    /**
     * Runs on the render thread once the mask is built: uploads the now black-and-white pixmap to
     * a new texture, saves a copy for clearing and hides the loading notice.
     */
    public void pictureReady()
    {
        if(textureFromPixmap != null) textureFromPixmap.dispose();
        textureFromPixmap = new Texture(pixmap);
        // Копия для ластика, возвращающего картинку в исходный вид
        if(pixmapEraser != null) pixmapEraser.dispose();
        // The copy is taken after the mask pass, so clearing restores the snapped outline rather
        // than the original shades.
        pixmapEraser = new Pixmap(pixmap.getWidth(), pixmap.getHeight(), pixmap.getFormat());
        pixmapEraser.drawPixmap(pixmap, 0, 0);


        windowLoading.setVisible(false);
    }

    /**
     * Clears all colouring by copying the snapshot over pixmap and uploading it into the existing
     * texture. masPix is kept as it is; floodFill treats both 0 and 2 as paintable, so every
     * region can still be filled.
     */
    public void eraseAllPicture()
    {
        pixmap.drawPixmap(pixmapEraser, 0, 0);
        textureFromPixmap.draw(pixmap, 0, 0);

    }

    /**
     * Colour of the preview dot, refreshed each frame from colorOperate.
     */
    Color previewColor = new Color();
    ShapeRenderer shapeRenderer;
    InputMultiplexer inputMultiplexer;

    /**
     * Catching Back stops the system from closing the app so render can ask first; the multiplexer
     * is installed each time the screen is shown.
     */
    @Override
    public void show()
    {
        Gdx.input.setCatchBackKey(true);
        Gdx.input.setInputProcessor(inputMultiplexer);
    }
    static boolean enableBackKey = true;
    /**
     * Draws background, picture, stage widgets and preview dot in that order, so palette and
     * dialogs cover the picture.
     */
    @Override
    public void render(float delta)
    {
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        batch.setProjectionMatrix(cameraGL.combined);
        cameraGL.update();

        shapeRenderer.setProjectionMatrix(cameraGL.combined);

        if((!Gdx.input.isKeyPressed(Input.Keys.BACK))||(enableBackKey))
        {
            enableBackKey = true;
        }

        // Back opens the exit dialog only when no dialog is visible, so dialogs never stack; the
        // exit prompt sound 38 plays with it.
        if((enableBackKey)&&(Gdx.input.isKeyPressed(Input.Keys.BACK))&&(!window.isVisible())&&(!windowLoading.isVisible())&&(!windowExit.isVisible()))
        {
            windowExit.setVisible(true);
            sound[0].play();
            sound[38].play();
        }

        batch.begin();
        batch.draw(fon, 0, 0, resX, resY);
        batch.end();

        batch.begin();
        batch.draw(textureFromPixmap, posXforPaint, posYforPaint, XforDrawTexture, YforDrawTexture);
        batch.end();

        batch.begin();
        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();
        batch.end();

        batch.begin();
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(previewColor);
        // The dot is centred horizontally just under the top of the toolbar; buttonSize / 13 is
        // integer division, so buttonSize 237 gives radius 18 and centre y 219.
        shapeRenderer.circle(resX / 2, buttonSize - (buttonSize / 13), buttonSize / 13);
        // previewColor is updated after the circle is emitted, so a new colour reaches the dot on
        // the following frame.
        Color.rgba8888ToColor(previewColor, colorOperate);
        shapeRenderer.end();
        batch.end();
    }

    @Override
    public void resize(int width, int height)
    {
    }

    @Override
    public void pause()
    {

    }

    @Override
    public void resume()
    {

    }

    /**
     * Releases Back so other screens get the system's normal handling.
     */
    @Override
    public void hide()
    {
        Gdx.input.setCatchBackKey(false);
    }

    /**
     * Frees the native memory held by textures, pixmaps, sounds, font, atlas, stage, skin and both
     * renderers, which the garbage collector does not reclaim.
     */
    @Override
    public void dispose()
    {
        textureFromPixmap.dispose();
        pictureOriginal.dispose();
        font.dispose();
        pixmap.dispose();
        pixmapEraser.dispose();
        // Either of these two may be null; pixmapBW is created only by obrabotkaPicture.
        if(pixmapResizeForDevice != null) pixmapResizeForDevice.dispose();
        if(pixmapBW != null) pixmapBW.dispose();
        for (int i = 0; i < sound.length; i++) sound[i].dispose();
        stage.dispose();
        atlas.dispose();
        skin.dispose();
        batch.dispose();
        shapeRenderer.dispose();

    }
    /**
     * Handles touches that reach it after the stage: fill and eraser act on touch-down, the pencil
     * starts on touch-down and draws on drag. Keyboard and mouse-move events are ignored.
     */
    class MyInput implements InputProcessor
    {

        @Override
        public boolean keyDown(int keycode)
        {
            return false;
        }

        @Override
        public boolean keyUp(int keycode)
        {
            return false;
        }

        @Override
        public boolean keyTyped(char character)
        {
            return false;
        }

        @Override
        public boolean touchDown(int screenX, int screenY, int pointer, int button)
        {
            // Any touch arms the pencil; touchDragged still checks typePaint, so dragging in fill
            // or eraser mode draws nothing.
            paintPencil = true;
            if((typePaint == 2)||(typePaint == 3))
            {
                // unproject turns screen pixels, y down, into world units, y up, matching the
                // camera.
                Vector3 v = new Vector3();
                v.set(screenX, screenY, 0);
                cameraGL.unproject(v);
                int X = (int) v.x;
                int Y = (int) v.y;

                // Offsets from the drawn picture's lower-left corner; a negative or too large
                // value means the touch missed the picture.
                int xTouch = X - (int)posXforPaint;
                int yTouch = Y - (int)posYforPaint;

                Gdx.app.log("posXforPaint", ""+posXforPaint);
                Gdx.app.log("posYforPaint", ""+posYforPaint);



                Gdx.app.log("X", ""+X);
                Gdx.app.log("Y", ""+Y);
                Gdx.app.log("xTouch", ""+xTouch);
                Gdx.app.log("yTouch", ""+yTouch);
                Gdx.app.log("xDRAW", ""+XforDrawTexture);
                Gdx.app.log("yDRAW", ""+YforDrawTexture);




                // Strict upper bounds keep the scaled index below the pixmap size.
                if((xTouch >= 0)&&(xTouch < XforDrawTexture)&&(yTouch >= 0)&&(yTouch < (YforDrawTexture)))
                {
                    // World offset to pixmap index, flipping y because pixmap rows count from the
                    // top. Example: a 720 by 864 pixmap drawn 960 by 1152; a touch at offset (480,
                    // 0) maps to x = 480 * 720 / 960 = 360 and y = 864 - 1 - 0 = 863, the bottom
                    // row.
                    int xPixLocal = (int) (xTouch * xPixmap/ XforDrawTexture);
                    int yPixLocal = yPixmap - 1 - (int) (yTouch * yPixmap/ YforDrawTexture);

                    // The mask value decides whether floodFill runs (0 or 2) or stops (1); the
                    // current pixel colour lets it skip refilling with the same colour.
                    int colorPix = masPix[xPixLocal][yPixLocal];
                    int colorUnderTouch = pixmap.getPixel(xPixLocal, yPixLocal);

                    if(typePaint == 2) floodFill(pixmap.getWidth(), pixmap.getHeight(), new Vector2(xPixLocal, yPixLocal), colorPix, colorUnderTouch, colorOperate);
                    // Eraser mode fills the touched region with white, unlike clear-all, which
                    // restores the snapshot.
                    if(typePaint == 3) floodFill(pixmap.getWidth(), pixmap.getHeight(), new Vector2(xPixLocal, yPixLocal), colorPix, colorUnderTouch, Color.rgba8888(Color.WHITE));
                    // Texture.draw uploads the whole pixmap into the existing texture, so the
                    // change shows on the next frame.
                    textureFromPixmap.draw(pixmap, 0, 0);
                    // A reaction sound follows each touch inside the picture, even when floodFill
                    // stopped at an outline.
                    sayGoods();
                }
            }
            // Records the stroke's first point for the drags that follow; unlike fill mode, the
            // bounds here include the far edges.
            if(typePaint == 1)
            {
                Vector3 v = new Vector3();
                v.set(screenX, screenY, 0);
                cameraGL.unproject(v);
                int X = (int) v.x;
                int Y = (int) v.y;

                int xTouch = X - (int)posXforPaint;
                int yTouch = Y - (int)posYforPaint;

                if((xTouch >= 0)&&(xTouch <= XforDrawTexture)&&(yTouch >= 0)&&(yTouch <= (YforDrawTexture)))
                {
                    int xPixLocal = (int) (xTouch * xPixmap / XforDrawTexture);
                    // The vertical offset is scaled by the horizontal factor xPixmap /
                    // XforDrawTexture, which nearly equals the vertical one because the drawn size
                    // keeps the picture's proportions, then flipped so row 0 is the top.
                    int yPixLocal = yPixmap - (int) (yTouch * xPixmap / XforDrawTexture);
                    XstartP = xPixLocal;
                    YstartP = yPixLocal;
                    startCoordinat = true;
                }
                else
                {
                    startCoordinat = false;
                }
            }
            return true;
        }

        /**
         * Ends the stroke; the next drag has to start a fresh segment.
         */
        @Override
        public boolean touchUp(int screenX, int screenY, int pointer, int button)
        {
            paintPencil = false;
            startCoordinat = false;
            return false;
        }

        /**
         * Extends the pencil stroke: each drag inside the picture draws a segment from the
         * previous point to the current one and makes the current point the new start; a drag
         * outside the picture drops the start, so the stroke resumes without a jump when it
         * re-enters.
         */
        @Override
        public boolean touchDragged(int screenX, int screenY, int pointer)
        {
            if(typePaint == 1)
            {
                if(paintPencil)
                {
                    Vector3 v = new Vector3();
                    v.set(screenX, screenY, 0);
                    cameraGL.unproject(v);
                    int X = (int) v.x;
                    int Y = (int) v.y;
                    Gdx.app.log("X=", ""+X);
                    Gdx.app.log("Y=", ""+Y);

                    int xPixLocal, yPixLocal;

                    int xTouch = X - (int)posXforPaint;
                    int yTouch = Y - (int)posYforPaint;

                    if((xTouch >= 0)&&(xTouch <= XforDrawTexture)&&(yTouch >= 0)&&(yTouch <= (YforDrawTexture)))
                    {
                        xPixLocal = (int) (xTouch  * xPixmap / XforDrawTexture);
                        yPixLocal = yPixmap - (int) (yTouch  * xPixmap / XforDrawTexture);

                        // Without a saved point the stroke begins here; start and end are then
                        // equal, so neither loop below draws anything on this event.
                        if(!startCoordinat)
                        {
                            XstartP = xPixLocal;
                            YstartP = yPixLocal;
                            startCoordinat = true;
                        }
                        Gdx.app.log("X=", ""+xPixLocal);
                        Gdx.app.log("Y=", ""+yPixLocal);

                        // fillCircle uses the pixmap's current colour, set once here for every
                        // circle of this segment.
                        pixmap.setColor(colorOperate);

                        int xFrom = 0, xTo = 0, yFrom = 0, yTo = 0;

                        // Линия от предыдущей точки до текущей, шагом по X
                        if(XstartP < xPixLocal)
                        {
                            // Example: from (10, 10) to (14, 20) the x loop stamps 5 circles at y
                            // = (10 * xS - 60) / 4, from (10, 10) to (14, 20); the y loop then
                            // stamps 11 more at x = (4 * yS + 60) / 10.
                            xFrom = XstartP;
                            xTo = xPixLocal;
                        }
                        if(XstartP > xPixLocal)
                        {
                            xTo = XstartP;
                            xFrom = xPixLocal;
                        }
                        for(int xS = xFrom; xS <= xTo; xS++)
                        {

                            // The guard avoids dividing by zero on a vertical segment; when both
                            // ends share x, xFrom and xTo stay 0 and this single pass draws
                            // nothing.
                            if(xPixLocal - XstartP != 0)
                            {
                                int yS = (((XstartP * yPixLocal) - (YstartP * xPixLocal))* -1 - ((YstartP - yPixLocal) * xS))/(xPixLocal - XstartP);
                                pixmap.fillCircle(xS, yS, thinLine);
                            }
                        }
                        // То же шагом по Y, чтобы крутые участки линии не рвались
                        if(YstartP < yPixLocal)
                        {
                            yFrom = YstartP;
                            yTo = yPixLocal;
                        }
                        if(YstartP > yPixLocal)
                        {
                            yTo = YstartP;
                            yFrom = yPixLocal;
                        }
                        for(int yS = yFrom; yS <= yTo; yS++)
                        {
                            // Same guard for horizontal segments, which the x loop has already
                            // drawn.
                            if(YstartP - yPixLocal != 0)
                            {
                                int xS = ((((xPixLocal - XstartP) * yS) + ((XstartP * yPixLocal) - (YstartP * xPixLocal))) / ((YstartP - yPixLocal)*-1));
                                pixmap.fillCircle(xS, yS, thinLine);
                            }
                        }
                        // The current point becomes the start of the next segment, so consecutive
                        // drag events form one connected stroke.
                        XstartP = xPixLocal;
                        YstartP = yPixLocal;
                        textureFromPixmap.draw(pixmap, 0, 0);
                    }
                    else startCoordinat = false;
                }
            }
            return true;
        }

        @Override
        public boolean mouseMoved(int screenX, int screenY)
        {
            return false;
        }

        @Override
        public boolean scrolled(float amountX, float amountY)
        {
            return false;
        }
    }
}

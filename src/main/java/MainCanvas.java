import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

/**
 * One canvas drives every screen. screenId decides what paint, updateState and tick do. setScreen
 * tears down the old screen before it sets up the new one, and nearly all state is static.
 */
public final class MainCanvas extends Canvas
{
    // The fixed canvas size
    private static final int   CANVAS_WIDTH  = 240;
    private static final int   CANVAS_HEIGHT = 320;

    // Some public variables
    public static int          screenId      = -1;
    public static Graphics     currentGraphics;
    public static int          pulseLevel    = 0;

    // Gap between the big portrait and its arrows
    public static final int    spacing       = 4;

    // Don't use platform request
    private static boolean     noPlatformRequest = false;

    // Don't offer the info link
    private static boolean     noMobi = false;
    
    // Main menu item "More"
    private static MenuItem    moreItem;
    // URL for "More" action and for the info menu link
    private static String      baseUrl       = "http://r.studio.example/i/?p=penguins&v=1.0.2&c=pub&g=N6270&j=1";
    private static String      moreUrl;

    // Frame time
    public static long         frameDelta      = 0;

    // Time of the next backlight refresh
    private static long        lightNextTime  = 0;

    // The active game session/match
    private static GameSession gameSession     = null;

    // The active slots
    private static int         topSlot         = -1,
                               bottomSlot      = -1;

    // Saved slot-states
    private static int         savedBottomSlot = -1,
                               savedTopSlot    = -1;

    // The resources
    private static Image[]     portraitImages,
                               titleImages,
                               guiImages;
    public static Image[]      tileImages,
                               zoomSprites;

    // The tile layout
    public static int[][]       tileLayout = { 
                                    { 0, 1, 2 }, 
                                    { 3 }, 
                                    { 4, 5, 6, 5 }, 
                                    { 0, 7, 8, 9, 10 }, 
                                    { 11, 12, 13 }, 
                                    { 14, 15 }, 
                                    { 0 }, 
                                    { 16, 16, 17, 17, 18, 18, 19, 19, 20, 20, 21, 21 } 
                                };

    // The text renderer
    public static TextRenderer textRenderer;

    // The small text renderer
    public static TextRenderer smallFont;

    // The headline banners
    private static Image       titleBanner = null,
                               logoBanner = null;

    // The time taken for the animations
    private static long        animTime;

    // To avoid a short blocking of the game session creation we show a loading note
    // some moment later. In the next draw call we start the blocking creation.
    private static boolean     loadPending      = false;
    /**
     * It starts at 1 so the progress division is valid before the constructor sets the real total.
     */
    private static int         loadTotal        = 1;
    protected static int       loadProgress     = 0;

    // Counters for pulse animation
    private static int         pulseCounter = 0;
    
    // The menues
    private static Menu       languageMenu = null,
                               mainMenu         = null,
                               optionsMenu      = null,
                               infoMenu         = null;

    // The menu pages
    private static CharacterScreen characterScreen = null;
    private static HelpScreen      helpScreen      = null;
    private static ShopScreen      shopScreen      = null;
    private static SettingsMenu    profileView     = null;
    private static GameSettings    settingsView    = null;

    // The menu styles
    public static MenuStyle          normalStyle  = null,
                               highlightStyle         = null;

    // The dialogue menues
    private static Menu       messageDialog    = null,
                               promptDialog     = null,
                               confirmDialog    = null,
                               exitDialog       = null;


    // Online play
    private static BluetoothClientMenu joinMenu;
    private static BattleScreen        battleScreen;


    // MIDlet instance
    protected final MIDlet     midlet;

    // flag if we're on a canvas of the wrong size
    private static boolean     tooSmall = false;

    
    /*
     * Constructor - MIDlet must be passed for SoundPlayer
    */
    public MainCanvas(final MIDlet midlet)
    {
        this.midlet = midlet;

        setFullScreenMode(true);
        InputHandler.init(this);

        // Show the loading screen
        setScreen(0, false);

        // Initialize Locale
        Locale.init();

        // Check if an info url was defined and if so use it as the base url
        String tmpUrl = midlet.getAppProperty("MIDlet-Info-URL");
        // An info URL from the descriptor replaces the default base and gets &j=1 appended. An
        // affiliate is then appended to whichever base is in use.
        if (null != tmpUrl)
            baseUrl = tmpUrl + "&j=1";

        // check/attach one-time affiliate
        tmpUrl = midlet.getAppProperty("XozAffiliate");
        if (null != tmpUrl) 
            baseUrl += "&a=" + tmpUrl;

        // Check for "no platform request"
        if ((null != midlet.getAppProperty("XozNoPlatformRequest")) || (null != midlet.getAppProperty("XozNoPlatformRequestHttp")))
            noPlatformRequest = true;

        // check for no info link
        if (null != midlet.getAppProperty("XozNoMobi")) {
            // Hiding the info link also turns off platform requests.
            noMobi = true;
            noPlatformRequest = true;
        }
        
        // Refresh the backlight with the next tick
        lightNextTime = System.currentTimeMillis();


        // Initialize the sound player
        SoundPlayer.init(midlet, 5, 6); 
        try
        {
            textRenderer = new TextRenderer("/font");
        }
        catch(Exception e) { }
        
        // Start loading resource files
        ResourceLoader loader = new ResourceLoader(this);
        loadProgress = 0;
        // The total is set before the loader starts, so the bar is scaled to 16 steps from its
        // first frame.
        loadTotal = 16;
        loader.start();
    }

    /*
     * Returns the shop screen
     */
    public static ShopScreen getShopScreen()
    {
        return shopScreen;
    }

    /*
     * Returns the help screen
     */
    public static HelpScreen getHelpScreen()
    {
        return helpScreen;
    }

    /*
     * Returns our character screen
     */
    public static CharacterScreen getCharacterScreen()
    {
        return characterScreen;
    }

    /*
     * Returns a tile image
     */
    public static Image getTileImage(final int x, final int y)
    {
        // x picks the row of tileLayout and y the entry in it. Rows differ in length; for example,
        // row 1 only accepts y = 0.
        return tileImages[tileLayout[x][y]];
    }

    /*
     * Return a gui image
     */
    public static Image getGuiImage(final int id)
    {
        return guiImages[id];
    }

    /*
     * Returns a portrait
     */
    public static Image getPortrait(final int id, final boolean large)
    {
        // portraitImages holds blocks of 9: normal at id, large at id + 9, small at id + 18. The
        // blocks stay apart only for ids 0 to 8.
        if(large)
            return portraitImages[id + 9];
        
        return portraitImages[id];
    }

    /*
     * Returns the small portrait
     */
    public static Image getSmallPortrait(final int id)
    {
        return portraitImages[id + 18];
    }

    /*
     * Creates and intializes the menu structures
     */
    protected final void buildMenus()
    {
        try {
            // Every label comes from the locale, so it must load first. A failure is fatal.
            Locale.load(Locale.current);
        } catch (IOException e) {
            throw new GameException("Error while loading locale file: " + e.getMessage());
        }

        // Create the main menu
        final Menu mainMenuTmp = new Menu(null, 120, 160, Graphics.HCENTER | Graphics.VCENTER, normalStyle);
        
        // Add the menu items
        playItem = MenuItem.create(null, Locale.get(2));
        musicItem = MenuItem.create(null, Locale.get(3));
        helpItem = MenuItem.create(null, Locale.get(4));
        recordsItem = MenuItem.create(null, Locale.get(5));
        infoItem = MenuItem.create(null, Locale.get(6));
        exitItem = MenuItem.create(null, Locale.get(7));
        mainMenuTmp.add(playItem);
        mainMenuTmp.add(musicItem);
        mainMenuTmp.add(helpItem);
        mainMenuTmp.add(recordsItem);
        mainMenuTmp.add(infoItem);

        // Add menu item for url, if a property "XozMoreEnable" is found
        if (midlet.getAppProperty("XozMoreEnable") != null) {
            
            // check first for localized XozMoreLocLabel_lc
            if (midlet.getAppProperty("XozMoreLocLabel_" + Locale.current) != null) {
                // Label precedence: the label for the current locale, then XozMoreLabel, then the
                // built-in text.
                moreItem = MenuItem.create(null, midlet.getAppProperty("XozMoreLocLabel_" + Locale.current));
            } else if (midlet.getAppProperty("XozMoreLabel") != null) {
                // no property for current locale, use default label
                moreItem = MenuItem.create(null, midlet.getAppProperty("XozMoreLabel"));
            } else {
                // neither locale specific, nor default are set, use standard label
                moreItem = MenuItem.create(null, Locale.get(8));
            }
            
            mainMenuTmp.add(moreItem);
            
            // URL precedence: XozMoreURL, then the property named by XozMorePURL, then the base
            // URL with &m=1 and the locale. &purl=0 is added when the named property is missing.
            if (midlet.getAppProperty("XozMoreURL") != null) {
                // use just this one URL
                moreUrl = midlet.getAppProperty("XozMoreURL");
            } else {
                if (midlet.getAppProperty("XozMorePURL") != null) {
                    // use the URL from the property named there, if it exists
                    moreUrl = midlet.getAppProperty(midlet.getAppProperty("XozMorePURL"));
                    if (moreUrl == null)
                        // property-URL does not exist, rely on the base URL instead
                        moreUrl = baseUrl + "&m=1&purl=0&l=" + Locale.current;   
                } else {
                    moreUrl = baseUrl + "&m=1&l=" + Locale.current;   
                }
            }
        }
        
        // Exit is added last so it stays below the optional More item.
        mainMenuTmp.add(exitItem);
        mainMenu = mainMenuTmp;

        // Create the options menu
        final Menu optionsMenuTmp = new Menu(null, 120, 160, Graphics.HCENTER | Graphics.VCENTER, normalStyle);
        
        // Add the menu items
        newGameItem = MenuItem.create(null, Locale.get(9));
        optionsMenuTmp.add(newGameItem);
        profileItem = MenuItem.create(null, Locale.get(10));
        optionsMenuTmp.add(profileItem);
        loadItem = MenuItem.create(null, Locale.get(11));
        optionsMenuTmp.add(loadItem);
        quickMatchItem = MenuItem.create(null, Locale.get(12));
        optionsMenuTmp.add(quickMatchItem);
        optionsMenu = optionsMenuTmp;

        // Create the info menu
        if (noMobi) {
            // Format 0 is used when the info link is off and format 1 otherwise; both take the
            // MIDlet version.
            infoMenu = createWideDialog(Locale.get(6), Locale.format(0, midlet.getAppProperty("MIDlet-Version")), false);
        } else {
            infoMenu = createWideDialog(Locale.get(6), Locale.format(1, midlet.getAppProperty("MIDlet-Version")), false);
        }
        
        
        // Create the other screens
        characterScreen = new CharacterScreen(textRenderer, smallFont);
        helpScreen      = new HelpScreen();
        profileView     = new SettingsMenu(normalStyle, textRenderer);
        settingsView    = new GameSettings(normalStyle);
        shopScreen      = new ShopScreen(normalStyle);

        // Activate the sound prompt screen
        setScreen(1, false);
    }


    /*
     * Load important screen resources...
     */
    protected static void loadResources() 
    {
        portraitImages  = XpakReader.load("/portraits.xpak");
        guiImages       = XpakReader.load("/gui.xpak");
        tileImages      = XpakReader.load("/ov_tiles.xpak");
        zoomSprites     = XpakReader.load("/zoom_sprites.xpak");
        System.gc();
    }


    /*
     * Frees all unused title resources
    */
    private static void releaseTitleImages()
    {
        titleImages = null;
        
        System.gc();
    }


    /*
     * Creates a dialog
     */
    public static Menu createDialog(final String title, final String msg, final boolean shadow)
    {
        final Menu m = Menu.create(title, 
                120, 
                160, 
                200, Graphics.HCENTER | Graphics.VCENTER, shadow ? highlightStyle : normalStyle);

        m.add(MenuItem.createText(msg));

        return m;
    }

    /*
     * Create a wide dialog
     */
    public static Menu createWideDialog(final String title, final String msg, final boolean shadow)
    {
        final Menu m = Menu.create(title, 
                120, 
                160, 
                220, Graphics.HCENTER | Graphics.VCENTER, normalStyle);

        m.add(MenuItem.createText(msg));
        m.anchor = Graphics.LEFT;

        return m;
    }

    /*
     * Shows a message
     */
    public static void showMessage(final String title, final String msg)
    {
        // An open message is replaced rather than stacked.
        if(messageDialog != null && messageDialog.isOpen()) {
            messageDialog.close();
            messageDialog = null;
        }

        messageDialog = createDialog(title, msg, true);
        messageDialog.open();
        // The current slots are saved so dismissal can restore them, which lets a message be shown
        // from any screen.
        saveSlotState();
        setSlots(0, -1);
    }


    /*
     * Shows the pause prompt
     */
    public static void showPausePrompt()
    {
        // Pause the sound
        SoundPlayer.setPaused(true);

        // Create the dialog during the game session
        if(promptDialog == null && screenId == 10)
        {
            // Only during a session (screen 10) and only one prompt at a time. An open message
            // dialog is closed but kept, so updateState reopens it afterwards. Otherwise the
            // current slots are saved so they can be restored on dismissal.
            if(messageDialog != null && messageDialog.isOpen())
            {
                messageDialog.close();
            }
            else
            {
                messageDialog = null;
                saveSlotState();
                setSlots(0, -1);
            }
        
            promptDialog = createDialog(Locale.get(11), Locale.get(13), true);
            promptDialog.open();
        }
    }


    /*
     * Hides the pause prompt
     */
    public static void hidePrompt()
    {
        // Sound resumes here only when no pause prompt is pending. Otherwise the prompt's
        // dismissal in updateState resumes it.
        if(promptDialog == null)
            SoundPlayer.setPaused(false);
    }


    /*
     * Stores the slot state
     */
    public static void saveSlotState()
    {
        savedTopSlot = topSlot;
        savedBottomSlot = bottomSlot;
    }


    /*
     * Restores a saved slot state
     */
    public static void restoreSlotState()
    {
        topSlot = savedTopSlot;
        bottomSlot = savedBottomSlot;
    }


    /*
     * Sets the active slots
     */
    public static void setSlots(final int top, final int bottom)
    {
        topSlot = top;
        bottomSlot = bottom;
    }

    public static void setTopSlot(final int top)
    {
        topSlot = top;
    }

    public static void setBottomSlot(final int bottom)
    {
        bottomSlot = bottom;
    }
    
    /*
     * Loads all the saved settings
     */
    public static void loadSettings()
    {
        // Find the settings record store
        try
        {
            // No record means every section is reset to defaults instead of read.
            byte[] data = RecordStorage.read("SETTINGS");
            if(data == null)
            {
                // No stored data was found! Reset everything
                SettingsMenu.reset();
                GameSettings.reset();
                ShopScreen.reset();
                CharacterScreen.reset();
            }
            else
            {
                // Open the stream and read all settings from it
                final DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(data));

                // Load the profile data
                SettingsMenu.load(inputStream);
                
                // ... and the game settings
                GameSettings.load(inputStream);
                
                // ... and the shop info
                ShopScreen.load(inputStream);
                
                // ... and the character info
                CharacterScreen.load(inputStream);

                // ... and the game session
                GameSession.load(inputStream);
                
                // ... and the device list
                DeviceCache.load("CACHEDDEVIES");
                
                // ... and the locale selected
                try {
                    // The locale is last and may be missing. If the stream ends first, the read
                    // fails and the current locale stays.
                    Locale.current = inputStream.readUTF();
                } catch (Exception e) {
                    // ignoring errors, we'll just keep the current locale
                }

                // Finished!
                inputStream.close();
            }
        }
        catch(IOException e)
        {
            // Any read error is fatal; there is no fallback to defaults here.
            throw new GameException("loading all from record store failed: " + e.getMessage());
        }
    }
    
    /*
     * Stores all the settings
     */
    public static void saveSettings()
    {
        // Find the settings record store
        try
        {

            // Create the data array
            final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            // Sections are written in the order loadSettings reads them: profile, game settings,
            // shop, characters, session, then the locale. Changing one side means changing the
            // other. The device cache uses its own record, not this stream.
            final DataOutputStream outputStream    = new DataOutputStream(byteStream);

            // Save the profile data
            SettingsMenu.save(outputStream);
            
            // ... and the game settings
            GameSettings.save(outputStream);
            
            // ... and the shop info
            ShopScreen.save(outputStream);
            
            // ... and the character info
            CharacterScreen.save(outputStream);
            
            // ... and the game session
            GameSession.save(outputStream);
            
            // ... and the device list
            DeviceCache.save("CACHEDDEVIES");
            
            // The locale is written only when set. loadSettings tolerates its absence by ignoring
            // a failed read.
            if (Locale.current != null) {
                outputStream.writeUTF(Locale.current);
            }
                    
            // Now save everything and close
            if(!RecordStorage.write("SETTINGS", byteStream.toByteArray()))
                throw new GameException("error while saving all to record store");

            outputStream.close();

            // Running matches are saved as well
            if(joinMenu != null)
            {
                Match match;
                // A running match is saved from the loading screen if one exists, otherwise from
                // the battle screen. A session match is saved as well.
                if((match = joinMenu.getConnection()) != null)
                    match.save();
            }
            else if(battleScreen != null)
            {
                Match match;
                if((match = battleScreen.getMatch()) != null)
                    match.save();
            }

            if(gameSession != null
            && gameSession.getMatch() != null)
                gameSession.getMatch().save();
        }
        catch(IOException e)
        {
            throw new GameException("saving all to record store failed: " + e.getMessage());
        }
    }


    /*
     * Creates a new game from the current set up
     */
    public static Team createGame(final Penguin[] team)
    {
        // Create a rules object from the current difficulty
        final TeamRules rules = TeamRules.forDifficulty(GameSettings.getDifficulty());

        // Create a team object for us
        final Team ownTeam      = new Team(GameSettings.getLevel(), team, rules, GameSettings.isAutoBattle());

        // The active penguin is the one the player selected, or a random one
        int activeSlot = GameSettings.getStartPenguin();
        // A start slot of -1 means a random member. Any other value must be a valid index into the
        // team.
        if(activeSlot == -1) activeSlot = Team.random.nextInt(team.length);
        ownTeam.setActive(ownTeam.getMember(activeSlot));

        return ownTeam;
    }
    
    /*
     * starts a new game
     */
    public static void startGame()
    {
        // Check if we have a team with "Ready" penguins for a match.

        // Get the penguins
        final Penguin[] team = SettingsMenu.getTeam();
        final Vector ready = selectReady(team);

        if(!ready.isEmpty())
        {
            // Immediately start a battle with other players
            try
            {
                // The battle is named after the first team member. If creation throws, an error
                // message is shown and the main menu returns.
                battleScreen = new BattleScreen(team[0].getName(), team,
                                                ready, null);
                setScreen(18, false);
            }
            catch(Exception e)
            {
                showMessage(Locale.get(14), Locale.get(15));
                setScreen(3, true);
            }
        }
        else
        {
            // Start a new game session
            final Team ownTeam = createGame(SettingsMenu.getTeam());
            startSession(ownTeam);
        }
    }

    /*
     * Selects all team members that are ready to fight
     */
    private static Vector selectReady(final Penguin[] team)
    {
        final Vector vec = new Vector();

        // Look for all "ready" penguins in the team
        for(int i = 0; i < team.length; i++) 
        {
            // Members in state 2 are the ones collected as ready.
            if (team[i].getState() == 2)
                vec.addElement(team[i]);
        }

        return vec;
    }

    /*
     * Ends the current game
     */
    public static void endGame()
    {
        // Stop game session activity
        gameSession.stop();
        // gameSession must be non-null here. It is dropped so its memory can be reclaimed.
        gameSession = null;
        System.gc();

        // Back to the options menu
        setScreen(4, false);
    }


    /*
     * Ends the current match
     */
    public static void finishGame(final Penguin[] team, final Penguin p, final boolean win)
    {
        // Stop game session activity
        gameSession.stop();
        gameSession = null;
        System.gc();

        if(win)
        {
            if(p == null)
            {
                // The character screen is shown first and only then receives the team.
                setScreen(12, false);
                characterScreen.setTeam(team);
            }
            else
            {
                // Both references are stored before screen 11 opens. setupLetters reads the
                // penguin's name during setScreen, and the team is handed to the character screen
                // once the catch animation is dismissed.
                selectedPenguin  = p;
                selectedTeam = team;
                setScreen(11, false);
            }
        }
        else
            setScreen(3, false);
    }


    /*
     * Starts a game session
     */
    private static void startSession(final Team ownTeam)
    {
        // Create a game session object
        gameSession = new GameSession(ownTeam, false);

        // Create the screen to trigger the loading process
        setScreen(14, false);
    }


    /*
     * Starts a battle game session
     */
    public static void startBattleSession(final Match match, final Team ownTeam)
    {
        // Create a game session object for us and the opponent
        gameSession = new GameSession(ownTeam, match);

        // Create the screen to trigger the loading process
        setScreen(14, false);
    }


    /*
     * Resumes a previous game session
     */
    public static void resumeSession(final Match match, final Team ownTeam)
    {
        // Create a game session object for us and the opponent
        gameSession = new GameSession(ownTeam, match);

        // Create the screen to trigger the loading process
        setScreen(14, false);
    }


    /*
     * Draw operation - paints the canvas.
     */
    protected final void paint(final Graphics g)
    {
        // A frame is skipped while an earlier paint still holds currentGraphics, or while the game
        // is paused. drawBackground, drawLayer and drawCharacter read currentGraphics, so they
        // only work between the assignment below and the reset at the end of this method.
        if(currentGraphics != null
        || HeyFish.paused)
            return;

        // On a canvas of the wrong size only a hint is drawn
        if(tooSmall)
        {
            // black background
            g.setColor(0);
            g.fillRect(0,0,getWidth(), getHeight());
            
            // finger
            g.setColor(0x9EC8);
            final int cx = getWidth() >> 1;
            final int cy = getHeight() >> 1;
            g.drawLine(cx - 10, cy + 10, cx + 10, cy + 10);
            g.drawLine(cx + 10, cy + 10, cx + 10, cy - 10);
            g.drawLine(cx + 10, cy - 10, cx +  4, cy -  4);
            g.drawLine(cx + 10, cy - 10, cx + 16, cy -  4);
            return;
        }
        
        currentGraphics = g;

        // Activating clipping ranges
        g.setClip(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);

        // Draw the background
        switch(screenId)
        {
            // During loading, draw the progress bar
            case 0:
            {
                currentGraphics.setColor(0x119AD1);
                currentGraphics.fillRect(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);
                if (Locale.isLoaded())
                    textRenderer.drawString(currentGraphics, Locale.get(17),
                                  (CANVAS_WIDTH / 2),
                                  158,
                                  Graphics.BOTTOM | Graphics.HCENTER);
                currentGraphics.setColor(0xD0EDF8);
                currentGraphics.drawRect(10, 162, 220, 13);
                // Multiplying before dividing keeps integer precision. With loadTotal 16 and
                // loadProgress 4 the bar is 220 * 4 / 16 = 55 px wide, and a finished load fills
                // all 220 px.
                int progressWidth = 220 * loadProgress / loadTotal; 
                currentGraphics.fillRect(10, 162, progressWidth, 13);

                break;
            }

            // The sound prompt
            case 1:
            {
                currentGraphics.setColor(0x119AD1);
                g.fillRect(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);
                textRenderer.drawString(g, Locale.get(16),
                              CANVAS_WIDTH / 2, CANVAS_HEIGHT / 2,
                              Graphics.HCENTER | Graphics.VCENTER);
                break;
            }


            // Draw the title
            case 2:
            {
                // The screen falls back to a plain fill when the banners failed to load. The
                // message shows during the second half of each 2000-unit animTime cycle.
                if(titleBanner == null
                || logoBanner == null)
                {
                    currentGraphics.setColor(0x119AD1);
                    g.fillRect(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);
                }
                else
                {
                    currentGraphics.drawImage(titleBanner, 0, 0,
                                              Graphics.LEFT | Graphics.TOP);
                    currentGraphics.drawImage(logoBanner, CANVAS_WIDTH / 2, 0,
                                              Graphics.HCENTER | Graphics.TOP);
                }

                // Draw the blinking message
                if((animTime % 2000) > 1000)
                    textRenderer.drawString(currentGraphics, Locale.get(13),
                                  CANVAS_WIDTH / 2, (CANVAS_HEIGHT / 4) * 3,
                                  Graphics.HCENTER | Graphics.VCENTER);
                break;
            }


            // Draw the main menu
            case 3:
            {
                drawBackground(false);
                break;
            }

            // Draw the options menu and the new game warning
            case 4:
            case 5:
            {
                drawBackground(false);
                break;
            }

            case 6:
            {
                drawBackground(false);
                profileView.paint();
                break;
            }

            case 7:
            {
                drawBackground(false);
                settingsView.paint();
                break;
            }

            case 8:
            {
                drawBackground(false);
                break;
            }

            // Draw the info menu
            case 9:
            {
                drawBackground(false);
                break;
            }

            // The game session
            case 10:
            {
                gameSession.paint();
                break;
            }

            // "Catch animation" screen
            case 11:
            {
                drawBackground(true);

                final int w = smallFont.charWidth('W');
                // The text starts at the right edge and moves 3 px per frame (240 / 80). It wraps
                // after travelling the screen width plus the whole string width.
                int x = (scrollOffset * CANVAS_WIDTH / 80) % (CANVAS_WIDTH + w * letters.length);
                x = CANVAS_WIDTH - x;

                for(int i = 0; i < letters.length; i++)
                {
                    // Only letters within 20 px of the screen are drawn. Each letter bobs through
                    // getWobble with a phase 2 steps apart from its neighbour.
                    if(x >= -20
                    && x <= 260)
                        smallFont.drawString(currentGraphics, letters[i], x,
                                            (106 + (getWobble(20, scrollOffset + i * 2))),
                                            Graphics.HCENTER | Graphics.VCENTER);

                    x += w;
                }

                break;
            }

            // The character screen
            case 12:
            {
                drawBackground(false);
                characterScreen.paint();
                break;
            }
                    
            case 13:
            {
                drawBackground(false);
                break;
            }

            // The loading screen
            case 14:
            {
                // While a menu is still animating, nothing is drawn here and the loading flag
                // stays false, so session creation also waits.
                if(Menu.isAnimating())
                    break;

                drawBackground(false);
                textRenderer.drawString(currentGraphics, Locale.get(17),
                                  CANVAS_WIDTH / 2, CANVAS_HEIGHT / 2,
                                  Graphics.HCENTER | Graphics.VCENTER);
                // The loading note has now been drawn once. tick() starts the blocking session
                // creation only after this flag is set, so the note is on screen during the wait.
                loadPending = true;
                break;
            }

            // The language menu
            case 15:
            {
                currentGraphics.setColor(0x119AD1);
                g.fillRect(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);
                break;
            }

            case 16:
            {
                drawBackground(false);
                profileView.paint();
                break;
            }

            case 17:
            case 18:
            case 19:
            {
                drawBackground(false);
                break;
            }

        }


        // Draw all active menus
        Menu.animate(frameDelta);
        Menu.drawAll(g);
        

        // Draw the slots
        if(screenId != -1
        && screenId != 0
        && screenId != 2
        && screenId != 14)
        {
            // The soft-key pad is skipped for no screen, loading, title and session loading (-1,
            // 0, 2, 14). It sits on the bottom edge.
            final Image pad = guiImages[5];
            currentGraphics.drawImage(pad, 0, CANVAS_HEIGHT - pad.getHeight(),
                                      Graphics.LEFT | Graphics.TOP);

            if(topSlot != -1)
            {
                // Slot icons come from guiImages[6 + slot] and drop 1 px while input 9 (top) or 10
                // (bottom) is held.
                g.drawImage(guiImages[6 + topSlot],
                                3, InputHandler.isHeld(9) ? CANVAS_HEIGHT + 1 : CANVAS_HEIGHT,
                                Graphics.LEFT | Graphics.BOTTOM);
            }

            if(bottomSlot != -1)
            {
                g.drawImage(guiImages[6 + bottomSlot],
                                (CANVAS_WIDTH - 3), InputHandler.isHeld(10) ? CANVAS_HEIGHT + 1 : CANVAS_HEIGHT,
                                Graphics.RIGHT | Graphics.BOTTOM);
            }

            // Draw the status text, if available
            if(statusText != null)
            {
                textRenderer.drawString(currentGraphics, statusText, CANVAS_WIDTH / 2, CANVAS_HEIGHT - (textRenderer.height / 8),
                                  Graphics.BOTTOM | Graphics.HCENTER);
            }
        }

        // Clear the reference
        currentGraphics = null;
    }


    /*
     * Gets the wobble offset for a gauge to be drawn on the screen.
     */
    public static int getWobble(final int max, final int gauge)
    {
        int a = 0;

        // A max of 0 always yields 0.
        if(max != 0)
        {
            // gauge walks through the 17-entry table, and each full pass flips the sign, so the
            // offset swings like a wave. For example, max 20 and gauge 20 give pass 1 (negative)
            // and angle 3, so the result is -90 * 20 / 100 = -18.
            final int positive = (gauge / wobbleTable.length) % 2;
            final int angle    = (gauge % wobbleTable.length);

            if(positive == 0)
                a = wobbleTable[angle];
            else
                a = -wobbleTable[angle];
        }
        
        return (a * max) / 100;
    }


    /*
     * Draws the title background
     */
    
    private static void drawBackground(final boolean minimal)
    {
        // Each call advances scrollOffset by one, so the background moves at the paint rate. With
        // minimal set, the water layer stands centred and carries three penguins instead of foam.
        int off, y;
        currentGraphics.drawImage(titleImages[4], 0, 0, Graphics.TOP | Graphics.LEFT);
        int woodHeight = titleImages[4].getHeight();

        int waterHeight = titleImages[5].getHeight();
        // The tile count covers the 240 px width, plus one tile for a partial remainder and one
        // spare. For example, 64 px water gives 3 + 1 + 1 = 5. The loop adds one more tile on each
        // side, so the wobble shift never exposes a gap.
        int waterWidth  = titleImages[5].getWidth();

        // Calculate the number of tiles we need
        final int numTiles = CANVAS_WIDTH / waterWidth + 1 +
            ((CANVAS_WIDTH % waterWidth) > 0 ? 1 : 0);

        // Draw the background tiles
        scrollOffset++;

        int v = 0;
        // Water is drawn in 2-pixel rows, each shifted by its own wobble. The amplitude grows with
        // depth from 0 toward 20, and the j + 1 in the phase keeps the top row from dividing by
        // zero.
        for(int j = 0; j < waterHeight - 2 + 1; j += 2)
        {
            // Calculate the absolute offset
            off = getWobble(
                 ((j * 20) * CANVAS_WIDTH / waterHeight) / CANVAS_WIDTH, 
                scrollOffset + (waterHeight * 60 / (j + 1)));

            // Draw the background layer
            for(int k = -1; k < numTiles + 1; k++)
                currentGraphics.drawRegion(titleImages[5],
                        0, j, waterWidth, 2,
                        0, off + k * waterWidth, woodHeight + j,
                        Graphics.LEFT | Graphics.TOP);
        }

        // Draw the overlays
        y = woodHeight + (waterHeight / 12);
        // x = (scrollOffset / 2) % 2000 with range 1000 moves this layer left to right at half
        // speed. It stays beyond the right edge for the second half of each cycle.
        drawLayer(3, y, (scrollOffset / 2) % 2000, 1000, false, false);

        y = woodHeight + (waterHeight / 6);
        // x runs from 800 down to -799 with range 800, so this layer moves right to left. It
        // spends about half its cycle beyond the left edge.
        drawLayer(2, y, 800 - (800 + scrollOffset) % 1600, 800, false, false);

        y = woodHeight + ((waterHeight * 2) / 6);
        // This layer moves right to left at double speed, its phase shifted by 100 steps.
        drawLayer(1, y, 900 - ((scrollOffset + 100) * 2) % 1800, 900, false, false);


        // The water is drawn in its own mode...
        y = woodHeight + (waterHeight * 3/ 6);
        // Full mode steps x by 3 per frame over 0 to 1999 with range 1000, so the water moves left
        // to right and wobbles its foam.
        if(minimal)
            drawLayer(0, y, 1, 2, false, true);
        else
            drawLayer(0, y, (1000 + scrollOffset) * 3 % 2000, 1000, true, false);
    }

    private static void drawLayer(final int id, final int y, final int x, final int xRange, final boolean foamWobble, final boolean penguin)
    {
        final int w = titleImages[id].getWidth();

        // x / xRange sweeps the layer across the screen. x = 0 centres the image at -w/2, just off
        // the left edge, and x = xRange centres it at 240 + w/2, just off the right. The minimal
        // call passes 1 of 2, which centres it at about 120.
        final int xPos = (-w / 2) + (x * (w + CANVAS_WIDTH)) / xRange;

        currentGraphics.drawImage(titleImages[id],
                    xPos, y, Graphics.HCENTER | Graphics.TOP);

        final int foamY = y + (titleImages[id].getHeight() / 2);

        if(foamWobble)
        {
            // The foam sprite comes from sequence row animRow + 2 at the current animFrame.
            final Image foam = zoomSprites[Animation.sequences[animRow + 2][animFrame]];
            currentGraphics.drawImage(foam, xPos, foamY,
                                      Graphics.HCENTER | Graphics.BOTTOM);
        }

        if(penguin)
        {
            // Three penguins stand a quarter image width apart. The middle one uses scrollOffset +
            // 1, so its stride is out of step with the others on alternate frames.
            final int penguinOffset = (titleImages[id].getWidth() / 4);
            drawCharacter(xPos - penguinOffset, foamY, scrollOffset);
            drawCharacter(xPos, foamY, scrollOffset + 1);
            drawCharacter(xPos + penguinOffset, foamY, scrollOffset);
        }
    }

    private static void setupLetters()
    {
        final String str = Locale.format(2, selectedPenguin.getName().toUpperCase());
        letters = new String[str.length()];

        for(int i = 0; i < letters.length; i++)
            letters[i] = str.substring(i, i + 1);

        scrollOffset = 0;
        setSlots(0, -1);
    }


    /*
     * Draws the running character
     */
    private static void drawCharacter(final int x, final int y, final int wobble)
    {
        // Each animTable entry is held for two frames (wobble >> 1). A negative entry draws sprite
        // |idx| mirrored.
        final int idx = animTable[(wobble >> 1) % animTable.length];
        final Image gfx = zoomSprites[Math.abs(idx)];
        Animation.drawTransformed(gfx, x, y,
                                idx < 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
    }


    /*
     * Draw the status text
     */
    public static void setStatusText(final String text)
    {
        statusText = text;
    }


    /*
     * Update operation.
     * Called once per frame before the paint operation to update the game state.
     */
    public final void updateState()
    {
        // reset UI if in wrong canvas size mode
        if(tooSmall) {
            InputHandler.clear();
            return;
        }

        
        // Find out what to update
        if(promptDialog != null)
        {
            // Input must only be processed once if it was previously processed!
            if(InputHandler.anyKeyPressed())
            {
                // Dismissing the prompt resumes sound. It then either restores the slots saved by
                // showPausePrompt or reopens the message dialog that was closed for it.
                if(promptDialog != null && promptDialog.isOpen())
                {
                    SoundPlayer.setPaused(false);
                    promptDialog.close();
                    promptDialog = null;

                    if(messageDialog == null)
                        setSlots(savedTopSlot, savedBottomSlot);
                    else
                        messageDialog.open();
                }
            }
        }
        else if(messageDialog != null)
        {
            // Input must only be processed once if it was previously processed!
            if(InputHandler.anyKeyPressed())
            {
                // This restores the slots saved by showMessage.
                setSlots(savedTopSlot, savedBottomSlot);
                messageDialog.close();
                messageDialog = null;
            }
            else
                messageDialog.update();
        }
        else
        {
            // Screens receive input only when neither dialog is up. The pause prompt takes
            // precedence over the message dialog.
            switch(screenId)
            {
                // The sound prompt
                case 1:
                {
                    if(InputHandler.wasPressed(10))
                    {
                        SoundPlayer.setVolume(0);
                        setScreen(2, false);
                    }
                    else if(InputHandler.wasPressed(4)
                        || InputHandler.wasPressed(9))
                    {
                        // A muted volume becomes half the maximum; a nonzero volume is kept.
                        if(SoundPlayer.getVolume() == 0)
                            SoundPlayer.setVolume(SoundPlayer.getMaxVolume() / 2);
                        setScreen(2, false);
                    }
                    break;
                }

                case 2:
                {
                    if(InputHandler.anyKeyPressed())
                        setScreen(3, false);
                    break;
                }

                case 3:
                {
                    if(InputHandler.wasPressed(10))
                    {
                        setScreen(2, true);
                    }
                    else if(mainMenu.update())
                    {
                        final MenuItem item = mainMenu.getSelected();
                        if(item == playItem) {
                            setScreen(4, false);
                        } else if (item == musicItem) {
                            setScreen(13, false);
                        } else if (item == helpItem) {
                            setScreen(8, false);
                        } else if (item == recordsItem) {
                            setScreen(12, false);
                        } else if (item == infoItem) {
                            setScreen(9, false);
                        } else 
                        if (moreItem != null && item ==  moreItem) {
                            // "More..." button
                            openUrl(moreUrl);
                        } else 
                        if (item == exitItem) {
                            if(InputHandler.wasPressed(10))
                            {
                                setScreen(3, false);
                            }
                            else if(InputHandler.wasPressed(4)
                                 || InputHandler.wasPressed(9))
                            {
                                setScreen(19, false);
                            }
                            else
                                exitDialog.update();
                        }
                    }
                    break;
                }

                case 4:
                {
                    if(InputHandler.wasPressed(10))
                    {
                        setScreen(3, true);
                    }
                    else if(optionsMenu.update())
                    {
                        final MenuItem item = optionsMenu.getSelected();
                        if(item == newGameItem) {
                            if(GameSession.getSavedGame() != null)
                            {
                                // New game warning, once a savegame was stored
                                setScreen(5, false);
                            }
                            else
                                setScreen(6, false);
                        } else if (item == profileItem) {
                            setScreen(16, false);
                        } else
                        if (item == quickMatchItem) {
                            // A quick match pairs the selected entry of name list 87 with entry 8
                            // of the same list, using default rules and a battle controller.
                            final int icon = SettingsMenu.getDefaultIcon();
                            final Penguin[] team =
                                {new PlayerPenguin(Locale.getArray(87)[icon], 4, icon),
                                 new PresetPenguin(Locale.getArray(87)[8], 4, 8)};
                            
                            final TeamRules rules = TeamRules.createDefault();
                            
                            final Team myTeam = new Team(0, team, rules, false);
                            gameSession = new GameSession(myTeam, true);

                            final BattleController controller = new BattleController(myTeam, gameSession);
                            gameSession.setController(controller);
                            gameSession.setOpponents(myTeam.createOpponents());
                            
                            setScreen(14, false);
                        } else if (item == loadItem) {
                            // Load restore-data
                            final byte[] data = GameSession.getSavedGame();
                            if(data != null)
                            {
                                Team ownTeam;
                                try
                                {
                                    final DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(
                                                                      data));

                                    // Restore the folks
                                    ownTeam = Team.read(inputStream, -1);
                                    ownTeam.setResumed(true);

                                    inputStream.close();

                                    // Create a new online session or start a local one
                                    final Penguin[] team = ownTeam.getMembers();
                                    final Vector ready = selectReady(team);
                                    // A resumed team with ready members goes straight to battle,
                                    // and break leaves the switch so no local session starts. Any
                                    // load error returns to the main menu.
                                    if(!ready.isEmpty())
                                    {
                                        // Immediately start a battle with other players
                                        battleScreen = new BattleScreen(
                                            team[0].getName(), team, ready, ownTeam);
                                        setScreen(18, false);
                                        break;
                                    }

                                    startSession(ownTeam);
                                }
                                catch(Exception e)
                                {
                                    setScreen(3, true);
                                }
                            }
                        }
                    }
                    break;
                }

                // New game warning
                case 5:
                {
                    if(InputHandler.wasPressed(9)
                    || InputHandler.wasPressed(4))
                        setScreen(6, false);
                    else if(InputHandler.wasPressed(10))
                        setScreen(4, true);
                    else
                        confirmDialog.update();
                    break;
                }

                case 6:
                {
                    profileView.update();
                    break;
                }

                case 7:
                {
                    settingsView.update();
                    break;
                }

                case 8:
                {
                    helpScreen.update();

                    // Check if the back button was pressed
                    if(helpScreen.isDone())
                        setScreen(3, true);
                    break;
                }

                // The info menu
                case 9:
                {
                    // Close the message dialog?
                    if(messageDialog != null)
                    {
                        if(InputHandler.wasPressed(9)
                        || InputHandler.wasPressed(4))
                        {
                            messageDialog.close();
                            restoreSlotState();
                            messageDialog = null;
                        }
                    }

                    if(confirmDialog != null)
                    {
                        if(InputHandler.wasPressed(10))
                        {
                            // Either answer gives back the info menu's slots. Only the confirming
                            // input opens the base URL with the locale appended.
                            confirmDialog.close();
                            confirmDialog = null;
                            setSlots(4, 2);
                        }
                        else if(InputHandler.wasPressed(9)
                        || InputHandler.wasPressed(4))
                        {
                            confirmDialog.close();
                            confirmDialog = null;
                            setSlots(4, 2);

                            openUrl(baseUrl + "&l=" + Locale.current);
                        }
                        else
                            confirmDialog.update();
                    }
                    else
                    {
                        if(InputHandler.wasPressed(10))
                        {
                            setScreen(3, true);
                        }
                        else
                        {
                            if(InputHandler.wasPressed(9)
                            && !noMobi)
                                {
                                    // The link is offered only when the info link is enabled.
                                    // Without platform requests, the user is only told.
                                    if (noPlatformRequest) {
                                        // links can't be opened, only tell the user
                                        MainCanvas.showMessage(Locale.get(18),
                                                               Locale.get(19));
                                    } else {
                                        // Ask before opening the link
                                        confirmDialog = createDialog(Locale.get(18),
                                                                     Locale.get(20), true);
                                        confirmDialog.open();
                                        setSlots(0, 3);
                                    }
                                }
                            else
                                infoMenu.update();
                            }
                    }
                    break;
                }

                case 10:
                {
                    gameSession.update();
                    break;
                }

                case 11:
                {
                    if(InputHandler.wasPressed(4)
                    || InputHandler.wasPressed(9))
                    {
                        setScreen(12, false);
                        // This hands over the team stored by finishGame, then clears both
                        // references.
                        characterScreen.setTeam(selectedTeam);
                        selectedTeam  = null;
                        selectedPenguin = null;
                    }
                    break;
                }

                case 12:
                {
                    characterScreen.update();
                    if(characterScreen.isDone())
                    {
                        setScreen(3, true);
                    }
                    break;
                }

                case 13:
                {
                    shopScreen.update();

                    // Check if the back button was pressed
                    if(ShopScreen.isDone())
                        setScreen(3, true);
                    break;
                }
                
                case 15:
                {
                    if (languageMenu != null && languageMenu.update()) {
                        languageMenu.close();
                        // Locale.codes is indexed by the position of the chosen entry in
                        // Locale.names, which is the order this menu was built in.
                        Locale.current = Locale.codes[languageMenu.getSelectedIndex()];
                        topSlot = -1;
                        languageMenu = null;
                    }
                }
                break;

                case 16:
                {
                    profileView.update();
                    break;
                }

                case 17:
                {
                    joinMenu.processState();
                    break;
                }

                case 18:
                {
                    battleScreen.update();
                    break;
                }

                case 19:
                {
                    if(InputHandler.wasPressed(10))
                    {
                        setScreen(3, false);
                    }
                    else if(InputHandler.wasPressed(4)
                         || InputHandler.wasPressed(9))
                    {
                        // shutdown
                        SoundPlayer.stop();
                        HeyFish.quit();
                    }
                    else
                        exitDialog.update();                    
                    break;
                }
            }
        }

        // Clear the input flags
        InputHandler.clear();
    }


    /*
     * Tick operation - called once per frame to advance timers and animations.
     */
    public final void tick()
    {    
        // nothing to do while loading
        if(screenId == 0)
            return;
        
        // Keep the backlight on
        if (System.currentTimeMillis() > lightNextTime)
        {
            // Adding 5000 to the previous due time keeps a steady 5-second rhythm. The constructor
            // set the first due time to the start time, so the first tick turns the light on. This
            // runs before the prompt and size checks, so the light is also kept on while they stop
            // everything else.
            lightNextTime += 5000L;
            DeviceControl.setLights(0, 100);
        }

        // While a pause prompt is up or the canvas size is wrong, animations and the session
        // stop advancing.
        if(promptDialog != null || tooSmall)
            return;
        
        // Increase the pulse counter
        if(++pulseCounter >= 8) pulseCounter = 0;
        // pulseCounter cycles 0 to 7, which gives pulseLevel 0, 0, 1, 1, 2, 2, 1, 1.
        if(pulseCounter < 4)
           pulseLevel = pulseCounter / 2;
        else
           pulseLevel = 4 - (pulseCounter / 2);

        switch(screenId)
        {
            case 2:
            {
                animTime += frameDelta;
                break;
            }

            case 15:
            {
                if (!Menu.isAnimating()) {
                    // buildMenus ends by switching to screen 1, so it runs once per visit to the
                    // language screen, after the menu animation has settled.
                    buildMenus();
                }
            }
            break;
                
            case 10:
            {
                gameSession.tick();
                break;
            }

            // Special logic to flip to the game session after painting the loading note!
            case 14:
            {
                // Remember when we painted the loading note
                if(loadPending)
                {
                    // Title images are freed before the session loads, so their memory is
                    // available to it.
                    releaseTitleImages();
                    
                    // prepare() and start() block. The switch to screen 10 right after them means
                    // this branch runs only once, even though loadPending stays true.
                    gameSession.prepare();
                    gameSession.start();

                    // Switch to the session screen to avoid re-loading
                    setScreen(10, false);

                    // Start the session...
                    if(gameSession.getMatch() != null)
                    {
                        // With a connection, the start is sent to the peer. Without one, the match
                        // receives the event locally.
                        if(gameSession.getMatch().getConnection() != null)
                        {
                            byte[] data = { 10, 0 };
                            gameSession.getMatch().getConnection().send(data, data[0]);
                        }
                        else
                            gameSession.getMatch().handleEvent(new Event(4));
                    }

                    System.gc();
                }
                break;
            }

            default:
            {
                // Check if we have to show a different animation
                if(++animFrame >= Animation.sequences[animRow].length)
                {
                    // At the end of a sequence, the next row is picked at random from 3, 6, 9, 12
                    // and 15.
                    animFrame = 0;

                    switch(Team.random.nextInt(5))
                    {
                        case 0:
                        {
                            animRow = 3;
                            break;
                        }

                        case 1:
                        {
                            animRow = 6;
                            break;
                        }

                        case 2:
                        {
                            animRow = 15;
                            break;
                        }

                        case 3:
                        {
                            animRow = 12;
                            break;
                        }

                        case 4:
                        {
                            animRow = 9;
                            break;
                        }
                    }
                }
            }
        }
    }


    /*
     * Switch to the next screen going forward
     */
    public static void switchToScreen(final int screenID)
    {
        setScreen(screenID, false);
    }

    
    /*
     * Set a new screen logically
     */
    public static void setScreen(final int screenID, final boolean backwards)
    {
        // The loading screen is set without any clean up
        if(screenID == 0)            
        {
            // Screen 0 is set from the constructor before any resources exist. Returning here
            // skips the teardown and the Menu.setArea call below, which reads guiImages[5].
            screenId = screenID;
            return;
        }

        // Do we have another screen active?
        switch(screenId)
        {
            case 2:
            {
                titleBanner = null;
                logoBanner  = null;
                System.gc();
                break;
            }

            case 3:
            {
                mainMenu.close();
                break;
            }

            case 4:
            {
                optionsMenu.close();
                break;
            }

            case 5:
            {
                // Screen 5 creates this dialog on entry, so it is always there to close on
                // leaving.
                confirmDialog.close();
                confirmDialog = null;
                break;
            }

            case 9:
            {
                infoMenu.close();
                break;
            }

            case 10:
            {
                // Leaving the session drops it and stops its music.
                gameSession = null;
                SoundPlayer.stop();
                break;
            }

            case 11:
            {
                letters = null;
                break;
            }

            case 13:
            {
                shopScreen.hide();
                break;
            }

            case 17:
            {
                joinMenu = null;
                break;
            }

            case 19:
            {
                exitDialog.close();
                break;
            }
        }
        setSlots(-1, -1);
        // From here screenId is -1, so the equality check below returns only when -1 itself is
        // requested. That leaves no screen active.
        screenId = -1;

        // Reset the menu area above the soft key pad
        Menu.setArea(2,
               2,
               CANVAS_WIDTH - 3,
               CANVAS_HEIGHT - guiImages[5].getHeight()
               - 3);
               
        // Set the animation direction
        MenuStyle.direction = backwards ? -1 : 1;

        // Do not reapply screen, if its really the same.
        if(screenId == screenID)
            return;

        // Language selection stops the sound player and also releases it.
        if(screenID == 15)
        {
            SoundPlayer.stop();
            SoundPlayer.release();
        }

        // Screens without the title background free its images
        if(screenID == 15
        || screenID == 1
        || screenID == 2
        || screenID == 10)
            releaseTitleImages();
        else
        {
            try
            {
                // title.xpak is loaded lazily and kept until a screen in the list above releases
                // it. A load failure is fatal.
                if(titleImages == null)
                    titleImages = XpakReader.load("/title.xpak");
            }
            catch(Exception e)
            {
                throw new GameException("error loading menu resources: " 
                                            + e.getMessage());
            }
        }

        switch(screenID)
        {
            case 1:
            {
                setSlots(0, 3);
                break;
            }

            case 2:
            {
                try
                {
                    titleBanner = Image.createImage("/title.png");
                    logoBanner  = Image.createImage(Locale.localizePath("/logo.png"));
                }
                catch(Exception e)
                {
                    titleBanner = null;
                    logoBanner  = null;
                }
                
                animTime = 0;
                SoundPlayer.setTrack(2);
                SoundPlayer.play(0, true);
                break;
            }

            case 3:
            {
                mainMenu.open();
                topSlot = 0;
                bottomSlot = 2;
                SoundPlayer.setTrack(2);
                SoundPlayer.play(0, true);
                break;
            }

            case 4:
            {
                // loadItem is removed first so it can never appear twice. It goes back in at the
                // top only while a saved game exists, and the selection resets to the first entry.
                optionsMenu.remove(loadItem);
                if(GameSession.getSavedGame() != null)
                    optionsMenu.insert(loadItem, 0);
                optionsMenu.select(0);

                optionsMenu.open();
                setSlots(0, 2);
                break;
            }

            case 5:
            {
                confirmDialog = createDialog(Locale.get(21),
                                    Locale.get(22), false);
                confirmDialog.open();
                setSlots(0, 3);
                break;
            }

            case 6:
            {
                profileView.show(0, backwards);
                break;
            }

            case 7:
            {
                settingsView.show(SettingsMenu.getSlotNames());
                break;
            }

            case 8:
            {
                helpScreen.show();
                break;
            }

            case 9:
            {
                infoMenu.open();
                if (noMobi) {
                    setSlots(-1, 2);
                } else {
                    setSlots(4, 2);
                }
                break;
            }

            case 10:
            {
                // The menu area leaves room for the top bar here
                Menu.setArea(2, 
                       guiImages[4].getHeight() * 3 / 4 + 2,
                       CANVAS_WIDTH - 3,
                       CANVAS_HEIGHT - guiImages[5].getHeight() - 3);

                // Start the game session music
                SoundPlayer.setTrack(ShopScreen.getMusicTrack());
                SoundPlayer.playSequence(2, 3);
                break;
            }

            case 11:
            {
                // setupLetters reads selectedPenguin, so it must be set before this screen opens.
                setupLetters();
                
                SoundPlayer.setTrack(2);
                SoundPlayer.play(1, true);
                break;
            }

            case 12:
            {
                characterScreen.show();

                SoundPlayer.setTrack(2);
                SoundPlayer.play(0, true);
                break;
            }

            case 13:
            {
                shopScreen.show();
                break;
            }

            case 14:
            {
                // loadPending is cleared so creation is held back until paint has shown this
                // screen's loading note.
                SoundPlayer.stop();
                loadPending = false;   // Delay the loading process.
                setSlots(-1, -1);
                break;
            }

            // Free the menus, they are rebuilt in the selected language
            case 15:
            {
                // Every menu, item and sub-screen is dropped so it can be reclaimed. buildMenus
                // recreates them in the chosen language.
                mainMenu = null;
                playItem = null;
                musicItem = null;
                helpItem = null;
                recordsItem = null;
                infoItem = null;
                moreItem = null;
                exitItem = null;
                optionsMenu = null;
                newGameItem = null;
                profileItem = null;
                loadItem = null;
                quickMatchItem = null;
                infoMenu = null;
                characterScreen = null;
                helpScreen = null;
                shopScreen = null;
                profileView = null;
                settingsView = null;
                System.gc();
                
                languageMenu = new Menu(null, 120, 160, Graphics.HCENTER | Graphics.VCENTER, normalStyle);
                for (int i=0; i<Locale.names.length; i++) {
                    languageMenu.add(MenuItem.create(null, Locale.names[i]));
                }
                languageMenu.open();
                setSlots(0, -1);
            }
            break;

            case 16:
            {
                profileView.show(6, backwards);
                break;
            }

            case 17:
            {
                try
                {
                    joinMenu = new BluetoothClientMenu(SettingsMenu.getProfileName(), SettingsMenu.getProfileIcon());
                    joinMenu.enterState(0);
                }
                catch(Exception e)
                {
                    joinMenu = null;
                    showMessage(Locale.get(14), Locale.get(23));
                    setScreen(4, true);
                    // The nested setScreen has already made screen 4 active. Returning stops the
                    // assignment at the end of this call from overwriting it with 17.
                    return;
                }
                break;
            }

            case 18:
            {
                battleScreen.show();
                break;
            }

            // Ask before exiting
            case 19:
            {
                exitDialog = createDialog(Locale.get(7), Locale.get(24), true);
                exitDialog.open();
                setSlots(0, 2);
                break;
            }
        }

        // Remember the screen as active
        screenId = screenID;
    }


    /*
     * Key pressed operation.
     * Sets only the binary flags in the input handler.
     */
    protected final void keyPressed(final int keyCode)
    {
        InputHandler.onKeyPressed(keyCode);
    }


    /*
     * Key released operation.
     * Sets only the binary flags in the input handler.
     */
    protected final void keyReleased(final int keyCode)
    {
        InputHandler.onKeyReleased(keyCode);
    }

    /*
     * Opens an external URL
     */
    private void openUrl(final String url)
    {
        try 
        {
            if (midlet.platformRequest(url))
                HeyFish.quit(); // the MIDlet has to exit before the request is handled
        } 
        catch (Exception e) 
        {
            // Error with URI specified, let the user know.
            showMessage(Locale.get(18),
                        Locale.get(19));
        }
    }

    /**
     * Handles a size change event.
     * As we do not adopt to such events, we use this to find out that we've 
     * been placed on a canvas of the wrong size.
     */
    protected final void sizeChanged(int w, int h) 
    {
        // The tolerance is 5 px: 238 x 318 still counts as fitting, while 240 x 300 shows the hint
        // instead.
        if (Math.abs(w - CANVAS_WIDTH)  >= 5 
         || Math.abs(h - CANVAS_HEIGHT) >= 5) 
        {
            tooSmall = true;
        }
        else
            tooSmall = false;
    }
    

    // Status text label
    private static String statusText = null;

    // Offsets used for the wobbling water
    private static final int[] wobbleTable = { 100,  98,  95,  90,  80,   70,   55,   40,   20,    0, 
                                                   -20,  -40,  -55,  -70,  -80,  -90,  -95 };
    /**
     * scrollOffset is advanced by every background draw and reset by setupLetters. animRow and
     * animFrame pick the idle sequence and its frame. wobbleTable values are percentages of the
     * requested amplitude.
     */
    private static int scrollOffset = 0,
                               animRow      = 0, 
                               animFrame    = 0;

    // Letters of the catch animation text
    private static String[]   letters = null;
                              
    // Sprite indices of the running characters, negative ones are mirrored
    private static final int[] animTable = { 32, 33, 34, 33, -32, -33, -34, -33, 
                                               -4, -7, -4,  -7,   7,   4,   7,   4,
                                                0, 6, 16, -16, -6, -24, 24,  6,
                                                0, 25, 26, 27, 26, 25,   0,  6, 24, -24, -6,
                                                -25, -26, -27, -26, -25, -31,
                                                 -6, -30, -6, -11, -9, -11, -9,
                                                 31, 6, 30, 6, 11, 9, 11, 9, 7,
                                                 0, 1, 2, 3, 4, 5, 6 };

    // The penguin which was caught after a match
    private static Penguin     selectedPenguin = null;

    // The team of the player after a won match
    private static Penguin[]   selectedTeam = null;

    // The menu items
    private static MenuItem   playItem         = null,
                               musicItem        = null,
                               helpItem         = null,
                               recordsItem      = null,
                               infoItem         = null,
                               exitItem         = null,
                               newGameItem      = null,
                               profileItem      = null,
                               loadItem         = null,
                               quickMatchItem   = null;


}

/*
 * Runs a sliding-tile picture puzzle as an applet. init reads layout, colors, labels, sounds and
 * limits from page parameters. run then loads the photo, cuts it into rows*cols tile images and
 * loops: it paints each frame, updates the clock and follows the win or lose links. tileOrder maps
 * each board slot to the tile it holds, with the last tile index as the blank; the run thread, the
 * mouse handlers and the animation methods all share it. mouseMove records what lies under the
 * pointer, mouseDown slides a tile next to the blank and handles the New and Solve buttons, and
 * mouseUp checks the move limit and the win. Each frame is built in an off-screen buffer and
 * copied to the screen in one step.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.net.URL;
import java.util.Date;
import java.util.StringTokenizer;


/**
 * The run loop and the AWT mouse handlers read and write the same fields declared below.
 */
public class SlidingPuzzle extends Applet implements Runnable {
    Image photoImage;
    Image bgImage = null;
    Image titleImage = null;

    String bgImageName = "";
    String titleImageName = "";
    Thread thread = null;
    int width,height;
    /**
     * Milliseconds slept between frames, both in the run loop and in every animation; init
     * overwrites it from the delay parameter.
     */
    int delay = 20;
    MediaTracker mediaTracker;

    //applet inputs
    String photoName;
    int imageWidth, imageHeight;
    Color panelBgColor, panelFgColor, buttonBgColor, buttonFgColor, hoverColor;
    /**
     * scrambleStart above zero makes run scramble once each time the thread starts.
     */
    int rows=4, cols=4, scrambleStart=0;
    boolean hasSolveButton = true, imagesLoaded=false;
    AudioClip winSound,moveSound;
    String winSoundFile, moveSoundFile;
    String winLink="", winLinkTarget="", loseLink="", loseLinkTarget="", newGameLabel, solveLabel, movesLabel,
        winLabel, loseLabel, bestLabel;
    /**
     * These -1 values last only until init, which turns a non-positive moves limit into 1<<24 and
     * a non-positive time limit into 36000 seconds.
     */
    int maxMoves=-1;
    long maxTimeSeconds=-1;

    //double buffering
    Image backBuffer=null;
    Graphics backGraphics=null;

    /**
     * Slot index under the pointer from mouseMove, or -1; paint draws that slot's border in
     * hoverColor.
     */
    int hoverTile=-1;
    /**
     * Index into buttonRects under the pointer, or -1; mouseDown acts on this value rather than on
     * its own click coordinates.
     */
    int hoveredButton=-1;
    //Define location and size of each button:
    Rectangle[] buttonRects = new Rectangle[2];
    String[] buttonLabels = new String[] {"New", "Solve"};

    boolean registered = false, mouseInside = false;
    Color lightColor = new Color(220,220,220), darkColor = new Color(50,50,50);
    int tileWidth,tileHeight;
    int[] photoPixels;
    Image[] tileImages;
    Image blankTileImage;

    int gameState = 0; //0 is playing, 1 is win condition, 2 is lose condition

    int[] tileOrder; //contains the current tile positions
    int[] tileSlots; //contains the coordinates of where tiles should go for animation
    /**
     * Slot index being dragged and the top-left pixel of the dragged image; mouseUp snaps it to
     * the nearest slot.
     */
    int dragTile = -1;
    int dragX = 0, dragY = 0;

    int moveCount=0;
    int pressMoveCount=0; //moveCount when the mouse went down
    int mouseX=-1,mouseY=-1;
    /**
     * 9999 means no win yet; paint hides the best line while the value stays at or above it.
     */
    int bestMoves=9999;

    /**
     * animFromTile and animToTile name the two slots of a single-move slide; animStep counts
     * frames from 1 to animFrames during any animation and is 0 otherwise.
     */
    int animFromTile = -1, animToTile= -1, animStep = 0;
    int lastRows=0, lastCols=0; //if these ever change, we want to re-create the pieces
    /**
     * Seconds left in the registration notice; while it is above zero paint shows only the notice
     * and mouseDown opens a page instead of moving tiles.
     */
    int nagCountdown = 0;

    int boardX=0,boardY=0;
    String timeText = "00:00:00";
    int timerX=0,timerY=0;

    /**
     * startMillis of 0 means the clock is stopped; the run loop updates timeText only while it is
     * positive.
     */
    long startMillis = 0, nowMillis = 0, elapsedSeconds=0;

    int animFrames = 10;
    boolean animating = false;
    int titleX=0,titleY=0;
    int lastMoveDir=-1; //left,up,down,right
    /**
     * Pixel offset between a moving tile and its shadow; scramble and animateReset set it to 5,
     * playMoveAnimation sets it to 0.
     */
    int slideOffset = 5;

    /**
     * 1 draws loading messages on a white screen while images load; other values draw nothing.
     */
    int loadingMode =1;
    boolean nagShown = false;

    /**
     * Reads every applet parameter. Each numeric parameter must be present and parse as an
     * integer, and each list parameter must have enough values, or init throws before the back
     * buffer and sounds are set up.
     */
    public final void init() {
        super.init();
        width = size().width;
        height = size().height;

        // Runs first, so registered is settled before the thread starts and before any notice or
        // status text is shown.
        checkRegistration();

        //init applet inputs
        delay = new Integer( getParameter("delay") ).intValue();
        loadingMode = new Integer( getParameter("loading") ).intValue();
        photoName = getParameter( "photo" );
        scrambleStart = new Integer( getParameter( "scramblestart" ) ).intValue();
        hasSolveButton = new Integer( getParameter("solvebutton")).intValue()>0;
        animFrames = new Integer( getParameter("frames") ).intValue();
        winSoundFile = getParameter("winfile");
        moveSoundFile = getParameter("movefile");
        // Position parameters are space-separated integers; only the first two are used as a
        // button's top-left corner, and both buttons are fixed at 50 by 20 pixels.
        int[] startPosInfo = parseIntList(getParameter("startpos"));
        buttonRects[0] = new Rectangle(startPosInfo[0],startPosInfo[1],50,20); //new button
        int[] solvePosInfo = parseIntList( getParameter("solvepos") );
        buttonRects[1] = new Rectangle(solvePosInfo[0],solvePosInfo[1],50,20); //solve button
        int[] boardPos = parseIntList( getParameter( "gamepos" ) );
        boardX=boardPos[0]; boardY=boardPos[1];
        int[] titlePos = parseIntList(getParameter("titlepos"));
        titleX=titlePos[0]; titleY=titlePos[1];
        int[] timerPos = parseIntList(getParameter("timerpos") );
        timerX=timerPos[0]; timerY=timerPos[1];
        bgImageName = getParameter("bgimage");
        titleImageName = getParameter("titleimage");
        int[] panelBg = parseIntList( getParameter("panelbg") );
        panelBgColor = new Color( panelBg[0], panelBg[1], panelBg[2] );
        int[] panelFg = parseIntList( getParameter( "panelfg" ) );
        panelFgColor = new Color( panelFg[0], panelFg[1], panelFg[2] );
        int[] buttonBg = parseIntList( getParameter("buttonbg") );
        buttonBgColor = new Color( buttonBg[0], buttonBg[1], buttonBg[2] );
        int[] buttonFg = parseIntList( getParameter("buttonfg") );
        buttonFgColor = new Color( buttonFg[0], buttonFg[1], buttonFg[2] );
        int[] mouseOver = parseIntList( getParameter("mouseover") );
        hoverColor = new Color( mouseOver[0], mouseOver[1], mouseOver[2] );
        // winlink and loselink hold a URL and a target window separated by '|', and both parts
        // must be present; the word none as the link turns navigation off in run.
        String[] wLink = parseStringList( getParameter("winlink").trim() );
        winLink = wLink[0]; winLinkTarget = wLink[1];
        String[] lLink = parseStringList( getParameter("loselink").trim() );
        loseLink = lLink[0]; loseLinkTarget = lLink[1];
        rows = new Integer( getParameter( "row" ) ).intValue();
        cols = new Integer( getParameter( "col" ) ).intValue();
        maxMoves = new Integer( getParameter("maxmoves") ).intValue();
        // A non-positive limit becomes 1<<24 moves, so the check in mouseUp still runs, just
        // against a very large bound.
        if (maxMoves <=0) maxMoves = 1<<24; //16777216;
        maxTimeSeconds = new Integer ( getParameter("maxtime") ).intValue();
        // maxtime is given in minutes, so 5 becomes 300 seconds; zero or less becomes ten hours.
        if (maxTimeSeconds<=0)
            maxTimeSeconds = 10*60*60; //10 hrs
        else
            maxTimeSeconds *= 60; //convert to seconds
        newGameLabel= getParameter("NewGameText");
        // The parameter texts replace the defaults in buttonLabels, which paint centers on each
        // button.
        buttonLabels[0] = newGameLabel;
        solveLabel= getParameter("SolvePuzzleText");
        buttonLabels[1] = solveLabel;
        movesLabel=getParameter("MovesCountText");
        winLabel = getParameter ("WinText");
        loseLabel = getParameter ("LoseText");
        bestLabel = getParameter( "BestText" );

        // paint draws everything into this off-screen image and copies it out with one drawImage,
        // which together with update keeps frames from flickering.
        backBuffer = createImage(width, height);
        backGraphics = backBuffer.getGraphics();

        // Both sound files are resolved against the page's URL.
        winSound = getAudioClip( getDocumentBase(), winSoundFile );
        moveSound = getAudioClip( getDocumentBase(), moveSoundFile );
    }

    /**
     * Only one game thread runs at a time. A start after stop makes a fresh thread, and run then
     * skips loading because imagesLoaded stays true.
     */
    public final void start() {
        if (thread == null)
        {
            thread = new Thread(this);
            thread.start();
        }
    }

    public final void stop() {
        if (thread != null)
            if (thread.isAlive()) thread.stop();
        thread = null;
        // The source photo is only read while loading, and a restarted thread does not reload it
        // because imagesLoaded is already true.
        photoImage = null;
    }

    /**
     * Loads images once, then loops until stop clears thread. Each pass paints, sleeps, updates
     * the clock, follows win or lose links and checks the registration timer.
     */
    public final void run() {
        if (!imagesLoaded) {

            Graphics g = getGraphics();
            mediaTracker = new MediaTracker(this);

            //each image gets its own media tracker ID

            if (loadingMode ==1) {
                g.setColor( Color.white ); g.fillRect( 0,0, width,height );
                g.setColor( Color.black ); g.drawString( "Loading \"" + photoName + "\"...", 4,29 );
            }
            photoImage = getImage( getDocumentBase(), photoName );
            mediaTracker.addImage( photoImage, 0 );
            // Blocks this thread until the photo finishes loading; its width and height then size
            // photoPixels and, in buildTiles, the tiles.
            waitForImage( 0 );
            imageWidth=photoImage.getWidth(this);
            imageHeight=photoImage.getHeight(this);
            photoPixels = new int[imageWidth*imageHeight];

            // grabPixels must finish before buildTiles, because every tile is cut from
            // photoPixels.
            grabPixels();

            buildTiles();

            // A background name starting with NONE, in any case, skips loading; a failed load also
            // falls back to the flat panel color in paint.
            if (!bgImageName.trim().toUpperCase().startsWith("NONE")) {
                if (loadingMode ==1) {
                    g.setColor( Color.white ); g.fillRect( 0,0, width,height );
                    g.setColor( Color.black ); g.drawString( "Loading background \"" + bgImageName + "\"...", 4,29 );
                }
                bgImage = getImage( getDocumentBase(), bgImageName );
                mediaTracker.addImage( bgImage, 1 );
                waitForImage( 1 );
                if (mediaTracker.isErrorID( 1 )) //missing or unreadable: fill with panelbg
                    bgImage = null;
            }

            // The title image is skipped only when the name is exactly none, ignoring case.
            if (titleImageName.equalsIgnoreCase("none"))
                titleImage = null;
            else {
                if (loadingMode ==1) {
                    g.setColor( Color.white ); g.fillRect( 0,0, width,height );
                    g.setColor( Color.black ); g.drawString( "Loading \"" + titleImageName + "\"...", 4,29 );
                }

                titleImage = getImage( getDocumentBase(), titleImageName );
                mediaTracker.addImage( titleImage, 2 );
                waitForImage( 2 );
            }

            resize(width,height);
            repaint();
            // Set last, so paint keeps returning early until every image and tile is ready.
            imagesLoaded = true;
        }

        // Runs on every thread start, so a restarted applet is scrambled again starting from its
        // current order.
        if ( scrambleStart > 0 ) {
            scramble();
            repaint();
        }

        System.gc();
        // One Graphics from getGraphics is reused for every frame of the loop.
        Graphics g = getGraphics();

        int framesSinceGc = 0;
        while (Thread.currentThread() == thread) {
            // framesSinceGc counts loop passes, and about every thousand passes the loop asks for
            // a collection; at delay 20 that is at least every twenty seconds.
            if (framesSinceGc++ > 1000) {
                framesSinceGc=0;
                System.gc();
            }

            // Painting directly on each pass keeps animations and the clock current without
            // waiting for repaint.
            paint( g );
            try {
                Thread.sleep( delay );
            }
            catch (InterruptedException e) {
            }

            //timer work
            if (startMillis>0) {
                nowMillis = System.currentTimeMillis();
                // Elapsed whole seconds are split into fields: 3725 seconds gives 1 hour, 2
                // minutes and 5 seconds, shown as 01:02:05. Hours above 99 print with more digits.
                elapsedSeconds = (nowMillis-startMillis)/1000;
                int hrs = (int) (elapsedSeconds/3600);
                int mins =  (int) ((elapsedSeconds%3600)/60);
                int secs = (int) (elapsedSeconds % 60);
                String s = "";
                if (hrs <10)
                    s = s+"0"+hrs+":";
                else
                    s = s + hrs + ":";

                if (mins <10)
                    s = s+"0"+mins+":";
                else
                    s = s+mins+":";

                if (secs< 10)
                    s = s+"0"+secs;
                else
                    s = s+secs+"";

                timeText = s;

                // Only a game in progress can time out; zeroing startMillis freezes timeText at
                // its last value.
                if (gameState==0 && elapsedSeconds > maxTimeSeconds) { //exceeded time limit
                    gameState=2;
                    startMillis=0;
                }
            }

            // After a win the link opens once and gameState returns to 0. When winLink is none,
            // the win state lasts until New or Solve resets it.
            if (gameState ==1 && !winLink.equalsIgnoreCase("none")) {
                startMillis=0;
                try {
                    URL u = new URL( getDocumentBase(), winLink );
                    getAppletContext().showDocument( u, winLinkTarget );
                } catch(Exception e) {
                    e.printStackTrace();
                }
                gameState=0;
            }

            // Same pattern for a loss from the time or move limit: the lose link opens once, then
            // play state resumes.
            if (gameState==2 && !loseLink.equalsIgnoreCase("none")) {
                startMillis=0;
                try {
                    URL u = new URL( getDocumentBase(), loseLink );
                    getAppletContext().showDocument( u, loseLinkTarget );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                gameState = 0;
            }

            //registration
            if (!registered) {
                // Date.getMinutes and getSeconds give local clock time, so the notice runs during
                // the first twenty seconds of each minute that is divisible by ten.
                Date d = new Date();
                if ((d.getMinutes()%10)==0 && d.getSeconds()<=20) {
                    // Counts down with the clock: at 12 seconds past the minute the countdown is
                    // 8.
                    nagCountdown = 20-d.getSeconds();
                    // When fewer than three seconds remain and the notice was not clicked in
                    // mouseDown, the loop opens the page itself.
                    if (nagCountdown<3 && !nagShown) {
                        try {
                            URL u = new URL(getDocumentBase(), "http://www.vendor.example/cgi-bin/unregistered.cgi?p=SlidingPuzzle");
                            getAppletContext().showDocument(u);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                else
                    nagCountdown=0;
            }

        }
    }
    /**
     * Shifts each character of s back by the base-36 value of the matching key character. For
     * example key 'B' (11) turns 'D' (13) into '2', since (2+11)%36 is 13. The key repeats over s,
     * and a key character outside 0-9 and A-Z leaves the previous shift in place.
     */
    private String transcode(String s, String key) {
        // encodes the string s using the string key
        // only key characters 0 through 9 and A through Z will be used
        int k = 0, x = 0;
        String encoded = "";
        int keyLength = 0;
        keyLength = key.length();

        s=s.toUpperCase(); //make sure that all chars are uppercase
        key=key.toUpperCase();
        k=0; //points at current part of key
        for (int i=0;i<s.length();i++) { //loops through s

            if (key.charAt(k)>='0' && key.charAt(k)<='9') //encodes the character
                x=key.charAt(k)-'0';
            else if (key.charAt(k)>='A' && key.charAt(k)<='Z')
                x=key.charAt(k)-'A'+10;

            int j = 0;
            char testAlpha = 'A';
            while(true) {
                // popTop walks the base-36 alphabet starting x places in, so the first j that
                // lands on the input character is (c - x) mod 36.
                int popTop = ((j+x)%36); //numbers from 0 to 35
                if (popTop<10) { //0-9, set '0' as first character
                    testAlpha = (char) ('0' + popTop);
                }
                else { //10-35, set 'A' as first character
                    testAlpha = (char) ('A' + popTop - 10);
                } //testAlpha will iterate for the whole alphabet as j increments

                if (s.charAt(i)==testAlpha) {
                    // j is written out as a base-36 digit: 0-9, then A-Z.
                    if (j < 10) {
                        encoded = encoded + j +"";
                    }
                    else {
                        encoded = encoded +((char) ('A' + j - 10));
                    }
                    break;
                }
                j++;
            }
            // Wraps back to the first key character once the key is used up.
            k++;
            if (k>=keyLength) k=0;
        }

        return encoded;
    }

    /**
     * Adds base-36 digit values from the end of s, skipping characters that are neither digits nor
     * uppercase letters, until digitsToSum of them have been counted. With digitsToSum 2, "AB.C"
     * gives C=12 plus B=11, which is 23.
     */
    private int tailDigitSum (String s, int digitsToSum) {
        //adds the tail end of the variable
        //based on a single (converted to uppercase) string input s

        int x=s.length()-1;
        int sum=0;
        int digitCount = 0;
        while (x>=0) {
            if (s.charAt(x)>='A' && s.charAt(x)<='Z') { //letter
                sum += s.charAt(x)-'A' + 10;
                digitCount++;
            }
            else if (s.charAt(x)>='0' && s.charAt(x)<='9') { //number
                sum += s.charAt(x)-'0';
                digitCount++;
            }
            if (digitCount>=digitsToSum) break;
            x--;
        }
        return sum;
    }

    /**
     * Sets registered from the regcode parameter and the page's host name; regcode must be present
     * or trim throws.
     */
    private void checkRegistration() {
        int sum=0, digitsToSum=12;
        String matchKey="", regCode = getParameter("regcode").trim();

        // Uppercased so tailDigitSum counts the host's letters as well as its digits.
        String hostName = getDocumentBase().getHost().toUpperCase();
        if (matchKey.length()>5 && matchKey.compareTo(regCode)==0)
            registered=true;
        else {
            // This path needs no code at all, only the sum of the host's last twelve digit or
            // letter characters.
            if (tailDigitSum(hostName, digitsToSum) == 230) //passwordless registration
                registered=true;
            else if (regCode.length()==20){ //real serial key
                // After transcode the code is cut into six fixed-width decimal fields of 2, 3, 2,
                // 3, 6 and 4 characters. A field that does not parse as an integer throws
                // NumberFormatException out of init.
                regCode = transcode(regCode, "SlidingPuzzle");

                //chars 7,8,9 hold the app id
                //chars 16-19 hold the host digit sum, x mult. by app id

                int cuttoff = new Integer(regCode.substring(0,2)).intValue();
                int appSize = new Integer(regCode.substring(2,5)).intValue();
                int appDesc = new Integer(regCode.substring(5,7)).intValue();
                int appId = new Integer(regCode.substring(7,10)).intValue();
                int timeout = new Integer(regCode.substring(10,16)).intValue();
                int password = new Integer(regCode.substring(16,20)).intValue();

                // The first decoded field sets how many host characters tailDigitSum counts.
                if (hostName.length()>0)
                    sum = tailDigitSum(hostName, cuttoff);
                else
                    password = 4444;

                // Needs the app id field to match and the password field to equal the host sum
                // times the app id plus 4444, reduced to four digits by mod 10000.
                if (225==appId && password == ((sum*appId + 4444) % 10000))
                    registered=true;
            }
        }
        // Prints the host and the decoded code to the console, or the trimmed raw code when it was
        // not decoded.
        System.out.println("proginfo: " + hostName+" "+regCode);
    }

    /**
     * Splits on spaces, and StringTokenizer skips repeated ones; an empty string gives an empty
     * array, and a non-integer token throws NumberFormatException.
     */
    final int[] parseIntList(String s) {
        StringTokenizer st = new StringTokenizer(s, " ");
        int[] ret = new int[st.countTokens()];

        for (int i = 0; i < ret.length; i++)
            ret[i] = Integer.parseInt(st.nextToken());

        return ret;
    }

    /**
     * Splits on '|' only; spaces around a piece stay part of it, and empty pieces between two bars
     * are dropped, which shifts later indices.
     */
    final String[] parseStringList(String s) {
        StringTokenizer st = new StringTokenizer(s, "|");
        String[] ret = new String[st.countTokens()];

        for (int i = 0; i < ret.length; i++)
            ret[i] = st.nextToken();

        return ret;
    }

    /**
     * Skips the default clear so the screen is not blanked between frames; paint redraws the whole
     * area anyway.
     */
    public final void update(Graphics g) {
        paint(g);
    }

    /**
     * Reports the size read in init.
     */
    public final Dimension preferredSize() {
        return new Dimension(width, height);
    }

    /**
     * Cuts the photo into rows*cols tile images and resets tileOrder and tileSlots to the solved
     * order. It returns at once when rows and cols match the last build, so the New button, which
     * calls it every time, keeps the current order and scramble starts from that.
     */
    public final void buildTiles() {
        int x = 0;
        int y = 0;
        int tempX = 0;
        int tempY = 0;
        int red = 0;
        int green = 0;
        int blue = 0;

        if (rows == lastRows && cols == lastCols)
            return; //don't rebuild unless rows and cols were changed

        int dimension = rows * cols;

        // Integer division drops leftover pixels: a 403-pixel-wide photo in 4 columns gives
        // 100-pixel tiles, and its last 3 pixel columns are never shown.
        tileWidth = imageWidth / cols;
        tileHeight = imageHeight / rows;

        tileImages = null;
        tileImages = new Image[dimension];

        tileOrder = null;
        tileOrder = new int[dimension];

        tileSlots = new int[dimension];

        //this is the async-load check
        int[] loadedWidths = new int[dimension];
        int[] loadedHeights = new int[dimension];

        blankTileImage = null;
        int[] pixels = new int[tileWidth*tileHeight];

        //build each tile
        for (int i=0;i<dimension;i++) {
            //cut out each tile from photoPixels and put it in pixels
            x = (i%cols)*(tileWidth);
            y = (i/cols)*(tileHeight);

            for (int m=0;m<tileHeight;m++) {
                for (int n=0;n<tileWidth;n++) {
                    tempX = n+x;
                    tempY = m+y;
                    int index = tempY*(imageWidth)+tempX;
                    // Rebuilding each pixel through Color(r,g,b) drops the source alpha and makes
                    // every tile pixel opaque.
                    red = ((photoPixels[index]) & 0xff0000) >> 16;
                    green = ((photoPixels[index]) & 0xff00) >> 8;
                    blue = ((photoPixels[index]) & 0xff);
                    pixels[n+m*tileWidth]= new Color(red,green,blue).getRGB();
                }
            }
            //come up with the tile for display
            tileImages[i]=createImage( new MemoryImageSource( tileWidth,tileHeight,pixels,0,tileWidth ));

            //Watch out for that async image loading
            loadedHeights[i]=-1;
            loadedWidths[i]=-1;
            while (loadedWidths[i]<0 || loadedHeights[i]<0)
            {
                loadedWidths[i]=tileImages[i].getWidth(this);
                loadedHeights[i]=tileImages[i].getHeight(this);
            }

            // Starts solved: each slot holds its own tile, and the last tile is the blank.
            tileOrder[i] = i;
            tileSlots[i] = i;
        }
        //build the blank tile
        int blankPixel = 0x7f000000 | (50 << 16) | (50 << 8) | 50;
        for (int m=0;m<tileHeight;m++) {
            for (int n=0;n<tileWidth;n++) {
                pixels[n+m*tileWidth]= blankPixel;
            }
        }
        blankTileImage=createImage( new MemoryImageSource( tileWidth,tileHeight,pixels,0,tileWidth ));
        // Reuses index 0 of the check arrays for the blank image.
        loadedHeights[0]=-1;
        loadedWidths[0]=-1;
        while (loadedWidths[0]<0 || loadedHeights[0]<0)
        {
            loadedWidths[0]=blankTileImage.getWidth(this);
            loadedHeights[0]=blankTileImage.getHeight(this);
        }

        // Records the grid that was built so later calls with the same size return early.
        lastRows = rows;
        lastCols = cols;
    }

    /**
     * Animates every tile from its current slot to its home slot, then sets tileOrder back to
     * solved; the Solve button uses it.
     */
    public final void animateReset() {
        int total = rows * cols;
        Graphics g = getGraphics();
        lastMoveDir=-1;
        animating=true;
        animToTile = -1;
        animFromTile = -1;

        //make tileSlots =be the order we want to use, then succesively re-sort into tileOrder
        for (int t=0;t<total;t++)
            tileSlots[t]=tileOrder[t];

        // tileSlots[t] now holds the tile at slot t, which is also that tile's home slot, so paint
        // slides each tile home. With tileOrder [1,0,2,3] in a 2x2 grid, slots 0 and 1 trade
        // places.
        slideOffset=5;

        // Plays animFrames frames on the calling thread; tileOrder changes only after the last
        // frame, because paint uses it to pick each moving tile's image.
        for (int frame=1;frame<=animFrames;frame++) {
            animStep = frame;
            paint(g);
            try {
                Thread.sleep(delay);
            }  catch (Exception e) {}
        }

        for (int t=0;t<total;t++)
            tileOrder[t]=t;

        animStep=0;
        animating=false;
    }

    /**
     * Shuffles by making dim*4 random moves of the blank, each a legal slide, then animates every
     * tile to its new slot. The result can always be reached from the previous order by legal
     * moves.
     */
    public final void scramble() {
        int dim = rows * cols;

        Graphics g = getGraphics();
        animating=true;
        animFromTile=-1;
        animToTile=-1;

        int[] order = new int[dim];
        int blankSlot=0;
        // Finds the blank, tile dim-1, in the current order.
        for (int i=0;i<dim;i++) {
            order[i] = tileOrder[i];
            if (tileOrder[i]==dim-1)
                blankSlot=i;
        }

        int dir = 0; //left, up, down, right
        int swap1, swap2;
        int[] openDirs = new int[4];

        // A 4x4 board gets 64 moves.
        for (int i=0;i<dim*4;i++) { //factor to adjust how many swaps per tile on average
            int blankX = blankSlot%cols;
            int blankY = blankSlot/cols;
            for (int k=0;k<4;k++)
                openDirs[k]=1;
            // lastMoveDir holds the reverse of the previous move, so the blank never steps
            // straight back.
            if (lastMoveDir>-1) //last dir is taken
                openDirs[lastMoveDir]=0;

            if (blankX-1 < 0) //left is taken
                openDirs[0]=0;
            if (blankX+1 >= cols) //right is taken
                openDirs[3]=0;
            if (blankY-1 < 0) //up is taken
                openDirs[1]=0;
            if (blankY+1 >= rows) //dn is taken
                openDirs[2]=0;

            // Picks a random starting direction and steps round to the next open one.
            dir = (int) (Math.random()*4);
            while (openDirs[dir]==0)
                dir=(dir+1)%4;

            switch (dir) {
                case 0: //slide left piece in -> blank tile out
                    swap2 = blankY*cols + (blankX-1);
                    break;
                case 1: //slide up piece in -> blank tile out
                    swap2 = (blankY-1)*cols + blankX;
                    break;
                case 2: //slide down piece in -> blank tile out
                    swap2 = (blankY+1)*cols + blankX;
                    break;

                case 3: //slide right piece in -> blank tile out
                    swap2 = (blankY)*cols + (blankX+1);
                    break;
                default: //we should never get here -- all preconditions covered
                    swap2 = 0;
            }

            //that's the swap
            swap1=order[blankSlot];
            order[blankSlot] = order[swap2];
            order[swap2] = swap1;
            blankSlot = swap2;
            // 3-dir maps left (0) to right (3) and up (1) to down (2).
            lastMoveDir=3-dir;
        }

        // For each slot i, tileSlots[i] becomes the slot in the new order that holds the same
        // tile, which gives paint the end point of each tile's slide.
        for (int i=0;i<dim;i++)
            for (int k=0;k<dim;k++) {
                if (order[k] == tileOrder[i]) {
                    tileSlots[i]=k;
                    break;
                }
            }

        slideOffset=5;

        for (int frame=1;frame<=animFrames;frame++) {
            animStep = frame;
            paint(g);
            try {
                Thread.sleep(delay);
            }  catch (Exception e) {}
        }

        // Commits the new order only after the animation, since paint draws each moving tile from
        // tileOrder.
        for (int i=0;i<dim;i++)
            tileOrder[i]=order[i];

        animStep=0;
        animating=false;
    }

    /**
     * Copies the whole photo into photoPixels as one ARGB int per pixel, row by row, with a scan
     * width of imageWidth.
     */
    private void grabPixels() {
        PixelGrabber grabber = new PixelGrabber(photoImage, 0,0, imageWidth, imageHeight, photoPixels, 0, imageWidth);
        try
        {
            grabber.grabPixels();
        }
        catch (InterruptedException e) {}
    }

    public final void paint(Graphics g) {
        int x=0,y=0;
        int dim = rows*cols;

        //make sure backgraphics isn't null, and that any images used have been downloaded
        if (backGraphics==null) {
            backBuffer = createImage(width,height);
            backGraphics = backBuffer.getGraphics();
        }

        // Nothing is drawn until run has loaded the images and built the tiles, since tileImages
        // and tileOrder do not exist before that.
        if (!imagesLoaded) return;

        //put up the nag screen
        if (nagCountdown>0) {
            backGraphics.setColor(Color.blue);
            backGraphics.fillRect(0,0,width,height);
            backGraphics.setColor(Color.white);
            String[] msg = new String[] {"\"SlidingPuzzle\"", "by", "www.vendor.example", "Click to register: " + nagCountdown};
            int y2=(height/2)-30;
            for (int i=0;i<4;i++) {
                if (i==0) backGraphics.setFont(new Font("Helvetica",Font.BOLD,14));
                else backGraphics.setFont(new Font("Helvetica",Font.BOLD,11));
                // Each line is centered; the first is 14-point, the others 11-point, and the line
                // after the third entry draws in yellow.
                backGraphics.drawString(msg[i],(width-backGraphics.getFontMetrics().stringWidth(msg[i]))/2, y2);
                if (i==0) y2+=16;
                else if (i==2) {
                    backGraphics.setColor(Color.yellow);
                    y2+=20;
                }
                else y2+=13;
            }
            g.drawImage(backBuffer,0,0,this);
            return;
        }

        //fill in the background picture
        if (bgImage==null) {
            backGraphics.setColor(panelBgColor);
            backGraphics.fillRect(0,0,width,height);
        }
        else  {
            // Repeats the background image across the panel at its own width and height.
            for (y=0;y<height-1;y+=bgImage.getHeight(this)) {
                for (x=0;x<width-1;x+=bgImage.getWidth(this)) {
                    backGraphics.drawImage(bgImage,x,y,this);
                }
            }


        }

        if (titleImage!=null)
            backGraphics.drawImage(titleImage,titleX,titleY,this);

        //draw all the tiles if they're not being dragged or animated
        for (int i=0;i<dim;i++) {
            // The blank tile is never drawn, and slots being dragged or slid are drawn later, on
            // top.
            if (tileOrder[i]==(dim-1) || i==dragTile || i==animFromTile || i==animToTile) continue;

            if (animating) {
                x = i%cols;
                y = i/cols;
                int startX = boardX+x*tileWidth;
                int startY = boardY+y*tileHeight;
                int endX = boardX +(tileSlots[i]%cols)*tileWidth;
                int endY = boardY +(tileSlots[i]/cols)*tileHeight;
                // A linear step: a tile moving from x 0 to 100 over 10 frames sits at 30 on frame
                // 3.
                int curX = startX + (animStep*(endX-startX))/animFrames;
                int curY = startY + (animStep*(endY-startY))/animFrames;

                // The shadow sits slideOffset below and right, the tile slideOffset above and
                // left, so a moving tile looks lifted.
                backGraphics.drawImage(blankTileImage,curX+slideOffset,curY+slideOffset,this);
                backGraphics.drawImage(tileImages[tileOrder[i]],curX-slideOffset,curY-slideOffset,this);

                // Tile borders show only during play, so a won or lost board shows the bare
                // picture.
                if (gameState==0) {
                    backGraphics.setColor(darkColor);
                    backGraphics.drawRect(curX-slideOffset,curY-slideOffset,tileWidth-1,tileHeight-1);
                }
            }
            else {
                x = boardX+(i%cols)*tileWidth;
                y = boardY+(i/cols)*tileHeight;
                backGraphics.drawImage(tileImages[tileOrder[i]],x,y,this);

                if (gameState==0) {
                    if (i==hoverTile)
                        backGraphics.setColor(hoverColor);
                    else
                        backGraphics.setColor(darkColor);
                    backGraphics.drawRect(x,y,tileWidth-1,tileHeight-1);
                }
            }
        }

        backGraphics.setColor(panelFgColor);
        // Frame around the board with a 5-pixel margin on each side.
        backGraphics.drawRoundRect(boardX-5,boardY-5,imageWidth+9,imageHeight+9,12,12);

        //drag the tile if we're dragging
        if (dragTile>-1) {
            backGraphics.setColor(darkColor);
            backGraphics.drawImage(blankTileImage,dragX+10,dragY+10,this);
            backGraphics.drawImage(tileImages[tileOrder[dragTile]],dragX,dragY,this);
            if (gameState==0) {
                backGraphics.setColor(darkColor);
                backGraphics.drawRect(dragX+1,dragY+1,tileWidth-2,tileHeight-2);
                backGraphics.setColor(lightColor);
                backGraphics.drawRect(dragX,dragY,tileWidth-1,tileHeight-1);
            }
        }
        else if (animFromTile>-1) {
            //two animations: the animFromTile, and whatever was in animToTile
            //if it's not the blank tile!
            for (int i=0; i<2;i++) {
                // One slot of the pair holds the blank and is skipped; the other slides toward the
                // opposite slot, so a single move draws one tile here.
                if (i==0 && tileOrder[animFromTile]!=(dim-1)) {
                    x = animFromTile%cols;
                    y = animFromTile/cols;
                    int startX = boardX+x*tileWidth;
                    int startY = boardY+y*tileHeight;
                    int endX = boardX +(animToTile%cols)*tileWidth;
                    int endY = boardY +(animToTile/cols)*tileHeight;
                    int curX = startX + (animStep*(endX-startX))/animFrames;
                    int curY = startY + (animStep*(endY-startY))/animFrames;

                    backGraphics.drawImage(blankTileImage,curX+slideOffset,curY+slideOffset,this);
                    backGraphics.drawImage(tileImages[tileOrder[animFromTile]],curX-slideOffset,curY-slideOffset,this);
                    backGraphics.setColor(darkColor);
                    backGraphics.drawRect(curX-slideOffset,curY-slideOffset,tileWidth-1,tileHeight-1);
                }
                else if (i==1 && tileOrder[animToTile]!=(dim-1)) {
                    x = animToTile%cols;
                    y = animToTile/cols;
                    int startX = boardX+x*tileWidth;
                    int startY = boardY+y*tileHeight;
                    int endX = boardX +(animFromTile%cols)*tileWidth;
                    int endY = boardY +(animFromTile/cols)*tileHeight;
                    int curX = startX + (animStep*(endX-startX))/animFrames;
                    int curY = startY + (animStep*(endY-startY))/animFrames;

                    backGraphics.drawImage(blankTileImage,curX+slideOffset,curY+slideOffset,this);
                    backGraphics.drawImage(tileImages[tileOrder[animToTile]],curX-slideOffset,curY-slideOffset,this);
                    backGraphics.setColor(darkColor);
                    backGraphics.drawRect(curX-slideOffset,curY-slideOffset,tileWidth-1,tileHeight-1);
                }

            }
        }

        //draw the move counter
        if (mouseX>-1 && mouseY>-1) {
            // Counters show only while the pointer is over the applet; mouseExit resets mouseX and
            // mouseY to -1.
            backGraphics.setFont(new Font("Helvetica",Font.BOLD,11));
            String moves = movesLabel+" "+ moveCount;
            //outline
            backGraphics.setColor(Color.black);
            int mX = boardX+5;
            int mY = boardY+24;
            // Four black copies, each offset by one pixel, make an outline around the white text.
            backGraphics.drawString(moves,mX,mY-13);
            backGraphics.drawString(moves,mX,mY-11);
            backGraphics.drawString(moves,mX-1,mY-12);
            backGraphics.drawString(moves,mX+1,mY-12);

            backGraphics.setColor(Color.white);
            backGraphics.drawString(moves,mX,mY-12);

            moves = bestLabel+" "+bestMoves;
            // An empty string hides the best line until a game has been won.
            if (bestMoves>=9999) moves = "";
            backGraphics.setColor(Color.black);
            backGraphics.drawString(moves,mX,mY-1);
            backGraphics.drawString(moves,mX,mY+1);
            backGraphics.drawString(moves,mX-1,mY);
            backGraphics.drawString(moves,mX+1,mY);

            backGraphics.setColor(Color.white);
            backGraphics.drawString(moves,mX,mY);
        }

        //draw the buttons, highlight when hoveredButton
        backGraphics.setColor(buttonFgColor);
        backGraphics.setFont(new Font("Helvetica",Font.BOLD,11));
        // The Solve button is drawn, and hit-tested in mouseMove, only when hasSolveButton is set.
        for (int i=0;i<(1+ (hasSolveButton?1:0));i++) {
            backGraphics.setColor(buttonBgColor);
            backGraphics.fillRoundRect(buttonRects[i].x,buttonRects[i].y,buttonRects[i].width,buttonRects[i].height,10,10);
            if (i == hoveredButton)
                backGraphics.setColor(Color.red);
            else // Draw border:
                backGraphics.setColor(buttonFgColor);
            backGraphics.drawRoundRect(buttonRects[i].x,buttonRects[i].y,buttonRects[i].width,buttonRects[i].height,10,10);

            // Centers the label horizontally and places the baseline 5 pixels below the button's
            // middle.
            backGraphics.drawString(buttonLabels[i],buttonRects[i].x+(buttonRects[i].width-backGraphics.getFontMetrics().stringWidth(buttonLabels[i]))/2, buttonRects[i].y+buttonRects[i].height/2+5);
        }

        //draw the timer
        backGraphics.setColor(panelFgColor);
        backGraphics.setFont(new Font("Helvetica",Font.BOLD,12));
        backGraphics.drawString(timeText,timerX,timerY);

        //draw end game crap
        if (gameState>0) {
            // Stops the clock on every frame while the game is over. bestMoves only ever shrinks,
            // so running this on every frame keeps the lowest winning count.
            startMillis=0;
            if (gameState==1) { //save the best result
                if (moveCount<bestMoves)
                    bestMoves=moveCount;
            }

            backGraphics.setFont(new Font("Helvetica",Font.BOLD,20));
            String s = winLabel;
            if (gameState==2) s=loseLabel;
            // Centered over the board width, just below its middle.
            int mX = boardX +(imageWidth-backGraphics.getFontMetrics().stringWidth(s))/2;
            int mY = boardY +imageHeight/2+5;

            backGraphics.setColor(Color.black);
            backGraphics.drawString(s,mX,mY-1);
            backGraphics.drawString(s,mX,mY+1);
            backGraphics.drawString(s,mX-1,mY);
            backGraphics.drawString(s,mX+1,mY);

            backGraphics.setColor(Color.white);
            backGraphics.drawString(s,mX,mY);
        }


        // Bottom-right line shown only for an unregistered copy while the pointer is inside.
        if (!registered && mouseInside) {
            backGraphics.setFont(new Font("Helvetica",Font.BOLD,11));
            String reg = "SlidingPuzzle (C) vendor.example 2006";
            int regX =width - backGraphics.getFontMetrics().stringWidth(reg) - 4;
            int regY =height - 5;

            backGraphics.setColor(Color.blue);
            backGraphics.drawString(reg,regX,regY-1);
            backGraphics.drawString(reg,regX,regY+1);
            backGraphics.drawString(reg,regX-1,regY);
            backGraphics.drawString(reg,regX+1,regY);

            backGraphics.setColor(Color.cyan);
            backGraphics.drawString(reg,regX,regY);
        }

        g.drawImage(backBuffer,0,0,this);
    }

    /**
     * Plays the move sound from its start and slides the tiles in animFromTile and animToTile over
     * 15 frames with no shadow offset. The caller's animFrames is restored afterwards, but
     * slideOffset stays 0.
     */
    public final void playMoveAnimation() {
        moveSound.stop();
        moveSound.play();

        int savedFrames = animFrames;
        Graphics g = getGraphics();

        slideOffset=0;
        animFrames=15;

        //animate the swap
        for (int frame=1;frame<=animFrames;frame++) {
            animStep = frame;
            paint(g);
            try {
                Thread.sleep(delay);
            }  catch (Exception e) {}
        }
        // Both slots are cleared here, and the caller swaps tileOrder right after this returns.
        animToTile = -1;
        animFromTile = -1;
        animStep=0;

        animFrames=savedFrames;
    }

    /**
     * Moves the clicked tile into an adjacent blank, animating it first, then acts on the button
     * found by mouseMove. pressMoveCount records the count before this click so mouseUp can tell
     * whether it changed.
     */
    public final boolean mouseDown(Event e, int x, int y) {
        int found = 0;
        int dim = rows*cols;
        pressMoveCount=moveCount;

        // While the registration notice shows, a click only opens the registration page and marks
        // the notice as shown.
        if (nagCountdown>0) {
            try {
                URL u = new URL(getDocumentBase(), "http://www.vendor.example/cgi-bin/unregistered.cgi?p=SlidingPuzzle");
                getAppletContext().showDocument(u,"_blank");
            } catch(Exception exc) { exc.printStackTrace(); }
            nagShown=true;
            return true;
        }

        int tileLeft=0,tileTop=0;
        int tile=-1;
        // Finds the slot under the pointer; a click outside the board leaves tile at -1 and skips
        // every move test.
        for (int i=0;i<dim;i++) {
            tileLeft=boardX+(i%cols)*tileWidth;
            tileTop=boardY+(i/cols)*tileHeight;
            if (x>=tileLeft && x<tileLeft+tileWidth) {
                if (y>=tileTop && y<tileTop+tileHeight) {
                    tile = i;
                    break;
                }
            }
        }

        // Tests the left, right, upper and lower neighbors in that order, and found stops later
        // tests once one tile has moved. The edge checks stop wrapping: slot 4 in a 4-wide grid
        // has no left neighbor.
        for (int i=0;i<4;i++) { //loop through four possible moves
            if (i==0 && tile>-1 && tile%cols!=0) {
                if (tileOrder[tile-1]==dim-1) { //left neighbor
                    animFromTile = tile;
                    animToTile = tile-1;
                    // Animates before swapping, because paint takes the sliding tile's image from
                    // tileOrder[animFromTile].
                    playMoveAnimation();

                    tileOrder[tile-1] = tileOrder[tile];
                    tileOrder[tile]=dim-1;
                    found=1;
                }
            }
            else if (i==1 && tile>-1 && tile%cols!=cols-1 && found==0)  { //right neighbor
                if (tileOrder[tile+1]==dim-1) {
                    animFromTile = tile;
                    animToTile = tile+1;
                    playMoveAnimation();

                    tileOrder[tile+1] = tileOrder[tile];
                    tileOrder[tile]=dim-1;
                    found=1;
                }
            }
            else if (i==2 && tile>-1 && tile/cols>=1 && found==0)  { //upper neighbor
                if (tileOrder[tile-cols]==dim-1) {
                    animFromTile = tile;
                    animToTile = tile-cols;
                    playMoveAnimation();

                    tileOrder[tile-cols] = tileOrder[tile];
                    tileOrder[tile]=dim-1;
                    found=1;
                }
            }
            else if (i==3 && tile>-1 && tile/cols<rows-1 && found==0)  { //lower neighbor
                if (tileOrder[tile+cols]==dim-1) {
                    animFromTile = tile;
                    animToTile = tile+cols;
                    playMoveAnimation();

                    tileOrder[tile+cols] = tileOrder[tile];
                    tileOrder[tile]=dim-1;
                    found=1;
                }
            }
        }

        // A click that slides a tile adds exactly one move.
        if (found!=0)
            moveCount++;

        //check buttons
        if (hoveredButton == 0) { //new
            // Clearing hoveredButton first stops a second click from acting again before the
            // pointer moves.
            hoveredButton = -1;

            // New keeps the grid, zeroes the count, shuffles and starts the clock from now.
            buildTiles();
            moveCount=0;
            gameState = 0;
            scramble();

            startMillis = System.currentTimeMillis();
        }
        else if (hoveredButton==1) { //solve
            hoveredButton=-1;
            // Solve stops the clock and animates to the solved order; the count resets after the
            // animation.
            startMillis=0;
            animateReset();
            moveCount=0;
            gameState=0;
        }

        repaint();
        return true;
    }

    public final boolean mouseEnter(Event e, int x, int y) {
        mouseInside=true;
        // The status bar text depends on registration.
        if (registered)
            showStatus("");
        else
            showStatus("SlidingPuzzle (C) vendor.example 2006");
        repaint();
        return true;
    }

    public final boolean mouseExit(Event e, int x, int y) {
        mouseInside=false;
        if (!registered)
            showStatus("SlidingPuzzle (C) vendor.example 200");
        else
            showStatus("");
        repaint();
        // Leaving clears the pointer, hover, button and drag state, which also hides the counters.
        mouseX=-1; mouseY=-1;
        hoverTile=-1;
        hoveredButton=-1;
        dragTile=-1;
        return true;
    }

    /**
     * Drops a dragged tile into the nearest slot, then checks the move limit and the win
     * condition.
     */
    public final boolean mouseUp(Event e, int x, int y) {
        int dim = rows*cols;

        if (dragTile>-1) {
            int centerX = dragX+ tileWidth/2;
            int centerY = dragY+ tileHeight/2;
            int targetTile = -1;
            // Starts at the squared tile diagonal, so only slot centers closer than one diagonal
            // can be chosen; otherwise targetTile stays dragTile and the swap below changes
            // nothing.
            int minDist = tileWidth*tileWidth + tileHeight*tileHeight;

            int slotCenterX,slotCenterY,dist;
            targetTile=dragTile;
            for (int i=0;i<dim;i++) {
                slotCenterX=boardX+ (i%cols)*tileWidth + tileWidth/2;
                slotCenterY=boardY+ (i/cols)*tileHeight + tileHeight /2;
                // Squared distances avoid a square root: with 100x100 tiles, a center 30 right and
                // 40 down from a slot's center gives 2500.
                dist = (centerX-slotCenterX)*(centerX-slotCenterX) + (centerY-slotCenterY)*(centerY-slotCenterY);
                if (dist < minDist) {
                    minDist = dist;
                    targetTile = i;
                }
            }
            if (dragTile!=targetTile)
                moveCount++;
            // Swaps whatever tiles the two slots hold.
            int temp = tileOrder[dragTile];
            tileOrder[dragTile]=tileOrder[targetTile];
            tileOrder[targetTile]=temp;

            dragTile=-1;
        }

        mouseInside=true;

        // Going over the limit ends the game as lost and returns before the win check and repaint;
        // the run loop shows the result on its next frame.
        if (moveCount >maxMoves) { //exceeded moves
            startMillis=0;
            gameState=2;
            return true;
        }

        repaint();
        if (moveCount<=pressMoveCount) //no tile moved on this click, so it wins nothing
            return true;
        // Any slot that does not hold its own tile means play continues.
        for (int i=0;i<dim;i++)
            if (tileOrder[i]!=i)
                return true;

        //here we win
        winSound.play();
        // Stopping the clock and setting state 1 lets paint draw the win text and record
        // bestMoves.
        startMillis=0;
        gameState=1;
        return true;
    }

    /**
     * Tracks the slot and button under the pointer for paint and mouseDown.
     */
    public final boolean mouseMove(Event e, int x, int y) {
        int tileLeft=0,tileTop=0;
        int dim = rows*cols;

        hoverTile=-1;
        for (int i=0;i<dim;i++) {
            tileLeft=boardX + (i%cols)*tileWidth;
            tileTop=boardY + (i/cols)*tileHeight;
            if (x>=tileLeft && x<tileLeft+tileWidth) {
                if (y>=tileTop && y<tileTop+tileHeight) {
                    hoverTile = i;
                    break;
                }
            }
        }
        mouseX=x; mouseY=y;

        hoveredButton =-1;
        for (int i=0;i<(1+ (hasSolveButton?1:0));i++) {
            // Rectangle.inside tests whether the point lies within the button's bounds.
            if (buttonRects[i].inside(x,y)) {
                hoveredButton = i;
                break;
            }
        }
        mouseInside=true;

        // Repaints only when the pointer is over a tile or a button.
        if (hoverTile>-1 || hoveredButton>-1) repaint();

        return true;
    }

    /**
     * Blocks the calling thread until tracker id which is complete, and checkID with true also
     * starts the load. MediaTracker counts a failed or aborted load as complete, so this also
     * returns for a broken image.
     */
    private void waitForImage( int which ) {
        //poll the media tracker until the image with this id has loaded
        while ( !mediaTracker.checkID( which,true ) ) {
            try {
                Thread.sleep( 20 );
            }
            catch (Exception ex) { }
        }
    }
}

/*
 * Checks SlidingPuzzle through AppletHost. Each test opens a host with parameter overrides and
 * loads images synchronously. It then sets fields such as tile order, counters and timers
 * directly, and drives clicks, moves and paints on the event thread. The checks look at the
 * applet's fields, pixels of its back buffer, and the links and status the host recorded.
 * Behaviour that comes from the applet's own thread is started with start() and polled with
 * waitFor.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Drives SlidingPuzzle the way its host does, one test a job of ../shared/jobs.md, then the rules they rest on. */
public class SlidingPuzzleTest {
    /**
     * Expected URL of the page an unregistered copy opens, matched together with its _blank target
     * in host.shown.
     */
    static final String VENDOR = "http://www.vendor.example/cgi-bin/unregistered.cgi?p=SlidingPuzzle";

    @Rule public TemporaryFolder temp = new TemporaryFolder();
    AppletHost host;
    SlidingPuzzle p;

    void open(String... overrides) throws Exception {
        if (host != null) host.close();
        host = new AppletHost(overrides);
        p = host.applet;
    }

    @After public void close() {
        host.close();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times 20 ms apart, about ten seconds, then asserts once more so a
        // timeout fails the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(20);
        assertTrue(condition.getAsBoolean());
    }

    static boolean inOrder(int[] order) {
        // tileOrder maps slot to tile, so the board is solved when every slot holds its own index.
        for (int i = 0; i < order.length; i++) if (order[i] != i) return false;
        return true;
    }

    /** The solved board with the blank (the last tile) swapped into the given slot. */
    void arrange(int blank) {
        // With 16 slots and blank 5, slot 15 gets tile 5 and slot 5 gets tile 15, the blank;
        // arrange(15) gives the solved board.
        int dim = p.rows * p.cols;
        p.tileOrder = new int[dim];
        for (int i = 0; i < dim; i++) p.tileOrder[i] = i;
        p.tileOrder[dim - 1] = blank;
        p.tileOrder[blank] = dim - 1;
        p.moveCount = 0;
    }

    void clickButton(int i) throws Exception {
        // Clicks the centre of button i; the tests use 0 for New and 1 for Solve.
        Rectangle r = p.buttonRects[i];
        host.click(r.x + r.width / 2, r.y + r.height / 2);
    }

    @Test public void loadsThePageAndStartsScrambled() throws Exception {
        open();
        p.start();
        // start() runs the applet thread, which loads and scrambles; wait until it has finished
        // animating an unsolved board.
        waitFor(() -> p.imagesLoaded && !p.animating && !inOrder(p.tileOrder));
        assertTrue(p.imageWidth > 0);
        assertEquals(p.rows * p.cols, p.tileImages.length);
        // The sorted copy equals 0..n-1 only if each tile appears exactly once.
        int[] sorted = p.tileOrder.clone();
        java.util.Arrays.sort(sorted);
        assertTrue(inOrder(sorted));

        open("bgimage", "missing.png"); //a background that does not load leaves the panel colour
        host.load();
        host.paint();
        assertEquals(p.panelBgColor.getRGB(), ((BufferedImage) p.backBuffer).getRGB(1, 1));
    }

    @Test public void tilesAreCutFromTheirPlaceInThePhoto() throws Exception {
        BufferedImage photo = new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 4; y++)
            for (int x = 0; x < 6; x++) photo.setRGB(x, y, (x * 40) << 16 | (y * 60) << 8 | (x + y) * 20);
        File file = temp.newFile("photo.png");
        ImageIO.write(photo, "png", file);
        open("photo", file.toURI().toString(), "row", "2", "col", "3", "scramblestart", "0");
        host.load();
        for (int i = 0; i < 6; i++) {
            BufferedImage tile = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
            // drawImage returns true only when the tile is fully available, so the pixels compared
            // below are complete.
            assertTrue(tile.getGraphics().drawImage(p.tileImages[i], 0, 0, null)); //as paint() draws it
            for (int m = 0; m < 2; m++)
                for (int n = 0; n < 2; n++)
                    assertEquals("tile " + i, photo.getRGB((i % 3) * 2 + n, (i / 3) * 2 + m), tile.getRGB(n, m));
        }
    }

    @Test public void aTileBesideTheBlankSlidesAndOthersStay() throws Exception {
        open();
        host.load();
        int plays = 0;
        for (int tile : new int[] {4, 6, 1, 9}) { //left, right, above and below the blank at 5
            arrange(5);
            // After the slide this tile sits in slot 5 and the blank in the clicked slot; arrange
            // resets moveCount, while the clip's plays keep adding up.
            int moved = p.tileOrder[tile];
            host.clickTile(tile);
            assertEquals(moved, p.tileOrder[5]);
            assertEquals(15, p.tileOrder[tile]);
            assertEquals(1, p.moveCount);
            assertEquals(++plays, ((AppletHost.Clip) p.moveSound).plays);
        }
        arrange(5);
        int[] before = p.tileOrder.clone();
        // Slot 0 is diagonal to the blank, so nothing moves.
        host.clickTile(0);
        assertArrayEquals(before, p.tileOrder);
        // Slots 3 and 4 differ by one but sit in different rows, so this is not a neighbour
        // either.
        arrange(3); //the blank ends the first row, tile 4 starts the next
        before = p.tileOrder.clone();
        host.clickTile(4);
        assertArrayEquals(before, p.tileOrder);
        assertEquals(0, p.moveCount);
    }

    @Test public void newScramblesWithLegalSlidesAndStartsTheTimer() throws Exception {
        open();
        host.load();
        p.moveCount = 7;
        clickButton(0);
        assertEquals(0, p.moveCount);
        assertTrue(p.startMillis > 0);
        //legal slides keep the parity of the permutation equal to that of the blank's distance from home
        int inversions = 0, blank = 0;
        for (int i = 0; i < 16; i++) {
            if (p.tileOrder[i] == 15) blank = i;
            for (int j = i + 1; j < 16; j++) if (p.tileOrder[i] > p.tileOrder[j]) inversions++;
        }
        // 3 - column + 3 - row is the blank's distance from slot 15. A slide swaps the blank with
        // one tile, flipping both the inversion parity and that distance by one, so their sum
        // stays even, as on the solved board with 0 and 0.
        assertEquals(0, (inversions + 3 - blank % 4 + 3 - blank / 4) % 2);
    }

    @Test public void solvePutsTheTilesInOrderOnlyWhenThereIsAButton() throws Exception {
        open();
        host.load();
        // A non-zero start time shows that Solve resets the timer to 0.
        p.startMillis = System.currentTimeMillis();
        clickButton(1);
        assertTrue(inOrder(p.tileOrder));
        assertEquals(0, p.startMillis);
        assertEquals(0, p.moveCount);
        assertEquals(0, p.gameState); //solved by the button, not won
        assertEquals(0, ((AppletHost.Clip) p.winSound).plays);

        // Without the Solve button the click at its old place hovers no button and leaves the
        // board alone.
        open("solvebutton", "0");
        host.load();
        int[] before = p.tileOrder.clone();
        clickButton(1);
        assertEquals(-1, p.hoveredButton);
        assertArrayEquals(before, p.tileOrder);
    }

    @Test public void theLastSlideWinsKeepsTheBestAndOpensTheWinLink() throws Exception {
        open("winlink", "won.html|_top", "scramblestart", "0");
        host.load();
        // Blank at 14 and tile 14 in slot 15; clicking slot 15 solves the board, and the four
        // preset moves plus this slide make 5.
        arrange(14);
        p.moveCount = 4;
        host.clickTile(15);
        assertEquals(1, p.gameState);
        assertEquals(1, ((AppletHost.Clip) p.winSound).plays);
        host.paint();
        assertEquals(5, p.bestMoves);
        // The applet thread opens the win link, recorded as the page resolved against the document
        // base followed by the target after the bar.
        p.start();
        waitFor(() -> host.shown.contains(host.documentBase + "won.html _top"));
    }

    @Test public void tooManyMovesOrMinutesLose() throws Exception {
        open("loselink", "lost.html|_self", "maxtime", "1", "scramblestart", "0");
        host.load();
        arrange(5);
        // Starting at maxMoves, one more slide loses.
        p.moveCount = p.maxMoves;
        host.clickTile(4);
        assertEquals(2, p.gameState);

        p.gameState = 0;
        // Sixty-one seconds exceed the one-minute limit set by maxtime, so the thread opens the
        // lose link and resets the timer.
        p.startMillis = System.currentTimeMillis() - 61000;
        p.start();
        waitFor(() -> host.shown.contains(host.documentBase + "lost.html _self"));
        assertEquals(0, p.startMillis);
    }

    @Test public void theTimerShowsTheElapsedTime() throws Exception {
        open("scramblestart", "0");
        host.load();
        // 3600 + 120 + 5 seconds ago formats as 01:02:05, hours, minutes and seconds.
        p.startMillis = System.currentTimeMillis() - (3600 + 2 * 60 + 5) * 1000;
        p.start();
        waitFor(() -> !p.timeText.equals("00:00:00"));
        assertEquals("01:02:05", p.timeText);
    }

    @Test public void hoverOutlinesTheTileAndTheButtonUntilTheMouseLeaves() throws Exception {
        open();
        host.load();
        // Solved board, so slot 5 holds tile 5 and the blank is in the last slot.
        arrange(15);
        BufferedImage buffer = (BufferedImage) p.backBuffer;
        Rectangle r = p.buttonRects[0];
        host.move(r.x + r.width / 2, r.y + r.height / 2);
        assertEquals(0, p.hoveredButton);
        host.paint();
        // The pixel on the top edge at the button's centre column is drawn in the outline colour.
        assertEquals(Color.red.getRGB(), buffer.getRGB(r.x + r.width / 2, r.y));

        int tileX = p.boardX + p.tileWidth, tileY = p.boardY + p.tileHeight; //tile 5, in the second row and column
        host.move(tileX + p.tileWidth / 2, tileY + p.tileHeight / 2);
        assertEquals(5, p.hoverTile);
        assertEquals(-1, p.hoveredButton);
        host.paint();
        // The hovered tile's top-left corner takes the hover colour.
        assertEquals(p.hoverColor.getRGB(), buffer.getRGB(tileX, tileY));

        // Leaving the applet clears the hovered tile and sets mouseX to -1.
        host.onEventThread(() -> p.mouseExit(null, 0, 0));
        assertEquals(-1, p.hoverTile);
        assertEquals(-1, p.mouseX);
    }

    @Test public void anUnregisteredCopyShowsTheCopyrightAndTheNag() throws Exception {
        open();
        assertFalse(p.registered);
        host.onEventThread(() -> p.mouseEnter(null, 0, 0));
        assertEquals("SlidingPuzzle (C) vendor.example 2006", host.status);
        host.load();
        arrange(5);
        int[] before = p.tileOrder.clone();
        // With the countdown preset, the click beside the blank records the vendor page in a new
        // window and moves no tile.
        p.nagCountdown = 5;
        host.clickTile(4);
        assertTrue(host.shown.contains(VENDOR + " _blank"));
        assertArrayEquals(before, p.tileOrder);

        open("regcode", "SLIDINGPUZZLESLIDING"); //a wrong serial of 20 characters: the key itself, transcoded to zeros
        assertFalse(p.registered);
    }
}

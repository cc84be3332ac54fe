/*
 * Exercises the application's puzzle helpers on small XML boards. Progress is the share of player
 * cells matching the solution. Boards are built from SAX-parsed data and save documents and map
 * cells to grid positions by the placement table. Thumbnails are checked pixel by pixel for size,
 * marks, grid lines and border. Source rows list cells in cell order, and placement rows give the
 * cell shown at each grid position.
 */
package com.valvodex.tictaclogic;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.valvodex.tictaclogic.format.TtlFormatData;
import com.valvodex.tictaclogic.format.TtlFormatSave;
import com.valvodex.tictaclogic.model.TtlModelBoard;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

@RunWith(RobolectricTestRunner.class)
public class TicTacLogicApplicationTest {

	// 4 player cells; placement puts cell 0 at row 1, column 0
	static final String DATA = "<puzzle width=\"4\" height=\"2\"><source><row>-1 2 1 -2</row><row>-2 1 2 -1</row></source>"
			+ "<placement><row>4 5 6 7</row><row>0 1 2 3</row></placement></puzzle>";
	// cell 6 is wrong
	static final String PART_SAVE = "<save solved=\"false\"><source><row>-1 2 1 -2</row><row>-2 1 1 -1</row></source></save>";

	/**
	 * Robolectric creates the application from the manifest, so the cast reaches the app's own
	 * helper methods.
	 */
	private final Tic_Tac_LogicApplication app = (Tic_Tac_LogicApplication) RuntimeEnvironment.getApplication();

	@Test
	public void progressIsShareOfCorrectPlayerCells() {
		// Of the 4 player cells, only cell 6 differs from the solution (1 against 2), so 3 of 4
		// match, giving 0.75; fixing it gives 1, and an unparsable save gives 0.
		assertEquals(0.75f, app.calculatePuzzleProgress(DATA, PART_SAVE), 1e-6);
		assertEquals(1f, app.calculatePuzzleProgress(DATA, PART_SAVE.replace("1 1 -1", "1 2 -1")), 1e-6);
		assertEquals(0f, app.calculatePuzzleProgress(DATA, "<save"), 0);
	}

	@Test
	public void boardShowsSolutionSaveOrGivensWherePlacementPutsThem() throws Exception {
		// A solved save shows the solution, so cell 6 reads 2 even though no save rows are given.
		assertEquals(2, board("<save solved=\"true\"/>").getCellCurrent(6).intValue());
		TtlModelBoard board = board(PART_SAVE);
		assertEquals(1, board.getCellCurrent(6).intValue());
		// 4 givens plus the 3 correct player cells give 7.
		assertEquals(7, board.calculateSolvedCellsCount());
		board = board("<save/>");
		assertEquals(-1, board.getCellCurrent(0).intValue());
		assertEquals(TtlModelBoard.TTL_CELL_EMPTY, board.getCellCurrent(1).intValue());
		assertEquals(1, board.getCellPosition(0).getRow());
		// Cell 7 is last in placement row 0, so it lands in column 3.
		assertEquals(3, board.getCellPosition(7).getCol());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void thumbnailsShowMarksGridAndBorder() {
		// 8 x 6 cells of 11 px: an O given at cell 0, an X given at cell 1, the rest blank
		StringBuilder placement = new StringBuilder();
		// Writes the cells 0 to 47 in order, eight to a row, so cell n sits at row n / 8 and
		// column n % 8.
		for (int cell = 0; cell < 48; cell++) placement.append(cell % 8 == 0 ? "<row>" : " ").append(cell).append(cell % 8 == 7 ? "</row>" : "");
		Bitmap[] images = app.generatePuzzleThumbnails("<puzzle width=\"8\" height=\"6\"><source>-1 -2 " + "1 ".repeat(46)
				+ "</source><placement>" + placement + "</placement></puzzle>", "<save/>");
		Bitmap small = images[0];
		// 8 cells of 11 px give 88 px wide, and 6 rows give 66 px high.
		assertEquals(88, small.getWidth());
		assertEquals(66, small.getHeight());
		assertNotNull(images[1]);
		assertTrue("purple O", cellHas(small, 0, 2, 1));
		assertTrue("brown X", cellHas(small, 11, 0, 2));
		// (60, 38) falls inside column 5 (x 55 to 65) and row 3 (y 33 to 43), away from any line,
		// so a blank cell stays white.
		assertEquals(Color.WHITE, small.getPixel(60, 38));
		// 1 px lines fall between two pixels: the grid a lightened gray, the border black
		assertGray(small.getPixel(44, 38), 0x90, 0xe0);
		assertGray(small.getPixel(38, 65), 0, 0x90);
	}

	private static void assertGray(int pixel, int min, int max) {
		// Equal red and blue make it gray; the range is half-open, so a pixel at max fails.
		assertTrue(Integer.toHexString(pixel), Color.red(pixel) == Color.blue(pixel) && Color.red(pixel) >= min && Color.red(pixel) < max);
	}

	// whether in the top-row cell at x a pixel's channel (0 red, 1 green, 2 blue) tops the other by 40
	private static boolean cellHas(Bitmap image, int x, int channel, int other) {
		for (int i = 0; i < 121; i++) {
			// i walks the 11 x 11 cell row by row: i % 11 is the x offset, and i / 11 the y from
			// the top edge.
			int pixel = image.getPixel(x + i % 11, i / 11);
			// Channel 0 shifts by 16 to reach red, channel 2 by 0 to reach blue; one pixel with a
			// lead over 40 is enough to return true.
			if ((pixel >> (8 * (2 - channel)) & 0xff) - (pixel >> (8 * (2 - other)) & 0xff) > 40) return true;
		}
		return false;
	}

	private static TtlModelBoard board(String save) throws Exception {
		TtlModelBoard board = new TtlModelBoard();
		// The board takes both parsed handlers, so data and save are parsed separately from their
		// own XML strings.
		board.init(parse(new TtlFormatData(), DATA), parse(new TtlFormatSave(), save));
		return board;
	}

	private static <T extends DefaultHandler> T parse(T handler, String xml) throws Exception {
		// Each call makes a fresh parser, and the handler collects the parsed content, then comes
		// back for the caller to read.
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		return handler;
	}
}

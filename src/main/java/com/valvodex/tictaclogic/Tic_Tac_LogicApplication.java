/*
 * Sets up the Tic-Tac-Logic application on top of the generic application: it maps the generic
 * puzzle and settings activities to their Tic-Tac-Logic subclasses, computes a puzzle's completion
 * ratio, draws its two thumbnails from the puzzle and save XML, and installs three built-in
 * volumes from the app assets. Progress and thumbnails share the same first step: each XML string
 * is parsed with a SAX handler, TtlFormatData for the puzzle and TtlFormatSave for the save. A
 * parse failure ends either method early with a default result. The thumbnail path then builds a
 * TtlModelBoard from both parsed documents and renders it twice through drawThumbnail, once at
 * each size.
 */
package com.valvodex.tictaclogic;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.valvodex.generic.GenAppUtils;
import com.valvodex.generic.GenGraphicUtils;
import com.valvodex.generic.GenInAppPurchaseManager;
import com.valvodex.generic.GenPuzzleActivity;
import com.valvodex.generic.GenSettingsActivity;
import com.valvodex.generic.GenVolumesManager;
import com.valvodex.generic.GenericApplication;
import com.valvodex.generic.Log;
import com.valvodex.generic.model.GenModelPosition;
import com.valvodex.tictaclogic.format.TtlFormatData;
import com.valvodex.tictaclogic.format.TtlFormatSave;
import com.valvodex.tictaclogic.model.TtlModelBoard;
import com.facebook.FacebookSdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Tic_Tac_LogicApplication extends GenericApplication {

	@Override
	protected void appInitialize() {
		// 否认哪些 SDK 功能可以访问或使用 Advertising ID
		FacebookSdk.setAdvertiserIDCollectionEnabled(false);
		FacebookSdk.setLimitEventAndDataUsage(this,true);
		
        // These are registered before super.appInitialize() runs, so the mappings from generic
        // class names to Tic-Tac-Logic activity classes are already in place during that call.
        concreteClasses.put(GenPuzzleActivity.class.getName(), TtlPuzzleActivity.class);		
		concreteClasses.put(GenSettingsActivity.class.getName(), TtlSettingsActivity.class);
		
		super.appInitialize();
				
		GenInAppPurchaseManager.getSharedManager().downloadCatalog();
	}

	/**
	 * @return float range is from 0.0 to 1.0.
	 */
	@Override
	public float calculatePuzzleProgress(String puzzleXmlString, String saveXmlString) {

		// Correctly filled cells divided by all cells with a non-negative puzzle value.
		
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // Turning off external general and parameter entities keeps the parser from loading
        // content from outside the given strings; a parser that rejects either feature is still
        // used, with its defaults.
        try {
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
            // parser does not support these features
        }
        SAXParser sp;
        
		TtlFormatData puzzleXml;
		TtlFormatSave saveXml;
		      
		// One parser instance is reused for both documents, one parse after the other; any
		// exception from creating it or from parsing either string makes the progress 0.
		try {		
	        sp = spf.newSAXParser();
	        
	        InputSource is;
	        
	        is = new InputSource(new StringReader(puzzleXmlString));			
			puzzleXml = new TtlFormatData();
	        sp.parse(is, puzzleXml);
	        
	        is = new InputSource(new StringReader(saveXmlString));			
			saveXml = new TtlFormatSave();
	        sp.parse(is, saveXml);
	        	        	        

		} catch (Exception e) {
			return 0;
		}
		
		// Both lists are indexed by cell: the loop walks the save list and reads the puzzle list
		// at the same index.
		ArrayList<Integer> puzzleSource = puzzleXml.getSource();
		ArrayList<Integer> saveSource = saveXml.getSource();
				
		float totalFilledCells = 0;
		float filledCorrectlyCells = 0;
		
		// Example: puzzle values [1, -1, 2, 1] and save values [1, -1, 1, 1] give three counted
		// cells (indices 0, 2 and 3), of which indices 0 and 3 match, so the result is 2 / 3 ≈
		// 0.67.
		for (int i = 0; i < saveSource.size(); i++) {
			if (puzzleSource.get(i) >= 0) {
				if (puzzleSource.get(i).intValue() == saveSource.get(i).intValue()) {
					filledCorrectlyCells += 1;
				}
				totalFilledCells += 1;
			}			
		}
		
		// progress
		return filledCorrectlyCells / totalFilledCells;
		
	}
	
	
	
	/**
	 * Paints the board onto an already sized canvas in layers: a white background with X and O
	 * marks, then the interior grid lines, then a black border, each layer over the earlier ones.
	 * rectSize is the side of one cell in pixels, density is the display density used to pick the
	 * grid colour, and markWidth is the stroke width of the marks.
	 */
	private void drawThumbnail(Canvas canvas, TtlModelBoard board, float rectSize, float density, float markWidth){
		
		int clrLines = Color.rgb(125, 125, 125);
		int clrX = Color.rgb(61, 6, 0);
		int clrO = Color.rgb(149, 102, 224);

		canvas.drawColor(Color.WHITE);
		
        Paint oPaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG|Paint.DITHER_FLAG);
        oPaint.setColor(clrO);
        oPaint.setStyle(Paint.Style.STROKE);
        oPaint.setStrokeWidth(markWidth);
        Paint xPaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG|Paint.DITHER_FLAG);
        xPaint.setColor(clrX);
        xPaint.setStyle(Paint.Style.STROKE);
        xPaint.setStrokeWidth(markWidth);
        
        // draw cells
        {        	
		    for (int i=0; i<board.getCellsCount(); i++){
			    int cell = board.getCellCurrent(i);
			    
			    GenModelPosition pt = board.getCellPosition(i);
			    
			    PointF point = new PointF();
			    
			    // Cell centres sit half a cell in from the cell's corner: with rectSize 14.67,
			    // column 2 gives x = 2.5 × 14.67 ≈ 36.7.
			    point.x = (pt.getCol() + 0.5f) * rectSize;
			    point.y = (pt.getRow() + 0.5f) * rectSize;
			    
			    float rate = 0.3f;

			    // Only the magnitude of the cell value matters. TTL_CELL_O draws a circle and
			    // TTL_CELL_X draws an X; any other value leaves the cell blank. Both marks span 0.3 of a cell on each
			    // side of its centre.
			    if (Math.abs(cell)==TtlModelBoard.TTL_CELL_O) {
			    	// The radius is 0.3 × rectSize, so the circle's diameter covers 60% of the
			    	// cell side.
			    	canvas.drawCircle(point.x, point.y, rate*rectSize, oPaint);
			    }
			    else if (Math.abs(cell)==TtlModelBoard.TTL_CELL_X) {
	            	float mx = rate * rectSize;
	            	// The two strokes are the diagonals of a square of half-side mx centred on the
	            	// cell, one from top-left to bottom-right and one from top-right to
	            	// bottom-left.
	            	canvas.drawLine(point.x - mx, point.y -mx, point.x + mx, point.y + mx, xPaint);
	            	canvas.drawLine(point.x + mx, point.y -mx, point.x - mx, point.y + mx, xPaint);
			    }
		    }
		}
        
        
        // draw Grid
        Paint gridpaint = new Paint();
        gridpaint.setStyle(Paint.Style.STROKE);
        
        // draw grid
		{
            float scaleMax = 3f;
			// scaleTmp is density / 3 capped at 1. At density 2 it is 0.67, which takes the first
			// branch: a 1-pixel line in a colour derived from clrLines. At density 3 or above it
			// is exactly 1, so the else branch also draws 1-pixel lines, in clrLines itself.
			float scaleTmp = Math.min(1, density/scaleMax);
			if( scaleTmp < 1 ){
				gridpaint.setStrokeWidth(1);
				gridpaint.setColor( GenGraphicUtils.makeGrayColorLighter(clrLines, scaleTmp, 200) );
			}
			else{

				gridpaint.setStrokeWidth(scaleTmp);
				gridpaint.setColor(clrLines);
			}

			float y2 = canvas.getHeight();
	        // Only the interior lines are drawn, for indices 1 to count − 1, since the outer edges
	        // are covered by the border drawn afterwards; each position is truncated to a whole
	        // pixel.
	        for (int j = 1; j < board.getColsCount(); j++) {
				float x = (int)(j * rectSize);
				canvas.drawLine(x, 0, x, y2, gridpaint);
	        }
	        float x2 = canvas.getWidth();
	        for (int j = 1; j < board.getRowsCount(); j++) {
	            float y = (int)(j * rectSize);
				canvas.drawLine(0, y, x2, y, gridpaint);
	        }
		}

	    

        
        // draw border
        {
	    	// The rectangle ends at width − 1 and height − 1, so the 1-pixel stroke on the right
	    	// and bottom edges lands on the last pixel column and row inside the bitmap.
	    	Rect borderRect = new Rect(0, 0, canvas.getWidth()-1, canvas.getHeight()-1);
	    	Paint borderPaint = new Paint();
	    	borderPaint.setColor(Color.BLACK);
	    	borderPaint.setStyle(Paint.Style.STROKE);
	    	borderPaint.setStrokeWidth(1);
	    	canvas.drawRect(borderRect, borderPaint);
        }
        
	}
	
	
	
	
	
	/**
	 * Generates the small and the large thumbnail of a puzzle.
	 * First image shoud list image, second the detail one.
	 */
	@Override
	public Bitmap[] generatePuzzleThumbnails(String data, String save) {
		
		// Both slots start null, and the early return on a parse error hands this array back as it
		// is, so callers can receive null entries.
		Bitmap[] images = new Bitmap[2];
		
        SAXParserFactory spf = SAXParserFactory.newInstance();
        try {
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
            // parser does not support these features
        }
        SAXParser sp;
        
        TtlFormatData xmlData;
        TtlFormatSave xmlSave;
        
		try {		
	        sp = spf.newSAXParser();
	        
	        InputSource is;
	        
	        is = new InputSource(new StringReader(data));
	        xmlData = new TtlFormatData();
	        sp.parse(is, xmlData);

	        is = new InputSource(new StringReader(save));
			xmlSave = new TtlFormatSave();			
	        sp.parse(is, xmlSave);
	        
		} catch (Exception e) {
			return images;
		}
		
		
		// The board is built from the puzzle data and the save together; drawThumbnail then draws
		// whatever getCellCurrent reports for each cell.
		TtlModelBoard board = new TtlModelBoard();
		board.init(xmlData, xmlSave);
		
		
        // Compute the size of a square of the puzzle.
		
	    DisplayMetrics displayMetrics = GenAppUtils.getDisplayMetrics();

	    float pixelDensity = displayMetrics.density;


	    {	// create small image
	    
	    	// Worked example for a board with 6 columns and 4 rows at density 2: thumbnailSize =
	    	// 88 and rectSize = 88 / 6 ≈ 14.67. w = 88 because the board is at least as wide as it
	    	// is tall, and h = (int)(4 × 14.67) = 58.
	    	int thumbnailSize = (int) (44 * pixelDensity);
	    	float rectSize = ((float)thumbnailSize) / Math.max(board.getColsCount(), board.getRowsCount());
	        // width and height
	        int w = board.getColsCount() >= board.getRowsCount() ? thumbnailSize : (int) (board.getColsCount() * rectSize);
	        int h = board.getColsCount() <= board.getRowsCount() ? thumbnailSize : (int) (board.getRowsCount() * rectSize);
	        // correct proportion
	        w += (thumbnailSize-w)%2;
	        h += (thumbnailSize-h)%2;
	        
	        Bitmap bitmap = Bitmap.createBitmap(displayMetrics, w, h, Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(bitmap);
	        
	        // The mark width shrinks as the larger board side grows and scales with the bitmap's
	        // long side relative to 44. In the 6 × 4 example, signSize = 4 / 6 ≈ 0.67 and the
	        // correction is 88 / 44 = 2, so marks are about 1.33 pixels wide.
	        float signSize = 4.0f / Math.max(board.getColsCount(), board.getRowsCount());
	        float thumbnailSizeCorrection = (float) Math.max(w, h) / 44;
	        
			drawThumbnail(canvas, board,rectSize,pixelDensity, signSize*thumbnailSizeCorrection);
			
			images[0] = bitmap;
	    }
	    
	    
	    {	// create large image
	    	
	    	// The steps match the small image, but the base size comes from
	    	// getPuzzleLargeThumbnailSize() instead of 44, and the mark factor is 7 instead of 4.
	    	int thumbnailSize = (int) (GenGraphicUtils.getPuzzleLargeThumbnailSize() * pixelDensity);
	    	float rectSize = ((float)thumbnailSize) / Math.max(board.getColsCount(), board.getRowsCount());
	        // width and height
	        int w = board.getColsCount() >= board.getRowsCount() ? thumbnailSize : (int) (board.getColsCount() * rectSize);
	        int h = board.getColsCount() <= board.getRowsCount() ? thumbnailSize : (int) (board.getRowsCount() * rectSize);

	        // correct proportion
	        w += (thumbnailSize-w)%2;
	        h += (thumbnailSize-h)%2;
	        
	        // create image
	        Bitmap bitmap = Bitmap.createBitmap(displayMetrics, w, h, Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(bitmap);

   
	        float signSize = 7.0f / Math.max(board.getColsCount(), board.getRowsCount());
	        float thumbnailSizeCorrection = (float) Math.max(w, h) / GenGraphicUtils.getPuzzleLargeThumbnailSize();
	        
	        drawThumbnail(canvas, board, rectSize, pixelDensity, signSize*thumbnailSizeCorrection);
	        
			images[1] = bitmap;
			
	    }
	    
	    
        
		return images;
	}
	

	/**
	 * Installs the three bundled volumes from the assets; each block repeats the same steps, with
	 * only the id, name string and asset file names changing. A stored volume with at least one
	 * puzzle and a non-null first puzzle is left alone. Otherwise the volume is created if absent
	 * and then refilled: name, announced count, thumbnails, puzzles parsed from XML, purchased
	 * flag and progress, and finally it is written back to the family.
	 */
	@Override
	protected void builtinVolumes() throws ParserConfigurationException, IOException, SAXException, XPathExpressionException {
		Log.d("PARSING builtinVolumes");
		
		AssetManager assets = getAssets();
		
		{	// first volume

			// Lowercasing with Locale.ROOT gives the same id whatever the device locale, so
			// lookups by id don't depend on the user's language settings.
			String volumeId = "com.valvodex.TicTacLogic.Vol.1".toLowerCase(Locale.ROOT);
			
			// check current state of volume
			GenVolumesManager.Volume volume = GenVolumesManager.getSharedManager().getFamily().getVolumeWithId(volumeId);
			
			// skip if instaled and have puzzles
			boolean skip = volume != null && volume.getPuzzlesCount() != 0; 
			
			// have to recover?
			if (skip && volume.getPuzzleAtIndex(0) == null) skip = false;
			
			// A stored volume whose first puzzle comes back null is treated like a missing one and
			// rebuilt, reusing the existing Volume object.
			if (!skip) {
				
				// if not exists, create new
				if (volume == null) volume = GenVolumesManager.getSharedManager().newVolume(volumeId);
				
				volume.setName(getResources().getString(R.string.TtlInternalVolumeName1).replace(" - ", "\n"));
				// The announced count is fixed at 40, independent of how many puzzles the XML
				// actually holds.
				volume.setInfoPuzzlesCount(40);
				// set images
				try (InputStream small = assets.open("volumes/images/thumbnail_library_01.png");
						InputStream large = assets.open("volumes/images/thumbnail_puzzles_01.png")) {
					// Both image streams are closed by try-with-resources. An IOException from
					// opening them leaves the method through its throws clause before any puzzle
					// data is read.
					volume.setSmallThumbnail(BitmapFactory.decodeStream(small));
					volume.setLargeThumbnail(BitmapFactory.decodeStream(large));
				}
				// set volume data
				InputStream is = assets.open("volumes/Tic-Tac-Logic_Vol1.xml");
				// parse puzzles in volume data
				try {
					// Progress is computed only after parsing, so it covers the data just read,
					// and updateVolume comes last to store the result. An exception in any of
					// these steps is printed and swallowed, so setIsPurchased and updateVolume are
					// skipped while the remaining volumes are still processed.
					GenInAppPurchaseManager.volumeParser(is, volume);
					volume.setIsPurchased(true);
					Log.d("Vol1 calculateProgress start");
					volume.calculateProgress();
					Log.d("Vol1 calculateProgress end");
					GenVolumesManager.getSharedManager().getFamily().updateVolume(volume);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The data stream, opened outside the try, is closed here whether or not
					// parsing succeeded.
					is.close();
				}
				
			}
			
			// This is logged both when the volume was rebuilt and when it was skipped.
			Log.i("volume %s with %d puzzles, total volumes = %d", volume.getVolumeId(), volume.getPuzzles().size(), GenVolumesManager.getSharedManager().getFamily().getVolumes().size());
			
		}
				
		
		
		{	// second volume

			// These are the same steps as for the first volume, with the second volume's id, name
			// string and asset files.
			String volumeId = "com.valvodex.TicTacLogic.Vol.2".toLowerCase(Locale.ROOT);
			
			// check current state of volume
			GenVolumesManager.Volume volume = GenVolumesManager.getSharedManager().getFamily().getVolumeWithId(volumeId);
			
			// skip if instaled and have puzzles
			boolean skip = volume != null && volume.getPuzzlesCount() != 0; 
			
			// have to recover?
			if (skip && volume.getPuzzleAtIndex(0) == null) skip = false;
			
			if (!skip) {
								
				// if not exists, create new
				if (volume == null) volume = GenVolumesManager.getSharedManager().newVolume(volumeId);
				
				volume.setName(getResources().getString(R.string.TtlInternalVolumeName2).replace(" - ", "\n"));
				volume.setInfoPuzzlesCount(40);
				// set images
				try (InputStream small = assets.open("volumes/images/thumbnail_library_02.png");
						InputStream large = assets.open("volumes/images/thumbnail_puzzles_02.png")) {
					volume.setSmallThumbnail(BitmapFactory.decodeStream(small));
					volume.setLargeThumbnail(BitmapFactory.decodeStream(large));
				}
				// set volume data
				InputStream is = assets.open("volumes/Tic-Tac-Logic_Vol2.xml");
				// parse puzzles in volume data
				try {
					GenInAppPurchaseManager.volumeParser(is, volume);
					volume.setIsPurchased(true);
					Log.d("Vol2 calculateProgress start");
					volume.calculateProgress();
					Log.d("Vol2 calculateProgress end");
					GenVolumesManager.getSharedManager().getFamily().updateVolume(volume);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					is.close();
				}
			}
			
			Log.i("volume %s with %d puzzles, total volumes = %d", volume.getVolumeId(), volume.getPuzzles().size(), GenVolumesManager.getSharedManager().getFamily().getVolumes().size());
		}
		
		
		
		{	// third volume

			// These are the same steps again for the third volume.
			String volumeId = "com.valvodex.TicTacLogic.Vol.3".toLowerCase(Locale.ROOT);
			
			// check current state of volume
			GenVolumesManager.Volume volume = GenVolumesManager.getSharedManager().getFamily().getVolumeWithId(volumeId);
			
			// skip if instaled and have puzzles
			boolean skip = volume != null && volume.getPuzzlesCount() != 0; 
			
			// have to recover?
			if (skip && volume.getPuzzleAtIndex(0) == null) skip = false;
			
			if (!skip) {
								
				// if not exists, create new
				if (volume == null) volume = GenVolumesManager.getSharedManager().newVolume(volumeId);
				
				volume.setName(getResources().getString(R.string.TtlInternalVolumeName3).replace(" - ", "\n"));
				volume.setInfoPuzzlesCount(40);
				// set images
				try (InputStream small = assets.open("volumes/images/thumbnail_library_03.png");
						InputStream large = assets.open("volumes/images/thumbnail_puzzles_03.png")) {
					volume.setSmallThumbnail(BitmapFactory.decodeStream(small));
					volume.setLargeThumbnail(BitmapFactory.decodeStream(large));
				}
				// set volume data
				InputStream is = assets.open("volumes/Tic-Tac-Logic_Vol3.xml");
				// parse puzzles in volume data
				try {
					GenInAppPurchaseManager.volumeParser(is, volume);
					volume.setIsPurchased(true);
					Log.d("Vol3 calculateProgress start");
					volume.calculateProgress();
					Log.d("Vol3 calculateProgress end");
					GenVolumesManager.getSharedManager().getFamily().updateVolume(volume);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					is.close();
				}
			}
			
			Log.i("volume %s with %d puzzles, total volumes = %d", volume.getVolumeId(), volume.getPuzzles().size(), GenVolumesManager.getSharedManager().getFamily().getVolumes().size());
		}		
		
		
	}	
	
}

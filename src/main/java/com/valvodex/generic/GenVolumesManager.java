/*
 * Keeps the family of volumes in memory and mirrors it in a SQLite file with a volumes table and a
 * puzzles table keyed by volume id and index. The lazily built shared instance reads every volume
 * and its puzzles once, in its constructor; afterwards reads go to the in-memory Family, and
 * Family.updateVolume writes one volume and all its puzzles back in one transaction. reset closes
 * the database and drops the instance, so the next getSharedManager builds a new Family of new
 * Volume objects, and holders of old objects must look volumes up again by id.
 */
package com.valvodex.generic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * The family of volumes, with their puzzles and saves, kept in one SQLite database.
 */
public class GenVolumesManager {

	/**
	 * Also the file name that settings backup and restore copy.
	 */
	static final String DATABASE_NAME = "volumes.db";

	/**
	 * Null until the first getSharedManager call, and again after reset.
	 */
	private static GenVolumesManager sharedManager;

	private final SQLiteOpenHelper helper;
	private final Family family = new Family();

	/**
	 * Synchronized on the class together with reset, so concurrent callers get one manager.
	 */
	public static synchronized GenVolumesManager getSharedManager() {
		if (sharedManager == null) sharedManager = new GenVolumesManager(GenericApplication.getAppContext());
		return sharedManager;
	}

	/** Closes the database; the next getSharedManager() reads the family anew. */
	static synchronized void reset() {
		if (sharedManager != null) sharedManager.helper.close();
		sharedManager = null;
	}

	private GenVolumesManager(Context context) {
		// Version 1 with an empty onUpgrade: the tables are created only when the file does not
		// yet exist.
		helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE volumes (id TEXT PRIMARY KEY, name TEXT, info_puzzles_count INTEGER, purchased INTEGER, small_thumbnail BLOB, large_thumbnail BLOB, progress REAL)");
				db.execSQL("CREATE TABLE puzzles (volume_id TEXT, puzzle_index INTEGER, data TEXT, save TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		// Opening the database creates the file and runs onCreate if needed, so the tables exist
		// before the queries.
		SQLiteDatabase db = helper.getReadableDatabase();
		// ORDER BY rowid keeps volumes in the order they were first inserted, which is the list
		// order the launcher shows.
		try (Cursor volumes = db.rawQuery("SELECT id, name, info_puzzles_count, purchased, small_thumbnail, large_thumbnail, progress FROM volumes ORDER BY rowid", null)) {
			while (volumes.moveToNext()) {
				Volume volume = new Volume(volumes.getString(0));
				volume.name = volumes.getString(1);
				volume.infoPuzzlesCount = volumes.getInt(2);
				// purchased is stored as an integer; any nonzero value reads as true.
				volume.isPurchased = volumes.getInt(3) != 0;
				// A null blob gives a null bitmap.
				volume.smallThumbnail = toBitmap(volumes.getBlob(4));
				volume.largeThumbnail = toBitmap(volumes.getBlob(5));
				volume.progress = volumes.getFloat(6);
				// Puzzles are read per volume in index order, so list position equals the stored
				// puzzle_index.
				try (Cursor puzzles = db.rawQuery("SELECT data, save FROM puzzles WHERE volume_id = ? ORDER BY puzzle_index", new String[] {volume.volumeId})) {
					while (puzzles.moveToNext()) {
						volume.puzzles.add(new Puzzle(puzzles.getString(0), puzzles.getString(1)));
					}
				}
				family.volumes.add(volume);
			}
		}
	}

	public Family getFamily() {
		return family;
	}

	/**
	 * The volume joins neither the family nor the database until updateVolume is called with it.
	 */
	public Volume newVolume(String volumeId) {
		return new Volume(volumeId);
	}

	private static Bitmap toBitmap(byte[] png) {
		return png == null ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
	}

	private static byte[] toPng(Bitmap bitmap) {
		if (bitmap == null) return null;
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	public class Family {

		/**
		 * Load order first, then the order in which new volumes were added.
		 */
		private final ArrayList<Volume> volumes = new ArrayList<>();

		/**
		 * Linear search by id; null when no volume matches.
		 */
		public Volume getVolumeWithId(String volumeId) {
			for (Volume volume : volumes) {
				if (volume.volumeId.equals(volumeId)) return volume;
			}
			return null;
		}

		public ArrayList<Volume> getVolumes() { return volumes; }

		/** Stores the volume with its puzzles; a new volume joins the family. */
		public void updateVolume(Volume volume) {
			ContentValues values = new ContentValues();
			values.put("id", volume.volumeId);
			values.put("name", volume.name);
			values.put("info_puzzles_count", volume.infoPuzzlesCount);
			values.put("purchased", volume.isPurchased);
			values.put("small_thumbnail", toPng(volume.smallThumbnail));
			values.put("large_thumbnail", toPng(volume.largeThumbnail));
			values.put("progress", volume.progress);
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				String[] id = {volume.volumeId};
				// Update first and insert only when no row matched, so the volume keeps its rowid
				// and thus its place in the order read at load.
				if (db.update("volumes", values, "id = ?", id) == 0) db.insertOrThrow("volumes", null, values);
				// Every puzzle row of the volume is replaced, so indices are renumbered 0 to size
				// minus 1 from the current list order.
				db.delete("puzzles", "volume_id = ?", id);
				for (int i = 0; i < volume.puzzles.size(); i++) {
					ContentValues puzzle = new ContentValues();
					puzzle.put("volume_id", volume.volumeId);
					puzzle.put("puzzle_index", i);
					puzzle.put("data", volume.puzzles.get(i).data);
					puzzle.put("save", volume.puzzles.get(i).save);
					db.insertOrThrow("puzzles", null, puzzle);
				}
				// Without this call the finally block rolls back every change of this call; an
				// insertOrThrow failure skips it and so rolls back.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			// The in-memory list changes only after the commit; contains compares by identity,
			// since Volume does not override equals.
			if (!volumes.contains(volume)) volumes.add(volume);
		}
	}

	public static class Volume {

		/**
		 * Also the database key; it cannot change.
		 */
		private final String volumeId;
		private String name;
		private int infoPuzzlesCount;
		private boolean isPurchased;
		private Bitmap smallThumbnail;
		private Bitmap largeThumbnail;
		/**
		 * Mean from the last calculateProgress, or the value read from the database.
		 */
		private float progress;
		private final ArrayList<Puzzle> puzzles = new ArrayList<>();

		Volume(String volumeId) {
			this.volumeId = volumeId;
		}

		public String getVolumeId() { return volumeId; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public void setInfoPuzzlesCount(int infoPuzzlesCount) { this.infoPuzzlesCount = infoPuzzlesCount; }
		public boolean getIsPurchased() { return isPurchased; }
		public void setIsPurchased(boolean isPurchased) { this.isPurchased = isPurchased; }
		public Bitmap getSmallThumbnail() { return smallThumbnail; }
		public void setSmallThumbnail(Bitmap smallThumbnail) { this.smallThumbnail = smallThumbnail; }
		public void setLargeThumbnail(Bitmap largeThumbnail) { this.largeThumbnail = largeThumbnail; }
		public float getProgress() { return progress; }
		public ArrayList<Puzzle> getPuzzles() { return puzzles; }

		/**
		 * Replaces every puzzle with an unsaved one, dropping earlier saves.
		 */
		void setPuzzles(ArrayList<String> puzzlesData) {
			puzzles.clear();
			for (String data : puzzlesData) puzzles.add(new Puzzle(data, null));
		}

		public int getPuzzlesCount() { return puzzles.size(); }

		/** @return the puzzle, or null when its data is gone. */
		public Puzzle getPuzzleAtIndex(int index) {
			// An index outside the list throws.
			Puzzle puzzle = puzzles.get(index);
			return puzzle.data == null ? null : puzzle;
		}

		/** The mean progress of the puzzles, 0 for one with no save yet. */
		public float calculateProgress() {
			// The app context is the application object, which computes each puzzle's progress.
			GenericApplication application = (GenericApplication) GenericApplication.getAppContext();
			float sum = 0;
			for (Puzzle puzzle : puzzles) {
				if (puzzle.save != null) sum += application.calculatePuzzleProgress(puzzle.data, puzzle.save);
			}
			// Example: two puzzles, one with a save at progress 1 and one unsaved, give sum 1 and
			// progress 1 / 2 = 0.5; an empty volume gives 0 instead of 0 / 0.
			progress = puzzles.isEmpty() ? 0 : sum / puzzles.size();
			return progress;
		}
	}

	public static class Puzzle {

		/**
		 * Puzzle XML; null makes getPuzzleAtIndex return null for this puzzle.
		 */
		private final String data;
		/**
		 * Save XML reported by the native game, or null for a puzzle never played.
		 */
		private String save;

		Puzzle(String data, String save) {
			this.data = data;
			this.save = save;
		}

		public String getData() { return data; }
		public String getSave() { return save; }
		public void setSave(String save) { this.save = save; }
	}
}

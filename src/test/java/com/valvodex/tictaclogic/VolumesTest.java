/*
 * Checks how the volumes manager installs and keeps volumes. It checks the in-memory volume family
 * and the volumes.db database, which is opened directly. The application's onCreate is rerun to
 * simulate a restart. A local HTTP server on the port of the configured catalog URL serves a
 * catalog file, so the in-app purchase manager's download can add volumes. Each test starts from
 * Robolectric's fresh application state.
 */
package com.valvodex.tictaclogic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.valvodex.generic.GenInAppPurchaseManager;
import com.valvodex.generic.GenVolumesManager;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VolumesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static ArrayList<GenVolumesManager.Volume> volumes() {
		return GenVolumesManager.getSharedManager().getFamily().getVolumes();
	}

	private SQLiteDatabase database() {
		// Flags 0 open the database read-write, so tests can corrupt rows behind the manager's
		// back.
		return SQLiteDatabase.openDatabase(app.getDatabasePath("volumes.db").getPath(), null, 0);
	}

	@Test
	public void firstStartInstallsThreePurchasedVolumes() {
		assertEquals(3, volumes().size());
		for (GenVolumesManager.Volume volume : volumes()) {
			assertTrue(volume.getIsPurchased() && volume.getName().contains("\n") && volume.getSmallThumbnail() != null);
			// Each in-memory volume holds 2 puzzles, while the database query below expects
			// info_puzzles_count to be 40.
			assertEquals(2, volume.getPuzzlesCount());
		}
		assertEquals(3, DatabaseUtils.longForQuery(database(), "SELECT count(*) FROM volumes WHERE info_puzzles_count = 40 AND purchased"
				+ " AND small_thumbnail NOT NULL AND large_thumbnail NOT NULL AND progress = 0", null));
	}

	@Test
	public void restartSkipsInstalledVolumesAndRebuildsBrokenOne() {
		GenVolumesManager.Volume volume = volumes().get(0);
		volume.getPuzzles().get(0).setSave(LauncherTest.save(0, 0, true));
		volume.calculateProgress();
		GenVolumesManager.getSharedManager().getFamily().updateVolume(volume);
		// Nulling puzzle 0's data in volume 1 breaks that one volume while volume 0 keeps its
		// saved progress.
		database().execSQL("UPDATE puzzles SET data = NULL WHERE volume_id = ? AND puzzle_index = 0", new Object[] {volumes().get(1).getVolumeId()});

		// Rerunning onCreate must keep the 3 volumes without duplicates, keep volume 0's progress
		// of 0.5, and rebuild the broken puzzle.
		app.onCreate();
		assertEquals(3, volumes().size());
		assertEquals(0.5f, volumes().get(0).getProgress(), 1e-6);
		assertNotNull(volumes().get(1).getPuzzleAtIndex(0));
	}

	@Test
	public void servedCatalogAddsMissingVolumesNotPurchased() throws Exception {
		// The server listens on the port taken from the catalog URL, so the download reaches it
		// without any change to the app.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", new URL(app.getString(R.string.GenCatalogUrl)).getPort()), 0);
		server.createContext("/", exchange -> {
			// A response length of 0 makes HttpServer send a chunked body, so the file is streamed
			// without knowing its size.
			exchange.sendResponseHeaders(200, 0);
			Files.copy(Paths.get("stubs/catalog.xml"), exchange.getResponseBody());
			exchange.close();
		});
		server.start();
		GenInAppPurchaseManager.getSharedManager().downloadCatalog().join();
		server.stop(0);
		// The catalog result is applied through the main looper, so the volume count is read only
		// after it has been idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, volumes().size());
		assertTrue(volumes().get(0).getIsPurchased());
		assertFalse(volumes().get(3).getIsPurchased());
		assertEquals("Tic-Tac-Logic\nVolume 4", volumes().get(3).getName());
		// A second onCreate must not add the catalog volumes again, so the count stays at 5.
		app.onCreate();
		assertEquals(5, volumes().size());
	}

	@Test
	public void catalogWithoutServerChangesNothing() throws Exception {
		// With no server listening, the download fails, and after idling the 3 installed volumes
		// remain unchanged.
		GenInAppPurchaseManager.getSharedManager().downloadCatalog().join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, volumes().size());
	}
}

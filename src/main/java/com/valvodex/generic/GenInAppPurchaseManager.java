/*
 * Parses volume files into puzzle strings and downloads a catalog of offered volumes for the
 * volumes manager. volumeParser is static and works on one stream; it replaces the volume's
 * puzzles but does not store them, so a caller must still pass the volume to Family.updateVolume.
 * downloadCatalog reads and parses the catalog on a new thread, builds unpurchased Volume objects
 * there, and posts the merge into the family to the main looper, so the family and its database
 * are changed on the main thread.
 */
package com.valvodex.generic;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GenInAppPurchaseManager {

	/**
	 * Created when the class loads; the manager has no fields of its own to set up.
	 */
	private static final GenInAppPurchaseManager sharedManager = new GenInAppPurchaseManager();

	public static GenInAppPurchaseManager getSharedManager() {
		return sharedManager;
	}

	/** The volume's puzzles become the puzzle elements of the volume file, as strings. */
	public static void volumeParser(InputStream is, GenVolumesManager.Volume volume) throws Exception {
		// The XPath keeps only puzzle elements that are direct children of a root named volume;
		// any other root gives an empty list, and setPuzzles then leaves the volume with no
		// puzzles.
		NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate("/volume/puzzle",
				DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is), XPathConstants.NODESET);
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// Each puzzle is written as a bare element string with no XML declaration, so it can be
		// stored and parsed on its own later.
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		ArrayList<String> puzzlesData = new ArrayList<>();
		for (int i = 0; i < nodes.getLength(); i++) {
			StringWriter data = new StringWriter();
			transformer.transform(new DOMSource(nodes.item(i)), new StreamResult(data));
			puzzlesData.add(data.toString());
		}
		volume.setPuzzles(puzzlesData);
	}

	/** Offered volumes that the family lacks join it, not purchased; a failure changes nothing. */
	public Thread downloadCatalog() {
		final String catalogUrl = GenericApplication.getAppContext().getString(R.string.GenCatalogUrl);
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		Thread thread = new Thread(() -> {
			// try-with-resources closes the stream whether parsing finishes or throws.
			try (InputStream is = new URL(catalogUrl).openStream()) {
				NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getElementsByTagName("volume");
				ArrayList<GenVolumesManager.Volume> offered = new ArrayList<>();
				for (int i = 0; i < nodes.getLength(); i++) {
					Element element = (Element) nodes.item(i);
					GenVolumesManager.Volume volume = GenVolumesManager.getSharedManager().newVolume(element.getAttribute("id"));
					volume.setName(element.getAttribute("name"));
					// A missing or non-numeric puzzles attribute makes parseInt throw; since the
					// catch is outside the loop, the whole catalog is then dropped.
					volume.setInfoPuzzlesCount(Integer.parseInt(element.getAttribute("puzzles")));
					volume.setIsPurchased(false);
					offered.add(volume);
				}
				// The family is touched only after the whole catalog has parsed.
				mainHandler.post(() -> {
					GenVolumesManager.Family family = GenVolumesManager.getSharedManager().getFamily();
					for (GenVolumesManager.Volume volume : offered) {
						// Volumes already in the family, purchased or not, are left as they are,
						// so repeating the download adds nothing; updateVolume writes each new one
						// to the database and appends it.
						if (family.getVolumeWithId(volume.getVolumeId()) == null) family.updateVolume(volume);
					}
				});
			} catch (Exception e) {
				// Network, parse and number errors all end here, before any volume has been added.
				Log.i("catalog download failed: %s", e);
			}
		});
		thread.start();
		// A caller that joins this thread must still let the main looper run the posted merge
		// before the family shows the new volumes.
		return thread;
	}
}

/*
 * Drives the map and exit commands on the running tracker: the map needs a shown position, its
 * zoom halves or doubles between fixed limits, and exit asks for confirmation first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.vpctech.astraction.AstractionMIDlet;

import javax.microedition.lcdui.Alert;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The map with its zoom, and the exit confirmation. */
public class MapAndExitTest extends EmulatorTestCase
{
	private static void zoom(String label, int zm) throws Exception
	{
		press(label);
		assertEquals(zm, RecordStorage.mapZoom);
		screen(ImageCanvas.class);
	}

	@Test
	public void showsTheMapAndZoomsWithinItsLimits() throws Exception
	{
		TrackerForm tracker = startTracking();
		press("Mappa");
		// Before any tick the tracker shows no coordinates, so the map is refused.
		assertEquals("Coordinate di posizione non disponibili.", screen(Alert.class).getString());

		RecordStorage.display.setCurrent(tracker);
		screen(TrackerForm.class);
		TrackerForm.onPositionTick(tracker);
		press("Mappa");
		ImageCanvas map = screen(ImageCanvas.class);
		assertEquals(map.getWidth(), map.image.getWidth());
		assertEquals(map.getHeight(), map.image.getHeight());

		// Each Zoom Avanti halves the zoom through 4000, 2000, 1000 and 500, and a fifth press
		// stays at 500; Zoom Indietro then doubles it up to 256000 and stops there.
		for (int zm = 4000; zm >= 500; zm /= 2)
			zoom("Zoom Avanti", zm);
		zoom("Zoom Avanti", 500);
		for (int zm = 1000; zm <= 256000; zm *= 2)
			zoom("Zoom Indietro", zm);
		zoom("Zoom Indietro", 256000);

		press("Esci");
		assertSame(tracker, screen(TrackerForm.class));
	}

	@Test
	public void exitsOnlyWhenConfirmed() throws Exception
	{
		TrackerForm tracker = startTracking();
		AstractionMIDlet midlet = (AstractionMIDlet) MIDletBridge.getCurrentMIDlet();
		press("Esci");
		assertEquals("Uscire ?", screen(Alert.class).getTitle());
		press("NON USCIRE");
		assertSame(tracker, screen(TrackerForm.class));

		press("Esci");
		screen(Alert.class);
		// This Esci is the alert's own command, and it ends the MIDlet.
		press("Esci");
		await(() -> MIDletBridge.getCurrentMIDlet() != midlet);
	}
}

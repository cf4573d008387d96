package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The first screen, and the vehicle code kept in the record store. */
public class StartTest extends EmulatorTestCase
{
	@Test
	public void asksForTheCodeUntilAValidOneIsStored() throws Exception
	{
		assertTrue(start() instanceof VectorCodeForm);

		enterCode("123456789012345999");
		assertEquals("Codice non valido.", screen(Alert.class).getString());

		// Annulla with no valid code stored ends the app
		start();
		MIDlet asked = MIDletBridge.getCurrentMIDlet();
		press("Annulla");
		await(() -> MIDletBridge.getCurrentMIDlet() != asked);

		start();
		enterCode(CODE);
		screen(TrackerForm.class);
		press("Settaggi");
		screen(VectorCodeForm.class);
		press("Annulla");
		screen(TrackerForm.class);

		RecordStorage.vectorId = "";
		assertTrue(start() instanceof TrackerForm);
		assertEquals(CODE, RecordStorage.vectorId);

		// Resuming after a pause keeps the running tracker
		Displayable tracker = current();
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		Thread.sleep(500); // setCurrent takes effect on the event thread
		assertSame(tracker, current());
	}
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The vehicle states and the reports to the fleet server. */
public class TrackingTest extends EmulatorTestCase
{
	/** The last report that the stand-in server printed. */
	private static String lastReport()
	{
		String out = serverOutput.toString();
		return out.substring(out.lastIndexOf("report ")).trim();
	}

	@Test
	public void reportsTheFixWithTheChosenStateAndTheDistance() throws Exception
	{
		// The track's only fix came during the splash: it reaches the tracker because the
		// first position tick, with no fix, registers the GPS listener again
		TrackerForm tracker = startTracking();

		// That tick showed no position, and the spinner waits
		assertEquals("Attesa...", tracker.latitudeValue.getText());
		assertEquals("---", tracker.longitudeValue.getText());
		assertSame(tracker.waitImage, tracker.spinnerItem.getImage());

		assertEquals(3, tracker.vehicleChoice.size());
		assertEquals("Guasto", tracker.vehicleChoice.getString(2));
		tracker.vehicleChoice.setSelectedIndex(2, true);

		TrackerForm.onPositionTick(tracker);
		assertEquals("report vid=" + CODE + "&lat=45.4643&lon=9.191&speed=36.0&cour=90.0&vstate=12&meters=0&metref=0", lastReport());
		assertEquals("45.4643", tracker.latitudeValue.getText());
		assertEquals("36.0 km/h", tracker.speedValue.getText());
		await(() -> tracker.spinnerItem.getImage() != tracker.waitImage);

		// Moves under 0.00035 degrees add nothing until they add up past it
		tracker.updatePosition(45.4645, 9.191, true, 0, 0);
		TrackerForm.onPositionTick(tracker);
		assertTrue(lastReport().endsWith("&meters=0&metref=1"));
		tracker.updatePosition(45.4647, 9.191, true, 0, 0);
		TrackerForm.onPositionTick(tracker);
		assertTrue(lastReport(), lastReport().endsWith("&meters=44&metref=2"));
	}
}

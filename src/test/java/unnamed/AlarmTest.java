/*
 * Checks the fleet server's messages end to end. queue adds a message for CODE, and each position
 * tick's report gets back the oldest queued message for that vehicle, which the tracker shows in
 * an AlarmForm. dismiss stops the alarm and returns to the tracker, so the next tick can bring the
 * next message.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.List;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The fleet server's messages shown as an alarm, each once and one at a time. */
public class AlarmTest extends EmulatorTestCase
{
	private static void queue(String text) throws Exception
	{
		// The text is URL-encoded because the server decodes each query value; the first queued
		// message gets id 1 and the next gets id 2.
		new URL("http://localhost:" + server.getAddress().getPort() + "/message?vid=" + CODE + "&text=" + URLEncoder.encode(text, "UTF-8")).openStream().close();
	}

	private static String shownText() throws Exception
	{
		return ((StringItem) screen(AlarmForm.class).get(0)).getText();
	}

	private static void dismiss(TrackerForm tracker) throws Exception
	{
		press("STOP ALLARME");
		// Stopping the alarm releases its player
		Field players = MIDletBridge.class.getDeclaredField("players");
		players.setAccessible(true);
		assertTrue(((List<?>) players.get(null)).isEmpty());
		press("Esci");
		assertSame(tracker, screen(TrackerForm.class));
	}

	@Test
	public void showsEachMessageOnceAndOneAtATime() throws Exception
	{
		TrackerForm tracker = startTracking();
		queue("Rientrare in sede");
		queue("Chiamare il cliente");

		TrackerForm.onPositionTick(tracker);
		assertEquals("Rientrare in sede", shownText());
		AlarmForm first = screen(AlarmForm.class);
		TrackerForm.onPositionTick(tracker);
		// A tick while an alarm is up leaves that same form on screen.
		assertSame(first, current());
		dismiss(tracker);

		TrackerForm.onPositionTick(tracker);
		assertEquals("Chiamare il cliente", shownText());
		dismiss(tracker);

		// A message id already shown is not shown again
		server.createContext("/VectorEntryPoint.aspx", ex -> {
			// This more specific context takes these requests from the "/" handler and always
			// answers with id 1, which was already shown.
			byte[] reply = ("3,1," + Base64.getEncoder().encodeToString("Rientrare in sede".getBytes())).getBytes();
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		TrackerForm.onPositionTick(tracker);
		assertSame(tracker, current());
	}
}

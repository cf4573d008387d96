package unnamed;

import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.vpctech.astraction.AstractionMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

import server.FleetServer;

/** Runs the real MIDlet in headless MicroEmulator, with the stand-in fleet server as its proxy. */
public abstract class EmulatorTestCase
{
	static final String CODE = "123456789012345725";

	/** What the stand-in server prints: one line a report. */
	static final ByteArrayOutputStream serverOutput = new ByteArrayOutputStream();

	static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory(Files.createDirectories(Paths.get("target")), "home").toString());
		System.setProperty("gps.track", Paths.get("src/test/resources/track.txt").toAbsolutePath().toString());
		System.setOut(new PrintStream(serverOutput, true));
		server = FleetServer.start(0, new String[] { "10", "In viaggio", "Fermo", "Guasto" });
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** Starts the MIDlet and waits past the splash for its first screen. */
	static Displayable start() throws Exception
	{
		RecordStorage.display = null;
		Headless.main(new String[] { "--rms", "file", "--appclassloader", "system", AstractionMIDlet.class.getName() });
		await(() -> current() instanceof VectorCodeForm || current() instanceof TrackerForm);
		return current();
	}

	/** Starts the MIDlet, enters CODE on the vehicle-code screen if asked and waits for a GPS fix. */
	static TrackerForm startTracking() throws Exception
	{
		if (start() instanceof VectorCodeForm)
			enterCode(CODE);
		TrackerForm tracker = screen(TrackerForm.class);
		await(() -> tracker.hasFix);
		return tracker;
	}

	static Displayable current()
	{
		return RecordStorage.display == null ? null : RecordStorage.display.getCurrent();
	}

	static void enterCode(String code) throws Exception
	{
		VectorCodeForm form = screen(VectorCodeForm.class);
		for (int i = 0; i < form.size(); i++)
			if (form.get(i) instanceof TextField)
				((TextField) form.get(i)).setString(code);
		press("Salva");
	}

	/** Chooses the command with this label on the current screen, as its user would. */
	static void press(String label) throws Exception
	{
		Displayable d = current();
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		commands.setAccessible(true);
		listener.setAccessible(true);
		for (Object c : (Vector<?>) commands.invoke(d))
			if (((Command) c).getLabel().equals(label))
			{
				((CommandListener) listener.invoke(d)).commandAction((Command) c, d);
				return;
			}
		fail("no command " + label + " on " + d);
	}

	/** Waits until the current screen is of this type. */
	static <T> T screen(Class<T> type) throws Exception
	{
		await(() -> type.isInstance(current()));
		return type.cast(current());
	}

	static void await(Callable<Boolean> condition) throws Exception
	{
		for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(20))
			if (System.currentTimeMillis() > end)
				fail("timed out");
	}
}

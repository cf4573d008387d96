/*
 * Shows a bold message with one command and loops a bundled sound from the moment it is built. The
 * constructor raises the shared active flag and starts playback. commandAction then handles two
 * presses of the same command field: the first stops the sound and swaps in an exit command, and
 * the second clears the flag and puts the tracker form back on the display.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

/**
 * Schermata di allarme: mostra un messaggio e riproduce in loop un suono
 * finché l'utente non lo ferma, poi permette di tornare al Tracker.
 */
public final class AlarmForm extends javax.microedition.lcdui.Form implements javax.microedition.lcdui.CommandListener
{
	private Command stopCommand = new Command("STOP ALLARME", Command.SCREEN, 1);
	
	private TrackerForm trackerScreen = null;

	private javax.microedition.media.Player alarmPlayer = null;

	private StringItem messageItem = new StringItem(null, "", Item.PLAIN);

	/**
	 * Static, so every instance shares it; it is set true in the constructor and set false only on
	 * the second press of the command.
	 */
	public static boolean alarmActive = false;

	public AlarmForm(TrackerForm tracker, String message) 
	{
		super("Astraction.Net");
		
		AlarmForm.alarmActive = true;
		
		this.setCommandListener(this);
		
		this.trackerScreen = tracker;
		
		this.messageItem.setText(message);
		
		messageItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_LEFT | Item.LAYOUT_TOP);
		
		messageItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
		
		append(messageItem);
		
		this.addCommand(stopCommand);

		startAlarm();

	}
	
	private void startAlarm()
	{
		// Load or media errors are caught and ignored, so the form still appears, only without
		// sound.
		try {
			alarmPlayer = javax.microedition.media.Manager.createPlayer(getClass().getResourceAsStream("/alert.mp3"), "audio/mpeg");

			// A loop count of -1 repeats the sound until stop is called.
			this.alarmPlayer.setLoopCount(-1);

			this.alarmPlayer.prefetch();

			this.alarmPlayer.start();

			
		} catch (java.io.IOException e)
		{
			
		} catch (javax.microedition.media.MediaException e)
		{
			
		}
	}
	
	private void stopAlarm()
	{
		try {
			alarmPlayer.stop();
			alarmPlayer.close();
		} catch (Exception e)
		{
			
		}
	
	}

	public final void commandAction(Command c, Displayable d)
	{
		if (c == stopCommand)
		{
			stopAlarm();
			
			// The label tells the two phases apart: "STOP ALLARME" marks the first press and the
			// replacement command marks the second. stopAlarm runs on both presses, and its catch
			// absorbs any error from the player that was already closed.
			if (stopCommand.getLabel() == "STOP ALLARME")
			{
				this.removeCommand(stopCommand);
				stopCommand = new Command("Esci", Command.SCREEN, 1);
				this.addCommand(stopCommand);
				
			} else
			{
				AlarmForm.alarmActive = false;
				RecordStorage.display.setCurrent(trackerScreen);
			}
		}
	}

}

/*
 * Shows the latest position, speed, direction and weather readings and reports the position at a
 * fixed interval. updatePosition only stores a reading in fields. Every 50 seconds positionTask
 * calls sendPosition, which refreshes the labels and the travelled distance. When hasFix is true,
 * it then passes the displayed values to HttpClient.reportLocation; otherwise it asks the midlet's
 * location handler to start listening. A second timer changes the spinner image every 3 seconds
 * and animates it while sending is true. Commands open an exit confirmation alert, the settings
 * form, or a canvas with a map image for the displayed coordinates, whose zoom lives in
 * RecordStorage.mapZoom.
 */
package unnamed;

import com.vpctech.astraction.AstractionMIDlet;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

/**
 * Form con i dati di posizione e il loro invio periodico.
 * Comprende i comandi per i settaggi e la mappa, ma anche
 * la possibilità di uscire per terminare il tracciamento.
 */

public final class TrackerForm extends Form implements javax.microedition.lcdui.CommandListener
{
        public static AstractionMIDlet midlet;

	public  Spacer topSpacer = new Spacer(0, 0);

	public  Spacer bottomSpacer = new Spacer(0, 0);
    
	public  StringItem latitudeLabel = new StringItem("", "", javax.microedition.lcdui.Item.PLAIN);

	public  StringItem longitudeLabel = new StringItem("", "", javax.microedition.lcdui.Item.PLAIN);
    
	public  StringItem latitudeValue = new StringItem("", "", javax.microedition.lcdui.Item.PLAIN);

	public  StringItem longitudeValue = new StringItem("", "", javax.microedition.lcdui.Item.PLAIN);

	public  StringItem speedLabel = new StringItem("", "", javax.microedition.lcdui.Item.PLAIN);

	public  StringItem directionLabel = new StringItem("", "", javax.microedition.lcdui.Item.PLAIN);
    
	public  StringItem speedValue = new StringItem("", "", javax.microedition.lcdui.Item.PLAIN);

	public  StringItem directionValue = new StringItem("", "", javax.microedition.lcdui.Item.PLAIN);

	public  StringItem temperatureLabel = new StringItem("", "", javax.microedition.lcdui.Item.PLAIN);

	public  StringItem humidityLabel = new StringItem("", "", javax.microedition.lcdui.Item.PLAIN);
    
	public  StringItem temperatureValue = new StringItem("", "", javax.microedition.lcdui.Item.PLAIN);

	public  StringItem humidityValue = new StringItem("", "", javax.microedition.lcdui.Item.PLAIN);

	public  Command mapCommand = new Command("Mappa", Command.SCREEN, 1);
    
	public  Command settingsCommand = new Command("Settaggi", Command.SCREEN, 1);

	public  Command zoomInCommand = new Command("Zoom Avanti", Command.SCREEN, 1);

	public  Command zoomOutCommand = new Command("Zoom Indietro", Command.SCREEN, 1);

	public  Command closeCommand = new Command("Esci", Command.SCREEN, 1);

	/**
	 * stayCommand and exitConfirmCommand are added only to the exit confirmation alert, whose
	 * listener is this form, so their presses come back to commandAction.
	 */
	public  Command stayCommand = new Command("NON USCIRE", Command.OK, 0);

	public  Command exitConfirmCommand = new Command("Esci", Command.BACK, 0);

	public  ChoiceGroup vehicleChoice = new ChoiceGroup("-- STATO VETTORE --", ChoiceGroup.EXCLUSIVE);

	public  ImageItem spinnerItem = new ImageItem("", null, javax.microedition.lcdui.Item.LAYOUT_DEFAULT, "", javax.microedition.lcdui.Item.PLAIN);

	public  Image waitImage;

	/**
	 * Filled by spinnerTask's initialiser from images 1.gif to 24.gif; the array size must match
	 * the 24 used in both loops there.
	 */
	public  Image[] spinnerFrames = new Image[24];

	/**
	 * Static final, so one Command is shared by every TrackerForm; commandAction matches it by
	 * identity.
	 */
	public  static final Command exitCommand = new Command("Esci", Command.SCREEN, 1);
    
	private  TimerTask positionTask = new TimerTask() 
	{
		public final void run()
		{
			// Every exception is caught because an exception escaping a java.util.Timer task
			// cancels that timer and all its later ticks.
			try 
			{
				onPositionTick(TrackerForm.this);
			} catch(Exception e)
			{
			}	
		}
		

	};

	private  TimerTask spinnerTask = new TimerTask()
	{
		// Cycles 0 to 23 and keeps its value between runs, so the animation resumes where it
		// stopped.
		public int frame = 0;
		
		public final void run()
		{
			
			// While sending is true, each tick shows the next frame and wraps after frame 23;
			// otherwise the still wait image is shown.
			if (sending)
			{
				spinnerItem.setImage(spinnerFrames[frame]);
				frame++;
				if (frame >= 24)
					frame = 0;

			} else 
			{
				spinnerItem.setImage(waitImage);

			}
		}
		{ // carica i fotogrammi dell'animazione di invio
			// Runs while the field is initialised, before the constructor body. The first load
			// that throws ends the loop and leaves that frame and every later one null.
			try
			{
				for (int i=0; i<24; i++)
			        {
					spinnerFrames[i] = Image.createImage("/SpinningWorldRes/" + Integer.toString(i+1) + ".gif");
			        }
			} catch(Exception e)
			{
			}
		}
	};
	
	/**
	 * The two timers run on separate threads, so a long position task does not hold back the
	 * spinner.
	 */
	private  Timer positionTimer = new Timer();
	
	private  Timer spinnerTimer = new Timer();
	
	private double latitude = 0.0;

    private double longitude = 0.0;

    /**
     * In km/h; it stays NaN until updatePosition runs, which replaces NaN with 0.0.
     */
    private double speedKmh = Double.NaN;

    private double heading = Double.NaN;

    /**
     * Sent through Float.toString, so a NaN value goes out as the text "NaN".
     */
    private float temperature = Float.NaN;

    /**
     * -1 means no humidity reading; it is sent only along with a temperature.
     */
    private int humidity = -1; 

    /**
     * Written by updatePosition; refreshDisplay and sendPosition both branch on it.
     */
    public boolean hasFix = false;

	/**
	 * Read by the spinner task on its own thread. It is set true after a report is handed to
	 * HttpClient without an exception, and false when that call throws or hasFix is false.
	 */
	public  boolean sending = false;

    /**
     * The previous point is the anchor for the distance sum. It moves only on the first reading
     * with hasFix and after each move beyond the isSamePoint threshold.
     */
    private double previousLatitude = 0.0;

    private double previousLongitude = 0.0;
    
    private boolean hasPrevious = false;

    /**
     * Cumulative metres, sent truncated to an int.
     */
    private double distance = 0.0;

    /**
     * Sent with each report and then incremented, so the first report carries 0; it counts only
     * calls that did not throw.
     */
    private int sendCount = 0;
    
    public AstractionMIDlet midletRef = null;

	public TrackerForm(AstractionMIDlet midlet)
	{
		super("Astraction.Net");

		midletRef = midlet;
		
		this.setCommandListener(this);
		
		// If any step of buildLayout throws, for example when /Wait.gif cannot be loaded, the rest
		// of the layout and the timer scheduling are skipped without notice.
		try {
	    	this.buildLayout();	
		} catch (Exception e)
		{
		}
	}

	private void buildLayout() throws Exception
	{
    	waitImage = Image.createImage("/Wait.gif");
    	spinnerItem.setImage(waitImage);
    	spinnerItem.setLabel("");
    	spinnerItem.setLayout(javax.microedition.lcdui.Item.LAYOUT_2 | javax.microedition.lcdui.Item.LAYOUT_CENTER);
    	spinnerItem.setAltText("");
    	
    	this.append(spinnerItem);
    	
    	bottomSpacer.setPreferredSize(8, 8);
    	bottomSpacer.setLayout(javax.microedition.lcdui.Item.LAYOUT_2 | javax.microedition.lcdui.Item.LAYOUT_LEFT | javax.microedition.lcdui.Item.LAYOUT_TOP | javax.microedition.lcdui.Item.LAYOUT_NEWLINE_AFTER);
    	
    	this.append(bottomSpacer);
    	
    	// Entries keep the order of HttpClient.stateNames, because sendPosition sends the selected
    	// position plus HttpClient.firstStateId. With no entries, getSelectedIndex returns -1.
    	for (int i=0; i<HttpClient.stateNames.size(); i++)
    	{
    		vehicleChoice.append((String)HttpClient.stateNames.elementAt(i), null);
    	}
    	
    	vehicleChoice.setLayout(javax.microedition.lcdui.Item.LAYOUT_2 | javax.microedition.lcdui.Item.LAYOUT_CENTER);
    	
    	this.append(vehicleChoice);
    	
    	topSpacer.setPreferredSize(8, 8);
    	topSpacer.setLayout(javax.microedition.lcdui.Item.LAYOUT_2 | javax.microedition.lcdui.Item.LAYOUT_LEFT | javax.microedition.lcdui.Item.LAYOUT_TOP | javax.microedition.lcdui.Item.LAYOUT_NEWLINE_AFTER);
    	
    	this.append(topSpacer);
    	
    	// Each label takes a 100-pixel slot with no line break, and its value an 80-pixel slot
    	// with LAYOUT_NEWLINE_AFTER, so each label and value pair shares one row.
    	latitudeLabel.setLayout(javax.microedition.lcdui.Item.LAYOUT_2 | javax.microedition.lcdui.Item.LAYOUT_LEFT | javax.microedition.lcdui.Item.LAYOUT_TOP);
    	latitudeLabel.setPreferredSize(100, -1);
    	latitudeLabel.setLabel("");
    	latitudeLabel.setText("  Latitu.:");
    	latitudeLabel.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    	
    	this.append(latitudeLabel);
    	
    	latitudeValue.setLayout(javax.microedition.lcdui.Item.LAYOUT_2 | javax.microedition.lcdui.Item.LAYOUT_LEFT | javax.microedition.lcdui.Item.LAYOUT_TOP | javax.microedition.lcdui.Item.LAYOUT_NEWLINE_AFTER);
    	latitudeValue.setPreferredSize(80, -1);
    	latitudeValue.setLabel("");
    	latitudeValue.setText("Attesa...");
    	latitudeValue.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
    	
    	this.append(latitudeValue);

    	longitudeLabel.setLayout(javax.microedition.lcdui.Item.LAYOUT_2 | javax.microedition.lcdui.Item.LAYOUT_LEFT | javax.microedition.lcdui.Item.LAYOUT_TOP);
    	longitudeLabel.setPreferredSize(100, -1);
    	longitudeLabel.setLabel("");
    	longitudeLabel.setText("  Longitu.:");
    	longitudeLabel.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    	
    	this.append(longitudeLabel);
    	
    	longitudeValue.setLayout(javax.microedition.lcdui.Item.LAYOUT_2 | javax.microedition.lcdui.Item.LAYOUT_LEFT | javax.microedition.lcdui.Item.LAYOUT_TOP | javax.microedition.lcdui.Item.LAYOUT_NEWLINE_AFTER);
    	longitudeValue.setPreferredSize(80, -1);
    	longitudeValue.setLabel("");
    	longitudeValue.setText("---");
    	longitudeValue.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
    	
    	this.append(longitudeValue);
    	
    	speedLabel.setLayout(javax.microedition.lcdui.Item.LAYOUT_2 | javax.microedition.lcdui.Item.LAYOUT_LEFT | javax.microedition.lcdui.Item.LAYOUT_TOP);
    	speedLabel.setPreferredSize(100, -1);
    	speedLabel.setLabel("");
    	speedLabel.setText("  Velocità.:");
    	speedLabel.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    	
    	this.append(speedLabel);
    
		speedValue.setLayout(javax.microedition.lcdui.Item.LAYOUT_2 | javax.microedition.lcdui.Item.LAYOUT_LEFT | javax.microedition.lcdui.Item.LAYOUT_TOP | javax.microedition.lcdui.Item.LAYOUT_NEWLINE_AFTER);
		speedValue.setPreferredSize(80, -1);
		speedValue.setLabel("");
		speedValue.setText("---");
		speedValue.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
	
		this.append(speedValue);
	
		directionLabel.setLayout(javax.microedition.lcdui.Item.LAYOUT_2 | javax.microedition.lcdui.Item.LAYOUT_LEFT | javax.microedition.lcdui.Item.LAYOUT_TOP);
		directionLabel.setPreferredSize(100, -1);
		directionLabel.setLabel("");
		directionLabel.setText("  Direz.:");
		directionLabel.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
	
		this.append(directionLabel);
	
		directionValue.setLayout(javax.microedition.lcdui.Item.LAYOUT_2 | javax.microedition.lcdui.Item.LAYOUT_LEFT | javax.microedition.lcdui.Item.LAYOUT_TOP | javax.microedition.lcdui.Item.LAYOUT_NEWLINE_AFTER);
		directionValue.setPreferredSize(80, -1);
		directionValue.setLabel("");
		directionValue.setText("---");
		directionValue.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
	
		this.append(directionValue);
		
    	this.temperatureLabel.setLayout(javax.microedition.lcdui.Item.LAYOUT_2 | javax.microedition.lcdui.Item.LAYOUT_LEFT | javax.microedition.lcdui.Item.LAYOUT_TOP);
    	this.temperatureLabel.setPreferredSize(100, -1);
    	this.temperatureLabel.setLabel("");
    	this.temperatureLabel.setText("  Temper.:");
    	this.temperatureLabel.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    	
    	this.append(temperatureLabel);

    	temperatureValue.setLayout(javax.microedition.lcdui.Item.LAYOUT_2 | javax.microedition.lcdui.Item.LAYOUT_LEFT | javax.microedition.lcdui.Item.LAYOUT_TOP | javax.microedition.lcdui.Item.LAYOUT_NEWLINE_AFTER);
    	temperatureValue.setPreferredSize(80, -1);
    	temperatureValue.setLabel("");
    	temperatureValue.setText("Attesa...");
    	temperatureValue.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
    	
    	this.append(temperatureValue);

    	humidityLabel.setLayout(javax.microedition.lcdui.Item.LAYOUT_2 | javax.microedition.lcdui.Item.LAYOUT_LEFT | javax.microedition.lcdui.Item.LAYOUT_TOP);
    	humidityLabel.setPreferredSize(100, -1);
    	humidityLabel.setLabel("");
    	humidityLabel.setText("  Umidità:");
    	humidityLabel.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    	
    	this.append(humidityLabel);
    	
    	humidityValue.setLayout(javax.microedition.lcdui.Item.LAYOUT_2 | javax.microedition.lcdui.Item.LAYOUT_LEFT | javax.microedition.lcdui.Item.LAYOUT_TOP | javax.microedition.lcdui.Item.LAYOUT_NEWLINE_AFTER);
    	humidityValue.setPreferredSize(80, -1);
    	humidityValue.setLabel("");
    	humidityValue.setText("---");
    	humidityValue.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
    	
    	this.append(humidityValue);

    	
    	this.addCommand(settingsCommand);
    	this.addCommand(mapCommand);
    	this.addCommand(exitCommand);
    
    	// The timers start only here, at the end of the layout, with no delay. The first position
    	// tick runs at once, and if no reading with hasFix has arrived yet, it only starts
    	// location listening.
    	positionTimer.schedule(positionTask, 0, 50000);
    	spinnerTimer.schedule(spinnerTask, 0, 3000);
	}
	
	public final void commandAction(javax.microedition.lcdui.Command command, javax.microedition.lcdui.Displayable displayable)
	{
		// Exit first shows a confirmation alert; only exitConfirmCommand from that alert ends the
		// midlet.
		if (command == exitCommand)
		{
			Alert exitConfirmAlert = new Alert("Uscire ?");
			
        	exitConfirmAlert.setString("Attenzione: se si esce dal software, il tracciamento GPS verrà interrotto.");
        	// The alert stays until one of its two commands is chosen.
        	exitConfirmAlert.setTimeout(Alert.FOREVER);
        	exitConfirmAlert.addCommand(stayCommand);
        	exitConfirmAlert.addCommand(exitConfirmCommand);
        	exitConfirmAlert.setCommandListener(this);
        	
        	RecordStorage.display.setCurrent(exitConfirmAlert);
        	return;
		} else if (command == stayCommand)
		{
			// Dismisses the alert by showing this form again.
			RecordStorage.display.setCurrent(this);
			return;
        } else if (command == exitConfirmCommand)
        {
        	midletRef.exit();
        	return;
		} else if (command == mapCommand)
		{
			this.showMap();
			return;
		} else if (command == zoomInCommand)
		{
			// Halving stops once mapZoom is 500 or less; e.g. from 1000, one zoom in gives 500 and
			// later presses do nothing. mapZoom is sent as the zm value of the map request.
			if (RecordStorage.mapZoom > 500)
			{
				RecordStorage.mapZoom /= 2;
				this.showMap();
				return;
			}
			
		} else if (command == zoomOutCommand)
		{
			// Doubling stops at 256000: from 128000, one zoom out reaches 256000 and later presses
			// do nothing. A press that changes nothing falls through without redrawing.
			if (RecordStorage.mapZoom < 256000)
			{
				RecordStorage.mapZoom *= 2;
				this.showMap();
				return;
			}
		
		} else if (command == closeCommand)
		{
			// closeCommand sits on the map canvas and returns to this form.
			RecordStorage.display.setCurrent(this);
			return;
			
		} else if (command == settingsCommand)
		{
			// Settings open VectorCodeForm, which is given this form.
			VectorCodeForm form = new VectorCodeForm(this);
			
			RecordStorage.display.setCurrent(form);
		}
	}

	public final void updatePosition(double latitude, double longitude, boolean hasFix, double speed, double direction)
	{
		// Only stores values; the labels change at the next position tick, through refreshDisplay.
		this.latitude = latitude;
		this.longitude = longitude;

		try {
			// Speed arrives in m/s: 10 m/s gives 10*3600/1000 = 36.0 km/h.
			speedKmh = ((speed * 3600) / 1000);
						
		} catch(Exception e)
		{
			speedKmh = 0.0;
		}
		
		this.heading = direction; 
		
		// Double.toString(NaN) is "NaN", so this string test turns a NaN speed or direction into
		// 0.0.
		if (Double.toString(speedKmh).toLowerCase().trim().equals("nan")) speedKmh = 0.0;
		
		if (Double.toString(this.heading).toLowerCase().trim().equals("nan")) this.heading = 0.0;
		
		this.hasFix = hasFix;
	}

	private void showMap()
	{
		// When hasFix is false, longitudeValue reads "---" while latitudeValue reads "Attesa...",
		// so the longitude test is the one that fires. The method still goes on: parsing "---" in
		// fetchMapImage throws NumberFormatException, which the last catch ignores, so this alert
		// stays on screen.
		if (this.latitudeValue.getText().trim().equals("---") || this.longitudeValue.getText().trim().equals("---"))
		{
		    Alert errorAlert = new Alert("Errore");
		    	
			errorAlert.setString("Coordinate di posizione non disponibili.");
		    errorAlert.setTimeout(Alert.FOREVER);
		    	
		    RecordStorage.display.setCurrent(errorAlert);
		}

		ImageCanvas canvas = new ImageCanvas();
		
	    try 
	    { 
	      	// Height is passed first to match fetchMapImage's parameter order.
	      	canvas.image = this.fetchMapImage(canvas.getHeight(), canvas.getWidth());
	       	canvas.addCommand(this.zoomInCommand);
	      	canvas.addCommand(this.zoomOutCommand);
	      	canvas.addCommand(this.closeCommand);
	      	canvas.setCommandListener(this);
	      	RecordStorage.display.setCurrent(canvas);
	            
	    } catch (java.io.IOException e)
	    {
	       	// Only IOException from the image download shows this alert; other exceptions leave
	       	// the current screen as it is.
	       	Alert errorAlert = new Alert("Errore");
	       	errorAlert.setString("Mappa non disponibile.");
	       	errorAlert.setTimeout(Alert.FOREVER);
	       	RecordStorage.display.setCurrent(errorAlert);
	    } catch (Exception e)
	    {
	    	
	    }
	}
	
	private static boolean isSamePoint(double prevLat, double prevLon, double lat, double lon)
    {
          // 0.00035 degrees is about 38.9 m of latitude and 29.9 m of longitude with the factors
          // used in refreshDisplay; both differences must be under it for the points to count as
          // the same.
          if ((Math.abs(prevLat - lat) < 0.00035) && (Math.abs(prevLon - lon) < 0.00035)) return true;
           return false;
    }
	
	private void refreshDisplay()
    { 
          if (hasFix)
           {
                     String lat = Double.toString(this.latitude);
                     // Display strings are cut to fixed widths: 12 characters for coordinates, 4
                     // for speed (36.54 becomes "36.5" and 123.4 becomes "123."), and 8 for
                     // direction.
                     if (lat.length() > 12) lat = lat.substring(0, 12);

                     String lon = Double.toString(this.longitude);
                     if (lon.length() > 12) lon = lon.substring(0, 12);

                     String spd = Double.toString(this.speedKmh);
                     if (spd.length() > 4) spd = spd.substring(0, 4);

                     String heading = Double.toString(this.heading);
                     if (heading.length() > 8) heading = heading.substring(0, 8);

                     boolean appended = false;
                     
                     try
                     {
                     	// Small moves are not added and do not move the anchor, so slow drift
                     	// builds up against a fixed previous point until it passes the threshold
                     	// and is counted in one step.
                     	if (hasPrevious && !isSamePoint(this.latitude, this.longitude, this.previousLatitude, this.previousLongitude))
                     	{
	                     	// A flat approximation with fixed metres per degree: a move of 0.001
	                     	// degrees in latitude alone adds 111.2 m.
	                     	double curLatMeters = (this.previousLatitude - this.latitude) * 111205.67;   // metri per grado di latitudine (approssimato)
	                      	double curLonMeters = (this.previousLongitude - this.longitude) * 85295.23;   // metri per grado di longitudine (approssimato)
	                     
	                      	this.distance += Math.sqrt((curLatMeters * curLatMeters) + (curLonMeters * curLonMeters)); 
                    
	                      	appended = true;
                     	}
                               
                    	// The first reading sets the anchor without adding any distance.
                    	if ((hasPrevious == false) || (appended))
                   	{
                    		this.previousLatitude = this.latitude;
                    		this.previousLongitude = this.longitude;
                    		this.hasPrevious = true;
                   	}  
             	} catch (Exception e)
             	{
             		
             	}
                     
                     this.latitudeValue.setText(lat);
                     this.longitudeValue.setText(lon);
                     this.speedValue.setText(spd + " km/h");
                     this.directionValue.setText(heading);
                       
                      
           }  else
             {
              // These texts match the initial ones; showMap relies on the "---" in longitudeValue
              // to detect that there are no coordinates.
              this.latitudeValue.setText("Attesa...");
                     this.longitudeValue.setText("---");
                     this.speedValue.setText("---");
                     this.directionValue.setText("---");
             }
    }
    
    private void sendPosition()
    {


    	// Refreshing first makes the coordinate labels, which are what gets sent, match the latest
    	// stored reading.
    	this.refreshDisplay(); 
    	
    	if (this.hasFix)
    	{
            try {
	        	// Coordinates go out as the truncated label text, while speed and heading go out
	        	// in full. The state id is firstStateId plus the selected choice index, which is
	        	// -1 when the list is empty, and the distance is cut to whole metres.
	        	HttpClient.reportLocation(this.latitudeValue.getText(), this.longitudeValue.getText(), Double.toString(this.speedKmh), Double.toString(this.heading), Float.toString(this.temperature), Integer.toString(this.humidity), this, HttpClient.firstStateId + this.vehicleChoice.getSelectedIndex(), (int)this.distance, this.sendCount);
            	this.sendCount++;
            	this.sending = true;
            } catch (Exception e)
            {
            	this.sending = false;            	
            }
    	} else
    	{
    		this.sending = false;
    		// Nothing is sent on this tick; the next tick tries again.
    		this.midletRef.locationHandler.startListening();
    	}
    }
	
	private Image fetchMapImage(int height, int width) throws java.io.IOException
	{
	
		// Coordinates come from the label text, so they carry its 12-character cut. For example,
		// 45.123456 becomes 45123456 after multiplying by 1000000 and flooring.
		double longE6 = Double.parseDouble(this.longitudeValue.getText());
		double latE6 = Double.parseDouble(this.latitudeValue.getText());
		
		longE6 *= 1000000;
		latE6 *= 1000000;
                  
		// Adding 2^32 turns a negative value into its unsigned 32-bit form,
		// e.g. -1.5 degrees gives -1500000 + 4294967296 = 4293467296.
		if (longE6 < 0) longE6 =  longE6 + 4294967296.0;
		longE6 = Math.floor(longE6);
	    if (latE6 < 0) latE6 = latE6 + 4294967296.0;
	    latE6 = Math.floor(latE6);
            
               
		
		// The same point serves as both the marker and the map centre; the zoom comes from
		// RecordStorage.mapZoom and the size from the canvas.
		String locationUrl = "http://maps.google.com/mapdata?Point=b&Point.latitude_e6=" + Long.toString((long) latE6)  + "&Point.longitude_e6=" + Long.toString((long) longE6) + "&Point.iconid=15&Point=e&latitude_e6=" + Long.toString((long) latE6) + "&longitude_e6=" + Long.toString((long) longE6) + "&zm=" + Integer.toString(RecordStorage.mapZoom) + "&w=" + width + "&h=" + height + "&cc=EN&min_priority=2";
	    
		return HttpClient.fetchImage(locationUrl);
	}

	public static void onPositionTick(TrackerForm tracker) 
    { 
		// Static entry point called by positionTask on the timer thread.
		tracker.sendPosition();
    }

}

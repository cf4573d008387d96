/*
 * Stand-in for JSR-179's LocationProvider, which no registry serves: called members only.
 * The GPS device is a text file named by the system property gps.track, one fix a line:
 * "latitude,longitude,speed in m/s,course in degrees"; any other line is an invalid fix.
 */
package javax.microedition.location;

import java.io.BufferedReader;
import java.io.FileReader;

public class LocationProvider
   {
   public static final int AVAILABLE = 1;
   public static final int TEMPORARILY_UNAVAILABLE = 2;
   public static final int OUT_OF_SERVICE = 3;

   private final String track;
   private Thread feeder = null;

   private LocationProvider(String track)
      { this.track = track; }

   // No provider while gps.track names no file
   public static LocationProvider getInstance(Criteria criteria) throws LocationException
      {
      String track = System.getProperty("gps.track");
      return track == null ? null : new LocationProvider(track);
      }

   // Hands the listener the track's lines in turn, one each interval (-1: 1 s), replacing any earlier listener
   public synchronized void setLocationListener(final LocationListener listener, int interval, int timeout, int maxAge)
      {
      if (feeder != null)
         feeder.interrupt();
      feeder = null;
      if (listener == null)
         return;
      final long period = (interval == -1 ? 1 : interval) * 1000L;
      feeder = new Thread()
         {
         public void run()
            {
            try
               {
               BufferedReader in = new BufferedReader(new FileReader(track));
               try
                  {
                  for (String line; !isInterrupted() && (line = in.readLine()) != null; Thread.sleep(period))
                     listener.locationUpdated(LocationProvider.this, new Location(line));
                  }
               finally
                  { in.close(); }
               }
            catch (Exception e)
               { }
            }
         };
      feeder.start();
      }

   }

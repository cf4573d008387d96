/*
 * Bridges the location provider to a TrackerForm. The constructor registers this object as
 * listener on the provider held by GpsProvider, if one exists. The first position update notifies
 * the MIDlet once. While target is set, each update passes coordinates, speed and course to
 * target.updatePosition on a new thread. An invalid fix, or any provider state change, sends a
 * no-fix update of zeros instead. Proximity callbacks do nothing.
 */
package unnamed;

import com.vpctech.astraction.AstractionMIDlet;

import javax.microedition.location.Coordinates;
import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.ProximityListener;

public final class LocationHandler implements LocationListener, ProximityListener
   {
   private AstractionMIDlet midlet = null;
   private boolean firstFixReceived = false;

   public LocationHandler(AstractionMIDlet parentMidlet)
      {
      midlet = parentMidlet;
      startListening();
      }

   public TrackerForm target = null;

   public final void startListening()
      {
      GpsProvider gps = GpsProvider.getInstance();
      LocationProvider prov = gps.provider;
      // An interval of -1 asks the provider for its default update interval.
      if (prov != null)
         prov.setLocationListener(this, -1, 0, 0);
      }

   public final void locationUpdated(LocationProvider provider, final Location location)
      {
      // Ensures the first-fix notification reaches the MIDlet only once.
      if (!firstFixReceived)
         {
         firstFixReceived = true;
         midlet.firstLocationUpdateEvent();
         }
      if (target != null)
         {
         // The work runs on a fresh thread so that the provider's callback returns without waiting
         // on the form.
         Thread t = new Thread()
            {
            public final void run()
               {
               if (location != null && location.isValid())
                  {
                  Coordinates coord = location.getQualifiedCoordinates();
                  target.updatePosition(coord.getLatitude(), coord.getLongitude(), true, location.getSpeed(), location.getCourse());
                  }
               else
                  target.updatePosition(0, 0, false, 0, 0);
               }
            };
         t.start();
         }
      }

   public final void providerStateChanged(LocationProvider provider, final int newState)
      {
      if (target != null)
         {
         Thread t = new Thread()
            {
            public final void run()
               {
               // Every state, including unknown ones, produces the same no-fix update.
               switch (newState)
                  {
                  case LocationProvider.AVAILABLE :
                     target.updatePosition(0, 0, false, 0, 0);
                     break;

                  case LocationProvider.OUT_OF_SERVICE :
                     target.updatePosition(0, 0, false, 0, 0);
                     break;

                  case LocationProvider.TEMPORARILY_UNAVAILABLE :
                     target.updatePosition(0, 0, false, 0, 0);
                     break;

                  default :
                     target.updatePosition(0, 0, false, 0, 0);
                     break;
                  }
               }
            };
         t.start();
         }
      }

   public final void proximityEvent(Coordinates coord, Location loc)
      { }

   public final void monitoringStateChanged(boolean isMonitoringActive)
      { }
   }

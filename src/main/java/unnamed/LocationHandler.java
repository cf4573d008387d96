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
      super();
      midlet = parentMidlet;
      startListening();
      }

   public TrackerForm target = null;

   public final void startListening()
      {
      GpsProvider gps = GpsProvider.getInstance();
      LocationProvider prov = gps.provider;
      if (prov != null)
         prov.setLocationListener(this, -1, 0, 0);
      }

   public final void locationUpdated(LocationProvider provider, Location location)
      {
      if (!firstFixReceived)
         {
         firstFixReceived = true;
         midlet.firstLocationUpdateEvent();
         }
      if (target != null)
         {
         Thread t = new Thread()
            {
            private final Location loc;
            private final LocationHandler hnd;
            {
            hnd = LocationHandler.this;
            loc = location;
            }

            public final void run()
               {
               if (loc != null && loc.isValid())
                  {
                  Coordinates coord = loc.getQualifiedCoordinates();
                  LocationHandler.getTarget(hnd).updatePosition(coord.getLatitude(), coord.getLongitude(), true, loc.getSpeed(), loc.getCourse());
                  }
               else
                  LocationHandler.getTarget(hnd).updatePosition(0, 0, false, 0, 0);
               }
            };
         t.start();
         }
      }

   public final void providerStateChanged(LocationProvider provider, int newState)
      {
      if (target != null)
         {
         Thread t = new Thread()
            {
            private final int state;
            private final LocationHandler hnd;
            {
            hnd = LocationHandler.this;
            state = newState;
            }

            public final void run()
               {
               switch (state)
                  {
                  case LocationProvider.AVAILABLE :
                     LocationHandler.getTarget(hnd).updatePosition(0, 0, false, 0, 0);
                     break;

                  case LocationProvider.OUT_OF_SERVICE :
                     LocationHandler.getTarget(hnd).updatePosition(0, 0, false, 0, 0);
                     break;

                  case LocationProvider.TEMPORARILY_UNAVAILABLE :
                     LocationHandler.getTarget(hnd).updatePosition(0, 0, false, 0, 0);
                     break;

                  default :
                     LocationHandler.getTarget(hnd).updatePosition(0, 0, false, 0, 0);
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

   public static TrackerForm getTarget(LocationHandler hnd)
      {
      return hnd.target;
      }

   }

package unnamed;

import javax.microedition.location.LocationException;
import javax.microedition.location.LocationProvider;

public final class GpsProvider
   {
   private static final GpsProvider instance = new GpsProvider();

   private GpsProvider()
       { }

   public LocationProvider provider = null;

   // Asks the device again on each call until it gives a provider
   public static GpsProvider getInstance()
      {
      if (instance.provider == null)
         {
         try
            { instance.provider = LocationProvider.getInstance(null); }
         catch (LocationException e)
            { }
         }
      return instance;
      }

   }

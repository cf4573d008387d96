/* Stand-in for JSR-179's Location (see LocationProvider): one line of the track file. */
package javax.microedition.location;

public class Location
   {
   private QualifiedCoordinates coordinates = null;
   private float speed = Float.NaN;
   private float course = Float.NaN;

   /**
    * Unlike JSR-179, built from a track line; a malformed line gives an invalid fix.
    */
   Location(String line)
      {
      String[] f = line.trim().split(",");
      try
         {
         if (f.length != 4)
            return;
         speed = Float.parseFloat(f[2]);
         course = Float.parseFloat(f[3]);
         coordinates = new QualifiedCoordinates(Double.parseDouble(f[0]), Double.parseDouble(f[1]));
         }
      catch (NumberFormatException e)
         { }
      }

   public boolean isValid()
      { return coordinates != null; }

   public QualifiedCoordinates getQualifiedCoordinates()
      { return coordinates; }

   public float getSpeed()
      { return speed; }

   public float getCourse()
      { return course; }

   }

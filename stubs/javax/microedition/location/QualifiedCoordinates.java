/* Stand-in for JSR-179's QualifiedCoordinates (see LocationProvider). */
package javax.microedition.location;

public class QualifiedCoordinates extends Coordinates
   {
   QualifiedCoordinates(double latitude, double longitude)
      { super(latitude, longitude); }
   }

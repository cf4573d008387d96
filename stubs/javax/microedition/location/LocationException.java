/* Stand-in for JSR-179's LocationException (see LocationProvider). */
package javax.microedition.location;

public class LocationException extends Exception
   { }

/* Stand-in for JSR-179's Criteria (see LocationProvider): the stand-in device takes no criteria. */
package javax.microedition.location;

public class Criteria
   { }

/*
 * Stand-in for the phone's JSR-179 Location API (javax.microedition.location), which no registry
 * serves. AddressInfo: the type alone; the fixes of the GPS stand-in carry no address.
 */
package javax.microedition.location;

public class AddressInfo {
}

/*
 * Stand-in for the ksoap2 library (no registry here serves it): only the members this app calls.
 * A SOAP envelope: what goes out (bodyOut) and what came back (bodyIn).
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;

    public Object bodyIn;
    public Object bodyOut;

    public SoapEnvelope(int version) {
    }
}

/*
 * Stand-in for ksoap2's SoapFault (ksoap2 can't be had here): the Fault a SOAP reply carries
 * (code, reason text, detail text), set as the envelope's bodyIn and thrown by getResponse.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

    public String faultcode;
    public String faultstring;
    public String detail;

    public SoapFault() {
    }

    @Override
    public String getMessage() {
        return faultstring;
    }

    @Override
    public String toString() {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring
                + "' detail: '" + detail + "'";
    }
}

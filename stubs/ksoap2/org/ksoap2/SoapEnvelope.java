/*
 * Holds bodies only; ksoap2's envelope also parses and writes XML.
 */
package org.ksoap2;

/**
 * Stand-in for ksoap2-android's SoapEnvelope (no registry here serves ksoap2): the SOAP 1.0
 * envelope of one call, its outgoing body and, after the call, the reply body.
 */
public class SoapEnvelope {

	public static final int VER10 = 100;

	public Object bodyOut;
	public Object bodyIn;
	public final int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}

package com.ld.util;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceUtil {

	/**
	 * Sends json as the single "json" parameter in a SOAP 1.0 envelope. Returns null when the
	 * transport call throws or the reply body is a fault; otherwise returns the first property of
	 * the response body as text.
	 */
	public String call(String json,String serverUrl,String nameSpace,String methodName,String soapAction) {
		SoapObject rpc = new SoapObject(nameSpace, methodName);
		rpc.addProperty("json", json);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.bodyOut = rpc;
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE transport = new HttpTransportSE(serverUrl);
		try {
			transport.call(soapAction, envelope);
		} catch (Exception e) { 
			e.printStackTrace();
			return null;
		}
		if (!(envelope.bodyIn instanceof SoapObject)) {
			return null;
		}
		SoapObject sb = (SoapObject) envelope.bodyIn;
		String result = sb.getProperty(0).toString();
		return result;
	}

	public static void main(String[] args) {

	}
}

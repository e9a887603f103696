/*
 * Adds nothing here; ksoap2's version also has getResponse and type mappings.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/**
 * Stand-in for ksoap2-android's SoapSerializationEnvelope: an envelope whose bodies are
 * SoapObjects.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	public SoapSerializationEnvelope(int version) {
		super(version);
	}
}

/*
 * Builds the sound processor driver named by the configured type string, returning null for none
 * or for an unknown type. A new instance is made on each call, and its polling thread is not
 * started here.
 */
package com.valdaza.ibooth.soundprocessor;

import com.valdaza.ibooth.Config;
import com.integpg.janoslib.logger.AppLog;

public class SoundProcessorFactory
{
	public SoundProcessorFactory()
	{
	}

	public static SoundProcessorConnection getDevice() {
		String soundProcessorType = Config.getSoundProcessorType().trim();

		// Compared case-sensitively after trimming, unlike every type below, which ignore case.
		if("none".equals(soundProcessorType))
			return null;

		if("Barco APX AuroMax".equalsIgnoreCase(soundProcessorType))
			return new APXAuroMaxSoundProcessor();

		if("Dolby CP650".equalsIgnoreCase(soundProcessorType))
			return new DolbyCP650SoundProcessor();

		if("Dolby CP650 Serial".equalsIgnoreCase(soundProcessorType))
			return new DolbyCP650SerialSoundProcessor();

		if("Dolby CP750".equalsIgnoreCase(soundProcessorType))
			return new DolbyCP750SoundProcessor();

		if("Dolby CP850".equalsIgnoreCase(soundProcessorType))
			return new DolbyCP850SoundProcessor();

		if("Dolby CP950".equalsIgnoreCase(soundProcessorType))
			return new DolbyCP950SoundProcessor();

		if("QSC DCP 100".equalsIgnoreCase(soundProcessorType))
			return new QSCDCP100SoundProcessor();

		// The 300 models reuse the 100 driver classes, here and for the DPM below.
		if("QSC DCP 300".equalsIgnoreCase(soundProcessorType))
			return new QSCDCP100SoundProcessor();

		if("QSC DPM 100".equalsIgnoreCase(soundProcessorType))
			return new QSCDPM100SoundProcessor();

		if("QSC DPM 300".equalsIgnoreCase(soundProcessorType))
			return new QSCDPM100SoundProcessor();

		// Unknown types are logged to both the application log and the sound processor log.
		AppLog.error("unknonwn sound processor type");
		SoundProcessorConnection.LOG.error("unknonwn sound processor type");
		return null;
	}
}

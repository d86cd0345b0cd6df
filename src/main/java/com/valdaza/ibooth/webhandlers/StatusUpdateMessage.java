/*
 * Builds the status.update message from the hostname, auditorium number, light status, sound
 * processor volume and mute state, booth temperature and humidity, and projector show type,
 * attaching them under Data.
 */
package com.valdaza.ibooth.webhandlers;

import com.valdaza.ibooth.BoothTemperature;
import com.valdaza.ibooth.Config;
import com.valdaza.ibooth.LightingMonitor;
import com.valdaza.ibooth.projector.ProjectorConnection;
import com.valdaza.ibooth.soundprocessor.SoundProcessorConnection;
import com.integ.janoslib.messagepump.ApplicationSystemMsg;
import com.integpg.janoslib.system.UnitConfig;

import java.util.Json;

public class StatusUpdateMessage extends IBoothApplicationMsg
{
	/**
	 * One static object is reused by every instance; each build rewrites every key, so no value
	 * lingers from a previous build.
	 */
	private static final Json StatusJson = new Json();

	public StatusUpdateMessage()
	{
		super("status.update");
	}

	public ApplicationSystemMsg build()
	{
		StatusJson.put("Name", UnitConfig.getHostname());
		StatusJson.put("AuditoriumNumber", Config.getAuditoriumNumber());
		StatusJson.put("Lights", LightingMonitor.getLightStatus());

		SoundProcessorConnection soundProcessorConnection = Config.getSoundProcessorConnection();
		if(null != soundProcessorConnection)
		{
			StatusJson.put("Volume", soundProcessorConnection.getMainVolume());
			StatusJson.put("Muted", soundProcessorConnection.isMuted());
		}
		else
		{
			// Volume and Muted are sent as null when no sound processor is configured; with one
			// present, Volume is -1 until its first poll succeeds.
			StatusJson.put("Volume", null);
			StatusJson.put("Muted", null);
		}

		StatusJson.put("Temperature", BoothTemperature.getTemperature());
		StatusJson.put("Humidity", BoothTemperature.getHumidity());

		ProjectorConnection projectorConnection = Config.getProjectorConnection();
		if(null != projectorConnection)
		{
			StatusJson.put("ShowType", projectorConnection.getShowType());
		}
		else
		{
			StatusJson.put("ShowType", null);
		}
		super.put("Data", StatusJson);

		return super.build();
	}
}

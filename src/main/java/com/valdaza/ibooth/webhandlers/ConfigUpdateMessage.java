/*
 * Builds the config.update message: the constructor snapshots the current device settings and
 * auditorium number, and build adds the reboot flag and attaches the lot under Data.
 */
package com.valdaza.ibooth.webhandlers;

import com.valdaza.ibooth.Config;
import com.integ.janoslib.messagepump.ApplicationSystemMsg;

import java.util.Json;

public class ConfigUpdateMessage extends IBoothApplicationMsg
{
	/**
	 * Static, so a value set through one message is carried by every later one.
	 */
	private static boolean _rebootNeeded = false;
	private final Json _json = new Json();

	public ConfigUpdateMessage()
	{
		super("config.update");

		_json.put("AuditoriumNumber", Config.getAuditoriumNumber());
		_json.put("ProjectorType", Config.getProjectorType());
		_json.put("ProjectorIpAddress", Config.getProjectorIpAddress());
		_json.put("MediaBlockType", Config.getMediaBlockType());
		_json.put("MediaBlockIpAddress", Config.getMediaBlockIpAddress());
		_json.put("SoundProcessorType", Config.getSoundProcessorType());
		_json.put("SoundProcessorIpAddress", Config.getSoundProcessorIpAddress());
	}

	void setRebootNeeded(boolean rebootNeeded)
	{
		_rebootNeeded = rebootNeeded;
	}

	public ApplicationSystemMsg build()
	{
		// Added at build time, so a flag set after construction is still included.
		_json.put("RebootNeeded", _rebootNeeded);
		super.put("Data", _json);

		System.out.println("config.update json: " + super.toString());

		return super.build();
	}
}

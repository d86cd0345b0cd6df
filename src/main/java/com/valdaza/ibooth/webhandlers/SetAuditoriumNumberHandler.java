/*
 * Stores the auditorium number from the message's Number field and posts a config.update echoing
 * the new value, since the message is built after the store.
 */
package com.valdaza.ibooth.webhandlers;

import com.valdaza.ibooth.Config;
import com.integ.janoslib.messagepump.MessagePumpAppMessageListener;
import com.integ.janoslib.messagepump.MessagePumpEngine;

import java.util.Json;

/**
 * Handler for the 'config.setauditoriumnumber' command
 */
public class SetAuditoriumNumberHandler implements MessagePumpAppMessageListener
{
	@Override
	public void applicationMessageReceived(Json commandJson)
	{
		System.out.println("process config.setauditoriumnumber");

		int newAuditoriumNumber = commandJson.getInt("Number");
		Config.setAuditoriumNumber(newAuditoriumNumber);
		
		ConfigUpdateMessage message = new ConfigUpdateMessage();

		MessagePumpEngine.postMessage(message.build());
	}
}

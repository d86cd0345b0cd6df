/*
 * Answers a config request by posting a config.update message built from the settings as they are
 * at that moment.
 */
package com.valdaza.ibooth.webhandlers;

import com.integ.janoslib.messagepump.MessagePumpAppMessageListener;
import com.integ.janoslib.messagepump.MessagePumpEngine;

import java.util.Json;

public class GetConfigEventHandler implements MessagePumpAppMessageListener
{
	@Override
	public void applicationMessageReceived(Json commandJson)
	{
		System.out.println("process config.get");

		ConfigUpdateMessage message = new ConfigUpdateMessage();

		MessagePumpEngine.postMessage(message.build());
	}
}

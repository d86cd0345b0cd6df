/*
 * Answers a status request by having the main instance report status; the request contents are not
 * read.
 */
package com.valdaza.ibooth.webhandlers;

import com.valdaza.ibooth.IBoothMain;
import com.integ.janoslib.messagepump.MessagePumpAppMessageListener;

import java.util.Json;

public class GetStatusEventHandler implements MessagePumpAppMessageListener
{
	@Override
	public void applicationMessageReceived(Json commandJson)
	{
		System.out.println("process status.get");

		IBoothMain.getInstance().reportStatus();
	}
}

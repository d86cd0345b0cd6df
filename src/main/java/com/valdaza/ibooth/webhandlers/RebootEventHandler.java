/*
 * Reboots the unit on request by running the console command reboot -f and waiting for the console
 * prompt; any failure is only logged.
 */
package com.valdaza.ibooth.webhandlers;

import com.integ.janoslib.messagepump.MessagePumpAppMessageListener;
import com.integpg.janoslib.logger.AppLog;
import com.integpg.system.ConsoleProcess;

import java.util.Json;

public class RebootEventHandler implements MessagePumpAppMessageListener
{
	@Override
	public void applicationMessageReceived(Json commandJson)
	{
		System.out.println("commandJson: " + commandJson);

		try
		{
			ConsoleProcess consoleProcess = new ConsoleProcess("reboot -f");
			consoleProcess.waitPrompt();
		}
		catch(Exception ex)
		{
			AppLog.error("error rebooting", ex);
		}
	}
}

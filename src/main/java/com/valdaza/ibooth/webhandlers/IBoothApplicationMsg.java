package com.valdaza.ibooth.webhandlers;

import com.integ.janoslib.messagepump.ApplicationSystemMsg;

public class IBoothApplicationMsg extends ApplicationSystemMsg
{
	protected IBoothApplicationMsg(String messageString)
	{
		// Every message of this type passes the fixed 1800 to the base message.
		super(1800, messageString);
	}
}

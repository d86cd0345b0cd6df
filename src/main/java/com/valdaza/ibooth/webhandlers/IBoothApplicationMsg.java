package com.valdaza.ibooth.webhandlers;

import com.valdaza.ibooth.AssemblyInfo;
import com.integ.janoslib.messagepump.ApplicationSystemMsg;

public class IBoothApplicationMsg extends ApplicationSystemMsg
{
	protected IBoothApplicationMsg(String messageString)
	{
		// Every message of this type is addressed to the application's id.
		super(AssemblyInfo.APP_ID, messageString);
	}
}

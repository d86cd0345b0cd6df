/*
 * Fills the identity fields inherited from AssemblyBase (name, version, build time and release
 * notes) in a static initializer. They are set when the class is first loaded, before anything
 * reads them through the base class. APP_ID is a separate compile-time constant.
 */
package com.valdaza.ibooth;

import com.integpg.janoslib.system.AssemblyBase;
import com.integpg.janoslib.system.ReleaseInfo;

public class AssemblyInfo extends AssemblyBase
{
	/**
	 * A static final int constant, so the compiler copies its value into the classes that use it.
	 */
	public final static int APP_ID = 1800 ;

	/**
	 * Runs once at class load and assigns the inherited static fields directly.
	 */
	static
	{
		// NAME is a fixed literal here and does not depend on Application.getAppName().
		NAME = "ibooth";
		VERSION = "5.0./*//*/355";
		// BUILD_TIME holds label text, not a parsed timestamp. RELEASE_NOTES below pairs each
		// version label with a date string. addNote() returns its ReleaseInfo, so notes chain
		// inside the array, and some entries have no notes.
		BUILD_TIME = "build-time:12/13/21 16:21 EST";

		//{{RELEASE_NOTES
         RELEASE_NOTES = new ReleaseInfo[] {
            new ReleaseInfo( "1.0", "17 apr 2019" )
                  .addNote( "initial release" )
                  .addNote( "monitor web page command for lighting" )
                  .addNote( "report lighting status" ),
            new ReleaseInfo( "1.1", "22 may 2019" )
                  .addNote( "catching null pointer exception in com/valdaza/ibooth/IBoothMain.reportStatus:()V at line 93" ),
            new ReleaseInfo( "1.2", "06 jun 2019" )
                  .addNote( "assigning the given lighting names (cleaning, walk in, trailer, feature)" ),
            new ReleaseInfo( "1.3", "10 jun 2019" )
                  .addNote( "! fix to the lighting start channel" ),
            new ReleaseInfo( "1.3.1", "10 jun 2019" )
                  .addNote( "+ added pulse duration configuration" )
                  .addNote( "! barco sound processor debug" ),
            new ReleaseInfo( "1.3.2", "10 jun 2019" ),
            new ReleaseInfo( "1.3.3", "13 jun 2019" ),
            new ReleaseInfo( "1.3.4", "13 jun 2019" ),
            new ReleaseInfo( "1.3.5", "13 jun 2019" ),
            new ReleaseInfo( "1.3.6", "13 jun 2019" ),
            new ReleaseInfo( "1.3.7", "13 jun 2019" ),
            new ReleaseInfo( "1.3.8", "13 jun 2019" ),
            new ReleaseInfo( "1.3.9", "13 jun 2019" ),
            new ReleaseInfo( "1.3.10", "13 jun 2019" ),
            new ReleaseInfo( "1.3.11", "25 jun 2019" ),
		    new ReleaseInfo( "2.0", "25 jun 2019" )
                  .addNote( "Add Play / Resume / Pause and Rewind buttons to media block" )
                  .addNote( "Now handle configuration get request for the web page.  This will allow the web page to ensure that the application is running on the JNIOR" ),
			new ReleaseInfo( "3.0", "25 jun 2019" )
                   .addNote( "+ adding config for media block" ),
            new ReleaseInfo( "4.0", "11 dec 2019" )
                   .addNote( "+ adding query all at start of main loop" ),
            new ReleaseInfo( "4.1", "13 dec 2019" )
                   .addNote( "+ redifining the way the web page determins an ibooth jnior" )
                   .addNote( "+ trasnslation table to remove long strings from show type" ),
            new ReleaseInfo( "4.2", "25 jun 2020" )
                   .addNote( "+ CP950" ),
            new ReleaseInfo( "4.3", "26 jun 2020" )
                   .addNote( "+ Implement Barco Pulse protocol" )
                   .addNote( "~ BlackOut now toggles" )
                   .addNote( "~ Changed the lighting order.  now ['Walk-In', 'Trailers', 'Feature', 'Cleaning']" ),
            new ReleaseInfo( "4.4", "26 jan 2021" )
                  .addNote( "! there was a fix to the logging subsystem" ),
            new ReleaseInfo( "4.5", "25 aug 2021" )
                  .addNote( "+ adding QSC DCP 100 / 300" )
                  .addNote( "+ adding QSC DPM 100 / 300" )
                  .addNote( "+ adding Dolby CP650" )
                  .addNote( "! corrected issue with dowser on projectors" ),
            new ReleaseInfo( "4.6", "22 sep 2021" )
                .addNote( "+ adding IMS 200 support" ),
            new ReleaseInfo( "4.7", "01 oct 2021" )
                .addNote( "+ library file logging cleanup" ),
            new ReleaseInfo( "5.0", "10 dec 2021" )
                .addNote( "+ added cleaning light channel configuration" )
                .addNote( "- removing the cleaning light from the sequential outputs defined by startinglightoutput" )
                .addNote( "+ creating /flash/public/ibooth web location.  this is used for the logo upload" )
      };
	   //}}
	}
}

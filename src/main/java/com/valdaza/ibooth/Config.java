/*
 * Gives static access to settings kept in the registry under AppData/<application name>. Each
 * getter reads one key with a built-in default, and the setters write values back as strings.
 * init() reads the main settings once, then builds the device connections on a separate thread
 * through getDevices(). The three connections sit in static fields that stay null until
 * getDevices() assigns them, and stay null when a factory returns null.
 */
package com.valdaza.ibooth;

import com.valdaza.ibooth.mediablock.MediaBlockConnection;
import com.valdaza.ibooth.mediablock.MediaBlockFactory;
import com.valdaza.ibooth.projector.ProjectorConnection;
import com.valdaza.ibooth.projector.ProjectorFactory;
import com.valdaza.ibooth.soundprocessor.SoundProcessorConnection;
import com.valdaza.ibooth.soundprocessor.SoundProcessorFactory;
import com.integpg.janoslib.logger.AppLog;
import com.integpg.janoslib.system.Application;
import com.integpg.janoslib.utils.RegistryUtils;
import com.integpg.system.JANOS;

public class Config
{
	/**
	 * Key prefix for every setting. For example, an application named "ibooth" reads
	 * AuditoriumNumber from "AppData/ibooth/AuditoriumNumber".
	 */
	private static final String APPDATA_ROOT = "AppData/" + Application.getAppName();

	private static SoundProcessorConnection _soundProcessorConnection;
	private static ProjectorConnection _projectorConnection;
	private static MediaBlockConnection _mediaBlockConnection;
	
	/**
	 * These return whatever getDevices() last assigned, null before it runs.
	 */
	public static SoundProcessorConnection getSoundProcessorConnection() { return _soundProcessorConnection; }
	public static ProjectorConnection getProjectorConnection() { return _projectorConnection; }
	public static MediaBlockConnection getMediaBlockConnection() { return _mediaBlockConnection; }
	
	
	/**
	 * The returned values are not kept. Every getter reads the registry again each time it is
	 * called.
	 */
	static void init()
	{
		getAuditoriumNumber();
		getLightingStartChannel();
		getLightingPulseDuration();
		getCleaningLightChannel();
		getCleaningLightPulseDuration();
		
		getProjectorType();
		getProjectorIpAddress();
		
		getMediaBlockType();
		getMediaBlockIpAddress();
		
		getSoundProcessorType();
		getSoundProcessorIpAddress();
		
		getAsciiCommandServerPort();
		
		// start a seperate thread to load the devices
		Thread thread = new Thread( new Runnable()
		{
			public void run()
			{
				getDevices();								
			}
		});
		
		thread.start();
	}	
		
	
	public static int getAuditoriumNumber()
	{ 
		// Default -1 when the key is unset.
		return RegistryUtils.getRegistryKey( String.format( "%s/AuditoriumNumber", APPDATA_ROOT ), -1 ); 
	}
	
	public static void setAuditoriumNumber( int newAuditoriumNumber )
	{ 
		// Written as decimal text, for example 12 becomes "12".
		JANOS.setRegistryString( 
				String.format( "%s/AuditoriumNumber", APPDATA_ROOT ), 
				String.valueOf( newAuditoriumNumber ) ); 
	}
	
	public static int getLightingStartChannel()
	{ 
		// Default 9 when the key is unset.
		return RegistryUtils.getRegistryKey( String.format( "%s/LightingStartChannel", APPDATA_ROOT ), 9 ); 
	}

	public static int getLightingPulseDuration()
	{ 
		return RegistryUtils.getRegistryKey( String.format( "%s/LightingPulseDuration", APPDATA_ROOT ), 500 ); 
	}

	public static int getCleaningLightChannel()
	{ 
		// Default -1 when the key is unset.
		return RegistryUtils.getRegistryKey( String.format( "%s/CleaningLightChannel", APPDATA_ROOT ), -1 ); 
	}

	public static int getCleaningLightPulseDuration()
	{ 
		return RegistryUtils.getRegistryKey( String.format( "%s/CleaningLightPulseDuration", APPDATA_ROOT ), 500 ); 
	}
	
	public static String getProjectorType()
	{ 
		// Default "none" when no projector type is set.
		return RegistryUtils.getRegistryKey( String.format( "%s/ProjectorType", APPDATA_ROOT ), "none" ); 
	}
	
	public static void setProjectorType( String projectorType )
	{ 
		JANOS.setRegistryString( String.format( "%s/ProjectorType", APPDATA_ROOT ), projectorType ); 
	}
	
	public static String getProjectorIpAddress()
	{ 
		return RegistryUtils.getRegistryKey( String.format( "%s/ProjectorIpAddress", APPDATA_ROOT ), "0.0.0.0" ); 
	}
	
	public static void setProjectorIpAddress( String projectorIpAddress )
	{ 
		JANOS.setRegistryString( String.format( "%s/ProjectorIpAddress", APPDATA_ROOT ), projectorIpAddress ); 
	}
	
	
	public static String getMediaBlockType()
	{ 
		return RegistryUtils.getRegistryKey( String.format( "%s/MediaBlockType", APPDATA_ROOT ), "none" ); 
	}
	
	public static void setMediaBlockType( String mediaBlockType )
	{ 
		JANOS.setRegistryString( String.format( "%s/MediaBlockType", APPDATA_ROOT ), mediaBlockType ); 
	}
	
	public static String getMediaBlockIpAddress()
	{ 
		return RegistryUtils.getRegistryKey( String.format( "%s/MediaBlockIpAddress", APPDATA_ROOT ), "0.0.0.0" ); 
	}
	
	public static void setMediaBlockIpAddress( String mediaBlockIpAddress )
	{ 
		JANOS.setRegistryString( String.format( "%s/MediaBlockIpAddress", APPDATA_ROOT ), mediaBlockIpAddress ); 
	}

	
	
	public static String getSoundProcessorType()
	{ 
		return RegistryUtils.getRegistryKey( String.format( "%s/SoundProcessorType", APPDATA_ROOT ), "none" ); 
	}
	
	public static void setSoundProcessorType( String soundProcessorType )
	{ 
		JANOS.setRegistryString( String.format( "%s/SoundProcessorType", APPDATA_ROOT ), soundProcessorType ); 
	}
	
	public static String getSoundProcessorIpAddress()
	{ 
		return RegistryUtils.getRegistryKey( String.format( "%s/SoundProcessorIpAddress", APPDATA_ROOT ), "0.0.0.0" ); 
	}
	
	public static void setSoundProcessorIpAddress( String soundProcessorIpAddress )
	{ 
		JANOS.setRegistryString( String.format( "%s/SoundProcessorIpAddress", APPDATA_ROOT ), soundProcessorIpAddress ); 
	}
	
	
	static int getAsciiCommandServerPort()
	{ 
		// Package-private, with default 9900.
		return RegistryUtils.getRegistryKey( String.format( "%s/AsciiCommandServerPort", APPDATA_ROOT ), 9900 ); 
	}
	
	static String getQueryAllAddress()
	{ 
		// Default is the limited broadcast address 255.255.255.255.
		return RegistryUtils.getRegistryKey( String.format( "%s/QueryAllAddress", APPDATA_ROOT ), "255.255.255.255" ); 
	}
	
	public static double getVolumeStepSize()
	{ 
		// Default 0.3, read as a double.
		return RegistryUtils.getRegistryKey( String.format( "%s/VolumeStepSize", APPDATA_ROOT ), 0.3 ); 
	}

	public static String getBarcoProjectorUsername()
	{ 
		return RegistryUtils.getRegistryKey( String.format( "%s/BarcoProjectorUsername", APPDATA_ROOT ), "admin" ); 
	}
	
	/**
	 * Returns the registry value, or a built-in default when the key is unset.
	 */
	public static String getBarcoProjectorPassword()
	{ 
		return RegistryUtils.getRegistryKey( String.format( "%s/BarcoProjectorPassword", APPDATA_ROOT ), "Admin1234" ); 
	}


	/**
	 * Public and callable again. Each factory result that is not null is started, and a null
	 * result is logged as a warning and left null.
	 */
	public static void getDevices()
	{
		AppLog.info( "getting devices from configuration..." );

		_soundProcessorConnection = SoundProcessorFactory.getDevice();

		if ( null != _soundProcessorConnection )
		{
			_soundProcessorConnection.start();
		} else
		{
			AppLog.warn( "Sound Processor not defined" );
		}

		// An existing projector connection is disconnected before the factory's new one replaces
		// it.
		if ( null != _projectorConnection )
		{
			_projectorConnection.disconnect();
		}

		_projectorConnection = ProjectorFactory.getDevice();

		if ( null != _projectorConnection )
		{
			_projectorConnection.start();
		} else
		{
			AppLog.warn( "Projector not defined" );
		}

		_mediaBlockConnection = MediaBlockFactory.getDevice();

		if ( null != _mediaBlockConnection )
		{
			_mediaBlockConnection.start();
		} else
		{
			AppLog.warn( "Media Block not defined" );
		}

	}
}

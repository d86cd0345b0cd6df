/*
 * A single daemon thread polls the external device map every five seconds for a device of type
 * "Type7E_1". When that device is present, updated and an EnvironSensor, it stores the Fahrenheit
 * temperature and the humidity in static fields and asks IBoothMain to report status. The getters
 * return the last stored values, which are 0.0 until the first good reading.
 */
package com.valdaza.ibooth;

import com.integ.janoslib.externalmodules.DeviceInfo;
import com.integ.janoslib.externalmodules.EnvironSensor;
import com.integ.janoslib.externalmodules.ExternalDeviceMap;
import com.integpg.janoslib.logger.AppLog;

public class BoothTemperature
{

	private static Thread _thread;

	private static double _temperature = 0.0;
	
	private static double _humidity = 0.0;
	
	public static void start()
	{
		// Only the first call creates the thread; later calls do nothing.
		if (null == _thread)
		{
			_thread = new Thread(new Runnable() {
				@Override
				public void run()
				{
					while (true)
					{
						try
						{
							// The map is refreshed on every pass, so a sensor that appears later
							// is found.
							ExternalDeviceMap.update();
							DeviceInfo device = ExternalDeviceMap.getByType("Type7E_1");
							
							if(device != null)
							{							
								// check the tempurature probe
								System.out.println("device.isPresent(): " + device.isPresent());
								if(device.isPresent())
								{
									device.update();
									System.out.println("device.Updated: " + device.Updated);
									if(device.Updated)
									{
										if(device instanceof EnvironSensor)
										{
											EnvironSensor environSensor = (EnvironSensor) device;
											// Converts the sensor's Celsius reading with
											// getFahrenheit() before storing it.
											_temperature = environSensor.getFahrenheit(environSensor.Celsius);
											_humidity = environSensor.Humidity;
											// A status report is triggered only after a new
											// reading has been stored.
											IBoothMain.getInstance().reportStatus();
										}							
										
									} else
									{
										// there is an issue getting the value
										System.out.println("Environmental Sensor or Temperature Probe is not present");
									}
								} else
								{
									// there is an issue getting the value
									System.out.println("Environmental Sensor or Temperature Probe does not exist");
								}
							}
						} catch (Exception ex)
						{
							// one failed cycle is logged, and the poll goes on
							AppLog.error( ex );
						}

						try
						{
							// Waits 5000 ms between passes. An interrupt only cuts the sleep
							// short, and polling continues.
							Thread.sleep( 5000 );
						} catch (InterruptedException ex)
						{}
					}
				}
			});
			_thread.setName(BoothTemperature.class.getName());
			_thread.setDaemon(true);

			_thread.start();
		}
	}
	
	
	public static double getTemperature()
	{
		return _temperature;
	}

	public static double getHumidity()
	{
		return _humidity;
	}	
	
}

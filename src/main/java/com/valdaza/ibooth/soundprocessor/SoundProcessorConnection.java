/*
 * Base for sound processor drivers: start launches one daemon thread that polls mute state, then
 * main volume, every 5 seconds for as long as the program runs. Subclasses feed results back
 * through the protected setters, which cache the values read by isMuted and getMainVolume and ask
 * the main instance to report status only when a value changes.
 */
package com.valdaza.ibooth.soundprocessor;

import com.valdaza.ibooth.IBoothMain;
import com.integpg.janoslib.logger.FileLog;
import com.integpg.janoslib.logger.LogOptions;
import com.integpg.janoslib.logger.Logger;
import com.integpg.janoslib.system.Application;

public abstract class SoundProcessorConnection implements Runnable
{
	protected static final Logger LOG = FileLog.getHalfBackupLog(new LogOptions(
			String.format("/%s_SoundProcessor.log", Application.getAppName())));

	protected Exception _lastException = new Exception();
	protected Thread _thread = null;

	private boolean _isMuted = false;
	/**
	 * Stays -1 until the first successful volume poll.
	 */
	private double _mainVolume = -1;

	public void start() {
		// Prevents a second thread if start is called again.
		if(null == _thread)
		{
			_thread = new Thread(this);
			_thread.setName(this.getClass().getName());
			_thread.setDaemon(true);
			_thread.start();
		}
	}

	/**
	 * send mute command to the device
	 */
	public abstract void mute();

	/**
	 * send un-mute command to the device
	 */
	public abstract void unmute();

	/**
	 * send turn up command to the device
	 */
	public abstract void up();

	/**
	 * send turn down command to the device
	 */
	public abstract void down();

	public abstract void sendIsMutedRequest() throws Throwable;

	public abstract void sendMainVolumeRequest() throws Throwable;

	@Override
	public void run() {
		for(;;)
		{
			try
			{
				sendIsMutedRequest();
				sendMainVolumeRequest();
			}
			catch (Throwable ex)
			{
				// A failed mute query skips the volume query for that round; the loop carries on
				// after logging.
				LOG.error(ex);
			}

			// An interrupt from a subclass command only cuts this sleep short, so the next poll
			// runs immediately.
			try {Thread.sleep(5000);}catch(InterruptedException ex) {}
		}
	}

	public boolean isMuted()
	{
		return _isMuted;
	}

	protected void setIsMuted(boolean muted)
	{
		if(_isMuted != muted)
		{
			LOG.info("muted changed to " + muted);
			_isMuted = muted;
			IBoothMain.getInstance().reportStatus();
		}
	}

	public double getMainVolume()
	{
		return _mainVolume;
	}

	protected void setMainVolume(double mainVolume)
	{
		if(_mainVolume != mainVolume)
		{
			LOG.info("main volume changed to " + mainVolume);
			_mainVolume = mainVolume;
			IBoothMain.getInstance().reportStatus();
		}
	}
}

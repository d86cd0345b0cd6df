package com.ralletor.pulse.json;

import java.util.Json;

/**
 * This class allows appending of string variables and will parse all valid
 * json blocks out of the string buffer.  The caller can continue to append
 * to the string buffer.
 * 
 * <code>getNextJson()</code> will block while the stream is empty
 * 
 *
 */
public class JsonStream
{
	private StringBuffer _buffer = new StringBuffer();
	private final Object LOCK = new Object();
	
	public JsonStream()
	{
		super();
	}
	
	/**
	 * Each append wakes any reader blocked in getNextJson().
	 */
	public void append( String string )
	{
		_buffer.append( string );
		notifyReader();
	}
	
	public void append( char c )
	{
		_buffer.append( c );
		notifyReader();
	}
	
	private void notifyReader()
	{
		synchronized( LOCK )
		{
			LOCK.notifyAll();
		}
	}

	public int length() { return _buffer.length(); }

	/**
	 * returns the next valid json block and takes it out of the stream.  If the stream is empty the
	 * method will block until data is appended
	 * 
	 * @return the next json block, or null if no complete json is present
	 * @throws InterruptedException 
	 */
	public Json getNextJson() throws InterruptedException
	{
		synchronized( LOCK )
		{
			// The buffer is checked once, not in a loop, so a wakeup with only partial data
			// returns null.
			if ( 0 == _buffer.length() )
			{
				LOCK.wait();
			}		
		}

		JsonValidator jsonValidator = new JsonValidator( _buffer.toString() );
		
		Json json = null;
		
		if ( jsonValidator.isJsonPresent() )
		{
			json = jsonValidator.getJsonObject();
			
			// Removes the parsed object through its end position, which is inclusive. Any text
			// after it stays for the next call.
			_buffer = _buffer.delete( 0, jsonValidator.getEndPos() + 1 );
			
		} else if ( jsonValidator.isIncomplete() )
		{
			// waiting for there to be more data in the stream to process
		}

		return json;
	}
	
	@Override
	public String toString()
	{
		return _buffer.toString();
	}
}

package com.ralletor.pulse.json;

import java.util.Json;

/**
 * Finds the first complete json object in a text. Braces inside strings are not counted. Text
 * before the object's opening brace is skipped.
 */
public class JsonValidator
{
	private final String _text;
	private int _startPos = -1;
	private int _endPos = -1;

	public JsonValidator( String text )
	{
		_text = text;

		int depth = 0;
		boolean inString = false;

		for ( int i = 0; i < _text.length() && -1 == _endPos; i++ )
		{
			char c = _text.charAt( i );

			if ( inString )
			{
				// An escaped character, such as \" inside a string, is skipped.
				if ( '\\' == c )
				{
					i++;
				} else if ( '"' == c )
				{
					inString = false;
				}
			} else if ( '"' == c && -1 != _startPos )
			{
				inString = true;
			} else if ( '{' == c )
			{
				if ( -1 == _startPos )
				{
					_startPos = i;
				}
				depth++;
			} else if ( '}' == c && -1 != _startPos && 0 == --depth )
			{
				_endPos = i;
			}
		}
	}

	/**
	 * True when a complete object is present.
	 */
	public boolean isJsonPresent()
	{
		return -1 != _endPos;
	}

	/**
	 * True when an object has begun but its closing brace has not arrived yet.
	 */
	public boolean isIncomplete()
	{
		return -1 != _startPos && -1 == _endPos;
	}

	public Json getJsonObject()
	{
		return new Json( _text.substring( _startPos, _endPos + 1 ) );
	}

	/**
	 * The index of the first complete object's closing brace.
	 */
	public int getEndPos()
	{
		return _endPos;
	}
}

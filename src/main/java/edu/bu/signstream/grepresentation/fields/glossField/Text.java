/*
 * Holds one gloss word, returned by toString; equality stays identity-based.
 */
package edu.bu.signstream.grepresentation.fields.glossField;

/**
 * One gloss word.
 */
public class Text
{
	private final String text;

	public Text(String text)
	{
		this.text = text;
	}

	@Override
	public String toString()
	{
		return text;
	}
}

package edu.bu.signstream.grepresentation.fields.glossField;

import java.util.ArrayList;

/**
 * Gloss text entered in a field but not yet in a chain; the user selects items of it.
 */
public class EnteredText
{
	private final ArrayList<Text> texts = new ArrayList<Text>();
	private final ArrayList<Text> selectedText = new ArrayList<Text>();

	public ArrayList<Text> getTexts()
	{
		return texts;
	}

	public ArrayList<Text> getSelectedText()
	{
		return selectedText;
	}
}

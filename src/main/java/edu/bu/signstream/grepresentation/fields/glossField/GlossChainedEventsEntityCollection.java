package edu.bu.signstream.grepresentation.fields.glossField;

/**
 * What a gloss field holds besides its chains: the entered text.
 */
public class GlossChainedEventsEntityCollection
{
	private final EnteredText enteredText = new EnteredText();

	public EnteredText getEnteredText()
	{
		return enteredText;
	}
}

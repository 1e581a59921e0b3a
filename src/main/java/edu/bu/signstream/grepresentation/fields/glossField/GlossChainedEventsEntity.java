package edu.bu.signstream.grepresentation.fields.glossField;

import edu.bu.signstream.grepresentation.fields.EventsEntity;

import java.util.ArrayList;

/**
 * A chain of gloss text over a time span.
 */
public class GlossChainedEventsEntity extends EventsEntity
{
	private final ArrayList<Text> texts = new ArrayList<Text>();

	public GlossChainedEventsEntity(int start, int end, EventsEntity parentEntity)
	{
		super(start, end, parentEntity);
	}

	public ArrayList<Text> getTexts()
	{
		return texts;
	}

	/**
	 * @return the texts, separated by spaces.
	 */
	public String getText()
	{
		return String.join(" ", texts.stream().map(Text::toString).toList());
	}
}

/*
 * Extends a plain field with one GlossChainedEventsEntityCollection, made with the field and kept
 * for its life, holding entered text not yet in a chain; chains stay in the inherited entity list.
 */
package edu.bu.signstream.grepresentation.fields.glossField;

import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;

/**
 * A field whose entities are chains of gloss text.
 */
public class GlossField extends Field
{
	private final GlossChainedEventsEntityCollection collection = new GlossChainedEventsEntityCollection();

	public GlossField(String name, PresentationField parentField)
	{
		super(name, parentField);
	}

	public GlossChainedEventsEntityCollection getGlossChainedEventsEntityCollection()
	{
		return collection;
	}
}

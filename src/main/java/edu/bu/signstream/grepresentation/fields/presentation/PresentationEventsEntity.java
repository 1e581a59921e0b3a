/*
 * Models an utterance as an entity with no outer parent, so its parent entity is itself, and keeps
 * its fields in order, one row per field when loaded.
 */
package edu.bu.signstream.grepresentation.fields.presentation;

import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.Field;

import java.util.ArrayList;

/**
 * An utterance: its own parent entity, holding its fields.
 */
public class PresentationEventsEntity extends EventsEntity
{
	private final ArrayList<Field> fields = new ArrayList<Field>();

	public PresentationEventsEntity(int start, int end)
	{
		super(start, end, null);
	}

	public ArrayList<Field> getFields()
	{
		return fields;
	}
}

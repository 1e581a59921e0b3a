package edu.bu.signstream.grepresentation.fields;

import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;

import java.util.ArrayList;

/**
 * A named row of events within an utterance.
 */
public class Field
{
	private final String name;
	private final PresentationField parentField;
	private final ArrayList<EventsEntity> entities = new ArrayList<EventsEntity>();

	/**
	 * A null parent makes the field its own parent (the presentation field).
	 */
	public Field(String name, PresentationField parentField)
	{
		this.name = name;
		this.parentField = parentField == null ? (PresentationField) this : parentField;
	}

	public String getName()
	{
		return name;
	}

	public PresentationField getParentField()
	{
		return parentField;
	}

	public ArrayList<EventsEntity> getEntities()
	{
		return entities;
	}
}

package edu.bu.signstream.grepresentation.fields;

/**
 * An event of a field; its parent entity is the utterance that holds it.
 */
public class EventsEntity extends Event
{
	private final EventsEntity parentEntity;

	/**
	 * A null parent makes the entity its own parent (an utterance).
	 */
	public EventsEntity(int start, int end, EventsEntity parentEntity)
	{
		super(start, end);
		this.parentEntity = parentEntity == null ? this : parentEntity;
	}

	public EventsEntity getParentEntity()
	{
		return parentEntity;
	}
}

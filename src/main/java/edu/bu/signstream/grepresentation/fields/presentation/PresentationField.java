package edu.bu.signstream.grepresentation.fields.presentation;

import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;

/**
 * The collection's field whose entities are the utterances.
 */
public class PresentationField extends Field
{
	public PresentationField()
	{
		super("Utterances", null);
	}

	/**
	 * @return the utterance at that timeline coordinate, or null.
	 */
	public PresentationEventsEntity getEventAt(int coord)
	{
		int time = SS3Singleton.getVideoControlManager().getZoomer().getCoordinateTimeConvertor()
				.convertCoordinateToTime(coord);
		for (EventsEntity entity : getEntities())
		{
			if (time >= entity.getStartTimeInfo().getMovieTime() && time <= entity.getEndTimeInfo().getMovieTime())
				return (PresentationEventsEntity) entity;
		}
		return null;
	}
}

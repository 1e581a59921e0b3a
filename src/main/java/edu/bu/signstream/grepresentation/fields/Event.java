package edu.bu.signstream.grepresentation.fields;

/**
 * Anything with a start and an end on the movie's timeline.
 */
public class Event
{
	private final TimeInfo start;
	private final TimeInfo end;

	public Event(int start, int end)
	{
		this.start = new TimeInfo(start);
		this.end = new TimeInfo(end);
	}

	public TimeInfo getStartTimeInfo()
	{
		return start;
	}

	public TimeInfo getEndTimeInfo()
	{
		return end;
	}
}

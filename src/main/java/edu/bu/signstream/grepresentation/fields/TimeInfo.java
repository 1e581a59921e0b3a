package edu.bu.signstream.grepresentation.fields;

/**
 * A point on the movie's timeline, in milliseconds.
 */
public class TimeInfo
{
	private int movieTime;

	public TimeInfo(int movieTime)
	{
		this.movieTime = movieTime;
	}

	public int getMovieTime()
	{
		return movieTime;
	}

	public void setMovieTime(int movieTime)
	{
		this.movieTime = movieTime;
	}
}

package edu.bu.signstream.grepresentation.view.main;

import edu.bu.signstream.common.util.CoordinateTimeConverter;

public class Zoomer
{
	/**
	 * Callers of the getter receive this single converter, so their changes affect this zoomer.
	 */
	private final CoordinateTimeConverter converter = new CoordinateTimeConverter();

	public CoordinateTimeConverter getCoordinateTimeConvertor()
	{
		return converter;
	}

	public void zoom( double zoom )
	{
		converter.zoom( zoom );
	}

	public double zoom()
	{
		return converter.zoom();
	}
	
	/**
	 * Fit the utterance duration into the given width.
	 */
	@Deprecated
	public void fillEntireUtterancePage( int utteranceDuration, int _packetDuration, double width ) 
	{
		// The packet duration is not used.
		converter.fit( utteranceDuration, width ); 
	}
	
	/**
	 * Squeeze or expand the whole movie duration into the given width.
	 */
	@Deprecated
	public void fillEntirePage(int movieDuration, int _packetDuration, double width) 
	{
	    // A duration of 0 means no movie, so only the width is fitted.
	    if( movieDuration == 0 ) // no movie 
	    	converter.fit(width); 
	    else // with movie
	    	converter.fit(movieDuration, width); 
	}
	
	/*
	 * How many pixels are there for each video frame?
	 */
	@Deprecated
	public double getPixelsInTimeFrame() {
		return this.converter.getPixelsInTimeFrame();
	}
}

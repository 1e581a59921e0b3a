/*
 * A playback cursor position is held as a pixel x coordinate and kept in step with the video
 * controller's slider and the segment panel's visible area. Time values are converted to
 * coordinates through the Zoomer's converter. The video slider is moved according to the
 * controller's current time, not the coordinate passed in. isResizable hit-tests a point against
 * the cursor and stores the result in selected.
 */
package edu.bu.signstream.grepresentation.view.main;

import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.ui.video.MultipleMovieController;

import java.awt.Point;

public class Slider
{
	private int sliderPosition;
	private boolean selected;
	
	public Slider ()
	{
		this.sliderPosition=0;
		selected = false;
	}

	/**
	 * The stored coordinate and the video slider are updated independently: with duration 10000,
	 * current time 2500 and N ticks, timePerTick is 10000/N and the slider goes to 2500/(10000/N)
	 * = N/4, truncated by the int cast. When the current time equals the duration, the slider goes
	 * straight to the last tick, which avoids rounding short and avoids dividing by zero when both
	 * are 0.
	 */
	public void setSliderPositionCoordNoPanel(int d)
	{
		sliderPosition = d;
		MultipleMovieController controller =  SS3Singleton.getVideoControlManager().getMultipleMovieController();
		int movieDuration = controller.getMovieDuration();
		int currentTime = controller.getCurrentTime();
		if(currentTime==movieDuration){
			SS3Singleton.getVideoControlManager().moveSliderTo(MultipleMovieController.NUMBER_OF_SLIDER_TICKS);
		}
		else{
			double timePerTick = (double) movieDuration/MultipleMovieController.NUMBER_OF_SLIDER_TICKS;
			double sliderNewPosition=currentTime/timePerTick;
			SS3Singleton.getVideoControlManager().moveSliderTo((int) sliderNewPosition);
		}
	}

    public void setSliderPositionCoord(int d)
    {
    	setSliderPositionCoordNoPanel(d);
    	SignStreamSegmentPanel panel = SS3Singleton.getSignStreamApplication().getSignStreamSegmentPanel();
    	// The coordinate is passed as both bounds, and the flag is true only when no utterance is
    	// loaded.
    	panel.setVisible(d, d, !panel.isUtteranceLoaded());
    }
    public void setSliderPositionTime(int d)
    {
    	int coord = SS3Singleton.getVideoControlManager().getZoomer().getCoordinateTimeConvertor().convertTimeToCoordinate(d);
    	setSliderPositionCoord(coord);
    }

	public void unselect()
	{
		selected = false;
	}

	public void setSliderPositionOnly(int pos)
	{
		sliderPosition =pos;
	}

	public void setSliderPosition(int d, boolean bNoAction)
    {
    	setSliderPositionCoord(d);
    }
	
	/**
	 * The long time is cast to int before conversion, and unlike setSliderPositionTime this does
	 * not move the video slider.
	 */
	public void setSliderPosition(long ts){
		int coord = SS3Singleton.getVideoControlManager().getZoomer().getCoordinateTimeConvertor().convertTimeToCoordinate((int)ts);
		sliderPosition = coord;
		SignStreamSegmentPanel panel = SS3Singleton.getSignStreamApplication().getSignStreamSegmentPanel();
		panel.setVisible(sliderPosition, sliderPosition,!panel.isUtteranceLoaded());
	}
	
	public boolean isResizable (Point p)
	{
		int X = (int) p.getX();
		int Y = (int) p.getY();

		// Only points with y strictly between 0 and 20 can hit the cursor; all others report
		// false.
		if(Y>0 && Y<20) return isResizable(X);	
		else return false;
	}	
	
	public boolean isResizable(int X)
	{
        // The hit zone is 2 pixels on each side: with the cursor at 100, x values 98 to 102 select
        // it, while 97 and 103 do not. Each call overwrites selected.
        if(X<sliderPosition+3 && X>sliderPosition-3) selected = true;
		else selected = false;
		return selected;
	}

	public int getSliderPosition()
	{
		return sliderPosition;
	}
}

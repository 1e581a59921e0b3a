package edu.bu.signstream.common.util;

/**
 * Maps movie time (ms) to timeline pixels. Zoom 0 shows the fitted duration in the width, zoom 1
 * gives MAX_PIXELS_PER_FRAME pixels to each frame. The scale is worked out when asked, so fit,
 * resize and setTimeScale may come in any order.
 */
public class CoordinateTimeConverter
{
	public static final double MAX_PIXELS_PER_FRAME = 50;

	private double zoom = 0;
	private double width = 0;
	// the duration fitted to the width; -1 fits the whole movie
	private int fitDuration = -1;
	private int packetDuration = 33;
	private int movieDuration = 0;

	public void zoom(double zoom)
	{
		this.zoom = zoom;
	}

	public double zoom()
	{
		return zoom;
	}

	public void fit(int duration, double width)
	{
		this.fitDuration = duration;
		this.width = width;
		zoom = 0;
	}

	public void fit(double width)
	{
		fit(-1, width);
	}

	public void resize(int width)
	{
		this.width = width;
	}

	public void setTimeScale(int packetDuration, int movieDuration)
	{
		if (packetDuration > 0)
			this.packetDuration = packetDuration;
		this.movieDuration = movieDuration;
	}

	/**
	 * @return pixels per millisecond at the current zoom.
	 */
	private double scale()
	{
		double max = MAX_PIXELS_PER_FRAME / packetDuration;
		int duration = fitDuration < 0 ? movieDuration : fitDuration;
		double min = duration > 0 && width > 0 ? Math.min(max, width / duration) : max;
		return min + zoom * (max - min);
	}

	public double getPixelsInTimeFrame()
	{
		return scale() * packetDuration;
	}

	public int convertTimeToCoordinate(int time)
	{
		return (int) Math.round(time * scale());
	}

	public int convertCoordinateToTime(int coord)
	{
		return (int) Math.round(coord / scale());
	}
}

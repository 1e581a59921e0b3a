package edu.bu.signstream.common.util;

/**
 * Sizes of the utterance view's columns, and the loaded utterance's times (-1 when none).
 */
public class SegmentGraphReprUtil
{
	public static final int UTTERANCE_VIEW_LEFT_PANEL_WIDTH = 200;
	public static final int UTTERANCE_VIEW_LABEL_PANEL_WIDTH = 100;
	public static final int UTTERANCE_VIEW_GRAPH_PANEL_WIDTH = 600;
	public static final int UTTERANCE_VIEW_HEADER_FOOTER_HEIGHT = 30;

	public static int utteranceMovieTimeOnset = -1;
	public static int utteranceMovieTimeOffset = -1;
	public static int utteranceViewVisibleMovieOnset = -1;
	public static int utteranceViewVisibleMovieOffset = -1;
}

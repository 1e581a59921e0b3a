/*
 * Holds the fixed texts of the messages shown when an action is refused, and shows a given message
 * in a modal error dialog. The dialog's parent is the application window from SS3Singleton, which
 * creates that window on first use.
 */
package edu.bu.signstream.common.util;

import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;

import javax.swing.JOptionPane;

/**
 * The messages the program shows when it refuses an action.
 */
public class ErrorMessages
{
	public static final String SELECT_VALID_VIDEO_FILE = "Please open a valid video file first.";
	public static final String CHAINS_CANNOT_OVERLAP = "Chains cannot overlap.";
	public static final String EVENT_NOT_SELECTED = "Please select an event or some entered text first.";
	public static final String EVENT_EXTEND_BEYOND_UTTERANCE = "An event cannot extend beyond its utterance.";

	public void showErrorMessage(String message)
	{
		JOptionPane.showMessageDialog(SS3Singleton.getSignStreamApplication(), message, "Error",
				JOptionPane.ERROR_MESSAGE);
	}
}

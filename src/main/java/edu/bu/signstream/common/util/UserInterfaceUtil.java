package edu.bu.signstream.common.util;

import javax.swing.JButton;

public class UserInterfaceUtil
{
	/**
	 * Gives a button the program's flat look.
	 */
	public static void setButtonsLNF(JButton button)
	{
		button.setFocusPainted(false);
		button.setFocusable(false);
	}
}

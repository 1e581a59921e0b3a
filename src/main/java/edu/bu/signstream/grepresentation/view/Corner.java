package edu.bu.signstream.grepresentation.view;

import javax.swing.JPanel;

/**
 * A panel at a corner of the views.
 */
public class Corner extends JPanel
{
	private static final long serialVersionUID = 1L;
}

/*
 * Holds one shared constant: the background colour, a light blue-grey RGB value.
 */
package edu.bu.signstream.common.util.vo;

import java.awt.Color;

public class Palette
{
	public static final Color BACKGROUND_COLOR = new Color(230, 235, 242);
}

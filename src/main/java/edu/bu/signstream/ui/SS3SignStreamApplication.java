/*
 * Builds the main frame and routes every menu item through actionPerformed by its action command
 * string. Opening, creating and closing a collection all first close the current one: the
 * controller disposes the video windows and the player, and the panel loads a null database.
 * Opening then adds each media file to the controller and prepares the player before loading the
 * database, so the panel reads durations from a prepared controller when it fits itself.
 */
package edu.bu.signstream.ui;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.common.util.vo.ss3.media.SS3MediaFile;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.ui.video.MultipleMovieController;
import edu.bu.signstream.ui.video.VideoImage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * The main window: File and Video menus above the segment panel.
 */
public class SS3SignStreamApplication extends JFrame implements ActionListener
{
	private static final long serialVersionUID = 1L;
	private final SignStreamSegmentPanel segmentPanel = new SignStreamSegmentPanel();

	public SS3SignStreamApplication()
	{
		super("Video Annotation");
		JMenuBar menuBar = new JMenuBar();
		JMenu file = new JMenu("File");
		// The command string, not the menu text, is what actionPerformed switches on. Each command
		// must match its case there.
		addItem(file, "New Collection", "0");
		addItem(file, "Open Collection...", "6");
		addItem(file, "Save Collection", "4");
		addItem(file, "Close Collection", "3");
		JMenu video = new JMenu("Video");
		addItem(video, "Half Size", "halfSize");
		addItem(video, "Original Size", "originalSize");
		menuBar.add(file);
		menuBar.add(video);
		setJMenuBar(menuBar);
		add(segmentPanel);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(1000, 420);
	}

	private void addItem(JMenu menu, String text, String command)
	{
		JMenuItem item = new JMenuItem(text);
		item.setActionCommand(command);
		item.addActionListener(this);
		menu.add(item);
	}

	/**
	 * Opens the main window; a collection file given as the first argument is opened.
	 */
	public static void main(String[] args)
	{
		SwingUtilities.invokeLater(() -> {
			// The frame comes from SS3Singleton, the same instance that MultipleMovieController
			// and VideoControlManager go through to reach the segment panel.
			SS3SignStreamApplication app = SS3Singleton.getSignStreamApplication();
			app.setVisible(true);
			if (args.length > 0)
				app.openCollection(new File(args[0]));
		});
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		switch (e.getActionCommand())
		{
		case "0":
			// New loads an empty SS3Database with no media, after the close has dropped the
			// player.
			closeCollection();
			segmentPanel.loadDatabase(new SS3Database());
			break;
		case "3":
			closeCollection();
			break;
		case "4":
			saveCollection();
			break;
		case "6":
			JFileChooser chooser = new JFileChooser();
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
				openCollection(chooser.getSelectedFile());
			break;
		case "halfSize":
			// The size items act on every open video window, which are the keys of the segment
			// panel's map.
			for (VideoImage dialog : segmentPanel.getOpenedMediaDialogs().keySet())
				dialog.goToMinSize();
			break;
		case "originalSize":
			for (VideoImage dialog : segmentPanel.getOpenedMediaDialogs().keySet())
				dialog.goToMaxSize();
			break;
		}
	}

	/**
	 * Closes the open collection, reads the file and opens each media file in its window.
	 */
	public void openCollection(File file)
	{
		// Closing comes first, so a file that fails to read leaves no collection loaded.
		closeCollection();
		SS3Database db;
		try
		{
			db = SS3Database.read(file);
		}
		catch (Exception ex)
		{
			SS3Singleton.getErrorMessages().showErrorMessage("Cannot read " + file + ": " + ex.getMessage());
			return;
		}
		MultipleMovieController controller = SS3Singleton.getVideoControlManager().getMultipleMovieController();
		for (SS3MediaFile mediaFile : db.getMediaFiles())
		{
			try
			{
				controller.openMovie(mediaFile);
			}
			catch (RuntimeException ex)
			{
				SS3Singleton.getErrorMessages().showErrorMessage(ex.getMessage());
			}
		}
		// prepare does nothing if no movie opened or the player is already prepared.
		controller.prepare();
		segmentPanel.loadDatabase(db);
		// After loading, the selection becomes the new database's presentation field with no
		// event.
		SS3Singleton.getMediaToolBar(null).selectOverviewPanel();
	}

	/**
	 * Writes the collection to its file, asking for one when it has none.
	 */
	private void saveCollection()
	{
		SS3Database db = segmentPanel.getSS3Database();
		if (db == null)
			return;
		// Sorts the utterances by start before writing.
		segmentPanel.updateLoadedDatabase();
		File file = db.getFile();
		// A collection made with New has no file yet. Cancelling the save dialog returns without
		// writing.
		if (file == null)
		{
			JFileChooser chooser = new JFileChooser();
			if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
				return;
			file = chooser.getSelectedFile();
		}
		try
		{
			db.write(file);
		}
		catch (Exception ex)
		{
			// A failed write only reports the error. The collection stays loaded in memory.
			SS3Singleton.getErrorMessages().showErrorMessage("Cannot write " + file + ": " + ex.getMessage());
		}
	}

	private void closeCollection()
	{
		// After closeAll the player is null, so the loadDatabase(null) that follows fits the view
		// with a movie duration and frame time of 0.
		SS3Singleton.getVideoControlManager().getMultipleMovieController().closeAll();
		segmentPanel.loadDatabase(null);
		SS3Singleton.getMediaToolBar(null).selectOverviewPanel();
	}

	public SignStreamSegmentPanel getSignStreamSegmentPanel()
	{
		return segmentPanel;
	}
}

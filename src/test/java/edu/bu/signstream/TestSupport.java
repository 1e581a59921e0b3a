package edu.bu.signstream;

import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.ui.SS3SignStreamApplication;
import edu.bu.signstream.ui.video.MultipleMovieController;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.freedesktop.gstreamer.Bus;
import org.freedesktop.gstreamer.Element;
import org.freedesktop.gstreamer.Gst;
import org.freedesktop.gstreamer.Pipeline;

/**
 * Clips made with GStreamer, collection files, and ways to drive the Swing thread.
 */
public class TestSupport {

	public static final File DIR = temp();

	private static File temp() {
		try {
			return Files.createTempDirectory("clips").toFile();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Encodes a pipeline description's output to a file once. */
	private static synchronized File make(String name, String description) throws Exception {
		File file = new File(DIR, name);
		if (file.exists())
			return file;
		if (!Gst.isInitialized())
			Gst.init();
		Pipeline pipeline = (Pipeline) Gst.parseLaunch(description + " ! filesink location=" + file);
		CountDownLatch done = new CountDownLatch(1);
		pipeline.getBus().connect((Bus.EOS) source -> done.countDown());
		pipeline.play();
		done.await();
		pipeline.stop();
		return file;
	}

	/** A moving ball, 320x240, the given frames at the given rate (58 at 25/1 is 2.32 s). */
	public static File clip(String name, int frames, int fps) throws Exception {
		return make(name, "videotestsrc pattern=ball num-buffers=" + frames + " ! video/x-raw,width=320,height=240,framerate="
				+ fps + "/1 ! theoraenc ! oggmux");
	}

	public static File clip() throws Exception {
		return clip("clip.ogv", 58, 25);
	}

	/** One second of a sine at 22050 Hz stereo. */
	public static File wav() throws Exception {
		return make("tone.wav", "audiotestsrc num-buffers=10 samplesperbuffer=2205 ! audio/x-raw,rate=22050,channels=2 ! wavenc");
	}

	/**
	 * A collection of the given media and two utterances: a gloss field (chain BOOK, entered text
	 * READ and WRITE) and a plain field in the first, a gloss field (entered text GO) in the second.
	 */
	public static File collection(String name, String... media) throws Exception {
		StringBuilder xml = new StringBuilder("<collection>\n");
		for (String m : media)
			xml.append("  <media file=\"" + m + "\"/>\n");
		xml.append("  <utterance start=\"0\" end=\"1000\">\n"
				+ "    <field name=\"gloss\" gloss=\"true\">\n"
				+ "      <chain start=\"100\" end=\"600\">BOOK</chain>\n"
				+ "      <text>READ</text>\n      <text>WRITE</text>\n    </field>\n"
				+ "    <field name=\"head nod\">\n      <event start=\"200\" end=\"900\"/>\n    </field>\n"
				+ "  </utterance>\n  <utterance start=\"1200\" end=\"2200\">\n"
				+ "    <field name=\"gloss\" gloss=\"true\">\n      <text>GO</text>\n    </field>\n"
				+ "  </utterance>\n</collection>\n");
		File file = new File(DIR, name);
		Files.writeString(file.toPath(), xml);
		return file;
	}

	public static SS3SignStreamApplication app() {
		return edt(() -> {
			SS3SignStreamApplication app = SS3Singleton.getSignStreamApplication();
			app.setVisible(true);
			return app;
		});
	}

	public static MultipleMovieController controller() {
		return SS3Singleton.getVideoControlManager().getMultipleMovieController();
	}

	/** Opens the collection through the program's own open code (no file chooser). */
	public static SS3SignStreamApplication open(File collection) {
		SS3SignStreamApplication app = app();
		edt(() -> app.openCollection(collection));
		return app;
	}

	public static <T> T edt(Callable<T> fn) {
		AtomicReference<T> result = new AtomicReference<>();
		try {
			if (SwingUtilities.isEventDispatchThread())
				return fn.call();
			SwingUtilities.invokeAndWait(() -> {
				try {
					result.set(fn.call());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return result.get();
	}

	public static void edt(Runnable fn) {
		edt(() -> {
			fn.run();
			return null;
		});
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		if (!condition.getAsBoolean())
			throw new AssertionError("timed out");
	}

	/** Runs fn on the Swing thread without waiting, for code that shows a modal dialog. */
	public static void later(Runnable fn) {
		SwingUtilities.invokeLater(fn);
	}

	private static JDialog showing(Class<?> type) throws InterruptedException {
		AtomicReference<JDialog> found = new AtomicReference<>();
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && !find((JDialog) w, type).isEmpty())
					found.set((JDialog) w);
			return found.get() != null;
		});
		return found.get();
	}

	/** Closes the error dialog that is shown and returns its message. */
	public static String dismissError() throws InterruptedException {
		JDialog dialog = showing(JOptionPane.class);
		String message = edt(() -> String.valueOf(find(dialog, JOptionPane.class).get(0).getMessage()));
		edt(dialog::dispose);
		edt(() -> { });
		return message;
	}

	/** Picks the file in the file chooser that is shown. */
	public static void choose(File file) throws InterruptedException {
		JDialog dialog = showing(JFileChooser.class);
		edt(() -> {
			JFileChooser chooser = find(dialog, JFileChooser.class).get(0);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/** The components of the type under the container. */
	public static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(find((Container) c, type));
		}
		return found;
	}
}

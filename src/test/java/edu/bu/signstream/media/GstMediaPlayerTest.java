/*
 * Tests the GStreamer-backed player: probing added video and audio, play, pause and seek with
 * listener callbacks, section playback, rate limits, per-media offsets, removal and closing,
 * deprecated time conversions, audio decoding and the Swing views. Positions are in nanoseconds,
 * and MS converts milliseconds to them. Most tests start from prepared(), a prepared player
 * holding the test clip. After each test, @After closes whatever player is left in the field.
 */
package edu.bu.signstream.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import edu.bu.signstream.TestSupport;
import edu.bu.signstream.media.gstreamer.GstAudioReader;
import edu.bu.signstream.media.gstreamer.GstMediaPlayer;
import edu.bu.signstream.media.ui.AudioView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.FloatBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;

import org.junit.After;
import org.junit.Test;

public class GstMediaPlayerTest {

	/**
	 * One millisecond in nanoseconds.
	 */
	private static final long MS = 1000000;
	private GstMediaPlayer player;

	/**
	 * Media is added before prepare, in that order.
	 */
	private Video prepared() throws Exception {
		player = new GstMediaPlayer();
		Video video = player.addVideo(TestSupport.clip().toURI());
		player.prepare();
		return video;
	}

	@After
	public void close() {
		// A test sets the field to null once it has closed the player itself.
		if (player != null)
			player.close();
	}

	@Test
	public void addsVideoAndAudioWithTheirProbedProperties() throws Exception {
		player = new GstMediaPlayer();
		Video video = player.addVideo(TestSupport.clip().toURI());
		Audio audio = player.addAudio(TestSupport.wav().toURI());
		assertEquals(320, video.width());
		assertEquals(240, video.height());
		assertEquals(25.0, video.framerate(), 0.001);
		assertEquals(2320, video.duration().toMillis());
		assertEquals(22050, audio.rate());
		assertEquals(1000, audio.duration().toMillis(), 5);
		assertEquals(List.of(video, audio), player.media());
		assertEquals(List.of(video), player.videos());
		assertEquals(List.of(audio), player.audio());
		// The player reports the video's 2320 ms here, not 3320, the sum with the 1000 ms audio.
		assertEquals(2320, player.duration().toMillis());
		// a failed probe releases its pipeline, which closes the file
		assertThrows(RuntimeException.class, () -> player.addVideo(TestSupport.wav().toURI()));
		// Lists this process's open file descriptors under /proc (Linux) and checks that none
		// still points at the WAV file.
		for (File fd : new File("/proc/self/fd").listFiles())
			assertNotEquals(TestSupport.wav().getCanonicalFile(), fd.getCanonicalFile());
	}

	@Test
	public void playAndPauseTellTheListeners() throws Exception {
		prepared();
		// Copy-on-write lists, since the listeners fill them while the test thread polls them.
		List<Boolean> states = new CopyOnWriteArrayList<>();
		List<Long> positions = new CopyOnWriteArrayList<>();
		player.addStateListener(states::add);
		player.addPosListener(positions::add);
		player.play();
		TestSupport.waitFor(() -> positions.stream().anyMatch(p -> p > 200 * MS));
		player.pause();
		TestSupport.waitFor(() -> states.contains(false));
		assertTrue(player.prepared());
		assertFalse(player.playing());
		// Exactly one playing state and then one paused state, with no repeats.
		assertEquals(List.of(true, false), states);
	}

	@Test
	public void seeksAndPlaysASectionThenStops() throws Exception {
		prepared();
		player.seek(1000 * MS);
		assertEquals(1000 * MS, player.pos());
		// a seek at or past the end is ignored
		player.seek(5000 * MS);
		assertEquals(1000 * MS, player.pos());
		player.seek(1500 * MS, 1700 * MS);
		player.play();
		TestSupport.waitFor(player::stopped);
		// Playback of the section stops near 1700 ms, within 45 ms, about one 40 ms frame at 25
		// fps.
		assertEquals(1700, player.pos() / MS, 45);
		// an end past the duration plays to the end of the stream
		player.seek(2000 * MS, 9000 * MS);
		// A new seek clears the stopped state left by the last section.
		assertFalse(player.stopped());
		player.play();
		TestSupport.waitFor(player::stopped);
		assertEquals(2320, player.pos() / MS, 45);
	}

	@Test
	public void rateIsClampedAndApplied() throws Exception {
		prepared();
		List<Double> rates = new CopyOnWriteArrayList<>();
		player.addRateListener(rates::add);
		player.rate(-3);
		player.rate(20);
		player.rate(0.01);
		// Rates are kept between 0.125 and 8, and a negative rate loses its sign: -3 gives 3.0, 20
		// gives 8.0 and 0.01 gives 0.125.
		assertEquals(List.of(3.0, 8.0, 0.125), rates);
		player.rate(2);
		long start = System.nanoTime();
		player.play();
		Thread.sleep(500);
		long played = player.pos();
		long elapsed = System.nanoTime() - start;
		// At rate 2 the position, in nanoseconds, must outrun 1.5 times the wall time that passed.
		assertTrue("played " + played + " in " + elapsed, played > 1.5 * elapsed);
	}

	@Test
	public void rateAppliesAgainAfterTheEndWasReached() throws Exception {
		prepared();
		player.play();
		TestSupport.waitFor(player::stopped);
		// Seeking after the end clears stopped, and the rate set afterwards must still take
		// effect: more than 2.5 times the wall time at rate 4.
		player.seek(200 * MS);
		assertFalse(player.stopped());
		player.rate(4);
		long start = System.nanoTime();
		player.play();
		Thread.sleep(300);
		assertTrue(player.pos() - 200 * MS > 2.5 * (System.nanoTime() - start));
	}

	@Test
	public void offsetAddsToTheDurationAndShiftsTheStop() throws Exception {
		player = new GstMediaPlayer();
		Video video = player.addVideo(TestSupport.clip().toURI());
		player.offset(video, 1000 * MS);
		// An offset of 1000 ms delays the video, so the duration is 2320 + 1000 = 3320 ms.
		assertEquals(3320, player.duration().toMillis());
		player.prepare();
		// the section ends at 1700 in the player's time, 700 in the video's
		player.seek(1200 * MS, 1700 * MS);
		long start = System.nanoTime();
		player.play();
		TestSupport.waitFor(player::stopped);
		// The 500 ms section must finish in under one second of wall time.
		assertTrue(System.nanoTime() - start < 1000 * MS);
	}

	@Test
	public void removeAndClose() throws Exception {
		player = new GstMediaPlayer();
		Video first = player.addVideo(TestSupport.clip().toURI());
		Video second = player.addVideo(TestSupport.clip("ten.ogv", 10, 10).toURI());
		player.remove(first);
		assertEquals(List.of(second), player.media());
		// Only the remaining video's 1000 ms is counted.
		assertEquals(1000, player.duration().toMillis());
		player.close();
		assertTrue(player.media().isEmpty());
		assertFalse(player.prepared());
		// Cleared so that @After does not close the player a second time.
		player = null;
	}

	@Test
	@SuppressWarnings("deprecation")
	public void deprecatedConversions() throws Exception {
		prepared();
		assertEquals(0, player.ts());
		assertEquals(0, player.frame());
		assertEquals(33366667, player.posFromTs(1001));
		assertEquals(30030, player.tsFromPos(1000 * MS));
		// Frames here are 1001/30000 s long, so 30 frames make 1.001 s.
		assertEquals(1001000000, player.posFromFrame(30));
		assertEquals(30, player.frameFromPos(1000 * MS));
		// frFromPos gives a fraction of the duration: 1160 / 2320 = 0.5.
		assertEquals(0.5, player.frFromPos(1160 * MS), 1e-9);
	}

	@Test(timeout = 20000)
	public void readsAudioAsMonoFloats() throws Exception {
		// a file with no audio ends in an error, not at its end
		assertEquals(0, GstAudioReader.read(TestSupport.clip().toURI()).limit());
		FloatBuffer samples = GstAudioReader.read(TestSupport.wav().toURI());
		// About 44100 samples, within 1%, come from the one-second file, though the file was
		// probed at 22050 Hz.
		assertEquals(44100, samples.limit(), 441);
		float peak = 0;
		while (samples.hasRemaining())
			peak = Math.max(peak, Math.abs(samples.get()));
		// The clip's samples are floats no larger than 1 in size, with a peak above 0.1, so the
		// signal is not silent.
		assertTrue(peak > 0.1 && peak <= 1);
	}

	private static int[] pixels(JComponent component) {
		BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		// The component is sized and painted into a 160 by 120 RGB image on the event thread.
		TestSupport.edt(() -> {
			component.setSize(160, 120);
			component.paint(image.getGraphics());
		});
		return image.getRGB(0, 0, 160, 120, null, 0, 160);
	}

	@Test
	public void framesReachTheImageAlsoAfterAPausedSeek() throws Exception {
		Video video = prepared();
		int[] first = pixels(video.image());
		// The first frame has at least one pixel that is not black.
		assertTrue(java.util.Arrays.stream(first).anyMatch(p -> (p & 0xffffff) != 0));
		player.seek(1200 * MS);
		// A seek while paused must still change the image, and seeking back to 0 must restore the
		// very same pixels.
		TestSupport.waitFor(() -> !java.util.Arrays.equals(first, pixels(video.image())));
		player.seek(0);
		TestSupport.waitFor(() -> java.util.Arrays.equals(first, pixels(video.image())));
		assertArrayEquals(first, pixels(video.image()));
	}

	@Test
	public void viewsShowTheImageAndTheWaveform() throws Exception {
		Video video = prepared();
		// The image component sits directly inside the video's view.
		assertSame(video.view(), video.image().getParent());
		Audio audio = new GstMediaPlayer().addAudio(TestSupport.wav().toURI());
		AudioView view = audio.view();
		int[] drawn = pixels(view);
		// Some pixel of the waveform view is pure blue.
		assertTrue(java.util.Arrays.stream(drawn).anyMatch(p -> (p & 0xffffff) == 0x0000ff));
		assertNotEquals(0, drawn.length);
	}
}

package edu.bu.signstream.media.gstreamer;

import edu.bu.signstream.media.Audio;
import edu.bu.signstream.media.Media;
import edu.bu.signstream.media.MediaPlayer;
import edu.bu.signstream.media.Video;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.freedesktop.gstreamer.Bus;
import org.freedesktop.gstreamer.ElementFactory;
import org.freedesktop.gstreamer.Format;
import org.freedesktop.gstreamer.Gst;
import org.freedesktop.gstreamer.Pipeline;
import org.freedesktop.gstreamer.Plugin;
import org.freedesktop.gstreamer.PluginFeature;
import org.freedesktop.gstreamer.Registry;
import org.freedesktop.gstreamer.State;
import org.freedesktop.gstreamer.event.SeekEvent;
import org.freedesktop.gstreamer.event.SeekFlags;
import org.freedesktop.gstreamer.event.SeekType;
import org.freedesktop.gstreamer.message.Message;
import org.freedesktop.gstreamer.message.MessageType;
import org.freedesktop.gstreamer.message.StateChangedMessage;

/**
 * Controls all interaction with the GStreamer library.
 * <p>
 * Uses a single pipeline whose media are manually synchronized to allow for mixing media with
 * different start offsets and durations.
 */
public class GstMediaPlayer implements MediaPlayer {
  // milliseconds between each position ping to listeners. Warning: will not limit gst polling
  private static final int POLL_RATE = 30;

  /* GStreamer pipeline */
  Pipeline pipeline;

  // whether prepare() has completed (unset again on close)
  private boolean prepared = false;
  // whether the pipeline is actively "playing" or "paused"
  private boolean playing = false;
  // whether the end has been reached
  private boolean eos = false;
  // playback rate, applied to all media (always positive)
  private double rate = 1.0;
  // stopping playback position in nanoseconds (or -1 for EOS)
  private long end = -1;

  // individual start offset of each media object in nanoseconds
  private final HashMap<Media, Long> offsets = new HashMap<>();
  // all media added to this player
  private final ArrayList<GstMedia> media = new ArrayList<>();

  /* Video properties */
  public int timestep = 1001, timebase = 30000;
  /**
   * Computed once from the initial timestep and timebase (30000 / 1001 ≈ 29.97 fps). Changing
   * either field later does not update it.
   */
  public double framerate = (double) timebase / timestep;
  public Duration duration = Duration.ZERO;

  /** Set of listeners to the playback position */
  private final List<Consumer<Long>> posListeners = new ArrayList<>();
  // previous (last seen) playback position
  private long pollLastPos = 0;
  // the timer used to poll the playback position
  private final Timer pollTimer = new Timer(POLL_RATE, e -> {
    // The timer fires on the Swing event thread, and playing() and pos() block it until the
    // service thread answers. Listeners are pinged only when the position differs from the last
    // tick.
    if (playing()) {
      long p = pos();
      if (p != pollLastPos) {
        pollLastPos = p;
        for (var l : posListeners) {
          l.accept(p);
        }
      }
    }
  });

  /** Set of listeners to the playback state (playing or stalled) */
  private final List<Consumer<Boolean>> stateListeners = new ArrayList<>();

  /** Set of listeners to the playback rate */
  private final List<Consumer<Double>> rateListeners = new ArrayList<>();

  public GstMediaPlayer() {
    // initialize GST
    if (!Gst.isInitialized()) {
      System.out.println("Initializing GStreamer...");
      Gst.init();
      // Called only for its effect; the returned list is discarded.
      ElementFactory.listGetElements(ElementFactory.ListType.ANY, PluginFeature.Rank.NONE);
      System.out.println(Gst.getVersionString() + " initialized.");
    }

    // list all available plugins, for slight debugging assistance
    System.out.println("Loaded plugins:");
    for (Plugin p : Registry.get().getPluginList()) {
      System.out.println(" - " + p);
    }

    // create and configure the pipeline
    pipeline = new Pipeline();

    // add listeners to this player
    pipeline.getBus().connect((Bus.INFO) (src, code, msg) ->
      System.err.println("<main:info> " + src.getName() + " [" + code + "]: " + msg));
    pipeline.getBus().connect((Bus.ERROR) (src, code, msg) ->
      System.err.println("<main:error> " + src.getName() + " [" + code + "]: " + msg));
    // playback state listener
    pipeline.getBus().connect((Bus.STATE_CHANGED) (src, old, current, pending) -> {
      // Ignores the PLAY/PAUSE toggle done inside prepare(), so listeners and the timer only react
      // once preparation has finished.
      if (!prepared) return;
      // Child elements post their own STATE_CHANGED messages; only the pipeline's own state counts
      // as the playback state.
      if (src != pipeline) return;
      // Transitional states such as READY or NULL neither start nor stop the timer.
      if (current != State.PLAYING && current != State.PAUSED) return;
      // check if playing
      var state = current == State.PLAYING;
      // check if state has changed
      var changed = playing != state;
      playing = state;
      if (playing)
        pollTimer.start();
      else
        pollTimer.stop();
      // State listeners fire only on a real PLAYING/PAUSED flip, but the position ping below is
      // sent on every accepted message.
      if (changed) {
        System.out.println("M: " + (playing ? "PLAYING" : "PAUSED"));
        for (var l : stateListeners)
          l.accept(playing);
      }
      // make sure that we get at least one position ping
      long pos;
      // queryPosition returns -1 until the position is known. This spins on the bus thread with no
      // bound until a value arrives.
      do {
        pos = pipeline.queryPosition(Format.TIME);
      } while (pos == -1);
      for (var l : posListeners)
        l.accept(pos);
    });
    // stop listener
    Runnable onStopped = () -> {
      // End notifications arriving after close() are ignored.
      if (!prepared) return;
      System.out.println("M: EOS");
      eos = true;
      playing = false;
      for (var l : stateListeners)
        l.accept(false);
    };
    // A segment ending and a stream ending are both treated as playback stopping.
    pipeline.getBus().connect((Bus.SEGMENT_DONE) (source, format, position) -> onStopped.run());
    pipeline.getBus().connect((Bus.EOS) source -> onStopped.run());
  }

  /**
   * If not on the GStreamer service thread, blocks until the given fn occurs on the service
   * thread. Be CAREFUL as this can easily cause deadlocks unless the given fn returns without
   * blocking.
   */
  private <V> V run(Callable<V> fn) {
    // Submitting from the service thread would queue the task behind the one currently running and
    // wait on itself until the timeout, so this fails fast instead.
    if (Thread.currentThread().getName().contains("gstreamer service thread"))
      throw new AssertionError("Call to GstMediaPlayer.run() from GStreamer service thread");
    try {
      // all gst functionality is handled by a single service thread
      // note: this blocks until the fetched value is returned
      return Gst.getExecutor().submit(fn).get(10, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      // should never occur unless other issues are in place
      throw new AssertionError(e);
    } catch (ExecutionException e) {
      // Wraps the exception thrown by fn itself.
      throw new RuntimeException(e);
    } catch (TimeoutException e) {
      // A task not answered within 10 seconds is treated as a deadlock. Service thread stacks are
      // dumped to stderr before throwing.
      JOptionPane.showMessageDialog(null, "DEADLOCK OCCURRED! Please send SignStreamOut.txt to the developers and restart SignStream!");
      System.err.println("====================================================================================");
      System.err.println("CRITICAL: GStreamer service thread deadlocked");
      for (Thread t : Thread.getAllStackTraces().keySet()) {
        if (t.getName().contains("gstreamer service thread")) {
          System.err.println("THREAD: " + t.getName());
          for (var el : t.getStackTrace()) {
            System.err.println("    at " + el);
          }
        }
      }
      System.err.println("====================================================================================");
      throw new RuntimeException("GStreamer task timed out");
    }
  }

  /**
   * {@code run()} wrapper for {@code Runnable}.
   *
   * @see #run(Callable) for details
   */
  private void run(Runnable fn) {
    run(Executors.callable(fn));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<Media> media() {
    // Read-only view that reflects later additions and removals.
    return Collections.unmodifiableList(media);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<Video> videos() {
    return media.stream()
      .filter(m -> m instanceof GstVideo)
      .map(v -> (Video)v)
      .collect(Collectors.toUnmodifiableList());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<Audio> audio() {
    return media.stream()
            .filter(m -> m instanceof GstAudio)
            .map(v -> (Audio)v)
            .collect(Collectors.toUnmodifiableList());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Video addVideo(URI uri) {
    System.out.println("M: ADD " + uri);
    GstVideo video = new GstVideo(uri, this);
    media.add(video);
    // Registers a zero offset so seek() and the duration maximum always find an entry. It also
    // recomputes the total duration with the new media included.
    offset(video, 0L);
    return video;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Audio addAudio(URI uri) {
    System.out.println("addAudio(" + uri + ")");
    GstAudio audio = new GstAudio(uri, this);
    media.add(audio);
    offset(audio, 0L);
    return audio;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void remove(Media m) {
    // close the media
    System.out.println("M: REMOVE " + m.uri());
    // Pipeline changes are made on the service thread. The media leaves the list only after its
    // elements are removed.
    run(((GstMedia)m)::close);
    // remove from our list
    media.remove(m);
    offsets.remove(m);
    // the total duration is recomputed from the media left (zero when none is left)
    if (media.isEmpty())
      duration = Duration.ZERO;
    else
      offset(media.get(0), offsets.get(media.get(0)));
  }

  /**
   *  {@inheritDoc}
   */
  @Override
  public void offset(Media m, long offset) {
    // set the given offset
    offsets.put(m, offset);

    // the total duration is the maximum offset+duration of all media
    var max = media.stream()
      .map(o -> o.duration().toNanos() + offsets.get(o))
      .max(Long::compare)
      .orElseThrow();
    // Example: A lasts 10 s at offset 0 and B lasts 5 s at offset 8 s, giving 13 s. With no media,
    // orElseThrow throws NoSuchElementException.
    duration = Duration.ofNanos(max);
  }

  /**
   * Must be called *once* after all the media has been initially added.
   * <p>
   * Warning: blocks the calling thread until the pipeline reaches PLAYING state.
   */
  @Override
  public void prepare() {
    System.out.println("M: PREPARE START STATE=" + run(() -> pipeline.getState()));
    var latch = new CountDownLatch(1);
    // Registered before play() so the PLAYING transition cannot be missed. It disconnects itself
    // after the first one.
    pipeline.getBus().connect(new Bus.MESSAGE() {
      @Override
      public void busMessage(Bus bus, Message msg) {
        if (msg.getType() == MessageType.STATE_CHANGED) {
          var state = ((StateChangedMessage) msg).getNewState();
          if (msg.getSource() == pipeline && state == State.PLAYING) {
            System.out.println("COUNT DOWN");
            latch.countDown();
            pipeline.getBus().disconnect(this);
          }
        }
      }
    });
    System.out.println("M: PREPARE PLAY");
    play();
    // wait for PLAYING before continuing
    try {
      System.out.println("M: PREPARE AWAIT");
      // Waits with no timeout. An interrupt is only printed, and preparation then continues.
      latch.await();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    // set back to default state (not playing)
    System.out.println("M: PREPARE PAUSE");
    pause();
    // initialize at position zero
    System.out.println("M: PREPARE SEEK 0");
    // end is still -1 here, so playback is set up to run to the end of the stream.
    seek(0);
    System.out.println("M: PREPARE COMPLETE STATE=" + run(() -> pipeline.getState()));
    // mark as prepared
    prepared = true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean prepared() {
    return prepared;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void play() {
    System.out.println("M: PLAY ");
    if (!playing())
      run(() -> pipeline.play());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void pause() {
    if (playing())
      run(() -> pipeline.pause());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean playing() {
    try {
      // Any failure from run(), including the deadlock timeout, surfaces as an AssertionError.
      return run(() -> pipeline.isPlaying());
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean stopped() {
    // Set by the end-of-stream and segment-done handler, cleared by a seek.
    return eos;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void rate(double rate) {
    // set the playback rate
    this.rate = Math.max(0.125, Math.min(8.0, Math.abs(rate)));
    // The sign is dropped and the magnitude clamped to [0.125, 8]: -3 gives 3, 20 gives 8, 0.01
    // gives 0.125. Listeners receive the clamped value.
    System.out.println("M: RATE " + rate + " -> " + this.rate);
    // notify listeners
    for (var l : rateListeners) {
      l.accept(this.rate);
    }
    // resend a seek to the current position to apply the new rate
    if (!eos) {
      var p = pos();
      System.out.println("M: RSEEK " + p);
      // Stop type NONE keeps each media's current stop position; only the start and the new rate
      // are resent.
      seek(SeekType.SET, p, SeekType.NONE, -1);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public double rate() {
    return rate;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void seek(long pos) {
    System.out.println("M: SEEK " + pos);
    // Positions at or past the total duration are ignored, with no seek and no clamping.
    if (pos >= duration.toNanos())
      return;
    // clamp to within ranges
    if (pos < 0) pos = 0;
    // A stored stop at or before the new position is dropped, so playback runs to the end instead
    // of stopping immediately.
    if (end != -1 && pos >= end)
      end = -1;
    seek(SeekType.SET, pos, SeekType.SET, end);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void seek(long start, long end) {
    System.out.println("M: SEEK " + start + " -> " + end);
    if (start >= duration.toNanos())
      return;
    // clamp to within ranges
    if (start < 0) start = 0;
    // A stop beyond the total duration means "to the end". Example: with 10 s total, seek(2 s, 12
    // s) plays from 2 s with end -1.
    if (end > duration.toNanos())
      end = -1;
    if (end != -1 && start >= end)
      end = -1;

    // set the stop position
    this.end = end;

    // use internal seek (resetting existing end)
    seek(SeekType.SET, start, SeekType.SET, end);
  }

  /**
   * Synchronizes all media to the same start/end playback range using the given ts offsets.
   *
   * @param ty0 type of start position (see {@link SeekType})
   * @param t0  timestamp in media time of start position (or -1)
   * @param ty1 type of end position (see {@link SeekType})
   * @param t1  timestamp in media time of stopping position (or -1)
   */
  private void seek(SeekType ty0, long t0, SeekType ty1, long t1) {
    System.out.println("M: ISEEK " + ty0 + "/" + t0 + " -> " + ty1 + "/" + t1 + " E=" + end);
    // FLUSH discards queued data, and ACCURATE lands on the exact time rather than the nearest
    // keyframe.
    var flags = EnumSet.of(SeekFlags.FLUSH, SeekFlags.ACCURATE, SeekFlags.TRICKMODE);
    eos = false;
    for (var m : media) {
      // Every media in the list must have an entry here; a missing one would fail on unboxing.
      var offset = offsets.get(m);
      // the stop in this media's own time
      var stop = t1 == -1 ? -1 : t1 - offset;
      // One blocking service-thread call per media, so each sink is seeked separately.
      run(() -> {
        // the seek lands before this media's start, so delay its output by the difference
        if (t0 - offset < 0) {
          // Example: offset 3 s, seek to 1 s gives ts-offset 2 s and the media starts at 0. A seek
          // to 5 s gives ts-offset 0 and the media seeked to 2 s.
          m.sink().set("ts-offset", offset - t0);
          m.sink().sendEvent(new SeekEvent(rate, Format.TIME, flags, ty0, 0, ty1, stop));
        // unset offset in all other cases
        } else {
          m.sink().set("ts-offset", 0);
          m.sink().sendEvent(new SeekEvent(rate, Format.TIME, flags, ty0, t0 - offset, ty1, stop));
        }
      });
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public long pos() {
    // the pipeline's position is the "authority" on the playback position
    return run(() -> {
      long pos;
      do {
        // -1 means not yet known; this loops on the service thread until a real position is
        // returned.
        pos = pipeline.queryPosition(Format.TIME);
      } while (pos == -1);
      return pos;
    });
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Duration duration() {
    return duration;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addPosListener(Consumer<Long> fn) {
    // Position listeners are called on the Swing timer thread and on the bus thread.
    posListeners.add(fn);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void removePosListener(Consumer<Long> fn) {
    posListeners.remove(fn);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addStateListener(Consumer<Boolean> fn) {
    stateListeners.add(fn);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void removeStateListener(Consumer<Boolean> fn) {
    stateListeners.remove(fn);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addRateListener(Consumer<Double> fn) {
    rateListeners.add(fn);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void removeRateListener(Consumer<Double> fn) {
    rateListeners.remove(fn);
  }

  /**
   * Closes this instance allowing it to be garbage collected.
   */
  @Override
  public void close() {
    // mark as no longer prepared
    prepared = false;
    // stop the timer
    pollTimer.stop();
    // close all media
    for (var m : new ArrayList<>(media))
      remove(m);
    // Closed only after every media's elements have been removed from it.
    pipeline.close();
  }

  @Deprecated
  public long ts() {
    // Example with the defaults: 1 s is 29.97 frames, rounded to 30, giving ts 30030.
    return tsFromPos(pos());
  }

  @Deprecated
  public long frame() {
    double sec = pos() / 1e9;
    return Math.round(sec * framerate);
  }

  /**
   * Converts a (SignStream) timestamp to a (GStreamer) position
   */
  @Deprecated
  public long posFromTs(long ts) {
    double frame = ((double) ts) / timestep;
    double sec = frame / framerate;
    // Example with the defaults: ts 1001 is frame 1, which is 1001 / 30000 s, about 33,366,667 ns.
    return Math.round(sec * 1e9);
  }

  /**
   * Converts a (GStreamer) position to a (SignStream) timestamp
   */
  @Deprecated
  public long tsFromPos(long pos) {
    double sec = pos / 1e9;
    long frame = Math.round(sec * framerate);
    return frame * timestep;
  }

  /**
   * Converts a (SignStream) frame to a (GStreamer) position
   */
  @Deprecated
  public long posFromFrame(long frame) {
    double sec = frame / framerate;
    return Math.round(sec * 1e9);
  }

  /**
   * Converts a (GStreamer) position to a (SignStream) frame
   */
  @Deprecated
  public long frameFromPos(long pos) {
    double sec = pos / 1e9;
    // Rounds to the nearest frame, so positions within half a frame map to the same frame.
    return Math.round(sec * framerate);
  }

  /**
   * Calculates the frame ratio in the range [0, 1] for the given position
   */
  @Deprecated
  public double frFromPos(long pos) {
    // With a zero duration this yields Infinity or NaN instead of throwing. Positions past the
    // duration give values above 1.
    return ((double)pos) / duration.toNanos();
  }
}

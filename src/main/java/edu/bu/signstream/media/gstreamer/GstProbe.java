package edu.bu.signstream.media.gstreamer;

import java.net.URI;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import org.freedesktop.gstreamer.Bus;
import org.freedesktop.gstreamer.Caps;
import org.freedesktop.gstreamer.Element;
import org.freedesktop.gstreamer.ElementFactory;
import org.freedesktop.gstreamer.Format;
import org.freedesktop.gstreamer.GstObject;
import org.freedesktop.gstreamer.Pad;
import org.freedesktop.gstreamer.Pipeline;
import org.freedesktop.gstreamer.Structure;
import org.freedesktop.gstreamer.query.DurationQuery;

/**
 * Inspects and parses the caps structure and duration of a given media URI.
 */
public class GstProbe {
  /**
   * Counts down two events: the first pad matching the format, and ASYNC_DONE with the duration.
   */
  private final CountDownLatch latch = new CountDownLatch(2);
  private final Pipeline pipeline = new Pipeline();
  protected Structure structure;
  // The caps that own the structure, kept so that it is not freed when the pipeline closes.
  protected Caps caps;
  protected Duration duration;

  /** Probes the URI like a stream and calls the given function with metadata */
  public static void probe(URI uri, String format, BiConsumer<Structure, Duration> fn) {
    // Blocks the caller up to 5 s. fn runs on the calling thread after the probe pipeline is
    // closed.
    new GstProbe(uri, format).await(fn);
  }

  private GstProbe(URI uri, String format) {
    // open the pipeline with uridecodebin
    var src = ElementFactory.make("uridecodebin", "decode");
    src.set("uri", uri.toString());
    // The probed stream flows into this sink, so the pipeline prerolls instead of failing on an
    // unlinked stream before ASYNC_DONE.
    var sink = ElementFactory.make("fakesink", "sink");

    // wait for the pad to be available
    src.connect(new Element.PAD_ADDED() {
      @Override
      public void padAdded(Element element, Pad pad) {
        // parse the metadata
        var padCaps = pad.getCurrentCaps();
        var s = padCaps.getStructure(0);
        System.out.println("PAD: " + pad);
        System.out.println("CAPS: " + s);
        // skip streams of other formats
        if (s.getName().equals(format)) {
          // store the structure
          structure = s;
          caps = padCaps;
          pad.link(sink.getStaticPad("sink"));
          // only use the first matching stream available
          src.disconnect(this);
          // The listener is disconnected first, so this pad count happens at most once.
          latch.countDown();
        }
      }
    });

    // wait for done signal
    pipeline.getBus().connect(new Bus.ASYNC_DONE() {
      public void asyncDone(GstObject source) {
        // Queried once the pipeline finishes its asynchronous state change, when the duration is
        // known.
        DurationQuery query = new DurationQuery(Format.TIME);
        src.query(query);
        duration = Duration.ofNanos(query.getDuration());
        // remove listeners
        pipeline.getBus().disconnect(this);
        // signal completion
        latch.countDown();
      }
    });

    // print bus info and errors to the console
    pipeline.getBus().connect((Bus.INFO) (source, code, msg) ->
      System.err.println("<probe:info> " + source.getName() + " [" + code + "]: " + msg));
    pipeline.getBus().connect((Bus.ERROR) (source, code, msg) ->
      System.err.println("<probe:error> " + source.getName() + " [" + code + "]: " + msg));

    // add the elements
    pipeline.addMany(src, sink);
  }

  private void await(BiConsumer<Structure, Duration> fn) {
    // start the pipeline and wait for it to complete, then release resources
    pipeline.play();
    try {
      // A missing stream or duration after 5 s throws. An interrupt throws too, with the thread's
      // interrupt flag set again, so fn is never called without values.
      if (!latch.await(5, TimeUnit.SECONDS)) {
        throw new RuntimeException("Failed to find a compatible media stream!");
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
      System.out.println("<probe> Interrupted!");
      Thread.currentThread().interrupt();
      throw new RuntimeException("Probe interrupted", e);
    } finally {
      // released whether or not the probe found its stream
      pipeline.stop();
      pipeline.close();
    }
    // pass results to the fn
    fn.accept(structure, duration);
  }
}

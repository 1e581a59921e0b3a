package edu.bu.signstream.media.gstreamer;

import edu.bu.signstream.media.Video;
import edu.bu.signstream.media.ui.VideoView;

import java.awt.Dimension;
import java.net.URI;
import java.time.Duration;

import javax.swing.JComponent;

import org.freedesktop.gstreamer.Element;
import org.freedesktop.gstreamer.ElementFactory;
import org.freedesktop.gstreamer.Pad;
import org.freedesktop.gstreamer.PadLinkException;
import org.freedesktop.gstreamer.elements.AppSink;

public class GstVideo implements GstMedia, Video {
  private static final String FORMAT = "video/x-raw";

  // video ID prefix
  private static final String ID_PREFIX = "V";
  /**
   * Shared counter giving each video unique element names in the shared pipeline. It is
   * incremented only at the end of the constructor, so the first video uses decodeV0, convertV0
   * and sinkVV0.
   */
  private static int ID = 0;

  // original URI
  private final URI uri;
  // original dimensions of the video
  private int width, height;
  // original framerate of the video
  private double framerate;
  // original duration of the video
  private Duration duration;
  // original framerate parameters (timestep/timebase)
  private int timestep, timebase;

  // the parent media player
  private final GstMediaPlayer player;

  // gstreamer pipeline elements
  private final Element decode, convert, sink;
  private final GstVideoImage image;

  public GstVideo(URI uri, GstMediaPlayer player) {
    this.player = player;
    this.uri = uri;

    // create a unique media ID prefix
    var id = ID_PREFIX + ID;

    // probe the video for metadata
    System.out.println("Probing video " + uri.toString());
    // Blocks until probing finishes, so the width, height and framerate below are filled before
    // the elements are built.
    GstProbe.probe(uri, FORMAT, (caps, duration) -> {
      this.duration = duration;
      width = caps.getInteger("width");
      height = caps.getInteger("height");
      var fr = caps.getFraction("framerate");
      // Example: a framerate fraction of 30000/1001 gives timebase 30000, timestep 1001 and about
      // 29.97 fps.
      timestep = fr.getDenominator();
      timebase = fr.getNumerator();
      framerate = ((double) timebase) / timestep;
    });
    System.out.println("Probing finished!");

    // 1. create the uridecodebin to load the file
    decode = ElementFactory.make("uridecodebin", "decode" + id);
    decode.set("uri", uri.toString());
    // set pad listener (once the media has been loaded)
    decode.connect(new Element.PAD_ADDED() {
      @Override
      public void padAdded(Element e, Pad pad) {
        System.out.println(uri + ": " + pad.getName() + " [" + pad.getTypeName() + "]");
        // Only the decoder pad named src_0 is linked; any other pads stay unlinked. convert is
        // read when the pad appears, after the constructor has assigned it.
        if (pad.getName().equals("src_0")) {
          try {
            pad.link(convert.getStaticPad("sink"));
          } catch (PadLinkException ex) {
            ex.printStackTrace();
          }
        }
      }
    });

    // 2. videoconvert for converting signal formats
    convert = ElementFactory.make("videoconvert", "convert" + id);

    // 3. appsink for receiving raw video data
    var appsink = new AppSink("sinkV" + id);
    image = new GstVideoImage(appsink);
    // Uses the probed size, so the probe must run before this point.
    image.setPreferredSize(new Dimension(width, height));
    sink = appsink;

    // 4. add all elements to the bin
    player.pipeline.addMany(decode, convert, sink);
    // link convert to video sink
    convert.link(sink);

    System.out.println("Done loading video " + id);
    ID++;
  }

  /**
   * Returns the URI used to load this video
   */
  @Override
  public URI uri() {
    return uri;
  }

  /**
   * Returns the width of the original image resource
   */
  @Override
  public int width() {
    return width;
  }

  /**
   * Returns the height of the original image resource
   */
  @Override
  public int height() {
    return height;
  }

  /**
   * Returns the framerate (FPS) of the original video source
   */
  @Override
  public double framerate() {
    return framerate;
  }

  /**
   * Returns the original duration of this video
   */
  @Override
  public Duration duration() {
    return duration;
  }

  /**
   * Returns the original framerate timestep parameter of this video
   */
  @Override
  public int timestep() {
    return timestep;
  }

  /**
   * Returns the original framerate timebase parameter of this video
   */
  @Override
  public int timebase() {
    return timebase;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public JComponent image() {
    return image;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public VideoView view() {
    return new VideoView(player, this, image);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Element sink() {
    return sink;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void close() {
    // remove() runs this on the GStreamer service thread.
    player.pipeline.remove(decode);
    player.pipeline.remove(convert);
    player.pipeline.remove(sink);
  }
}

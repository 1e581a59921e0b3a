package edu.bu.signstream.media.gstreamer;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.nio.ByteOrder;

import javax.swing.JComponent;

import org.freedesktop.gstreamer.Buffer;
import org.freedesktop.gstreamer.Caps;
import org.freedesktop.gstreamer.FlowReturn;
import org.freedesktop.gstreamer.Sample;
import org.freedesktop.gstreamer.Structure;
import org.freedesktop.gstreamer.elements.AppSink;

/**
 * Renders the frames that reach an appsink, scaled to the component.
 */
public class GstVideoImage extends JComponent {
  // latest frame; written on GStreamer's threads, painted on the Swing thread
  private volatile BufferedImage image;

  public GstVideoImage(AppSink sink) {
    // BGRx on a little-endian machine reads as the ints of TYPE_INT_RGB
    sink.setCaps(new Caps("video/x-raw,format=BGRx"));
    sink.set("emit-signals", true);
    sink.connect((AppSink.NEW_SAMPLE) s -> show(s.pullSample()));
    // the preroll is the frame shown after a seek while paused
    sink.connect((AppSink.NEW_PREROLL) s -> show(s.pullPreroll()));
  }

  private FlowReturn show(Sample sample) {
    Structure caps = sample.getCaps().getStructure(0);
    int w = caps.getInteger("width"), h = caps.getInteger("height");
    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Buffer buf = sample.getBuffer();
    buf.map(false).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer()
      .get(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), 0, w * h);
    buf.unmap();
    sample.dispose();
    image = img;
    // repaint() only queues a paint on the Swing thread
    repaint();
    return FlowReturn.OK;
  }

  @Override
  protected void paintComponent(Graphics g) {
    BufferedImage img = image;
    if (img != null)
      g.drawImage(img, 0, 0, getWidth(), getHeight(), null);
  }
}

/*
 * Wraps one audio file as a chain of GStreamer elements added to the shared pipeline of a
 * GstMediaPlayer. The constructor first probes the file for its duration and sample rate. It then
 * builds a uridecodebin feeding audioconvert, audioresample and autoaudiosink. The decoder's
 * output pad is linked at runtime when a raw audio pad appears. Closing removes the four elements
 * from that same pipeline.
 */
package edu.bu.signstream.media.gstreamer;

import edu.bu.signstream.media.Audio;
import edu.bu.signstream.media.ui.AudioView;

import java.net.URI;
import java.time.Duration;

import org.freedesktop.gstreamer.Element;
import org.freedesktop.gstreamer.ElementFactory;
import org.freedesktop.gstreamer.Pad;
import org.freedesktop.gstreamer.PadLinkException;
import org.freedesktop.gstreamer.Structure;

public class GstAudio implements GstMedia, Audio {

    private final static String FORMAT = "audio/x-raw";
    private final static String ID_PREFIX = "A";
    /**
     * Counter shared by every instance, giving element names a per-instance suffix: the second
     * instance builds decodeA1, convertA1, resampleA1 and sinkA1.
     */
    private static int ID = 0;

    private final GstMediaPlayer player;
    private final URI uri;
    private int rate;
    private Duration duration;

    private final Element decode;
    private final Element convert;
    private final Element resample;
    private final Element sink;

    public GstAudio(URI uri, GstMediaPlayer player) {
        this.player = player;
        this.uri = uri;

        String id = ID_PREFIX + ID;

        // Probe the file for its caps and duration.
        System.out.println("Probing audio " + uri.toString());
        // The callback fills duration and rate; until it runs, rate stays 0 and duration stays
        // null.
        GstProbe.probe(uri, FORMAT, (caps, duration) -> {
            // Set the duration.
            this.duration = duration;

            // Get the rate.
            this.rate = caps.getInteger("rate");

        });
        System.out.println("Probing finished!");

        // Create the elements.
        decode = ElementFactory.make("uridecodebin", "decode" + id);
        decode.set("uri", uri.toString());
        // uridecodebin creates its output pads only once decoding starts, so linking happens here.
        // Only pads whose caps are audio/x-raw are linked to convert; any other stream in the file
        // is left unlinked. The convert field the callback uses is assigned further down.
        decode.connect(new Element.PAD_ADDED() {
            @Override
            public void padAdded(Element element, Pad pad) {
                System.out.println(uri + ": AUDIO " + pad.getName() + " [" + pad.getTypeName() + "]");
                Structure caps = pad.getCurrentCaps().getStructure(0);
                System.out.println(caps);
                    if (caps.getName().equals(FORMAT)) {
                        try {
                            System.out.println("LINKED AUDIO");
                            pad.link(convert.getStaticPad("sink"));
                        } catch (PadLinkException ex) {
                            ex.printStackTrace();
                        }
                    }
            }
        });
        
        convert = ElementFactory.make("audioconvert", "convert" + id);
        resample = ElementFactory.make("audioresample", "resample" + id);
        sink = ElementFactory.make("autoaudiosink", "sink" + id);

        // Add elements to the player.
        player.pipeline.addMany(decode, convert, resample, sink);

        // Link the elements together.
        convert.link(resample);
        // Only convert, resample and sink are linked here; the decoder joins the chain through the
        // pad-added callback.
        resample.link(sink);
        
        System.out.println("Done loading audio " + id);
        
        // The counter advances only after all elements exist, so the next instance gets a fresh
        // suffix.
        ID++;
    }

    @Override
    public URI uri() {
        return uri;
    }

    @Override
    public int rate() {
        return rate;
    }

    @Override
    public Duration duration() {
        return duration;
    }

    @Override
    public AudioView view() {
        // A new view is built on each call rather than being cached.
        return new AudioView(player, this);
    }

    @Override
    public Element sink() {
        return sink;
    }

    @Override
    public void close() {
        player.pipeline.remove(decode);
        player.pipeline.remove(convert);
        player.pipeline.remove(resample);
        player.pipeline.remove(sink);
    }

}

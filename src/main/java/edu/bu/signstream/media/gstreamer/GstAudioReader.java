package edu.bu.signstream.media.gstreamer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.CountDownLatch;

import org.freedesktop.gstreamer.Buffer;
import org.freedesktop.gstreamer.Bus;
import org.freedesktop.gstreamer.Caps;
import org.freedesktop.gstreamer.Element;
import org.freedesktop.gstreamer.ElementFactory;
import org.freedesktop.gstreamer.FlowReturn;
import org.freedesktop.gstreamer.GstObject;
import org.freedesktop.gstreamer.Pad;
import org.freedesktop.gstreamer.PadProbeReturn;
import org.freedesktop.gstreamer.Pipeline;
import org.freedesktop.gstreamer.Sample;
import org.freedesktop.gstreamer.Structure;
import org.freedesktop.gstreamer.elements.AppSink;

/**
 * Reads an audio file into a buffer.
 *
 */
public class GstAudioReader {

    /**
     * Every file is resampled to mono floats at this rate. For example, 2 s gives 88200 floats,
     * which is 352800 bytes.
     */
    public static final int RATE = 44100;

    /**
     * This is so we know when not to read from the file anymore.
     */
    private final CountDownLatch latch = new CountDownLatch(1);

    /**
     * This pipeline is separate from the player's pipeline and is closed after a single read.
     */
    private final Pipeline pipeline = new Pipeline();
    protected ByteArrayOutputStream data = new ByteArrayOutputStream();

    /**
     * Read the audio file.
     *
     * @param uri The audio file to read.
     * @return An audio buffer normalized from -1.0 to 1.0.
     */
    public static FloatBuffer read(URI uri) {
        // Blocks the calling thread until end of stream or an error.
        return new GstAudioReader(uri).await();
    }

    private GstAudioReader(URI uri) {
        // Create the elements.
        Element src = ElementFactory.make("uridecodebin", "decode");
        src.set("uri", uri.toString());

        Element resample = ElementFactory.make("audioresample", "resample");
        Element convert = ElementFactory.make("audioconvert", "convert");

        AppSink sink = new AppSink("sink");
        // These caps force mono F32LE output, which is what await() decodes.
        sink.setCaps(new Caps("audio/x-raw,format=F32LE,layout=non-interleaved,channels=1,rate=" + RATE));
        sink.set("emit-signals", true);

        // Callback to read the sample from the sink.
        sink.connect((AppSink.NEW_SAMPLE) (AppSink elem) -> {
            Sample sample = sink.pullSample();
            Buffer buf = sample.getBuffer();
            // The buffer is mapped read-only. It is unmapped and the sample disposed after the
            // copy, even if the write fails.
            ByteBuffer view = buf.map(false);

            try {
                byte[] b = new byte[view.remaining()];
                view.get(b);
                data.write(b);
            } catch (IOException e) {
                e.printStackTrace();
            }

            buf.unmap();
            sample.dispose();
            return FlowReturn.OK;
        });

        // Read audio data from src.
        src.connect(new Element.PAD_ADDED() {
            @Override
            public void padAdded(Element element, Pad pad) {
                Structure s = pad.getCurrentCaps().getStructure(0);
                if (s.getName().equals("audio/x-raw")) {
                    // Send audio data into resample.
                    pad.link(resample.getStaticPad("sink"));

                    // Remove the timestamp.
                    pad.addDataProbe((pad1, buffer) -> {
                        buffer.setPresentationTimestamp(0);
                        return PadProbeReturn.OK;
                    });

                    // No need for more src connections.
                    src.disconnect(this);
                }
            }

        });

        // Signal end of stream.
        pipeline.getBus().connect((Bus.EOS) (GstObject source) -> {
            // End of stream or an error (below) releases the latch.
            latch.countDown();
        });

        // Display info.
        pipeline.getBus().connect((Bus.INFO) (GstObject source, int code, String message) -> {
            System.err.println("<reader:info> " + source.getName() + " [" + code + "]: " + message);
        });

        // Display error.
        pipeline.getBus().connect((Bus.ERROR) (GstObject source, int code, String message) -> {
            System.err.println("<reader:error> " + source.getName() + " [" + code + "]: " + message);
            // The pipeline never reaches end of stream after an error, so the read ends here.
            latch.countDown();
        });

        pipeline.addMany(src, resample, convert, sink);
        resample.link(convert);
        convert.link(sink);
    }

    private FloatBuffer await() {
        pipeline.play();

        try {
            // If interrupted, the method returns whatever samples were collected up to that point,
            // with the thread's interrupt flag set again for the caller to see.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            System.out.println("<reader> Interrupted!");
            Thread.currentThread().interrupt();
        }

        pipeline.stop();
        pipeline.close();

        // Samples are F32LE, so read them as little-endian.
        return ByteBuffer.wrap(data.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
    }
}

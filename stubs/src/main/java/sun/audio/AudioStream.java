package sun.audio;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * REPLACEMENT of sun.audio.AudioStream, which is gone from the JDK: a sound file's stream that
 * AudioPlayer plays.
 */
public class AudioStream extends FilterInputStream {

    public AudioStream(InputStream in) {
        super(in);
    }
}

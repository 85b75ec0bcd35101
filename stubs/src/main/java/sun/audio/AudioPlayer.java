package sun.audio;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

/**
 * REPLACEMENT of sun.audio.AudioPlayer, which is gone from the JDK: plays a stream through
 * javax.sound.sampled, and does nothing where the machine has no sound device.
 */
public class AudioPlayer {

    public static final AudioPlayer player = new AudioPlayer();

    private final Map<InputStream, Clip> clips = new ConcurrentHashMap<InputStream, Clip>();

    public void start(InputStream in) {
        if (in == null)
            return;
        try {
            Clip clip = AudioSystem.getClip();
            clip.open(AudioSystem.getAudioInputStream(new BufferedInputStream(in)));
            clip.start();
            clips.put(in, clip);
        } catch (Exception e) {
            // no sound device, or a stream that cannot be played
        }
    }

    public void stop(InputStream in) {
        Clip clip = in == null ? null : clips.remove(in);
        if (clip != null) {
            clip.stop();
            clip.close();
        }
    }
}

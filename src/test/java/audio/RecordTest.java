package audio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSlider;
import org.junit.jupiter.api.Test;

class RecordTest {

    static final File WAV = new File("/tmp/dictado.wav");
    static final File MP3 = new File("/tmp/dictado.mp3");
    // CaptureThread adds whole blocks of 10,000 bytes to a take, and the tone source hands the
    // line two seconds at a time (16,000 bytes a second): a take of 2.5 s and its 500 ms stop
    // holds one to five seconds.
    static final int BLOCK = 10000;

    /** Records for that long from the microphone (the stand-in's tone) and waits for the stop. */
    static void record(JframeAudio frame, long millis) throws Exception {
        JButton record = Dictation.part(frame, "jButtonRecord");
        Dictation.click(frame, "jButtonRecord");
        Thread.sleep(millis);
        Dictation.click(frame, "jButtonRecord");
        assertTrue(Dictation.until(() -> record.isEnabled() && !JframeAudio.startCapture));
    }

    /** Asserts that the WAV holds the audio kept before the cursor and one take of about that long. */
    static void assertTake(int kept, double seconds) throws Exception {
        int take = AudioSystem.getAudioFileFormat(WAV).getFrameLength() * 2 - kept;
        assertEquals(0, take % BLOCK, "whole blocks after the kept audio");
        assertTrue(take >= 16000 && take <= (seconds + 2) * 16000, "take of " + take + " bytes");
    }

    @Test
    void recordsAddsFromTheCursorAndStartsOverAfterStop() throws Exception {
        WAV.delete();
        MP3.delete();
        JframeAudio frame = Dictation.open("rec", "");
        JSlider slider = Dictation.part(frame, "jSlider1");

        // A take holds what was captured from the first press until 500 ms after the second.
        record(frame, 2500);
        try (AudioInputStream in = AudioSystem.getAudioInputStream(WAV)) {
            AudioFormat format = in.getFormat();
            assertEquals(8000, format.getSampleRate());
            assertEquals(1, format.getChannels());
        }
        assertTake(0, 3);
        assertTrue(MP3.length() > 0);
        int len = slider.getMaximum();
        assertEquals(len, slider.getValue());
        assertEquals(len + "/" + len, Dictation.<JLabel>part(frame, "jLabel4").getText());
        assertTrue(Dictation.<JButton>part(frame, "jButtonSave").isEnabled());
        assertTrue(JframeAudio.modified);

        // The cursor dragged back to 1.001 s (frame 8008), as the slider's handler sets it
        byte[] before = Files.readAllBytes(WAV.toPath());
        EventQueue.invokeAndWait(() -> {
            slider.setValue(1001);
            JframeAudio.clip.setMicrosecondPosition(1001000);
        });
        record(frame, 2500);
        assertTake(16016, 3);
        int header = 44;
        assertArrayEquals(Arrays.copyOfRange(before, header, header + 16016),
                Arrays.copyOfRange(Files.readAllBytes(WAV.toPath()), header, header + 16016));

        Dictation.click(frame, "jButtonStop");
        record(frame, 2500);
        assertTake(0, 3);
    }
}

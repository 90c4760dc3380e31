/*
 * Drives the playback controls of one play-mode window on a 10 s MP3, which every test shares
 * through static fields. Each test checks the slider and the position label, both in milliseconds,
 * against the clip's own position. Each test after the first sets up its state with pausedAt or a
 * Play click, and ends paused or stopped.
 */
package audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSlider;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PlaybackTest {

    static JframeAudio frame;
    static JSlider slider;
    static JLabel position;
    static long total;
    static int len;
    // While it plays, a Clip counts what its buffer has handed to the sound card as played: the
    // position it reports runs ahead by up to the buffer (a second through PulseAudio's plug-in).
    static long ahead;

    @BeforeAll
    static void open() throws Exception {
        frame = Dictation.open("play", Dictation.served("playback.mp3", 10));
        slider = Dictation.part(frame, "jSlider1");
        position = Dictation.part(frame, "jLabel4");
        total = JframeAudio.clip.getMicrosecondLength();
        // The slider and the label work in milliseconds, so 10,000,000 µs gives 10,000.
        len = (int) (total / 1000);
        // The buffer's length in µs is its bytes over bytes per second: a 16,000-byte buffer of
        // 2-byte frames at 8,000 frames a second gives 1,000,000.
        ahead = JframeAudio.clip.getBufferSize() * 1000000L
                / (JframeAudio.clip.getFormat().getFrameSize() * (long) JframeAudio.clip.getFormat().getFrameRate());
    }

    /** Plays and pauses, which enables the steps, and puts the cursor at that many µs. */
    static void pausedAt(long at) throws Exception {
        Dictation.click(frame, "jButtonPlay");
        Dictation.click(frame, "jButtonPause");
        EventQueue.invokeAndWait(() -> JframeAudio.clip.setMicrosecondPosition(at));
    }

    /** How far the cursor moves when that button is pressed, read once the clip has restarted. */
    static long step(String button) throws Exception {
        long before = JframeAudio.clip.getMicrosecondPosition();
        Dictation.click(frame, button);
        // The 300 ms lets the clip restart, so a step taken while playing also includes up to 300
        // ms of play.
        Thread.sleep(300);
        return JframeAudio.clip.getMicrosecondPosition() - before;
    }

    static boolean enabled(String button) throws Exception {
        return Dictation.<JButton>part(frame, button).isEnabled();
    }

    @Test
    @Order(1)
    void opensWithTheDictationAtItsStart() throws Exception {
        assertEquals("Paciente Uno", Dictation.<JLabel>part(frame, "jLabel1").getText());
        assertEquals("Estudio Uno", Dictation.<JLabel>part(frame, "jLabel2").getText());
        assertEquals(10000, len, 100);
        assertEquals(len, slider.getMaximum());
        // This test is ordered first, so nothing has moved the cursor yet.
        assertEquals("0/" + len, position.getText());
        assertFalse(enabled("jButtonRecord"));
        assertFalse(enabled("jButtonSave"));
    }

    @Test
    void playMovesTheCursorAndPauseKeepsIt() throws Exception {
        Dictation.click(frame, "jButtonPlay");
        Thread.sleep(1000);
        assertTrue(slider.getValue() > 500);
        assertTrue(position.getText().matches("[1-9]\\d*/" + len));
        Dictation.click(frame, "jButtonPause");
        // This is read right after Pause is handled, and 500 ms later neither the clip nor the
        // slider may have moved.
        long paused = JframeAudio.clip.getMicrosecondPosition();
        int shown = slider.getValue();
        Thread.sleep(500);
        assertEquals(paused, JframeAudio.clip.getMicrosecondPosition());
        assertEquals(shown, slider.getValue());
        assertTrue(enabled("jButtonPlay"));
        assertFalse(enabled("jButtonPause"));
    }

    @Test
    void stepsAreTwoPercentPausedAndTwoSecondsPlaying() throws Exception {
        pausedAt(0);
        // Paused, a step is 2% of the length: 10,000,000 µs / 50 = 200,000 µs, which the label
        // shows as 200/10000.
        assertEquals(total / 50, step("jButtonForward"), 1000);
        assertEquals((int) (total / 50) / 1000 + "/" + len, position.getText());
        assertEquals(-total / 50, step("jButtonBackward"), 1000);
        assertEquals(0, step("jButtonBackward"));
        assertEquals("0/" + len, position.getText());

        pausedAt(4000000);
        Dictation.click(frame, "jButtonPlay");
        Thread.sleep(300);
        long forward = step("jButtonForward");
        // Playing, a step is a fixed 2 s. The upper bound adds the reported position's lead of up
        // to one buffer, plus 350 ms for the 300 ms sleep. With a 1 s buffer, forward may read up
        // to 3,350,000.
        assertTrue(forward >= 1999000 && forward <= 2000000 + ahead + 350000, "forward " + forward);
        long backward = step("jButtonBackward");
        // Going backward, the move is -2 s plus whatever played during the sleep and the buffer
        // lead, so it can only be less negative than -2,001,000.
        assertTrue(backward >= -2001000 && backward <= -2000000 + ahead + 350000, "backward " + backward);
        Dictation.click(frame, "jButtonPause");
    }

    @Test
    void forwardPastTheEndIsIgnored() throws Exception {
        // At 99% of the length, 9,900,000 of 10,000,000 µs, a 2% step would pass the end, so the
        // cursor stays where it is.
        pausedAt(total - total / 100);
        assertEquals(0, step("jButtonForward"));
    }

    @Test
    void stopRewinds() throws Exception {
        Dictation.click(frame, "jButtonPlay");
        Thread.sleep(500);
        Dictation.click(frame, "jButtonStop");
        assertEquals(0, JframeAudio.clip.getMicrosecondPosition());
        assertEquals(0, slider.getValue());
        assertEquals("0/" + len, position.getText());
        assertTrue(enabled("jButtonPlay"));
    }

    @Test
    void reachingTheEndPauses() throws Exception {
        // Starting half a second before the end and playing for 1.5 s gives the clip time to run
        // out and the window time to react.
        pausedAt(total - 500000);
        Dictation.click(frame, "jButtonPlay");
        Thread.sleep(1500);
        assertEquals(len, slider.getValue());
        assertFalse(JframeAudio.playing);
        assertTrue(enabled("jButtonPlay"));
        assertFalse(enabled("jButtonPause"));
    }
}

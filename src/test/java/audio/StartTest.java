/*
 * Checks opening and closing the window. A play dictation shows it and registers the native key
 * hook, and closing undoes both. Audio missing from the server shows no window. Closing during a
 * first recording asks before it ends the capture.
 */
package audio;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.kwhat.jnativehook.GlobalScreen;
import javax.swing.JOptionPane;
import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void playOpensTheWindowAndClosingWhilePlayingEndsIt() throws Exception {
        JframeAudio frame = Dictation.open("play", Dictation.served("start.mp3", 1));
        assertNotNull(frame);
        assertTrue(AxxonAudio.JframeOpen);
        assertTrue(GlobalScreen.isNativeHookRegistered());

        // Closed while playing: no thread is left to keep the process alive
        Dictation.click(frame, "jButtonPlay");
        Dictation.close(frame);
        // java.util.Timer threads are named Timer-N by default, and a non-daemon one left running
        // would keep the process alive after the window closes.
        assertTrue(Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().startsWith("Timer") && !thread.isDaemon()));
        assertFalse(frame.isDisplayable());
        assertFalse(AxxonAudio.JframeOpen);
        assertFalse(GlobalScreen.isNativeHookRegistered());
    }

    @Test
    void audioTheServerLacksShowsNoWindow() throws Exception {
        // The server answers 404 for that file, so no window shows and the error flag is set
        // instead.
        assertNull(Dictation.open("play", "missing.mp3"));
        assertTrue(JframeAudio.JframeError);
        assertFalse(AxxonAudio.JframeOpen);
    }

    @Test
    void closingWhileTheFirstTakeIsRecordedStopsTheCaptureAndAsks() throws Exception {
        JframeAudio.clip = null; // as in a new process: the first take has no clip yet
        JframeAudio frame = Dictation.open("rec", "");
        Dictation.click(frame, "jButtonRecord");
        Thread.sleep(1000);
        Dictation.close(frame);
        assertTrue(Dictation.answer("Existe una grabación no guardar.", JOptionPane.YES_OPTION));
        // This is polled because the window closes and the line is released only after the answer.
        assertTrue(Dictation.until(() -> !frame.isDisplayable() && !JframeAudio.targetDataLine.isOpen()));
    }
}

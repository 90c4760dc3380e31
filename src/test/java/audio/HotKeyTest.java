/*
 * Checks that the default Play/Pause hot key, F2, reaches the window through jnativehook's
 * GlobalScreen: the first stroke starts playback and disables Play, and the second pauses and
 * enables Play again.
 */
package audio;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.kwhat.jnativehook.GlobalScreen;
import com.github.kwhat.jnativehook.keyboard.NativeKeyEvent;
import javax.swing.JButton;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HotKeyTest {

    /** Presses and releases the key: the X server drops a release of a key that is not down. */
    static void stroke(int key) {
        for (int id : new int[]{NativeKeyEvent.NATIVE_KEY_PRESSED, NativeKeyEvent.NATIVE_KEY_RELEASED}) {
            GlobalScreen.postNativeEvent(new NativeKeyEvent(id, 0, 0, key, NativeKeyEvent.CHAR_UNDEFINED,
                    NativeKeyEvent.KEY_LOCATION_STANDARD));
        }
    }

    @Test
    void theDefaultPlayPauseKeyPlaysThenPauses(@TempDir Path home) throws Exception {
        // An empty home holds no axxonaudio.conf, so the defaults apply, among them F2 for
        // Play/Pause.
        System.setProperty("user.home", home.toString());
        // Five seconds of audio, so playback cannot end on its own between the two strokes.
        JframeAudio frame = Dictation.open("play", Dictation.served("hotkey.mp3", 5));
        JButton play = Dictation.part(frame, "jButtonPlay");

        stroke(NativeKeyEvent.VC_F2);
        // The posted key comes back through the native hook rather than this thread, so the state
        // is polled for up to 5 s.
        assertTrue(Dictation.until(() -> JframeAudio.playing && !play.isEnabled()));
        stroke(NativeKeyEvent.VC_F2);
        assertTrue(Dictation.until(() -> !JframeAudio.playing && play.isEnabled()));
        Dictation.close(frame);
    }
}

package audio;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.kwhat.jnativehook.GlobalScreen;
import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void playOpensTheWindowAndClosingEndsIt() throws Exception {
        JframeAudio frame = Dictation.open("play", Dictation.served("start.mp3", 1));
        assertNotNull(frame);
        assertTrue(AxxonAudio.JframeOpen);
        assertTrue(GlobalScreen.isNativeHookRegistered());

        Dictation.close(frame);
        assertFalse(frame.isDisplayable());
        assertFalse(AxxonAudio.JframeOpen);
        assertFalse(GlobalScreen.isNativeHookRegistered());
    }

    @Test
    void audioTheServerLacksShowsNoWindow() throws Exception {
        assertNull(Dictation.open("play", "missing.mp3"));
        assertTrue(JframeAudio.JframeError);
        assertFalse(AxxonAudio.JframeOpen);
    }
}

/*
 * Checks how the window reads hot keys from axxonaudio.conf in user.home. Each test points
 * user.home at its own empty folder before opening a 1 s MP3 in play mode. The expected numbers
 * are jnativehook virtual key codes, the kind HotKeyTest posts (F2 is 60), and 0 marks a key that
 * is off.
 */
package audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsTest {

    static String audio;
    @TempDir
    Path home;
    JframeAudio frame;

    @BeforeAll
    static void serve() throws Exception {
        audio = Dictation.served("settings.mp3", 1);
    }

    @BeforeEach
    void home() {
        // This is set before open, because the window reads the file when it opens.
        System.setProperty("user.home", home.toString());
    }

    @AfterEach
    void close() throws Exception {
        Dictation.close(frame);
    }

    void open(String settings) throws Exception {
        if (settings != null) {
            Files.write(home.resolve("axxonaudio.conf"), settings.getBytes());
        }
        frame = Dictation.open("play", audio);
    }

    @Test
    void aMissingFileIsWrittenWithTheDefaults() throws Exception {
        open(null);
        Properties written = new Properties();
        try (Reader reader = new FileReader(home.resolve("axxonaudio.conf").toFile())) {
            written.load(reader);
        }
        Properties defaults = new Properties();
        // The two are compared as Properties, so neither key order nor the comment line that
        // Properties.store writes matters.
        defaults.load(new java.io.StringReader(
                "Record=\nPlay/Pause=F2\nPlay=\nPause=\nStop=\nForward=F9\nBackward=F8\n"));
        assertEquals(defaults, written);
        assertEquals(60, JframeAudio.intKeyPlayPause);
        assertEquals(67, JframeAudio.intKeyForward);
        assertEquals(66, JframeAudio.intKeyBackward);
    }

    @Test
    void aFileIsReadAndPlayPauseTurnsPlayAndPauseOff() throws Exception {
        open("Play/Pause=F4\nPlay=F5\nPause=F6\nStop=F7\nRecord=F12\n");
        assertEquals(62, JframeAudio.intKeyPlayPause);
        // Because Play/Pause is set, Play and Pause are turned off even though F5 and F6 are
        // given.
        assertEquals(0, JframeAudio.intKeyPlay);
        assertEquals(0, JframeAudio.intKeyPause);
        assertEquals(65, JframeAudio.intKeyStop);
        assertEquals(88, JframeAudio.intKeyRecord);
        // Forward and Backward are absent from the file, so they keep their defaults, F9 and F8.
        assertEquals(67, JframeAudio.intKeyForward);
        assertEquals(66, JframeAudio.intKeyBackward);
    }

    @Test
    void anEmptyPlayPauseReadsPlayAndPause() throws Exception {
        open("Play/Pause=\nPlay=F5\nPause=F6\n");
        // An empty Play/Pause means off, and then Play and Pause are read.
        assertEquals(0, JframeAudio.intKeyPlayPause);
        assertEquals(63, JframeAudio.intKeyPlay);
        assertEquals(64, JframeAudio.intKeyPause);
    }

    @Test
    void aNameOtherThanF1ToF12TurnsThatKeyOff() throws Exception {
        open("Play/Pause=f2\nStop=F13\n");
        // Key names are matched exactly, so lowercase f2 and F13 are turned off while the window
        // still opens.
        assertNotNull(frame);
        assertEquals(0, JframeAudio.intKeyPlayPause);
        assertEquals(0, JframeAudio.intKeyStop);
    }
}

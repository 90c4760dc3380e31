/*
 * Converts a two-second tone from WAV to MP3 and back with FileEncoder. JAVE's MultimediaObject
 * reads each output to check its container format and its length in milliseconds. The test also
 * checks that the fourth argument decides whether the input file is deleted.
 */
package audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import ws.schild.jave.MultimediaObject;
import ws.schild.jave.info.MultimediaInfo;

class FileEncoderTest {

    @Test
    void convertsBothWaysAndDeletesTheInputOnlyWhenAsked(@TempDir Path dir) throws Exception {
        File wav = Dictation.tone(dir.resolve("in.wav").toFile(), 2);
        File mp3 = dir.resolve("out.mp3").toFile();
        new FileEncoder(wav.getPath(), mp3.getPath(), "mp3", false);
        MultimediaInfo info = new MultimediaObject(mp3).getInfo();
        assertEquals("mp3", info.getFormat());
        // Two seconds of tone is 2000 ms, and the length must be within 100 ms of that.
        assertEquals(2000, info.getDuration(), 100);
        assertTrue(wav.exists());

        File back = dir.resolve("back.wav").toFile();
        // This time true is passed, so the MP3 that was just read must be gone afterwards.
        new FileEncoder(mp3.getPath(), back.getPath(), "wav", true);
        info = new MultimediaObject(back).getInfo();
        assertEquals("wav", info.getFormat());
        assertEquals(2000, info.getDuration(), 100);
        assertFalse(mp3.exists());
    }
}

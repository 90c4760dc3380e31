/*
 * Checks saving a recorded take; each test first opens a record-mode window for id 41 and records
 * 2.5 s. Save, once confirmed, posts /tmp/dictado.mp3, which the server stores as 41.mp3, and then
 * closes the window. A failed post keeps the window and the unsaved take.
 */
package audio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import javax.swing.JOptionPane;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SaveTest {

    JframeAudio frame;

    @BeforeEach
    void recorded() throws Exception {
        // The old file is removed first, so the byte comparison after Save can only match a file
        // this test uploaded.
        Files.deleteIfExists(Dictation.FOLDER.resolve("41.mp3"));
        frame = Dictation.open("rec", "");
        RecordTest.record(frame, 2500);
    }

    @Test
    void saveUploadsTheTakeAndCloses() throws Exception {
        Dictation.click(frame, "jButtonSave");
        assertTrue(Dictation.answer("Guardar Audio", JOptionPane.OK_OPTION));
        assertArrayEquals(Files.readAllBytes(Paths.get("/tmp/dictado.mp3")),
                Files.readAllBytes(Dictation.FOLDER.resolve("41.mp3")));
        assertTrue(Dictation.until(() -> !frame.isDisplayable()));
        assertFalse(JframeAudio.modified);
        assertFalse(AxxonAudio.JframeOpen);
    }

    @Test
    void aServerThatIsDownOrRefusesLeavesTheWindowOpen() throws Exception {
        int closedPort;
        // Port 0 makes the system pick a free port, and closing the socket leaves nothing
        // listening there, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The second server answers, but the test server gives 404 to a POST anywhere except
        // /tools/uploadaudio.php.
        for (String server : new String[]{"http://127.0.0.1:" + closedPort + "/", Dictation.SERVER + "elsewhere/"}) {
            Dictation.act(() -> frame.saveaction("41", server, "s1"));
            assertTrue(Dictation.answer("Error al Guardar", JOptionPane.OK_OPTION), server);
            // This lets the save handler finish after the dialog closes, before the window is
            // checked.
            EventQueue.invokeAndWait(() -> { });
            assertTrue(frame.isDisplayable());
            assertTrue(JframeAudio.modified);
            assertTrue(AxxonAudio.JframeOpen);
        }
    }

    @Test
    void closingAnUnsavedTakeAsks() throws Exception {
        Dictation.close(frame);
        // Answering No keeps the window open along with its take.
        assertTrue(Dictation.answer("Existe una grabación no guardar.", JOptionPane.NO_OPTION));
        EventQueue.invokeAndWait(() -> { });
        assertTrue(frame.isDisplayable());

        Dictation.close(frame);
        assertTrue(Dictation.answer("Existe una grabación no guardar.", JOptionPane.YES_OPTION));
        assertTrue(Dictation.until(() -> !frame.isDisplayable()));
        assertFalse(AxxonAudio.JframeOpen);
    }
}

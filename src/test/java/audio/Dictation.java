package audio;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Test helper: opens the window through AxxonAudio.main, as the command line does, against the
 * dictation server stand-in that stubs/run starts, and reaches the window's parts.
 */
final class Dictation {

    static final String SERVER = System.getenv("DICTATION_SERVER");
    static final Path FOLDER = Paths.get(System.getenv("DICTATION_DIR"));

    /** Writes a WAV of a 440 Hz tone in the capture format. */
    static File tone(File wav, double seconds) throws Exception {
        byte[] pcm = new byte[(int) (seconds * 8000) * 2];
        for (int i = 0; i < pcm.length / 2; i++) {
            short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), JframeAudio.getAudioFormat(),
                pcm.length / 2), AudioFileFormat.Type.WAVE, wav);
        return wav;
    }

    /** Puts an MP3 of that length in the server's folder and returns its audio path. */
    static String served(String name, double seconds) throws Exception {
        File wav = tone(File.createTempFile("tone", ".wav"), seconds);
        new FileEncoder(wav.getPath(), FOLDER.resolve(name).toString(), "mp3", true);
        return name;
    }

    /** Starts the program with the seven arguments and returns the window it shows, or null. */
    static JframeAudio open(String action, String audio) throws Exception {
        AxxonAudio.main(new String[]{action, "41", "Paciente Uno", "Estudio Uno", SERVER, "s1", audio});
        EventQueue.invokeAndWait(() -> { });
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof JframeAudio && frame.isShowing()) {
                return (JframeAudio) frame;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T> T part(JframeAudio frame, String name) throws Exception {
        Field field = JframeAudio.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(frame);
    }

    /**
     * Runs the action on the event thread and returns once it has run, or once it shows a modal
     * dialog, whose loop runs the queued no-op.
     */
    static void act(Runnable action) throws Exception {
        EventQueue.invokeLater(action);
        EventQueue.invokeAndWait(() -> { });
    }

    static void click(JframeAudio frame, String button) throws Exception {
        JButton target = part(frame, button);
        act(() -> target.doClick(0));
    }

    /** Waits for the option dialog of that title, answers it and tells whether it came. */
    static boolean answer(String title, int option) throws Exception {
        for (int i = 0; i < 50; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
                    JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
                    EventQueue.invokeAndWait(() -> pane.setValue(option));
                    return true;
                }
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** Waits up to 5 s for the condition and tells whether it holds. */
    static boolean until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    /** Closes the window as its title bar does. */
    static void close(JframeAudio frame) throws Exception {
        act(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
    }
}

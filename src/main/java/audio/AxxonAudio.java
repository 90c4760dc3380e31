package audio;

/**
 * Starts the dictation window. The arguments are the seven dic_info entries, in the order the
 * JframeAudio constructor reads them: action ("play" or "rec"), id, patient, study, server URL
 * ending in "/", sid and the audio path.
 */
public class AxxonAudio {

    // True while the window is open. JframeAudio clears it whenever the window closes.
    public static boolean JframeOpen = false;

    public static void main(String[] args) {
        JframeAudio.dic_info = args;
        JframeOpen = true;
        JframeAudio.main(args);
    }
}

/*
 * Runs a small always-on-top window that either plays back a dictation fetched from a server or
 * records one from the microphone and uploads it as MP3. The constructor reads the seven entries
 * of dic_info, loads or creates the hot-key settings file in the user's home folder, and registers
 * a global key hook whose listener calls the same action methods as the buttons. Playback goes
 * through one shared static Clip, with a Timer that moves the slider. Recording runs CaptureThread
 * into byteArrayOutputStream; a second Record press joins it, writes WAV and MP3 temp files and
 * reloads the clip. Each path that disposes the window first unregisters the hook and clears
 * AxxonAudio.JframeOpen.
 */
package audio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import com.github.kwhat.jnativehook.GlobalScreen;
import com.github.kwhat.jnativehook.NativeHookException;
import com.github.kwhat.jnativehook.keyboard.NativeKeyEvent;
import com.github.kwhat.jnativehook.keyboard.NativeKeyListener;

public class JframeAudio extends javax.swing.JFrame {
   
    /**
     * Must be filled before the constructor runs, which reads entries 0 to 6 in this order:
     * action, id, patient, study, server, sid, audio path. An array shorter than seven entries
     * makes the constructor throw.
     */
    public static String[] dic_info;
    
    /**
     * Set when loading audio fails, in the constructor or after a take; main checks it right after
     * construction to skip showing a window that has already been disposed.
     */
    public static boolean JframeError = false;
    
    /**
     * action "play" gives playback only; "rec" also turns on the unsaved-audio prompt on close and
     * lets pause and stop re-enable Record. Any value other than "play" starts in recording mode.
     * server, id and sid go only into the upload request.
     */
    private String action, audio_path, server, id, sid;

    /**
     * stream_in is the WAV file as read; decoded_in is the same audio converted to 16-bit signed
     * PCM, and is what the clip is opened from.
     */
    public static AudioInputStream stream_in, decoded_in;
    
    /**
     * The Def* values are used when the settings file is missing or unreadable. An empty name
     * means the action has no hot key, and KeyEmpty blanks the separate Play and Pause keys when a
     * combined Play/Pause key is set.
     */
    public static String 
            DefKeyRecord = "", DefKeyPlayPause = "F2", DefKeyPlay = "", DefKeyPause = "", DefKeyStop = "",
            DefKeyBackward = "F8", DefKeyForward ="F9", KeyRecord, KeyPlayPause, KeyPlay, KeyPause, KeyStop, KeyBackward, KeyForward, KeyEmpty = "";
    
    /**
     * Native key codes looked up from the names above through NumFunctions; 0 is the value given
     * to an action that has no key.
     */
    public static int    
            intKeyRecord = 0,   intKeyPlayPause = 0, intKeyPlay = 0,     intKeyPause = 0,     intKeyStop = 0,
            intKeyBackward = 0, intKeyForward = 0;
    
    /**
     * Maps the names "F1" to "F12", plus "", to native key codes. It is static and filled again by
     * each constructor call with the same pairs, so repeated puts change nothing.
     */
    public static Map<String, Integer> NumFunctions = new HashMap<>();
    
    /**
     * Always taken from getAudioFormat, both to open the microphone line and to wrap the raw
     * captured bytes.
     */
    public static AudioFormat audioFormat;
    /**
     * Opened and started in recordaction, read by CaptureThread, and stopped and closed by that
     * thread when its loop ends.
     */
    public static TargetDataLine targetDataLine;
    public static Thread captureThread;
    /**
     * stopCapture ends the capture loop; startCapture is true while a take is running, so the next
     * Record press ends it; modified turns true when a take starts and false only after a
     * successful upload; playing tells the seek methods to resume playback after moving.
     */
    public static boolean stopCapture = false, startCapture = false, modified = false, playing = false;
    /**
     * Replaced with a new, empty stream at the start of every capture run, so it holds only the
     * current take.
     */
    public static ByteArrayOutputStream byteArrayOutputStream;
    public static SourceDataLine sourceDataLine;
    public static AudioInputStream audioInputStream;
    public static int AudioLength;
    /**
     * PCM bytes of the previous audio kept up to the cursor; the next finished take is appended
     * after them. An empty array means the take starts from nothing.
     */
    public static byte[] oldAudio;
    public static String LastAction;
    
    /**
     * Shown in jLabel1 and restored there after a take, when the "[Grabando]" prefix is removed.
     */
    public String patient;
    /**
     * Holds one timer at a time: the slider updater while playing, or the one-shot task that
     * finishes a take. It stays null until the first play or take, so cancel calls before then
     * throw and are caught.
     */
    Timer timer;
    /**
     * Clip length in milliseconds, also used as the slider maximum, so slider values and the label
     * are in milliseconds.
     */
    int cliplen;
    /**
     * Static and shared by every method here; it stays null in recording mode until the first take
     * has been loaded.
     */
    public static Clip clip;
    
    public JframeAudio() {
                
        initComponents();
        
        // A failure to hook the keyboard ends the whole process with status 1 before any settings
        // are read.
        try {
            GlobalScreen.registerNativeHook();
        } catch (NativeHookException ex) {
            System.err.println("There was a problem registering the native hook.");
            System.err.println(ex.getMessage());
            System.exit(1);
        }
        // The listener is an inner instance, so key releases act on this window's buttons and
        // fields.
        GlobalScreen.addNativeKeyListener(new GlobalKeyListener());
        
        // Replaces the EXIT_ON_CLOSE set inside initComponents, so the close box only runs
        // formWindowClosing, which decides whether to close. It has to come after initComponents
        // to take effect.
        this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        this.setIconImage(new ImageIcon(getClass().getResource("/images/favicon.png")).getImage());
        
        action  = dic_info[0];
        id      = dic_info[1];
        patient = dic_info[2];
        
        String study = dic_info[3];
        server       = dic_info[4];
        sid          = dic_info[5];
        audio_path   = dic_info[6];
                
        jLabel1.setText(patient);
        jLabel2.setText(study);
        jLabel2.setToolTipText(study);
        
        // Reset because the flag is static and may still hold a failure from an earlier window.
        JframeError=false;
        
        // Native key codes of the function keys
        NumFunctions.put("",0);
        NumFunctions.put("F1", 59); NumFunctions.put("F2", 60); NumFunctions.put("F3", 61); NumFunctions.put("F4", 62); 
        NumFunctions.put("F5", 63); NumFunctions.put("F6", 64); NumFunctions.put("F7", 65); NumFunctions.put("F8", 66); 
        NumFunctions.put("F9", 67); NumFunctions.put("F10",68); NumFunctions.put("F11",87); NumFunctions.put("F12",88); 
        
        String usrdir   = System.getProperty("user.home")+File.separator;
        // The settings file sits directly in the user's home folder, so all windows of one user
        // share the same keys.
        String strconfig = usrdir+"axxonaudio.conf";
        File config =new File(strconfig);
        
        if (config.exists()){
            
            try {
                FileReader reader = new FileReader(config);
                Properties props = new Properties();
                // Properties keys are Record, Play/Pause, Play, Pause, Stop, Forward and Backward;
                // any key missing from the file takes its default.
                props.load(reader); 
                KeyRecord = props.getProperty("Record", DefKeyRecord);
                KeyPlayPause = props.getProperty("Play/Pause", DefKeyPlayPause);
                
                 // A non-empty Play/Pause key wins: with Play/Pause=F2, any Play and Pause entries
                 // are ignored and both become "", so only F2 controls play and pause. Only
                 // Play/Pause= (empty) lets the separate keys be read.
                 if (KeyPlayPause.equals("")){
                    KeyPlay = props.getProperty("Play", DefKeyPlay);
                    KeyPause = props.getProperty("Pause", DefKeyPause);
                  } else { KeyPlay = KeyEmpty; KeyPause = KeyEmpty;}
                 
                KeyStop = props.getProperty("Stop", DefKeyStop);
                KeyForward = props.getProperty("Forward", DefKeyForward);
                KeyBackward = props.getProperty("Backward", DefKeyBackward);
                reader.close();
            } 
            catch(Exception ex){System.out.println("File does not exists"); 
                // Any error while reading falls back to all defaults, not only a missing file.
                KeyRecord = DefKeyRecord; KeyPlayPause = DefKeyPlayPause; 
                KeyPlay = DefKeyPlay; KeyPause = DefKeyPause; KeyStop = DefKeyStop; 
                KeyBackward = DefKeyBackward; KeyForward = DefKeyForward; 
            }
        } 
        else {
            
            try {
            // With no settings file, the defaults are written out so the user has a file to edit.
            // A write failure is only printed; the defaults below are applied either way.
            FileWriter writer = new FileWriter(config);
            Properties props = new Properties();
            props.setProperty("Record", DefKeyRecord);
            props.setProperty("Play/Pause", DefKeyPlayPause);
            props.setProperty("Play", DefKeyPlay);
            props.setProperty("Pause", DefKeyPause);
            props.setProperty("Stop", DefKeyStop);
            props.setProperty("Forward", DefKeyForward);
            props.setProperty("Backward", DefKeyBackward);
            props.store(writer, "Axxon Audio Settings");
            writer.close();
            } catch(Exception ex){System.out.println("File does not exists");
            }
            KeyRecord = DefKeyRecord; KeyPlayPause = DefKeyPlayPause; KeyPlay = DefKeyPlay; KeyPause = DefKeyPause; KeyStop = DefKeyStop; 
            KeyBackward = DefKeyBackward; KeyForward = DefKeyForward;
            
        }
        
        // Each tooltip shows the key name, and the Play and Pause ones join the combined and
        // separate names; with the defaults, Play shows "Reproducir - F2" because KeyPlay is "".
        jButtonRecord.setToolTipText("Grabar - "          + KeyRecord);
        jButtonPlay.setToolTipText("Reproducir - "         + KeyPlayPause + KeyPlay);
        jButtonPause.setToolTipText("Pausar - "            + KeyPlayPause + KeyPause);
        jButtonStop.setToolTipText("Detener - "            + KeyStop);
        jButtonForward.setToolTipText("Avanzar - "         + KeyForward);
        jButtonBackward.setToolTipText("Retroceder - "     + KeyBackward);
        
       
        // A key name that is not a key of NumFunctions, such as "f2", maps to 0 as an empty
        // setting does: that action gets no hot key.
        intKeyRecord    = NumFunctions.getOrDefault(KeyRecord, 0);
        intKeyPlayPause = NumFunctions.getOrDefault(KeyPlayPause, 0);
        intKeyPlay      = NumFunctions.getOrDefault(KeyPlay, 0);
        intKeyPause     = NumFunctions.getOrDefault(KeyPause, 0);
        intKeyStop      = NumFunctions.getOrDefault(KeyStop, 0);
        intKeyForward   = NumFunctions.getOrDefault(KeyForward, 0);
        intKeyBackward  = NumFunctions.getOrDefault(KeyBackward, 0);
        
        // Playback mode: Record and Save stay disabled for the life of the window, and the audio
        // is downloaded before the window is shown.
        if (action.equals("play")){
            
            jButtonRecord.setEnabled(false);
            jButtonSave.setEnabled(false);
            
            try {
                    
                URL baseurl = new URL(server);
                // audio_path is resolved against server as a relative URL, so a path starting with
                // "/" replaces the server's whole path, while one without replaces only its last
                // segment.
                InputStream in = new URL(baseurl,audio_path).openStream(); 
                String tmpdir = System.getProperty("java.io.tmpdir") + File.separator;
                // The temp file names are fixed, so each run overwrites the files of the one
                // before; recording and saving use the same two names.
                String audio_in  = tmpdir + "dictado.mp3";
                String audio_out = tmpdir + "dictado.wav";
                Files.copy(in, Paths.get(audio_in),StandardCopyOption.REPLACE_EXISTING);
                in.close();
                // Converts the downloaded MP3 into the WAV file that is then opened, so the clip
                // is always built from the WAV copy.
                new FileEncoder(audio_in, audio_out,"wav",true);
                stream_in = AudioSystem.getAudioInputStream(new File(audio_out));
                AudioFormat format_in = stream_in.getFormat();
                // Asks for 16-bit signed little-endian PCM with the source's rate and channels;
                // the frame size is channels times 2, so a stereo 44,100 Hz file gives 4-byte
                // frames at 44,100 frames per second.
                AudioFormat decodedformat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
                format_in.getSampleRate(), 16, format_in.getChannels(),
                format_in.getChannels() * 2, format_in.getSampleRate(), false);
                decoded_in = AudioSystem.getAudioInputStream(decodedformat, stream_in);
                clip = AudioSystem.getClip();
                // The clip loads the whole decoded stream, so seeking works anywhere in it.
                clip.open(decoded_in);
                // The cast applies to the microsecond length before the division; a 3,000,000 µs
                // clip gives cliplen 3000 ms.
                cliplen = (int) clip.getMicrosecondLength()/1000;
                jSlider1.setMinimum(0);
                jSlider1.setMaximum(cliplen);
                jSlider1.setValue(0);
                // The label reads position/total in milliseconds, starting at "0/3000" for that
                // example.
                jLabel4.setText("0/"+cliplen);

            } 
            catch (Exception ex) { 
            
                // Any failure to download, convert or open the audio closes the window here; main
                // then sees JframeError and does not show it.
                System.out.println("Error with playing sound.");
                JframeError=true;
                try {
                    GlobalScreen.unregisterNativeHook();
                } catch (NativeHookException ex2) {
                    System.err.println("There was a problem registering the native hook.");
                    System.err.println(ex2.getMessage());
                }
                AxxonAudio.JframeOpen=false;
                dispose();
            }
            
        }
        else { 
            
            // Recording mode starts with only Record usable, since there is no clip to play or
            // seek yet.
            jButtonRecord.setEnabled(true);
            jButtonStop.setEnabled(false);
            jButtonPlay.setEnabled(false);
            jButtonPause.setEnabled(false);
            jButtonBackward.setEnabled(false);
            jButtonForward.setEnabled(false);
            jSlider1.setEnabled(false);
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        jButtonRecord = new javax.swing.JButton();
        jButtonPlay = new javax.swing.JButton();
        jButtonBackward = new javax.swing.JButton();
        jButtonForward = new javax.swing.JButton();
        jButtonStop = new javax.swing.JButton();
        jButtonSave = new javax.swing.JButton();
        jButtonPause = new javax.swing.JButton();
        jSlider1 = new javax.swing.JSlider();
        jLabel4 = new javax.swing.JLabel();

        // Overridden by the constructor with DO_NOTHING_ON_CLOSE right after this method returns.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setAlwaysOnTop(true);
        setBackground(new java.awt.Color(51, 51, 51));
        setIconImages(null);
        setResizable(false);
        // Closing is handled in formWindowClosing, which may keep the window open when an unsaved
        // take exists.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jPanel1.setBackground(new java.awt.Color(51, 51, 51));
        jPanel1.setForeground(new java.awt.Color(255, 255, 255));

        jLabel2.setBackground(new java.awt.Color(102, 102, 102));
        jLabel2.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        jLabel2.setForeground(new java.awt.Color(204, 204, 204));
        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel2.setText("STUDY_NAME");
        jLabel2.setMaximumSize(new java.awt.Dimension(360, 17));
        jLabel2.setMinimumSize(new java.awt.Dimension(360, 17));
        jLabel2.setOpaque(true);

        jLabel1.setForeground(new java.awt.Color(204, 204, 204));
        jLabel1.setText("Descripcion Usuario");

        jButtonRecord.setBackground(new java.awt.Color(51, 51, 51));
        jButtonRecord.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/Record_E.png"))); // NOI18N
        jButtonRecord.setBorder(null);
        jButtonRecord.setBorderPainted(false);
        jButtonRecord.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/images/Record_D.png"))); // NOI18N
        jButtonRecord.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRecordActionPerformed(evt);
            }
        });

        jButtonPlay.setBackground(new java.awt.Color(51, 51, 51));
        jButtonPlay.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/Play_E.png"))); // NOI18N
        jButtonPlay.setBorder(null);
        jButtonPlay.setBorderPainted(false);
        jButtonPlay.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/images/Play_D.png"))); // NOI18N
        jButtonPlay.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonPlayActionPerformed(evt);
            }
        });

        jButtonBackward.setBackground(new java.awt.Color(51, 51, 51));
        jButtonBackward.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/Backward_E.png"))); // NOI18N
        jButtonBackward.setBorder(null);
        jButtonBackward.setBorderPainted(false);
        jButtonBackward.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/images/Backward_D.png"))); // NOI18N
        jButtonBackward.setEnabled(false);
        jButtonBackward.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonBackwardActionPerformed(evt);
            }
        });

        jButtonForward.setBackground(new java.awt.Color(51, 51, 51));
        jButtonForward.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/Forward_E.png"))); // NOI18N
        jButtonForward.setBorder(null);
        jButtonForward.setBorderPainted(false);
        jButtonForward.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/images/Forward_D.png"))); // NOI18N
        jButtonForward.setEnabled(false);
        jButtonForward.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonForwardActionPerformed(evt);
            }
        });

        jButtonStop.setBackground(new java.awt.Color(51, 51, 51));
        jButtonStop.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/Stop_E.png"))); // NOI18N
        jButtonStop.setBorder(null);
        jButtonStop.setBorderPainted(false);
        jButtonStop.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/images/Stop_D.png"))); // NOI18N
        jButtonStop.setEnabled(false);
        jButtonStop.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonStopActionPerformed(evt);
            }
        });

        jButtonSave.setBackground(new java.awt.Color(51, 51, 51));
        jButtonSave.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/btn5.png"))); // NOI18N
        jButtonSave.setBorder(null);
        jButtonSave.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/images/btn5_D.png"))); // NOI18N
        jButtonSave.setEnabled(false);
        jButtonSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSaveActionPerformed(evt);
            }
        });

        jButtonPause.setBackground(new java.awt.Color(51, 51, 51));
        jButtonPause.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/Pause_E.png"))); // NOI18N
        jButtonPause.setBorder(null);
        jButtonPause.setBorderPainted(false);
        jButtonPause.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/images/Pause_D.png"))); // NOI18N
        jButtonPause.setEnabled(false);
        jButtonPause.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonPauseActionPerformed(evt);
            }
        });

        jSlider1.setBackground(new java.awt.Color(51, 51, 51));
        jSlider1.setForeground(new java.awt.Color(94, 163, 173));
        jSlider1.setValue(0);
        // Only drags move the playback position; a click on the track or a key press changes the
        // slider's value but does not seek the clip.
        jSlider1.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseDragged(java.awt.event.MouseEvent evt) {
                jSlider1MouseDragged(evt);
            }
        });

        jLabel4.setFont(new java.awt.Font("Tahoma", 0, 10)); // NOI18N
        jLabel4.setForeground(new java.awt.Color(204, 204, 204));
        jLabel4.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel4.setText("Pos / Tot");

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The buttons are laid out in the order Record, Stop, Play, Pause, Backward, Forward, with
        // Save pushed to the right edge by the stretching gap.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jSlider1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel4, javax.swing.GroupLayout.PREFERRED_SIZE, 61, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addGap(1, 1, 1)
                        .addComponent(jButtonRecord)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonStop)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonPlay)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonPause)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonBackward)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonForward)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonSave, javax.swing.GroupLayout.PREFERRED_SIZE, 93, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel2, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 26, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel4, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(2, 2, 2)
                .addComponent(jSlider1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jButtonSave, javax.swing.GroupLayout.PREFERRED_SIZE, 28, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonRecord)
                    .addComponent(jButtonPause)
                    .addComponent(jButtonStop)
                    .addComponent(jButtonPlay)
                    .addComponent(jButtonBackward)
                    .addComponent(jButtonForward))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents
 
    /**
     * Each button handler calls the same action method as its global hot key, so buttons and keys
     * behave the same way.
     */
    private void jButtonBackwardActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonBackwardActionPerformed
        
        backwardaction();
    }//GEN-LAST:event_jButtonBackwardActionPerformed

    private void jButtonRecordActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonRecordActionPerformed
        
        recordaction();
    }//GEN-LAST:event_jButtonRecordActionPerformed

    private void jButtonPauseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonPauseActionPerformed
        
        pauseaction();
    }//GEN-LAST:event_jButtonPauseActionPerformed

    private void jButtonPlayActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonPlayActionPerformed
        
        playaction();
    }//GEN-LAST:event_jButtonPlayActionPerformed

    private void jButtonSaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSaveActionPerformed
        
        // Passes the id, server and sid taken from dic_info in the constructor.
        saveaction(id, server, sid);
    }//GEN-LAST:event_jButtonSaveActionPerformed

    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        
        // In "rec" mode the take or playback is stopped first, so the prompt below appears with
        // nothing still running.
        if (action.equals("rec")){
            
            if(startCapture){
                // stopaction sets stopCapture, which ends the capture loop of a take still in
                // progress.
                stopaction();
            }
            else {
                if (clip!=null){clip.stop();}
            }
            
            // Any answer but Yes leaves the window open.
            if (modified){
                String Message = "Desea salir de aplicación sin guardar el audio?";
                String Title = "Existe una grabación no guardar.";
                int Option = JOptionPane.YES_NO_OPTION, Type = JOptionPane.WARNING_MESSAGE;
                int result = JOptionPane.showConfirmDialog (null, Message,Title,Option,Type);
            
                if (result == JOptionPane.YES_OPTION){
                    
                    try {
                        GlobalScreen.unregisterNativeHook();
                    } catch (NativeHookException ex2) {
                        System.err.println("There was a problem registering the native hook.");
                        System.err.println(ex2.getMessage());
                    }
                    AxxonAudio.JframeOpen=false;
                    dispose();
                 }
            }
            else {
                
                // Nothing unsaved: the window closes without asking.
                try {
                    GlobalScreen.unregisterNativeHook();
                } catch (NativeHookException ex2) {
                    System.err.println("There was a problem registering the native hook.");
                    System.err.println(ex2.getMessage());
                }
                AxxonAudio.JframeOpen=false;
                dispose();
            }

        }
        else {
            // Playback mode never has changes to save, so it stops the clip and closes at once.
            if (clip!=null){clip.stop();} 
            try {
                GlobalScreen.unregisterNativeHook();
            } catch (NativeHookException ex2) {
                System.err.println("There was a problem registering the native hook.");
                System.err.println(ex2.getMessage());
            }
            AxxonAudio.JframeOpen=false;
            dispose();
        }
    }//GEN-LAST:event_formWindowClosing

    private void jButtonStopActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonStopActionPerformed
       
        stopaction();
    }//GEN-LAST:event_jButtonStopActionPerformed

    private void jButtonForwardActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonForwardActionPerformed
       
        forwardaction();
    }//GEN-LAST:event_jButtonForwardActionPerformed

    private void jSlider1MouseDragged(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jSlider1MouseDragged

        // Playback is paused during the seek and resumed below, so the clip and the slider timer
        // restart together from the new place.
        if (playing) {
            clip.stop();
        }
        
        try {
            // timer is null if nothing has been played yet; the resulting exception is caught and
            // logged.
            timer.cancel(); timer.purge();
        } 
        catch (Exception ex2){ Logger.getLogger(JframeAudio.class.getName()).log(Level.SEVERE, null, ex2); }
        
        int newval = jSlider1.getValue();
        // Slider values are milliseconds, so 1500 becomes 1,500,000 µs.
        long nuevo = newval*1000;
        clip.setMicrosecondPosition(nuevo);
        jLabel4.setText(newval+"/"+cliplen);          
          
        if (playing){
            // playaction creates a fresh slider timer, as the old one was cancelled above.
            playaction();
        }
        
    }//GEN-LAST:event_jSlider1MouseDragged

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonBackward;
    private javax.swing.JButton jButtonForward;
    private javax.swing.JButton jButtonPause;
    private javax.swing.JButton jButtonPlay;
    private javax.swing.JButton jButtonRecord;
    private javax.swing.JButton jButtonSave;
    private javax.swing.JButton jButtonStop;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JSlider jSlider1;
    // End of variables declaration//GEN-END:variables
    
    public void playaction(){
 
        jButtonRecord.setEnabled(false);
        jButtonStop.setEnabled(true);
        jButtonPlay.setEnabled(false);
        jButtonPause.setEnabled(true);
        jButtonBackward.setEnabled(true);
        jButtonForward.setEnabled(true);
        jSlider1.setEnabled(true);
        playing = true;
        
        // Runs on the Timer's own thread every 200 ms and reads the clip position in milliseconds.
        TimerTask UpdateSlider = new TimerTask(){
            
            @Override
            public void run(){
                
                int newval = (int) clip.getMicrosecondPosition()/1000;
                jSlider1.setValue(newval);
                jLabel4.setText(newval+"/"+cliplen); 

                // End of audio: at a position of 3000 in a 3000 ms clip the timer is cancelled and
                // pauseaction stops the clip, leaving the cursor at the end.
                if (newval >= cliplen){
                    
                    try {
                        timer.cancel(); timer.purge();
                    } 
                    catch (Exception ex2){ Logger.getLogger(JframeAudio.class.getName()).log(Level.SEVERE, null, ex2); }
                    pauseaction();   
                }
            }
            
        };
 
        // Each play creates a new Timer. Every caller cancels the previous one first. Its thread is a
        // daemon, so a window closed while playing does not keep the process alive.
        timer = new Timer(true);
        // The first update comes 200 ms after the start, then every 200 ms at a fixed rate.
        timer.scheduleAtFixedRate(UpdateSlider, 200, 200);
        clip.start();
    }
    
    /**
     * Stops the clip where it is, so a later play resumes from the same position, and cancels the
     * slider timer.
     */
    void pauseaction(){
        
        jButtonStop.setEnabled(true);
        jButtonPlay.setEnabled(true);
        jButtonPause.setEnabled(false);
        jButtonBackward.setEnabled(true);
        jButtonForward.setEnabled(true);
        jSlider1.setEnabled(true);
        
        // In "rec" mode Record is offered again, so a new take can be recorded from the paused
        // position, since recordaction keeps the audio before the slider.
        if (action.equals("rec")){
            jButtonRecord.setEnabled(true); 
        }
        else {jButtonRecord.setEnabled(false);}
        
        clip.stop();
        
        try {
            timer.cancel(); timer.purge();
        } catch (Exception ex2){ Logger.getLogger(JframeAudio.class.getName()).log(Level.SEVERE, null, ex2); }
        
        playing = false;
    
    }
    
    /**
     * Toggles a take. When startCapture is false it starts capturing from the microphone; when
     * true it schedules a task that ends the capture, joins the result onto the kept audio and
     * reloads the clip.
     */
    void recordaction(){
        
        if (startCapture){
            
            // Record stays disabled until the finishing task below re-enables it, so no new take
            // can start while the last one is still being assembled.
            jButtonRecord.setEnabled(false);
            // Runs 500 ms later on the timer's thread, which does all the file work outside the
            // Swing event thread.
            TimerTask WaitToComplete = new TimerTask(){

                @Override
                public void run(){
                
                    jButtonRecord.setToolTipText("Grabar - "+KeyRecord);
                    jButtonRecord.setIcon(new ImageIcon(getClass().getResource("/images/Record_E.png")));
                    jButtonStop.setEnabled(true);
                    jButtonPlay.setEnabled(true);
                    jButtonPause.setEnabled(false);
                    jButtonBackward.setEnabled(true);
                    jButtonForward.setEnabled(true);
                    jSlider1.setEnabled(true);
                    // Cleared here, so the next Record press starts a new take.
                    startCapture = false;
                    // This ends the loop in CaptureThread, which then stops and closes the line
                    // itself. Joining it keeps the block it was still reading.
                    stopCapture = true;
            
                    try{ 
                        // Waits until CaptureThread has left its loop and closed the line, so the
                        // byte stream below is complete.
                        captureThread.join();
                        
                        byte[] audioData  = byteArrayOutputStream.toByteArray();
                        
                        // Append the new capture to the audio kept before the cursor
                        if (oldAudio.length > 0){
                            
                            // Joins old and new with the old audio first: 24,000 kept bytes and a
                            // 32,000-byte take give 56,000 bytes.
                            byte[] UpdateAudio=new byte[audioData.length+oldAudio.length];
                            System.arraycopy(oldAudio, 0, UpdateAudio, 0, oldAudio.length);
                            System.arraycopy(audioData, 0, UpdateAudio, oldAudio.length, audioData.length);
                            audioData = UpdateAudio;
                            
                        }
                        
                        ByteArrayInputStream bis = new ByteArrayInputStream(audioData);
                        // The captured bytes have no header, so this must be the same format used
                        // to open the capture line.
                        audioFormat = getAudioFormat();
                        // The length is given in frames; at 2 bytes per frame, 56,000 bytes are
                        // 28,000 frames, which is 3.5 s at 8000 Hz.
                        audioInputStream = new AudioInputStream(bis, audioFormat, audioData.length / audioFormat.getFrameSize());

                        String tmpdir = System.getProperty("java.io.tmpdir") + File.separator;
                        String audio_out = tmpdir+"dictado.wav";  
                        // Overwrites the temp WAV with the whole joined recording; the next take
                        // cuts this same file at the cursor.
                        AudioSystem.write(audioInputStream, AudioFileFormat.Type.WAVE, new File(audio_out));
                        String audio_mp3 = tmpdir+"dictado.mp3";
                        // Makes the MP3 copy that saveaction uploads, so it always holds the last
                        // finished take.
                        new FileEncoder(audio_out, audio_mp3,"mp3",false);

                        stream_in = AudioSystem.getAudioInputStream(new File(audio_out));
                        AudioFormat format_in = stream_in.getFormat();
                        AudioFormat decodedformat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
                             format_in.getSampleRate(), 16, format_in.getChannels(),
                             format_in.getChannels() * 2, format_in.getSampleRate(), false);
                        decoded_in = AudioSystem.getAudioInputStream(decodedformat, stream_in);
                        // Closes the previous clip before opening a new one, freeing its line.
                        if (clip!=null){clip.close();}
                        clip = AudioSystem.getClip();
                        clip.open(decoded_in);
                        cliplen = (int) clip.getMicrosecondLength()/1000;
                        long nuevo = clip.getMicrosecondLength();
                        // Puts the cursor at the end of the new audio, so playing starts from
                        // there and the next take appends after everything recorded.
                        clip.setMicrosecondPosition(nuevo);

                        jSlider1.setMinimum(0);
                        jSlider1.setMaximum(cliplen);
                        // A slider at the end is non-zero, which is what makes the next take keep
                        // the old audio instead of starting over.
                        jSlider1.setValue(cliplen);
                        jLabel4.setText(cliplen+"/"+cliplen);
                        jButtonSave.setEnabled(true);
                    } 
                    catch (Exception ex) { 

                        // Marks the error and unregisters the global hook, so hot keys stop
                        // working for the rest of this window's life.
                        System.out.println("Error with playing sound.");
                        JframeError=true;
                        try {
                            GlobalScreen.unregisterNativeHook();
                        } catch (NativeHookException ex2) {
                            System.err.println("There was a problem registering the native hook.");
                            System.err.println(ex2.getMessage());
                        }
                    
                    }
                    
                    // Runs after success or failure alike, giving Record and Save back and
                    // removing the "[Grabando]" label.
                    jButtonRecord.setEnabled(true);
                    jLabel1.setText(patient);
                    jButtonSave.setEnabled(true);
                    // This one-shot timer is not a daemon, so its thread would stay alive after
                    // the task if it were not cancelled here.
                    timer.cancel(); timer.purge();
                 }  

             };

            // Replaces the timer field, so later cancel calls act on this one-shot timer.
            timer = new Timer();
            timer.schedule(WaitToComplete,500);
        }
        else {

            jButtonRecord.setToolTipText("Pausar grabación - "+KeyRecord);
            jButtonRecord.setIcon(new ImageIcon(getClass().getResource("/images/Record_P.png")));
            jLabel1.setText("[Grabando] "+patient);
            jButtonStop.setEnabled(false);
            jButtonPlay.setEnabled(false);
            jButtonPause.setEnabled(false);
            jButtonBackward.setEnabled(false);
            jButtonForward.setEnabled(false);
            jSlider1.setEnabled(false);
            jButtonSave.setEnabled(false);

            // A slider at 0, as after stopaction or on the first take, discards all earlier audio
            // and the new take stands alone.
            if (jSlider1.getValue() == 0) {oldAudio = new byte[0];} 
            else {
                
                // Keep the recorded audio up to the current clip position
                try {
                    String tmpdir = System.getProperty("java.io.tmpdir") + File.separator;
                    String audio_out = tmpdir+"dictado.wav"; 
                    // Reads the last written WAV fully into memory, skipping its header, so
                    // oldAudioF holds only PCM bytes.
                    stream_in = AudioSystem.getAudioInputStream(new File(audio_out));

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int bytesPerFrame = stream_in.getFormat().getFrameSize();
                    // Reads 1024 frames at a time; with 2-byte frames that is 2048 bytes per read.
                    int numbytes = 1024 * bytesPerFrame;
                    byte[] oldBuffer = new byte[numbytes];
                    int numBytesRead = 0;
                    
                    while ((numBytesRead = stream_in.read(oldBuffer)) != -1) {
                        baos.write(oldBuffer, 0, numBytesRead);     
                    }
                    stream_in.close();
                    
                    byte[] oldAudioF  = baos.toByteArray();
                    int numElement = oldAudioF.length;
                    long ActualTime = clip.getMicrosecondPosition();
                    long TotalTime = clip.getMicrosecondLength();
                    // Cuts the old take at the cursor in proportion to time. At 16,000 bytes per
                    // second, a 3,000,000 µs clip holds 48,000 bytes, so a cursor at 1,500,000 µs
                    // keeps the first 24,000 bytes. The audio after the cursor is dropped and the
                    // new capture replaces it. The cut is rounded up to a whole frame, as the
                    // microsecond position can fall short of the cursor's frame by a fraction.
                    float CutBytef = (ActualTime*numElement)/TotalTime;
                    int CutByte = (int) Math.ceil(CutBytef / bytesPerFrame) * bytesPerFrame;
                    oldAudio = new byte[CutByte];

                    for (int i=0; i<CutByte;i++){
                        oldAudio[i] = oldAudioF[i];
                    } 
                } 
                catch (Exception ex2) { 
                    // A read failure is only logged; oldAudio keeps whatever it held before.
                    Logger.getLogger(JframeAudio.class.getName()).log(Level.SEVERE, null, ex2); 
                }
            }

            try {
                // Opens the microphone in the same 8 kHz mono 16-bit format that the finishing
                // task uses to wrap the bytes.
                audioFormat = getAudioFormat();
                DataLine.Info dataLineInfo = new DataLine.Info(TargetDataLine.class, audioFormat);
                targetDataLine = (TargetDataLine) AudioSystem.getLine(dataLineInfo);
                targetDataLine.open(audioFormat);
                // The line is started before the thread, so reads return data as soon as the loop
                // begins.
                targetDataLine.start();
                stopCapture = false;
                startCapture = true;
                // modified turns true as soon as a take starts, so closing from here on asks
                // before dropping unsaved audio.
                modified = true;
                captureThread = new CaptureThread(); captureThread.start();                
            } 
            catch (LineUnavailableException e){ System.out.println(e); System.exit(0);}

        }
    
    }
    
    /**
     * Moves the cursor back by 1/50 of the clip, and by at least 2 s while playing: a 60 s clip
     * steps 1.2 s when paused and 2 s when playing.
     */
    void backwardaction() {
        
        long actual = clip.getMicrosecondPosition();
        long total = clip.getMicrosecondLength();
        long cambio = total/50;
       
        // Both sides of & are evaluated; with no side effects this gives the same result as &&.
        if(cambio < 2000000 & playing){cambio = 2000000;}
        long nuevo = actual - cambio;
        
        // A step past the start clamps to 0 rather than being skipped.
        if(nuevo<0){nuevo=0;}
        // The clip and the slider timer are stopped before seeking; playaction restarts both when
        // playback was running.
        clip.stop();
        
        try {
            timer.cancel(); timer.purge();
        } catch (Exception ex2){ Logger.getLogger(JframeAudio.class.getName()).log(Level.SEVERE, null, ex2); }
        
        clip.setMicrosecondPosition(nuevo);
        // Reads the position back from the clip, so the slider shows the place the clip actually
        // took.
        int newval = (int) clip.getMicrosecondPosition()/1000;
        jSlider1.setValue(newval);
        jLabel4.setText(newval+"/"+cliplen);
        
        if (playing){
            playaction();
        }
        
    }
    
    /**
     * Same step as backwardaction, 1/50 of the clip and at least 2 s while playing.
     */
    void forwardaction(){
        
        long actual = clip.getMicrosecondPosition();
        long total = clip.getMicrosecondLength();
        long cambio = total/50;
        
        if(cambio < 2000000 & playing){cambio = 2000000;}
        long nuevo = actual + cambio;
        
        // A step that would reach or pass the end does nothing: at 59 s in a 60 s clip, a 2 s step
        // gives 61 s and the cursor stays put.
        if(nuevo<total){
          clip.stop();

          try {
              timer.cancel(); timer.purge();
          } 
          catch (Exception ex2){ Logger.getLogger(JframeAudio.class.getName()).log(Level.SEVERE, null, ex2); }

          clip.setMicrosecondPosition(nuevo);
          int newval = (int) clip.getMicrosecondPosition()/1000;
          jSlider1.setValue(newval);
          jLabel4.setText(newval+"/"+cliplen);
            
          if (playing){
              playaction();
          }
        }
        
    }
    
    /**
     * Returns to the start of the clip, disables seeking, and leaves Play and the slider
     * available.
     */
    void stopaction(){
        
        jButtonStop.setEnabled(false);
        jButtonPlay.setEnabled(true);
        jButtonPause.setEnabled(false);
        jButtonBackward.setEnabled(false);
        jButtonForward.setEnabled(false);
        jSlider1.setEnabled(true);
        playing = false;
        
        if (action.equals("rec")){
            jButtonRecord.setEnabled(true); 
        }
        else {jButtonRecord.setEnabled(false);}
        
        // Ends a capture still running, as when the window closes while recording. The first take
        // has no clip yet.
        stopCapture = true;
        if (clip!=null){
            clip.stop();
            // Rewinding to 0 also means the next take in "rec" mode starts a fresh recording,
            // since recordaction checks for a slider at 0.
            clip.setMicrosecondPosition(0);
        }
        
        try {
            timer.cancel(); timer.purge();
        } catch (Exception ex2){ Logger.getLogger(JframeAudio.class.getName()).log(Level.SEVERE, null, ex2); }
        
        // Before any take cliplen is still 0, so the label reads "0/0".
        jLabel4.setText("0/"+cliplen);
        jSlider1.setValue(0);
        
    }
    
    /**
     * Uploads the temp MP3 as one multipart/form-data POST and closes the window when the server
     * answers with a 2xx status.
     */
    void saveaction(String id,String server, String sid){
        
        String tmpdir = System.getProperty("java.io.tmpdir") + File.separator;
        String audio_mp3 = tmpdir+"dictado.mp3";
        String CRLF = "\r\n";
        // server is joined to the path as it stands, so it must end with "/". The Math.random
        // value makes each request URL different.
        String url = server+"tools/uploadaudio.php?id="+id+"&sid="+sid+"&a="+ Math.random();
        File audioFile = new File(audio_mp3);
        // The boundary is the current time in hex; at 1000 ms it would be "3e8".
        String boundary = Long.toHexString(System.currentTimeMillis());
        
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            OutputStream output = connection.getOutputStream();
            // append does not trigger the PrintWriter's auto-flush, so each part is flushed by
            // hand before raw bytes go to the same stream; without that the headers could arrive
            // after the file data.
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(output), true);
           
            // Send binary file.
            writer.append("--" + boundary).append(CRLF);
            // The form field is named "files-input" and carries the file name dictado.mp3.
            writer.append("Content-Disposition: form-data; name=\"files-input\"; filename=\"" + audioFile.getName() + "\"").append(CRLF);
            writer.append("Content-Type: audio/mpeg;").append(CRLF);
            writer.append("Content-Transfer-Encoding: binary").append(CRLF);
            writer.append(CRLF).flush();
            // The file bytes go straight to the underlying stream, bypassing the writer, which is
            // why both are flushed around this call.
            Files.copy(audioFile.toPath(), output);
            output.flush();
            // The CRLF after the data is needed before the closing boundary line.
            writer.append(CRLF).flush();
           
            // End of multipart/form-data.
            writer.append("--" + boundary + "--").append(CRLF).flush();
           
            // getResponseCode sends the request and waits. A status outside 2xx shows the error
            // dialog, as an IOException does, and the window stays open.
            int responseCode = connection.getResponseCode();
            System.out.println(responseCode);
            connection.disconnect();
            if (responseCode / 100 != 2) {throw new IOException("HTTP " + responseCode);}
            // Cleared only after a 2xx answer, so a failed upload still triggers the prompt on
            // close.
            modified = false;
            
            // Stops any playback before the success dialog, which blocks until it is dismissed.
            if (clip!=null){clip.stop();} 
            String Message = "El audio ha sido enviado al servidor Axxon® satisfactoriamente.";
            String Title = "Guardar Audio";
            JOptionPane.showMessageDialog(null, 
            Message,
            Title,
            JOptionPane.INFORMATION_MESSAGE);

            try {
                GlobalScreen.unregisterNativeHook();
            } catch (NativeHookException ex2) {
                System.err.println("There was a problem registering the native hook.");
                System.err.println(ex2.getMessage());
            }
            
            AxxonAudio.JframeOpen=false;
            dispose();  
        }
        catch (IOException e) {
            String Message = "Error de conexión con el servidor Axxon®.";
            String Title = "Error al Guardar";
            JOptionPane.showMessageDialog(null, 
                    Message,
                    Title,
                    JOptionPane.ERROR_MESSAGE);
          } 
    }
    
    //An inner class to check whether global input keys are released & notify
    private class GlobalKeyListener implements NativeKeyListener {
        @Override
        public void nativeKeyTyped(NativeKeyEvent nke) {}

        @Override
        public void nativeKeyPressed(NativeKeyEvent e) {}

        @Override
        public void nativeKeyReleased(NativeKeyEvent e) {

            // The checks run in a fixed order and return after the first match, so a key assigned
            // to two actions triggers only the one checked first.
            if (e.getKeyCode() == intKeyRecord){
                
                if(jButtonRecord.isEnabled()) {recordaction();}
                return;
            }
            // One key toggles playback: it plays if Play is enabled, otherwise it pauses if Pause
            // is enabled.
            if (e.getKeyCode() == intKeyPlayPause){
                
                if (jButtonPlay.isEnabled()){playaction();}
                else {if (jButtonPause.isEnabled()) {pauseaction();}}
                return;
            }
            if (e.getKeyCode() == intKeyPlay){
                
                if (jButtonPlay.isEnabled()){playaction();}
                return;
            }
            if (e.getKeyCode() == intKeyPause){
                
                if (jButtonPause.isEnabled()){pauseaction();}
                return;
            }
            if (e.getKeyCode() == intKeyStop){
                
                if (jButtonStop.isEnabled()){stopaction();}
                return;
            }
            if (e.getKeyCode() == intKeyForward){
                
                if (jButtonForward.isEnabled()){forwardaction();}
                return;
            }
            if (e.getKeyCode() == intKeyBackward){
                
                if (jButtonBackward.isEnabled()){backwardaction();}
                return;
            }
        }
    }
    
    // Reads the capture line into byteArrayOutputStream until stopCapture is set
    public static class CaptureThread extends Thread{
            
        /**
         * 10,000 bytes are 5000 frames, or 0.625 s of audio at 8000 Hz mono 16-bit.
         */
        byte tempBuffer[] = new byte[10000];

        @Override
        public void run(){
            
            // A new stream for every take, so earlier audio survives only through oldAudio.
            byteArrayOutputStream = new ByteArrayOutputStream();
            stopCapture = false;

            while(!stopCapture){
               
                // The read blocks until the buffer is filled, so the loop sees stopCapture up to
                // about 0.625 s after it is set; join in recordaction waits out that delay.
                int cnt = targetDataLine.read(tempBuffer, 0, tempBuffer.length);
                
                if(cnt > 0){byteArrayOutputStream.write(tempBuffer, 0, cnt);}
            }

            // The line is stopped and closed by this thread, after its last read, so no read is
            // left pending on a closed line.
            targetDataLine.stop();
            targetDataLine.close();
        }
    }
    
    public static void main(String args[]) {
        
        try {
            // Uses Nimbus when installed and keeps the default look and feel otherwise; a failure
            // to set it is only logged.
            for (UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | javax.swing.UnsupportedLookAndFeelException ex) {
           Logger.getLogger(JframeAudio.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        // The window is built on the Swing event thread; dic_info must already be set by then.
        java.awt.EventQueue.invokeLater(() -> {
            JframeAudio frame = new JframeAudio();
            // A constructor failure has already disposed the frame, so it is not shown.
            if (JframeError) {return;}
            frame.toFront();
            frame.setAlwaysOnTop(true);
            frame.setFocusable(true);
            frame.requestFocus();
            frame.pack();
            frame.setVisible(true);
        });
    }
    
    /**
     * 8000 samples per second, 16-bit, mono, signed and little-endian: 2 bytes per frame and
     * 16,000 bytes per second. The capture line and the wrapping of raw bytes both depend on this
     * same format.
     */
    public static AudioFormat getAudioFormat() {
       
        float sampleRate = 8000.0F;
       int sampleSizeInBits = 16;
       int channels = 1;
       boolean signed = true;
       boolean bigEndian = false;
       return new AudioFormat(sampleRate, sampleSizeInBits, channels, signed, bigEndian);
        
    }
   
}

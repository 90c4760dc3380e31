package audio;

import ws.schild.jave.Encoder;
import ws.schild.jave.EncoderException;
import ws.schild.jave.MultimediaObject;
import ws.schild.jave.encode.AudioAttributes;
import ws.schild.jave.encode.EncodingAttributes;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * All encoding happens inside the constructor, so construction returns only after the output file
 * is written or the failure is logged.
 */
public class FileEncoder extends Thread {
    //<editor-fold defaultstate="collapsed" desc="class field">
    private File inputFile;
    private File outputFile;
    private EncodingAttributes attrs;
    private Encoder encoder;
    //</editor-fold> 

    /**
     * Create a new file encoder to convert any sound file into mp3 or wav
     *
     * @param inFileName
     * @param outFileName
     * @param format
     * @param delinput delete the input file if it is true
     */
    public FileEncoder(String inFileName, String outFileName, String format, Boolean delinput) {

        try {
            // initialize encoder
            encoder = new Encoder();
            AudioAttributes audioAttributes = new AudioAttributes();
            // Any format other than exactly "wav", including null, is encoded as mp3.
            if (!"wav".equals(format)) {
                audioAttributes.setCodec("libmp3lame");
                format = "mp3";
            } else {
                audioAttributes.setCodec("pcm_s16le");
            }
            //Here you can set audio attributes
            audioAttributes.setBitRate(320000);
            audioAttributes.setChannels(2);
            audioAttributes.setSamplingRate(44100);
            attrs = new EncodingAttributes();
            attrs.setOutputFormat(format);
            attrs.setAudioAttributes(audioAttributes);
            //Here is the file to encode
            inputFile = new File(inFileName);
            //Here is output file
            outputFile = new File(outFileName);
            //here is the starting of encoding file
            encoder.encode(new MultimediaObject(inputFile), outputFile, attrs);
            // The input is deleted only after encode returns without throwing. A null delinput
            // throws NullPointerException, which the catch below does not handle.
            if (delinput) {
                inputFile.delete();
            }
        } catch (IllegalArgumentException | EncoderException ex) {
            // Failures are only logged, and the caller gets no error.
            Logger.getLogger(FileEncoder.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

}

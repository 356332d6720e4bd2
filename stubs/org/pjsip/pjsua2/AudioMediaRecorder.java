// Stand-in for pjsip's pjsua2 (a native SIP library that is not served): only the members the project
// calls. No audio flows, so a recording is a WAV file with no samples.
package org.pjsip.pjsua2;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioMediaRecorder extends AudioMedia {
    /** Writes the header of an empty 8 kHz 16-bit mono WAV file. */
    public void createRecorder(String fileName) throws Exception {
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(0);
        try (FileOutputStream out = new FileOutputStream(fileName)) {
            out.write(b.array());
        } catch (IOException e) {
            throw new Exception("Unable to open " + fileName, e);
        }
    }

    /** Frees the recorder; its file was written whole by createRecorder, so nothing is left open. */
    public void delete() {
    }
}

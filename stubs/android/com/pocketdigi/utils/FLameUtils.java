// Stand-in for com.pocketdigi.utils.FLameUtils, a native LAME wrapper that no registry serves. It
// hands the encoding on to jump3r, a pure-Java LAME port: raw 16-bit little-endian PCM in, mp3 out.
package com.pocketdigi.utils;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

public class FLameUtils {
	private final int numChannels;
	private final int sampleRate;
	private final int bitRate;

	public FLameUtils(int numChannels, int sampleRate, int bitRate) {
		this.numChannels = numChannels;
		this.sampleRate = sampleRate;
		this.bitRate = bitRate;
	}

	/** Encodes the raw PCM file at rawPath into an mp3 at mp3Path; false when it can't. */
	public boolean raw2mp3(String rawPath, String mp3Path) {
		LameEncoder encoder;
		try {
			AudioFormat source = new AudioFormat(sampleRate, 16, numChannels, true, false);
			encoder = new LameEncoder(source, bitRate, numChannels == 1 ? LameEncoder.CHANNEL_MODE_MONO
					: LameEncoder.CHANNEL_MODE_JOINT_STEREO, LameEncoder.QUALITY_MIDDLE, false);
		} catch (RuntimeException e) {
			return false;
		}
		try (InputStream in = new FileInputStream(rawPath); OutputStream out = new FileOutputStream(mp3Path)) {
			byte[] pcm = new byte[encoder.getPCMBufferSize()];
			byte[] mp3 = new byte[encoder.getMP3BufferSize()];
			int read;
			while ((read = in.read(pcm)) > 0) {
				out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, read, mp3));
			}
			out.write(mp3, 0, encoder.encodeFinish(mp3));
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			encoder.close();
		}
	}
}

/*
 * Stand-in for the sound card with the tape deck behind its line-in: a Java Sound mixer
 * provider whose one mixer gives one capture line. It plays the WAV file named by the
 * system property "tapedeck" at the pace of real time, then silence, as a tape running on.
 * It offers its mixer only while that property is set, so a real sound card is used otherwise.
 * While that file is missing, no tape is in the deck and its line is unavailable.
 */
package tapedeck;

import java.io.File;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Each getMixer call returns a new Deck and each getLine a new DeckLine; a DeckLine's read paces
 * the file's bytes against the clock since start and fills with zeros once the file runs out.
 */
public class TapeDeckProvider extends MixerProvider {
	static final AudioFormat FORMAT = new AudioFormat(44100, 16, 2, true, false);
	static final Line.Info LINE = new DataLine.Info(TargetDataLine.class, FORMAT);
	static final Mixer.Info INFO = new Mixer.Info("Tape deck", "TapeUtil stubs", "Line-in stand-in", "1.0") {};

	@Override
	public Mixer.Info[] getMixerInfo() {
		return System.getProperty("tapedeck") == null ? new Mixer.Info[0] : new Mixer.Info[] {INFO};
	}

	@Override
	public Mixer getMixer(Mixer.Info info) {
		if (!isMixerSupported(info)) throw new IllegalArgumentException("not the tape deck");
		return new Deck();
	}

	/** What a line answers that the program never asks of it. */
	abstract static class PlainLine implements Line {
		public Control[] getControls() { return new Control[0]; }
		public boolean isControlSupported(Control.Type type) { return false; }
		public Control getControl(Control.Type type) { throw new IllegalArgumentException("no controls"); }
		public void addLineListener(LineListener listener) {}
		public void removeLineListener(LineListener listener) {}
	}

	static class Deck extends PlainLine implements Mixer {
		public Mixer.Info getMixerInfo() { return INFO; }
		public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
		public Line.Info[] getSourceLineInfo() { return new Line.Info[0]; }
		public Line.Info[] getTargetLineInfo() { return new Line.Info[] {LINE}; }
		public Line.Info[] getSourceLineInfo(Line.Info info) { return new Line.Info[0]; }
		public Line.Info[] getTargetLineInfo(Line.Info info) { return isLineSupported(info) ? getTargetLineInfo() : new Line.Info[0]; }
		public boolean isLineSupported(Line.Info info) { return info.matches(LINE); }
		public int getMaxLines(Line.Info info) { return isLineSupported(info) ? 1 : 0; }
		public Line[] getSourceLines() { return new Line[0]; }
		/**
		 * Empty even while a DeckLine is open, unlike a real mixer, which lists its open target
		 * lines.
		 */
		public Line[] getTargetLines() { return new Line[0]; }
		public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException("no synchronization"); }
		public void unsynchronize(Line[] lines) {}
		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
		public void open() {}
		public void close() {}
		public boolean isOpen() { return true; }

		public Line getLine(Line.Info info) throws LineUnavailableException {
			if (!isLineSupported(info)) throw new IllegalArgumentException("the tape deck has no " + info);
			if (!new File(System.getProperty("tapedeck")).isFile()) throw new LineUnavailableException("no tape in the deck");
			return new DeckLine();
		}
	}

	static class DeckLine extends PlainLine implements TargetDataLine {
		private volatile AudioInputStream tape;
		private volatile boolean running;
		private AudioFormat format = FORMAT;
		private long started, delivered;

		public Line.Info getLineInfo() { return LINE; }
		public void open() throws LineUnavailableException { open(FORMAT); }
		/**
		 * The buffer size is ignored here, unlike a real line, which takes it as the requested
		 * buffer size.
		 */
		public void open(AudioFormat format, int bufferSize) throws LineUnavailableException { open(format); }

		public void open(AudioFormat format) throws LineUnavailableException {
			try {
				File wav = new File(System.getProperty("tapedeck"));
				tape = AudioSystem.getAudioInputStream(format, AudioSystem.getAudioInputStream(wav));
			} catch (Exception e) {
				throw (LineUnavailableException) new LineUnavailableException("tape deck: " + e.getMessage()).initCause(e);
			}
			this.format = format;
			delivered = 0;
		}

		public void start() {
			started = System.nanoTime() - getMicrosecondPosition() * 1000;
			running = true;
		}

		public void stop() { running = false; }

		public void close() {
			running = false;
			AudioInputStream closing = tape;
			tape = null;
			try {
				if (closing != null) closing.close();
			} catch (Exception e) {}
		}

		/** Blocks until the tape has played len bytes on from the last read; -1 once closed. */
		public int read(byte[] b, int off, int len) {
			int frame = format.getFrameSize();
			len -= len % frame;
			while (running && delivered + len > (long) ((System.nanoTime() - started) / 1e9 * format.getFrameRate()) * frame) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					break;
				}
			}
			AudioInputStream in = tape;
			if (in == null) return -1;
			if (!running) return 0;
			int n;
			try {
				n = in.readNBytes(b, off, len);
			} catch (Exception e) {
				return -1;
			}
			Arrays.fill(b, off + n, off + len, (byte) 0);
			delivered += len;
			return len;
		}

		public boolean isOpen() { return tape != null; }
		public boolean isRunning() { return running; }
		public boolean isActive() { return running; }
		public AudioFormat getFormat() { return format; }
		public int getBufferSize() { return format.getFrameSize() * (int) format.getFrameRate(); }
		/**
		 * Always 0 in this stub, unlike a real TargetDataLine, which reports how many bytes a read
		 * can take without blocking.
		 */
		public int available() { return 0; }
		public void drain() {}
		public void flush() {}
		public int getFramePosition() { return (int) getLongFramePosition(); }
		public long getLongFramePosition() { return delivered / format.getFrameSize(); }
		public long getMicrosecondPosition() { return (long) (getLongFramePosition() * 1e6 / format.getFrameRate()); }
		public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
	}
}

package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** Drives the window that Main.main builds, with the tapedeck stand-in as its line-in. */
public class MainTest {
	static final AudioFormat FORMAT = new AudioFormat(44100, 16, 2, true, false);
	static File deck;
	static Main main;

	@BeforeClass
	public static void openWindow() throws Exception {
		deck = tape("deck.wav", 20000);
		System.setProperty("tapedeck", deck.getPath());
		Main.main(new String[0]);
		// the first wait lets main() build the frame, the second lets its initComponents run
		EventQueue.invokeAndWait(() -> {});
		EventQueue.invokeAndWait(() -> {});
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof Main) main = (Main) frame;
		}
	}

	/** One second of a loud square wave, 100 samples a period; silence when amplitude is 0. */
	static File tape(String name, int amplitude) throws IOException {
		byte[] data = new byte[44100 * 4];
		for (int i = 0; i < data.length; i += 2) {
			int sample = i / 4 % 100 < 50 ? amplitude : -amplitude;
			data[i] = (byte) sample;
			data[i + 1] = (byte) (sample >> 8);
		}
		File wav = new File(name).getAbsoluteFile();
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), FORMAT, 44100), AudioFileFormat.Type.WAVE, wav);
		return wav;
	}

	static AbstractButton button(Container container, String text) {
		for (Component child : container.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) return (AbstractButton) child;
			AbstractButton found = child instanceof Container ? button((Container) child, text) : null;
			if (found != null) return found;
		}
		return null;
	}

	static void click(String text) throws Exception {
		EventQueue.invokeAndWait(() -> button(main, text).doClick());
	}

	static String light() {
		return ((ImageIcon) Main.status.getIcon()).getDescription();
	}

	/** Clicks Start, then Stop after the given time; returns the highest level the meter was given. */
	static int record(long millis) throws Exception {
		click("Start");
		assertTrue(light().endsWith("ampel1.png"));
		int peak = 0;
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(5)) {
			peak = Math.max(peak, Main.level);
		}
		click("Stop");
		assertTrue(light().endsWith("ampel0.png"));
		return peak;
	}

	@Test
	public void startShowsTheWindow() {
		assertEquals("TapeUtil by Sample Author", main.getTitle());
		for (String text : new String[] {"Opt.", "Start", "Stop"}) {
			assertTrue(text, button(main, text).isShowing());
		}
		assertTrue(main.vum.VuPanel.isShowing());
		assertNotNull(main.vum.VuPanel.getIcon());
		assertTrue(light().endsWith("ampel0.png"));
	}

	@Test
	public void optionsShowHideAndHoldOneLoader() throws Exception {
		Component options = SwingUtilities.getAncestorOfClass(JTabbedPane.class, Main.ldr).getParent();
		assertFalse(options.isVisible());
		click("Opt.");
		assertTrue(options.isVisible());
		click("ldrskip");
		assertTrue(Main.ldr.isEnabled());
		click("ldrskip");
		assertFalse(Main.ldr.isEnabled());
		click("v1");
		click("US Gold");
		assertFalse(Main.v1.isSelected());
		click("Off");
		click("Opt.");
		assertFalse(options.isVisible());
	}

	@Test
	public void recordsTheDeckIntoAWav() throws Exception {
		Main.cdt.setSelected(false);
		long started = System.currentTimeMillis();
		assertTrue(record(2000) > 128);
		double seconds = (System.currentTimeMillis() - started) / 1000.0;

		AudioInputStream recorded = AudioSystem.getAudioInputStream(new File(Main.filename));
		assertTrue(recorded.getFormat().matches(FORMAT));
		// the time recorded, less the second that Stop waits before it builds the CDT
		assertEquals(seconds - 1, recorded.getFrameLength() / 44100.0, 0.5);
		byte[] played = AudioSystem.getAudioInputStream(deck).readAllBytes();
		assertArrayEquals(played, recorded.readNBytes(played.length));

		// with no tape in the deck the line is unavailable, and the window goes back to ready
		System.setProperty("tapedeck", "no tape.wav");
		try {
			click("Start");
			for (int i = 0; i < 200 && !button(main, "Start").isEnabled(); i++) Thread.sleep(10);
		} finally {
			System.setProperty("tapedeck", deck.getPath());
		}
		assertTrue(button(main, "Start").isEnabled());
		assertFalse(button(main, "Stop").isEnabled() || Main.progress.isIndeterminate());
		assertTrue(light().endsWith("ampel0.png"));
	}

	@Test
	public void convertsAWavToACdtBesideIt() throws Exception {
		// a space in the path, and the upper-case extension of DOS tools
		File wav = tape("my game.WAV", 20000), cdt = new File(wav.getParentFile(), "my game.cdt");
		cdt.delete();
		Files.write(new File("tempfile.tmp").toPath(), main.get("tempfile.tmp"));
		Main.cdt.setSelected(true);
		AudioRecorder.buildCDT(wav.getPath(), false);

		byte[] tzx = Files.readAllBytes(cdt.toPath());
		assertEquals("ZXTape!\u001a\u0001\u0014\u0015", new String(tzx, 0, 11, StandardCharsets.ISO_8859_1));
		assertEquals(79, tzx[11]);
		int length = (tzx[16] & 0xff) | (tzx[17] & 0xff) << 8 | (tzx[18] & 0xff) << 16;
		assertEquals(19 + length, tzx.length);
		assertEquals(44100, (length - 1) * 8 + tzx[15]);
		assertEquals((byte) 0xff, tzx[19]);
		assertTrue(AudioSystem.getAudioFileFormat(wav).getType() == AudioFileFormat.Type.WAVE);
	}

	@Test
	public void recordingKeepsTheCdtAndDropsTheWavOrBothWhenSilent() throws Exception {
		Main.cdt.setSelected(true);
		Main.wav.setSelected(false);
		record(1500);
		assertTrue(new File(Main.filename.replace(".wav", ".cdt")).exists());
		assertFalse(new File(Main.filename).exists());

		System.setProperty("tapedeck", tape("silence.wav", 0).getPath());
		try {
			record(1500);
		} finally {
			System.setProperty("tapedeck", deck.getPath());
		}
		assertFalse(new File(Main.filename.replace(".wav", ".cdt")).exists());
		assertFalse(new File(Main.filename).exists());
	}

	static String command() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			AudioRecorder.buildCDT("x.wav", false);
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void buildCdtGivesTheChosenLoadersSwitches() {
		Main.cdt.setSelected(false);
		Main.v2.setSelected(true);
		Main.ldrskip.setSelected(true);
		Main.ldr.setText("3");
		assertTrue(command().contains("/alter /slock2 /ldrskip 3 \""));
		Main.usgold.setSelected(true);
		assertTrue(command().contains("/alter /usgold \""));
		button(main, "Off").setSelected(true);
		assertTrue(command().contains("/alter \""));
		Main.ldrskip.setSelected(false);
		Main.ldr.setText("2");
	}
}

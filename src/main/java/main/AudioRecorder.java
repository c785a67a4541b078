/*
 * Records audio from a capture line into a WAVE file on its own thread, gives a rough loudness
 * reading taken from the growing file, and turns a WAV into a CDT file by running an external
 * program with switches chosen from controls on Main. run() opens the line and writes it to the
 * file; Stop() stops and closes the line and both streams. get() opens the file on first use and
 * measures whatever bytes are available through getLevel. buildCDT assembles a command line and
 * passes it to Launch, which allows one process at a time through the static process field.
 */
package main;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

public class AudioRecorder extends Thread  {
	// format of audio file
	protected static final float sampleRate = 44100.0f;
	protected static final int bitSize = 16;
	protected static final int channels = 2;
	protected static final boolean signed = true;
	protected static final boolean bigEndian = false;
	protected static final AudioFileFormat.Type fileType = AudioFileFormat.Type.WAVE;

	// the line from which audio data is captured
	private TargetDataLine targetLine;
	private AudioFormat format;
	private String filename;
	
	public AudioRecorder(TargetDataLine line, AudioFormat form, String name) {
		targetLine = line;
		filename = name;
		format = form;
    }
	/**
	 * The closes share one catch, so if stream or is is still null, the closes after it are
	 * skipped and only the message is printed.
	 */
	public void Stop() {       
        try {
			targetLine.stop();
			targetLine.close();
			stream.close();
			is.close();
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
       
	}
	public static void buildCDT(String name, boolean delete) {
		String command = "./tempfile.tmp /alter ";
		File f = new File(name);
		// Removes the name from its absolute path to leave the directory, e.g. "song.wav" in
		// /home/x gives pre "/home/x/" and wav "\"/home/x/song.wav\" ".
		String pre = f.getAbsolutePath().replace(name, "");
		String wav = "\""+pre+name+"\" ";
		// Case-insensitive, so ".WAV" also becomes ".cdt"; the quotes and trailing space are kept.
		String cdt = wav.replaceAll("(?i)\\.wav", ".cdt");
		String append = "";
		// Every check below assigns rather than appends, so the last selected control wins;
		// ldrskip is only added for v0 to v4.
		if(Main.v0.isSelected()) {
			append = "/slock0 ";
			if(Main.ldrskip.isSelected()) {
				append += "/ldrskip "+Main.ldr.getText()+" ";
			}
		}
		if(Main.v1.isSelected()) {
			append = "/slock1 ";
			if(Main.ldrskip.isSelected()) {
				append += "/ldrskip "+Main.ldr.getText()+" ";
			}
		}
		if(Main.v2.isSelected()) {
			append = "/slock2 ";
			if(Main.ldrskip.isSelected()) {
				append += "/ldrskip "+Main.ldr.getText()+" ";
			}
		}
		if(Main.v3.isSelected()) {
			append = "/slock3 ";
			if(Main.ldrskip.isSelected()) {
				append += "/ldrskip "+Main.ldr.getText()+" ";
			}
		}
		if(Main.v4.isSelected()) {
			append = "/slock4 ";
			if(Main.ldrskip.isSelected()) {
				append += "/ldrskip "+Main.ldr.getText()+" ";
			}
		}
		if(Main.data1.isSelected()) {
			append =  "/sldata ";
		}
		if(Main.data2.isSelected()) {
			append = "/sldata2 ";
		}
		if(Main.data3.isSelected()) {
			append = "/sldata3 ";
		}
		if(Main.usgold.isSelected()) {
			append = "/usgold ";
		}
		if(Main.ricochet.isSelected()) {
			append = "/ricochet ";
		}
		if(Main.bleep1.isSelected()) {
			append = "/bleepv1 ";
		}
		if(Main.bleep2.isSelected()) {
			append = "/bleepv2 ";
		}
		if(Main.appleby.isSelected()) {
			append = "/appleby ";
		}
		if(Main.cassys.isSelected()) {
			append = "/cassys ";
		}
		
		
		command +=  append;
		command += wav;
		command += cdt;
		System.out.println(command);
		try {
			// The tool runs only when the cdt control is selected.
			if(Main.cdt.isSelected()) {
			Launch(command,cdt, wav,delete);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	static Process process = null;
	BufferedInputStream is;
	public static void Launch(String command, String name,String name2,boolean delete) throws InterruptedException, IOException {
		// Returns at once while an earlier process is still recorded as running.
		if(process != null) return;
		new File("tempfile.tmp").setExecutable(true);
		List<String> args = new ArrayList<String>();
		// Splits on spaces but keeps a quoted run as one argument without its quotes, so a path
		// containing spaces stays whole.
		Matcher arg = Pattern.compile("\"([^\"]*)\"|\\S+").matcher(command);
		while(arg.find()) args.add(arg.group(1) != null ? arg.group(1) : arg.group());
		process = Runtime.getRuntime().exec(args.toArray(new String[0]));
		String check = "";
		InputStream is = process.getInputStream();   
		InputStreamReader isr = new InputStreamReader(is);  
		BufferedReader br = new BufferedReader(isr);  
		String line;  
		// Reads standard output until the process closes it, keeping all of it in check for the
		// error test below.
		while ((line = br.readLine()) != null) {  
			check += line;
		    System.out.println(line);  
		}  
		br.close(); 
		try {
			Thread.sleep(2000);
		} catch(Exception e) {}
		System.out.println("Done...");
		name = name.replace("\"","").trim();
		name2 = name2.replace("\"","").trim();
		// The WAV is kept only if the wav control is selected; if the tool found no blocks, both
		// the WAV and the CDT are deleted.
		if(delete) {
			File f = new File(name2);
			if(!Main.wav.isSelected()) {
				f.delete();
			}
			if(check.contains("Error: No blocks found")) {
				f.delete();
				f = new File(name);
				f.delete();
			}
		}
		Main.progress.setIndeterminate(false);
		// Clearing process lets the next Launch run.
		process = null;
	}
	byte level = Byte.MIN_VALUE;
	byte[] buffer = new byte[2];

	/**
	 * Returns the previous level when the line is not running or the read fails.
	 */
	public byte get() {
		if(targetLine.isRunning()) {
		try {
		if(is == null) {
		is = new BufferedInputStream(new FileInputStream(new File(filename)));
		}		
		// The buffer holds only bytes not yet read, so the first call also includes the WAV
		// header.
		buffer = new byte[is.available()];
		is.read(buffer);
		try {
		// An empty buffer makes getLevel divide by zero, which is caught and leaves level
		// unchanged; the byte cast keeps only the low 8 bits.
		level = (byte)getLevel(buffer);
		}catch(Exception e){}
			return level;
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
		return level;
	}
	long lSum = 0;
	AudioInputStream stream;
	// root mean square of the samples around their mean, rounded
	protected int getLevel(byte[] audioData) {
	  lSum = 0;
	  for (int i=0; i < audioData.length; i++) {
	    lSum = lSum + audioData[i];
	  }
	  // Long division truncates the mean before it becomes double, e.g. bytes {1,2} give dAvg 1.0,
	  // mean square 0.5, result (int)(0.707+0.5) = 1.
	  double dAvg = lSum / audioData.length;
	  double sumMeanSquare = 0d;
	  for (int j=0; j < audioData.length; j++) {
	    sumMeanSquare = sumMeanSquare + Math.pow(audioData[j] - dAvg, 2d);
	  }
	  double averageMeanSquare = sumMeanSquare / audioData.length;
	  return (int) (Math.pow(averageMeanSquare,0.5d) + 0.5);
	}
	
	@Override
	public void run() {
		try {
			targetLine.open(format);
			 targetLine.start();
			 stream = new AudioInputStream(targetLine);
			 // Blocks this thread, writing captured audio until the line's stream ends.
			 AudioSystem.write(stream, fileType, new File(filename));
		} catch (IOException ex) {
			System.err.println(ex.getMessage());
		} catch (LineUnavailableException ex) {
			System.err.println(ex.getMessage());
		}
		
	}
}

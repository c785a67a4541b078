/*
 * Records audio from a capture line into a WAV file and builds a CDT from it, or converts an
 * existing WAV chosen in a file dialog, behind a small Swing window. Start opens a line on a
 * worker thread, hands it to AudioRecorder and polls the recorder to drive the VU meter through
 * the shared static level. Stop ends the recording, writes a bundled temp resource to disk, calls
 * AudioRecorder.buildCDT and restores the controls. The loader checkboxes and text field are
 * public static so other code can read the chosen options without holding a Main reference.
 */
package main;

import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;
import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;

public class Main extends javax.swing.JFrame
{

    /**
     * Path of the WAV being recorded; replaced with a timestamped name at each Start and passed to
     * buildCDT on Stop, so it must not change between the two.
     */
    public static String filename;
    /**
     * Capture line opened by the worker thread in startActionPerformed and closed in
     * stopActionPerformed after the CDT is built.
     */
    private TargetDataLine inline;
    /**
     * Recorder for the current take; assigned on the worker thread and stopped from the Stop
     * handler, so Stop relies on Start having created it.
     */
    AudioRecorder rec;
    DataLine.Info info;
    AudioFormat format;
    /**
     * Meter reading shared with the meter panel; 128 is the resting value written at startup,
     * after each recording and on Stop, and the polling loop never stores anything lower.
     */
    public static int level = 128;

    VuMeter vum;
    /**
     * Created on the first conversion and reused after that, so the dialog keeps its last
     * directory between uses.
     */
    FileDialog filedia;

    public Main()
    {
        // Default name; it is overwritten before any recording starts, so it only matters if a
        // build runs before Start.
        filename = "output.wav";
        // Capture format is taken entirely from AudioRecorder's static constants, so the line
        // request and the recorder agree on rate, sample size, channels, signedness and byte
        // order.
        format = new AudioFormat(AudioRecorder.sampleRate, AudioRecorder.bitSize, AudioRecorder.channels, AudioRecorder.signed, AudioRecorder.bigEndian);
        info = new DataLine.Info(TargetDataLine.class, format);

        // If no capture line matches the format, the constructor returns before the UI is
        // scheduled, so vum stays null and no components are ever built or packed.
        if(!AudioSystem.isLineSupported(info))
        {
            System.err.println("Line not supported");
            return;
        }
        vum = new VuMeter();
        // main already runs the constructor on the event thread, so this task runs only after that
        // task ends, which is after setVisible(true) has been called on the still empty frame.
        EventQueue.invokeLater(new Runnable() {

            public void run()
            {
                initComponents();
                // The skip field starts disabled to match ldrskip, which starts unchecked;
                // ldrskipActionPerformed keeps the two in step after that.
                ldr.setEnabled(false);
                // The options panel starts hidden, which leaves the logo beneath it showing and
                // matches opt starting unselected.
                pan.setVisible(false);
                // vumeter uses a BorderLayout, so adding the meter with no constraint places it in
                // the centre, filling the bevelled panel.
                vumeter.add(vum);
            }
        });
    }

    /**
     * Asks for a WAV file and converts it to CDT on a background thread. The temp resource is
     * written to the working directory before the thread starts and deleted after buildCDT
     * returns; any exception on the calling side is swallowed.
     */
    public void convWav()
    {
          try
        {
            String name = null;
            // A throwaway Frame serves as the AWT dialog's owner because this class is a Swing
            // JFrame but FileDialog needs an AWT Frame parent.
            if(filedia == null) filedia = new FileDialog(new Frame(), "Select file", FileDialog.LOAD);
            // Presets the file-name field with a wildcard pattern so the dialog opens suggesting
            // WAV files.
            filedia.setFile("*.wav");
            filedia.setVisible(true);

             // getDirectory returns null when the dialog is cancelled, so a cancelled dialog
             // leaves the status icon, progress bar and disk untouched.
             name = filedia.getDirectory();
             if (name != null)
             {
                statusOff();
                // The name is relative, so get reads it from the main package on the classpath
                // while File places the copy in the process working directory.
                String samp = "tempfile.tmp";
                byte[] sfile = get(samp);
                File f = new File(samp);
                BufferedOutputStream buf = new BufferedOutputStream(new FileOutputStream(f));
                buf.write(sfile);
                buf.close();
                progress.setIndeterminate(true);
                // Directory and file name are joined with no separator because getDirectory
                // already ends with one.
                name = filedia.getDirectory() + filedia.getFile();
                final String out = name;
                 // buildCDT runs off the event thread so the window keeps repainting while the
                 // progress bar spins; false is passed here, whereas the Stop handler passes true
                 // after a live recording.
                 Thread convert = new Thread(){

                   @Override
                   public void run()
                   {
                     AudioRecorder.buildCDT(out,false);
                     // The temp file is removed only after buildCDT returns, so it exists for the
                     // whole conversion.
                     f.delete();
                     statusOn();
                   }
                 };
                 convert.start();

             }
        }
        catch(Exception e){}
    }

    /**
     * Shows the idle icon: used at startup, after a conversion, after Stop and when opening the
     * line fails.
     */
    public void statusOn()
    {
      status.setIcon(new javax.swing.ImageIcon(getClass().getResource("/main/ampel0.png")));
    }

    /**
     * Shows the busy icon, set when a recording or conversion begins.
     */
    public void statusOff()
    {
      status.setIcon(new javax.swing.ImageIcon(getClass().getResource("/main/ampel1.png")));
    }

    /** Builds the form's components and layout; scheduled from the constructor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        // One ButtonGroup spans both loader tabs, so exactly one of the Speedlock versions, the
        // data variants, Off or the Other loaders can be selected at a time.
        buttonGroup1 = new javax.swing.ButtonGroup();
        start = new javax.swing.JButton();
        stop = new javax.swing.JButton();
        vumeter = new javax.swing.JPanel();
        jSeparator1 = new javax.swing.JSeparator();
        status = new javax.swing.JLabel();
        progress = new javax.swing.JProgressBar();
        jLayeredPane1 = new javax.swing.JLayeredPane();
        pan = new javax.swing.JPanel();
        pane = new javax.swing.JTabbedPane();
        jPanel1 = new javax.swing.JPanel();
        v4 = new javax.swing.JCheckBox();
        v3 = new javax.swing.JCheckBox();
        v2 = new javax.swing.JCheckBox();
        v1 = new javax.swing.JCheckBox();
        v0 = new javax.swing.JCheckBox();
        off = new javax.swing.JCheckBox();
        data1 = new javax.swing.JCheckBox();
        data3 = new javax.swing.JCheckBox();
        data2 = new javax.swing.JCheckBox();
        jSeparator2 = new javax.swing.JSeparator();
        ldr = new javax.swing.JTextField();
        ldrskip = new javax.swing.JCheckBox();
        jLabel2 = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        usgold = new javax.swing.JCheckBox();
        bleep1 = new javax.swing.JCheckBox();
        ricochet = new javax.swing.JCheckBox();
        bleep2 = new javax.swing.JCheckBox();
        appleby = new javax.swing.JCheckBox();
        cassys = new javax.swing.JCheckBox();
        jCheckBox7 = new javax.swing.JCheckBox();
        jPanel3 = new javax.swing.JPanel();
        cdt = new javax.swing.JCheckBox();
        wav = new javax.swing.JCheckBox();
        jButton1 = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        opt = new javax.swing.JToggleButton();

        // Closing the window exits the JVM; the frame stays above other windows and keeps its
        // packed size.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("TapeUtil by Sample Author");
        setAlwaysOnTop(true);
        setResizable(false);

        start.setText("Start");
        start.setFocusPainted(false);
        start.setFocusable(false);
        start.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                startActionPerformed(evt);
            }
        });

        stop.setText("Stop");
        stop.setEnabled(false);
        stop.setFocusPainted(false);
        stop.setFocusable(false);
        stop.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stopActionPerformed(evt);
            }
        });

        vumeter.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
        vumeter.setLayout(new java.awt.BorderLayout());

        status.setIcon(new javax.swing.ImageIcon(getClass().getResource("/main/ampel0.png"))); // NOI18N

        progress.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        pan.setLayout(new java.awt.BorderLayout());

        pane.setFocusable(false);

        // Each loader checkbox is added to buttonGroup1, which makes these checkboxes behave like
        // radio buttons even though they are drawn as checkboxes.
        buttonGroup1.add(v4);
        v4.setText("v4");
        v4.setFocusPainted(false);
        v4.setFocusable(false);

        buttonGroup1.add(v3);
        v3.setText("v3");
        v3.setFocusPainted(false);
        v3.setFocusable(false);
        v3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                v3ActionPerformed(evt);
            }
        });

        buttonGroup1.add(v2);
        v2.setText("v2");
        v2.setFocusPainted(false);
        v2.setFocusable(false);

        buttonGroup1.add(v1);
        v1.setText("v1");
        v1.setFocusPainted(false);
        v1.setFocusable(false);

        buttonGroup1.add(v0);
        v0.setText("v0");
        v0.setFocusPainted(false);
        v0.setFocusable(false);

        buttonGroup1.add(off);
        // Off is the initial selection, so the group is never empty at startup.
        off.setSelected(true);
        off.setText("Off");
        off.setFocusPainted(false);
        off.setFocusable(false);

        buttonGroup1.add(data1);
        data1.setText("Data");
        data1.setFocusPainted(false);
        data1.setFocusable(false);

        buttonGroup1.add(data3);
        data3.setText("Data 3");
        data3.setFocusPainted(false);
        data3.setFocusable(false);

        buttonGroup1.add(data2);
        data2.setText("Data 2");
        data2.setFocusPainted(false);
        data2.setFocusable(false);
        data2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                data2ActionPerformed(evt);
            }
        });

        ldr.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        // Default skip count shown in the field; it stays disabled until ldrskip is ticked.
        ldr.setText("2");

        ldrskip.setText("ldrskip");
        ldrskip.setFocusPainted(false);
        ldrskip.setFocusable(false);
        ldrskip.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ldrskipActionPerformed(evt);
            }
        });

        jLabel2.setText("skip:");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jSeparator2, GroupLayout.DEFAULT_SIZE, 177, Short.MAX_VALUE)
                        .addContainerGap())
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(data1)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(data2)
                                .addGap(0, 0, 0)
                                .addComponent(data3))
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(off)
                                    .addComponent(v2))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addComponent(v0)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(v1))
                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addComponent(v3)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(v4)))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addComponent(ldrskip)
                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addComponent(jLabel2)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(ldr, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)))))
                        .addGap(15, 15, 15))))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(off)
                    .addComponent(v0)
                    .addComponent(v1)
                    .addComponent(ldrskip))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(v2)
                    .addComponent(v4)
                    .addComponent(v3)
                    .addComponent(ldr, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, 5, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(data3, GroupLayout.PREFERRED_SIZE, 15, Short.MAX_VALUE)
                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(data2, GroupLayout.PREFERRED_SIZE, 15, Short.MAX_VALUE)
                        .addComponent(data1, 0, 0, Short.MAX_VALUE)))
                .addContainerGap(21, Short.MAX_VALUE))
        );

        // The Speedlock tab holds the version choices, the data variants and the ldrskip controls.
        pane.addTab("Speedlock", jPanel1);

        buttonGroup1.add(usgold);
        usgold.setText("US Gold");
        usgold.setFocusPainted(false);
        usgold.setFocusable(false);

        buttonGroup1.add(bleep1);
        bleep1.setText("Bleep v1");
        bleep1.setFocusPainted(false);
        bleep1.setFocusable(false);

        buttonGroup1.add(ricochet);
        ricochet.setText("Ricochet");
        ricochet.setFocusPainted(false);
        ricochet.setFocusable(false);

        buttonGroup1.add(bleep2);
        bleep2.setText("Bleep v2");
        bleep2.setFocusPainted(false);
        bleep2.setFocusable(false);

        buttonGroup1.add(appleby);
        appleby.setText("Appleby");
        appleby.setFocusPainted(false);
        appleby.setFocusable(false);

        buttonGroup1.add(cassys);
        cassys.setText("Cassys");
        cassys.setFocusPainted(false);
        cassys.setFocusable(false);

        buttonGroup1.add(jCheckBox7);
        jCheckBox7.setText("Std.");
        jCheckBox7.setFocusPainted(false);
        jCheckBox7.setFocusable(false);

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(bleep1)
                            .addComponent(usgold))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel2Layout.createSequentialGroup()
                                .addComponent(ricochet)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jCheckBox7))
                            .addComponent(bleep2)))
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(appleby)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(cassys)))
                .addContainerGap(12, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(usgold)
                    .addComponent(ricochet)
                    .addComponent(jCheckBox7))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(bleep1)
                    .addComponent(bleep2, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(appleby)
                    .addComponent(cassys))
                .addGap(41, 41, 41))
        );

        pane.addTab("Other", jPanel2);

        // cdt and wav sit outside buttonGroup1, so they toggle independently; cdt starts checked
        // and wav starts unchecked.
        cdt.setSelected(true);
        cdt.setText("Create CDT");
        cdt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cdtActionPerformed(evt);
            }
        });

        wav.setText("Keep WAV");

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(cdt)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(wav)
                .addContainerGap(33, Short.MAX_VALUE))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cdt)
                    .addComponent(wav))
                .addContainerGap(75, Short.MAX_VALUE))
        );

        pane.addTab("Misc", jPanel3);

        jButton1.setText("Convert WAV 2 CDT");
        jButton1.setFocusPainted(false);
        jButton1.setFocusable(false);
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        // The tab content is the button itself, so the WAV2CDT tab shows one button filling its
        // area.
        pane.addTab("WAV2CDT", jButton1);

        pan.add(pane, java.awt.BorderLayout.CENTER);

        // JLayeredPane has no layout manager, so each child needs explicit bounds; both the
        // options panel and the logo start at the top-left corner.
        pan.setBounds(0, 0, 200, 130);
        // pan is added to the default layer before the logo, so it stacks above it; showing or
        // hiding pan switches between the options and the logo.
        jLayeredPane1.add(pan, javax.swing.JLayeredPane.DEFAULT_LAYER);

        jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/main/logo.png"))); // NOI18N
        jLabel1.setBounds(0, 0, 200, 120);
        jLayeredPane1.add(jLabel1, javax.swing.JLayeredPane.DEFAULT_LAYER);

        opt.setText("Opt.");
        opt.setFocusPainted(false);
        opt.setFocusable(false);
        opt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                optActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLayeredPane1, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                    .addComponent(jSeparator1, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(1, 1, 1)
                        .addComponent(opt)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(start, GroupLayout.DEFAULT_SIZE, 77, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(stop))
                    .addComponent(vumeter, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(progress, GroupLayout.PREFERRED_SIZE, 146, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(status)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(vumeter, GroupLayout.PREFERRED_SIZE, 117, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(start)
                    .addComponent(stop)
                    .addComponent(opt))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(progress, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(status, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLayeredPane1, GroupLayout.DEFAULT_SIZE, 135, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Sizes the frame to the layouts' preferred sizes; together with setResizable(false), this
        // size is final.
        pack();
    }// </editor-fold>

    byte[] data = new byte[380];
    /**
     * Loop counter for the polling thread; the meter is read once every 2000 iterations of the
     * wait loop.
     */
    int tick = 0;
    /**
     * Whether the options panel was open when recording began, so Stop or a failed start can
     * restore it.
     */
    boolean panvis;
    /**
     * Locks the controls for recording and starts a worker thread that opens the line, runs the
     * recorder and feeds the meter until the recorder thread ends.
     */
    private void startActionPerformed(ActionEvent evt)
    {
                    statusOff();
                    // Captured before pan is hidden below; reading it afterwards would always give
                    // false.
                    panvis = pan.isVisible();
                    opt.setEnabled(false);
                    opt.setSelected(false);
                    stop.setEnabled(true);
                    start.setEnabled(false);
                    pan.setVisible(false);
                    // The progress bar only spins, since the length of a recording is unknown.
                    progress.setIndeterminate(true);

                    Thread thr = new Thread(){

                      @Override
                      public void run()
                      {

                          try
                          {
                            // A millisecond timestamp gives each take its own file, for example
                            // output_ plus the current millis plus .wav, so earlier recordings are
                            // not overwritten.
                            filename = "output_" + System.currentTimeMillis() + ".wav";
                            // Both the line request and the recorder construction sit inside the
                            // try, so a LineUnavailableException from either ends the attempt.
                            inline = (TargetDataLine) AudioSystem.getLine(info);
                            rec = new AudioRecorder(inline, format, filename);
                          }
                          catch(LineUnavailableException e)
                          {
                              System.err.println(e.getMessage());
                              // Control state is restored through the event queue because this
                              // code runs on the worker thread, and Swing components are meant to
                              // be changed on the event thread.
                              EventQueue.invokeLater(new Runnable() {

                                  public void run()
                                  {
                                    start.setEnabled(true);
                                    stop.setEnabled(false);
                                    opt.setEnabled(true);
                                    opt.setSelected(panvis);
                                    pan.setVisible(panvis);
                                    statusOn();
                                    progress.setIndeterminate(false);
                                  }
                              });
                              return;
                          }

                          // The recorder is only started after it has been built successfully; the
                          // return in the catch block prevents a start on a missing recorder.
                          rec.start();

                          // Poll the recorder and refresh the meter every 2000 iterations
                          while(rec.isAlive())
                          {
                            // The loop spins without sleeping; counting to 2000 limits how often
                            // the recorder is read and the meter repainted.
                            tick++;
                            if(tick == 2000)
                            {
                              // XOR with 0x80 flips bit 7, so a reading of 144 (0x90) becomes 16
                              // and 16 becomes 144; anything below 128, including a negative
                              // reading, is then raised to 128.
                              level = rec.get() ^ 0x80;
                              if(level<128) level = 128;
                              vum.VuPanel.repaint();
                              tick = 0;
                            }
                        }
                        // Once the recorder thread ends, the meter is dropped back to rest so it
                        // does not freeze on the last reading.
                        level = 128;
                        vum.VuPanel.repaint();
                      }
                    };
                    thr.start();
    }

    /**
     * Reads a classpath resource next to this class into a byte array. It returns null if the
     * resource cannot be opened, and a partly filled array if reading fails after allocation;
     * errors are printed, not thrown.
     */
    public byte[] get(String name)
    {
      byte[] buffer = null;
      int offs = 0;
      int size = 0;
      try
      {
        InputStream stream = null;
        try
        {
          // A name without a leading slash resolves relative to the main package, so tempfile.tmp
          // is looked up as /main/tempfile.tmp.
          stream = getClass().getResourceAsStream(name);
          // The array is sized from available(), so the result is exactly as long as that
          // estimate, never longer.
          size = stream.available();
          buffer = new byte[size];
          // Read in the bytes
          int read;
          // read may return fewer bytes than asked: with size 1000 and a first read of 600, offs
          // becomes 600 and size 400, and the next call fills the rest; the loop also ends early
          // at end of stream.
          while ((size>0) && ((read=stream.read(buffer, offs, size)) != -1)) { offs+=read; size-=read;}
        }
        finally
        {
          if (stream != null) stream.close();
        }
      }
      catch (Exception e) { e.printStackTrace();}
      return buffer;
    }


    /**
     * Ends the recording, builds the CDT from the recorded file on the event thread and restores
     * the controls. Any exception skips the remaining steps, including the control restore, but
     * the meter is still reset.
     */
    private void stopActionPerformed(ActionEvent evt)
    {
      try
      {
      // Stopping the recorder first is needed, because the polling loop in startActionPerformed
      // runs until the recorder thread ends.
      rec.Stop();

      // The same resource is copied into the working directory as in convWav, and it stays there
      // until after buildCDT has run.
      String samp = "tempfile.tmp";
      byte[] sfile = get(samp);
      File f = new File(samp);
      BufferedOutputStream buf = new BufferedOutputStream(new FileOutputStream(f));
      buf.write(sfile);
      buf.close();
      // Waits one second on the event thread between stopping the recorder and building the CDT,
      // so the window is unresponsive for that time.
      Thread.sleep(1000);
      // true is passed for a live recording, whereas convWav passes false when converting a chosen
      // file.
      AudioRecorder.buildCDT(filename, true);
      // The capture line is closed only after the build, so a failure in buildCDT leaves the line
      // open.
      inline.close();


      // Returns the controls to their idle state; opt's selection and pan's visibility are
      // restored together so the toggle button keeps matching the panel.
      start.setEnabled(true);
      stop.setEnabled(false);
      opt.setEnabled(true);
      opt.setSelected(panvis);
      pan.setVisible(panvis);
      statusOn();

      // Deleting last means a failure earlier in the handler leaves the temp file in the working
      // directory.
      f.delete();
      }
      catch(Exception e){}
      // Runs whether or not the try block succeeded, so the meter always returns to its resting
      // value.
      level = 128;
      vum.VuPanel.repaint();
    }

    private void v3ActionPerformed(java.awt.event.ActionEvent evt)
    {
    }

    private void data2ActionPerformed(java.awt.event.ActionEvent evt)
    {
    }

    /**
     * opt is a toggle button, so its selected state follows the panel; startActionPerformed and
     * Stop set both together to keep them matched.
     */
    private void optActionPerformed(java.awt.event.ActionEvent evt)
    {
                    pan.setVisible(!pan.isVisible());
    }

    private void cdtActionPerformed(java.awt.event.ActionEvent evt)
    {

    }

    /**
     * The skip count can be edited only while ldrskip is ticked.
     */
    private void ldrskipActionPerformed(java.awt.event.ActionEvent evt)
    {
                    ldr.setEnabled(ldrskip.isSelected());
    }

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt)
    {
        convWav();
    }

  /**
   * @param args the command line arguments
   */
  public static void main(String args[])
  {
    // If the system look and feel cannot be set, the exception is ignored and Swing's default look
    // and feel stays in place.
    try
    {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch (Exception e) {}

    // The frame is built and shown on the event thread, which is why the constructor's own
    // invokeLater runs after setVisible.
    EventQueue.invokeLater(new Runnable()
    {

      public void run()
      {
        Main main = new Main();
        main.setVisible(true);
      }
    });
  }

  // Variables declaration
  public static javax.swing.JCheckBox appleby;
  public static javax.swing.JCheckBox bleep1;
  public static javax.swing.JCheckBox bleep2;
  /**
   * Holds every loader checkbox on both tabs; cdt, wav and ldrskip are not members.
   */
  private javax.swing.ButtonGroup buttonGroup1;
  public static javax.swing.JCheckBox cassys;
  public static javax.swing.JCheckBox cdt;
  public static javax.swing.JCheckBox data1;
  public static javax.swing.JCheckBox data2;
  public static javax.swing.JCheckBox data3;
  private javax.swing.JButton jButton1;
  public static javax.swing.JCheckBox jCheckBox7;
  private javax.swing.JLabel jLabel1;
  private javax.swing.JLabel jLabel2;
  private javax.swing.JLayeredPane jLayeredPane1;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JPanel jPanel2;
  private javax.swing.JPanel jPanel3;
  private javax.swing.JSeparator jSeparator1;
  private javax.swing.JSeparator jSeparator2;
  /**
   * Public static fields like this are null until initComponents runs on the event thread, so code
   * reading them earlier sees null.
   */
  public static javax.swing.JTextField ldr;
  public static javax.swing.JCheckBox ldrskip;
  private javax.swing.JCheckBox off;
  private javax.swing.JToggleButton opt;
  private javax.swing.JPanel pan;
  private javax.swing.JTabbedPane pane;
  /**
   * Static so a conversion can switch the bar into spinning mode without a Main reference.
   */
  public static javax.swing.JProgressBar progress;
  public static javax.swing.JCheckBox ricochet;
  private javax.swing.JButton start;
  /**
   * Shows the idle or busy icon set by statusOn and statusOff.
   */
  public static javax.swing.JLabel status;
  private javax.swing.JButton stop;
  public static javax.swing.JCheckBox usgold;

  /**
   * v0 to v4 share buttonGroup1 with every other loader option, so selecting a version clears any
   * Other-tab choice.
   */
  public static javax.swing.JCheckBox v0;
  public static javax.swing.JCheckBox v1;
  public static javax.swing.JCheckBox v2;
  public static javax.swing.JCheckBox v3;
  public static javax.swing.JCheckBox v4;
  private javax.swing.JPanel vumeter;
  public static javax.swing.JCheckBox wav;
  // End of variables declaration
}

/*
 * Shows an analog level meter: a label carries the dial image as its icon, and its paint step
 * draws a needle from the current `Main.level`, a translucent shadow, a front overlay, and a peak
 * image when the needle swings far right. Building the label is deferred to the event thread.
 */
package main;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

public class VuMeter extends JPanel {
	final java.net.URL vum=getClass().getResource("vu500back.gif");
	final java.awt.Image vumeter=getToolkit().getImage(vum);
        final java.net.URL vum2=getClass().getResource("vu500.gif");
	final java.awt.Image vumeter2=getToolkit().getImage(vum2);
        final java.net.URL vump=getClass().getResource("vu500peak.gif");
	final java.awt.Image peak=getToolkit().getImage(vump);
        final Color shadow = new java.awt.Color(0, 0, 0,32); 
        final Color pin = new java.awt.Color(36, 28, 16);
        
        int pow,init;
	
	/** Creates new form VuMeter */
	public VuMeter() {
		// `VuPanel` stays null until this queued task runs, so callers must not touch it straight
		// after construction.
		java.awt.EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				initComponents();
			}
		});
	}

    /** Builds the label that draws the meter and lays it out in this panel. */
    private void initComponents() {

        VuPanel = new javax.swing.JLabel(){
            @Override
            public void paintComponent(Graphics g) {
                super.paintComponent(g);
    
                try {
                    
                // needle end position derived from the current level
                pow=-150+(int)(Main.level*1.4);
                // For example, level 200 gives pow -150+280=130, above 125, so the peak image
                // appears; level 100 gives -10.
                if (pow>125) g.drawImage(peak,0,0,null);
                // needle, then its shadow, then the front overlay
                g.setColor(pin);
                // Two adjacent lines from a pivot near (100,100) make a two-pixel needle.
                g.drawLine(99, 100, pow, 30);
                g.drawLine(100, 100, pow+1, 30);
                // The shadow repeats the needle five pixels right in black with alpha 32.
                g.setColor(shadow);
                g.drawLine(104, 100, pow+5, 30);
                g.drawLine(105, 100, pow+6, 30);
                g.drawImage(vumeter2,0,0,null);

                } catch (Exception e){}

        }
    };

    setBackground(new java.awt.Color(0, 0, 0));
    VuPanel.setBackground(new java.awt.Color(0, 0, 0));
    // The icon gives the label its preferred size, which the layout below uses.
    VuPanel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/main/vu500back.gif"))); // NOI18N

    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
    setLayout(layout);
    layout.setHorizontalGroup(
        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addComponent(VuPanel)
    );
    layout.setVerticalGroup(
        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addComponent(VuPanel)
    );
}

    public javax.swing.JLabel VuPanel;

}

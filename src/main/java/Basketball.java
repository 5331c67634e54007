/*
 * Runs the game as a MIDlet with one full-screen canvas that clears to black, then draws the
 * tooltip's ball, ring frame and boxed label and a title in the bitmap font. startApp builds the
 * font and tooltip once and the paint method closes over them, while a timer repaints every 250
 * ms. Pausing or destroying the MIDlet cancels that timer.
 */
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

// the start: one canvas with the tooltip over the ball and a line of sprite-sheet text

public class Basketball extends MIDlet {

	// the play area is 10 pixels shorter while w is positive
	public static final class R {
		public static int w;
	}

	/**
	 * A cancelled Timer cannot be reused, so startApp makes a new one each time it runs.
	 */
	private Timer timer;

	protected final void startApp() throws MIDletStateChangeException {

		byte[] advances = new byte[84];
		for (int i = 0; i < 84; ++i) advances[i] = 7;
		final BitmapFont font = new BitmapFont("/font.png", 8, 10, 1, advances, 1);

		final Tooltip tooltip = new Tooltip();
		try {
			tooltip.setImages(Image.createImage("/ball.png"), Image.createImage("/ring.png"));
		} catch (IOException e) {
			throw new MIDletStateChangeException(e.toString());
		}
		tooltip.setBounds(0, 0, 24, 24, 0, 40, 24);
		tooltip.setFrame(3);
		tooltip.setText("P1", true);
		// Positions are fixed point with 10 fraction bits, so 120 << 10 is 122880.
		tooltip.updatePosition(120 << 10, 40 << 10, 20 << 10);

		final Canvas canvas = new Canvas() {
			protected void paint(Graphics g) {
				// setClip replaces whatever clip the system passed in, so every paint clears the
				// whole screen.
				g.setClip(0, 0, getWidth(), getHeight());
				g.setColor(0);
				g.fillRect(0, 0, getWidth(), getHeight());
				tooltip.drawImage(g, 580, 0);
				tooltip.drawFrame(g, 580, 0);
				tooltip.drawText(g, font, 580, 0);
				// Flag 2 centres the text on x: ten glyphs of advance 7 plus spacing 1 make 80
				// pixels, so the title spans x 80 to 160.
				font.drawBitmapText(g, 120, 40, "Basketball", -1, 2);
			}
		};
		canvas.setFullScreenMode(true);
		Display.getDisplay(this).setCurrent(canvas);

		// repaint so that the blinking frame blinks
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				canvas.repaint();
			}
		}, 0, 250);

	}

	protected final void pauseApp() {
		timer.cancel();
	}

	protected final void destroyApp(boolean unconditional) {
		timer.cancel();
	}

}

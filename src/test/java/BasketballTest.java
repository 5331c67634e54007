/*
 * Boots the Basketball MIDlet once in a headless emulator, then checks BitmapFont and Tooltip by
 * drawing into off-screen images and counting exact-colour pixels in rectangles. Each test calls
 * screen() for a fresh grey 240x320 image. The instance count() reads whichever image screen()
 * made last, so a second screen() call discards the earlier drawing. The ball and ring images are
 * loaded once and shared through tooltip().
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

// drives the game's classes through MicroEmulator's real lcdui, after the host has started the game

public class BasketballTest {

	static final int GREY = 0x808080, BALL = 0xFFA040, RING = 0xFFFF00, WHITE = 0xFFFFFF, BLUE = 0x0000FF;

	static Image ball, ring;
	Image screen;

	@BeforeClass
	public static void startGame() throws Exception {
		Headless.main(new String[] {"--resizableDevice", "240", "320", "--rms", "memory", "--appclassloader", "system", "Basketball"});
		// the host shows the canvas on its own thread
		for (int i = 0; i < 500 && !(Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof Canvas); ++i) Thread.sleep(10);
		ball = Image.createImage("/ball.png");
		ring = Image.createImage("/ring.png");
	}

	// a grey 240x320 screen to draw on
	Graphics screen() {
		screen = Image.createImage(240, 320);
		Graphics g = screen.getGraphics();
		g.setColor(GREY);
		g.fillRect(0, 0, 240, 320);
		return g;
	}

	// pixels of the colour within the rectangle
	static int count(Image image, int color, int x, int y, int w, int h) {
		// getRGB fills the array row by row with scan length w; the rectangle must lie inside the
		// image or getRGB throws IllegalArgumentException.
		int[] rgb = new int[w * h];
		image.getRGB(rgb, 0, w, x, y, w, h);
		int n = 0;
		// Masking off alpha means 0 matches black, as the border check in drawsBoxedLabel needs,
		// and no colour match depends on alpha.
		for (int i = 0; i < rgb.length; ++i) if ((rgb[i] & 0xFFFFFF) == color) ++n;
		return n;
	}

	int count(int color, int x, int y, int w, int h) {
		return count(screen, color, x, y, w, h);
	}

	static String clip(Graphics g) {
		return g.getClipX() + " " + g.getClipY() + " " + g.getClipWidth() + " " + g.getClipHeight();
	}

	// cells 8x10, spacing 1, advance of index i is i % 8: 'H' is 7 wide
	static BitmapFont font() {
		byte[] advances = new byte[84];
		for (int i = 0; i < 84; ++i) advances[i] = (byte) (i % 8);
		// Id 7 is the value matchesId accepts in loadsFontById.
		return new BitmapFont("/font.png", 8, 10, 1, advances, 7);
	}

	static Tooltip tooltip(int frame) {
		Tooltip tooltip = new Tooltip();
		tooltip.setImages(ball, ring);
		tooltip.setFrame(frame);
		tooltip.updatePosition(0, 0, 0);
		return tooltip;
	}

	@Test
	public void hostStartsGameAndPaintsCanvas() throws Exception {
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		assertTrue(midlet instanceof Basketball);
		assertTrue(Display.getDisplay(midlet).getCurrent() instanceof Canvas);
		// the host repaints the screen, and the frame blinks
		Image display = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
		boolean shown = false, hidden = false;
		// Polls every 20 ms for up to about 2 seconds, until the ring area has been seen both
		// fully drawn (7x5) and empty; that shows the timer's repaints reach the screen and the
		// frame blinks.
		for (int i = 0; i < 100 && !(shown && hidden); ++i) {
			Thread.sleep(20);
			int frame = count(display, RING, 112, 135, 7, 5);
			if (frame == 7 * 5) shown = true;
			if (frame == 0) hidden = true;
		}
		assertTrue(shown && hidden);
		assertEquals(24 * 24, count(display, BALL, 116, 103, 24, 24));
		assertTrue(count(display, BLUE, 112, 147, 24, 12) > 0);
		// Ten glyphs, each lighting 7x10 white pixels, fill the 80-pixel span centred on x 120 in
		// rows 40 to 49.
		assertEquals(10 * 7 * 10, count(display, WHITE, 80, 40, 80, 10));
	}

	@Test
	public void loadsFontById() {
		BitmapFont font = font();
		// 224 pixels is 28 columns of 8-pixel cells, so index 30 falls at column 2, row 1.
		assertEquals(224, font.image.getWidth());
		assertTrue(font.matchesId(7));
		assertFalse(font.matchesId(8));
	}

	@Test
	public void missingSheetDrawsNothing() {
		BitmapFont font = new BitmapFont("/missing.png", 8, 10, 1, new byte[84], 7);
		assertNull(font.image);
		Graphics g = screen();
		assertEquals(0, font.drawBitmapText(g, 10, 10, "HH", -1, 0));
		assertEquals(0, font.drawSystemText(g, 10, 10, "HH", -1, 0));
		assertEquals(240 * 320, count(GREY, 0, 0, 240, 320));
	}

	@Test
	public void measuresText() {
		BitmapFont font = font();
		// Indexing counts from '!' as 0, so 'Z' is 57 and 'a' follows at 58. Each advance adds
		// spacing 1, space gives 1 + 4, and '~', outside the sheet, gives 0.
		assertEquals(1 + 4, font.charAdvance(' '));
		assertEquals(1 + 0, font.charAdvance('!'));
		assertEquals(1 + 57 % 8, font.charAdvance('Z'));
		assertEquals(1 + 58 % 8, font.charAdvance('a'));
		assertEquals(1 + 83 % 8, font.charAdvance('z'));
		assertEquals(0, font.charAdvance('~'));
		// a is 1 + 2, z is 1 + 3 and ! is 1 + 0, which makes 8; length 2 stops before '!', which
		// makes 7.
		assertEquals(3 + 4 + 1, font.measureWidth("az!", -1));
		assertEquals(3 + 4, font.measureWidth("az!", 2));
	}

	@Test
	public void drawsBitmapText() {
		BitmapFont font = font();
		Graphics g = screen();
		// Two advances of 1 + 7 give the returned 16.
		assertEquals(16, font.drawBitmapText(g, 20, 20, "HH", -1, 0));
		assertEquals(2 * 7 * 10, count(WHITE, 20, 20, 16, 10));
		assertEquals(2 * 7 * 10, count(WHITE, 0, 0, 240, 320));
		// a sheet with only '?' (index 30: column 2, row 1) in red
		font.image = Image.createImage(224, 30);
		g = font.image.getGraphics();
		g.setColor(0xFF0000);
		g.fillRect(16, 10, 8, 10);
		font.drawBitmapText(screen(), 20, 20, "?", -1, 0);
		// '?' has advance 30 % 8 = 6, so only 6 of the 8 red columns are copied.
		assertEquals(6 * 10, count(0xFF0000, 20, 20, 6, 10));
	}

	@Test
	public void alignsAndClampsBitmapTextAndRestoresClip() {
		BitmapFont font = font();
		int[][] cases = {
			// length, flags, left, top
			{ -1, 2, 92, 100 }, { -1, 4, 84, 100 }, { 40, 1 | 2, 80, 100 }, { -1, 8, 100, 95 }, { -1, 0x10, 100, 90 }, { 5, 0, 100, 100 }
		};
		for (int i = 0; i < cases.length; ++i) {
			Graphics g = screen();
			g.setClip(1, 2, 200, 300);
			assertEquals(16, font.drawBitmapText(g, 100, 100, "HH", cases[i][0], cases[i][1]));
			assertEquals(2 * 7 * 10, count(WHITE, cases[i][2], cases[i][3], 16, 10));
			assertEquals("1 2 200 300", clip(g));
		}
		// Length 1 draws only the first 'H', whose advance is 8.
		assertEquals(8, font.drawBitmapText(screen(), 100, 100, "HH", 1, 0));
		assertEquals(7 * 10, count(WHITE, 0, 0, 240, 320));
	}

	@Test
	public void drawsSystemTextAlignedAndRestoresClip() {
		BitmapFont font = font();
		Graphics g = screen();
		g.setClip(1, 2, 200, 300);
		font.drawSystemText(g, 100, 100, "HH", -1, 0);
		assertEquals("1 2 200 300", clip(g));
		// With flags 0 the system-font text lies right of x 100; with flag 4 it lies left of x
		// 100.
		assertTrue(count(WHITE, 100, 90, 40, 30) > 0);
		assertEquals(0, count(WHITE, 0, 0, 100, 320));
		font.drawSystemText(screen(), 100, 100, "HH", -1, 4);
		assertTrue(count(WHITE, 60, 90, 40, 30) > 0);
		assertEquals(0, count(WHITE, 100, 0, 140, 320));
	}

	@Test
	public void placesTooltip() {
		Tooltip tooltip = tooltip(0);
		tooltip.setBounds(0, 0, 24, 24, 0, 0, 24);
		// anchorX keeps the fixed-point form, while anchorY comes back in whole pixels as 5 - 2.
		tooltip.updatePosition(5 << 10, 2 << 10, 1 << 10);
		assertEquals(21, tooltip.originX);
		assertEquals(2 << 10, tooltip.anchorX);
		assertEquals(3, tooltip.anchorY);
		// the text base is 5 - 2 - 1
		tooltip.drawImage(screen(), 21, 83);
		assertEquals(2, tooltip.drawY);
		// the frame's offset is 5 - 2: row 0 is drawn at 83 - 43 + 3 - 4
		tooltip.drawFrame(screen(), 21, 43);
		assertEquals(16 * 9, count(RING, 208, 39, 16, 9));
	}

	@Test
	public void drawsFrame() {
		Graphics g = screen();
		tooltip(1).drawFrame(g, 116, -17);
		assertEquals(28 * 9, count(RING, 100 - 14, 100 - 4, 28, 9));
		assertEquals(28 * 9, count(RING, 0, 0, 240, 320));
	}

	@Test
	public void hiddenFrameDrawsNothingAndKeepsItsOffset() {
		Tooltip tooltip = tooltip(-99);
		tooltip.drawFrame(screen(), 116, -17);
		assertEquals(0, count(RING, 0, 0, 240, 320));
		tooltip.updatePosition(9 << 10, 2 << 10, 0);
		tooltip.setFrame(0);
		tooltip.drawFrame(screen(), 33, 43);
		assertEquals(16 * 9, count(RING, 208, 36, 16, 9));
	}

	@Test
	public void framesThreeAndFourBlink() {
		// For each frame: the ring's pixel count when drawn, and how many of four draws show it.
		// Frames 3 and 4 show on two of four draws, the rest on every draw.
		int[] sizes = { 16 * 9, 28 * 9, 5 * 5, 7 * 5, 7 * 5, 16 * 9 };
		int[] draws = { 4, 4, 4, 2, 2, 4 };
		for (int frame = 0; frame < 6; ++frame) {
			Tooltip tooltip = tooltip(frame);
			int drawn = 0;
			for (int i = 0; i < 4; ++i) {
				tooltip.drawFrame(screen(), 116, 0);
				drawn += count(RING, 0, 0, 240, 320);
			}
			assertEquals(draws[frame] * sizes[frame], drawn);
		}
	}

	@Test
	public void playAreaIsShorterWhileRwIsPositive() {
		Tooltip tooltip = tooltip(0);
		// At y -226 the 16x9 ring sits at the bottom of the play area; with R.w set, only 5 of its
		// 9 rows are drawn.
		tooltip.drawFrame(screen(), 116, -226);
		assertEquals(16 * 9, count(RING, 0, 0, 240, 320));
		Basketball.R.w = 1;
		try {
			tooltip.drawFrame(screen(), 116, -226);
			assertEquals(16 * 5, count(RING, 0, 0, 240, 320));
		} finally {
			// R.w is static, so it is reset even when the assertion fails.
			Basketball.R.w = 0;
		}
	}

	@Test
	public void drawsBoxedLabel() {
		Tooltip tooltip = tooltip(0);
		tooltip.setText("P1", true);
		tooltip.drawText(screen(), font(), 116, 43);
		// black border around the 24x12 box at (96, 44)
		assertEquals(14 + 14, count(0, 95, 43, 1, 14) + count(0, 120, 43, 1, 14));
		assertTrue(count(BLUE, 96, 44, 24, 12) > 24 * 12 / 2);
		assertTrue(count(WHITE, 96, 41, 24, 15) > 0);
	}

	@Test
	public void plainOrNullLabel() {
		Tooltip tooltip = tooltip(0);
		tooltip.setText("P1", false);
		tooltip.drawText(screen(), font(), 116, 43);
		// Unboxed text draws no blue, and null text draws nothing at all.
		assertEquals(0, count(BLUE, 0, 0, 240, 320));
		assertTrue(count(WHITE, 100, 41, 24, 15) > 0);
		tooltip.setText(null, true);
		tooltip.drawText(screen(), font(), 116, 43);
		assertEquals(240 * 320, count(GREY, 0, 0, 240, 320));
	}

	@Test
	public void drawsClippedImage() {
		Tooltip tooltip = tooltip(0);
		// Only the 10x8 region of the ball starting at (14, 16) is drawn, and it lands at (100,
		// 50).
		tooltip.setBounds(14, 16, 10, 8, 0, 0, 10);
		tooltip.drawImage(screen(), 116, 33);
		assertEquals(10 * 8, count(BALL, 100, 50, 10, 8));
		assertEquals(10 * 8, count(BALL, 0, 0, 240, 320));
	}
}

/*
 * Holds the state for drawing a frame sprite, a clipped image and a text label, all placed
 * relative to an origin that updatePosition derives from fixed-point positions. setImages,
 * setFrame, setText and setBounds set what to draw, and the three draw methods turn positions into
 * screen coordinates as 216 - (x - originX) and 83 - y plus offsets. Each draw method first resets
 * the clip to a fixed screen region, so it does not depend on the clip a previous call left
 * behind.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Tooltip {

	/**
	 * Each row holds source x, source y, width and height in frameImage, then the x and y offsets
	 * subtracted from the draw point; setFrame values index these rows directly.
	 */
	private static final int[][] frameTable = {
		{ 40,5,16,9,8,4 },
		{ 16,0,28,9,14,4},
		{ 40,0,5,5,2,2},
		{ 45,0,7,5,4,28},
		{ 40,14,7,5,4,28},
		{ 40,14,16,9,8,4 }
	};

	public int anchorX;
	public int anchorY;
	private int tick;
	public int drawY;
	private boolean visible = false;
	private int frame = 0;
	private int imageOffsetX;
	private int imageOffsetY;
    private boolean animated;
	private Image image;
	private int textOffsetY;
	private int textOffsetX;
	public int drawX;
	private boolean hasText = false;
	private String text;
	private int offsetY;
	private Image frameImage;
	public int width;
	public int height;
	private boolean boxed; // blue box with black border
	private int textBaseY;
	public int originX;

	public final void setImages(Image ball, Image ring) {

		image = ball;
		frameImage = ring;

	}

	public final void setFrame(int animId) {

		// -99 makes drawFrame return before it reads frameTable, so that value never indexes the
		// table.
		if (animId == -99) visible = false;
		else visible = true;

		if (animId == 3 || animId == 4) animated = true;
		else animated = false;

		this.frame = animId;
	}

	public final void setText(String text, boolean boxed) {

		this.boxed = boxed;

		if (text == null) {
			hasText = false;
			return;
		}
		this.text = text;
		hasText = true;

	}

	public final void updatePosition(int feetXpos, int ballXpos, int ballYpos) {

		anchorX = ballXpos;
		// Shifting right by 10 divides by 1024 and rounds down; for example feet 2048 and ball
		// 1024 give (6144 + 3072) >> 10 = 9.
		originX = (feetXpos * 3 + ballXpos * 3) >> 10;
		textBaseY = (feetXpos - ballXpos - ballYpos) >> 10;
		anchorY = (feetXpos - ballXpos) >> 10;
		// offsetY only changes while visible, so a hidden frame keeps its last offset.
		if (visible) offsetY = (feetXpos - ballXpos) >> 10;

	}

	// draws the current frame of the frame image; animated frames are shown every other call
	public final void drawFrame(Graphics g, int x, int y) {

		if (!visible) return;

		int ix = frameTable[frame][0];
		int iy = frameTable[frame][1];
		int iw = frameTable[frame][2];
		int ih = frameTable[frame][3];
		int ixOfs = frameTable[frame][4];
		int iyOfs = frameTable[frame][5];

		if (animated) {
			// tick alternates between 0 and 1: a call at 0 increments it and draws, and the next
			// call resets it and skips the draw.
			if (tick >= 1) {
				tick = 0;
				return;
			} else ++tick;
		}

		int drawX = 216 - (x - originX) - ixOfs;
		int drawY = 83 - y + offsetY - iyOfs;

		g.setClip(0, 9, 240, 311 - (Basketball.R.w > 0 ? 10 : 0));
		g.clipRect(drawX, drawY, iw, ih);
		g.drawImage(frameImage, drawX - ix, drawY - iy, 0);

	}

	// draws the text, optionally on a box
	public final void drawText(Graphics g, BitmapFont font, int feetXpos, int ballYpos) {

		if (!hasText) return;

		g.setClip(0, 9, 240, 311 - (Basketball.R.w > 0 ? 10 : 0));

		int drawX;
		int drawY;
		if (boxed) {
			drawX = 216 - (feetXpos - originX) - 4;
			drawY = 83 - ballYpos + textBaseY + 4;

			g.setColor(0);
			// The black rectangle is one pixel larger on each side than the 24 by 12 fill in
			// colour 255, which leaves a one-pixel border.
			g.fillRect(drawX - 1, drawY - 1, 26, 14);
			g.setColor(255);
			g.fillRect(drawX, drawY, 24, 12);
		} else {
			drawX = 216 - (feetXpos - originX) - textOffsetX;
			drawY = 83 - ballYpos + textBaseY - textOffsetY + 4;
		}
		// Flags 0 selects no alignment, so drawSystemText never reads the -3 length.
		font.drawSystemText(g, drawX, drawY , text, -3, 0);

	}

	// draws the clipped part of the image
	public final void drawImage(Graphics g, int feetXpos, int ballYpos) {

		drawX = 216 - (feetXpos - originX) - textOffsetX;
		drawY = 83 - ballYpos + textBaseY - textOffsetY;
		g.setClip(0, 9, 240, 311 - (Basketball.R.w > 0 ? 10 : 0));
		g.clipRect(drawX, drawY, width, height);
		g.drawImage(image, drawX - imageOffsetX, drawY - imageOffsetY, 0);

	}

	public final void setBounds(int imageOffsetX, int imageOffsetY, int width, int height, int textOffsetX, int textOffsetY, int textWidth) {
		// textWidth is unused
		this.imageOffsetX = imageOffsetX;
		this.imageOffsetY = imageOffsetY;
		this.width = width;
		this.height = height;
		this.textOffsetX = textOffsetX;
		this.textOffsetY = textOffsetY;

	}

}

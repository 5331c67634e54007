import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// loads a sprite sheet for font

public final class BitmapFont {

	public byte[] advances;
	public int spacing;
	public int cellWidth;
	public int cellHeight;
	public Image image = null;
	public Hashtable cache = new Hashtable();
	public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public int fontId;

    /** Constructs a font from sprite sheet.
	@param path image given as string to file in res dir
	@param cellWidth width of char cell in sprite sheet
	@param cellHeight height of char cell in sprite sheet
	@param spacing horizontal spacing between chars
	@param advances width of each character from 0 to 83
	@param fontId user-defined font identifier
	*/
    public BitmapFont(String path, int cellWidth, int cellHeight, int spacing, byte[] advances, int fontId) {

		System.out.println("Loading bhfont " + path + " : " + fontId);

		// font id for query
		this.fontId = fontId;

		System.gc();

        this.image = (Image) cache.get(path);
        if (this.image == null) {
            try {
                this.image = Image.createImage(path);
                cache.put(path, this.image);
            } catch (Exception e) {
                System.out.println("Failed bhfont " + path + " : " + e);
            }
        }

		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		this.spacing = spacing;
		this.advances = advances;

    }

    /**
     * Maps '!'..'Z' to 0..57 and 'a'..'z' to 58..83, which gives the 84 advances entries. For
     * example, 'a' (97) maps to 58. Space and every other char give -1.
     */
    private static int charIndex(int ch) {

		if (ch >= 33 && ch <= 90) {
			return ch - 33;
		} else if (ch >= 97 && ch <= 122) {
			return 58 + ch - 97;
		} else {
			return -1;
		}

	}

	/* returns ch size if ch type is supported, 0 otherwise */
    public final int charAdvance(int ch) {

		// Space has no glyph, so its advance is half a cell plus spacing. With cellWidth 10 and
		// spacing 1 that is 6.
		if (' ' == ch) return spacing + (cellWidth >> 1);
		int index = charIndex(ch);
		if (-1 == index) return 0;
		return spacing + advances[index];

    }

	/* returns width of the first length chars, or of the whole string if length is -1 */
    public final int measureWidth(String string, int length) {

        int width = 0;
		// -1 means the whole string. A length past the end makes charAt throw.
		if (-1 == length) length = string.length();
        for (int i = 0; i < length; ++i) {
			width += charAdvance(string.charAt(i));
        }
        return width;

    }


    private int stringWidth(String string) {

        return font.stringWidth(string);

    }

	/* renders string with the system font */
    public final int drawSystemText(Graphics g, int x0, int y0, String string, int length, int flags) {
		if (null == image) return 0;
		int x = x0;
		int y = y0;
		int textWidth = 0;

		// align horizontally
		if ((1 & flags) != 0) textWidth = length;
		else if ((flags & 6) != 0) textWidth = stringWidth(string);
		// Flag 1 takes length as a pixel width, while flags 2 and 4 measure the string. Flag 2
		// centres on x0 and flag 4 right-aligns to it.
		if ((flags & 2) != 0) x -= textWidth / 2;
		else if ((flags & 4) != 0) x -= textWidth;

		// align vertically
		// Flag 8 centres on y0 and flag 0x10 puts the bottom at y0, both using cellHeight.
		if ((flags & 8) != 0) y -= cellHeight / 2;
		else if ((flags & 0x10) != 0) y -= cellHeight;

		int startX = x;
        // The caller's clip is saved so it can be restored after drawing.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        g.setFont(font);
		g.setColor(0xFFFFFF);
        g.drawString(string, x, y - 3, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipW, clipH);
		x -= startX;
		return x;
    }

	public final boolean matchesId(int fontId) {
		if (this.fontId == fontId) return true;
		else return false;
	}

	/* renders string from the sprite sheet */
    public final int drawBitmapText(Graphics g, int x0, int y0, String string, int length, int flags) {
		if (null == image) return 0;
		int x = x0;
		int y = y0;
		int textWidth = 0;

		int truncatedLength = length;
		int stringLength = string.length();
		// Under flag 1, length is a width rather than a count, so every char is drawn. Counts
		// longer than the string are clamped to its length.
		if (-1 == length || (1 & flags) != 0 || truncatedLength > stringLength) {
			truncatedLength = stringLength;
		}

		// align horizontally
		if ((1 & flags) != 0) textWidth = length;
		else if ((flags & 6) != 0) textWidth = measureWidth(string, truncatedLength);
		if ((flags & 2) != 0) x -= textWidth / 2;
		else if ((flags & 4) != 0) x -= textWidth;

		// align vertically
		if ((flags & 8) != 0) y -= cellHeight / 2;
		else if ((flags & 0x10) != 0) y -= cellHeight;

		// draw the first truncatedLength chars
		int startX = x;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
		for (int i = 0; i < truncatedLength; ++i) {
			char ch = string.charAt(i);

			int index = charIndex(ch);
			if (-1 == index) {
				if (' ' == ch) x += spacing + (cellWidth >> 1);
				continue;
			}

			// draw char
			g.setClip(clipX, clipY, clipW, clipH);
			g.clipRect(x, y, advances[index], cellHeight);
			// The sheet holds 28 glyphs per row, so index 30 is at column 2, row 1.
			g.drawImage(image, x - (index % 28) * cellWidth, y - (index / 28) * cellHeight, Graphics.LEFT | Graphics.TOP);
			x += spacing + advances[index];

		}
        g.setClip(clipX, clipY, clipW, clipH);
		x -= startX;
		// Returns the pixels advanced from the aligned start.
		return x;
    }

}

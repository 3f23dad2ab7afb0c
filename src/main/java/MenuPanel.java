import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One block of a screen: wrapped text lines or an image, drawn plainly, as a menu item, as the
 * highlighted menu item or as a framed box.
 */
public class MenuPanel {
	public JavaGolfMIDlet midlet;
	/**
	 * 0: nothing, 1: text, 2: image, 3: menu item, 4: framed box, 5: highlighted menu item.
	 */
	public int mode;
	/**
	 * 0 centres each line in wrapWidth; any other value puts it at the left edge.
	 */
	public int align;
	public int wrapWidth;
	public Image cachedImage;
	public char[] chars;
	public int[] lineStarts;
	public int[] lineWidths;
	public byte[] lineFonts;

	public MenuPanel(JavaGolfMIDlet midlet, int mode, int align) {
		this.midlet = midlet;
		this.mode = mode;
		this.align = align;
	}

	public final void setContent(Image image) {
		this.cachedImage = image;
		this.chars = null;
		this.mode = 2;
	}

	public final void setContent(MenuPanel other) {
		this.mode = other.mode;
		this.wrapWidth = other.wrapWidth;
		this.cachedImage = other.cachedImage;
		this.chars = other.chars;
		this.lineStarts = other.lineStarts;
		this.lineWidths = other.lineWidths;
		this.lineFonts = other.lineFonts;
	}

	public final void copyFrom(MenuPanel other) {
		this.setContent(other);
		this.align = other.align;
	}

	public final Graphics getGraphics() {
		return this.cachedImage.getGraphics();
	}

	public final int getWidth() {
		if (this.mode == 0) {
			return 0;
		}

		return this.mode == 2 ? this.cachedImage.getWidth() : this.wrapWidth;
	}

	public final int getHeight() {
		if (this.mode == 0) {
			return 0;
		} else if (this.mode == 2) {
			return this.cachedImage.getHeight();
		}

		int height = 0;

		for (int k = 0; k < this.lineFonts.length; ++k) {
			height += this.midlet.fonts[this.lineFonts[k]].getHeight();
		}

		// Menu items get a pixel above and below, the box a frame and a pixel of margin.
		return height + (this.mode == 4 ? 4 : (this.mode == 1 ? 0 : 2));
	}

	public final void draw(Graphics g, int x, int y, int anchor) {
		if (this.mode == 0) {
			return;
		} else if (this.mode == 2) {
			g.drawImage(this.cachedImage, x, y, anchor);
			return;
		}

		int color = 0;
		if (this.mode == 4) {
			g.setColor(15658734);
			g.fillRect(x, y, this.wrapWidth, this.getHeight());
			g.setColor(0);
			g.drawRect(x, y, this.wrapWidth - 1, this.getHeight() - 1);
			y += 2;
		} else if (this.mode == 5) {
			g.setColor(3355443);
			g.fillRect(x, y, this.wrapWidth, this.getHeight());
			color = 16777215;
			y += 1;
		} else if (this.mode == 3) {
			y += 1;
		}

		g.setColor(color);

		for (int k = 0; k < this.lineFonts.length; ++k) {
			Font font = this.midlet.fonts[this.lineFonts[k]];
			g.setFont(font);
			g.drawChars(this.chars, this.lineStarts[k] + 1, this.lineStarts[k + 1] - this.lineStarts[k] - 1,
					this.align == 0 ? x + (this.wrapWidth - this.lineWidths[k] >> 1) : x + 2, y, Graphics.TOP | Graphics.LEFT);
			y += font.getHeight();
		}
	}
}

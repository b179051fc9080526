/*
 * Copies character cells from a font image onto the graphics field, so callers must set graphics
 * and call setFont before drawText.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Bitmap-font text: a font image holds the printable ASCII characters (32 to 126) in one row of equal cells.
final class TextRenderer {

    Graphics graphics;
    private Image font;

    void setFont(Image font) {
        this.font = font;
    }

    // anchors: LEFT|TOP, HCENTER|TOP or RIGHT|TOP
    void drawText(String text, int x, int y, int anchor) {
        // Integer division, so a 570-pixel-wide image gives 6-pixel cells.
        int cellWidth = font.getWidth() / 95;
        if ((anchor & Graphics.HCENTER) != 0) {
            // Shifts left by half the string width, so five 6-pixel characters start 15 pixels
            // left of x.
            x -= text.length() * cellWidth / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= text.length() * cellWidth;
        }
        for (int i = 0; i < text.length(); ++i) {
            int cell = text.charAt(i) - 32;
            // Characters outside 32 to 126 draw nothing but keep their slot, leaving a gap.
            if (cell >= 0 && cell < 95) {
                graphics.drawRegion(font, cell * cellWidth, 0, cellWidth, font.getHeight(), Sprite.TRANS_NONE,
                        x + i * cellWidth, y, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    void drawUpArrow(int x, int y) {
        // Fills an 8 by 4 pixel box at x, y.
        graphics.fillTriangle(x + 4, y, x, y + 4, x + 8, y + 4);
    }

    void drawDownArrow(int x, int y) {
        graphics.fillTriangle(x, y, x + 8, y, x + 4, y + 4);
    }
}

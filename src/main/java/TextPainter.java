import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Text in the phone's own font, used by the country screen
final class TextPainter {

    static int selectedColor = 0xFF0000;
    static int plainColor = 0xFFFFFF;

    static void drawText(Graphics graphics, String text, int x, int y, int anchor, int style, int color) {
        graphics.setColor(color);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_SMALL));
        graphics.drawString(text, x, y, anchor);
    }
}

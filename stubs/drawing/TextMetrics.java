package drawing;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

/**
 * Stands for libGDX's GlyphLayout; width is the measured text's width.
 */
public class TextMetrics extends GlyphLayout {
    public void measure(BitmapFont font, CharSequence text) {
        setText(font, text);
    }
}

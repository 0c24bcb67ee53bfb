package graphics;

import com.badlogic.gdx.graphics.Color;

/**
 * Stands for libGDX's Color; Region.WHITE and Region.BLACK are Color's own.
 */
public class Region extends Color {
    public Region(float r, float g, float b, float a) {
        super(r, g, b, a);
    }
}

package render;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import graphics.Sprite;

/**
 * Stands for libGDX's TextureRegion: a rectangle of a loaded image.
 */
public class Texture extends TextureRegion {
    public Texture(Sprite image, int x, int y, int width, int height) {
        super(image, x, y, width, height);
    }
}

package graphics;

import com.badlogic.gdx.graphics.Texture;

/**
 * Stands for libGDX's Texture, loaded from an internal file.
 */
public class Sprite extends Texture {
    public Sprite(String internalPath) {
        super(internalPath);
    }
}

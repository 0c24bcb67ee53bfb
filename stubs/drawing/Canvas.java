package drawing;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import graphics.Sprite;
import render.Texture;

/**
 * Stands for libGDX's SpriteBatch.
 */
public class Canvas extends SpriteBatch {
    private boolean disposed;

    public void drawSprite(Sprite sprite, float x, float y, float width, float height) {
        draw(sprite, x, y, width, height);
    }

    public void drawTexture(Texture region, float x, float y, float width, float height) {
        draw(region, x, y, width, height);
    }

    public void drawTexture(Texture region, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY,
            float rotation) {
        draw(region, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
    }

    @Override
    public void dispose() {
        super.dispose();
        disposed = true;
    }

    public boolean isDisposed() {
        return disposed;
    }
}

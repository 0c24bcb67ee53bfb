package app;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import audio.Sound;

/**
 * Stands for libGDX's Gdx. Each member hands on to the Gdx module of the running backend at the
 * time of the call.
 */
public final class Engine {
    public static final Graphics graphics = new Graphics();
    public static final Input input = new Input();
    public static final Files files = new Files();
    public static final Audio audio = new Audio();
    public static final Gl gl = new Gl();
    public static final Gl lines = gl;
    public static final Log log = new Log();

    public static final class Graphics {
        public int getWidth() {
            return Gdx.graphics.getWidth();
        }

        public int getHeight() {
            return Gdx.graphics.getHeight();
        }

        public float getDeltaTime() {
            return Gdx.graphics.getDeltaTime();
        }
    }

    public static final class Input {
        public boolean justTouched() {
            return Gdx.input.justTouched();
        }

        public int getX() {
            return Gdx.input.getX();
        }

        public int getY() {
            return Gdx.input.getY();
        }
    }

    public static final class Files {
        public FileHandle internal(String path) {
            return Gdx.files.internal(path);
        }
    }

    public static final class Audio {
        public Sound newSound(FileHandle file) {
            return new Sound(Gdx.audio.newMusic(file));
        }
    }

    public static final class Gl {
        public void enable(int capability) {
            Gdx.gl.glEnable(capability);
        }

        public void disable(int capability) {
            Gdx.gl.glDisable(capability);
        }

        public void blendFunc(int source, int destination) {
            Gdx.gl.glBlendFunc(source, destination);
        }

        public void setLineWidth(float width) {
            Gdx.gl.glLineWidth(width);
        }
    }

    public static final class Log {
        public void log(String tag, String message) {
            Gdx.app.log(tag, message);
        }
    }
}

package app;

import com.badlogic.gdx.ApplicationAdapter;

/**
 * Stands for libGDX's ApplicationAdapter; the host's pause() is handed on to onPause().
 */
public abstract class BaseScreen extends ApplicationAdapter {
    @Override
    public void pause() {
        onPause();
    }

    public void onPause() {
    }
}

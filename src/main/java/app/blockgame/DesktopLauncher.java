package app.blockgame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Starts the game in a desktop window and is its platform: the saved game goes to libGDX
 * Preferences. The interstitial ad (showInterstitial) and the share sheet (share) are not rebuilt:
 * these stand-ins only print a line.
 */
public class DesktopLauncher implements Platform {
    private static final String PREFERENCES = "blockgame";

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Block Game");
        config.setWindowedMode(1080, 1920);
        new Lwjgl3Application(new BlockGameScreen(new DesktopLauncher()), config);
    }

    @Override
    public void save(String value, String key, String type) {
        Preferences preferences = Gdx.app.getPreferences(PREFERENCES);
        preferences.putString(key, value);
        preferences.flush();
    }

    @Override
    public String load(String key, String type, String defaultValue) {
        return Gdx.app.getPreferences(PREFERENCES).getString(key, defaultValue);
    }

    @Override
    public void showInterstitial() {
        System.out.println("interstitial ad (stand-in)");
    }

    @Override
    public void share() {
        System.out.println("share (stand-in)");
    }

    @Override
    public void resume() {
    }
}

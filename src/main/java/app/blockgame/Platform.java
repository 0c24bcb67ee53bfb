package app.blockgame;

/**
 * The platform the game runs on: it saves and loads the stored game by key, and shows the
 * interstitial ad and the share sheet. resume is called once, when the game is made.
 */
public interface Platform {
    void save(String value, String key, String type);
    void showInterstitial();
    String load(String key, String type, String defaultValue);
    void share();
    void resume();
}

package app.blockgame;

/**
 * Log target taking prefixed, timestamped messages; it can also be cleared, paused and resumed.
 */
public interface EventSink {
    void logEvent(String prefix, String timestamp, String message);
    void clear();
    String formatMessage(String prefix, String timestamp, String message);
    void pause();
    void resume();
}

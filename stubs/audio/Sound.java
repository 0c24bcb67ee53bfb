package audio;

import com.badlogic.gdx.audio.Music;

/**
 * Stands for a libGDX Music, which can tell whether it is playing.
 */
public class Sound {
    private final Music music;

    public Sound(Music music) {
        this.music = music;
    }

    public void play(float volume) {
        music.setVolume(volume);
        music.play();
    }

    public void stop() {
        music.stop();
    }

    public void pause() {
        music.pause();
    }

    public boolean isPlaying() {
        return music.isPlaying();
    }

    public void setLooping(boolean looping) {
        music.setLooping(looping);
    }

    public void dispose() {
        music.dispose();
    }
}

package app.blockgame;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.withSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.mockito.Answers;
import org.mockito.invocation.InvocationOnMock;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.GdxNativesLoader;

/**
 * Hosts a BlockGameScreen with the launcher's platform on libGDX's headless pieces, in a 1080 x
 * 1920 screen whose GL calls a mock answers. Coordinates are the game's: y grows upwards.
 */
class Harness {
    static final int WIDTH = 1080;
    static final int HEIGHT = 1920;
    final DesktopLauncher platform = new DesktopLauncher();
    BlockGameScreen game;
    // the frame of the current press, -1 while nothing is pressed
    int pressFrame = -1;
    float touchX;
    float touchY;

    Harness() {
        GdxNativesLoader.load();
        Gdx.files = new HeadlessFiles();
        Gdx.audio = new MockAudio();
        Gdx.gl = Gdx.gl20 = mock(GL20.class, withSettings().stubOnly().defaultAnswer(Harness::gl));
        Gdx.graphics = mock(Graphics.class, withSettings().stubOnly().defaultAnswer(call -> switch (call.getMethod().getName()) {
            case "getWidth" -> WIDTH;
            case "getHeight" -> HEIGHT;
            case "getDeltaTime" -> 1 / 60f;
            default -> Answers.RETURNS_DEFAULTS.answer(call);
        }));
        Gdx.input = mock(Input.class, withSettings().stubOnly().defaultAnswer(call -> switch (call.getMethod().getName()) {
            case "justTouched" -> pressFrame == 0;
            case "getX" -> (int) touchX;
            case "getY" -> HEIGHT - (int) touchY;
            default -> Answers.RETURNS_DEFAULTS.answer(call);
        }));
        HeadlessPreferences preferences;
        try {
            preferences = new HeadlessPreferences(new FileHandle(new File(Files.createTempDirectory("blockgame").toFile(), "preferences")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Gdx.app = mock(Application.class, withSettings().stubOnly().defaultAnswer(
                call -> call.getMethod().getName().equals("getPreferences") ? preferences : Answers.RETURNS_DEFAULTS.answer(call)));
    }

    /** Shaders compile and link, and every GL object gets a name. */
    static Object gl(InvocationOnMock call) throws Throwable {
        String name = call.getMethod().getName();
        if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
            int parameter = call.getArgument(1);
            ((IntBuffer) call.getArgument(2)).put(0, parameter == GL20.GL_COMPILE_STATUS || parameter == GL20.GL_LINK_STATUS ? 1 : 0);
        }
        return name.startsWith("glCreate") || name.startsWith("glGen") ? 1 : Answers.RETURNS_DEFAULTS.answer(call);
    }

    /** Stores levelMap as a saved game would be, then starts the game on it. */
    Harness start(String levelMap) {
        platform.save(levelMap, "level_map", "string");
        game = new BlockGameScreen(platform);
        game.create();
        return this;
    }

    void frame() {
        game.render();
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One press held for frames frames. */
    void press(float x, float y, int frames) {
        touchX = x;
        touchY = y;
        for (pressFrame = 0; pressFrame < frames; pressFrame++) {
            frame();
        }
        pressFrame = -1;
    }

    /** One press held for six frames, about 100 ms. */
    void tap(float x, float y) {
        press(x, y, 6);
    }

    void tapCell(int column, int row) {
        tap(game.boardStartX + (column + 0.5f) * game.blockSize, game.boardStartY + (row + 0.5f) * game.blockSize);
    }

    /** Taps the button drawn blocksFromCentre blocks from the middle of the screen, below the board. */
    void tapButton(float blocksFromCentre) {
        tap(WIDTH / 2 + blocksFromCentre * game.blockSize, game.boardStartY - 0.65f * game.blockSize);
    }

    void dismissTapToStart() {
        tap(WIDTH / 2, HEIGHT / 2);
    }

    /** Renders until no tile moves and no animation runs, for three frames in a row. */
    void settle() {
        long end = System.nanoTime() + 5_000_000_000L;
        for (int quiet = 0; quiet < 3;) {
            assertTrue(System.nanoTime() < end, "the board did not settle");
            frame();
            boolean still = game.blocks.stream().noneMatch(tile -> tile.moving || tile.offset != 0)
                    && Stream.of(game.slideMerges, game.horizontalMerges, game.downLeftMerges, game.downRightMerges, game.leftMerges, game.rightMerges,
                            game.downMerges, game.disappears).allMatch(List::isEmpty);
            quiet = still ? quiet + 1 : 0;
        }
    }

    void renderFor(long millis) {
        long end = System.nanoTime() + millis * 1_000_000L;
        while (System.nanoTime() < end) {
            frame();
        }
    }

    String saved(String key) {
        return platform.load(key, "string", null);
    }

    /** Pauses the game, as the host does, and returns the stored tiles as "column,row,index;..." in cell order. */
    String board() {
        game.pause();
        TreeMap<Integer, String> tiles = new TreeMap<>();
        for (String entry : saved("level_map").split(";")) {
            String[] parts = entry.split(",");
            if (parts.length == 4) {
                tiles.put(Integer.parseInt(parts[0]) * 10 + Integer.parseInt(parts[1]), parts[0] + "," + parts[1] + "," + parts[2]);
            }
        }
        return String.join(";", tiles.values());
    }

    /** The stored "current,next" pair, as of the last pause. */
    String drops() {
        String[] entries = saved("level_map").split(";");
        return entries[entries.length - 1];
    }

    List<Integer> values() {
        List<Integer> values = new ArrayList<>();
        for (String tile : board().split(";")) {
            values.add(Integer.parseInt(tile.split(",")[2]));
        }
        return values;
    }

    /** How many times the platform printed line while action ran. */
    static int printed(String line, Runnable action) {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            action.run();
        } finally {
            System.setOut(original);
        }
        return (int) out.toString().lines().filter(line::equals).count();
    }
}

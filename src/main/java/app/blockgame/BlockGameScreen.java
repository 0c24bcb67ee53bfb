/*
 * Runs a libGDX tile-merging game on a columnCount by rowCount grid, where a tile's index i stands
 * for the value 2^i and the player taps a column to drop the current value into its highest row.
 * render calls update and then drawBoard once per frame. update turns taps into overlay choices,
 * button actions, drops or hammer deletions, and advances every FallingTile. Once no tile moves
 * and every animation list is empty, it copies blocks into the blockValues and blockTimes grids
 * through syncGrid and scans them for merge patterns, which either replace their tiles at once or
 * queue an animation object. Board, drops and ranks are written through Platform in pause and read
 * back by loadState at the end of create.
 */
package app.blockgame;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.ScreenUtils;

public class BlockGameScreen extends ApplicationAdapter {
	/**
	 * Height of the band just below screenHeight that holds the rank text. Touch y is converted to
	 * grow upward like the drawing coordinates, so board taps must stay below screenHeight -
	 * bottomMargin.
	 */
	public static int bottomMargin = 130;
	/**
	 * Space from y = 0 up to the preview band; boardStartY adds previewRows cells on top of it.
	 */
	public static int topMargin = 210;
	public static int previewRows = 2;
	public static int columnCount = 5;
	public static int rowCount = 7;
	/**
	 * Reused to measure text width for right-aligning and centering strings in drawBoard.
	 */
	GlyphLayout textMetrics;

	public int screenWidth;
	public int screenHeight;
	public int boardStartX;
	public int boardStartY;
	/**
	 * One texture per tile index from 1 to 17, so index i uses element i - 1.
	 */
	ArrayList<Texture> blockImages;
	ArrayList<Texture> emptyBlockImages;
	ArrayList<Color> blockColors;
	/**
	 * Live tiles and the source of truth for the board; blockValues and blockTimes are copies
	 * rebuilt from it by syncGrid.
	 */
	ArrayList<FallingTile> blocks;
	/**
	 * Queued merge animations, one list per pattern. While any of these lists or disappears is
	 * non-empty, isIdle is false and no new merge scan runs.
	 */
	ArrayList<SlideMerge> slideMerges;
	ArrayList<SideSplitAnimation> horizontalMerges;
	ArrayList<DownLeftSplitAnimation> downLeftMerges;
	ArrayList<DownRightSplitAnimation> downRightMerges;
	ArrayList<SlideLeft> leftMerges;
	ArrayList<SlideRight> rightMerges;
	ArrayList<SlideDown> downMerges;
	ArrayList<DisappearAnimation> disappears;
	Texture mergeMaskImage;
	Texture disappearMaskImage;
	Texture gameOverImage;
	Texture crownImage;
	Texture restartImage;
	Texture askRestartImage;
	Texture hammerImage;
	Texture winImage;
	Texture randomizeImage;
	Texture randomizeButtonImage;
	Texture shareImage;
	Texture tapToStartImage;
	Texture starImage;
	SpriteBatch spriteBatch;
	ShapeRenderer shapeRenderer;
	BitmapFont font;
	Music mergeSound;
	Music mergeSound10;
	Music deleteSound;
	Music gameOverSound;
	Music winSound;
	Music wowSound;
	/**
	 * render logs the frame delta each time frameCounter reaches this count, then resets the
	 * counter.
	 */
	private int frameInterval = 60;
	/**
	 * advanceDrops makes the next drop the hammer when dropCount is a positive multiple of
	 * hammerInterval, or of bonusInterval once maxBlockValue reaches 15.
	 */
	private int hammerInterval = 50;
	private int bonusInterval = 25;
	// drop value that stands for the hammer, which deletes a block instead of placing one
	private int hammerValue = 100;
	/**
	 * currentDrop and nextDrop hold a tile index from 1 to 6 or hammerValue; drawBoard shows both
	 * and update consumes currentDrop on a tap.
	 */
	private int currentDrop;
	private int nextDrop;
	public float speed = 10.0f;
	public int shakeAmount = 10;
	int frameCounter = 0;
	/**
	 * System.nanoTime of the last hammer deletion; 0 means no interstitial is pending.
	 */
	long deleteTimeNanos = 0;
	/**
	 * rank is recomputed every frame by updateRank; displayedRank and displayedBestRank trail rank
	 * and bestRank so the numbers count up on screen.
	 */
	int rank = 0;
	int bestRank = 0;
	int dropCount = 0;
	int maxBlockValue = 0;
	int displayedRank = 0;
	int displayedBestRank = 0;
	public int blockSize = 200;
	/**
	 * Indexed [column][row] with row 0 at boardStartY; the values are only current right after
	 * syncGrid, which the merge scan relies on.
	 */
	int[][] blockValues;
	long[][] blockTimes;
	Platform platform;

	/**
	 * Sizes the grids from the static counts, so changing columnCount or rowCount after
	 * construction leaves the grids at the old size. Any exception from platform.resume is caught
	 * so construction continues.
	 */
	public BlockGameScreen(Platform platform) {
		this.blockValues = new int[columnCount][rowCount];
		this.blockTimes = new long[columnCount][rowCount];
		this.platform = platform;
		try {
			platform.resume();
		} catch (Exception e) {
		}
	}

	/**
	 * Set to 1 by checkWinBlock when a tile of index 17 appears, and persisted by pause; drawBoard
	 * then shows stars and a different title.
	 */
	int winnerDevice = 0;

	/**
	 * Expects spriteBatch to be begun on entry and leaves it begun on every return, because each
	 * shape pass ends the batch first and begins it again afterwards. inset is blockSize / 50
	 * truncated; for example, 175 gives 3, so each cell square is 169 pixels, drawn 3 pixels
	 * inside its slot.
	 */
	private void drawBoard(SpriteBatch spriteBatch, float delta) {
		int inset = (int) ((float) blockSize / 50.0F);

		for (int column = 0; column < columnCount; ++column) {
			for (int row = 0; row < rowCount; ++row) {
				// The batch is ended and begun around each cell because a SpriteBatch and a
				// ShapeRenderer cannot both be drawing at once.
				spriteBatch.end();
				shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
				shapeRenderer.setColor(new Color(40.0F / 255.0F, 40.0F / 255.0F, 40.0F / 255.0F, 1.0F));
				this.shapeRenderer.rect((float) (boardStartX + column * blockSize + inset), (float) (boardStartY + row * blockSize + inset), (float) (blockSize - 2 * inset),
						(float) (blockSize - 2 * inset));
				shapeRenderer.end();
				spriteBatch.begin();
			}
		}

		spriteBatch.end();
		shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
		Gdx.gl.glLineWidth(2);
		shapeRenderer.setColor(Color.WHITE);
		// Rectangles of height 0 draw as horizontal lines: one just under the rank band and one 5
		// pixels below the board. The third outlines the current-drop slot, 10 pixels larger than
		// a cell on each side.
		this.shapeRenderer.rect(0.0F, (float) (screenHeight - bottomMargin + 5), (float) screenWidth, 0.0F);
		this.shapeRenderer.rect(0.0F, (float) (boardStartY - 5), (float) screenWidth, 0.0F);
		this.shapeRenderer.rect((float) (screenWidth / 2 - blockSize / 2 - 10), (float) boardStartY - (float) this.blockSize * 1.3F - 10.0F, (float) (this.blockSize + 20),
				(float) (this.blockSize + 20));
		shapeRenderer.end();
		spriteBatch.begin();
		// The hammer must be tested first, because hammerValue - 1 is not a valid sprite index.
		Texture currentImage = currentDrop == hammerValue ? hammerImage : this.blockImages.get(currentDrop - 1);
		// The current drop sits centered 1.3 cells below boardStartY inside the outlined slot. The
		// next drop, restart and share icons are drawn smaller beside it, and update hit-tests the
		// restart and share icons at these same offsets.
		spriteBatch.draw(currentImage, (float) (screenWidth / 2 - blockSize / 2), (float) boardStartY - (float) blockSize * 1.3F, (float) blockSize, (float) blockSize);
		Texture nextImage;
		if (nextDrop == hammerValue) {
			nextImage = hammerImage;
		} else {
			nextImage = this.blockImages.get(nextDrop - 1);
		}
		spriteBatch.draw(nextImage, (float) (screenWidth / 2) + (float) blockSize * 0.8F, (float) boardStartY - (float) blockSize * 1.0F, (float) blockSize * 0.7F,
				(float) blockSize * 0.7F);
		spriteBatch.draw(restartImage, (float) (screenWidth / 2) - (float) blockSize * 1.5F, (float) boardStartY - (float) blockSize * 1.0F, (float) blockSize * 0.7F,
				(float) blockSize * 0.7F);
		spriteBatch.draw(shareImage, (float) (screenWidth / 2) + (float) blockSize * 1.8F, (float) boardStartY - (float) blockSize * 0.95F, (float) blockSize * 0.6F,
				(float) blockSize * 0.6F);
		// One raw iterator variable is reused over each list in turn. Tiles are drawn first and
		// disappear animations last, so later lists paint over earlier ones.
		Iterator iterator = this.blocks.iterator();

		while (iterator.hasNext()) {
			FallingTile tile = (FallingTile) iterator.next();
			tile.draw(spriteBatch);
		}

		iterator = slideMerges.iterator();

		while (iterator.hasNext()) {
			SlideMerge slideMerge = (SlideMerge) iterator.next();
			slideMerge.draw(spriteBatch);
		}

		iterator = horizontalMerges.iterator();

		while (iterator.hasNext()) {
			SideSplitAnimation sideSplit = (SideSplitAnimation) iterator.next();
			sideSplit.render(spriteBatch);
		}

		iterator = downLeftMerges.iterator();

		while (iterator.hasNext()) {
			DownLeftSplitAnimation downLeftSplit = (DownLeftSplitAnimation) iterator.next();
			downLeftSplit.render(spriteBatch);
		}

		iterator = downRightMerges.iterator();

		while (iterator.hasNext()) {
			DownRightSplitAnimation downRightSplit = (DownRightSplitAnimation) iterator.next();
			downRightSplit.render(spriteBatch);
		}

		iterator = leftMerges.iterator();

		while (iterator.hasNext()) {
			SlideLeft slideLeft = (SlideLeft) iterator.next();
			slideLeft.draw(spriteBatch);
		}

		iterator = rightMerges.iterator();

		while (iterator.hasNext()) {
			SlideRight slideRight = (SlideRight) iterator.next();
			slideRight.draw(spriteBatch);
		}

		iterator = downMerges.iterator();

		while (iterator.hasNext()) {
			SlideDown slideDown = (SlideDown) iterator.next();
			slideDown.draw(spriteBatch);
		}

		iterator = disappears.iterator();

		while (iterator.hasNext()) {
			DisappearAnimation disappear = (DisappearAnimation) iterator.next();
			disappear.draw(spriteBatch);
		}

		// With bottomMargin 130 the text baseline sits 39 pixels below screenHeight, and rankX
		// places the number 50 pixels after the label.
		int textOffset = (int) ((float) bottomMargin * 0.3F);
		this.font.setColor(0.003921569F, 0.64705884F, 0.7529412F, 1.0F);
		this.font.draw(spriteBatch, "RANK:", 50, screenHeight - textOffset);
		this.textMetrics.setText(this.font, "RANK:");
		int rankX = (int) this.textMetrics.width + 50 + 50;
		// count the shown rank up towards the real one, faster for big gaps
		if (rank < displayedRank) {
			// A lower rank, as after a restart, is shown at once rather than counted down.
			displayedRank = rank;
		} else if (rank > displayedRank + 1000) {
			displayedRank += 200;
		} else if (rank > displayedRank + 100) {
			displayedRank += 20;
		} else if (rank > displayedRank + 10) {
			displayedRank += 2;
		} else if (rank > displayedRank) {
			displayedRank += 1;
		}

		font.setColor(1.0F, 1.0F, 1.0F, 1.0F);
		String rankText = "" + displayedRank;
		font.draw(spriteBatch, rankText, rankX, screenHeight - textOffset);
		textMetrics.setText(font, rankText);
		// The crown is 0.8 of bottomMargin tall, 104 pixels with the default, and ends 50 pixels
		// from the right edge.
		float crownHeight = (float) bottomMargin * 0.8F;
		float crownWidth = crownImage.getWidth() / crownImage.getHeight() * crownHeight;
		spriteBatch.draw(crownImage, (float) screenWidth - crownWidth - 50.0F, (float) screenHeight - (float) bottomMargin * 0.8F, crownWidth, crownHeight);
		if (bestRank < displayedBestRank) {
			displayedBestRank = bestRank;
		} else if (bestRank > displayedBestRank + 1000) {
			displayedBestRank += 200;
		} else if (bestRank > displayedBestRank + 100) {
			displayedBestRank += 20;
		} else if (bestRank > displayedBestRank + 10) {
			displayedBestRank += 2;
		} else if (bestRank > displayedBestRank) {
			displayedBestRank += 1;
		}

		font.setColor(238.0F / 255.0F, 138.0F / 255.0F, 60.0F / 255.0F, 1.0F);
		String bestRankText = "" + displayedBestRank;
		textMetrics.setText(font, bestRankText);
		// Right-aligned so the best rank ends 50 pixels left of the crown.
		font.draw(spriteBatch, bestRankText, (float) screenWidth - crownWidth - 100.0F - textMetrics.width, screenHeight - textOffset);
		spriteBatch.draw(randomizeButtonImage, (float) (screenWidth / 2) - (float) blockSize * 2.5F, (float) boardStartY - (float) blockSize * 1.0F, (float) blockSize * 0.7F,
				(float) blockSize * 0.7F);
		if (winnerDevice == 1) {
			for (int star = 0; star < 5; ++star) {
				// Five stars 0.4 cells wide, spaced 0.45 cells apart starting at boardStartX.
				spriteBatch.draw(starImage, (float) star * 0.45F * (float) blockSize + (float) boardStartX, (float) topMargin + (float) blockSize * 0.1F,
						(float) blockSize * 0.4F, (float) blockSize * 0.4F);
			}
			// The title is centered in the span from titleX to the right edge and drawn twice:
			// first 5 pixels right and down in the first colour, then in yellow on top as a
			// shadow.
			int titleX = (int) ((float) boardStartX + (float) blockSize * 2.25F);
			font.setColor(1.0F, 109.0F / 255.0F, 109.0F / 255.0F, 1.0F);
			textMetrics.setText(font, "WINNER DEVICE");
			font.draw(spriteBatch, "WINNER DEVICE", (float) ((screenWidth - titleX) / 2 + titleX) - textMetrics.width / 2.0F + 5.0F, (float) boardStartY - (float) blockSize * 1.6F - 5.0F);
			font.setColor(1.0F, 1.0F, 0.0F, 1.0F);
			font.draw(spriteBatch, "WINNER DEVICE", (float) (titleX + (screenWidth - titleX) / 2) - textMetrics.width / 2.0F, (float) boardStartY - (float) blockSize * 1.6F);
		} else {
			font.setColor(1.0F, 109.0F / 255.0F, 109.0F / 255.0F, 1.0F);
			textMetrics.setText(font, "65K + 65K = VICTORY!");
			font.draw(spriteBatch, "65K + 65K = VICTORY!", (float) (screenWidth / 2) - textMetrics.width / 2.0F + 5.0F, (float) boardStartY - (float) blockSize * 1.6F - 5.0F);
			font.setColor(1.0F, 1.0F, 0.0F, 1.0F);
			font.draw(spriteBatch, "65K + 65K = VICTORY!", (float) (screenWidth / 2) - textMetrics.width / 2.0F, (float) boardStartY - (float) blockSize * 1.6F);
		}

		// Only one overlay shows, chosen in the order gameOver, winActive, askRestart,
		// randomizeActive, tapToStart. Each dims the strip from 1.4 cells below boardStartY
		// through the whole board with translucent white, and blending is enabled only for that
		// rectangle.
		Texture overlayImage;
		if (gameOver) {
			spriteBatch.end();
			Gdx.gl.glEnable(GL20.GL_BLEND);
			Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
			shapeRenderer.setColor(new Color(1.0F, 1.0F, 1.0F, 0.8F));
			this.shapeRenderer.rect(0.0F, (float) boardStartY - (float) this.blockSize * 1.4F, (float) screenWidth, (float) blockSize * (1.4F + rowCount));
			shapeRenderer.end();
			Gdx.gl.glDisable(GL20.GL_BLEND);
			spriteBatch.begin();
			overlayImage = gameOverImage;
		} else if (winActive) {
			spriteBatch.end();
			Gdx.gl.glEnable(GL20.GL_BLEND);
			Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
			shapeRenderer.setColor(new Color(1.0F, 1.0F, 1.0F, 0.8F));
			this.shapeRenderer.rect(0.0F, (float) boardStartY - (float) this.blockSize * 1.4F, (float) screenWidth, (float) blockSize * (1.4F + rowCount));
			shapeRenderer.end();
			Gdx.gl.glDisable(GL20.GL_BLEND);
			spriteBatch.begin();
			overlayImage = winImage;
		} else if (askRestart) {
			spriteBatch.end();
			Gdx.gl.glEnable(GL20.GL_BLEND);
			Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
			shapeRenderer.setColor(new Color(1.0F, 1.0F, 1.0F, 0.8F));
			this.shapeRenderer.rect(0.0F, (float) boardStartY - (float) this.blockSize * 1.4F, (float) screenWidth, (float) blockSize * (1.4F + rowCount));
			shapeRenderer.end();
			Gdx.gl.glDisable(GL20.GL_BLEND);
			spriteBatch.begin();
			overlayImage = askRestartImage;
		} else if (randomizeActive) {
			spriteBatch.end();
			Gdx.gl.glEnable(GL20.GL_BLEND);
			Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
			shapeRenderer.setColor(new Color(1.0F, 1.0F, 1.0F, 0.8F));
			this.shapeRenderer.rect(0.0F, (float) boardStartY - (float) this.blockSize * 1.4F, (float) screenWidth, (float) blockSize * (1.4F + rowCount));
			shapeRenderer.end();
			Gdx.gl.glDisable(GL20.GL_BLEND);
			spriteBatch.begin();
			overlayImage = randomizeImage;
		} else {
			if (!tapToStart) {
				// No overlay is active; the batch stays begun for render to end.
				return;
			}

			spriteBatch.end();
			Gdx.gl.glEnable(GL20.GL_BLEND);
			Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
			shapeRenderer.setColor(new Color(1.0F, 1.0F, 1.0F, 0.7F));
			this.shapeRenderer.rect(0.0F, (float) boardStartY - (float) this.blockSize * 1.4F, (float) screenWidth, (float) blockSize * (1.4F + rowCount));
			shapeRenderer.end();
			Gdx.gl.glDisable(GL20.GL_BLEND);
			spriteBatch.begin();
			overlayImage = tapToStartImage;
		}
		// The overlay image covers the board minus half a cell on each side; for example, 700 by
		// 1050 pixels with blockSize 175.
		spriteBatch.draw(overlayImage, (float) (boardStartX + blockSize / 2), (float) (boardStartY + blockSize / 2), (float) ((columnCount - 1) * blockSize),
				(float) ((rowCount - 1) * blockSize));
	}

	/**
	 * Sums 2^index over all tiles; for example, tiles of index 3 and 5 give 8 + 32 = 40, and an
	 * empty board gives 0.
	 */
	private void updateRank() {
		int total = 0;

		for (FallingTile tile : blocks) {
			total = (int) ((double) total + Math.pow(2.0D, (double) tile.index));
		}

		this.rank = total;
	}

	/**
	 * Counts only the animation lists; tiles that are still moving are checked separately in
	 * update.
	 */
	private boolean isIdle() {
		return disappears.size() + horizontalMerges.size() + downLeftMerges.size() + downRightMerges.size() + leftMerges.size() + rightMerges.size() + downMerges.size() + slideMerges.size() == 0;
	}

	/**
	 * Picks both drops from 1 to 6 and redraws the next one until it differs from the current one.
	 */
	private void rollDrops() {
		currentDrop = randomInt(1, 6);

		do {
			nextDrop = randomInt(1, 6);
		} while (nextDrop == currentDrop);
	}

	/**
	 * Shifts the preview into the current slot and then draws a new preview. The tests read
	 * dropCount before update increments it, so the hammer becomes the preview during the tap made
	 * when dropCount is still 50. With maxBlockValue of 15 or more, it also comes at 25, 75 and so
	 * on. Otherwise the new preview is 1 to 6 and differs from the new current drop.
	 */
	private void advanceDrops() {
		currentDrop = nextDrop;
		if (dropCount > 0 && dropCount % hammerInterval == 0 || dropCount > 0 && maxBlockValue >= 15 && dropCount % bonusInterval == 0) {
			nextDrop = hammerValue;
			return;
		}

		do {
			nextDrop = randomInt(1, 6);
		} while (nextDrop == currentDrop);
	}

	/**
	 * Returns a value from min to max inclusive; for example, (1, 6) gives nextInt(6) + 1. max
	 * must not be below min, or nextInt throws IllegalArgumentException.
	 */
	public static int randomInt(int min, int max) {
		return (new Random()).nextInt(max - min + 1) + min;
	}

	private void onSharePressed() {
		this.platform.share();
	}

	/**
	 * Recomputed from the frame time at the start of each update; for example, a delta of 0.016
	 * seconds gives 128.
	 */
	public int fallStep;

	/**
	 * Order each frame: tap handling, tile updates, then, only when no tile is moving, the merge
	 * scan followed by end-state checks; finished animations are pruned last. Several merge
	 * branches return early, which also skips that frame's checks and pruning.
	 */
	private void update(float delta) {
		fallStep = (int) (delta * 8000.0f);
		updateRank();
		// justTouched holds only on the first frame of a press, so each tap is handled once.
		if (Gdx.input.justTouched()) {
			int touchX = Gdx.input.getX();
			// Touch y is flipped so it grows upward like the drawing coordinates.
			int touchY = screenHeight - Gdx.input.getY();
			Gdx.app.log("myLog", touchY + " " + boardStartY + " " + (screenHeight - bottomMargin));
			// Overlays are tested before buttons and the board, so a tap while one shows never
			// places a tile.
			if (gameOver) {
				// The tap must land between 1.4 cells below the board and the rank band. gameOver
				// itself is not cleared here; checkGameOver clears it on the next idle frame
				// because the emptied top row has free cells.
				if ((float) touchY >= (float) boardStartY - (float) blockSize * 1.4F && touchY < screenHeight - bottomMargin) {
					blocks = new ArrayList<>();
					dropCount = 0;
					updateRank();
					maxBlockValue = 0;
					rollDrops();
					gameOverSoundPlayed = false;
				}
			} else if (winActive) {
				// winActive likewise stays set until checkWinBlock finds no tile of index 17 on
				// the next idle frame.
				if ((float) touchY >= (float) boardStartY - (float) blockSize * 1.4F && touchY < screenHeight - bottomMargin) {
					blocks = new ArrayList<>();
					dropCount = 0;
					updateRank();
					maxBlockValue = 0;
					rollDrops();
					winSoundPlayed = false;
				}
			} else if (askRestart) {
				// Only a tap in the left half, in the band from boardStartY plus two cells up to
				// screenHeight - bottomMargin - rowCount * blockSize / 2 + blockSize, confirms.
				// For example, that band is 910 to 1353 with blockSize 175 on a 1920-pixel-high
				// screen. Any tap closes the prompt.
				if ((float) touchX < (float) screenWidth * 0.5F) {
					if (touchY >= boardStartY + blockSize * 2 && touchY < screenHeight - bottomMargin - rowCount * blockSize / 2 + blockSize) {
						blocks = new ArrayList<>();
						// bestRank is taken before updateRank resets rank to 0 for the empty
						// board.
						if (rank > bestRank) {
							bestRank = rank;
						}

						dropCount = 0;
						updateRank();
						maxBlockValue = 0;
						rollDrops();
					}
				}
				askRestart = false;
			} else if (randomizeActive) {
				if ((float) touchX < (float) screenWidth * 0.5F) {
					// Confirms in the left half like the restart prompt, with the band starting
					// 1.5 cells above boardStartY instead of two.
					if ((float) touchY >= (float) boardStartY + (float) blockSize * 1.5F && touchY < screenHeight - bottomMargin - rowCount * blockSize / 2 + blockSize) {
						if (rank > bestRank) {
							bestRank = rank;
						}

						blocks = new ArrayList<>();

						for (int column = 0; column < columnCount; ++column) {
							for (int row = 0; row < rowCount; ++row) {
								// Fills every cell, 35 with the default 5 by 7, with random
								// indexes 1 to 7. maxBlockValue is set to that upper bound until
								// updateMaxBlockValue measures the real one on the next idle
								// frame.
								blocks.add(new FallingTile(column, row, randomInt(1, 7), this));
							}
						}

						updateRank();
						dropCount = 0;
						maxBlockValue = 7;
					}
				}
				randomizeActive = false;
			} else if (tapToStart) {
				// The first tap in the board area dismisses the start overlay and does nothing
				// else.
				if ((float) touchY >= (float) boardStartY - (float) blockSize * 1.4F && touchY < screenHeight - bottomMargin) {
					tapToStart = false;
				}
			} else if ((float) touchX >= (float) (screenWidth / 2) - (float) blockSize * 1.5F && (float) touchX <= (float) (screenWidth / 2) - (float) blockSize * 1.5F + (float) blockSize * 0.7F
					&& (float) touchY >= (float) boardStartY - (float) blockSize * 1.0F && (float) touchY <= (float) boardStartY - (float) blockSize * 1.0F + (float) blockSize * 0.7F) {
				askRestart = true;
			} else if ((float) touchX >= (float) (screenWidth / 2) - (float) blockSize * 2.5F
					&& (float) touchX <= (float) (screenWidth / 2) - (float) blockSize * 2.5F + (float) blockSize * 0.7F
					&& (float) touchY >= (float) boardStartY - (float) blockSize * 1.0F && (float) touchY <= (float) boardStartY - (float) blockSize * 1.0F + (float) blockSize * 0.7F) {
				randomizeActive = true;
			} else if ((float) touchX >= (float) (screenWidth / 2) + (float) blockSize * 1.8F
					&& (float) touchX <= (float) (screenWidth / 2) + (float) blockSize * 1.8F + (float) blockSize * 0.6F
					&& (float) touchY >= (float) boardStartY - (float) blockSize * 0.95F
					&& (float) touchY <= (float) boardStartY - (float) blockSize * 0.95F + (float) blockSize * 0.6F) {
				onSharePressed();
			} else {
				if (touchY >= boardStartY && touchY < screenHeight - bottomMargin) {
					// Strict comparisons leave a tap exactly on a cell border with column or row
					// -1, which skips the drop.
					int touchedColumn = -1;
					for (int column = 0; column < columnCount; ++column) {
						if (touchX > column * blockSize + boardStartX && touchX < boardStartX + (column + 1) * blockSize) {
							touchedColumn = column;
							break;
						}
					}

					int touchedRow = -1;
					for (int row = 0; row < rowCount; ++row) {
						if (touchY > row * blockSize + boardStartY && touchY < boardStartY + (row + 1) * blockSize) {
							touchedRow = row;
							break;
						}
					}

					// A normal drop always targets the highest row of the touched column, whatever
					// row was touched. An empty cell there gets the drop, and a cell of equal
					// value is replaced by one of value + 1, capped at 17. Any other value ignores
					// the tap and keeps the drop; for example, dropping 3 onto a 3 leaves one tile
					// of index 4.
					if (touchedColumn >= 0 && currentDrop != hammerValue) {
						int topValue = getBlockValue(touchedColumn, rowCount - 1);
						if (topValue != 0) {
							if (topValue == currentDrop) {
								Gdx.app.log("myLog", "add to last line!");
								Iterator<FallingTile> tiles = blocks.iterator();

								while (tiles.hasNext()) {
									FallingTile tile = tiles.next();
									if (tile.column == touchedColumn && tile.row == rowCount - 1) {
										// Removing and breaking at once keeps the iterator from
										// being used after the list changed.
										blocks.remove(tile);
										Gdx.app.log("myLog", "last block removed!");
										break;
									}
								}

								Gdx.app.log("myLog", "attempt add new block " + Math.min(currentDrop + 1, 17));
								blocks.add(new FallingTile(touchedColumn, rowCount - 1, Math.min(currentDrop + 1, 17), this));
								mergeSound.setVolume(0.0F);
								mergeSound.play();
								mergeSound.stop();
								Gdx.app.log("myLog", "new block added " + Math.min(currentDrop + 1, 17));
								// advanceDrops runs before the increment, so it sees only the
								// count of earlier drops.
								advanceDrops();
								++dropCount;
								updateRank();
							}
						} else {
							blocks.add(new FallingTile(touchedColumn, rowCount - 1, currentDrop, this));
							mergeSound.setVolume(0.0F);
							mergeSound.play();
							mergeSound.stop();
							advanceDrops();
							++dropCount;
							updateRank();
						}
					} else if (touchedColumn >= 0 && touchedRow >= 0 && currentDrop == hammerValue) {
						int value = this.getBlockValue(touchedColumn, touchedRow);
						Gdx.app.log("myLog", "delete block " + value);
						if (this.getBlockValue(touchedColumn, touchedRow) > 0) {
							deleteSound.setVolume(0.0F);
							deleteSound.play();
							this.deleteSound.stop();
							// The tile is not removed here. The DisappearAnimation is queued with
							// its position and value, and the timestamp arms the interstitial
							// check that runs once the board is idle.
							this.disappears.add(new DisappearAnimation(touchedColumn, touchedRow, value, this));
							this.advanceDrops();
							++this.dropCount;
							this.updateRank();
							this.deleteTimeNanos = System.nanoTime();
						} else {
							// Hammering an empty cell still uses up the hammer through
							// advanceDrops, but does not count as a drop.
							deleteSound.setVolume(0.0F);
							deleteSound.play();
							deleteSound.stop();
							advanceDrops();
						}
					}
				}
			}
		}

		for (FallingTile tile : blocks) {
			tile.update();
		}

		// The merge scan waits until no tile reports moving and every tile's offset is 0.
		boolean animating = false;
		for (FallingTile tile : blocks) {
			if (tile.moving || tile.offset != 0) {
				animating = true;
				break;
			}
		}

		if (!animating) {
			if (isIdle()) {
				// The can-merge tests read only the grids, so the grids must be rebuilt from
				// blocks first.
				syncGrid();
				// cells already taken by a merge in this pass, as ";column,row;" tokens
				String claimed = ";";

				// First pass, over columns from the left and rows from the highest down, handles
				// four-tile patterns. The first of the five immediate patterns found is resolved
				// at once and returns, so any other pattern waits for the next frame, when
				// syncGrid runs again on the new board. A row of three with a match under the
				// middle becomes a queued SlideMerge that claims its four cells and lets the scan
				// go on.
				for (int column = 0; column < columnCount; ++column) {
					for (int row = rowCount - 1; row >= 0; --row) {
						String selfKey = ";" + column + "," + row + ";";
						String leftKey = ";" + (column - 1) + "," + row + ";";
						String rightBelowKey = ";" + (column + 1) + "," + (row - 1) + ";";
						String rightKey = ";" + (column + 1) + "," + row + ";";
						String aboveKey = ";" + column + "," + (row + 1) + ";";
						String belowKey = ";" + column + "," + (row - 1) + ";";
						String rightAboveKey = ";" + (column + 1) + "," + (row + 1) + ";";
						String leftBelowKey = ";" + (column - 1) + "," + (row - 1) + ";";
						String leftAboveKey = ";" + (column - 1) + "," + (row + 1) + ";";
						boolean selfUsed = claimed.indexOf(selfKey) >= 0;
						boolean leftUsed = claimed.indexOf(leftKey) >= 0;
						boolean rightBelowUsed = claimed.indexOf(rightBelowKey) >= 0;
						boolean rightUsed = claimed.indexOf(rightKey) >= 0;
						boolean aboveUsed = claimed.indexOf(aboveKey) >= 0;
						boolean belowUsed = claimed.indexOf(belowKey) >= 0;
						boolean rightAboveUsed = claimed.indexOf(rightAboveKey) >= 0;
						boolean leftBelowUsed = claimed.indexOf(leftBelowKey) >= 0;
						boolean leftAboveUsed = claimed.indexOf(leftAboveKey) >= 0;
						if (canMergeSidesAndBelowRight(column, row) && !selfUsed && !rightBelowUsed && !leftUsed && !rightUsed) {
							removeBlockAt(column, row);
							removeBlockAt(column + 1, row - 1);
							removeBlockAt(column - 1, row);
							removeBlockAt(column + 1, row);
							// blockValues still holds the old value because removeBlockAt changes
							// only blocks. The new tile is value + 2; for example, four tiles of
							// index 3 (32 in total) become one tile of index 5 (32).
							blocks.add(new FallingTile(column, row, Math.min(blockValues[column][row] + 2, 17), this));
							return;
						}

						if (canMergeSidesAndAboveRight(column, row) && !selfUsed && !rightAboveUsed && !leftUsed && !rightUsed) {
							removeBlockAt(column, row);
							removeBlockAt(column + 1, row + 1);
							removeBlockAt(column - 1, row);
							removeBlockAt(column + 1, row);
							blocks.add(new FallingTile(column, row, Math.min(blockValues[column][row] + 2, 17), this));
							return;
						}

						if (canMergeSidesAndBelowLeft(column, row) && !selfUsed && !leftBelowUsed && !leftUsed && !rightUsed) {
							removeBlockAt(column, row);
							removeBlockAt(column - 1, row - 1);
							removeBlockAt(column - 1, row);
							removeBlockAt(column + 1, row);
							blocks.add(new FallingTile(column, row, Math.min(blockValues[column][row] + 2, 17), this));
							return;
						}

						if (canMergeSidesAndAboveLeft(column, row) && !selfUsed && !leftAboveUsed && !leftUsed && !rightUsed) {
							removeBlockAt(column, row);
							removeBlockAt(column - 1, row + 1);
							removeBlockAt(column - 1, row);
							removeBlockAt(column + 1, row);
							blocks.add(new FallingTile(column, row, Math.min(blockValues[column][row] + 2, 17), this));
							return;
						}

						if (canMergeSidesAndAbove(column, row) && !selfUsed && !aboveUsed && !leftUsed && !rightUsed) {
							removeBlockAt(column, row);
							removeBlockAt(column, row + 1);
							removeBlockAt(column - 1, row);
							removeBlockAt(column + 1, row);
							blocks.add(new FallingTile(column, row, Math.min(blockValues[column][row] + 2, 17), this));
							return;
						}

						if (canMergeSidesAndBelow(column, row) && !selfUsed && !leftUsed && !rightUsed && !belowUsed) {
							slideMerges.add(new SlideMerge(column, row, blockValues[column][row], this));
							claimed = claimed + selfKey + leftKey + rightKey + belowKey;
						}
					}
				}

				// Second pass handles three-tile patterns, skipping cells claimed earlier.
				// Horizontal, down-left and down-right triples are queued as animations; vertical,
				// above-left and above-right triples merge at once into a value + 2 tile and
				// return.
				for (int column = 0; column < columnCount; ++column) {
					for (int row = rowCount - 1; row >= 0; --row) {
						String selfKey = ";" + column + "," + row + ";";
						String leftKey = ";" + (column - 1) + "," + row + ";";
						String rightKey = ";" + (column + 1) + "," + row + ";";
						String aboveKey = ";" + column + "," + (row + 1) + ";";
						String belowKey = ";" + column + "," + (row - 1) + ";";
						boolean selfUsed = claimed.indexOf(selfKey) >= 0;
						boolean leftUsed = claimed.indexOf(leftKey) >= 0;
						boolean rightUsed = claimed.indexOf(rightKey) >= 0;
						boolean aboveUsed = claimed.indexOf(aboveKey) >= 0;
						boolean belowUsed = claimed.indexOf(belowKey) >= 0;
						if (canMergeLeftAndRight(column, row) && !selfUsed && !leftUsed && !rightUsed) {
							horizontalMerges.add(new SideSplitAnimation(column, row, blockValues[column][row], this));
							claimed = claimed + selfKey + leftKey + rightKey;
						}

						if (canMergeAboveAndBelow(column, row) && !selfUsed && !aboveUsed && !belowUsed) {
							removeBlockAt(column, row);
							removeBlockAt(column, row - 1);
							removeBlockAt(column, row + 1);
							// The vertical triple leaves its result in the lowest of its three
							// cells.
							blocks.add(new FallingTile(column, row - 1, Math.min(blockValues[column][row] + 2, 17), this));
							return;
						}

						if (canMergeAboveAndLeft(column, row) && !selfUsed && !aboveUsed && !leftUsed) {
							removeBlockAt(column, row);
							removeBlockAt(column - 1, row);
							removeBlockAt(column, row + 1);
							blocks.add(new FallingTile(column, row, Math.min(blockValues[column][row] + 2, 17), this));
							return;
						}

						if (canMergeAboveAndRight(column, row) && !selfUsed && !aboveUsed && !rightUsed) {
							removeBlockAt(column, row);
							removeBlockAt(column + 1, row);
							removeBlockAt(column, row + 1);
							blocks.add(new FallingTile(column, row, Math.min(blockValues[column][row] + 2, 17), this));
							return;
						}

						if (canMergeBelowAndLeft(column, row) && !selfUsed && !leftUsed && !belowUsed) {
							downLeftMerges.add(new DownLeftSplitAnimation(column, row, blockValues[column][row], this));
							claimed = claimed + selfKey + leftKey + belowKey;
						}

						if (canMergeBelowAndRight(column, row) && !selfUsed && !rightUsed && !belowUsed) {
							downRightMerges.add(new DownRightSplitAnimation(column, row, blockValues[column][row], this));
							claimed = claimed + selfKey + rightKey + belowKey;
						}
					}
				}

				// Third pass handles pairs with the left, right or lower neighbour, each queued
				// and claimed. Left and right pairs also depend on the blockTimes ordering in
				// canMergeLeft and canMergeRight.
				for (int column = 0; column < columnCount; ++column) {
					for (int row = rowCount - 1; row >= 0; --row) {
						String selfKey = ";" + column + "," + row + ";";
						String leftKey = ";" + (column - 1) + "," + row + ";";
						String rightKey = ";" + (column + 1) + "," + row + ";";
						String belowKey = ";" + column + "," + (row - 1) + ";";
						boolean selfUsed = claimed.indexOf(selfKey) >= 0;
						boolean leftUsed = claimed.indexOf(leftKey) >= 0;
						boolean rightUsed = claimed.indexOf(rightKey) >= 0;
						boolean belowUsed = claimed.indexOf(belowKey) >= 0;
						if (canMergeLeft(column, row) && !selfUsed && !leftUsed) {
							leftMerges.add(new SlideLeft(column, row, blockValues[column][row], this));
							claimed = claimed + selfKey + leftKey;
						}

						if (canMergeRight(column, row) && !selfUsed && !rightUsed) {
							rightMerges.add(new SlideRight(column, row, blockValues[column][row], this));
							claimed = claimed + selfKey + rightKey;
						}

						if (canMergeBelow(column, row) && !selfUsed && !belowUsed) {
							downMerges.add(new SlideDown(column, row, blockValues[column][row], this));
							claimed = claimed + selfKey + belowKey;
						}
					}
				}

				// isIdle turns false here only if one of the passes queued an animation.
				if (!isIdle()) {
					if (mergeSound.isPlaying()) {
						mergeSound.pause();
					}
					mergeSound10.setVolume(0.0F);
					mergeSound10.play();
					mergeSound10.stop();
				}
			}

			// End-state checks and updateMaxBlockValue run only when the scan queued nothing.
			// After a hammer deletion, the interstitial is shown once the board has stayed idle
			// for more than 500 ms and wowSound is silent.
			if (isIdle()) {
				checkGameOver();
				checkWinBlock();
				updateMaxBlockValue();
				if (deleteTimeNanos > 0L && (System.nanoTime() - deleteTimeNanos) / 1000000L > 500L && !wowSound.isPlaying()) {
					deleteTimeNanos = 0L;
					showInterstitial();
				}
			} else if (deleteTimeNanos > 0L) {
				// Any non-idle frame restarts the 500 ms wait, so it counts from the end of the
				// last animation.
				deleteTimeNanos = System.nanoTime();
			}
		}

		// drop finished animations, one per list and frame
		for (SlideMerge slideMerge : slideMerges) {
			if (!slideMerge.active) {
				// At most one finished animation leaves each list per frame; breaking right after
				// remove keeps the for-each iterator from running on a changed list.
				slideMerges.remove(slideMerge);
				break;
			}
		}
		for (SideSplitAnimation sideSplit : horizontalMerges) {
			if (!sideSplit.active) {
				horizontalMerges.remove(sideSplit);
				break;
			}
		}
		for (DownLeftSplitAnimation downLeftSplit : downLeftMerges) {
			if (!downLeftSplit.active) {
				downLeftMerges.remove(downLeftSplit);
				break;
			}
		}
		for (DownRightSplitAnimation downRightSplit : downRightMerges) {
			if (!downRightSplit.active) {
				downRightMerges.remove(downRightSplit);
				break;
			}
		}
		for (SlideLeft slideLeft : leftMerges) {
			if (!slideLeft.active) {
				leftMerges.remove(slideLeft);
				break;
			}
		}
		for (SlideRight slideRight : rightMerges) {
			if (!slideRight.active) {
				rightMerges.remove(slideRight);
				break;
			}
		}
		for (SlideDown slideDown : downMerges) {
			if (!slideDown.active) {
				downMerges.remove(slideDown);
				break;
			}
		}
		for (DisappearAnimation disappear : disappears) {
			if (!disappear.active) {
				disappears.remove(disappear);
				break;
			}
		}
	}

	/**
	 * Rebuilds both grids from scratch: every cell is zeroed, then each tile writes its index and
	 * start time. If two tiles share a cell, the later one in blocks wins, and a tile outside the
	 * grid throws ArrayIndexOutOfBoundsException.
	 */
	private void syncGrid() {
		for (int column = 0; column < columnCount; ++column) {
			for (int row = 0; row < rowCount; ++row) {
				this.blockValues[column][row] = 0;
				this.blockTimes[column][row] = 0L;
			}
		}

		for (FallingTile tile : blocks) {
			this.blockValues[tile.column][tile.row] = tile.index;
			this.blockTimes[tile.column][tile.row] = tile.startTime;
		}
	}

	/**
	 * Reads back what pause wrote through platform.save, using the same keys. Four-part
	 * entries become tiles and a two-part entry sets current and next drop; other sizes are
	 * skipped. A malformed number throws NumberFormatException out of create.
	 */
	private void loadState() {
		// maxBlockValue ends as the highest loaded tile index, or 0 if no tiles were saved.
		this.maxBlockValue = 0;
		String[] entries = this.platform.load("level_map", "string", "").split(";");

		for (int i = 0; i < entries.length; ++i) {
			String[] parts = entries[i].split(",");
			// Each tile entry holds column, row, index and startTime, in the order pause writes
			// them.
			if (parts.length == 4) {
				int column = Integer.parseInt(parts[0]);
				int row = Integer.parseInt(parts[1]);
				int value = Integer.parseInt(parts[2]);
				if (value > this.maxBlockValue) {
					this.maxBlockValue = value;
				}

				long startTime = Long.parseLong(parts[3]);
				FallingTile tile = new FallingTile(column, row, value, this);
				tile.startTime = startTime;
				blocks.add(tile);
			} else if (parts.length == 2) {
				// Overrides the pair rollDrops chose in create; without a saved pair, the rolled
				// drops stay.
				this.currentDrop = Integer.parseInt(parts[0]);
				this.nextDrop = Integer.parseInt(parts[1]);
			}
		}

		// updateRank overwrites rank on the first frame, but seeding displayedRank with it keeps
		// the shown number from counting up from 0 when the app starts again.
		rank = Integer.parseInt(platform.load("rank", "int", "0"));
		bestRank = Integer.parseInt(platform.load("best_rank", "int", "0"));
		winnerDevice = Integer.parseInt(platform.load("winner_device", "int", "0"));
		displayedRank = rank;
		displayedBestRank = bestRank;
	}

	/**
	 * Needs a non-empty cell with a left neighbour of equal value in the same row.
	 */
	private boolean canMergeLeft(int column, int row) {
		if (this.blockValues[column][row] == 0) {
			return false;
		} else if (column < 1) {
			return false;
		} else {
			// The time test makes only the tile that is not older than its left neighbour own this
			// pair. With equal times, canMergeRight on the left cell claims the pair first, because
			// columns are scanned left to right.
			return this.blockValues[column - 1][row] == this.blockValues[column][row] && this.blockTimes[column - 1][row] <= this.blockTimes[column][row];
		}
	}

	/**
	 * Mirror of canMergeLeft: the right neighbour must hold the same value and be no newer than
	 * this tile.
	 */
	private boolean canMergeRight(int column, int row) {
		if (this.blockValues[column][row] == 0) {
			return false;
		} else if (column >= columnCount - 1) {
			return false;
		} else {
			return this.blockValues[column + 1][row] == this.blockValues[column][row] && this.blockTimes[column + 1][row] <= this.blockTimes[column][row];
		}
	}

	/**
	 * No time test here; the cell below only has to hold the same value.
	 */
	private boolean canMergeBelow(int column, int row) {
		if (this.blockValues[column][row] == 0) {
			return false;
		} else if (row < 1) {
			return false;
		} else {
			return this.blockValues[column][row - 1] == this.blockValues[column][row];
		}
	}

	/**
	 * Each can-merge test below first rejects an empty centre cell and any neighbour that would
	 * lie outside the grid, then compares grid values only.
	 */
	private boolean canMergeLeftAndRight(int column, int row) {
		if (this.blockValues[column][row] == 0) {
			return false;
		} else if (column < 1) {
			return false;
		} else if (column >= columnCount - 1) {
			return false;
		} else {
			return this.blockValues[column - 1][row] == this.blockValues[column][row] && this.blockValues[column + 1][row] == this.blockValues[column][row];
		}
	}

	private boolean canMergeBelowAndLeft(int column, int row) {
		if (this.blockValues[column][row] == 0) {
			return false;
		} else if (row < 1) {
			return false;
		} else if (column < 1) {
			return false;
		} else {
			return this.blockValues[column][row - 1] == this.blockValues[column][row] && this.blockValues[column - 1][row] == this.blockValues[column][row];
		}
	}

	private boolean canMergeAboveAndLeft(int column, int row) {
		if (this.blockValues[column][row] == 0) {
			return false;
		} else if (row >= rowCount - 1) {
			return false;
		} else if (column < 1) {
			return false;
		} else {
			return this.blockValues[column][row + 1] == this.blockValues[column][row] && this.blockValues[column - 1][row] == this.blockValues[column][row];
		}
	}

	private boolean canMergeBelowAndRight(int column, int row) {
		if (this.blockValues[column][row] == 0) {
			return false;
		} else if (row < 1) {
			return false;
		} else if (column >= columnCount - 1) {
			return false;
		} else {
			return this.blockValues[column][row - 1] == this.blockValues[column][row] && this.blockValues[column + 1][row] == this.blockValues[column][row];
		}
	}

	private boolean canMergeAboveAndRight(int column, int row) {
		if (this.blockValues[column][row] == 0) {
			return false;
		} else if (row >= rowCount - 1) {
			return false;
		} else if (column >= columnCount - 1) {
			return false;
		} else {
			return this.blockValues[column][row + 1] == this.blockValues[column][row] && this.blockValues[column + 1][row] == this.blockValues[column][row];
		}
	}

	private boolean canMergeAboveAndBelow(int column, int row) {
		if (this.blockValues[column][row] == 0) {
			return false;
		} else if (row >= rowCount - 1) {
			return false;
		} else if (row < 1) {
			return false;
		} else {
			return this.blockValues[column][row - 1] == this.blockValues[column][row] && this.blockValues[column][row + 1] == this.blockValues[column][row];
		}
	}

	/**
	 * Three in a row with a matching cell under the middle one; update queues this as a
	 * SlideMerge.
	 */
	private boolean canMergeSidesAndBelow(int column, int row) {
		if (this.blockValues[column][row] == 0) {
			return false;
		} else if (row < 1) {
			return false;
		} else if (column < 1) {
			return false;
		} else if (column >= columnCount - 1) {
			return false;
		} else {
			return this.blockValues[column][row - 1] == this.blockValues[column][row] && this.blockValues[column - 1][row] == this.blockValues[column][row]
					&& this.blockValues[column + 1][row] == this.blockValues[column][row];
		}
	}

	/**
	 * Three in a row plus a match diagonally below-left. The checks with the diagonal above-left,
	 * below-right and above-right follow the same shape.
	 */
	private boolean canMergeSidesAndBelowLeft(int column, int row) {
		if (this.blockValues[column][row] == 0) {
			return false;
		} else if (row < 1) {
			return false;
		} else if (column < 1) {
			return false;
		} else if (column >= columnCount - 1) {
			return false;
		} else {
			return this.blockValues[column - 1][row - 1] == this.blockValues[column][row] && this.blockValues[column - 1][row] == this.blockValues[column][row]
					&& this.blockValues[column + 1][row] == this.blockValues[column][row];
		}
	}

	private boolean canMergeSidesAndAboveLeft(int column, int row) {
		if (this.blockValues[column][row] == 0) {
			return false;
		} else if (row >= rowCount - 1) {
			return false;
		} else if (column < 1) {
			return false;
		} else if (column >= columnCount - 1) {
			return false;
		} else {
			return this.blockValues[column - 1][row + 1] == this.blockValues[column][row] && this.blockValues[column - 1][row] == this.blockValues[column][row]
					&& this.blockValues[column + 1][row] == this.blockValues[column][row];
		}
	}

	private boolean canMergeSidesAndAbove(int column, int row) {
		if (this.blockValues[column][row] == 0) {
			return false;
		} else if (row >= rowCount - 2) {
			return false;
		} else if (column < 1) {
			return false;
		} else if (column >= columnCount - 1) {
			return false;
		} else {
			return this.blockValues[column][row + 1] == this.blockValues[column][row] && this.blockValues[column - 1][row] == this.blockValues[column][row]
					&& this.blockValues[column + 1][row] == this.blockValues[column][row];
		}
	}

	private boolean canMergeSidesAndBelowRight(int column, int row) {
		if (this.blockValues[column][row] == 0) {
			return false;
		} else if (row < 1) {
			return false;
		} else if (column < 1) {
			return false;
		} else if (column >= columnCount - 1) {
			return false;
		} else {
			return this.blockValues[column + 1][row - 1] == this.blockValues[column][row] && this.blockValues[column - 1][row] == this.blockValues[column][row]
					&& this.blockValues[column + 1][row] == this.blockValues[column][row];
		}
	}

	private boolean canMergeSidesAndAboveRight(int column, int row) {
		if (this.blockValues[column][row] == 0) {
			return false;
		} else if (row >= rowCount - 1) {
			return false;
		} else if (column < 1) {
			return false;
		} else if (column >= columnCount - 1) {
			return false;
		} else {
			return this.blockValues[column + 1][row + 1] == this.blockValues[column][row] && this.blockValues[column - 1][row] == this.blockValues[column][row]
					&& this.blockValues[column + 1][row] == this.blockValues[column][row];
		}
	}

	/**
	 * gameOver is recomputed by checkGameOver. askRestart and randomizeActive are set by their
	 * buttons and cleared by the next tap, and gameOverSoundPlayed limits the sound to once per
	 * game over.
	 */
	boolean gameOver = false;
	boolean askRestart = false;
	boolean randomizeActive = false;
	boolean gameOverSoundPlayed = false;

	/**
	 * While the hammer is current, gameOver is left as it was, since the hammer needs no free
	 * cell. Otherwise the game is over when every highest-row cell is filled with a value other
	 * than currentDrop; for example, tops 3, 4, 5, 2, 6 with a current drop of 1.
	 */
	private void checkGameOver() {
		if (this.currentDrop == hammerValue) {
			return;
		}

		this.gameOver = true;

		for (int column = 0; column < columnCount; ++column) {
			int topValue = this.getBlockValue(column, rowCount - 1);
			if (topValue == 0 || topValue == this.currentDrop) {
				this.gameOver = false;
				break;
			}
		}

		if (this.gameOver) {
			// bestRank is raised here so the final rank is kept before a restart clears the board.
			if (this.rank > this.bestRank) {
				this.bestRank = this.rank;
			}

			if (!this.gameOverSoundPlayed) {
				this.gameOverSound.setVolume(0.0F);
				this.gameOverSound.play();
				this.gameOverSound.stop();
				this.gameOverSoundPlayed = true;
			}
		}
	}

	/**
	 * Highest tile index on the board, or 0 when empty; advanceDrops compares it with 15 for the
	 * bonus hammer.
	 */
	private void updateMaxBlockValue() {
		int max = 0;

		for (FallingTile tile : blocks) {
			if (tile.index > max) {
				max = tile.index;
			}
		}

		this.maxBlockValue = max;
	}

	boolean winActive = false;
	boolean tapToStart = true;
	boolean winSoundPlayed = false;

	/**
	 * Recomputed on every idle frame; winActive holds only while a tile of index 17 exists.
	 * winnerDevice stays 1 once set and is saved by pause.
	 */
	private void checkWinBlock() {
		for (FallingTile tile : blocks) {
			if (tile.index == 17) {
				if (this.rank > this.bestRank) {
					this.bestRank = this.rank;
				}

				this.winActive = true;
				this.winnerDevice = 1;
				if (!this.winSoundPlayed) {
					this.winSound.setVolume(0.0F);
					this.winSound.play();
					this.winSound.stop();
					this.winSoundPlayed = true;
				}
				return;
			}
		}

		this.winActive = false;
	}

	/**
	 * Searches blocks, not the grid, so it reflects tiles added or removed earlier in the same
	 * frame; empty or out-of-range cells give 0.
	 */
	public int getBlockValue(int column, int row) {
		for (FallingTile tile : blocks) {
			if (tile.column == column && tile.row == row) {
				return tile.index;
			}
		}

		return 0;
	}

	/**
	 * Removes only the first tile found at the cell and does nothing if there is none.
	 */
	public void removeBlockAt(int column, int row) {
		for (FallingTile tile : blocks) {
			if (tile.column == column && tile.row == row) {
				blocks.remove(tile);
				break;
			}
		}
	}

	/**
	 * Any exception from the platform call is caught, so it does not propagate into update.
	 */
	public void showInterstitial() {
		try {
			this.platform.showInterstitial();
		} catch (Exception e) {
		}
	}

	/**
	 * Frees each texture, the batch, the renderer, the font and the music that create loaded; the
	 * font generator was already freed in create.
	 */
	@Override
	public void dispose() {
		for (int i = 0; i < blockImages.size(); ++i) {
			this.blockImages.get(i).dispose();
		}

		for (int i = 0; i < emptyBlockImages.size(); ++i) {
			emptyBlockImages.get(i).dispose();
		}

		this.mergeMaskImage.dispose();
		this.disappearMaskImage.dispose();
		this.gameOverImage.dispose();
		this.crownImage.dispose();
		this.restartImage.dispose();
		askRestartImage.dispose();
		hammerImage.dispose();
		winImage.dispose();
		randomizeImage.dispose();
		this.randomizeButtonImage.dispose();
		shareImage.dispose();
		tapToStartImage.dispose();
		starImage.dispose();
		this.spriteBatch.dispose();
		this.shapeRenderer.dispose();
		font.dispose();
		mergeSound.dispose();
		mergeSound10.dispose();
		deleteSound.dispose();
		gameOverSound.dispose();
		winSound.dispose();
		wowSound.dispose();
	}

	/**
	 * Writes the board as entries joined by ';', with each tile as column,row,index,startTime and
	 * finally currentDrop,nextDrop; for example, "0,6,3,1000;2,5" for one tile. loadState tells
	 * the entries apart by their number of parts, and the ranks and winnerDevice go under their
	 * own keys.
	 */
	@Override
	public void pause() {
		Gdx.app.log("myLog", "paused, save level");
		StringBuilder builder = new StringBuilder();
		int count = 0;

		for (FallingTile tile : this.blocks) {
			if (count > 0) {
				builder.append(";");
			}

			builder.append(tile.column + "," + tile.row + "," + tile.index + "," + tile.startTime);
			++count;
		}

		// The separator before the drop pair is added only when tiles were written, so an empty
		// board saves just the drop pair.
		if (count > 0) {
			builder.append(";");
		}

		builder.append(this.currentDrop + "," + this.nextDrop);
		this.platform.save(builder.toString(), "level_map", "string");
		this.platform.save("" + this.rank, "rank", "int");
		this.platform.save("" + this.bestRank, "best_rank", "int");
		this.platform.save("" + winnerDevice, "winner_device", "int");
	}

	/**
	 * Layout comes first because nearly all drawing uses blockSize. loadState comes last because
	 * it needs the blocks list and overrides the drops rollDrops picked.
	 */
	@Override
	public void create() {
		screenWidth = Gdx.graphics.getWidth();
		screenHeight = Gdx.graphics.getHeight();
		// Each cell is the smaller of a fifth of the width and the height left after both margins
		// split over rowCount + previewRows rows. The extra previewRows rows leave room for the drop
		// preview. Example: 1080x1920 gives min(216, 1580 / 9 = 175) = 175.
		this.blockSize = Math.min((int) ((float) screenWidth * 1.0F / (float) columnCount), (int) ((float) (screenHeight - bottomMargin - topMargin) * 1.0F / (float) (rowCount + previewRows)));
		Gdx.app.log("myLog", "block_size: " + this.blockSize);
		this.boardStartX = (screenWidth - columnCount * blockSize) / 2;
		// The board starts previewRows blocks past topMargin, so the preview band fits between them.
		// With blockSize 175 that is 210 + 350 = 560, and boardStartX is (1080 - 875) / 2 = 102.
		this.boardStartY = topMargin + previewRows * blockSize;
		Gdx.app.log("myLog", "board_start_x: " + this.boardStartX + ";  board_start_y: " + this.boardStartY);
		blockImages = new ArrayList<>();
		emptyBlockImages = new ArrayList<>();

		// Indexes 1 to 17 load textures named after 2^index; for example, index 3 loads
		// block8.png, so blockImages.get(i - 1) matches tile index i.
		for (int power = 1; power <= 17; ++power) {
			int value = (int) Math.pow(2.0D, (double) power);
			Gdx.app.log("myLog", power + " " + value);
			blockImages.add(new Texture("block" + value + ".png"));
			emptyBlockImages.add(new Texture("block" + value + "empty.png"));
		}

		blocks = new ArrayList<>();
		// One colour per tile index, 17 entries in the same order as blockImages.
		blockColors = new ArrayList<>();
		this.blockColors.add(new Color(0.003921569F, 0.64705884F, 0.7529412F, 1.0F));
		this.blockColors.add(new Color(0.93333334F, 0.5411765F, 0.23529412F, 1.0F));
		this.blockColors.add(new Color(0.8901961F, 0.35686275F, 0.5372549F, 1.0F));
		this.blockColors.add(new Color(0.68235296F, 0.3019608F, 0.47843137F, 1.0F));
		this.blockColors.add(new Color(0.67058825F, 0.25882354F, 0.3137255F, 1.0F));
		this.blockColors.add(new Color(0.54901963F, 0.42745098F, 0.73333335F, 1.0F));
		this.blockColors.add(new Color(0.003921569F, 0.47843137F, 0.56078434F, 1.0F));
		this.blockColors.add(new Color(0.32156864F, 0.8235294F, 0.6862745F, 1.0F));
		this.blockColors.add(new Color(0.8352941F, 0.28627452F, 0.19607843F, 1.0F));
		this.blockColors.add(new Color(0.59607846F, 0.8666667F, 0.3764706F, 1.0F));
		this.blockColors.add(new Color(1.0F, 0.22745098F, 0.37254903F, 1.0F));
		this.blockColors.add(new Color(0.28235295F, 0.47058824F, 0.95686275F, 1.0F));
		this.blockColors.add(new Color(0.13333334F, 0.69411767F, 0.29803923F, 1.0F));
		this.blockColors.add(new Color(1.0F, 0.9490196F, 0.0F, 1.0F));
		this.blockColors.add(new Color(0.7254902F, 0.47843137F, 0.34117648F, 1.0F));
		this.blockColors.add(new Color(0.53333336F, 0.0F, 0.08235294F, 1.0F));
		this.blockColors.add(new Color(0.5019608F, 0.0F, 1.0F, 1.0F));
		this.mergeMaskImage = new Texture("merge_mask.png");
		this.disappearMaskImage = new Texture("disappear_mask.png");
		this.gameOverImage = new Texture("game_over.png");
		this.crownImage = new Texture("crown.png");
		this.restartImage = new Texture("restart2.png");
		askRestartImage = new Texture("ask_restart.png");
		hammerImage = new Texture("hammer.png");
		winImage = new Texture("win2.png");
		randomizeImage = new Texture("randomize.png");
		randomizeButtonImage = new Texture("randomize_btn.png");
		shareImage = new Texture("share.png");
		tapToStartImage = new Texture("tap_to_start.png");
		starImage = new Texture("star.png");
		this.rollDrops();
		slideMerges = new ArrayList<>();
		horizontalMerges = new ArrayList<>();
		downLeftMerges = new ArrayList<>();
		downRightMerges = new ArrayList<>();
		leftMerges = new ArrayList<>();
		rightMerges = new ArrayList<>();
		downMerges = new ArrayList<>();
		disappears = new ArrayList<>();
		spriteBatch = new SpriteBatch();
		shapeRenderer = new ShapeRenderer();
		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("bBenmonoLiane.ttf"));
		FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		// Font height is half of bottomMargin, 65 pixels with the default.
		parameter.size = (int) ((float) bottomMargin * 0.5F);
		parameter.borderColor = Color.BLACK;
		this.font = generator.generateFont(parameter);
		generator.dispose();
		textMetrics = new GlyphLayout();
		mergeSound = Gdx.audio.newMusic(Gdx.files.internal("sound_block11.wav"));
		this.mergeSound.setLooping(false);
		mergeSound10 = Gdx.audio.newMusic(Gdx.files.internal("sound_block10.wav"));
		this.mergeSound10.setLooping(false);
		deleteSound = Gdx.audio.newMusic(Gdx.files.internal("sound_block.wav"));
		this.deleteSound.setLooping(false);
		gameOverSound = Gdx.audio.newMusic(Gdx.files.internal("sound_game_over1.wav"));
		this.gameOverSound.setLooping(false);
		winSound = Gdx.audio.newMusic(Gdx.files.internal("win.wav"));
		this.winSound.setLooping(false);
		wowSound = Gdx.audio.newMusic(Gdx.files.internal("wow.wav"));
		this.wowSound.setLooping(false);
		this.loadState();
	}

	@Override
	public void render() {
		float delta = Gdx.graphics.getDeltaTime();
		try {
			this.update(delta);
		} catch (Exception e) {
		}

		try {
			ScreenUtils.clear(0.0F, 0.0F, 0.0F, 1.0F);
			this.spriteBatch.begin();
		} catch (Exception e) {
		}

		try {
			this.drawBoard(this.spriteBatch, delta);
		} catch (Exception e) {
		}

		try {
			this.spriteBatch.end();
		} catch (Exception e) {
		}

		// Logs the delta once every frameInterval frames.
		++this.frameCounter;
		if (this.frameCounter == this.frameInterval) {
			Gdx.app.log("myLog", "" + delta);
			this.frameCounter = 0;
		}
	}
}

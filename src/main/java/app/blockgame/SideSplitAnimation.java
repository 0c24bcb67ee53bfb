/*
 * Animates three cells in one row (an origin and its left and right neighbours) merging, with
 * timing taken from System.nanoTime rather than from a count of calls. The constructor fixes the
 * three cell positions, the two image indices and eight 512-pixel-wide mask regions cut side by
 * side from the board's mergeMaskImage. Each render call turns elapsed milliseconds into a step
 * number by dividing by board.speed, then picks a stage: nothing during the shake steps, one step
 * showing the origin's block image, eight steps of animated masks, three steps holding the last
 * mask, and then removal of the three cells plus a FallingTile at the origin.
 */
package app.blockgame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class SideSplitAnimation {


    BlockGameScreen board;
    TextureRegion[] frames;
    long startNanos;
    int originX;
    int originY;
    int firstX;
    int firstY;

    int index;
    int lastIndex;

    /**
     * Only render sets this false, and render never reads it. BlockGameScreen.update drops the
     * animation once it is false; until then each later call clears the cells again and adds
     * another FallingTile.
     */
    boolean active = true;

    int secondX;
    int secondY;

    public SideSplitAnimation( int oX, int oY, int index, BlockGameScreen blockGameScreen ) {
        originX = oX;
        originY = oY;

        // The first cell is the left neighbour and the second is the right neighbour; both share
        // the origin's row, so all three draw at the same y.
        firstX = oX - 1;
        firstY = oY;

        secondX = oX + 1;
        secondY = oY;

        this.index = index;

        // Index plus two, capped at 17: index 5 gives 7, and index 15 or more gives 17. Like
        // index, it is used minus one as an image index.
        lastIndex = Math.min(index + 2, 17);

        board = blockGameScreen;

        startNanos = System.nanoTime();

        frames = new TextureRegion[8];

        // Region i covers x from i*512 to i*512+511 at y 0, so the eight regions reach x 4096 of
        // mergeMaskImage.
        for ( int i = 0; i < frames.length; i++ ) {
            frames[i] = new TextureRegion(
                    board.mergeMaskImage,
                    i * 512,
                    0,
                    512,
                    512
            );
        }

    }

    public void render(SpriteBatch batch){

        // Integer division drops the sub-millisecond part, so 2,999,999 ns counts as 2 ms.
        long elapsedMillis = (System.nanoTime() - startNanos) / 1000000;
        // With speed 50, 430 ms gives step 8 and 449 ms still gives step 8; each step lasts speed
        // milliseconds whatever the call rate.
        int frame = (int) (elapsedMillis / board.speed);



            // Logs the elapsed milliseconds on every call, in every stage.
            Gdx.app.log("myLog", "" + elapsedMillis);

            // This branch is empty, so nothing is drawn for this animation while the step is below
            // shakeAmount.
            if(frame < board.shakeAmount){

            } else if(frame == board.shakeAmount){
                // Drawn for exactly one step: the origin keeps its block image while both
                // neighbours already show the index empty image.
                batch.draw(  board.blockImages.get(index - 1), board.boardStartX + originX * board.blockSize, board.boardStartY + originY * board.blockSize, board.blockSize, board.blockSize);

                batch.draw(  board.emptyBlockImages.get(index - 1), board.boardStartX + (firstX) * board.blockSize, board.boardStartY + (firstY) * board.blockSize, board.blockSize, board.blockSize);
                batch.draw(  board.emptyBlockImages.get(index - 1), board.boardStartX + (secondX) * board.blockSize, board.boardStartY + (secondY) * board.blockSize, board.blockSize, board.blockSize);



            } else if(frame < board.shakeAmount + 9){

                batch.draw(  board.emptyBlockImages.get(index - 1), board.boardStartX + originX * board.blockSize, board.boardStartY + originY * board.blockSize, board.blockSize, board.blockSize);
                batch.draw(  board.emptyBlockImages.get(index - 1), board.boardStartX + (firstX) * board.blockSize, board.boardStartY + (firstY) * board.blockSize, board.blockSize, board.blockSize);
                // With shakeAmount 3, step 4 draws frames[0] and step 11 draws frames[7]. Each
                // mask is rotated about the cell's centre (blockSize/2 in both axes), 90 degrees
                // on the left cell and -90 on the right; the origin gets no mask.
                batch.draw( frames[frame - (board.shakeAmount + 1) ], board.boardStartX + (firstX) * board.blockSize, board.boardStartY + (firstY) * board.blockSize, board.blockSize /2, board.blockSize /2, board.blockSize, board.blockSize, 1, 1, 90);
                batch.draw(  board.emptyBlockImages.get(index - 1), board.boardStartX + (secondX) * board.blockSize, board.boardStartY + (secondY) * board.blockSize, board.blockSize, board.blockSize);
                batch.draw( frames[frame - (board.shakeAmount + 1) ], board.boardStartX + (secondX) * board.blockSize, board.boardStartY + (secondY) * board.blockSize, board.blockSize /2, board.blockSize /2, board.blockSize, board.blockSize, 1,1, -90);


            } else if( frame < board.shakeAmount + 12){

                // Holds the last mask for three frames, now over the lastIndex image instead of the
                // index image.
                batch.draw(  board.emptyBlockImages.get(lastIndex - 1), board.boardStartX + originX * board.blockSize, board.boardStartY + originY * board.blockSize, board.blockSize, board.blockSize);
                batch.draw(  board.emptyBlockImages.get(lastIndex - 1), board.boardStartX + (firstX) * board.blockSize, board.boardStartY + (firstY) * board.blockSize, board.blockSize, board.blockSize);
                // Always frames[7], the final mask, with the same rotations as the animated stage
                // so the picture does not jump.
                batch.draw( frames[frames.length - 1], board.boardStartX + (firstX) * board.blockSize, board.boardStartY + (firstY) * board.blockSize, board.blockSize /2, board.blockSize /2, board.blockSize, board.blockSize, 1, 1, 90);
                batch.draw(  board.emptyBlockImages.get(lastIndex - 1), board.boardStartX + (secondX) * board.blockSize, board.boardStartY + (secondY) * board.blockSize, board.blockSize, board.blockSize);
                batch.draw( frames[frames.length - 1], board.boardStartX + (secondX) * board.blockSize, board.boardStartY + (secondY) * board.blockSize, board.blockSize /2, board.blockSize /2, board.blockSize, board.blockSize, 1,1, -90);

            } else {
                //Delete the tiles, make the falling block
                batch.draw(  board.emptyBlockImages.get(lastIndex - 1), board.boardStartX + originX * board.blockSize, board.boardStartY + originY * board.blockSize, board.blockSize, board.blockSize);
                // The final stage draws the same images as the holding stage before it removes
                // anything.
                batch.draw(  board.emptyBlockImages.get(lastIndex - 1), board.boardStartX + (firstX) * board.blockSize, board.boardStartY + (firstY) * board.blockSize, board.blockSize, board.blockSize);
                batch.draw( frames[frames.length - 1], board.boardStartX + (firstX) * board.blockSize, board.boardStartY + (firstY) * board.blockSize, board.blockSize /2, board.blockSize /2, board.blockSize, board.blockSize, 1, 1, 90);
                batch.draw(  board.emptyBlockImages.get(lastIndex - 1), board.boardStartX + (secondX) * board.blockSize, board.boardStartY + (secondY) * board.blockSize, board.blockSize, board.blockSize);
                batch.draw( frames[frames.length - 1], board.boardStartX + (secondX) * board.blockSize, board.boardStartY + (secondY) * board.blockSize, board.blockSize /2, board.blockSize /2, board.blockSize, board.blockSize, 1,1, -90);
                // The three removals run in origin, left, right order, and only after all five
                // draws of this call.
                board.removeBlockAt(originX, originY);
                board.removeBlockAt(firstX, firstY);
                board.removeBlockAt(secondX, secondY);
                // The FallingTile gets lastIndex, not index.
                board.blocks.add(
                        new FallingTile( originX, originY, lastIndex, board )
                );
                active = false;
            }



    }
}

/*
 * Plays a timed mask animation over one board cell and then removes the block in that cell. The
 * constructor records the start time and cuts eight 512-pixel frames from the board's disappear
 * mask. Each draw call turns elapsed milliseconds into a frame number using board.speed and
 * board.shakeAmount, and draws the block with the matching mask frame on top. In the last band it
 * calls removeBlockAt and clears active. All images and geometry come from the shared
 * BlockGameScreen.
 */
package app.blockgame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class DisappearAnimation {

    long startTime;
    int row;
    int column;
    int index;
    TextureRegion[] frames;
    /**
     * Cleared by draw on the frame that removes the block; draw itself does not read it.
     */
    boolean active=true;
    BlockGameScreen board;
    public DisappearAnimation(int column, int row,int index, BlockGameScreen board){
        this.column = column;
        this.row = row;
        this.index = index;
        this.board = board;
        this.startTime = System.nanoTime();
        frames = new TextureRegion[8];
        for( int i = 0 ; i < frames.length; i ++){
            // Frame i is the 512x512 square starting at x = i*512 on one horizontal strip, so the
            // mask must be at least 8*512 = 4096 pixels wide.
            frames[i] = new TextureRegion(board.disappearMaskImage,i*512,0,512,512);
        }
    }
    public void draw(SpriteBatch batch) {
        long elapsed = (System.nanoTime() - startTime)/1000000;
        // With speed 50 and shakeAmount 2, 160 ms gives frame 3. Frames 0 to 2 draw nothing,
        // frames 3 to 10 show mask frames 0 to 7, frames 11 to 13 hold the last one, and frame 14
        // removes the block.
        int frame = (int)(elapsed / this.board.speed);
        Gdx.app.log("myLog", elapsed + "");
        if(frame >= this.board.shakeAmount + 1){
            if(frame < this.board.shakeAmount + 1 + 8){
                // index is 1-based, so its image sits at index-1; the mask is drawn second so it
                // lies over the block.
                batch.draw(this.board.blockImages.get(this.index-1),this.board.boardStartX + column*this.board.blockSize,this.board.boardStartY + row*this.board.blockSize, this.board.blockSize,this.board.blockSize);
                batch.draw(frames[frame-1-this.board.shakeAmount],this.board.boardStartX + column*this.board.blockSize,this.board.boardStartY + row*this.board.blockSize, this.board.blockSize,this.board.blockSize);
            }else if(frame < this.board.shakeAmount + 12) {
                batch.draw(this.board.blockImages.get(this.index-1),this.board.boardStartX + column*this.board.blockSize,this.board.boardStartY + row*this.board.blockSize, this.board.blockSize,this.board.blockSize);
                batch.draw(frames[frames.length-1],this.board.boardStartX + column*this.board.blockSize,this.board.boardStartY + row*this.board.blockSize, this.board.blockSize,this.board.blockSize);
            }else{
                batch.draw(this.board.blockImages.get(this.index-1),this.board.boardStartX + column*this.board.blockSize,this.board.boardStartY + row*this.board.blockSize, this.board.blockSize,this.board.blockSize);
                batch.draw(frames[frames.length-1],this.board.boardStartX + column*this.board.blockSize,this.board.boardStartY + row*this.board.blockSize, this.board.blockSize,this.board.blockSize);
                // Removal happens only in this last band, after the final mask frame has been
                // drawn once more.
                this.board.removeBlockAt(column,row);
                active = false;
            }
        }
    }
}

package app.blockgame;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Merges the tile at (column, row) with its left and right neighbours and the tile below it, the T
 * of four. The timing is that of the slides: one still frame after shakeAmount, 8 mask frames over
 * the three neighbours, then a hold until shakeAmount + 12, after which the four cells become one
 * tile at (column, row).
 */
public class SlideMerge {

    long startTime;
    int column;
    int row;
    int index;
    int lastIndex;
    // the left, right and lower neighbours, and the angle of the mask over each
    int[] targetColumns;
    int[] targetRows;
    int[] angles = {90, -90, -180};
    TextureRegion[] frames;
    boolean active=true;
    BlockGameScreen board;
    public SlideMerge(int column, int row,int index, BlockGameScreen board){
        this.column = column;
        this.row = row;
        this.targetColumns = new int[]{column - 1, column + 1, column};
        this.targetRows = new int[]{row, row, row - 1};
        this.index = index;
        // Four tiles give index + 2, capped at 17, as the other merges of four do.
        this.lastIndex = Math.min(index + 2, 17);
        this.board = board;
        this.startTime = System.nanoTime();
        frames = new TextureRegion[8];
        for( int i = 0 ; i < frames.length; i ++){
            frames[i] = new TextureRegion(board.mergeMaskImage,i*512,0,512,512);
        }
    }
    public void draw(SpriteBatch batch) {
        long elapsed = (System.nanoTime() - startTime)/1000000;
        int frame = (int)(elapsed / this.board.speed);
        int size = this.board.blockSize;
        if(frame < this.board.shakeAmount){
            return;
        }
        // The still frame shows the tile itself, the mask frames the emptied old value, and the
        // hold the emptied merged value.
        int shown = frame < this.board.shakeAmount + 9 ? this.index : this.lastIndex;
        batch.draw((frame < this.board.shakeAmount + 1 ? this.board.blockImages : this.board.emptyBlockImages).get(shown-1),this.board.boardStartX + column*size,this.board.boardStartY + row*size, size,size);
        for( int i = 0 ; i < angles.length; i ++){
            batch.draw(this.board.emptyBlockImages.get(shown-1),this.board.boardStartX + targetColumns[i]*size,this.board.boardStartY + targetRows[i]*size, size,size);
            if(frame >= this.board.shakeAmount + 1){
                // frame - 1 - shakeAmount runs from 0 to 7, and the last mask holds after that.
                TextureRegion mask = frames[Math.min(frame - 1 - this.board.shakeAmount, frames.length-1)];
                batch.draw(mask,this.board.boardStartX + targetColumns[i]*size,this.board.boardStartY + targetRows[i]*size,size/2,size/2, size,size,1,1, angles[i]);
            }
        }
        if(frame >= this.board.shakeAmount + 12){
            this.board.removeBlockAt(column,row);
            for( int i = 0 ; i < angles.length; i ++){
                this.board.removeBlockAt(targetColumns[i],targetRows[i]);
            }
            this.board.blocks.add(new FallingTile(column,row,this.lastIndex, this.board));
            active = false;
        }
    }

}

/*
 * Animates the block at (column, row) merging with its left neighbour at column - 1, producing one
 * tile of the next index. Each draw call turns elapsed milliseconds into a frame using board.speed
 * and board.shakeAmount. It then draws the images for that band at both cells, with the merge mask
 * rotated over the target cell. In the last band it removes both blocks, places a FallingTile with
 * lastIndex back at the source cell, and clears active. Nothing is drawn before frame shakeAmount.
 */
package app.blockgame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class SlideLeft {

    long startTime;
    int column;
    int row;
    int index;
    int lastIndex;
    int targetColumn;
    int targetRow;
    TextureRegion[] frames;
    boolean active=true;
    BlockGameScreen board;
    public SlideLeft(int column, int row,int index, BlockGameScreen board){
        this.column = column;
        this.row = row;
        // The partner cell is the one to the left in the same row.
        this.targetColumn = column - 1;
        this.targetRow = row;
        this.index = index;
        // One above index, capped at 17: index 3 merges to 4, and index 17 stays 17.
        this.lastIndex = Math.min(index + 1, 17);
        this.board = board;
        this.startTime = System.nanoTime();
        frames = new TextureRegion[8];
        for( int i = 0 ; i < frames.length; i ++){
            // Eight 512x512 squares taken side by side from the merge mask strip.
            frames[i] = new TextureRegion(board.mergeMaskImage,i*512,0,512,512);
        }
    }
    public void draw(SpriteBatch batch) {
        long elapsed = (System.nanoTime() - startTime)/1000000;
        // With speed 40 and shakeAmount 1, 70 ms gives frame 1, which shows the plain first band.
        // Frames 2 to 9 play mask frames 0 to 7, frames 10 to 12 show lastIndex, and frame 13
        // applies the merge.
        int frame = (int)(elapsed / this.board.speed);
        Gdx.app.log("myLog", elapsed + "");
        if(frame >= this.board.shakeAmount){
            if(frame < this.board.shakeAmount + 1){
                // First band: the full block stays at the source and the target shows the empty
                // image.
                batch.draw(this.board.blockImages.get(this.index-1),this.board.boardStartX + column*this.board.blockSize,this.board.boardStartY + row*this.board.blockSize, this.board.blockSize,this.board.blockSize);
                batch.draw(this.board.emptyBlockImages.get(this.index-1),this.board.boardStartX + targetColumn*this.board.blockSize,this.board.boardStartY + targetRow*this.board.blockSize, this.board.blockSize,this.board.blockSize);
            }else if(frame < this.board.shakeAmount + 9) {
                batch.draw(this.board.emptyBlockImages.get(this.index-1),this.board.boardStartX + column*this.board.blockSize,this.board.boardStartY + row*this.board.blockSize, this.board.blockSize,this.board.blockSize);
                batch.draw(this.board.emptyBlockImages.get(this.index-1),this.board.boardStartX + targetColumn*this.board.blockSize,this.board.boardStartY + targetRow*this.board.blockSize, this.board.blockSize,this.board.blockSize);
                // This draw overload rotates the region 90 degrees counterclockwise about the cell
                // centre (origin blockSize/2, scale 1). The index frame - 1 - shakeAmount runs
                // from 0 to 7 across this band.
                batch.draw(frames[frame - 1 - this.board.shakeAmount],this.board.boardStartX + targetColumn*this.board.blockSize,this.board.boardStartY + targetRow*this.board.blockSize,this.board.blockSize/2,this.board.blockSize/2, this.board.blockSize,this.board.blockSize, 1,1, 90);
            }else if(frame < this.board.shakeAmount + 12) {
                // Both cells now switch to the empty image of the merged index, with the mask held
                // on its last frame.
                batch.draw(this.board.emptyBlockImages.get(this.lastIndex-1),this.board.boardStartX + column*this.board.blockSize,this.board.boardStartY + row*this.board.blockSize, this.board.blockSize,this.board.blockSize);
                batch.draw(this.board.emptyBlockImages.get(this.lastIndex-1),this.board.boardStartX + targetColumn*this.board.blockSize,this.board.boardStartY + targetRow*this.board.blockSize, this.board.blockSize,this.board.blockSize);
                batch.draw(frames[frames.length-1],this.board.boardStartX + targetColumn*this.board.blockSize,this.board.boardStartY + targetRow*this.board.blockSize,this.board.blockSize/2,this.board.blockSize/2, this.board.blockSize,this.board.blockSize,1,1, 90);
            }else{
                batch.draw(this.board.emptyBlockImages.get(this.lastIndex-1),this.board.boardStartX + column*this.board.blockSize,this.board.boardStartY + row*this.board.blockSize, this.board.blockSize,this.board.blockSize);
                batch.draw(this.board.emptyBlockImages.get(this.lastIndex-1),this.board.boardStartX + targetColumn*this.board.blockSize,this.board.boardStartY + targetRow*this.board.blockSize, this.board.blockSize,this.board.blockSize);
                batch.draw(frames[frames.length-1],this.board.boardStartX + targetColumn*this.board.blockSize,this.board.boardStartY + targetRow*this.board.blockSize,this.board.blockSize/2,this.board.blockSize/2, this.board.blockSize,this.board.blockSize,1,1, 90);
                // Both cells are cleared before the new tile is added, so these calls cannot
                // remove it.
                this.board.removeBlockAt(column,row);
                this.board.removeBlockAt(targetColumn,targetRow);
                // Unlike the downward merge, the new tile is created at the source cell rather
                // than at targetColumn, and as a FallingTile it can drop on later update calls.
                this.board.blocks.add(new FallingTile(column,row,this.lastIndex, this.board));
                active = false;
            }
        }
    }

}

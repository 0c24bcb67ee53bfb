/*
 * Animates the block at (column, row) merging into the cell below it at row - 1, where the pair
 * becomes one tile of the next index. Each draw call maps elapsed milliseconds to a frame through
 * board.speed and board.shakeAmount and draws a set of images at the source and target cells for
 * that band. The mask frames from board.mergeMaskImage play over the source cell. In the last band
 * it removes both blocks, adds a FallingTile at the target with lastIndex, and clears active so
 * the owner can stop drawing it.
 */
package app.blockgame;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class SlideDown {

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
    public SlideDown(int column, int row,int index, BlockGameScreen board){
        this.column = column;
        this.row = row;
        this.targetColumn = column;
        this.targetRow = row-1;
        this.index = index;
        // The merged index is one above index but never more than 17: index 5 gives 6, and index
        // 17 stays 17.
        this.lastIndex = Math.min(index + 1, 17);
        this.board = board;
        this.startTime = System.nanoTime();
        frames = new TextureRegion[8];
        for( int i = 0 ; i < frames.length; i ++){
            // Cut from the merge mask rather than the disappear mask, in the same eight 512-pixel
            // squares along one strip.
            frames[i] = new TextureRegion(board.mergeMaskImage,i*512,0,512,512);
        }
    }
    public void draw(SpriteBatch batch) {
        long elapsed = (System.nanoTime() - startTime)/1000000;
        // With speed 50 and shakeAmount 2, frame 2 (100 to 149 ms) shows the moved block. Frames 3
        // to 10 play mask frames 0 to 7, frames 11 to 13 show lastIndex, and frame 14 applies the
        // merge.
        int frame = (int)(elapsed / this.board.speed);
        if(frame >= this.board.shakeAmount){
            if(frame < this.board.shakeAmount + 1){
                // In this first band the source shows the empty image while the full block is
                // drawn at the target, so the block appears to have moved down already.
                batch.draw(this.board.emptyBlockImages.get(this.index-1),this.board.boardStartX + column*this.board.blockSize,this.board.boardStartY + row*this.board.blockSize, this.board.blockSize,this.board.blockSize);
                batch.draw(this.board.blockImages.get(this.index-1),this.board.boardStartX + targetColumn*this.board.blockSize,this.board.boardStartY + targetRow*this.board.blockSize, this.board.blockSize,this.board.blockSize);
            }else if(frame < this.board.shakeAmount + 9) {
                batch.draw(this.board.emptyBlockImages.get(this.index-1),this.board.boardStartX + column*this.board.blockSize,this.board.boardStartY + row*this.board.blockSize, this.board.blockSize,this.board.blockSize);
                // The mask frame is frame - 1 - shakeAmount, which runs from 0 to 7 across this
                // band and matches the eight regions.
                batch.draw(frames[frame - 1 - this.board.shakeAmount],this.board.boardStartX + column*this.board.blockSize,this.board.boardStartY + row*this.board.blockSize, this.board.blockSize,this.board.blockSize);
                batch.draw(this.board.emptyBlockImages.get(this.index-1),this.board.boardStartX + targetColumn*this.board.blockSize,this.board.boardStartY + targetRow*this.board.blockSize, this.board.blockSize,this.board.blockSize);
            }else if(frame < this.board.shakeAmount + 12) {
                // From here both cells show the empty image of the merged index, and the mask
                // stays on its last frame.
                batch.draw(this.board.emptyBlockImages.get(this.lastIndex-1),this.board.boardStartX + column*this.board.blockSize,this.board.boardStartY + row*this.board.blockSize, this.board.blockSize,this.board.blockSize);
                batch.draw(frames[frames.length-1],this.board.boardStartX + column*this.board.blockSize,this.board.boardStartY + row*this.board.blockSize, this.board.blockSize,this.board.blockSize);
                batch.draw(this.board.emptyBlockImages.get(this.lastIndex-1),this.board.boardStartX + targetColumn*this.board.blockSize,this.board.boardStartY + targetRow*this.board.blockSize, this.board.blockSize,this.board.blockSize);
            }else{
                batch.draw(this.board.emptyBlockImages.get(this.lastIndex-1),this.board.boardStartX + column*this.board.blockSize,this.board.boardStartY + row*this.board.blockSize, this.board.blockSize,this.board.blockSize);
                batch.draw(frames[frames.length-1],this.board.boardStartX + column*this.board.blockSize,this.board.boardStartY + row*this.board.blockSize, this.board.blockSize,this.board.blockSize);
                batch.draw(this.board.emptyBlockImages.get(this.lastIndex-1),this.board.boardStartX + targetColumn*this.board.blockSize,this.board.boardStartY + targetRow*this.board.blockSize, this.board.blockSize,this.board.blockSize);
                // Both removals run before the add, so neither can match the new tile placed at
                // the target cell.
                this.board.removeBlockAt(column,row);
                this.board.removeBlockAt(targetColumn,targetRow);
                // The result goes in the lower cell and, as a FallingTile, can keep falling once
                // its update finds row - 1 free.
                this.board.blocks.add(new FallingTile(targetColumn,targetRow,this.lastIndex, this.board));
                active = false;
            }
        }
    }

}

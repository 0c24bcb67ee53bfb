/*
 * Animates the block at (column, row) merging with its right neighbour at column + 1, producing
 * one tile of the next index. Each draw call turns elapsed milliseconds into a frame through
 * board.speed and board.shakeAmount. It then draws that band's images at both cells, with the
 * merge mask drawn rotated over the target cell. In the last band it removes both blocks, adds a
 * FallingTile with lastIndex at the source cell, and clears active. Before frame shakeAmount the
 * call draws nothing.
 */
package app.blockgame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class SlideRight {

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
    public SlideRight(int column, int row,int index, BlockGameScreen board){
        this.column = column;
        this.row = row;
        // The partner cell is the one to the right in the same row.
        this.targetColumn = column + 1;
        this.targetRow = row;
        this.index = index;
        // One above index but capped at 17: index 9 merges to 10, and index 17 stays 17.
        this.lastIndex = Math.min(index + 1, 17);
        this.board = board;
        this.startTime = System.nanoTime();
        frames = new TextureRegion[8];
        for( int i = 0 ; i < frames.length; i ++){
            // Eight 512x512 squares cut in order along the merge mask strip.
            frames[i] = new TextureRegion(board.mergeMaskImage,i*512,0,512,512);
        }
    }
    public void draw(SpriteBatch batch) {
        long elapsed = (System.nanoTime() - startTime)/1000000;
        // With speed 60 and shakeAmount 3, 200 ms gives frame 3, the plain first band. Frames 4 to
        // 11 play mask frames 0 to 7, frames 12 to 14 show lastIndex, and frame 15 applies the
        // merge.
        int frame = (int)(elapsed / this.board.speed);
        Gdx.app.log("myLog", elapsed + "");
        if(frame >= this.board.shakeAmount){
            if(frame < this.board.shakeAmount + 1){
                // First band: the full block stays at the source and the target already shows the
                // empty image.
                batch.draw(this.board.blockImages.get(this.index-1),this.board.boardStartX + column*this.board.blockSize,this.board.boardStartY + row*this.board.blockSize, this.board.blockSize,this.board.blockSize);
                batch.draw(this.board.emptyBlockImages.get(this.index-1),this.board.boardStartX + targetColumn*this.board.blockSize,this.board.boardStartY + targetRow*this.board.blockSize, this.board.blockSize,this.board.blockSize);
            }else if(frame < this.board.shakeAmount + 9) {
                batch.draw(this.board.emptyBlockImages.get(this.index-1),this.board.boardStartX + column*this.board.blockSize,this.board.boardStartY + row*this.board.blockSize, this.board.blockSize,this.board.blockSize);
                batch.draw(this.board.emptyBlockImages.get(this.index-1),this.board.boardStartX + targetColumn*this.board.blockSize,this.board.boardStartY + targetRow*this.board.blockSize, this.board.blockSize,this.board.blockSize);
                // A rotation of -90 degrees turns the region clockwise about the cell centre,
                // mirroring the left merge. The frame index frame - 1 - shakeAmount stays within 0
                // to 7 in this band.
                batch.draw(frames[frame - 1 - this.board.shakeAmount],this.board.boardStartX + targetColumn*this.board.blockSize,this.board.boardStartY + targetRow*this.board.blockSize,this.board.blockSize/2,this.board.blockSize/2, this.board.blockSize,this.board.blockSize, 1,1, -90);
            }else if(frame < this.board.shakeAmount + 12) {
                // From here both cells show the empty image of the merged index, with the mask
                // held on its last frame.
                batch.draw(this.board.emptyBlockImages.get(this.lastIndex-1),this.board.boardStartX + column*this.board.blockSize,this.board.boardStartY + row*this.board.blockSize, this.board.blockSize,this.board.blockSize);
                batch.draw(this.board.emptyBlockImages.get(this.lastIndex-1),this.board.boardStartX + targetColumn*this.board.blockSize,this.board.boardStartY + targetRow*this.board.blockSize, this.board.blockSize,this.board.blockSize);
                batch.draw(frames[frames.length-1],this.board.boardStartX + targetColumn*this.board.blockSize,this.board.boardStartY + targetRow*this.board.blockSize,this.board.blockSize/2,this.board.blockSize/2, this.board.blockSize,this.board.blockSize,1,1, -90);
            }else{
                batch.draw(this.board.emptyBlockImages.get(this.lastIndex-1),this.board.boardStartX + column*this.board.blockSize,this.board.boardStartY + row*this.board.blockSize, this.board.blockSize,this.board.blockSize);
                batch.draw(this.board.emptyBlockImages.get(this.lastIndex-1),this.board.boardStartX + targetColumn*this.board.blockSize,this.board.boardStartY + targetRow*this.board.blockSize, this.board.blockSize,this.board.blockSize);
                batch.draw(frames[frames.length-1],this.board.boardStartX + targetColumn*this.board.blockSize,this.board.boardStartY + targetRow*this.board.blockSize,this.board.blockSize/2,this.board.blockSize/2, this.board.blockSize,this.board.blockSize,1,1, -90);
                // Both cells are removed before the new tile is added, so neither call can match
                // it.
                this.board.removeBlockAt(column,row);
                this.board.removeBlockAt(targetColumn,targetRow);
                // The merged tile goes in the source cell, not in targetColumn, and as a
                // FallingTile it drops on later updates if the cell below is free.
                this.board.blocks.add(new FallingTile(column,row,this.lastIndex, this.board));
                active = false;
            }
        }
    }

}

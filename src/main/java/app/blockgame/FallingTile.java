/*
 * Moves one block down the board one cell at a time and draws it shifted by the pixels travelled
 * so far. On each call, update checks board.blocks for a tile in the cell below (row - 1), grows
 * offset by board.fallStep while the tile is moving, and sets row to the target once a full
 * blockSize has been covered. draw reads row, targetRow and offset, so a new tile is drawn at rest
 * until update has run. A tile leaving the top row also gets a blended filled rectangle in its
 * block colour.
 */
package app.blockgame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class FallingTile {
    public int column;
    public int row;
    /**
     * Pixels travelled below row toward targetRow; reset to 0 when the tile lands.
     */
    int offset = 0;
    boolean moving = true;
    long startTime = 0;
    /**
     * Row 0 is the bottom: falling lowers row, and draw subtracts offset from y.
     */
    int targetRow;
    public int index;
    public BlockGameScreen board;
    public FallingTile(int column, int row,int index, BlockGameScreen board){
        this.column = column;
        this.row = row;
        this.targetRow = row;
        this.index=index;
        this.board = board;
        this.startTime = System.nanoTime();
    }
    public void draw(SpriteBatch batch) {
        if (row == targetRow) {
            batch.draw(this.board.blockImages.get(this.index - 1), this.board.boardStartX + column * this.board.blockSize, board.boardStartY + row * this.board.blockSize, this.board.blockSize, this.board.blockSize);

        }else{


            batch.draw(this.board.blockImages.get(this.index-1),this.board.boardStartX + column*this.board.blockSize,this.board.boardStartY + row*this.board.blockSize - offset, this.board.blockSize,this.board.blockSize);

            if(row == BlockGameScreen.rowCount-1){
                // alpha grows with the distance travelled, capped at 1
                float alpha =   (offset*1.0f / ((BlockGameScreen.rowCount -1) * this.board.blockSize));
                if(alpha>1) alpha = 1;
                Gdx.app.log("myLog", offset + " " + ((BlockGameScreen.rowCount -1) * this.board.blockSize)+ " " + alpha);
                // SpriteBatch and ShapeRenderer cannot draw at the same time, so the batch is
                // ended here and restarted after the rectangle. Blending must be on for the alpha
                // to take effect.
                batch.end();
                Gdx.gl.glEnable(GL20.GL_BLEND);
                Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA,
                        GL20.GL_ONE_MINUS_SRC_ALPHA);
                this.board.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
                Color color = this.board.blockColors.get(this.index -1);
                // This writes the alpha into the Color object held in board.blockColors, so that
                // entry keeps the new alpha after this call.
                color.set(color.r, color.g, color.b, alpha);
                this.board.shapeRenderer.setColor(color);
                // The rectangle's top edge stays at screenHeight - bottomMargin and its height
                // equals offset, so it stretches downward as the tile falls.
                this.board.shapeRenderer.rect(this.board.boardStartX+column*this.board.blockSize,(this.board.screenHeight-BlockGameScreen.bottomMargin) -offset, this.board.blockSize,offset);
                this.board.shapeRenderer.end();
                Gdx.gl.glDisable(GL20.GL_BLEND);
                batch.begin();
            }

        }
    }

    public void update() {
        // targetRow is recomputed on every call, so a tile only aims one row down at a time.
        this.targetRow = row;
        if(this.row > 0) {
            boolean blocked = false;
            for (FallingTile b : this.board.blocks) {
                // Only tiles in board.blocks count as blockers. A tile that is still sliding keeps
                // its old row until it lands, so it blocks the tile above it until then.
                if (b.column == this.column && b.row == this.row - 1) {
                    blocked = true;
                    break;
                }
            }
            if (!blocked) {
                this.targetRow = this.row - 1;
            }
        }

        this.moving = this.targetRow != this.row;

        if(this.moving){
            this.startTime = System.nanoTime();
            // Offset grows by fallStep on each moving call. With blockSize 80 and fallStep 20,
            // one row takes 4 calls.
            this.offset += this.board.fallStep;

            // Any overshoot is dropped: with blockSize 80 and fallStep 30, offsets 30, 60 and 90
            // land the tile on the third call, with offset back at 0.
            if(this.offset >= (this.row - this.targetRow) * this.board.blockSize){
                this.row = this.targetRow;
                this.offset = 0;


            }


        }

    }
}

/**
 * Moves an animated actor over a tile map in 16.16 fixed point and lands it on the line segment
 * that each tile's shape defines. updatePosition is the per-tick step. It adds push to the
 * horizontal speed and eases it toward the target, then tests the ground under the actor and the
 * move into the next tile against the tile segments. On a hit it lands the actor, otherwise it
 * applies gravity. Subclasses supply updateState, which setGrounded calls on landing and while the
 * state is 9 or 10.
 */
public abstract class PhysicsActor extends Animation {

    /**
     * These speeds are added straight to posX2 and posY2 each tick, so they use the same 16.16
     * fixed-point units.
     */
    public int speedX;
    public int fallSpeed;
    
    /**
     * Position in 16.16 fixed point; updatePosition takes the whole pixel with >> 16.
     */
    public int posX2;
    public int posY2;
    
    public int state;
    
    public boolean onGround;
    
    public int width;
    public int height;
    
    public int maxFallSpeed;
    public int targetSpeedX;
    public int accelRate;
    public int decelRate;
    /**
     * Added to speedX at the start of every updatePosition, before easing. resetState sets it back
     * to zero.
     */
    public int pushSpeed;
    
    public TileLayerBase tileMap;
    
    public PhysicsActor(String scriptName, TileLayerBase tileMap) throws Exception {
        super(scriptName);
        this.tileMap = tileMap;
    }
    
    public void resetState() throws Exception {
        super.reset();
        this.onGround = false;
        this.pushSpeed = 0;
    }

    public final void accelerateSpeed() {
        // Uses accelRate when ScreenFx.sign gives the same value for the target and the current
        // speed, otherwise decelRate. Each step is clamped at the target. With accelRate 3 and
        // target 5, a speed of 1 goes to 4 and then 5.
        int currentAccel = ScreenFx.sign(this.targetSpeedX) == ScreenFx.sign(this.speedX) ? this.accelRate : this.decelRate;
        if (this.speedX < this.targetSpeedX) {
            this.speedX = Math.min(this.targetSpeedX, this.speedX + currentAccel);
        }
        if (this.speedX > this.targetSpeedX) {
            this.speedX = Math.max(this.targetSpeedX, this.speedX - currentAccel);
        }
    }

    public final void applyGravity()
    {
        this.fallSpeed += GameContext.gravity;
        // The fall speed is capped. For example, a fall speed of 7 with gravity 2 and a maximum of
        // 8 gives 8, not 9.
        if ( this.fallSpeed > this.maxFallSpeed )
        {
            this.fallSpeed = this.maxFallSpeed;
        }
    }

    abstract public void updateState() throws Exception;
    
    public final boolean tryMove(int x1, int y1, int x2, int y2)
    {
        int[] seg;
        // The probe is a vertical line three pixels above and three below the position. If the
        // given segment crosses it, the position snaps to the crossing point and the method
        // returns true; otherwise the position is unchanged.
        int lineHeight = 3 << 16;
        if ((seg = ScreenFx.intersectSegments(this.posX2, this.posY2-lineHeight, this.posX2, this.posY2+lineHeight, x1, y1, x2, y2)) != null) {
            this.posX2 = seg[0];
            this.posY2 = seg[1];
            return true;
        }
        else
        {
            return false;
        }
    }
    
    private void setGrounded() throws Exception
    {
        // updateState runs only on the first grounded tick, or while the state is 9 or 10. Fall
        // speed is zeroed on every call.
        if ((this.onGround!=true) || (this.state == 9) || (this.state == 10) )
        {
            updateState();
        }
        this.onGround = true;
        this.fallSpeed = 0;
    }
    
    public final void updatePosition() throws Exception
    {
        // Keeps Y three pixels inside the top and bottom of the map, the same as the probe
        // half-height in tryMove.
        int margin = 3 << 16;
        this.speedX += pushSpeed;
        this.accelerateSpeed();
        int startX;
        // The start of the move segment is clamped into the map. At or past the right edge it
        // becomes pixelWidth minus width.
        if (posX2 <= 0) {
            startX = 0;
        } else if (posX2 >= tileMap.pixelWidth) {
            startX = tileMap.pixelWidth - width;
        } else {
            startX = posX2;
        }
        
        int startY;
        if (posY2 <= margin) {
            startY = margin;
        } else if (posY2 >= tileMap.pixelHeight - margin) {
            startY = tileMap.pixelHeight - margin;
        } else {
            startY = posY2;
        }
        
        // The tile lookup uses the whole-pixel position from before this tick's move.
        int pixelX = posX2 >> 16;
        int pixelY = posY2 >> 16;
        int col = tileMap.columnOf(pixelX);
        int row = tileMap.rowOf(pixelY);        
        int tileIndex_start = tileMap.tileIndex(col, row);

        // Multiplication binds tighter than <<, so the tile origin is (tileWidth * col) << 16. The
        // shape coordinates are added to it as offsets.
        int groundTileX = tileMap.tileWidth * col << 16;
        int groundTileY = tileMap.tileHeight * row << 16;

        int shape_type_start[] = tileMap.shapeOf(tileIndex_start);
        
        int[] seg;
        // Tile index 0 means no ground. For any other tile, the probe first checks whether the
        // actor already stands on that tile's segment.
        if ((tileIndex_start != 0) && this.tryMove(groundTileX + shape_type_start[SceneLayer.SHAPE_X1], groundTileY + shape_type_start[SceneLayer.SHAPE_Y1], groundTileX + shape_type_start[SceneLayer.SHAPE_X2], groundTileY + shape_type_start[SceneLayer.SHAPE_Y2]))
        {
            setGrounded();
        }
        else
        {
            this.onGround = false;
            applyGravity();
        }
        
        
        // While airborne, horizontal speed is zeroed, so the actor moves only vertically this
        // tick.
        if (this.onGround != true)
            speedX = 0;
        
        int next_posX2 = this.posX2 + this.speedX;
        int next_posY2 = this.posY2 + this.fallSpeed;
        // The destination is clamped with the same rules as the start point.
        if (next_posX2 <= 0) {
            next_posX2 = 0;
        } else if (next_posX2 >= tileMap.pixelWidth) {
            next_posX2 = tileMap.pixelWidth - width;
        }
        if (next_posY2 <= margin) {
            next_posY2 = margin;
        } else if (next_posY2 >= tileMap.pixelHeight - margin) {
            next_posY2 = tileMap.pixelHeight - margin;
        }
        int next_pixelX = next_posX2 >> 16;
        int next_pixelY = next_posY2 >> 16;
        int next_col = tileMap.columnOf(next_pixelX);
        int next_row = tileMap.rowOf(next_pixelY);        
        int hit = 0;
        // The move from start to destination is first checked against the current tile's segment.
        // A crossing lands the actor at the crossing's Y, while X keeps its destination value.
        if (
                (tileIndex_start != 0) 
                && ((seg = ScreenFx.intersectSegments(startX , startY , next_posX2, next_posY2, groundTileX + shape_type_start[SceneLayer.SHAPE_X1], groundTileY + shape_type_start[SceneLayer.SHAPE_Y1], groundTileX + shape_type_start[SceneLayer.SHAPE_X2], groundTileY + shape_type_start[SceneLayer.SHAPE_Y2])) != null)
            )
        {                
            next_posY2 = seg[1];
            setGrounded();
            hit = 1;
        }

          
        // The tile at the destination is tested only when that check misses. tileIndex_start is
        // reused to hold that tile's index.
        if ((hit == 0) && ((tileIndex_start = this.tileMap.tileIndex(next_col, next_row)) != 0))
        {
            int groundTileX2 = this.tileMap.tileWidth * next_col << 16;
            int groundTileY2 = this.tileMap.tileHeight * next_row << 16;
            int shape_type2[] = this.tileMap.shapeOf(tileIndex_start);
            if ((seg = ScreenFx.intersectSegments(startX , startY , next_posX2, next_posY2, groundTileX2 + shape_type2[SceneLayer.SHAPE_X1], groundTileY2 + shape_type2[SceneLayer.SHAPE_Y1], groundTileX2 + shape_type2[SceneLayer.SHAPE_X2], groundTileY2 + shape_type2[SceneLayer.SHAPE_Y2])) != null)
            {                   
                next_posY2 = seg[1];
                setGrounded();
            }
        }
        
        // The new position is written only after both ground checks have had the chance to change
        // Y.
        this.posX2 = next_posX2;
        this.posY2 = next_posY2;
    }

}

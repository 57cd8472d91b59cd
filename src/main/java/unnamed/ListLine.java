/*
 * Keeps the focus index for a line of itemCount items and turns key input into Choice results.
 * handleKey first checks the painter's pending result: type 5 picks an item, types 6 and 7 become
 * the direction bits 0x2000 and 0x4000 and are handled like keys, and any other non-empty result
 * is returned unchanged. When vertical is true, bits 0x4000 and 0x2000 move focus and items are
 * laid out along X; otherwise 0x8000 and 0x1000 move focus and items go along Y. Each move wraps
 * or clamps at the ends, and the remaining bits return a Choice without moving focus. setPainter
 * must be called before handleKey, which reads from the painter, while draw does nothing until a
 * painter is set.
 */
package unnamed;

public class ListLine {
    
     /**
      * Index of the focused item, 0 at construction; after each move handleKey keeps it in
      * 0..itemCount-1 as long as itemCount is positive.
      */
     private int focus;
     private ListItemRenderer itemPainter;
     int originX;
     int originY;
     /**
      * Distance between the origins of neighbouring items along the line, also used as the clip
      * size along that axis.
      */
     int stepSize;
     int itemCount;
     int itemSize;
     boolean vertical;
     boolean wrap;
    
     public ListLine( int originX, int originY, int stepSize, int itemCount, int itemSize, boolean vertical, boolean wrap )
     {
         this.originX = originX;
         this.originY = originY;
         this.stepSize = stepSize;
         this.itemCount = itemCount;
         this.itemSize = itemSize;
         this.vertical = vertical;
         this.wrap = wrap;
     }
     
     public int getFocus(){
         return focus;
     }
     
     public Choice handleKey( int keyCode ){
         int key = keyCode;
         // A non-empty painter result takes priority over keyCode and can return before any key
         // bit is examined.
         Choice result = itemPainter.getKeyResult();
         if ( !Choice.isEmpty( result ) )
         {
             if ( result.type == 5 )
             {
                 // Only the last decimal digit of the value is used as the index, so a value of 23
                 // focuses item 3. Choosing the item that already has focus returns type 2 with
                 // the raw value instead of moving.
                 int value = result.value % 10;
                 if ( focus != value )
                 {
                     Tools.debugLog( "ListLine pressed , focus = " + focus + ", value = " + result.value );
                     focus = value;
                     return new Choice( 5, focus );
                 }
                 return new Choice( 2 , result.value);
             }
             if ( result.type == 6 )
             {
                 // OR-ing keeps any bits already present in keyCode, so both are handled below.
                 key = key | 0x2000;
             }
             else if ( result.type == 7 )
             {
                 key = key | 0x4000;
             }
             else
             {
                 return result;
             }
         }
         // Reached with 0 when there are no key bits and no converted painter result, so nothing
         // changes.
         if ( key == 0 )
         {
             return Choice.NONE;
         }
         if ( vertical )
         {
             if ( ( key & 0x4000 ) != 0 )
             {
                 // Example with itemCount 4 and focus 3: focus becomes 4, which wraps to 0 when
                 // wrap is set and is pulled back to 3 when it is not.
                 focus++;
                 if ( wrap )
                 {
                     if ( focus == itemCount )
                         focus = 0;
                 }
                 else if ( focus == itemCount )
                     focus--;
                 return new Choice( 7, focus );
             }
             if ( ( key & 0x2000 ) != 0 )
             {
                 focus--;
                 if ( wrap )
                 {
                     if ( focus < 0 )
                         focus = itemCount - 1;
                 }
                 else if ( focus < 0 )
                     focus = 0;
                 return new Choice( 6, focus );
             }
             // In this layout the cross-axis bits do not move focus; they are reported as types 4
             // and 3 with the current focus so the caller can react.
             if ( ( key & 0x8000 ) != 0 )
             {
                 return new Choice( 4, focus );
             }
             if ( ( key & 0x1000 ) != 0 )
             {
                 return new Choice( 3, focus );
             }
         }
         else
         {
             if ( ( key & 0x8000 ) != 0 )
             {
                 focus++;
                 if ( wrap )
                 {
                     if ( focus == itemCount )
                         focus = 0;
                 }
                 else if ( focus == itemCount )
                     focus--;
                 return new Choice( 4, focus );
             }
             if ( ( key & 0x1000 ) != 0 )
             {
                 focus--;
                 if ( wrap )
                 {
                     if ( focus < 0 )
                         focus = itemCount - 1;
                 }
                 else if ( focus < 0 )
                     focus = 0;
                 return new Choice( 3, focus );
             }
             // In this layout 0x4000 and 0x2000 only report types 7 and 6, leaving focus
             // unchanged.
             if ( ( key & 0x4000 ) != 0 )
             {
                 Tools.debugLog( "listLine return right " + focus);
                 return new Choice( 7, focus );
             }
             if ( ( key & 0x2000 ) != 0 )
             {
                 Tools.debugLog( "listLine return left " + focus);
                 return new Choice( 6, focus );
             }
         }
         // These bits are tested only after the direction bits, so a key that carries both a
         // direction bit and 0x10000 is reported as the move.
         if ( ( key & 0x10000 ) != 0 )
         {
             return new Choice( 2, focus );
         }
         if ( ( key & 0x20000 ) != 0 )
         {
            return new Choice( 8, focus );
         }
         if ( ( key & 0x40000 ) != 0 )
         {
             return Choice.SPECIAL;
         }
         return Choice.NONE;
     }
     
     /**
      * For each item the painter is called in four layers: drawItemSelected, then drawItem for the
      * focused index or drawBackground for the others, then drawBackgroundSelected. The clip is
      * set again before every call so each layer starts from the item's own slot.
      */
     public void draw( Graphics g ){
         int curX = originX;
         int curY = originY;
         
         if(itemPainter == null )
            return;
         
        if(vertical){
            for ( int i = 0 ; i < itemCount ; i++ ){
                int cornerX = curX;
                int cornerY = curY;
                
                // The slot is stepSize wide and the full screen height from the item's corner;
                // width is passed as stepSize and height as 0.
                g.setClip(cornerX,cornerY,stepSize,MainCanvas.screenHeight);
                itemPainter.drawItemSelected(g,i,curX,curY,stepSize,0,itemSize,null);
                
                g.setClip(cornerX,cornerY,stepSize,MainCanvas.screenHeight);
                if(i == focus){
                    itemPainter.drawItem(g,i,curX,curY,stepSize,0,itemSize);
                }
                else{
                    itemPainter.drawBackground(g,i,curX,curY,stepSize,0,itemSize);
                }
                
                g.setClip(cornerX,cornerY,stepSize,MainCanvas.screenHeight);
                itemPainter.drawBackgroundSelected(g,i,curX,curY,stepSize,0,itemSize,null);
                
                curX += stepSize;
            }
        }
        else{
            for ( int i = 0 ; i < itemCount ; i++ ){
                // The slot is the full screen width and stepSize tall; width is passed as 0 and
                // height as stepSize.
                g.setClip(curX,curY,MainCanvas.screenWidth,stepSize);
                itemPainter.drawItemSelected(g,i,curX,curY,0,stepSize,itemSize,null);
                
                g.setClip(curX,curY,MainCanvas.screenWidth,stepSize);
                if(i == focus){
                    itemPainter.drawItem(g,i,curX,curY,0,stepSize,itemSize);
                }
                else{
                    itemPainter.drawBackground(g,i,curX,curY,0,stepSize,itemSize);
                }
                
                g.setClip(curX,curY,MainCanvas.screenWidth,stepSize);
                itemPainter.drawBackgroundSelected(g,i,curX,curY,0,stepSize,itemSize,null);
                
                curY += stepSize;
            }
        } 
     }
     
     public void setPainter(ListItemRenderer render){
         itemPainter = render;
     }
     public int getItemCount(){
        return itemCount;
     }
    
}

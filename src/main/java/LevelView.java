import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Builds BaseGameCanvas.mapData (20 columns by 85 rows, row 0 at the bottom of the screen) and the
 * double-resolution grid from level text files, and draws the tile map and the rescue drop-off
 * animation.
 */
public class LevelView
{
    Image waterImage; // Tile image
    Image islandImages[]; // Sprite image
    Image landImages[]; // Sprite image

    public byte energy;
    Image treeImages[]; // Sprite image

    Image humanSaveImages[]; // Sprite image
    Image humanImage; // Sprite image
    Image passImages[]; // Sprite image
    Image stopImages[]; // Sprite image
    int signX;
    int signY;
    /**
     * 0 means idle; values 1-21 are the running drop-off animation and also hold off the next
     * rescue in startDropOff.
     */
    int dropFrame; // Animation frame

    public LevelView() {

        energy=50; // Init misc. vars
        humanImage=BaseGameCanvas.loadImage("/human.png");
        waterImage = BaseGameCanvas.loadImage("/water.png");

        humanSaveImages=BaseGameCanvas.splitImage(2,2,24,24,BaseGameCanvas.loadImage("/savehuman.png"));
        passImages=BaseGameCanvas.splitImage(1,2,24,24,BaseGameCanvas.loadImage("/pass.png"));
        stopImages=BaseGameCanvas.splitImage(1,2,24,24,BaseGameCanvas.loadImage("/stop.png"));
        dropFrame=0;
    }
    /**
     * One image set serves three levels: sc 0-2 loads the *1.png files, sc 3-5 the *2.png files,
     * e.g. sc 4 loads "/land2.png".
     */
    public void loadLandscape(int sc) {
        int u; // Loop counters
        landImages=BaseGameCanvas.splitImage(4,10,24,24,BaseGameCanvas.loadImage("/land"+(sc/3+1)+".png"));
        for(u=6;u<=9;u+=1)
         landImages[u]=null;
        for(u=15;u<=19;u+=1)
         landImages[u]=null;
        for(u=23;u<=29;u+=1)
         landImages[u]=null;
        // Tree codes 60-64, 70-74 and 80-84 use slots 0-4, 10-14 and 20-24, so the slots nulled
        // below are never drawn.
        treeImages=BaseGameCanvas.splitImage(3,10,24,24,BaseGameCanvas.loadImage("/tree"+(sc/3+1)+".png"));
        for(u=5;u<=9;u+=1)
         treeImages[u]=null;
        for(u=15;u<=19;u+=1)
         treeImages[u]=null;
        for(u=25;u<=29;u+=1)
         treeImages[u]=null;
        // Island codes 100-105 use these six images after subtracting 100.
        islandImages=BaseGameCanvas.splitImage(2,3,24,24,BaseGameCanvas.loadImage("/island"+(sc/3+1)+".png"));
    }
    public void drawMap(Graphics g) {
        int x, y; // Map coordinates
        int startTileX, endTileX;
        // Drawing is clipped to 176x208, so the rightmost 16 of 192 pixels are left as they are.
        g.setClip(0,0,192-16,208); // Screen dimensions
        // The +1 takes in a partly visible column; the result is capped at the 20 map columns.
        // With cameraX 50, columns 2 to 9 are drawn.
        if(((192-16) +BaseGameCanvas.cameraX )/24 +1>20) // Level width
         endTileX=20;
        else
         endTileX=((192-16) +BaseGameCanvas.cameraX )/24 +1; // Level width
        startTileX=BaseGameCanvas.cameraX /24; // Position to column
        // With cameraY 48, rows 2 to 10 are drawn; row 2 lands at screen y 184 and row 10 at -8,
        // partly visible.
        for(x=startTileX;x<endTileX;x+=1)
         for(y=Math.abs(BaseGameCanvas.cameraY /24);y<(208 +BaseGameCanvas.cameraY )/24 +1;y+=1)
         switch(BaseGameCanvas.mapData[x][y]) {
         case 0: // Swimmable water
         case 59: // Swimmable water
          // Anchor 20 is Graphics.TOP|Graphics.LEFT. Screen y counts down from 208 while map rows
          // count up, so row 0 is the bottom strip.
          g.drawImage(waterImage,x*24 -BaseGameCanvas.cameraX ,208 +BaseGameCanvas.cameraY -y*24 -24,20);
          break;
         case 10: // Pass
          // animFrame/2 picks the frame; with animFrame 0-3 this alternates between indices 0 and
          // 1.
          g.drawImage(passImages[BaseGameCanvas.animFrame/2],x*24 -BaseGameCanvas.cameraX ,208 +BaseGameCanvas.cameraY -y*24 -24,20);
          break;
         case 11: // Stop
          g.drawImage(stopImages[BaseGameCanvas.animFrame/2],x*24 -BaseGameCanvas.cameraX ,208 +BaseGameCanvas.cameraY -y*24 -24,20);
          break;
         case 18: // Human to save
          // Code 18 uses frames 0-1 and code 19 frames 2-3 of the same image set.
          g.drawImage(humanSaveImages[0+BaseGameCanvas.animFrame/2],x*24 -BaseGameCanvas.cameraX ,208 +BaseGameCanvas.cameraY -y*24 -24,20);
          break;
         case 19: // Human to save
          g.drawImage(humanSaveImages[2+BaseGameCanvas.animFrame/2],x*24 -BaseGameCanvas.cameraX ,208 +BaseGameCanvas.cameraY -y*24 -24,20);
          break;
         case 20: // Landscape tiles
         case 21: // Landscape tiles
         case 22: // Landscape tiles
         case 23: // Landscape tiles
         case 24: // Landscape tiles
         case 25: // Landscape tiles
         case 30: // Landscape tiles
         case 31: // Landscape tiles
         case 32: // Landscape tiles
         case 33: // Landscape tiles
         case 34: // Landscape tiles
         case 40: // Landscape tiles
         case 41: // Landscape tiles
         case 42: // Landscape tiles
         case 43: // Landscape tiles
         case 44: // Landscape tiles
         case 50: // Landscape tiles
         case 51: // Landscape tiles
         case 52: // Landscape tiles
         case 53: // Landscape tiles
         case 54: // Landscape tiles
         case 55: // Landscape tiles
          // The land slot is the code minus 20, e.g. 42 uses slot 22.
          g.drawImage(landImages[BaseGameCanvas.mapData[x][y]-20],x*24 -BaseGameCanvas.cameraX ,208 +BaseGameCanvas.cameraY -y*24 -24,20);
          break;
         case 60: // Tree tiles
         case 61: // Tree tiles
         case 62: // Tree tiles
         case 63: // Tree tiles
         case 64: // Tree tiles
         case 70: // Tree tiles
         case 71: // Tree tiles
         case 72: // Tree tiles
         case 73: // Tree tiles
         case 74: // Tree tiles
         case 80: // Tree tiles
         case 81: // Tree tiles
         case 82: // Tree tiles
         case 83: // Tree tiles
         case 84: // Tree tiles
          g.drawImage(treeImages[BaseGameCanvas.mapData[x][y]-60],x*24 -BaseGameCanvas.cameraX ,208 +BaseGameCanvas.cameraY -y*24 -24,20);
          break;
         case 100: // Island tiles
         case 101: // Island tiles
         case 102: // Island tiles
         case 103: // Island tiles
         case 104: // Island tiles
         case 105: // Island tiles
          g.drawImage(islandImages[BaseGameCanvas.mapData[x][y]-100],x*24 -BaseGameCanvas.cameraX ,208 +BaseGameCanvas.cameraY -y*24 -24,20);
          break;
         // Any other code draws nothing, leaving whatever was painted there before.
         default:
          break;
         }
    }
    public void loadLevel(int s) {
        BaseGameCanvas.mapData =null; // Map coordinates
        BaseGameCanvas.grid =null; // Map coordinates
        BaseGameCanvas.mapData =new byte[20][85]; // Map coordinates
        BaseGameCanvas.grid =new byte[40][170]; // Map coordinates
        BaseGameCanvas.mapRows=80; // Init misc. vars
        BaseGameCanvas.bossFight=false; // Init misc. vars
        BaseGameCanvas.maxCameraY=0; // Init misc. vars
        dropFrame=0; // Animation frame
        BaseGameCanvas.stageCleared=false; // Init misc. vars
        energy=50; // Init misc. vars
        BaseGameCanvas.CENTER_X=122; // Screen center
        BaseGameCanvas.CENTER_Y=74;
        // The check reads stage while the file number comes from s; it is true for stage
        // 1, 4, 7 and so on. Other levels keep the images from the last load.
        if((BaseGameCanvas.stage-1)%3==0) // Landscape chunks
         loadLandscape(s);
        // mapRows is the row count: stage 4 reads "/u40.a", and its first line fills row 79.
        parseMap("/u"+String.valueOf(BaseGameCanvas.stage)+"0.a",BaseGameCanvas.mapRows); // Load level blueprint
    }
    /**
     * Keeps the landscape images, energy and the animation state from the last loadLevel. It reads
     * "/u<level>1.a" with 21 rows, so the first line fills row 20.
     */
    public void loadAltLevel() {
        BaseGameCanvas.mapData =null; // Map coordinates
        BaseGameCanvas.grid =null; // Map coordinates
        BaseGameCanvas.mapData =new byte[20][85]; // Map coordinates
        BaseGameCanvas.grid =new byte[40][170]; // Map coordinates
        BaseGameCanvas.mapRows=21;
        BaseGameCanvas.maxCameraY=0; // Init misc. vars
        BaseGameCanvas.bossFight=true; // Init misc. vars
        parseMap("/u"+String.valueOf(BaseGameCanvas.stage)+"1.a",BaseGameCanvas.mapRows); // Load level blueprint
    }
    /**
     * t is the row count. The first text line fills row t-1 and each '\n' moves one row down, so a
     * t-line file ends at row 0. A line longer than 20 cells, or more than t lines, indexes
     * outside the buffers and throws ArrayIndexOutOfBoundsException, which is not caught. Bytes
     * with no case, '\r' among them, are skipped, so CRLF files parse like LF files.
     */
    private void parseMap(String path, int t) {
        t-=1; // Rows are filled from the top down
        int x, z, u; // Loop counters
        int e; // Character read
        byte mapBuffer1[][]=new byte[20][85]; // Temporary map buffer
        byte mapBuffer2[][]=new byte[20][85]; // Temporary map buffer
     InputStream myStream=null; // InputStream object
     try { // Open level file
      // getResourceAsStream returns null for a missing resource; the read below then throws
      // NullPointerException, which is not caught.
      myStream=getClass().getResourceAsStream(path); // Open level file
     } catch (Exception ex) {}
     z=0;
     try { // Parse byte by byte
      while((e=myStream.read())!=-1) // Parse byte by byte
       switch(e) {
       case 32: // Blank
        mapBuffer1[z][t]=0; // Clear tiles
        z+=1; // Inc. stream position
        break;
       // '.' lays the land base code 31; its edge variant is chosen after parsing.
       case 46:
        mapBuffer1[z][t]=31;
        z+=1; // Inc. stream position
        break;
       // '<' leaves the cell at 0 and only moves one column on.
       case 60: // Skip column
        z+=1; // Inc. stream position
        break;
       case 62: // Random tile
        // Out of 40 outcomes: 17 random land, 3 human code 19, 1 human code 18, 3 level-based
        // objects, 1 object 68, and the other 15 water.
        switch(BaseGameCanvas.randomPositive()%40) {
        case 1: // Human to save
         mapBuffer1[z][t]=19;
         break;
        case 2:
         mapBuffer1[z][t]=19;
         break;
        case 3:
         mapBuffer1[z][t]=0; // Clear tiles
         // With stage 4 this spawns code 50. Results with no case in spawnObject, such as 55,
         // spawn nothing.
         spawnObject(BaseGameCanvas.stage/3+49,z,t); // Baddie or item
         break;
        case 4:
         mapBuffer1[z][t]=0; // Clear tiles
         spawnObject(BaseGameCanvas.stage/3+49,z,t); // Baddie or item
         break;
        case 5:
         mapBuffer1[z][t]=0; // Clear tiles
         spawnObject(BaseGameCanvas.stage/3+49,z,t); // Baddie or item
         break;
        case 6: // Random land tile
         // 50 plus 0-5 gives land codes 50-55, drawn from slots 30-35.
         mapBuffer1[z][t]=(byte)(50+BaseGameCanvas.randomPositive()%6);
         break;
        case 7:
         mapBuffer1[z][t]=(byte)(50+BaseGameCanvas.randomPositive()%6);
         break;
        case 8:
         mapBuffer1[z][t]=(byte)(50+BaseGameCanvas.randomPositive()%6);
         break;
        case 9:
         mapBuffer1[z][t]=(byte)(50+BaseGameCanvas.randomPositive()%6);
         break;
        case 10:
         mapBuffer1[z][t]=(byte)(50+BaseGameCanvas.randomPositive()%6);
         break;
        case 11:
         mapBuffer1[z][t]=(byte)(50+BaseGameCanvas.randomPositive()%6);
         break;
        case 12:
         mapBuffer1[z][t]=(byte)(50+BaseGameCanvas.randomPositive()%6);
         break;
        case 13:
         mapBuffer1[z][t]=0; // Clear tiles
         spawnObject(68,z,t); // Baddie or item
         break;
        case 16: // Human to save
         mapBuffer1[z][t]=18;
         break;
        case 26:
         mapBuffer1[z][t]=(byte)(50+BaseGameCanvas.randomPositive()%6);
         break;
        case 27:
         mapBuffer1[z][t]=(byte)(50+BaseGameCanvas.randomPositive()%6);
         break;
        case 28:
         mapBuffer1[z][t]=(byte)(50+BaseGameCanvas.randomPositive()%6);
         break;
        case 29:
         mapBuffer1[z][t]=(byte)(50+BaseGameCanvas.randomPositive()%6);
         break;
        case 30:
         mapBuffer1[z][t]=(byte)(50+BaseGameCanvas.randomPositive()%6);
         break;
        case 31:
         mapBuffer1[z][t]=(byte)(50+BaseGameCanvas.randomPositive()%6);
         break;
        case 32:
         mapBuffer1[z][t]=(byte)(50+BaseGameCanvas.randomPositive()%6);
         break;
        case 34:
         mapBuffer1[z][t]=(byte)(50+BaseGameCanvas.randomPositive()%6);
         break;
        case 35:
         mapBuffer1[z][t]=(byte)(50+BaseGameCanvas.randomPositive()%6);
         break;
        case 36:
         mapBuffer1[z][t]=(byte)(50+BaseGameCanvas.randomPositive()%6);
         break;
        default:
         mapBuffer1[z][t]=0; // Swimmable water
         break;
        }
        z+=1; // Inc. stream position
        break;
       case 63: // Swimmable water
        mapBuffer1[z][t]=59; // Swimmable water
        z+=1; // Inc. stream position
        break;
       case 72: // Human to save
        mapBuffer1[z][t]=18;
        z+=1; // Inc. stream position
        break;
       case 83: // Stop
        mapBuffer1[z][t]=11;
        z+=1; // Inc. stream position
        break;
       case 86: // Water or land
        switch(BaseGameCanvas.randomPositive()%2) { // Randomize looks
        case 0: // Swimmable water
         mapBuffer1[z][t]=0; // Clear tiles
         break;
        case 1: // Random land tile
         mapBuffer1[z][t]=(byte)(50+BaseGameCanvas.randomPositive()%6);
         break;
        }
        z+=1; // Inc. stream position
        break;
       case 88: // Water, maybe with an object
        // Two out of three outcomes also spawn an object of code 88.
        switch(BaseGameCanvas.randomPositive()%3) { // Randomize looks
        case 0: // Swimmable water
         mapBuffer1[z][t]=0; // Clear tiles
         break;
        default:
         mapBuffer1[z][t]=0; // Clear tiles
         spawnObject(e,z,t); // Coordinates from position
         break;
        }
        z+=1; // Inc. stream position
        break;
       case 58: // Random object
        mapBuffer1[z][t]=0; // Clear tiles
        switch(BaseGameCanvas.randomPositive()%3) { // Randomize looks
        case 0:
         spawnObject(48,z,t); // Baddie or item
         break;
        case 1:
         spawnObject(54,z,t); // Baddie or item
         break;
        case 2:
         spawnObject(56,z,t); // Baddie or item
         break;
        }
        z+=1; // Inc. stream position
        break;
       case 103:
        mapBuffer1[z][t]=10; // Pass
        z+=1; // Inc. stream position
        break;
       case 104: // Human to save
        mapBuffer1[z][t]=19;
        z+=1; // Inc. stream position
        break;
       // The island is 3 cells wide and 2 high, on this row and the row below, so it needs z at
       // most 17 and t at least 1. z moves on by only one, so the next two characters on the line
       // overwrite the island cells unless they are '<'.
       case 115: // Island
        mapBuffer1[z][t]=100; // Island
        mapBuffer1[z+1][t]=101; // Island
        mapBuffer1[z+2][t]=102; // Island
        mapBuffer1[z][t-1]=103; // Island
        mapBuffer1[z+1][t-1]=104; // Island
        mapBuffer1[z+2][t-1]=105; // Island
        // The sign goes 3 tiles right of the island's left cell, e.g. z 5 gives signX 192.
        signX=z*24 +72; // Position to space
        signY=t*24;
        z+=1; // Inc. stream position
        break;
       // 'P' and 'Q' put the land base under the spawned object.
       case 80: // Object on land
       case 81:
        mapBuffer1[z][t]=31;
        spawnObject(e,z,t); // Baddie or item
        z+=1; // Inc. stream position
        break;
       case 61: // Objects on water
       case 37:
       case 38:
       case 40:
       case 42:
       case 43:
       case 45:
       case 48:
       case 49:
       case 50:
       case 52:
       case 53:
       case 54:
       case 64:
       case 120:
        mapBuffer1[z][t]=0; // Init misc. vars
        spawnObject(e,z,t); // Baddie or item
        z+=1; // Inc. stream position
        break; 
       case 51:
       case 55:
       case 56:
       case 57:
       case 94:
       case 33:
       case 68:
       case 35:
       case 36:
       case 95:
       case 41:
        mapBuffer1[z][t]=0; // Clear tiles
        spawnObject(e,z,t); // Baddie or item
        z+=1; // Inc. stream position
        break;
       case 116: // Tree tile
        mapBuffer1[z][t]=71;
        z+=1; // Inc. stream position
        break;
       case 118: // Random land tile
        mapBuffer1[z][t]=(byte)(50+BaseGameCanvas.randomPositive()%6); // Randomize looks
        z+=1; // Inc. stream position
        break;
       case 10: // Newline
        t-=1; // Set stream row
        z=0; // Set stream column
        break;
       default:
        break;
       }
     } catch(IOException e2) {
     } finally { // Close level file
      try { myStream.close(); } catch(Exception e3) {}
     }
     // Tree cells count as land in mapBuffer2, so land edges continue under trees.
     for(u=0;u<85;u+=1) // Layer width
      for(x=0;x<20;x+=1) // Layer width
       if(mapBuffer1[x][u]==71) // Tree tile
        mapBuffer2[x][u]=31;
       else
        mapBuffer2[x][u]=mapBuffer1[x][u];
     // Land cells check neighbours in mapBuffer2, where trees count as land; tree cells check
     // mapBuffer1, where only trees match.
     for(u=0;u<85;u+=1) // Layer width
      for(x=0;x<20;x+=1) // Layer width
       switch(mapBuffer1[x][u]) { // Pick border variants
       case 31:
        // Both callers allocate mapData just before, so this cell is always 0 here.
        if(BaseGameCanvas.mapData[x][u]==0)
         BaseGameCanvas.mapData[x][u]=(byte)pickTileVariant(x,u,31,mapBuffer2);
        break;
       case 71: // Tree tile
        BaseGameCanvas.mapData[x][u]=(byte)pickTileVariant(x,u,71,mapBuffer1);
        break;
       default:
        BaseGameCanvas.mapData[x][u]=mapBuffer1[x][u];
        break;
       }
     // Each map tile covers 2x2 grid cells, e.g. grid (7,13) reads tile (3,6). Codes below 20
     // become 0, 20-59 (59 included) become 1, 60-99 become 2, and 100 or more become 1. mapData
     // holds bytes, so a code above 127 would wrap negative and count as water.
     for(u=0;u<170;u+=1) // Level width
       for(x=0;x<40;x+=1) // Level width
        {
        if(BaseGameCanvas.mapData[x/2][u/2]<20) // Water
         BaseGameCanvas.grid[x][u]=0;
        if(BaseGameCanvas.mapData[x/2][u/2]>=20&&BaseGameCanvas.mapData[x/2][u/2]<60) // Land
         BaseGameCanvas.grid[x][u]=1;
        if(BaseGameCanvas.mapData[x/2][u/2]>=60) // Trees, islands count as land
         {
         BaseGameCanvas.grid[x][u]=2;
         if(BaseGameCanvas.mapData[x/2][u/2]>=100)
          BaseGameCanvas.grid[x][u]=1;
         }
        }
     // This runs after the grid is rebuilt, so the loops above do not overwrite marks made by
     // markGrid. Every element must be a Ghost or the cast throws ClassCastException.
     for(z=0;z<BaseGameCanvas.entities.size();z+=1) { // Scan sprite list for matching
      Actor obj=(Ghost)(BaseGameCanvas.entities.elementAt(z)); // Update reference
      if(obj.type==34||obj.type==35||obj.type==36||obj.type==20)
       obj.markGrid();
     }
    }
    // Picks the border or corner variant of a tile from its matching neighbours
    public int pickTileVariant(int i, int c, int type, byte t[][]) {
        // i is the column 0-19 and c the row, counting up from the bottom; c+1 is the tile above
        // and is always read, so c must be below 84. The result is an offset from type, e.g. land
        // 31 whose only matches are the left and upper neighbours gives 42. When no pattern
        // matches, type is returned.
        if(i==0) // Left column
         {
         if(c==0) // Bottom row
          {
          if(t[i][c+1]==type&&t[i+1][c]!=type)
           return type+1;
          else
           if(t[i][c+1]!=type&&t[i+1][c]==type)
            return type-10;
          else
           if(t[i][c+1]==type&&t[i+1][c]==type)
            {
            if(t[i+1][c+1]==type)
             return type; // Default tile
            else
             if(t[i+1][c+1]!=type)
              return type-7;
            }
          }
         else
          {
          if(t[i][c+1]==type&&t[i+1][c]!=type&&t[i][c-1]!=type)
           return type+11;
          else
           if(t[i][c+1]==type&&t[i+1][c]==type&&t[i][c-1]!=type)
            return type+10;
          else
           if(t[i][c+1]!=type&&t[i+1][c]!=type&&t[i][c-1]==type)
            return type-9;
          else
           if(t[i][c+1]!=type&&t[i+1][c]==type&&t[i][c-1]==type)
            return type-10;
          else
           if(t[i][c+1]==type&&t[i+1][c]!=type&&t[i][c-1]==type)
            return type+1;
          else
           if(t[i][c+1]==type&&t[i+1][c]==type&&t[i][c-1]==type)
            {
            if(t[i+1][c+1]==type&&t[i+1][c-1]==type)
             return type; // Default tile
            else
             if(t[i+1][c+1]==type&&t[i+1][c-1]!=type)
              return type+3;
            else
             if(t[i+1][c+1]!=type&&t[i+1][c-1]==type)
              return type-7;
            }
          }
        return type; // No pattern fits this edge: keep the base tile
        }
        if(i==19) // Right column
         {
         if(c==0) // Bottom row
          {
          if(t[i][c+1]==type&&t[i-1][c]!=type)
           return type-1;
          else
           if(t[i][c+1]!=type&&t[i-1][c]==type)
            return type-10;
          else
           if(t[i][c+1]==type&&t[i-1][c]==type)
            {
            if(t[i-1][c+1]==type)
             return type; // Default tile
            else
             if(t[i-1][c+1]!=type)
              return type-8;
            }
          }
         else
          {
          if(t[i][c+1]==type&&t[i-1][c]!=type&&t[i][c-1]!=type)
           return type+9;
          else
           if(t[i][c+1]==type&&t[i-1][c]==type&&t[i][c-1]!=type)
            return type+10;
          else
           if(t[i][c+1]!=type&&t[i-1][c]!=type&&t[i][c-1]==type)
            return type-11;
          else
           if(t[i][c+1]!=type&&t[i-1][c]==type&&t[i][c-1]==type)
            return type-10;
          else
           if(t[i][c+1]==type&&t[i-1][c]!=type&&t[i][c-1]==type)
            return type-1;
          else
           if(t[i][c+1]==type&&t[i-1][c]==type&&t[i][c-1]==type)
            {
            if(t[i-1][c+1]==type&&t[i-1][c-1]==type)
             return type; // Default tile
            else
             if(t[i-1][c+1]==type&&t[i-1][c-1]!=type)
              return type+2;
            else
             if(t[i-1][c+1]!=type&&t[i-1][c-1]==type)
              return type-8;
            }
          }
        return type; // No pattern fits this edge: keep the base tile
        }
        if(c==0&&i!=0&&i!=19) // Bottom row
         {
         if(t[i-1][c]==type&&t[i][c+1]!=type&&t[i+1][c]!=type)
          return type-9;
        else
         if(t[i-1][c]==type&&t[i][c+1]==type&&t[i+1][c]!=type)
          return type+1;
        else
         if(t[i-1][c]!=type&&t[i][c+1]!=type&&t[i+1][c]==type)
          return type-11;
        else
         if(t[i-1][c]!=type&&t[i][c+1]==type&&t[i+1][c]==type)
          return type-1;
        else
         if(t[i-1][c]==type&&t[i][c+1]!=type&&t[i+1][c]==type)
          return type-10;
        else
         if(t[i-1][c]==type&&t[i][c+1]==type&&t[i+1][c]==type)
          if(t[i-1][c+1]==type&&t[i+1][c+1]==type)
           return type; // Default tile
        else
         if(t[i-1][c+1]==type&&t[i+1][c+1]!=type)
          return type-7;
        else
         if(t[i-1][c+1]!=type&&t[i+1][c+1]==type)
          return type-8;
        return type; // No pattern fits this edge: keep the base tile
        }
      // An isolated land tile becomes 25.
      if(t[i-1][c]!=type&&t[i+1][c]!=type&&t[i][c+1]!=type&&t[i][c-1]!=type) // No matching neighbour
       return type-6;
      else
       if(t[i-1][c]==type&&t[i+1][c]!=type&&t[i][c+1]==type&&t[i][c-1]!=type)
        return type+11;
      else
       if(t[i-1][c]==type&&t[i+1][c]!=type&&t[i][c+1]!=type&&t[i][c-1]==type)
        return type-9;
      else
       if(t[i-1][c]!=type&&t[i+1][c]==type&&t[i][c+1]==type&&t[i][c-1]!=type)
        return type+9;
      else
       if(t[i-1][c]!=type&&t[i+1][c]==type&&t[i][c+1]!=type&&t[i][c-1]==type)
        return type-11;
      else
       if(t[i-1][c]==type&&t[i+1][c]==type&&t[i][c+1]!=type&&t[i][c-1]==type)
        return type-10;
      else
       if(t[i-1][c]==type&&t[i+1][c]==type&&t[i][c+1]==type&&t[i][c-1]!=type)
        return type+10;
      else
       if(t[i-1][c]!=type&&t[i+1][c]==type&&t[i][c+1]==type&&t[i][c-1]==type)
        return type-1;
      else
       if(t[i-1][c]==type&&t[i+1][c]!=type&&t[i][c+1]==type&&t[i][c-1]==type)
        return type+1;
      else
       if(t[i-1][c]==type&&t[i+1][c]==type&&t[i][c+1]==type&&t[i][c-1]==type) // All sides match
        if(t[i-1][c+1]!=type&&t[i+1][c+1]==type&&t[i-1][c-1]==type&&t[i+1][c-1]==type)
         return type-8;
      else
       if(t[i-1][c+1]==type&&t[i+1][c+1]!=type&&t[i-1][c-1]==type&&t[i+1][c-1]==type)
        return type-7;
      else
       if(t[i-1][c+1]==type&&t[i+1][c+1]==type&&t[i-1][c-1]!=type&&t[i+1][c-1]==type)
        return type+2;
      else
       if(t[i-1][c+1]==type&&t[i+1][c+1]==type&&t[i-1][c-1]==type&&t[i+1][c-1]!=type)
        return type+3;
      else
       if(t[i-1][c+1]==type&&t[i+1][c+1]==type&&t[i-1][c-1]==type&&t[i+1][c-1]==type)
        return type; // Default tile
      else
       if(type==71) // Tree tile
        if(t[i-1][c+1]!=type&&t[i+1][c+1]==type&&t[i-1][c-1]==type&&t[i+1][c-1]!=type)
          return type+13;
      else
       if(t[i-1][c+1]==type&&t[i+1][c+1]!=type&&t[i-1][c-1]!=type&&t[i+1][c-1]==type)
        return type+12;
      return type;
    }
    /**
     * Tile to pixel position; y+1 gives the top edge of the tile in bottom-up pixels, e.g. tile
     * (3,5) gives (72,144). Codes with no case add nothing.
     */
    public void spawnObject(int t, int x, int y) {
        Ghost ghost;
        int i=x*24; // Coordinates from position
        int p=(y+1)*24;
        switch(t) { // Determine type
        case 33:
         ghost=new Ghost(i,p,(byte)7,(byte)15,(byte)1); // Init Ghost object
         BaseGameCanvas.entities.addElement(ghost); // Add to entities
         break;
        case 49:
         ghost=new Ghost(i,p,(byte)7,(byte)1,(byte)6); // Init Ghost object
         BaseGameCanvas.entities.addElement(ghost); // Add to entities
         break;
        case 50:
         ghost=new Ghost(i,p,(byte)7,(byte)1,(byte)12); // Init Ghost object
         BaseGameCanvas.entities.addElement(ghost); // Add to entities
         break;
        case 51:
         ghost=new Ghost(i,p,(byte)7,(byte)1,(byte)18); // Init Ghost object
         BaseGameCanvas.entities.addElement(ghost); // Add to entities
         break;
        case 52:
         ghost=new Ghost(i,p,(byte)7,(byte)1,(byte)24); // Init Ghost object
         BaseGameCanvas.entities.addElement(ghost); // Add to entities
         break;
        case 53:
         ghost=new Ghost(i,p,(byte)7,(byte)1,(byte)30); // Init Ghost object
         BaseGameCanvas.entities.addElement(ghost); // Add to entities
         break;
        case 54:
         ghost=new Ghost(i,p,(byte)7,(byte)2,(byte)10); // Init Ghost object
         BaseGameCanvas.entities.addElement(ghost); // Add to entities
         break;
        case 48:
         ghost=new Ghost(i,p,(byte)7,(byte)10,(byte)6); // Init Ghost object
         BaseGameCanvas.entities.addElement(ghost); // Add to entities
         break;
        case 56:
         ghost=new Ghost(i,p,(byte)7,(byte)3,(byte)10); // Init Ghost object
         BaseGameCanvas.entities.addElement(ghost); // Add to entities
         break;
        case 88:
        case 120:
         // Codes 88 and 120 make the same object with a random third argument of 0-5.
         ghost=new Ghost(i,p,(byte)(BaseGameCanvas.randomPositive()%6),(byte)36,(byte)10); // Init Ghost object
         BaseGameCanvas.entities.addElement(ghost); // Add to entities
         break;
        case 80:
         ghost=new Ghost(i,p,(byte)7,(byte)20,(byte)6); // Init Ghost object
         BaseGameCanvas.entities.addElement(ghost); // Add to entities
         break;
        case 81:
         ghost=new Ghost(i,p,(byte)7,(byte)21,(byte)6); // Init Ghost object
         BaseGameCanvas.entities.addElement(ghost); // Add to entities
         break;
        case 68:
         ghost=new Ghost(i,p,(byte)0,(byte)35,(byte)4); // Init Ghost object
         BaseGameCanvas.entities.addElement(ghost); // Add to entities
         break;
        default:
         break;
        }
    }
    public void drawSign(Graphics g) {
        // The sign position is in bottom-up pixels; this turns it into a screen position the same
        // way drawMap does.
        int mx=signX-BaseGameCanvas.cameraX -4; // Screen position
        int my=208 +BaseGameCanvas.cameraY -signY; // Screen position
        if(dropFrame>0)
         BaseGameCanvas.drawClipped(g,humanImage,(dropFrame%4)/2*10,0,10,16,mx-dropFrame*2,my-20);
    }
    public void updateSign() {
        if(dropFrame>0) // Cycle through frames
        { // Inc. animation set
         dropFrame+=1;
         // dropFrame runs 1 to 21, so the animation lasts 21 updates.
         if(dropFrame==22)
          dropFrame=0; // Release control
        }
    }
    public void startDropOff() {
        // A new drop-off starts only when idle, so pending rescues play one at a time.
        if(dropFrame==0&&BaseGameCanvas.captives>0) // Start drop-off animation
        { // Inc. animation set
         dropFrame+=1;
         BaseGameCanvas.captives-=1;
         BaseGameCanvas.rescueCount+=1;
         // Every 10 rescues add a life and show "1UP !!", and the count starts again at 0.
         if(BaseGameCanvas.rescueCount >=10)
          {
          BaseGameCanvas.rescueCount =0;
          BaseGameCanvas.oneUpTimer+=1;
          BaseGameCanvas.lives+=1;
          }
        }
    }
    /**
     * Call this after loadLevel: loadLevel allocates a new grid, which would drop the marks
     * made by markGrid here.
     */
    public void spawnEntities() {
        Spawner wave; // Spawner object
        Actor water;
        switch(BaseGameCanvas.stage) {
        case 3:
         BaseGameCanvas.bossHealth=48; // Boss health
         wave=new Spawner(0,0,(byte)0,(byte)70); // Init Spawner object
         BaseGameCanvas.spriteList.addElement(wave); // Add to spriteList
         wave=new Spawner(0,0,(byte)1,(byte)71); // Init Spawner object
         BaseGameCanvas.spriteList.addElement(wave); // Add to spriteList
         wave=new Spawner(0,0,(byte)3,(byte)72); // Init Spawner object
         BaseGameCanvas.spriteList.addElement(wave); // Add to spriteList
         wave=new Spawner(0,0,(byte)4,(byte)73); // Init Spawner object
         BaseGameCanvas.spriteList.addElement(wave); // Add to spriteList
         wave=new Spawner(0,0,(byte)6,(byte)72); // Init Spawner object
         BaseGameCanvas.spriteList.addElement(wave); // Add to spriteList
         wave=new Spawner(0,0,(byte)7,(byte)73); // Init Spawner object
         BaseGameCanvas.spriteList.addElement(wave); // Add to spriteList
         wave=new Spawner(0,0,(byte)9,(byte)72); // Init Spawner object
         BaseGameCanvas.spriteList.addElement(wave); // Add to spriteList
         wave=new Spawner(0,0,(byte)10,(byte)73); // Init Spawner object
         BaseGameCanvas.spriteList.addElement(wave); // Add to spriteList
         break;
        case 6:
         BaseGameCanvas.bossHealth=54; // Boss health
         wave=new Spawner(216,216,(byte)7,(byte)75); // Init Spawner object
         BaseGameCanvas.spriteList.addElement(wave); // Add to spriteList
         break;
        case 9:
         BaseGameCanvas.bossHealth=108; // Boss health
         // A Spawner can be held as an Actor, and its grid marks are made before it is added to
         // the list.
         water=new Spawner(120,360,(byte)7,(byte)74); // Init Spawner object
         water.markGrid(); // Register tile positions
         BaseGameCanvas.spriteList.addElement(water); // Add to spriteList
         water=new Spawner(216,360,(byte)7,(byte)74); // Init Spawner object
         water.markGrid(); // Register tile positions
         BaseGameCanvas.spriteList.addElement(water); // Add to spriteList
         water=new Spawner(312,360,(byte)7,(byte)74); // Init Spawner object
         water.markGrid(); // Register tile positions
         BaseGameCanvas.spriteList.addElement(water); // Add to spriteList
         break;
        default:
         break;
        }
    }
}

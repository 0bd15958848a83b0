/*
 * Models a game actor that moves over a grid of 12-pixel tiles. The constructor sets speed,
 * radius, armor and attack from the type code. The same type code later decides which projectiles
 * are spawned, updated and drawn, and how the actor marks grid cells. Occupancy lives in the
 * shared BaseGameCanvas.grid: markCells writes the actor's mark into free cells it covers and
 * records them so clearMarks can undo them, while the four blocked methods treat any nonzero cell
 * as a wall. takeDamage ends by calling clearMarks, so a dead actor stops occupying the grid.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor 
{
	/**
	 * Holds Item objects for some types and Bomb objects for others; the draw and update switches
	 * cast by type, so both must agree with spawnProjectile.
	 */
	public Vector projectiles = new Vector();
	int posX;
	int posY;
	byte facing;
    int speed;
    /**
     * Value written into grid cells to claim them; Player sets it to 120.
     */
    byte mark;
    byte type;
    boolean damaged = false;
    byte attack;
    byte health;
    byte armor;
    int radius;
    byte slot;
    /**
     * Decremented once for each projectile that updateProjectiles removes.
     */
    byte projectileCount;
    /**
     * Cells recorded by the last markCells call; an entry with a zero coordinate counts as unused.
     */
    private int[] cellX = new int [4];
    private int[] cellY = new int [4];
    byte deathFrame = 0;
    boolean dead = false;
	
	public Actor (int x, int y, byte direction, byte ID, byte hp)
	{
		posX = x;
		posY = y;	
		facing = direction;	
		type = ID; 
		health = hp;
		// Type codes not listed leave speed, radius, armor and attack at zero, and types 20 and 21
		// set no speed.
		switch (type)
		{
			case 0:
				speed = 4;
				radius = 12;
				armor = 0;
				attack = 6;
				break;
			case 1:
				speed = 3;
				radius = 12;
				armor = 0;
				attack = 6;
				break;
			case 2:
				speed = 3;
				radius = 14;
				armor = 0;
				attack = 8;
				break;
			case 3:
				speed = 3;
				radius = 14;
				armor = 0;
				attack = 8;
				break;
			case 10:
				posX += 2;
				posY += 2;
				speed = 4;
				radius = 12;
				armor = 0;
				attack = 6;
				break;
			case 20:
				radius = 12;
				armor = 0;
				attack = 6;
				break;
			case 21:
				radius = 12;
				armor = 0;
				attack = 6;
				break;
			case 34:
			case 35:
			case 36:
				radius = 12;
				armor = 3;
				attack = 0;
				break;
		}
	}
	
	/**
	 * Types 34 to 36 claim their covered cells; type 74 writes mark over a 4 by 4 block, columns
	 * posX/12 to posX/12+3 and rows posY/12-1 down to posY/12-4, whatever those cells held; other
	 * types mark nothing.
	 */
	public void markGrid ()
	{
		switch(type)
		{	
			case 34:
			case 35:
			case 36:
				markCells(posX, posY);
				break;
			case 74:
				for (int fix = 0; fix < 4; fix++)
					for (int firx = 1; firx < 5; firx++)
						BaseGameCanvas.grid[posX/12+fix][posY/12 - firx] = mark;
				break;
		}
	}
	
	public void drawProjectiles (Graphics g, Image item)
	{
		switch (type)
		{
			case 1:
			case 2:
			case 3:
			case 20:
			case 70:
			case 72:
			case 74:
			case 75:
				for (int fix = 0; fix < projectiles.size(); fix++)
					((Item)projectiles.elementAt(fix)).drawSprite(g, item);
				break;
			case 10:
			case 21:
				for (int fix = 0; fix < projectiles.size(); fix++)
				((Bomb)projectiles.elementAt(fix)).draw(g, item);
				break;
			default:
				break;
		}		
	}
	
	public void drawSprite (Graphics g, Image sprite, byte frame) 
	{
		// frame picks a 24-pixel cell along the top strip, so frame 2 reads from source x 48;
		// screen y is 208 minus the height above the camera, so a larger posY draws higher, and
		// damaged is cleared so it lasts only one draw after a hit.
		BaseGameCanvas.drawClipped(g, sprite, frame * 12 * 2, 0, 24, 24, posX - BaseGameCanvas.cameraX, 208 - (posY - BaseGameCanvas.cameraY));
		damaged = false;
	}
	
	/// LEVEL COLLISIONS ///	
	
	public boolean blockedLeft ()
	{			
		// The collision box spans posX+6 to posX+18 and posY-18 to posY-6; the column to the left
		// is tested only when the left edge lies exactly on a tile line, so posX 30 gives offset
		// 36 and tests column 2, while posX 31 returns false.
		int offset = posX + 6;
		if (offset % 12 == 0)
		{
			int topAligned = posY - 6;
			int bottomAligned = posY - 18;
			// An unaligned vertical edge means the box straddles two rows, so both are tested;
			// posY 34 tests rows 28/12=2 and 16/12=1.
			if (topAligned % 12 != 0)
			{
				if (BaseGameCanvas.grid[((offset)/12) - 1][topAligned/12] > 0)
					return true;
				else if (BaseGameCanvas.grid[((offset)/12) - 1][bottomAligned/12] > 0)
					return true;
			}
			// An aligned edge means the box sits in one row, topAligned/12 - 1; posY 30 gives row
			// 1.
			if (topAligned % 12 == 0			)
			{
				if (BaseGameCanvas.grid[((offset)/12) - 1][topAligned/12 - 1] > 0)
					return true;
			}
		}
		return false;
	}
	
	public boolean blockedRight ()
	{
		// Mirrors blockedLeft using the right edge posX+18, testing column offset/12 directly
		// instead of the one before it.
		int offset = posX + 18;
		if (offset % 12 == 0)
		{
			int topAligned = posY - 6;
			int bottomAligned = posY - 18;
			if (topAligned % 12 != 0)
			{
				if (BaseGameCanvas.grid[(offset)/12][topAligned/12] > 0)
					return true;
				else if (BaseGameCanvas.grid[(offset)/12][bottomAligned/12] > 0)
					return true;
			}
			if (topAligned % 12 == 0)
			{
				if (BaseGameCanvas.grid[(offset)/12][topAligned/12 - 1] > 0)
					return true;
			}
		}		
		return false;
	}
		
	public boolean blockedDown ()
	{
		// Tests row topAligned/12 only when posY-6 lies on a tile line, with the columns chosen as
		// in the horizontal checks.
		int topAligned = posY - 6;
		if (topAligned % 12 == 0)
		{
			int leftAligned = posX + 6;
			int rightAligned = posX + 18;
			if (leftAligned % 12 != 0)
			{
				if (BaseGameCanvas.grid[leftAligned/12][topAligned/12] > 0)
					return true;
				else if (BaseGameCanvas.grid[rightAligned/12][topAligned/12] > 0)
					return true;
			}
			if (leftAligned % 12 == 0)
			{
				if (BaseGameCanvas.grid[leftAligned/12][topAligned/12] > 0)
					return true;
			}
		}
		return false;
	}

	public boolean blockedUp ()
	{
		// Tests row bottomAligned/12 - 1 only when posY-18 lies on a tile line.
		int bottomAligned = posY - 18;
		if (bottomAligned % 12 == 0)
		{
			int leftAligned = posX + 6;
			int rightAligned = posX + 18;
			if (leftAligned % 12 != 0)
			{
				if (BaseGameCanvas.grid[leftAligned/12][bottomAligned/12 - 1] > 0)
					return true;
				else if (BaseGameCanvas.grid[rightAligned/12][bottomAligned/12 - 1] > 0)
					return true;
			}
			if (leftAligned % 12 == 0)
			{
				if (BaseGameCanvas.grid[leftAligned/12][bottomAligned/12 - 1] > 0)
					return true;
			}
		}
		return false;								
	}

	public void clearMarks()
	{
		switch(type)
		{	
			case 74:
				for (int fix = 0; fix < 4; fix++)
					for (int firx = 1; firx < 5; firx++)
						BaseGameCanvas.grid[posX/12+fix][posY/12 - firx] = 2;
				break;
			default:
				// only clear cells that still carry this actor's own mark
				for (int fix = 0; fix < 4; fix++)
					if (cellX[fix] != 0 && cellY[fix] != 0 && BaseGameCanvas.grid[cellX[fix]][cellY[fix]] == mark)
						BaseGameCanvas.grid[cellX[fix]][cellY[fix]] = 0;
				break;
		}
	}	
	
	// marks the grid cells covered by the actor, depending on its alignment to the 12px tiles
	public void markCells(int x, int y)
	{			
		// xfactor and yfactor are the box's left and top edges; alignment on each axis gives one,
		// two or four covered cells. Cells already nonzero are left untouched but still recorded,
		// and clearMarks spares them because their value differs from mark. Example: x 30, y 42
		// gives (3,2); x 32 gives (3,2) and (4,2).
		int xfactor = x + 6;
		int yfactor = y - 6;
		if (xfactor % 12 == 0 && yfactor % 12 == 0)
		{
			if (BaseGameCanvas.grid[xfactor/12][yfactor/12 - 1] == 0)
				BaseGameCanvas.grid[xfactor/12][yfactor/12 - 1] = mark;
			// Unused entries are zeroed so clearMarks skips cells left from an earlier, larger
			// footprint.
			cellX[0] = xfactor/12; cellY[0] = yfactor/12 - 1; cellX[1] = 0; cellY[1] = 0; cellX[2] = 0; cellY[2] = 0; cellX[3] = 0; cellY[3] = 0;
		}
		else if (xfactor % 12 == 0 && yfactor % 12 != 0)
		{
			if (BaseGameCanvas.grid[xfactor/12][yfactor/12] == 0)
				BaseGameCanvas.grid[xfactor/12][yfactor/12] = mark;
			cellX[0] = xfactor/12; cellY[0] = yfactor/12;
			if (BaseGameCanvas.grid[xfactor/12][yfactor/12 - 1] == 0)
				BaseGameCanvas.grid[xfactor/12][yfactor/12 - 1] = mark;
			cellX[1] = xfactor/12; cellY[1] = yfactor/12 - 1; cellX[2] = 0; cellY[2] = 0; cellX[3] = 0; cellY[3] = 0;
		}
		else if (xfactor % 12 != 0 && yfactor % 12 == 0)
		{
			if (BaseGameCanvas.grid[xfactor/12][yfactor/12 - 1] == 0)
				BaseGameCanvas.grid[xfactor/12][yfactor/12 - 1] = mark;
			cellX[0] = xfactor/12; cellY[0] = yfactor/12 - 1;
			if (BaseGameCanvas.grid[xfactor/12 + 1][yfactor/12 - 1] == 0)
				BaseGameCanvas.grid[xfactor/12 + 1][yfactor/12 - 1] = mark;
			cellX[1] = xfactor/12 + 1; cellY[1] = yfactor/12 - 1;cellX[2] = 0; cellY[2] = 0; cellX[3] = 0; cellY[3] = 0;
		}				
		else if (xfactor % 12 != 0 && yfactor % 12 != 0)
		{
			// Unaligned on both axes, the box covers a 2 by 2 block.
			if (BaseGameCanvas.grid[xfactor/12][yfactor/12 - 1] == 0)
				BaseGameCanvas.grid[xfactor/12][yfactor/12 - 1] = mark;
			cellX[0] = xfactor/12; cellY[0] = yfactor/12 - 1;
			if (BaseGameCanvas.grid[xfactor/12 + 1][yfactor/12 - 1] == 0)
				BaseGameCanvas.grid[xfactor/12 + 1][yfactor/12 - 1] = mark;
			cellX[1] = xfactor/12 + 1; cellY[1] = yfactor/12 - 1;
			if (BaseGameCanvas.grid[xfactor/12][yfactor/12] == 0)
				BaseGameCanvas.grid[xfactor/12][yfactor/12] = mark;
			cellX[2] = xfactor/12; cellY[2] = yfactor/12;
			if (BaseGameCanvas.grid[xfactor/12 + 1][yfactor/12] == 0)
				BaseGameCanvas.grid[xfactor/12 + 1][yfactor/12] = mark;				
			cellX[3] = xfactor/12 + 1; cellY[3] = yfactor/12;
		}
	}
	
	/**
	 * (facing%3)-1 yields -1, 0 or +1; for type 20, facing 5 gives 5%3=2, so the item starts at
	 * x+6, y-6. Type 75 takes its vertical step from facing/3: facing 7 gives x+0, y-12. Types not
	 * listed spawn nothing.
	 */
	public void spawnProjectile() 
	{
		Item det;
		Bomb bom;
		switch (type)
		{
			case 1:
			case 2:
			case 3:
				det = new Item(posX, posY, type, facing, mark);
				projectiles.addElement(det);
				break;
			case 10:
				bom = new Bomb(posX, posY, type, facing, mark);
				projectiles.addElement(bom);
				break;
			case 20:
				det = new Item(posX + ((facing%3) - 1)*6, posY - ((facing%3) - 1)*6, type, facing, mark);
				projectiles.addElement(det);
				break;
			case 21:
				bom = new Bomb(posX + ((facing%3) - 1)*6, posY - ((facing%3) - 1)*6, type, facing, mark);
				projectiles.addElement(bom);
				break;
			case 70:
			case 72:
				det = new Item(posX - 6, posY + 6, type, facing, mark);
				projectiles.addElement(det);
				break;
			case 74:
				det = new Item(posX + ((facing%3) - 1)*6, posY - (((facing%3) - 1)*6 + 24), type, facing, mark);
				projectiles.addElement(det);
				break;
			case 75:
				det = new Item(posX + ((facing%3) - 1)*12, posY - ((facing/3) - 1)*12, type, facing, mark);
				projectiles.addElement(det);
				break;
		}
	}
	
	public void updateProjectiles ()
	{
		switch (type)
		{
			case 1:
			case 2:
			case 3:
			case 20:
			case 70:
			case 72:
			case 74:
			case 75:
				for (int fix = 0; fix < projectiles.size(); fix++)
				{
					Item det = (Item)projectiles.elementAt(fix);
					det.advance();
					// Past x 8, x 472 or y 8 the timer is cut to 1, so the item stays listed only
					// until its timer reaches 0.
					if (det.x <= 8 || det.x >= 472 || det.y <= 8)
						if (det.timer > 1)
							det.timer = 1;
					if (det.timer == 0)
					{
						projectileCount--;
						projectiles.removeElementAt(fix);
						// Stepping the index back makes the loop visit the element that shifted
						// into the removed slot.
						fix--;
					}
				}
				break;
			case 10:
			case 21:
				for (int fix = 0; fix < projectiles.size(); fix++)
				{
					Bomb bom = (Bomb)projectiles.elementAt(fix);
					bom.update();	
					// Bombs are removed only once their timer drops below -2, so values from 0
					// down to -2 stay listed and drawn.
					if (bom.timer < -2)
					{
						projectileCount--;
						projectiles.removeElementAt(fix);
						fix--;
					}
				}		
				break;				
			default:
				break;
		}		
	}
	
	public void takeDamage (byte dmg)
	{
		// Calls after death are ignored, and dmg of 0 or less changes no health but still checks
		// for death.
		if (!dead)
		{
			if (dmg > 0)
			{
				health-=dmg;
				damaged = true;
			}
			if (health <= 0)
			{
				dead = true;
				// Mark 120 is the player's mark, so a player death halves captives and
				// shotLevel (3 becomes 1).
				if (mark == 120)
				{
					BaseGameCanvas.captives /= 2;
					Player.shotLevel /= 2;
				}
				// Health is pinned at 0 so it never shows negative after death.
				health = 0;
				clearMarks();
			}
		}
	}
}

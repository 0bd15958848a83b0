/*
 * Controls the player actor. move reads the four held flags and turns facing one step per flag
 * toward the pressed direction. Unless a wall blocks, it shifts the shared BaseGameCanvas.CENTER_X
 * and CENTER_Y with posX and posY, then either scrolls the camera or moves screenX and screenY.
 * move clears the player's grid mark first and writes it again at the new spot, then calls update,
 * which advances shots and fires on a ten-call cooldown. Shots are HomingMissile objects whose
 * spread grows with the static shotLevel; hitEnemies and hitTargets apply contact damage from
 * circle overlap.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Player extends Actor
{
	Vector shots = new Vector();
	/**
	 * Static, so it survives reset and is shared by all Player instances; fire adds side missiles
	 * for values 1 to 4.
	 */
	static byte shotLevel = 0;
	boolean fireRequested = false;
	byte fireCooldown = 0;
	/**
	 * Sprite's top-left corner on screen, moved only when the camera does not scroll.
	 */
	int screenX;
	int screenY;
	boolean flashing = false;
	public boolean leftHeld = false;
	public boolean rightHeld = false;
	public boolean downHeld = false;
	public boolean upHeld = false;
	private Image[] markImages = null;
	
	public Player (int xPos, int yPos, byte facing, byte ID, byte life)
	{
		super (xPos, yPos, facing, ID, life);
		screenX = BaseGameCanvas.CENTER_X - BaseGameCanvas.cameraX;
		// Uses the same flip as Actor.drawSprite, 208 - (CENTER_Y - cameraY): CENTER_Y 100 with
		// cameraY 0 gives 108.
		screenY = BaseGameCanvas.cameraY + 208 - BaseGameCanvas.CENTER_Y;
		mark = 120;
		// Four overlay strips, /mark0.png to /mark3.png, chosen by facing in draw.
		markImages = new Image [1 << 2];
		for(int fix = 0; fix < 4; fix++)
			markImages[fix] = BaseGameCanvas.loadImage("/mark" + fix +".png");
	}
	
	/**
	 * Shots, fireCooldown, flashing and the held flags keep their current values.
	 */
	public void reset (int xPos, int yPos, byte facing, byte life)
	{
		posX = xPos;
		posY = yPos;
		this.facing = facing;
		health = life;
		screenX = BaseGameCanvas.CENTER_X - BaseGameCanvas.cameraX;
		screenY = BaseGameCanvas.cameraY + 208 - BaseGameCanvas.CENTER_Y;
		dead = false;
		fireRequested = false;
		deathFrame = 0;
	}
	
	public void draw (Graphics g, Image sprite, Image proj) 
	{
		// Missiles with timer at or below 0 are drawn before the sprite so they appear beneath it;
		// those above 0 are drawn afterward, on top.
		for (byte fix = 0; fix < shots.size(); fix++)
		{
			HomingMissile rocket = (HomingMissile)shots.elementAt(fix);
			if (rocket != null && rocket.timer <= 0)
				rocket.drawHoming(g, proj);
		}	
	
		if (health > 0)
		{
			if (flashing)
			{
				switch(facing)
				{
					case 3:
						// The parity of animFrame picks one of two overlay frames, so the source x
						// alternates between 0 and 7.
						BaseGameCanvas.drawClipped(g, markImages[1], BaseGameCanvas.animFrame % 2 * 7, 0, 7, 4, screenX + 22, screenY + 19);
						break;
					case 0:
						BaseGameCanvas.drawClipped(g, markImages[2], BaseGameCanvas.animFrame % 2 * 9, 0, 9, 4 * 2, screenX + 19, screenY + 20);
						break;	
					case 1:
						BaseGameCanvas.drawClipped(g, markImages[0], BaseGameCanvas.animFrame % 2 * 14, 0, 14, 5, screenX + 5, screenY + 23);
						break;
					case 2:
						BaseGameCanvas.drawClipped(g, markImages[2], BaseGameCanvas.animFrame % 2 * 9, 8, 9, 4 * 2, screenX - 4, screenY + 20);
						break;	
					case 5:
						BaseGameCanvas.drawClipped(g, markImages[1], BaseGameCanvas.animFrame % 2 * 7, 4, 7, 4, screenX - 5, screenY + 19);
						break;
					case 8:
						BaseGameCanvas.drawClipped(g, markImages[3], BaseGameCanvas.animFrame % 2 * 8, 9, 8, 9, screenX - 4, screenY + 7);
						break;
					case 7:
						BaseGameCanvas.drawClipped(g, markImages[0], BaseGameCanvas.animFrame % 2 * 14, 5, 14, 5, screenX + 5, screenY - 2);
						break;
					case 6:
						BaseGameCanvas.drawClipped(g, markImages[3], BaseGameCanvas.animFrame % 2 * 8, 0, 8, 9, screenX + 20, screenY + 8);
						break;					
					default:
						break;
				}
			}
			// facing%5 picks the column and facing/5 the row of 24-pixel cells: facing 7 reads
			// (48,24), facing 3 reads (72,0).
			BaseGameCanvas.drawClipped(g, sprite, (facing % 5) * 12 * 2, (facing / 5) * 12 * 2, 24, 24, screenX, screenY);
		}
		else
		{
			// Advances on each draw after death; icon frames 0 to 2 show for deathFrame 1 to 3, at
			// world rather than screen coordinates.
			deathFrame++;
			if (deathFrame < 4)
				BaseGameCanvas.drawIcon(g, posX + 12, posY - 12, deathFrame - 1, 0);			
		}
		for (byte fix = 0; fix < shots.size(); fix++)
		{
			HomingMissile rocket = (HomingMissile)shots.elementAt(fix);
			if (rocket != null && rocket.timer > 0)
				rocket.drawHoming(g, proj);
		}	
	}
	
	public void move ()
	{
		// The old mark must go first because the blocked checks treat any nonzero cell as a wall,
		// including the player's own 120.
		clearMarks(); 
		
		// Each held flag turns facing one step along the ring 0,1,2,5,8,7,6,3 toward its target:
		// left 3, right 5, down 1, up 7. Facing 8 with left held becomes 7.
		if (leftHeld)																			
		{
			switch (facing)
			{
				case 0:
					facing = 3;
					break;
				case 1:
					facing = 0;
					break;
				case 2:
					facing = 1;
					break;
				case 5:
					facing = 2;
					break;
				case 6:
					facing = 3;
					break;
				case 7:
					facing = 6;
					break;
				case 8:
					facing = 7;
					break;
				default:
					break;
			}
			if (!blockedLeft())
			{
				BaseGameCanvas.CENTER_X-=speed;
				posX=BaseGameCanvas.CENTER_X;
				// The camera scrolls while screenX is below 64 and cameraX is nonzero; otherwise
				// the sprite moves on screen.
				if (screenX < 64 && BaseGameCanvas.cameraX != 0)
					BaseGameCanvas.cameraX-=speed;
				else
					screenX-=speed;
			}
		}
		if (rightHeld)
		{
			switch (facing)
			{
				case 0:
					facing = 1;
					break;
				case 1:
					facing = 2;
					break;
				case 2:
					facing = 5;
					break;
				case 3:
					facing = 0;
					break;
				case 6:
					facing = 7;
					break;
				case 7:
					facing = 8;
					break;
				case 8:
					facing = 5;
					break;
				default:
					break;
			}
			if (!blockedRight())
			{
				BaseGameCanvas.CENTER_X+=speed;
				posX=BaseGameCanvas.CENTER_X;
				// Scrolls while the sprite's right edge is past 112 and cameraX is under 304.
				if (screenX + 24 > 112 && 304 > BaseGameCanvas.cameraX)
					BaseGameCanvas.cameraX+=speed;
				else
					screenX+=speed;
			}
		}
		if (downHeld)
		{
			switch (facing)
			{
				case 0:
					facing = 1;
					break;
				case 2:
					facing = 1;
					break;
				case 3:
					facing = 0;
					break;
				case 5:
					facing = 2;
					break;
				case 6:
					facing = 3;
					break;
				case 7:
					facing = 6;
					break;
				case 8:
					facing = 5;
					break;
				default:
					break;
			}
			if (!blockedDown())
			{
				BaseGameCanvas.CENTER_Y+=speed;
				posY=BaseGameCanvas.CENTER_Y;
				// Downward scrolling stops at mapRows * 24 - 89 in CENTER_Y. For mapRows 10 that
				// is 151.
				if (screenY < 89 && BaseGameCanvas.CENTER_Y < BaseGameCanvas.mapRows * 24 - 69 - 20)
				{
					BaseGameCanvas.cameraY+=speed;
					// Records the furthest scroll reached outside boss fights; upward scrolling is
					// limited by it.
					if (BaseGameCanvas.cameraY > BaseGameCanvas.maxCameraY && !BaseGameCanvas.bossFight)
						BaseGameCanvas.maxCameraY = BaseGameCanvas.cameraY;
				}
				else
					screenY-=speed;
			}
		}
		if (upHeld)
		{
			switch (facing)
			{
				case 0:
					facing = 3;
					break;
				case 1:
					facing = 0;
					break;
				case 2:
					facing = 5;
					break;
				case 3:
					facing = 6;
					break;
				case 5:
					facing = 8;
					break;
				case 6:
					facing = 7;
					break;
				case 8:
					facing = 7;
					break;
				default:
					break;
			}
			// Upward movement also stops once screenY reaches 184.
			if (!blockedUp() && screenY < 184)
			{
				BaseGameCanvas.CENTER_Y-=speed;
				posY=BaseGameCanvas.CENTER_Y;
				// The camera scrolls back only while posY stays within 100 of maxCameraY.
				if (screenY + 24 > 156 && BaseGameCanvas.cameraY != 0 && posY > BaseGameCanvas.maxCameraY - 100)
					BaseGameCanvas.cameraY-=speed;
				else
					screenY+=speed;
			}
		}				
		// Diagonal pairs turn facing one further step toward 0, 2, 6 or 8, after the single-flag
		// turns. Facing 3 with left and down: left keeps 3, down gives 0, and left plus down keeps
		// 0.
		if (leftHeld && downHeld)
		{
			switch (facing)
			{
				case 1:
					facing = 0;
					break;
				case 2:
					facing = 1;
					break;
				case 3:
					facing = 0;
					break;
				case 5:
					facing = 2;
					break;
				case 6:
					facing = 3;
					break;
				case 7:
					facing = 6;
					break;
				case 8:
					facing = 7;
					break;
				default:
					break;
			}
		}
		if (rightHeld && downHeld)
		{
			switch (facing)
			{
				case 0:
					facing = 1;
					break;
				case 1:
					facing = 2;
					break;
				case 3:
					facing = 0;
					break;
				case 5:
					facing = 2;
					break;
				case 6:
					facing = 3;
					break;
				case 7:
					facing = 8;
					break;
				case 8:
					facing = 5;
					break;
				default:
					break;
			}
		}
		if (leftHeld && upHeld)
		{
			switch (facing)
			{
				case 0:
					facing = 3;
					break;
				case 1:
					facing = 0;
					break;
				case 2:
					facing = 1;
					break;
				case 3:
					facing = 6;
					break;
				case 5:
					facing = 8;
					break;
				case 7:
					facing = 6;
					break;
				case 8:
					facing = 7;
					break;
				default:
					break;
			}
		}
		if (rightHeld && upHeld)
		{
			switch (facing)
			{
				case 0:
					facing = 3;
					break;
				case 1:
					facing = 2;
					break;
				case 2:
					facing = 5;
					break;
				case 3:
					facing = 6;
					break;
				case 5:
					facing = 8;
					break;
				case 6:
					facing = 7;
					break;
				case 7:
					facing = 8;
					break;
				default:
					break;
			}
		}	
		// Claims cells at the new position so other actors' blocked checks see the player.
		markCells(BaseGameCanvas.CENTER_X, BaseGameCanvas.CENTER_Y);
		update();
	}
	
	public void update()
	{
		updateShots();
		
		// fire sets 10 and the same call decrements it to 9; the nine calls after that count it
		// down to 0, so a held fire shoots once every ten calls.
		if ((fireRequested || BaseGameCanvas.autoFire) && fireCooldown == 0)
		{
			fire();
			fireCooldown = 10;
		}
		if (fireCooldown > 0)
			fireCooldown--;
	}

	public void fire ()
	{
		// The centre missile always passes 0 and 0; shotLevel 1 or 2 adds two more missiles, 3 or
		// 4 adds four more, and any other value fires the single missile.
		HomingMissile rock = new HomingMissile(posX, posY, type, facing, mark, (byte)0, (byte)0);
		shots.addElement(rock);
		switch(shotLevel)
		{
			case 1:
			{
				HomingMissile rock2red = new HomingMissile(posX, posY, type, facing, mark, shotLevel, (byte)1);
				shots.addElement(rock2red);
				HomingMissile rock3red = new HomingMissile(posX, posY, type, facing, mark, shotLevel, (byte)-1);
				shots.addElement(rock3red);
				break;
			}
			case 2:
			{
				HomingMissile rock2blue = new HomingMissile(posX, posY, type, facing, mark, shotLevel, (byte)2);
				shots.addElement(rock2blue);
				HomingMissile rock3blue = new HomingMissile(posX, posY, type, facing, mark, shotLevel, (byte)-2);
				shots.addElement(rock3blue);
				break;
			}
			case 3:
			{
				HomingMissile rock2grey = new HomingMissile(posX, posY, type, facing, mark, shotLevel, (byte)3);
				shots.addElement(rock2grey);
				HomingMissile rock3grey = new HomingMissile(posX, posY, type, facing, mark, shotLevel, (byte)-3);
				shots.addElement(rock3grey);
				HomingMissile rock4blue = new HomingMissile(posX, posY, type, facing, mark, shotLevel, (byte)2);
				shots.addElement(rock4blue);
				HomingMissile rock5blue = new HomingMissile(posX, posY, type, facing, mark, shotLevel, (byte)-2);
				shots.addElement(rock5blue);
				break;
			}
			case 4:
			{
				HomingMissile rock2gold = new HomingMissile(posX, posY, type, facing, mark, shotLevel, (byte)4);
				shots.addElement(rock2gold);
				HomingMissile rock3gold = new HomingMissile(posX, posY, type, facing, mark, shotLevel, (byte)-4);
				shots.addElement(rock3gold);
				HomingMissile rock4blue = new HomingMissile(posX, posY, type, facing, mark, shotLevel, (byte)2);
				shots.addElement(rock4blue);
				HomingMissile rock5blue = new HomingMissile(posX, posY, type, facing, mark, shotLevel, (byte)-2);
				shots.addElement(rock5blue);
				break;
			}
			default:
				break;
		}
	}
	
	public void updateShots()
	{
		for (int fix = 0; fix < shots.size(); fix++)
		{	
			HomingMissile rocket = (HomingMissile)shots.elementAt(fix);
			rocket.update();
			// Past x 12, x 468 or y 12 the timer is forced to 0, which also moves the missile
			// beneath the sprite in draw.
			if (rocket.x <= 12 || rocket.x >= 468 || rocket.y <= 12)
				if (rocket.timer > 0)
					rocket.timer = 0;
			// Removed only below -2; stepping the index back keeps the next element from being
			// skipped.
			if (rocket.timer < -2)
			{
				shots.removeElementAt(fix);
				fix--;
			}
		}
	}
	
	public void hitEnemies ()
	{
		// Enemy contact is skipped entirely when stage is 6.
		if (BaseGameCanvas.stage != 6)
		{
			for (byte boo = 0; boo < BaseGameCanvas.spriteList.size(); boo++)
			{
				Spawner spr = (Spawner)BaseGameCanvas.spriteList.elementAt(boo);
				// Contact damage applies only while bossHealth is above 0.
				if (BaseGameCanvas.bossHealth > 0)
				{
					int diffx = 0;
					int diffy = 0;
					// For a stage other than 3 or 9, both differences stay 0, so contact
					// always counts.
					switch (BaseGameCanvas.stage)
					{
						case 3:
							// At stage 3, a spawner at (100,50) and the player at (94,56) give
							// diffx |100-94-6|=0 and diffy |50-56+6|=0, which counts as contact.
							diffx = Math.abs((spr.posX - posX - 6));
							diffy = Math.abs((spr.posY - posY + 6));
							break;
						case 9:
							diffx = Math.abs((spr.posX - posX + 12));
							diffy = Math.abs((spr.posY - posY - 12));
							break;
					}
					// The player's contact radius is 12, added to the spawner's radius.
					if (diffx * diffx + diffy * diffy < (12 + spr.radius)*(12 + spr.radius))
					{	
						if (!spr.dead)
						{
							if (spr.attack > 0)
								takeDamage(spr.attack);
						}					
					}
				}
			}
		}
	}
	
	public void hitTargets ()
	{
		/// TARGET COLLISION ///		
		for (byte boo = 0; boo < BaseGameCanvas.entities.size(); boo++)
		{
			Ghost spr = (Ghost)BaseGameCanvas.entities.elementAt(boo);
			// A 36-pixel box test filters candidates before the squared-distance test; types of
			// 100 or more never collide.
			if (Math.abs(spr.posY - posY)<36 && Math.abs(spr.posX - posX)<36)
			{
				if (!spr.dead && spr.type < 100)
				{
					int diffx = Math.abs(spr.posX - posX);
					int diffy = Math.abs(spr.posY - posY);
					// With radius 12 the threshold is 24 squared, 576: offsets 12 and 16 give 400,
					// which counts as a hit.
					if (diffx * diffx + diffy * diffy < (12 + spr.radius)*(12 + spr.radius))
					{
						// Targets with armor 3 or more take no contact damage, but the player
						// still takes theirs.
						if (spr.armor < 3)
							spr.takeDamage(attack);
						if (spr.attack > 0)
							takeDamage(spr.attack);
					}							
				}
			}
		}
	}
}

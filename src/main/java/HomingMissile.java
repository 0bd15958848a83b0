/*
 * Launches a shot that flies for up to ten ticks along one of eight compass headings, then bursts
 * and damages enemies within a blast radius. The constructor lets Bomb set up first, then
 * overwrites position, damage, timer and heading. update() moves the shot and counts timer down.
 * drawHoming() uses timer, frame and visible to choose between a flight sprite and a burst icon.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HomingMissile extends Bomb {
	/**
	 * 0 is the orb (burst radius 15, damage 6, flies through terrain), 1 is the missile (burst
	 * radius 9, damage 4, stops on blocking cells).
	 */
	byte missileType;

	public HomingMissile(int originX, int originY, byte cannonType,
			byte direction, byte ownerMark, byte shotLevel,
			byte flightPhase) {
		super(originX, originY, cannonType, direction, ownerMark);
		// Even magnitudes, 0 included, give the orb; odd ones give the missile. For example, phase
		// -3 gives 3 % 2 = 1, a missile.
		if (Math.abs(flightPhase) % 2 == 0) {
			this.missileType = 0;
		} else {
			this.missileType = 1;
		}

		// Overwrites what Bomb set, and also covers cannon types other than 10 and 21, for which
		// Bomb sets none of these.
		offset = 6;
		x = originX + 6; // relative graphic origin
		y = originY - 6; // relative graphic origin
		// Flight damage stays 0. In a boss fight a zero-damage touch only sets bossHit.
		damage = 0; // hurt value
		frame = 0; // animation frame
		// With setVelocity(dir, 7, 2), each tick moves 7 pixels straight or 5 on each axis
		// diagonally, so an unblocked straight shot travels 70 pixels.
		timer = 10;
		if (shotLevel == 0) {
			setVelocity(direction, 7, 2);
		} else {
			// Negative phases turn the heading counter-clockwise and positive ones clockwise: 45
			// degrees for magnitude 1 or 2, and 90 for 3 or 4. For example, n (1) with phase -1
			// becomes nw (0), and with phase 4 becomes e (5). Direction 4, or a phase outside
			// ±1..±4, leaves the velocity Bomb set.
			switch (direction) {
			case 0:// nw
				switch (flightPhase) {
				case -4:
				case -3:
					setVelocity(6, 7, 2);
					break;
				case -2:
				case -1:
					setVelocity(3, 7, 2);
					break;
				case 1:
				case 2:
					setVelocity(1, 7, 2);
					break;
				case 3:
				case 4:
					setVelocity(2, 7, 2);
					break;
				}
				break;
			case 1:// n
				switch (flightPhase) {
				case -4:
				case -3:
					setVelocity(3, 7, 2);
					break;
				case -2:
				case -1:
					setVelocity(0, 7, 2);
					break;
				case 1:
				case 2:
					setVelocity(2, 7, 2);
					break;
				case 3:
				case 4:
					setVelocity(5, 7, 2);
					break;
				}
				break;
			case 2:// ne
				switch (flightPhase) {
				case -4:
				case -3:
					setVelocity(0, 7, 2);
					break;
				case -2:
				case -1:
					setVelocity(1, 7, 2);
					break;
				case 1:
				case 2:
					setVelocity(5, 7, 2);
					break;
				case 3:
				case 4:
					setVelocity(8, 7, 2);
					break;
				}
				break;
			case 3:// w
				switch (flightPhase) {
				case -4:
				case -3:
					setVelocity(7, 7, 2);
					break;
				case -2:
				case -1:
					setVelocity(6, 7, 2);
					break;
				case 1:
				case 2:
					setVelocity(0, 7, 2);
					break;
				case 3:
				case 4:
					setVelocity(1, 7, 2);
					break;
				}
				break;
			case 5:// e
				switch (flightPhase) {
				case -4:
				case -3:
					setVelocity(1, 7, 2);
					break;
				case -2:
				case -1:
					setVelocity(2, 7, 2);
					break;
				case 1:
				case 2:
					setVelocity(8, 7, 2);
					break;
				case 3:
				case 4:
					setVelocity(7, 7, 2);
					break;
				}
				break;
			case 6:// sw
				switch (flightPhase) {
				case -4:
				case -3:
					setVelocity(8, 7, 2);
					break;
				case -2:
				case -1:
					setVelocity(7, 7, 2);
					break;
				case 1:
				case 2:
					setVelocity(3, 7, 2);
					break;
				case 3:
				case 4:
					setVelocity(0, 7, 2);
					break;
				}
				break;
			case 7:// s
				switch (flightPhase) {
				case -4:
				case -3:
					setVelocity(5, 7, 2);
					break;
				case -2:
				case -1:
					setVelocity(8, 7, 2);
					break;
				case 1:
				case 2:
					setVelocity(6, 7, 2);
					break;
				case 3:
				case 4:
					setVelocity(3, 7, 2);
					break;
				}
				break;
			case 8:// se
				switch (flightPhase) {
				case -4:
				case -3:
					setVelocity(2, 7, 2);
					break;
				case -2:
				case -1:
					setVelocity(5, 7, 2);
					break;
				case 1:
				case 2:
					setVelocity(7, 7, 2);
					break;
				case 3:
				case 4:
					setVelocity(6, 7, 2);
					break;
				}
				break;
			}
		}
	}

	public void drawHoming(Graphics g, Image image) {
		if (missileType == 0) { // orb type
			if (timer > 0) {
				if (frame < 5) {
					// Frames 0..4 show cells 0..4 and frames 5..9 show cells 4..0, one frame per
					// flight tick.
					BaseGameCanvas.drawClipped(g, image, (frame % 5) * 12, 0,
							12, 12, this.x - BaseGameCanvas.cameraX, 208
									- (this.y - BaseGameCanvas.cameraY));
				} else {
					BaseGameCanvas.drawClipped(g, image,
							((9 - frame) % 5) * 12, 0, 12, 12, this.x
									- BaseGameCanvas.cameraX, 208
									- (this.y - BaseGameCanvas.cameraY));
				}
			} else {
				// Once stopped, the icon step is -timer, which grows by one each update. Variants
				// 0/1 (orb) or 2/3 (missile) mark an open or blocked cell, and a shot stopped by a
				// hit always gets the odd variant.
				if (visible) {
					BaseGameCanvas.drawIcon(g, this.x + offset, this.y - offset,
							-timer, 0);
				} else {
					BaseGameCanvas.drawIcon(g, this.x + offset, this.y - offset,
							-timer, 1);
				}
			}
		} else { // missile type
			if (timer > 0) {
				BaseGameCanvas.drawClipped(g, image, 12, 0, 12, 12, this.x
						- BaseGameCanvas.cameraX, 208
						- (this.y - BaseGameCanvas.cameraY));
			} else {
				if (visible) {
					BaseGameCanvas.drawIcon(g, this.x + offset, this.y - offset,
							-timer, 2);
				} else {
					BaseGameCanvas.drawIcon(g, this.x + offset, this.y - offset,
							-timer, 3);
				}
			}
		}

	}

	public void update() {
		if (timer <= 0) {
			// Runs once, on the first tick at 0, whether the shot hit something or ran out. A
			// hitRadius above 8 keeps checkEnemyHit scanning past the first ghost, so several
			// ghosts can take the burst.
			if (timer == 0) {
				if (missileType == 0) {
					this.damage = 6;
				} else {
					this.damage = 4;
				}
				if (missileType == 0) {
					checkEnemyHit(x, y, 15);
				} else {
					checkEnemyHit(x, y, 9);
				}
			}
			timer--;

			this.damage = 0;
		} else {
			if (missileType == 0) {
				// A hitRadius of 6 returns on the first enemy touched. Flight damage is 0, so this
				// mainly stops the shot, and setting timer to 0 places the burst here on the next
				// update.
				if (checkEnemyHit(x, y, offset)) {
					visible = false;
					timer = 0;
				} else {
					x += deltaX;
					y += deltaY;

					// An open cell (0) shows the shot; an index outside grid is caught and hides
					// it.
					try {
						if (BaseGameCanvas.grid[(x + 6)
						                                                      / 12][(y - 6)
						                                                                                       / 12] == 0) {
							visible = true;
						} else {
							visible = false;
						}
					} catch (Exception e) {
						visible = false;
					}

					timer--;
					frame++;
				}
			} else {
				// checkIfTerrainHit indexes grid with no catch, so the missile's center must stay
				// inside grid.
				if (checkEnemyHit(x, y, offset) || checkIfTerrainHit()) {
					visible = false;
					timer = 0;
				} else {
					x += deltaX;
					y += deltaY;

					try {
						if (BaseGameCanvas.grid[(x + 6)
						                                                      / 12][(y - 6)
						                                                                                       / 12] == 0) {
							visible = true;
						} else {
							visible = false;
						}
					} catch (Exception e) {
						visible = false;
					}
					timer--;
				}
			}
		}
	}
}

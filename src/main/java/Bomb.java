import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The timer drives the life cycle: 8 ticks of flight, then 0, -1 and -2 as explosion stages.
 */
public class Bomb extends Projectile {

		public Bomb(int originX, int originY, byte cannonType, byte direction,
				byte ownerMark) {
			super(cannonType, ownerMark);
			switch (type) {
			case 10:
				x = originX + 6; // relative graphic origin
				y = originY - 6; // relative graphic origin
				damage = 6; // hurt value
				frame = 0; // animation frame
				// offset is still 0 here, so the aim starts from x and y themselves. Setting
				// offset first would move the aim origin by 6 on each axis.
				setVelocityToTarget(6); // aim at the player
				timer = 8;
				offset = 6;
				break;

			case 21:
				x = originX + 6; // relative graphic origin
				y = originY - 6; // relative graphic origin
				damage = 6; // hurt value
				frame = 0; // animation frame
				setVelocity(direction, 6, 1); // fixed direction
				timer = 8;
				offset = 6;
				break;
			}
		}

		public void draw(Graphics g, Image image) {
			// Flight frames ping-pong: 0..3 play forward, then 4..7 show 3..0. Frame 8, once the
			// flight is over, has no picture. Screen y is 208 minus the camera-relative y, so world
			// y grows upward.
			if (frame < 4) {
				BaseGameCanvas.drawClipped(g, image, (frame % 4) * 12, 0, 12,
						12, this.x - BaseGameCanvas.cameraX, 208
								- (this.y - BaseGameCanvas.cameraY));
			} else if (frame < 8) {
				BaseGameCanvas.drawClipped(g, image, ((7 - frame) % 4) * 12,
						0, 12, 12, this.x
								- BaseGameCanvas.cameraX, 208
								- (this.y - BaseGameCanvas.cameraY));
			}

			if (timer <= 0 && timer >= -2) {
				if (visible) {
					BaseGameCanvas.drawIcon(g, this.x + offset, this.y - offset,
							-timer, 0);
				} else {
					BaseGameCanvas.drawIcon(g, this.x + offset, this.y - offset,
							-timer, 1);
				}
			}

		}

		public void update() {
			if (timer <= 0) {
				// The player is tested only at timer -1, so one explosion hurts at most once.
				if (timer == -1)
					checkPlayerHit(this.x, this.y, 10);
				timer--;

			} else {
				this.x += deltaX;
				this.y += deltaY;

				// A non-zero cell, or a center outside the grid (caught below), hides the shot.
				try {
					if (BaseGameCanvas.grid[(this.x + 6)
					                                                      / 12][(this.y - 6)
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
		}
	}

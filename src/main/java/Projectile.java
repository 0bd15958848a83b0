/**
 * Base for shots. The point (x + offset, y - offset) is the one every hit test uses, and the
 * player's center is taken as (CENTER_X + 12, CENTER_Y - 12).
 */
public abstract class Projectile {

	byte damage;
	int x;
	int y;
	byte frame;
	byte timer;
	int deltaX;
	int deltaY;
	byte ownerMark;
	byte type;
	int offset = 0;

	boolean visible = true;

	public Projectile(byte type, byte ownerMark) {
		this.type = type;
		this.ownerMark = ownerMark;
	}

	/**
	 * Directions form a 3x3 grid with 4 in the middle. Direction 4 and unknown values leave the
	 * velocity unchanged. Diagonals reduce each axis by decel, so speed 7 with decel 2 gives (±5,
	 * ±5) against 7 on straight moves.
	 */
	public void setVelocity(int direction, int speed, int decel) {
		switch (direction) {
		case 0:
			this.deltaX = -speed + decel;
			this.deltaY = speed - decel;
			return;
		case 1:
			this.deltaX = 0;
			this.deltaY = speed;
			return;
		case 2:
			this.deltaX = speed - decel;
			this.deltaY = speed - decel;
			return;
		case 3:
			this.deltaX = -speed;
			this.deltaY = 0;
			return;
		case 4:
		default:
			return;
		case 5:
			this.deltaX = speed;
			this.deltaY = 0;
			return;
		case 6:
			this.deltaX = -speed + decel;
			this.deltaY = -speed + decel;
			return;
		case 7:
			this.deltaX = 0;
			this.deltaY = -speed;
			return;
		case 8:
			this.deltaX = speed - decel;
			this.deltaY = -speed + decel;
			return;
		}
	}

	/**
	 * Aims at the player's center. The center must differ from the player's center, or the squared
	 * distance used as a divisor is 0.
	 */
	public void setVelocityToTarget(int speed) {
		int gapX;
		int gapY;
		int scale;
		gapX = Math
				.abs(BaseGameCanvas.CENTER_X + 12
						- (x + offset));
		gapY = Math
				.abs(BaseGameCanvas.CENTER_Y - 12
						- (y - offset));
		scale = speed * speed * 10000
				/ (gapX * gapX + gapY * gapY);

		scale = BaseGameCanvas.isqrt(scale);
		// Each axis is the isqrt result times its gap over 100, and the +50 rounds to nearest: a
		// result of 12 with a 30-pixel gap gives (360 + 50) / 100 = 4.
		deltaX = (scale * gapX + 50) / 100;
		deltaY = (scale * gapY + 50) / 100;

		// Signs are applied after scaling because both gaps were taken as absolute values.
		if (BaseGameCanvas.CENTER_X + 12 <= x
				+ offset)
			deltaX = -deltaX;

		if (BaseGameCanvas.CENTER_Y - 12 <= y
				- offset) {
			deltaY = -deltaY;
		}
	}

	/**
	 * Cells are 12 pixels, and the center must lie inside grid. Values 0 and 1
	 * never block. With ownerMark 120, values 2..119 block. Otherwise any value from 2 up
	 * blocks, except this shot's ownerMark and 120.
	 */
	public boolean checkIfTerrainHit() {
		int projX, projY;
		projX = x + offset;
		projY = y - offset;

		if (ownerMark == 120) {
			if (BaseGameCanvas.grid[projX
					/ 12][projY
					/ 12] >= 2
					&& BaseGameCanvas.grid[projX
							/ 12][projY
							/ 12] < 120)
				return true;
		} else if (BaseGameCanvas.grid[projX
				/ 12][projY
				/ 12] >= 2
				&& BaseGameCanvas.grid[projX
						/ 12][projY
						/ 12] != ownerMark
				&& BaseGameCanvas.grid[projX
						/ 12][projY
						/ 12] != 120) {
			return true;
		}

		return false;
	}

	/**
	 * originX and originY take the place of x and y as the test point.
	 */
	public boolean checkEnemyHit(int originX, int originY, int hitRadius) {
		int projX, projY;
		projX = originX + offset;
		projY = originY - offset;

		boolean enemyHit = false;

		for (int enemies = 0; enemies < BaseGameCanvas.entities
				.size(); enemies++) {
			Actor enemy = (Ghost) BaseGameCanvas.entities.elementAt(enemies);
			// The 60-pixel box is only a prefilter, so any reach (radius + hitRadius - 2)
			// beyond it is cut off.
			if (Math.abs(enemy.posY - 12 - projY) < 60
					&& Math.abs(enemy.posX + 12
							- projX) < 60
					&& !enemy.dead) {
				int dx = Math.abs(enemy.posX + 12
						- projX);
				int dy = Math.abs(enemy.posY - 12
						- projY);
				if (dx * dx + dy * dy < (enemy.radius + hitRadius - 2)
						* (enemy.radius + hitRadius - 2)) {
					// Contact still counts as a hit when damage does not exceed armor.
					if (this.damage > enemy.armor && !enemy.damaged) {
						enemy.takeDamage(this.damage);
					}

					// A radius of 8 or less stops at the first enemy touched. Larger radii act as
					// blasts and reach every enemy in range.
					if (hitRadius <= 8) {
						return true;
					} else {
						enemyHit = true;
					}
				}
			}
		}

		if (BaseGameCanvas.bossFight) {
			for (int objects = 0; objects < BaseGameCanvas.spriteList
					.size(); objects++) {
				Actor obj = (Spawner) BaseGameCanvas.spriteList
						.elementAt(objects);
				int dx = Math.abs(obj.posX + obj.radius - projX);
				int dy = Math.abs(obj.posY - obj.radius - projY);
				if (dx * dx + dy * dy < (obj.radius + hitRadius - 2)
						* (obj.radius + hitRadius - 2)
						&& BaseGameCanvas.bossHealth > 0) {
					// The first spawner touched ends the scan with true. Damage is taken from the
					// shared bossHealth pool; at 0 the pool is clamped and the stage is cleared. Only
					// type 74 also takes the hit itself.
					if (!obj.dead) {
						if (this.damage == 0) {
							Spawner.bossHit = true;
							return true;
						} else if (obj.armor < this.damage) {
							Spawner.bossHit = true;
							BaseGameCanvas.bossHealth -= this.damage;
							if (obj.type == 74) {
								obj.takeDamage(this.damage);
							}
							if (BaseGameCanvas.bossHealth <= 0) {
								BaseGameCanvas.bossHealth = 0;
								BaseGameCanvas.stageCleared = true;
							}
						}
						return true;
					}
				}
			}
			return enemyHit;
		}

		return enemyHit;
	}

	public boolean checkPlayerHit(int x, int y, int hitRadius) {
		int projX, projY;
		projX = x + offset;
		projY = y - offset;

		int dx = Math
				.abs(BaseGameCanvas.CENTER_X + 12
						- projX);
		int dy = Math
				.abs(BaseGameCanvas.CENTER_Y - 12
						- projY);
		// The 36-pixel box means a hitRadius above 24 reaches no further.
		if (dx < 36
				&& dy < 36
				&& !BaseGameCanvas.player.dead) {

			if (dx
					* dx
					+ dy
					* dy < (12 + hitRadius)
							* (12 + hitRadius)) {

				// Damage is skipped while invincibleTimer is non-zero, but true is still returned.
				if (BaseGameCanvas.invincibleTimer == 0)
					BaseGameCanvas.player.takeDamage(this.damage);

				return true;
			}
		}
		return false;
	}

}

/*
 * Models one side's combatant in a level: a queue of bullets, life drawn as hearts, and a shot
 * counter fed by power gains. Gaining power builds shotProgress, and every 5 points fires a bullet
 * from the side's spawn point in the owner snake's facing direction. Only the head of the queue,
 * currentBullet, takes part in hits. checkHit compares two fighters' head bullets, and strike
 * removes the head once it reaches the opposite side's x, costing the target one life. Life
 * changes, round ends and shots are all reported to the LevelScreen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Fighter {

	public Snake owner; // 绑在这个Fighter上一条Snake
	private int shotProgress; // 子弹累积量
	public int power;
	private int x, y, maxLife = 5; // 生命
	private int life; // 生命
	private Image weaponImage; // 武器

	private Vector bullets = new Vector(); // 战士所发射子弹的列表
	private Bullet currentBullet; // 当前子力
	public boolean frozen; // 凝固于原地
	/**
	 * Spawn points for the left and right sides; each side's hitX is the other side's x.
	 */
	private static int[][] positions = { { 60, 10 }, { 180, 10 } };
	private int action; // 战士状态
	private int spawnX, spawnY, hitX;
	private static Image numberImage = GraphicsUtil.loadImage("/res/number1.png");
	private boolean onLeft; // 战士位于战场左侧、位于战场右侧
	private LevelScreen battle; // 指向关卡中
	/**
	 * Set by loadBloodImage, which must run before drawLife because drawHearts reads this image's
	 * size.
	 */
	private static Image bloodImage = null;

	public Fighter(LevelScreen battle, Snake owner, boolean left) {
		this.owner = owner;
		this.onLeft = left;
		this.battle = battle;
		// A null owner is accepted here, but fire and gainPower read owner and need it set.
		if (owner != null)
			owner.fighter = this;

		y = 0;
		if (left) {
			x = -15;
			weaponImage = GraphicsUtil.loadImage("/res/wuqi1.png");
			spawnX = positions[0][0];
			spawnY = positions[0][1];
			hitX = positions[1][0];
		} else {
			weaponImage = GraphicsUtil.loadImage("/res/wuqi2.png");
			x = 204;
			spawnX = positions[1][0];
			spawnY = positions[1][1];
			hitX = positions[0][0];
		}

		life = this.maxLife;
	}

	public final void reset() {
		life = this.maxLife;
		currentBullet = null;
		bullets.removeAllElements();
		shotProgress = 0;
	}

	/**
	 * delta is added, so a negative value damages and a positive one heals. Life is held within 0
	 * to maxLife, and at 0 the other side is declared winner before the life change is reported.
	 */
	public final void changeLife(int delta) {
		this.life += delta;

		if (this.life > this.maxLife)
			this.life = this.maxLife;

		if (this.life <= 0) {
			this.life = 0;
			this.battle.onRoundOver(!this.onLeft);
		}
		this.battle.onLifeChanged(this.onLeft);
	}

	private final void fire() {
		Bullet bullet = new Bullet(weaponImage, 0, 0);
		bullet.setPosition(spawnX, spawnY);
		bullet.setVelocity(this.owner.facingRight ? 4 : -4, 0);
		bullets.addElement(bullet);
		// A new bullet becomes currentBullet only when the queue was empty; otherwise it waits
		// behind the head.
		if (bullets.size() == 1) {
			currentBullet = (Bullet) bullets.elementAt(0);
		}

		this.battle.onShotFired(onLeft);
	}

	/**
	 * Progress carries over in units of 5. For example, progress 3 plus 9 makes 12, which fires
	 * and leaves 7, and the recursive call with 0 fires again and leaves 2.
	 */
	private final void addShot(int sum) {
		shotProgress += sum;

		if (shotProgress >= 5) {
			shotProgress -= 5;
			fire();
			if (shotProgress >= 5)
				addShot(0);
		}
	}

	public final void gainPower(int amount) {
		// Status 4 doubles the gain, so 3 becomes 6, and the doubled amount counts toward both
		// power and shots.
		if (this.owner.status == 4)
			amount *= 2;

		this.power += amount;

		addShot(amount);
	}

	/**
	 * Drops the head bullet and promotes the next one, leaving currentBullet null when the queue
	 * is empty.
	 */
	public final void popBullet() {
		if (bullets.size() > 0)
			bullets.removeElementAt(0);
		currentBullet = null;
		if (bullets.size() > 0)
			currentBullet = (Bullet) bullets.elementAt(0);
	}

	/**
	 * Both fighters need a head bullet, and only the two heads are compared.
	 */
	public static final boolean checkHit(Fighter t1, Fighter t2) {
		if (t1 == null || t2 == null)
			return false;
		if (t1.currentBullet == null || t2.currentBullet == null)
			return false;

		return t1.currentBullet.hits(t2.currentBullet);
	}

	/**
	 * A hit pops the shooter's head bullet, so the next queued bullet becomes current for later
	 * checks.
	 */
	public static final boolean strike(Fighter shooter, Fighter target) {
		if (shooter == null || shooter.currentBullet == null)
			return false;

		// The test is exact equality, so the bullet's steps must land exactly on hitX. target must be
		// non-null.
		if (shooter.currentBullet.x == shooter.hitX) {
			target.changeLife(-1);
			shooter.popBullet();
			return true;
		}

		return false;
	}

	public final void setAction(int state) {
		this.action = state;
		switch (this.action) {
		case 0:
			break;
		case 2:
			// Needs a non-null currentBullet.
			currentBullet.explode();
			break;
		case 4:
			break;
		case 1:
		case 3:
		default:
		}
	}

	public static final void loadBloodImage() {
		if (bloodImage == null)
			bloodImage = GraphicsUtil.loadImage("/res/blood.png");
	}

	public final void drawLife(Graphics g) {
		// Hearts are anchored 90 px right of x on the left side and 10 px left of x on the right,
		// so x of -15 gives 75 and x of 204 gives 194.
		drawHearts(g, x + 10 + (this.onLeft ? 80 : -20), y + 10);
	}

	public final void drawBullets(Graphics g) {
		for (int i = 0; i < bullets.size(); i += 1) {
			((Bullet) bullets.elementAt(i)).paint(g, 0, 0);
		}
	}

	public final void updateBullets() {
		// A frozen fighter's bullets stay where they are.
		if (frozen)
			return;
		for (int i = 0; i < bullets.size(); i += 1)
			((Bullet) bullets.elementAt(i)).move();
	}

	public final boolean isWeak() {
		return this.life <= 2;
	}

	/**
	 * The blood image holds two stacked frames. Lost hearts use frame 1 and remaining hearts frame
	 * 0. Indices 0 to 2 sit on the top row, and 3 and 4 on a row 15 px lower, laid out right to
	 * left.
	 */
	private final void drawHearts(Graphics g, int sx, int sy) {
		int space = 0;
		int width = bloodImage.getWidth();
		int height = bloodImage.getHeight() >> 1;

		// Lost hearts take the lowest indices; with life 3, indices 0 and 1 are drawn as lost.
		for (int i = 0; i < (this.maxLife - this.life); i++) {
			if (i < 3)
				GraphicsUtil.drawFrame(g, bloodImage, sx + (width + space) * i - bloodImage.getWidth() * 3 + 10, sy, width,
						height, 1, 0);
			else {
				GraphicsUtil.drawFrame(g, bloodImage, sx + (width + space) * (5 - i) - bloodImage.getWidth() * 2 - 7, sy + 15,
						width, height, 1, 0);
			}
		}
		for (int i = (this.maxLife - this.life); i < this.maxLife; i++) {
			if (i < this.maxLife - 2) {
				GraphicsUtil.drawFrame(g, bloodImage, sx + (width + space) * i - bloodImage.getWidth() * 3 + 10, sy, width,
						height, 0, 0);
			} else {
				GraphicsUtil.drawFrame(g, bloodImage, sx + (width + space) * (this.maxLife - i) - bloodImage.getWidth() * 2 - 7,
						sy + 15, width, height, 0, 0);
			}
		}
	}

	public final void drawShotProgress(Graphics g, int sx, int sy) {
		GraphicsUtil.drawNumber(g, numberImage, shotProgress, sx, sy, 10);
	}

	public final void dispose() {
		weaponImage = null;
		currentBullet = null;
		bullets.removeAllElements();
		// After this the fighter can no longer reset or fire, because its bullet Vector is gone.
		bullets = null;
	}
}

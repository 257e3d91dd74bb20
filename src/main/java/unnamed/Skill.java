/*
 * Holds a snake's skill: templates are loaded once from /res/skill.txt, and fromTemplate copies
 * one for a given owner and use count. A bound key or trigger runs useSkill, which checks uses or
 * cooldown and then applies each effect row to the snake or the level screen. paintCooldown draws
 * the icon as two side-by-side frames of halfWidth each, plus the bound key's frame from a shared
 * key image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Skill extends Event implements Clickable
{
	/**
	 * Milliseconds between uses, applied only when usesLeft is -1.
	 */
	private long cooldownMs;
	private long lastUseTime;
	private int keyCode;
	/**
	 * -1 means unlimited uses limited by cooldownMs; any other value counts down per use.
	 */
	public int usesLeft;
	private int frame;
	public int level;
	private int height;
	private int halfWidth;
	private static Image keyIcon;
	private Snake owner;
	private static Skill[] templates;

	public Skill(final int id, final String name, final String description, Image icon, int[][] effects, long cooldown, int level)
	{
		this.id = id;
		usesLeft = 1;
		this.name = name;
		this.description = description;
		this.effects = effects;
		cooldownMs = cooldown;
		this.icon = icon;
		this.level = level;
	}
	
	/**
	 * Returns null if templates are not loaded or the id is unknown. The copy gets the given use
	 * count and owner, and its frame size is measured from the icon.
	 */
	public static final Skill fromTemplate(int id, int uses, Snake owner)
	{
		if(templates == null) return null;
		for(int i = 0; i < templates.length; i++)
		{
			if(templates[i] == null || templates[i].id != id) continue;
			final Skill skill = new Skill(id, templates[i].name, templates[i].description, templates[i].icon, templates[i].effects, templates[i].cooldownMs, templates[i].level);
			skill.usesLeft = uses;
			skill.setOwner(owner);
			skill.height = skill.icon.getHeight();
			skill.halfWidth = skill.icon.getWidth() >> 1;
			return skill;
		}
		return null;
	}
	
	/**
	 * Returns false without effect for a dead or disabled snake, while cooldown is still running,
	 * or when no uses are left. Player snakes spend no uses while GameCanvas.freeSkills is set;
	 * computer snakes always spend one.
	 */
	private static final boolean useSkill(Snake snake, Skill skill, LevelScreen levelScreen)
	{
		System.out.println(new StringBuffer().append("snakeUseSkill").append(snake.id).toString());
		if(!snake.isAlive()) return false;
		if(snake.isDisabled()) return false;
		
		if(skill.usesLeft == -1)
		{
			if(skill.lastUseTime != 0L && Clock.now() - skill.lastUseTime < skill.cooldownMs)
				return false;
			skill.lastUseTime = Clock.now();
		} else if(!snake.isComputer) {
			if(!GameCanvas.freeSkills)
			{	
				if(skill.usesLeft <= 0) return false;
				skill.usesLeft--;
			}
		}
		else 
		{
			if(skill.usesLeft <= 0) return false;
			skill.usesLeft--;
		}
		System.out.println(new StringBuffer().append("snakeUseSkill").append(skill.name).append(snake.isComputer).append(skill.usesLeft).toString());
		if(skill.effects != null)
		{
			for(int l = 0; l < skill.effects.length; l++)
			{
				int[] effect = skill.effects[l];
				// effect[0] selects the kind and the following entries are its arguments; those
				// multiplied by 1000 are given in seconds.
				switch(effect[0])
				{
					case 0:
						snake.setStatus(7, 500L);
						snake.changeLength(-effect[1]);
						break;
					case 1:
						snake.setStatus(7, 2000L);
						snake.counter.add(effect[1]);
						break;
					case 2:
						snake.setStatus(7, 2000L);
						if(snake.isComputer)
						{
							if(levelScreen.enemyUnits != null)
								levelScreen.enemyUnits.delay(effect[1]*1000);
						} else
						{
							if(levelScreen.playerUnits != null)
								levelScreen.playerUnits.delay(effect[1]*1000);
						}
						break;
					case 3:
						snake.applyEffect(effect[1], effect[2]*1000);
						break;
					case 4:
						snake.setStatus(7, 2000L);
						levelScreen.placedBlocks.removeAllElements();
						break;
					case 5:
						snake.speedUp(effect[1]*1000);
						break;
					case 6:
						snake.freezeOtherBullets(effect[1]*1000);
						break;
				}
			}

		}
		return true;
	}

	public final void paintCooldown(Graphics g, Image digits)
	{
		// A disabled owner gets frame 1 and no counter.
		if(owner.isDisabled())
		{
			GraphicsUtil.drawFrame(g, icon, x, y, halfWidth, height, 1, 1);
			return;
		}
		if(cooldownMs == 0L)
		{
			// Frame 1 once uses run out; the counter shows 0 rather than -1 for unlimited skills.
			GraphicsUtil.drawFrame(g, icon, x, y, halfWidth, height, usesLeft <= 0 ? 1 : 0, 1);
			GraphicsUtil.drawNumber(g, digits, usesLeft >= 0 ? usesLeft : 0, (x + halfWidth) - 15, (y + height) - digits.getHeight(), 11);
		} else
		{
			int l;
			if(lastUseTime == 0L)
			{
				l = height;
			} else
			{
				// Fraction of the cooldown already passed, scaled to the icon height. With height
				// 40, a 10000 ms cooldown and 2500 ms elapsed, l is 10, so the lower 30 px still
				// show the second frame.
				l = (int)(((Clock.now() - lastUseTime) * (long)height) / cooldownMs);
				if(l > height)
					l = height;
			}
			GraphicsUtil.drawFrame(g, icon, x, y, halfWidth, height, 0, 1);
			g.setClip(x, y + l, halfWidth, height - l);
			// Drawing at x - halfWidth puts the image's right half into the clipped column.
			g.drawImage(icon, x - halfWidth, y, 0);
			g.setClip(0, 0, 240, 320);
		}
		GraphicsUtil.drawFrame(g, keyIcon, x + halfWidth - 10, y, keyIcon.getWidth() / 5, keyIcon.getHeight(), frame, 1);
	}

	/**
	 * Each numbered entry holds id, name, description, image name, effects, cooldown in seconds
	 * and level. Effects are "null" or groups split by "&" whose numbers are split by "|", so
	 * "3|5&5|2" gives {{3,5},{5,2}}. A count of 0 or less leaves templates null.
	 */
	public static final void loadTemplates()
	{
		if(templates != null)
			return;
		PropertyFile pf = PropertyFile.load("/res/skill.txt");
		int len = pf.getInt("count");
		if(len <= 0)
			return;
		templates = new Skill[len];
		for(int i = 0; i < len; i++)
		{
			String[] tokens = pf.getStrings((new StringBuffer()).append("").append(i).toString());
			int id = Integer.parseInt(tokens[0]);
			String name = tokens[1];
			String description = tokens[2];
			String imgPath = (new StringBuffer()).append("/res/").append(tokens[3]).append(".png").toString();
			String effectsStr = tokens[4];
			int effects[][] = null;
			if(!effectsStr.equals("null"))
			{
				String effectGroups[] = GraphicsUtil.split(effectsStr, "&");
				effects = new int[effectGroups.length][];
				for(int j = 0; j < effectGroups.length; j++)
					effects[j] = GraphicsUtil.splitInts(effectGroups[j], "|");
			}
			long cooldown = Integer.parseInt(tokens[5]) * 1000;
			int level = Integer.parseInt(tokens[6]);
			templates[i] = new Skill(id, name, description, GraphicsUtil.loadImage(imgPath), effects, cooldown, level);
		}
	}
	
	public final int getX()
	{
		return x;
	}

	/**
	 * The clickable area reaches 5 px above and below the icon, one frame wide.
	 */
	public final int getY()
	{
		return y - 5;
	}

	public final int getWidth()
	{
		return halfWidth;
	}

	public final int getHeight()
	{
		return height + 10;
	}
	
	/**
	 * Returns true whenever the key matches, even if useSkill refuses; key 19 is ignored while
	 * GameCanvas.skillKeyLocked is set.
	 */
	public final boolean useIfKey(int key)
	{
		if(keyCode == key)
		{
			if(keyCode == 19 && GameCanvas.skillKeyLocked)
				return false;
			trigger();
			return true;
		} else
		{
			return false;
		}
	}

	public final boolean trigger()
	{
		return useSkill(owner, this, owner.levelScreen);
	}

	/**
	 * frame becomes the key's position in LevelScreen.skillKeys and picks which fifth of keyIcon
	 * is drawn; an unknown key leaves frame unchanged.
	 */
	public final void bindKey(int key)
	{
		keyCode = key;
		for(int i = 0; i < LevelScreen.skillKeys.length; i++)
			if(LevelScreen.skillKeys[i] == key)
			{
				frame = i;
				return;
			}

	}

	public final void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public final void setOwner(Snake owner)
	{
		this.owner = null;
		this.owner = owner;
		System.gc();
	}

	static 
	{
		keyIcon = GraphicsUtil.loadImage("/res/key.png");
		templates = null;
	}
	
}

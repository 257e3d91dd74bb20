package unnamed;

/**
 * The game's texts.
 */
public final class TextTable {
	/** Tips, one of which the loading screen shows at random. */
	public static String[] tips = {
		"方向键控制蛇的前进方向，不能直接回头。",
		"吃到道具可以变长、得分，并积累能量。",
		"每积累5点能量，战士就会发射一发子弹。",
		"按 2、4、OK、8、0 键使用棋盘下方的技能。",
	};
	/** Settings rows: sound on/off, then the three vibrate modes. */
	public static String[][] texts = {
		{ "音效：开", "音效：关" },
		{ "震动：关", "震动：弱", "震动：开" },
	};
	/** Asked before a new game overwrites the saved level. */
	public static String[] dialogText = {
		"开始新游戏将覆盖原有进度，是否继续？",
	};
	public static String alreadyBought = "您已经购买过了";
	public static String debugText = "DEBUG";
	public static String exitConfirm = "是否退出到主菜单？";
	public static String heroLocked = "该角色尚未开通";
	public static String[] levelLocked = { "该关卡尚未开启" };
	/** The in-level sound row, on and off. */
	public static String[][] toggleLabels = { { "声音：开", "声音：关" } };
	/** The text pages of the help (mode 1) and about (mode 0) panels. */
	public static String[] aboutText = {
		"蛇蛇大作战",
		"一款贪吃蛇对战游戏。",
		"版本 1.0",
	};
	public static String[] helpText = {
		"方向键：控制蛇的方向。",
		"吃到道具后蛇变长并得分，同时为战士积累能量，每5点发射一发子弹。",
		"子弹飞到对方阵地，对方失去一颗心，心全部失去则本局结束。",
		"2、4、OK、8、0 键或点击图标使用技能。",
		"技能图标下的数字是剩余次数，用完或冷却中的技能显示为灰色。",
		"棋盘上的道具会不断出现在空格上，电脑控制的蛇也会抢道具、放技能。",
		"左软键：游戏菜单，可以继续、重新开始、开关声音、查看帮助、进入商店或退出。",
		"每关结束后显示长度、积分、奖励和总分，胜利后进入下一关。",
	};
}

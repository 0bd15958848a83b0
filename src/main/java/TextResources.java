// 文本常量和菜单文本
public class TextResources {
	
	/**
	 * Indexes into TEXTS for the seven main-menu labels, from new game through exit, in menu
	 * order.
	 */
	public static final short[] MENU_ITEMS = { 0, 1, 2, 3, 4, 5, 6};

	/**
	 * Picks the about label, while ID_7 picks the version and contact text.
	 */
	public static final short	ID_5		   	 = 5;
	
	public static final short ID_7			 = 7;
	
	/**
	 * Kept descending. Position k here pairs with position k of HELP_TEXTS, which is always 4
	 * further on.
	 */
	public static final short[] HELP_TITLES 		 = { 10, 9, 8};
	
	/**
	 * Entries 14, 13 and 12 are the controls, rules and story texts, matching titles 10, 9 and 8.
	 */
	public static final short[] HELP_TEXTS 	 = { 14, 13, 12};
	
	public static final short[] IDS_17_28	 	 = { 17, 28};
	
	/**
	 * ID_4A and ID_4B both pick the help label. ID_16 to ID_23 pick back, volume, please wait,
	 * press any key, continue, OK, on and off.
	 */
	public static final short ID_4A 			 = 4;
	
	public static final short ID_16 		 	 = 16;
	
	public static final short ID_19 		 	 = 19;
	
	public static final short ID_20 		 	 = 20;
	
	public static final short ID_17B 		 	 = 17;
	
	public static final short ID_18 		 	 = 18;
	
	public static final short ID_4B				 = 4;
	
	public static final short ID_21 	 		 = 21;
	
	public static final short ID_22				 = 22;
	
	public static final short ID_23     		 = 23;
	
	/**
	 * ID_24 to ID_30 pick the story dialogue lines, and ID_31 picks the closing narration.
	 */
	public static final short ID_24				 = 24;
	
	public static final short ID_25				 = 25;
	
	public static final short ID_26				 = 26;
	
	public static final short ID_27				 = 27;
	
	public static final short ID_28				 = 28;
	
	public static final short ID_29				 = 29;
	
	public static final short ID_30				 = 30;
	
	public static final short ID_31				 = 31;
	
	
	
	/**
	 * Holds 37 entries. The ids here reach 31, and entries 32 to 36 are empty.
	 */
	private static final String[] TEXTS = 
	{
		"新游戏",
		"继续游戏",
		"故事简介",
		"游戏设置",
		"帮助说明",
		"关于",
		"退出游戏",
		"版本:1.0.0\n语言:简体中文\n详情:\nhttp://www.studio.example\n客服信息：\n发送邮件至\ncs@studio.example\n或致电\n000-00000000",
		"游戏简介",
		"游戏规则",
		"操作说明",
		"客服信息",
		"瓦伦是一个贫苦出身的奴隶，是玛雅人的后裔。他的祖先世世代代生活在这片土地上的。他们应是这片土地的主人，但是随着欧洲探险家的到来，他们的生活被改变了。由于欧洲文明的强大，资本扩张的贪婪和对当地原驻民的残酷剥削。不满残酷压榨的瓦伦发动了起义，写下了加勒比海的传奇故事。 ",
		"在游戏中你要消灭所有敌人，营救被俘虏人员。\n1.攻击敌船，敌船爆炸后，可有机会得到不同的被营救人员。营救黄色头巾的造船手会使船的生命值增长，营救红色头巾的火炮手会使火力增强。\n2.营救更多的俘虏人员，你将有机会增加你的生命数。每救十个俘虏人员，并安全的把他们送进救人小岛后，你的生命数会加一个。\n3.在游戏中有的障碍物是可炸毁的，如：礁石。您可要留意喽，有可能礁石后面有宝物的。",
		"方向键左(4键)：左移\n方向键右(6键)：右移\n方向键上(2键)：上移\n方向键下(8键)：下移\n9键：开炮\n3键：连续开炮\n左软键：回到主菜单\n右软键：暂停",
		"客服信息内容",
		"返回",
		"音量",
		"请稍候...",
		"按任意键返回",
		"继续",
		"确定",
		"开",
		"关",
		"今天搬运的是贵重货物，你们都给我小心点。     ",
		"父亲小心！！！ … … 咣！！！   ",
		"唉呦！我的腿呀！     ",
		"竟敢把我的货物都摔坏了！你这没用的老家伙。     ",
		"啊！~~~~~~   ",
		"父亲，我跟你们拼了。     ",
		"把他给我抓起来。     ",
		"夜晚，瓦伦的朋友们救出了瓦伦，并要求他成为逃亡队伍的头领，港口停泊着军舰已经被苦工们占领，瓦伦登上军舰，这时总督带领人马杀到，瓦伦命令军舰开火。在战斗中，瓦伦驶离港口，开始了他的传奇之旅。            ",
		
		"",
		"",
		"",
		"",
		""
		
	};
	
	/**
	 * There is no range check: an index below 0 or above 36 throws ArrayIndexOutOfBoundsException.
	 */
	public static final String getText(int i) 
	{
		return TEXTS[i];
	}
	
	/**
	 * Builds a new array, so callers can change it without touching TEXTS. A null input gives
	 * null, and repeated ids repeat the string. For example, getTexts(HELP_TITLES) gives entries
	 * 10, 9 and 8.
	 */
	public static final String[] getTexts(short[] ids) 
	{
		if (ids == null) 
		{
			return null;
		}
		String[] result = new String[ids.length];
		for (int i = 0; i < ids.length; i++) 
		{
			result[i] = TEXTS[ids[i]];
		}
		return result;
	}

}

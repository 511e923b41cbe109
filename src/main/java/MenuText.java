//菜单文本
public final class MenuText {
	/**
	 * Empty and package-private; the arrays are static. mainMenuItems follows MenuScreen's cases 0
	 * to 6, and paint rewrites entry 1.
	 */
	MenuText() {
	}

	//游戏菜单状态项
	static final String[] pauseMenuItems = { "返回游戏", "操作说明", "游戏设置",
			"返回主菜单" };
	//主菜单的状态项
	static final String[] mainMenuItems = { "开始游戏", "继续游戏", "帮助信息",
			"关于信息", "游戏设置", "更多游戏", "退出游戏" };
}

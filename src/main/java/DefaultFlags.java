//存放游戏默认的状态标志
public final class DefaultFlags {
	/**
	 * Public, static and not final, so any code may replace or change these values.
	 */
	public static int[] defaultFlags = {
			0,
			0,
			1 };
}

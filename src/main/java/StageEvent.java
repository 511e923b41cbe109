//关卡事件：1 表示本关的动画还未播放
public final class StageEvent {
	int initialValue = 1;
	int value = 1;

	/**
	 * endChapter and startLevel pass initialValue, rearming the stage's cartoon.
	 */
	public final void reset(int v) {
		value = v;
	}
}

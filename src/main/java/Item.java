//道具与数量
public final class Item {
	int id = 0;
	int count = 0;

	public Item(int id, int count) {
		this.id = id;
		this.count = count;
	}
}

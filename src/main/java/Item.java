//道具与数量
public final class Item {
	int id = 0;
	int count = 0;

	/**
	 * Starts at one; addItem raises count for each repeat of the id.
	 */
	public Item(int id) {
		this.id = id;
		count = 1;
	}
}

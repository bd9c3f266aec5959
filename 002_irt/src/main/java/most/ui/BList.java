package most.ui;

import java.util.Vector;

/**
 * A choice among texts. Entering it puts the cursor on the selected text; choosing a text selects
 * it and tells the listeners, with the list as the item.
 */
public class BList extends MenuNode {
	private final Vector<String> items = new Vector<String>();
	private int selection;

	public BList(String label, String description) {
		super(label, description);
	}

	public BList(String label, String description, String[] items) {
		this(label, description);
		for (int i = 0; i < items.length; i++) add(items[i]);
	}

	public void add(String item) {
		items.add(item);
	}

	public int getSelectionIndex() {
		return selection;
	}

	public void setSelectionIndex(int index) {
		selection = index;
		current = index;
	}

	public void replaceItem(String item, int index) {
		items.set(index, item);
	}

	/**
	 * null if the list is empty.
	 */
	public String getSelectedItem() {
		return selection < items.size() ? items.get(selection) : null;
	}

	/**
	 * The description and the selected text.
	 */
	String text() {
		return items.isEmpty() ? super.text() : super.text() + ", " + getSelectedItem();
	}

	int size() {
		return items.size();
	}

	String textOf(int index) {
		return items.get(index);
	}

	void choose(int index) {
		setSelectionIndex(index);
		fireSelected();
	}
}

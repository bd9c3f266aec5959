package most.ui;

import java.util.Vector;

/**
 * A node of a frame's menu. The label names it for the code, the description (after the name, if
 * it has one) is what is spoken when the cursor is on it.
 */
public class MenuNode {
	String label, name, description, audioFile;
	/**
	 * The child the cursor is on inside this node; kept, so the cursor comes back to it.
	 */
	int current;
	private MenuNode parent;
	private final Vector<MenuNode> children = new Vector<MenuNode>();
	private final Vector<MenuListener> listeners = new Vector<MenuListener>();

	public MenuNode(String label, String description) {
		this.label = label;
		this.description = description;
	}

	public String getLabel() {
		return label;
	}

	public MenuNode getParent() {
		return parent;
	}

	public void setParent(MenuNode parent) {
		this.parent = parent;
	}

	public void addNode(MenuNode node) {
		node.setParent(this);
		children.add(node);
	}

	public int getChildCount() {
		return children.size();
	}

	public MenuNode getChild(int index) {
		return children.get(index);
	}

	public void addMenuListener(MenuListener listener) {
		listeners.add(listener);
	}

	/**
	 * What is spoken for this node.
	 */
	String text() {
		return name == null || name.length() == 0 ? description : name + ", " + description;
	}

	/**
	 * The number of places the cursor can take inside this node.
	 */
	int size() {
		return getChildCount();
	}

	/**
	 * What is spoken for the place index inside this node.
	 */
	String textOf(int index) {
		return getChild(index).text();
	}

	/**
	 * Called when the child at index is chosen, before its listeners.
	 */
	void childChosen(int index) {
	}

	void fireSelected() {
		for (int i = 0; i < listeners.size(); i++) listeners.get(i).itemSelected(this);
	}
}

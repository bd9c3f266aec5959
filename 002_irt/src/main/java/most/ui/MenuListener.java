package most.ui;

public interface MenuListener {
	/**
	 * @param item the menu node that was chosen
	 */
	void itemSelected(Object item);
}

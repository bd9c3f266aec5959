package most.ui;

/**
 * A choice between two texts: index 0 is false, 1 is true.
 */
public class BCheckBox extends BList {
	public BCheckBox(String label, String description, String[] options) {
		this(label, description, options, false);
	}

	public BCheckBox(String label, String description, String[] options, boolean state) {
		super(label, description, options);
		setState(state);
	}

	public boolean getState() {
		return getSelectionIndex() == 1;
	}

	public void setState(boolean state) {
		setSelectionIndex(state ? 1 : 0);
	}
}

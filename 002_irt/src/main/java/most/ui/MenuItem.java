package most.ui;

public class MenuItem extends MenuNode {
	public MenuItem(String label, String description) {
		super(label, description);
	}

	/**
	 * @param name spoken before the description
	 * @param audioFile played instead of speaking the item, where the player has it
	 */
	public MenuItem(String label, String name, String description, String audioFile) {
		super(label, description);
		this.name = name;
		this.audioFile = audioFile;
	}
}

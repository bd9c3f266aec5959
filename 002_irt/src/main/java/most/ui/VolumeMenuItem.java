package most.ui;

import most.pda.sound.PDASoundManager;

/**
 * The volume menu: its children are the levels 1, 2, ... in order. Choosing one sets the volume
 * and the cursor starts on it the next time.
 */
public class VolumeMenuItem extends MenuItem {
	public VolumeMenuItem(String label, String description) {
		super(label, description);
	}

	public void setCurrentChild(MenuNode child) {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChild(i) == child) current = i;
		}
	}

	void childChosen(int index) {
		current = index;
		PDASoundManager.getInstance().setVolume(index + 1);
	}
}

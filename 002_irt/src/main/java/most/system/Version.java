package most.system;

public class Version {
	/**
	 * The version the about text speaks.
	 */
	public static String getVersionString() {
		return "1.0";
	}
}

package jgrid.core.entry;

import java.awt.Image;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import net.jini.lookup.entry.ServiceType;

/**
 * A service type whose name, description and icons come from a resource bundle of the service,
 * loaded in the client's locale with the service's class loader. Keys: "name", "desc" and
 * "icon.<kind>" (an Image; kind as in ServiceType.getIcon, e.g. 2 for 32x32 colour).
 */
public class CustomServiceType extends ServiceType {

	private static final long serialVersionUID = 1L;

	/**
	 * The base name of the bundle, e.g. "hu.lanlerex.irt.jgrid.compute.ComputeResources".
	 */
	public String bundleName;


	public CustomServiceType() {
	}


	public CustomServiceType(String bundleName) {

		this.bundleName = bundleName;
	}


	/**
	 * @return The icon of that kind, or null if the bundle has none.
	 */
	public Image getCustomIcon(int kind, Locale locale, ClassLoader loader) {

		return (Image) get("icon." + kind, locale, loader);
	}


	public String getCustomDisplayName(Locale locale, ClassLoader loader) {

		return (String) get("name", locale, loader);
	}


	public String getCustomShortDescription(Locale locale, ClassLoader loader) {

		return (String) get("desc", locale, loader);
	}


	private Object get(String key, Locale locale, ClassLoader loader) {

		try {
			return ResourceBundle.getBundle(bundleName, locale, loader).getObject(key);
		}
		catch (MissingResourceException e) {
			return null;
		}
	}
}

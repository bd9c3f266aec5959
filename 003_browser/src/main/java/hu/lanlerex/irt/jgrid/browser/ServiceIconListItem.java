package hu.lanlerex.irt.jgrid.browser;

import java.awt.Image;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import jgrid.core.entry.CustomServiceType;

import net.jini.core.lookup.ServiceItem;
import net.jini.lookup.entry.Name;
import net.jini.lookup.entry.ServiceType;

/**
 * List item showing a service's icon and name.
 */
class ServiceIconListItem extends JLabel implements ServiceNodeObject{

  // Service Item's pointer.
  private ServiceItem serviceItem;

  // The service type attribute of the service, if any.
  private ServiceType serviceType = null;

  // Information about is the service trustworthy.
  private boolean trusted = false;

  /**
   * @param serviceItem Service's pointer.
   * @param trusted     Is the service trustworthy.
   */
  public ServiceIconListItem(ServiceItem serviceItem, boolean trusted){
    // The one-argument constructor runs first and leaves trusted false; the flag is set only after
    // all attributes have been read.
    this(serviceItem);
    this.trusted = trusted;
  }

  /**
   * @param serviceItem Service's pointer.
   */
  public ServiceIconListItem(ServiceItem serviceItem){

    this.serviceItem = serviceItem;

    String name = null;
    String shortDesc = null;
    ImageIcon image = null;

    //look for the Service Type attribute
    for(int i=0; i<serviceItem.attributeSets.length; i++){

      // Only the first ServiceType attribute is used, because the loop breaks after it; any later
      // ones are ignored.
      if(serviceItem.attributeSets[i] instanceof ServiceType){
        //TODO categorize items based on these
        serviceType = (ServiceType)serviceItem.attributeSets[i];
        //set the display attributes
        if(serviceType instanceof CustomServiceType){
          CustomServiceType cst = (CustomServiceType)serviceType;
          // The custom icon and strings are resolved with the class loader of the service proxy's
          // class.
          ClassLoader loader =  serviceItem.service.getClass().getClassLoader();
          // use the currently set Locale to get the values  TODO: allow locale changing on the browser
          Image img = cst.getCustomIcon(2, Locale.getDefault(), loader);
          // A null custom icon falls back to the generic unknown-service icon, so the label always
          // has an image.
          if (img != null) {
            image = new ImageIcon(img);
          } else {
            image = BrowserIcons.UnknownServiceIcon;
          }
          name = cst.getCustomDisplayName(Locale.getDefault(), loader);
          shortDesc = cst.getCustomShortDescription(Locale.getDefault(), loader);
        } else {
          // A plain ServiceType may return null here; a null short description leaves the label
          // without a tooltip.
          name = serviceType.getDisplayName();
          shortDesc = serviceType.getShortDescription();
          // Any failure while building the icon, such as a null image from getIcon, falls back to
          // the unknown-service icon.
          try {
          image = new ImageIcon(serviceType.getIcon(2));
          } catch (Exception ex) {
            image = BrowserIcons.UnknownServiceIcon;
          }
        }
        break;
      }
    }

    // In case there is no service type found use the name and icon
    if(serviceType == null){
      // With no ServiceType, the first Name attribute supplies the label text.
      for(int i=0;i<serviceItem.attributeSets.length;i++){
        if(serviceItem.attributeSets[i] instanceof Name) {
          name = ((Name)serviceItem.attributeSets[i]).name;
          break;
        }
      }
      // The last fallback is the proxy class description, for example "class com.example.Proxy".
      if (name == null) {
        name = serviceItem.service.getClass().toString();
      }
      shortDesc = "";
      // check for JGrid attributes and UI attributes
      if (BrowserUtil.hasJGridAttribute(serviceItem)) {
        if (BrowserUtil.hasUI(serviceItem)) {
          image = BrowserIcons.JGridUIServiceIcon;  // JGrid service has a serializable UI
        } else {
          image = BrowserIcons.JGridServiceIcon;  // JGrid service without UI
        }
      } else if (BrowserUtil.hasUI(serviceItem)) {
        image = BrowserIcons.UnknownUIServiceIcon; // Find other services with UIs
      } else {
        image = BrowserIcons.UnknownServiceIcon;
      }
    }

    setIcon(image);
    setText(name);
    setToolTipText(shortDesc);

    // These settings place the text below the icon, with both aligned to the bottom.
    setHorizontalAlignment(SwingUtilities.LEADING);
    setHorizontalTextPosition(SwingUtilities.CENTER);
    setVerticalAlignment(SwingUtilities.BOTTOM);
    setVerticalTextPosition(SwingUtilities.BOTTOM); // text below the icon
  }

  /**
   * This item owns no shared resources, so there is nothing to release.
   */
  public void discard() {

  }

  public ServiceItem getServiceItem() {
    return serviceItem;
  }

  public boolean isTrusted() {
    return trusted;
  }

}

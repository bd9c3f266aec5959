package hu.lanlerex.irt.jgrid.compute;

import java.util.ListResourceBundle;

import javax.swing.ImageIcon;

/**
 * This class contains the resources for the ComputeService.
 * The resources contained:<br>
 * <ul>
 * <li><b>name</b> - The name of the service</li>
 * <li><b>desc</b> - The description of the service</li>
 * <li><b>icon.2</b> - An icon for the service</li>
 * </ul>
 */
public class ComputeResources 
    extends ListResourceBundle
{

    static final Object[][] contents = 
    {
        { "name", "Compute Service" },
        { "desc", "Exports the JVM as computation resource for Java tasks." },   
        { "icon.2", (new ImageIcon(ComputeResources.class.getResource("/cpu_icon.png"))).getImage() }
    };

    @Override
    protected Object[][] getContents()
    {
        return contents;
    }
}

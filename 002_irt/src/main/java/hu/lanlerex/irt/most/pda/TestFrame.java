/*
 * A test menu frame with five top-level items, the first of which holds two sub-items; selecting
 * the third prints a line. instance() creates one frame on its first call and returns that frame
 * afterwards, so later parent arguments are ignored. The public constructor makes separate frames
 * with no parent.
 */
package hu.lanlerex.irt.most.pda;

import most.ui.BFrame;
import most.ui.MenuItem;

public class TestFrame
    extends BFrame
    {

    static TestFrame app = null;

    public static TestFrame instance(BFrame parent)
    {
        if (app == null)
            app = new TestFrame(parent);

        return app;

    }

    MenuItem menu1, menu2, menu3, menu4, menu5;



    private TestFrame(BFrame parent)
    {

        super(parent, "teszt frém");
    }

    public TestFrame()
    {
        super(null, "tesztfrém");
    }

    protected void createMenu()
    {
        // menu is not declared in this class, so it is the inherited field; here it becomes an
        // empty-labelled root holding the five items.
        menu = new MenuItem("", "", "", "");
        menu1 = new MenuItem("Label", "a", "", "");
        menu2 = new MenuItem("Label", "b", "", "");
        menu3 = new MenuItem("Label", "c", "", "");
        menu4 = new MenuItem("Label", "d", "", "");
        menu5 = new MenuItem("Label", "e", "", "");
        MenuItem menu11 = new MenuItem("Label", "a1", "", "");
        MenuItem menu12 = new MenuItem("Label", "a2", "", "");
        menu1.addNode(menu11);
        menu1.addNode(menu12);
        menu.addNode(menu1);
        menu.addNode(menu2);
        menu.addNode(menu3);
        menu.addNode(menu4);
        menu.addNode(menu5);
    }

    public void itemSelected(Object item)
    {
        // Selection is compared with equals, so only menu3 prints, and the other items, including
        // the nested ones, do nothing. A null item throws NullPointerException.
        if (item.equals(menu3))
            System.out.println("3 selected...");
    }

}

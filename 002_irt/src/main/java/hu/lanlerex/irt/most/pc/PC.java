/*
 * Builds the main menu of the PC application and opens the matching application frame for each
 * menu selection. The constructor turns on string substitution in the global TTS engine.
 * createMenu then sets global Context flags, loads plugins under a Plugin item, assembles the
 * program and settings submenus, and registers this frame as the listener on the selectable items.
 * itemSelected receives those selections and dispatches on the node's label. Some applications are
 * reused through shared or cached instances, and others are created anew.
 */
package hu.lanlerex.irt.most.pc;

import hu.lanlerex.irt.braille.util.plugin.impl.PluginManager;

import java.io.FileNotFoundException;

import most.applications.addrbook.AddrBook;
import most.applications.agenda.AgendaFrame;
import most.applications.alarm.Alarm;
import most.applications.calculator.Calculator;
import most.applications.clock.Clock;
import most.applications.email.EMail;
import most.applications.mplayer.Dictaphone;
import most.applications.mplayer.Mplayer;
import most.applications.notepad.NotePad;
import most.applications.telephone.TelePhone;
import most.applications.test.TestClient;
import most.system.Context;
import most.ui.BCheckBox;
import most.ui.BFrame;
import most.ui.BList;
import most.ui.MenuItem;
import most.ui.MenuListener;
import most.ui.MenuNode;
import most.ui.VolumeMenuItem;

public class PC extends BFrame implements MenuListener
{
  private BList offList;
  private MenuItem testItem;
  /**
   * Created on the first EDIT selection and reused after that, so the same editor instance and its
   * state are reopened each time.
   */
  private NotePad notepad;

  public PC()
  {
    super(null,"PC");

    // The substitution file path is relative to the process working directory.
    Context.getTTSEngine().activateStringSubstitution("./dlls/input.kiv");
  }

  protected void createMenu()
  {
    // These global Context flags are set again every time createMenu runs.
    Context.shortWriting=false;
    Context.ttsEcho=true;
    MenuItem MENU1=new MenuItem("PRG","Programok");
    MenuItem MENU2=new MenuItem("SET","Beállítások");
    MenuItem MENU3=new MenuItem("HLP","Segítség");
    MenuItem MENU4=new MenuItem("EXiT","Kilépés");
    MenuItem MENU5=new MenuItem("CALC","Számológép");

    MenuItem MENU6=new MenuItem("PLUGINS", "Plugin");
    PluginManager manager = null;
    // If the plugin manager throws FileNotFoundException, only the stack trace is printed. Menu
    // construction continues and the Plugin item is still added.
    try {
      manager = new PluginManager(this, MENU6, "./plugins");
      manager.load();
    } catch (FileNotFoundException ex) {
      ex.printStackTrace();
    }

    // Items for the "PRG" submenu
    MenuItem MENU1_1=new MenuItem("CLK","Óra");
    MenuItem MENU1_2=new MenuItem("LRM","Ébresztőóra");
    MenuItem MENU1_3=new MenuItem("REG","Névjegyzék");
    MenuItem MENU1_4=new MenuItem("EDIT","Szövegszerkesztő");
    testItem=new MenuItem("TEST","tesztelés");
    MenuItem MENU1_5=new MenuItem("AGENDA","Határidőnapló");
    MenuItem MENU1_6=new MenuItem("MG","Diktafon.");
    MenuItem MENU1_7=new MenuItem("PHONE","Telefon");
    MenuItem MENU1_8=new MenuItem("E_MAIL","E-mail");

    // Items for the "Beállítások" submenu
    MenuItem MENU2_1=new MenuItem("KBRD","Nyomógomb beállítás");
    VolumeMenuItem MENU2_2=new VolumeMenuItem("VOL","Hangerő");
    MenuItem MENU2_3=new MenuItem("ACC","Akkumulátor állapot");
    offList=new BList("OFF","Kikapcsolás");
    offList.add("15 perc után");
    offList.add("30 perc után");
    offList.add("1 óra után");
    offList.add("2 óra után");
    // submenu for the Volume control menu.
    MenuItem vol1=new MenuItem("VOL_1","1es hangerő");
    MenuItem vol2=new MenuItem("VOL_2","2es hangerő");
    MenuItem vol3=new MenuItem("VOL_3","3as hangerő");
    MenuItem vol4=new MenuItem("VOL_4","4es hangerő");
    MenuItem vol5=new MenuItem("VOL_5","5ös hangerő");
    MENU2_2.addNode(vol1);
    MENU2_2.addNode(vol2);
    MENU2_2.addNode(vol3);
    MENU2_2.addNode(vol4);
    MENU2_2.addNode(vol5);
    // Marks the fifth volume item as the current child of the volume menu.
    MENU2_2.setCurrentChild(vol5);
    // Add items to the "PRG" and "Beállítások" submenus.
    MENU1.addNode(MENU1_1);
    MENU1.addNode(MENU1_2);
    MENU1.addNode(MENU1_3);
    MENU1.addNode(MENU1_4);
    MENU1.addNode(testItem);
    MENU1.addNode(MENU1_5);
    MENU1.addNode(MENU1_6);
    MENU1.addNode(MENU1_7);
    MENU1.addNode(MENU1_8);
    MENU2.addNode(MENU2_1);
    MENU2.addNode(MENU2_2);
    MENU2.addNode(MENU2_3);
    MENU2.addNode(offList);

    // menu is the inherited root menu, and the six top-level items appear in this order.
    menu.addNode(MENU1);
    menu.addNode(MENU2);
    menu.addNode(MENU3);
    menu.addNode(MENU4);
    menu.addNode(MENU5);
    menu.addNode(MENU6);


    // Only the items registered here deliver selections to itemSelected through this listener. The
    // keyboard settings, volume, help and plugin items are not registered.
    MENU1_1.addMenuListener(this);
    MENU1_2.addMenuListener(this);
    MENU1_3.addMenuListener(this);
    MENU1_4.addMenuListener(this);
    MENU4.addMenuListener(this);
    MENU2_3.addMenuListener(this);
    offList.addMenuListener(this);
    testItem.addMenuListener(this);
    MENU1_5.addMenuListener(this);
    MENU1_6.addMenuListener(this);
    MENU1_7.addMenuListener(this);
    MENU1_8.addMenuListener(this);
    MENU5.addMenuListener(this);
  }

  /**
   * Runs the label checks in sequence. The labels are distinct, so at most one branch does work,
   * and CLK and LRM return right after opening.
   */
  public void itemSelected(Object item)
  {
    MenuNode currentSelection=(MenuNode)item;
    if (currentSelection.getLabel().equals("E_MAIL")) {
      new EMail(this).open();
    }
    if (currentSelection.getLabel().equals("PHONE")) {
      // Telephone, address book, clock, alarm and media player are reached through shared
      // instances. E-mail, dictaphone, calculator, test and agenda frames are created anew on each
      // selection.
      TelePhone.instance.open(this);
    }

    if (currentSelection.getLabel().equals("MG")) {
      new Dictaphone(this).open();
    }

    if (currentSelection.getLabel().equals("CALC")) {
      new Calculator(this).open();
    }

    if(currentSelection.getLabel().equals("FD")) {
      Mplayer mp=Mplayer.getInstance(this);
      mp.open();
    }

    if (currentSelection.getLabel().equals("TTS_ECHO")) {
          System.out.println("próba: "+((BCheckBox)currentSelection).getState());

    }
    // Ends the whole JVM at once with status 0, so nothing after this line runs.
    if(currentSelection.getLabel().equals("EXiT")) {
      System.exit(0);
    }
	    if(currentSelection.getLabel().equals("CLK")) {
	      BFrame clock=Clock.instance(this);
	      clock.open();
	      return;
	    }
	    if(currentSelection.getLabel().equals("LRM")) {
         Alarm.instance(this).open();
	      return;
	    }

	    if(currentSelection.getLabel().equals("ACC")) {
	   }
	    if(currentSelection.getLabel().equals("OFF")) {
	   }

	    if(currentSelection.getLabel().equals("TEST")) {
             new TestClient(this).open();
	    }

	    if(currentSelection.getLabel().equals("REG")) {
          AddrBook.instance.open(this);
	    }

	    if(currentSelection.getLabel().equals("EDIT")) {
            if(null==notepad)
              notepad=new NotePad(this,".");
            notepad.open();
	    }
	    
	    if(currentSelection.getLabel().equals("AGENDA")) {
              new AgendaFrame(this).open();
     	    }
}
}

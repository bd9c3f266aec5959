/*
 * Builds and drives the device's main spoken menu as a BFrame: it restores stored settings into
 * the speech engine, Braille keyboard layout, power-off timeout and sound volume, and reacts to
 * menu selections. The constructor prepares alarm, recorder, low-battery warning and backlight
 * handling. createMenu then builds the tree from the inherited settings and registers this frame
 * as listener, so no selection can arrive before it runs. itemSelected dispatches on each node's
 * label, opening an application or changing a setting, speaking a confirmation and saving the
 * settings. The private helpers write shared Context fields or layout bits and return their
 * argument to seed checkbox states.
 */
package hu.lanlerex.irt.most.pda;

import hu.lanlerex.irt.braille.util.plugin.impl.PluginManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ChoiceFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import most.applications.addrbook.AddrBook;
import most.applications.alarm.Alarm;
import most.applications.calculator.Calculator;
import most.applications.clock.Clock;
import most.applications.email.EMail;
import most.applications.mplayer.Dictaphone;
import most.applications.mplayer.Recorder_UI;
import most.applications.notepad.NotePad;
import most.applications.telephone.TelePhone;
import most.applications.test.TestClient;
import most.pda.power.Battery;
import most.pda.power.BatteryEvent;
import most.pda.power.PocketPCPowerManagement;
import most.pda.power.PowerEvent;
import most.pda.power.PowerEventListener;
import most.pda.sound.PDASoundManager;
import most.pda.system.Backlight;
import most.system.Context;
import most.system.Version;
import most.ui.BCheckBox;
import most.ui.BFrame;
import most.ui.BList;
import most.ui.BTextInput;
import most.ui.InputVerifier;
import most.ui.MenuItem;
import most.ui.MenuListener;
import most.ui.MenuNode;
import most.ui.VolumeMenuItem;
import most.util.TextProvider;

import org.apache.log4j.Logger;

/**
 * The PDA class is the main class of the <code>MOST Project</code>
 *
 */
public class PDA extends BFrame implements MenuListener {
	
	/**
	 * Loaded during class initialisation, before the static ON_OFF_STRING array that reads from
	 * it, so every label, prompt and template lookup below depends on this bundle; a missing
	 * bundle makes class loading fail with MissingResourceException.
	 */
	static ResourceBundle res = ResourceBundle.getBundle("hu.lanlerex.irt.most.pda.pda_locale_res");
	private static final Logger logger = Logger.getLogger(PDA.class);

	/**
	 * Shared power manager; the low-battery listener, the ACC report and the auto-off switches in
	 * createMenu all read or change it.
	 */
	private static PocketPCPowerManagement pwr = PocketPCPowerManagement.instance;

	/**
	 * Power-off time list, kept as a field because itemSelected reads and relabels it when OFF is
	 * chosen; createMenu assigns it.
	 */
	private BList menu241;

	/**
	 * Separate from res and read only for the plugin directory key; the static block below fills
	 * it.
	 */
	private static ResourceBundle resources;
	/**
	 * State labels for checkboxes built with this array: index 0 holds the text for key
	 * kikapcsolas and index 1 the text for bekapcsolas.
	 */
	private static final String ON_OFF_STRING[] = new String[] { res.getString("kikapcsolas"), res.getString("bekapcsolas") };

	/**
	 * Volatile, so a write made in itemSelected is visible to any thread that later reads it
	 * through the accessor below; it stays true until createMenu loads the stored value.
	 */
	private static volatile boolean playSoundBeforeShutdown=true;
	/**
	 * Package-visible read of the flag that the playSoundBeforeShutdown setting and its checkbox
	 * control.
	 */
	static boolean mustSoundBePlayedBeforeShutdown() {return playSoundBeforeShutdown;}

	static {
		// Without this bundle the plugin directory cannot be resolved, so a missing bundle is
		// logged as fatal and the JVM exits with status 1 while the class is still loading.
		try {
			resources = ResourceBundle.getBundle("resources.PDA",Locale.getDefault());
		} catch (MissingResourceException e) {
			logger.fatal("resources/PDA.properties not found", e);
			System.exit(1);
		}
	}

	private NotePad notepad;
	private String documentPath;

	/**
	 * Creates the frame with no parent and an empty title and sets up background services; the
	 * menu itself is built later by createMenu.
	 */
	public PDA() {
		super(null, "");
		logger.debug("in PDA constructor");

		// Read once here; the notepad created in itemSelected is opened on this path.
		documentPath = Context.getDocumentPath();

		// Alarm and recorder accessors are called here, before any menu selection can open them.
		Alarm.instance(this);
		Recorder_UI.getInstance(null);

		// Speaks a warning whenever a battery event reports 25 percent or less while not on wall
		// power; see LowPower.
		pwr.addListener(new LowPower(25));
		// The backlight stays off while the program runs; the shutdown hook below and the EXiT
		// branch switch it back on.
		Backlight.instance.swithcOff();

		Context.getTTSEngine().activateStringSubstitution("/most2/lib/INPUT.KIV");

		// turn the backlight back on when the program shuts down
	 	Context.addShutdownHook(new Thread() {
			public void run() {
				Backlight.instance.switchOn();
			}
		});
	}

	/**
	 * Warns by speech when the first battery's remaining charge is at or below the threshold
	 * percentage; it keeps no state, so it speaks again on every qualifying battery event, not
	 * just once.
	 */
	class LowPower implements PowerEventListener {
		private int level;

		public LowPower(int level) {
			this.level = level;
		}

		/**
		 * Ignores non-battery events. The event source is taken as a Battery array and only
		 * element 0 is checked; with level 25, a reading of 25 speaks the warning and 26 does not.
		 * A power status of 1, treated as wall power as in the ACC report, suppresses it.
		 */
		public void notify(PowerEvent event) {
		        if (event instanceof BatteryEvent) {
			  	BatteryEvent b = (BatteryEvent)event;
				int currLevel;			
				if ( (currLevel=((Battery[])b.getSource())[0].getRemainingPercentage()) <= level) {
					if (pwr.getPowerStatus()!=1) { //check if  plugged in to wall power
						logger.debug("The battery power is low: " + currLevel);
						try {
							// sayComplete blocks until the warning has been spoken; if it is
							// interrupted, the thread's interrupt flag is restored so the caller
							// can still see it.
							Context.getTTSEngine().sayComplete(res.getString("akku_lemerul"), false);
						} catch (InterruptedException ie) {
							Thread.currentThread().interrupt();
						}
					}
				}
			}
		}
	}


	/**
	 * Creates the menu system of the PDA.
	 */
	protected void createMenu() {

		// Works in a fixed order: create the nodes, read each stored setting and push it into its
		// subsystem while choosing the initial selection, attach the children, add the top-level
		// nodes to the inherited menu, and only then register this frame as listener. Every
		// setting is read with a default, so with no stored values speed is 4, pitch and speech
		// volume take the middle entries, sound volume is 5 and automatic power-off is off.
		logger.debug("in PDA createmenu");

		MenuItem menu1 = new MenuItem("PRG",res.getString("programok"));

			MenuItem menu11 = new MenuItem("CLK",res.getString("ora"));
			MenuItem menu12 = new MenuItem("LRM",res.getString("ebresztoora"));
			MenuItem menu13 = new MenuItem("REG", res.getString("nevjegyzek"));
			MenuItem menu14 = new MenuItem("EDIT", res.getString("szovegszerkeszto"));
			MenuItem menu15 = new MenuItem("MP3", res.getString("diktafon"));
			MenuItem menu16 = new MenuItem("CALC", res.getString("szamologep"));
			MenuItem menu17 = new MenuItem("PHONE", res.getString("telefon"));
			MenuItem menu18 = new MenuItem("EMAIL", res.getString("e-mail"));
		MenuItem menu2 = new MenuItem("SET",res.getString("beallitasok"));
			MenuItem menu21 = new MenuItem("KBRD", res.getString("braille_billentyuzet"));
			VolumeMenuItem menu22 = new VolumeMenuItem("VOL", res.getString("hangero"));
			MenuItem menu23 = new MenuItem("ACC", res.getString("akkumulator_allapot"));
			// Its BList child holds six entries in a fixed order: indices 0 to 3 are the presets
			// that itemSelected turns into 15, 30, 60 and 120 minutes, 4 is the custom slot and 5
			// turns automatic power-off off. Both createMenu and itemSelected depend on this index
			// layout.
			MenuNode menu24 = new MenuNode("TIME_OUT_SETTINGS", res.getString("automatikus_kikapcsol"));
				//submenu:
				menu241 = new BList("OFF", res.getString("kikapcsolasi_ido"));
					menu241.add(res.getString("15_perc_utan"));
					menu241.add(res.getString("30_perc_utan"));
					menu241.add(res.getString("1_ora_utan"));
					menu241.add(res.getString("2_ora_utan"));
					menu241.add(res.getString("sajat_beallitas"));
					menu241.add(res.getString("kikapcsolva"));
			MenuNode menu25 = new MenuNode("TTS", res.getString("beszedszintetizator_beall"));
				//submenu:
				BList menu251 = new BList("TTS_SPEED", res.getString("beszedtempo_allitasa"),
					new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"});
				BList menu252 = new BList("TTS_PITCH", res.getString("hangmagassag_allitasa"),
					new String[] {res.getString("mely"), res.getString("normal"), res.getString("magas")});
				BList menu253 = new BList("TTS_VOL", res.getString("hangero_allitasa"),
					new String[] {"1","2","3","4","5"});

				//initializing the startup tts engine parameters:
				String ttsSpeed = settings.getProperty("ttsSpeed","4");
				// The stored speed serves as both the list index and the engine speed without an
				// offset, so it matches the list only for 0 to 9; a non-numeric value throws
				// NumberFormatException here.
				int speed = Integer.valueOf(ttsSpeed).intValue();
				menu251.setSelectionIndex(speed);
				Context.getTTSEngine().setSpeed(speed);
				String ttsPitch = settings.getProperty("ttsPitch","1");
				int pitch = Integer.valueOf(ttsPitch).intValue();
				menu252.setSelectionIndex(pitch);
				// The engine pitch is the list index minus one, so the three entries give -1, 0
				// and 1, and the default index 1 gives 0.
				Context.getTTSEngine().setPitch(pitch-1);
				String ttsVolume = settings.getProperty("ttsVolume","2");
				int volume = Integer.valueOf(ttsVolume).intValue();
				menu253.setSelectionIndex(volume);
				// The engine volume is the list index minus two, so the five entries map to -2
				// through 2 and the default index 2 gives 0; itemSelected applies the same
				// offsets.
				Context.getTTSEngine().setVolume(volume-2);

			BCheckBox menu26 = new BCheckBox("EXiT",res.getString("kilepes"),
				new String[]{res.getString("megsem"),res.getString("kilepes")});
			MenuItem menu3 = new MenuItem("HLP", res.getString("segitseg"));
			MenuItem menu31 = new MenuItem("ABOUT", res.getString("a_programrol"));

			BCheckBox menu242 = new BCheckBox("SUSPEND_TIMEOUT", res.getString("kikapcs_felfuggesztese"),
				new String[]{res.getString("ki_fog_kapcsolodni"), res.getString("nem_fog_kikapcsolodni")},Boolean.valueOf(settings.getProperty("timeoutSuspended","true")).booleanValue());
                        // Hardware automatic power-off is disabled on both wall and battery power;
                        // the stored suspend flag is then copied into PDAFrameContainer's
                        // poweroffSuspended field.
                        pwr.enableAutoOffOnAC(false);
                        pwr.enableAutoOffOnBattery(false);
			PDAFrameContainer.instance.poweroffSuspended = menu242.getState();


			BCheckBox menu243 = new BCheckBox("PLAY_SOUND_BEFORE_SHUTDOWN", res.getString("legyen_hangjelzes_kikapcsolaskor"),new String[]{res.getString("nem"),res.getString("igen")},Boolean.valueOf(settings.getProperty("playSoundBeforeShutdown","true")).booleanValue());
                        // The stored value reaches the flag through the checkbox's initial state.
                        playSoundBeforeShutdown = menu243.getState();

			MenuItem menu5 = new MenuItem("PLUGIN", res.getString("egyeb_programok"));
			PluginManager pm = null;
			// The plugin manager fills the menu5 node from the directory named by most.pluginDir;
			// if this throws FileNotFoundException the stack trace is printed and the menu is
			// still built.
			try {
				pm = new PluginManager(this, menu5, resources.getString("most.pluginDir"));
				pm.load();
			} catch(FileNotFoundException ex) {
				ex.printStackTrace();
			}


			// The stored value is either the word off or a minute count; Context.offTime uses 0 to
			// mean off.
			String offTimeSetting = settings.getProperty("offTime", "off");
			if (offTimeSetting.equals("off")) {
				Context.offTime = 0;
				menu241.setSelectionIndex(5);
			}
			else {
				// A stored minute count that is not numeric throws NumberFormatException here.
				int min = Integer.valueOf(offTimeSetting).intValue();
				// Inverts the preset formula 15 * 2^index, so sel = log2(min / 15). For example,
				// 60 minutes gives log2(4) = 2, which selects index 2; 45 minutes gives about
				// 1.58, which is not whole, so the custom slot at index 4 is used and relabelled
				// with the minute count; so are 240, 480, ... minutes, past the presets.
				double sel = Math.log((double)min/15)/Math.log(2);
				// Zero and negative counts also reach the custom slot: log of 0 is negative
				// infinity and log of a negative ratio is NaN, and neither equals its int cast.
				// Whole results from 0 to 3 select the matching preset.
				if (sel != (int)sel || sel > 3) {
					menu241.setSelectionIndex(4);
					// The plural template is used for more than one minute and the singular one
					// for exactly one; either receives the minute count as its argument.
					menu241.replaceItem(MessageFormat.format((min > 1 ? res.getString("sajat_beallitas_x_perc_utan") : res.getString("sajat_beallitas_1_perc_utan")), new Object[] { new Integer(min) } ), 4);
				}
				else menu241.setSelectionIndex((int)sel);
				// The stored minutes are applied whether or not they match a preset; for example
				// 30 sets offTime to 30 and selects index 1.
				Context.offTime = min;
			}

			menu24.addNode(menu241);
			menu24.addNode(menu242);
			menu24.addNode(menu243);


		// Each set helper stores the value where the rest of the program reads it and returns it,
		// so one call both applies the stored setting and supplies the checkbox's initial state.
		BCheckBox menu254 = new BCheckBox("TTS_WECHO",res.getString("szo_ekho"),ON_OFF_STRING,setWordEcho(Boolean.valueOf(settings.getProperty("wordEcho","true")).booleanValue()));
		BCheckBox menu255 = new BCheckBox("TTS_ECHO",res.getString("karakter_ekho"),
										new String[]{res.getString("felvett_hang"),res.getString("beszedszint")},
										setEcho(Boolean.valueOf(settings.getProperty("ttsEcho","false")).booleanValue()).booleanValue());
		BCheckBox menu211 = new BCheckBox("SHORTW",res.getString("rovidiras"),ON_OFF_STRING,setShortWriting(Boolean.valueOf(settings.getProperty("shortWriting","false")).booleanValue()));
		BCheckBox menu212 = new BCheckBox("MIRROR", res.getString("tukrozes"),ON_OFF_STRING,setMirrored(Boolean.valueOf(settings.getProperty("mirrored","false")).booleanValue()).booleanValue());
		// The label is its template filled with an empty argument; itemSelected later speaks the
		// same template filled with the chosen side.
		BCheckBox menu214 = new BCheckBox("SPLIT", MessageFormat.format(res.getString("jovahagyo_gomboszlop_temp"), new Object[] { "" }), new String[]{res.getString("bal_szelen"),res.getString("jobb_szelen")},setSplitted(Boolean.valueOf(settings.getProperty("split","false")).booleanValue()).booleanValue());

		// Renders the pattern's numeric argument through a ChoiceFormat: a value of 3 picks the
		// third string, the text for key harmas, and inserts it into the vol_temp pattern.
		// ChoiceFormat maps values below 1 to the first string and values of 5 or more to the
		// last.
		MessageFormat volFormat = new MessageFormat("");
				double[] limits = {1,2,3,4,5};
				String[] volstrings = {res.getString("egyes"), res.getString("kettes"), res.getString("harmas"), res.getString("negyes"), res.getString("otos")};
				ChoiceFormat volchoice = new ChoiceFormat(limits, volstrings);
				volFormat.applyPattern(res.getString("vol_temp"));
				volFormat.setFormats(new Format[] { volchoice });

		// Labels VOL_1 to VOL_5 end in the digit that itemSelected saves as volumeLevel.
		MenuItem v1 = new MenuItem("VOL_1", volFormat.format(new Object[] { new Double(1) }) );
		MenuItem v2 = new MenuItem("VOL_2", volFormat.format(new Object[] { new Double(2) }) );
		MenuItem v3 = new MenuItem("VOL_3", volFormat.format(new Object[] { new Double(3) }) );
		MenuItem v4 = new MenuItem("VOL_4", volFormat.format(new Object[] { new Double(4) }) );
		MenuItem v5 = new MenuItem("VOL_5", volFormat.format(new Object[] { new Double(5) }) );

		menu21.addNode(menu211);
		menu21.addNode(menu212);
		menu21.addNode(menu214);

		menu22.addNode(v1);
		menu22.addNode(v2);
		menu22.addNode(v3);
		menu22.addNode(v4);
		menu22.addNode(v5);

		menu25.addNode(menu251);
		menu25.addNode(menu252);
		menu25.addNode(menu253);
		menu25.addNode(menu254);
		menu25.addNode(menu255);

		// Byte.valueOf throws NumberFormatException for a non-numeric value. Values 1 to 4 select
		// the matching item; anything else, such as 0 or 9, reaches the default, which keeps v5
		// and forces vol to 5, so the menu and the sound manager agree.
		byte vol = Byte.valueOf(settings.getProperty("volumeLevel", "5")).byteValue();

		MenuItem item = v5;
		switch (vol) {
			case 4:	item = v4;
					break;
			case 3:	item = v3;
					break;
			case 2:	item = v2;
					break;
			case 1: item = v1;
					break;
			default: vol = 5;
		}
		menu22.setCurrentChild(item);

		PDASoundManager.getInstance().setVolume(vol);

		menu1.addNode(menu11);
		menu1.addNode(menu12);
		menu1.addNode(menu13);
		menu1.addNode(menu14);
		menu1.addNode(menu15);
		menu1.addNode(menu16);
		menu1.addNode(menu17);
		menu1.addNode(menu18);
		menu2.addNode(menu21);
		menu2.addNode(menu22);
		menu2.addNode(menu23);
		menu2.addNode(menu24);
		menu2.addNode(menu25);
		menu2.addNode(menu26);
		menu3.addNode(menu31);

		// Top-level order is programs, settings, help, then the plugin node.
		menu.addNode(menu1);
		menu.addNode(menu2);
		menu.addNode(menu3);
		menu.addNode(menu5);

		menu11.addMenuListener(this);
		menu12.addMenuListener(this);
		menu13.addMenuListener(this);
		menu14.addMenuListener(this);
		menu15.addMenuListener(this);
		menu16.addMenuListener(this);
		menu17.addMenuListener(this);
		menu18.addMenuListener(this);
		menu211.addMenuListener(this);
		menu212.addMenuListener(this);
		menu214.addMenuListener(this);
		menu23.addMenuListener(this);
		menu241.addMenuListener(this);
		menu242.addMenuListener(this);
		menu243.addMenuListener(this);
		menu251.addMenuListener(this);
		menu252.addMenuListener(this);
		menu253.addMenuListener(this);
		menu254.addMenuListener(this);
		menu255.addMenuListener(this);
		menu26.addMenuListener(this);
		menu31.addMenuListener(this);
		v1.addMenuListener(this);
		v2.addMenuListener(this);
		v3.addMenuListener(this);
		v4.addMenuListener(this);
		v5.addMenuListener(this);
	}

	/**
	 * Handles the selection of a menu item of this <code>PDA</code>.
	 * @param obj the Object that was selected from this <code>PDA</code> class.
	 */
	public void itemSelected(Object obj) {
		// Each selection is cast to MenuNode. The label tests are independent ifs, not an else
		// chain: branches that do not return fall through the remaining tests, which fail for that
		// label, down to the VOL test at the end.
		MenuNode selected = (MenuNode)obj;

		if(selected.getLabel().equals("PHONE")) TelePhone.instance.open(this);

		if(selected.getLabel().equals("EMAIL")) { Context.getTTSEngine().say(res.getString("program_betoltese_foly")); EMail.instance.open(this); }

		if(selected.getLabel().equals("CALC")) Calculator.instance.open(this);

		if(selected.getLabel().equals("TEST")) new TestClient(this).open();


		if (selected.getLabel().equals("ABOUT")) {
			// The about text is spoken from the literal with the version string from Version, not
			// looked up in the bundle, and the method returns at once.
			Context.getTTSEngine().say("Mobil seg\u00edt\u0151t\u00e1rs program, "+Version.getVersionString()+" verzi\u00f3. A programot a P\u00e9lda Egyetem, a Minta Oszt\u00e1ly \u00e9s a Minta Kft. konzorciuma k\u00e9sz\u00edtette.");
			return;
		}

		if(selected.getLabel().equals("MP3")) {
			Dictaphone.getInstance(this).open();
		}

		if(selected.getLabel().equals("TTS_ECHO")) {

			// A true state is spoken with the beszedszint text and false with felvett_hang,
			// matching the checkbox's second and first state labels.
			Context.ttsEcho = ((BCheckBox)selected).getState();

			String s= MessageFormat.format(res.getString("tts_echo_temp"), new Object[] {(Context.ttsEcho?res.getString("beszedszint"):res.getString("felvett_hang"))} );
			Context.getTTSEngine().say(s);

			// Settings are stored as the strings true or false, the form Boolean.valueOf reads
			// back in createMenu. Each settings branch writes its property and then saves; a
			// failed save is only logged, so the change still applies for this session.
			settings.setProperty("ttsEcho",(new Boolean(Context.ttsEcho)).toString());
			try {
				saveSettings();
			} catch (IOException io) { logger.error("can not save settings!", io);}
		}

		if(selected.getLabel().equals("TTS_WECHO")) {
			Context.wordEcho = ((BCheckBox)selected).getState();
			if(Context.wordEcho) Context.getTTSEngine().say(res.getString("beallitva"));
			else Context.getTTSEngine().say(res.getString("kikapcsolva"));
			settings.setProperty("wordEcho",(new Boolean(Context.wordEcho)).toString());
			try {
				saveSettings();
			} catch (IOException io) { logger.error("can not save settings!", io);}

		}

		if(selected.getLabel().equals("TTS_PITCH")) {
			int selection = ((BList)selected).getSelectionIndex();
			// Same minus-one offset as createMenu: index 0, 1 or 2 gives engine pitch -1, 0 or 1,
			// and the index, not the engine value, is stored.
			Context.getTTSEngine().setPitch(selection-1);
			Context.getTTSEngine().say(res.getString("beallitva"));
			settings.setProperty("ttsPitch",String.valueOf(selection));
			try {
				saveSettings();
			} catch (IOException io) { logger.error("can not save settings",io); }
		}

		if(selected.getLabel().equals("TTS_VOL")) {
			int selection = ((BList)selected).getSelectionIndex();
			// Index 0 to 4 becomes engine volume -2 to 2; again the index is what gets stored.
			Context.getTTSEngine().setVolume(selection-2);
			Context.getTTSEngine().say(res.getString("beallitva"));
			settings.setProperty("ttsVolume",String.valueOf(selection));
			try {
				saveSettings();
			} catch (IOException io) { logger.error("can not save settings",io); }
		}


		if(selected.getLabel().equals("TTS_SPEED")) {
			int selection = ((BList)selected).getSelectionIndex();
			// Speed takes no offset; the index 0 to 9 goes to the engine and to the settings
			// unchanged.
			Context.getTTSEngine().setSpeed(selection);
			Context.getTTSEngine().say(res.getString("beallitva"));
			settings.setProperty("ttsSpeed",String.valueOf(selection));
			try {
				saveSettings();
			} catch (IOException io) { logger.error("can not save settings",io); }
		}

		// A checked state switches the backlight on, shuts down Context and exits with status 0;
		// an unchecked state moves back to the parent node through jumpTo.
		if(selected.getLabel().equals("EXiT")) {if(((BCheckBox)selected).getState()) {Backlight.instance.switchOn();Context.shutdown();System.exit(0);} else jumpTo(selected.getParent());}

		if(selected.getLabel().equals("CLK")) {
		        BFrame clock = Clock.instance(this);
			clock.open();
			return;
		}

		if(selected.getLabel().equals("LRM")) {
			Alarm.instance(this).open();
		        return;
		}
		
		if (selected.getLabel().equals("ACC")) {

		        String say = null;
		        // Status 0 is treated as battery, 1 as wall power and anything else as unknown;
		        // both known cases fill their template with the first battery's remaining
		        // percentage.
		        int status = pwr.getPowerStatus();
		        int level = pwr.getBatteries()[0].getRemainingPercentage();
			switch (status) {
				case 0:		// on battery
				    say = MessageFormat.format(res.getString("akku_temp"), new Object[] { new Integer(level) });
				    break;

		                case 1:		// on line
				    say = MessageFormat.format(res.getString("online_temp"), new Object[] { new Integer(level) });
				    break;

				default: say = res.getString("nemtudom");
			}

		Context.getTTSEngine().say(say);
		return;
		}
		
		if (selected.getLabel().equals("OFF") ) {
			// This reset runs before the branch for the new index, so choosing a preset or off
			// drops the old minute count from the custom label.
			if (menu241.getSelectionIndex() != 4) menu241.replaceItem(res.getString("sajat_beallitas"), 4); //delete the old value for the user parameter!
			if (menu241.getSelectionIndex() == 5) {		// User turned off automatic power-off
				Context.offTime = 0;
				settings.setProperty("offTime","off");
				Context.getTTSEngine().say(res.getString("kikapcsolva"));
			}
			else if (menu241.getSelectionIndex() == 4) {	// User defined parameter
				// The custom branch asks for minutes in a modal text input; the inherited mute
				// flag is set before the dialog opens.
				muteNextMenuDescription = true;
				String min;
				// doModal returns the entered text, which parseInt converts to offTime and which
				// is kept in min for the label and the stored setting; the verifier below checks
				// each string entry.
				Context.offTime = Integer.parseInt(min = new BTextInput(this,null).setInputVerifier( new InputVerifier() {
								public boolean verify(String input) {
									try {
										int value = Integer.parseInt(input);
										// For example 45 is accepted, 0 or -3 is rejected with the
										// first spoken message and abc with the second.
										if (value >= 1 ) return true;
										else {
											try {
												Context.getTTSEngine().sayComplete(res.getString("csak_nullanal_nagyobb_egesz_erteket_temp"));
											} catch (InterruptedException ie) { Thread.currentThread().interrupt(); }

											return false;
										}
									} catch(NumberFormatException nfe) {
										try {
											Context.getTTSEngine().sayComplete(res.getString("a_megadott_ertek_nem_eg"));
										} catch (InterruptedException ie) { }
										return false;
									}
								}
								// Input given as a TextProvider is always rejected, so only string
								// input can pass.
								public boolean verify(TextProvider input) {return false;}
							}
						).doModal());

				// The raw entered string fills the template, with the plural form chosen when
				// offTime is more than one minute.
				menu241.replaceItem(MessageFormat.format((Context.offTime > 1 ? res.getString("sajat_beallitas_x_perc_utan") : res.getString("sajat_beallitas_1_perc_utan")), new Object[]{min} ), 4);
				menu241.setSelectionIndex(4);

				String s = MessageFormat.format(res.getString("offtime_temp"),new Object[] {new Integer(Context.offTime)});
				try {
					Context.getTTSEngine().sayComplete(s);
				} catch (InterruptedException ie) { Thread.currentThread().interrupt(); }

				settings.setProperty("offTime",min);
			}
			else {					// Preset value
				// Preset minutes are 15 times 2 to the power of the index: index 0 gives 15, 1
				// gives 30, 2 gives 60 and 3 gives 120.
				int min = 15*(int)Math.pow(2, menu241.getSelectionIndex());
				Context.offTime = min;

				String s = MessageFormat.format(res.getString("offtime_temp"),new Object[] {new Integer(min)});
				Context.getTTSEngine().say(s);

				settings.setProperty("offTime",String.valueOf(min));
			}
			// One save covers the off, custom and preset branches.
			try {
				saveSettings();
			} catch (IOException io)  { logger.error("can not save settings!", io);}

		}

		if(selected.getLabel().equals("SUSPEND_TIMEOUT")) { //ui related switch for the automatic power-off hw feature
                        Context.getTTSEngine().say(res.getString("beallitva"));
                        // The assignment inside the expression updates PDAFrameContainer's
                        // poweroffSuspended and stores the same value as the text true or false; a
                        // failed save is only logged as a warning.
                        settings.setProperty("timeoutSuspended",(PDAFrameContainer.instance.poweroffSuspended=((BCheckBox)selected).getState())+"");
                        try {
				saveSettings();  //write out 'timeoutSuspended' property
			} catch (IOException ex) {logger.warn("In PDA: the property timeoutSuspended="+PDAFrameContainer.instance.poweroffSuspended+" cannot be saved.");}

			return;
                        }

		if(selected.getLabel().equals("PLAY_SOUND_BEFORE_SHUTDOWN")) { //ui related switch for the sound played before power-off
                        Context.getTTSEngine().say(res.getString("beallitva"));
                        // Same pattern for the shutdown sound flag, which
                        // mustSoundBePlayedBeforeShutdown then reports.
                        settings.setProperty("playSoundBeforeShutdown",(playSoundBeforeShutdown=((BCheckBox)selected).getState())+"");
                        try {
				saveSettings(); //write out 'playSoundBeforeShutdown' property
			} catch (IOException ex) {logger.warn("In PDA: the property playSoundBeforeShutdown = "+ playSoundBeforeShutdown + " cannot be saved.");}

			return;
                        }

		if(selected.getLabel().equals("REG")) {
			AddrBook.instance.open(this);
		}

		if (selected.getLabel().equals("EDIT")) {
			// Created on first use with the path read in the constructor; the same instance is
			// reopened on later selections.
			if (notepad==null)
				notepad = new NotePad(this, documentPath);
			notepad.open();
		}

		if (selected.getLabel().equals("SHORTW")) {
			// setShortWriting returns a primitive, so it is wrapped again for toString and for
			// choosing the spoken text.
			Boolean set = new Boolean(setShortWriting(new Boolean(((BCheckBox)selected).getState())));

			String s = MessageFormat.format(res.getString("rovidiras_temp"), new Object[] {(set.booleanValue()?res.getString("bekapcsolva"):res.getString("kikapcsolva"))} );
			Context.getTTSEngine().say(s);

			settings.setProperty("shortWriting",set.toString());
			try {
				saveSettings();
			} catch (IOException io) { logger.error("can not save settings!", io);}
		}

		if (selected.getLabel().equals("MIRROR")) {
			Boolean set = setMirrored(new Boolean(((BCheckBox)selected).getState()));

			String s = MessageFormat.format(res.getString("tukrozes_temp"), new Object[] {(set.booleanValue()?res.getString("bekapcsolva"):res.getString("kikapcsolva"))} );
			Context.getTTSEngine().say(s);

			settings.setProperty("mirrored",set.toString());
			try {
				saveSettings();
			} catch (IOException io) { logger.error("can not save settings!", io);}
		}


		if (selected.getLabel().equals("FLIPPED")) {
			// Unlike the other layout helpers, setFlipped also records the state in
			// Context.flipped.
			Boolean set = setFlipped(new Boolean(((BCheckBox)selected).getState()));

			String s = MessageFormat.format(res.getString("fejjel_le_temp"), new Object[] {(set.booleanValue()?res.getString("bekapcsolva"):res.getString("kikapcsolva"))} );
			Context.getTTSEngine().say(s);

			settings.setProperty("flipped",set.toString());
			try {
				saveSettings();
			} catch (IOException io) { logger.error("can not save settings!", io);}
		}

		if (selected.getLabel().equals("SPLIT")) {
			Boolean on = setSplitted(new Boolean(((BCheckBox)selected).getState()));

			// A true state speaks the jobb_szelen text and false bal_szelen, matching the
			// checkbox's second and first state labels.
			String s = MessageFormat.format(res.getString("jovahagyo_gomboszlop_temp"), new Object[] {(on.booleanValue()?res.getString("jobb_szelen"):res.getString("bal_szelen"))} );
			Context.getTTSEngine().say(s);

			settings.setProperty("split",on.toString());
			try {
				saveSettings();
			} catch (IOException io) { logger.error("can not save settings!", io);}
		}

		// Among the items registered in createMenu, only the five volume items have labels
		// starting with VOL; for VOL_3 the fifth character, 3, is saved. This branch only stores
		// the level.
		if (selected.getLabel().substring(0,3).equals("VOL")) {
			settings.setProperty("volumeLevel",selected.getLabel().substring(4,5));
			try {
				saveSettings();
			} catch (IOException io) {logger.error("can not save settigns",io);}
		}

	}



	/**
	 * Returns its argument unboxed, so a null argument would throw NullPointerException; every
	 * call here passes a non-null Boolean.
	 */
	private boolean setShortWriting(Boolean set) {

		Context.shortWriting = set;
		return set;
	}

	private boolean setWordEcho(Boolean set) {
		Context.wordEcho=set;
		return set;
	}

	/**
	 * Returns the Boolean itself, so callers use booleanValue where a primitive is needed.
	 */
	private Boolean setEcho(Boolean set) {
		Context.ttsEcho = set;

		return set;
	}

	// bit 4 of the keyboard layout: split
	private Boolean setSplitted(Boolean set) {
		// Reads the current layout and changes only the value-4 bit, so other bits survive: layout
		// 3 becomes 7 when split is set and returns to 3 when cleared.
		int layout = Context.getBrailleKeyboard().getLayout();
		layout = (set.booleanValue())?layout | 4:(layout &~ 4);
		Context.getBrailleKeyboard().setLayout(layout);
		return set;
	}

	// bit 1 of the keyboard layout: alternate index (cleared when flipped)
	private Boolean setFlipped(Boolean set) {
		// Works the opposite way to the other helpers and touches only the value-1 bit: layout 7
		// becomes 6 when flipped, and 6 becomes 7 again when not.
		int layout = Context.getBrailleKeyboard().getLayout();
		layout = (set.booleanValue())?layout &~ 1:(layout | 1);
		Context.getBrailleKeyboard().setLayout(layout);
		Context.flipped = set;
		return set;
	}


	// bit 2 of the keyboard layout: mirrored
	private Boolean setMirrored(Boolean set) {
		// Sets or clears only the value-2 bit: layout 5 becomes 7 when mirrored, and 7 becomes 5
		// again when not.
		int layout = Context.getBrailleKeyboard().getLayout();
		layout = (set.booleanValue())?layout | 2:(layout &~ 2);
		Context.getBrailleKeyboard().setLayout(layout);
		return set;

	}
}
/*
    Local Variables:
    c-file-style: "java"
    End:
*/

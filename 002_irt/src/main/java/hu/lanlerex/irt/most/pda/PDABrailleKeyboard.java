/*
 * Turns touches on a grid of twelve on-screen polygons into braille input. Each press is mapped
 * through the current layout table to a logical key index: indices 0 to 3 are control keys, and 4
 * to 11 toggle braille dots or change the volume. Toggled dots build up both as bits in
 * brailleBinaryCode and as brailleButtons flags until the accept key sends them as one character
 * and clears them. Every press first goes to the listeners as a synchronous event they may
 * consume. Only unconsumed presses are handled here, and the results go out queued through the
 * same listener loop.
 */
package hu.lanlerex.irt.most.pda;

import hu.lanlerex.irt.BrailleButton;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.MouseEvent;
import java.text.ChoiceFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import most.State;
import most.braille.BrailleEvent;
import most.braille.BrailleKeyListener;
import most.braille.BrailleKeyboard;
import most.pda.sound.PDASoundManager;
import most.system.Context;
import most.util.ListenerEventLoop;
import most.util.NotifyListener;

import org.apache.log4j.Logger;

/**
 * A PDABrailleKeyboard osztály felelős
 * a braille billentyűzeten lévő érintő
 * felület és vezérlő események kezeléséért.
 */
public class PDABrailleKeyboard
	implements BrailleKeyboard
{

	/**
	 * Bundle of spoken texts, loaded with no fallback, so a missing bundle makes class
	 * initialisation fail.
	 */
	static ResourceBundle res = ResourceBundle.getBundle("hu.lanlerex.irt.most.pda.pda_locale_res");

	/**
	 * az osztályhoz kapcsolódó logger objektum
	 */
	private Logger logger = Logger.getLogger(PDABrailleKeyboard.class);

	/**
	 * Alapértelmezett elrendezés
	 */
	private final int[] normalMap =
		{ 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };

	/**
	 * Alapértelmezett elrendezés - tükrözött braille pontok
	 */
	private final int[] normalMirrorMap =
		{ 0, 1, 2, 3, 8, 9, 10, 7, 4, 5, 6, 11 };

	/**
	 * Alapértelmezett elrendezés - elválasztott billenytűzetfelek
	 */
	private final int[] normalSplitMap =
		{ 4, 5, 6, 7, 8, 9, 10, 11, 0, 1, 2, 3 };

	/**
	 * Alapértelmezett elrendezés - elválasztott billenytűzetfelek tükrözött braille-pontokkal
	 */
	private final int[] normalSplitMirrorMap =
		{ 8, 9, 10, 7, 4, 5, 6, 11, 0, 1, 2, 3 };

	/**
	 * Fordított elrendezés
	 */
	private final int[] flippedMap =
		{ 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0 };

	/**
	 * Fordított elrendezés -  tükrözött braille pontok
	 */
	private final int[] flippedMirrorMap =
		{ 7, 6, 5, 4, 11, 10, 9, 8, 3, 2, 1, 0 };

	/**
	 * Fordított elrendezés  -  elválasztott billenytűzetfelek
	 */
	private final int[] flippedSplitMap =
		{ 11, 10, 9, 8, 3, 2, 1, 0, 7, 6, 5, 4 };

	/**
	 * Fordított elrendezés  -  elválasztott billenytűzetfelek  -  tükrözött braille pontokkal
	 */
	private final int[] flippedSplitMirrorMap =
		{ 7, 6, 5, 4, 3, 2, 1, 0, 11, 10, 9, 8 };

	/**
	 * Az éppen érvényes gombkiosztás
	 */
	private int[] lut = normalMap;

	/* a pontok bitmaszkjai - !! a pontok sorrendje megfordul !!
	 * 4 1
	 * 5 2
	 * 6 3
	 * 7 8 */
	private short MASK_POINT_1 = 1;
    /**
     * Each mask is a single bit, so dot n is bit n-1. For example, dots 1 and 4 give 1 + 8 = 9.
     */
    private short MASK_POINT_2 = 2;
    private short MASK_POINT_3 = 4;
    private short MASK_POINT_4 = 8;
    private short MASK_POINT_5 = 16;
    private short MASK_POINT_6 = 32;
    private short MASK_POINT_7 = 64;
    private short MASK_POINT_8 = 128;

    /**
     * Bits of the dots set so far, where 0 means nothing is punched. It must stay in step with the
     * brailleButtons flags, because mousePressed reads the flag to decide whether a press sets or
     * clears a bit.
     */
    private short brailleBinaryCode = 0;

	/**
	 * Steps the shared volume by one and speaks the new level. At 5 going up or 1 going down it
	 * leaves the volume as is and only plays a limit sound.
	 */
	private void changeVolume(boolean up)
	{
		double[] limits = null;
		String[] volstrings = null;
		ChoiceFormat volchoice = null;
		MessageFormat volFormat = null;

		int vol = PDASoundManager.getInstance().getVolume();
		logger.debug("changevolume, current vol: " + vol);
		if ( (vol == 5 && up) || (vol == 1 && !up)) {
			if (up) {
				// play returns false when the file is not there, so a system sound is played
				// instead.
				if (!Context.getPlayer().play("/most2/sounds/maxvol.wav")) {
					Context.getPlayer().play("\\windows\\infbeg.wav");
				}
			}
			else {
				if (!Context.getPlayer().play("/most2/sounds/minvol.wav")) {
					Context.getPlayer().play("\\windows\\infbeg.wav");
				}
			}
			return;
		}
		else {
			if (up) {
				vol++;
			}
			else {
				vol--;
			}
			PDASoundManager.getInstance().setVolume(vol);
			logger.debug("changevolume, set volume to: " + vol);
			volFormat = new MessageFormat("");
			// ChoiceFormat picks the string whose limit is the largest one not above the value.
			// Volume 3 matches limit 3.0 and speaks the third string, and any value from 5 upward
			// gets the last one.
			limits = new double[]{1.0, 2.0, 3.0, 4.0, 5.0};
			volstrings = new String[]{res.getString("egyes"), res.getString("kettes"),
									  res.getString("harmas"), res.getString("negyes"),
									  res.getString("otos")};
			volchoice = new ChoiceFormat(limits, volstrings);
			volFormat.applyPattern(res.getString("vol_temp"));
			// This must follow applyPattern, because applying a pattern resets the formats. The
			// choice format then fills the pattern's first format element with the volume.
			volFormat.setFormats(new Format[] {volchoice});
			Context.getTTSEngine().say(volFormat.format(new Object[] {new Double(vol)}));
		}
	}

	private int prevButtonIndex = -1;

	/**
	 * Queue and dispatcher for registered BrailleKeyListeners, used both synchronously and
	 * asynchronously; the dispatch rule is set in the constructor.
	 */
	private ListenerEventLoop<BrailleKeyListener, BrailleEvent> listeners;

	/**
	 * Megadja az egyes gombokhoz tartozó poligont.
	 */
	private Polygon[] buttons = null;

	/**
	 * A braille gombokhoz tartozo ertekek
	 */
	private BrailleButton[] brailleButtons;

	/**
	 * Device settings that hold the button geometry. If the bundle is missing, the static block
	 * ends the JVM with exit code 1.
	 */
	private static ResourceBundle resources;

	static {
		try {
			resources = ResourceBundle.getBundle("resources.PDA", Locale.getDefault());
		}
		catch (MissingResourceException mre) {
			System.err.println("resources/PDA.properties not found");
			System.exit(1);
		}
	}

	/**
	 * Default konstruktor.
	 */
	public PDABrailleKeyboard()
	{
		// Events with a button code below 1 reach buttonPressed, and all others reach
		// brailleKeyPressed.
		this.listeners = new ListenerEventLoop<BrailleKeyListener, BrailleEvent>(
				this.getClass().getName(),
				new NotifyListener<BrailleKeyListener, BrailleEvent>() {
					public void fireEvent(BrailleKeyListener listener, BrailleEvent evt) {
						if (evt.getButtonCode() < 1) {
							listener.buttonPressed(evt);
						} else {
							listener.brailleKeyPressed(evt);
						}
					}
				});

		// Twelve polygons and twelve dot flags. brailleButtons is indexed by dot number k, and
		// mousePressed only ever reaches k from 1 to 6 there.
		this.buttons = new Polygon[12];
		this.brailleButtons = new BrailleButton[12];
		for (int i = 0; i < this.brailleButtons.length; i++ )
			this.brailleButtons[i] = new BrailleButton();

		// A missing key throws MissingResourceException and a non-numeric value throws
		// NumberFormatException, both out of the constructor.
		int xOffset = Integer
				.parseInt(PDABrailleKeyboard.resources.getString("most.pda.button.xOffset"));
		int yOffset = Integer
				.parseInt(PDABrailleKeyboard.resources.getString("most.pda.button.yOffset"));
		int buttonSize = Integer
				.parseInt(PDABrailleKeyboard.resources.getString("most.pda.button.size"));
		int buttonGap = Integer
				.parseInt(PDABrailleKeyboard.resources.getString("most.pda.button.gap"));
		// Distance between the starting edges of two adjacent buttons.
		int buttonOffset = buttonSize + buttonGap;

		// négy gomb oszloponként, rácsba rendezve
		for (int i = 0; i < this.buttons.length; i++ ) {
			// Button i sits in column i/4 and row i%4. Example with xOffset 10, yOffset 20, size
			// 40 and gap 5: button 5 is in column 1, row 1, so x runs from 55 to 95 and y from 65
			// to 105.
			this.buttons[i] = new Polygon(
					new int[] {
					xOffset + (i / 4) * buttonOffset,
					xOffset + (i / 4) * buttonOffset,
					xOffset + (i / 4) * buttonOffset + buttonSize,
					xOffset + (i / 4) * buttonOffset + buttonSize},

					new int[] {
					yOffset + (i % 4) * buttonOffset,
					yOffset + (i % 4) * buttonOffset + buttonSize,
					yOffset + (i % 4) * buttonOffset + buttonSize,
					yOffset + (i % 4) * buttonOffset},

					4);
		}
	}

	/**
	 * Only presses are acted on, and the other mouse callbacks do nothing.
	 */
	public void mouseClicked(MouseEvent e)
	{}

	public void mouseEntered(MouseEvent e)
	{}

	public void mouseExited(MouseEvent e)
	{}

	public void mouseReleased(MouseEvent e)
	{}

	/**
	 * Takes the first polygon that contains the point and translates its position to a key index
	 * through lut. A touch outside every polygon leaves index at -1 and returns at the range
	 * check.
	 */
	public void mousePressed(MouseEvent e)
	{
		Point p = e.getPoint();

		int index = -1;
		for (int i = 0; i < this.buttons.length; i++ ) {
			if (this.buttons[i].contains(p)) {
				// In states 6 and 7 the layout is ignored and the identity table is used, so
				// position i is key i.
				if (State.state == 6 || State.state == 7)
					index = this.normalMap[i];
				else
					index = this.lut[i];
				break;
			}
		}

		int button;

		// -1 means no polygon was hit. The upper bound holds because every table contains only
		// values 0 to 11.
		if (index < 0 || index > 11)
			return;

		if (index == 0) { // karakter megnyomás
			Context.testLogger.debug(System.currentTimeMillis() + " braille#F");

			// The synchronous event comes first, and a listener that consumes it stops all local
			// handling; each key below follows the same pattern.
			BrailleEvent b = new BrailleEvent(this, 1);
			this.fireBrailleEventSync(b);
			if (b.isConsumed())
				return;

			// Characters are accepted only in states 1 and 5. In any other state a spoken notice
			// is given and pending dots are kept.
			if (1 != State.state && 5 != State.state) {
				Context.getTTSEngine().say(res.getString("braille_karakter_nem_sz"));
				logger.debug("Braille karakter elfogadó gomb. Nem szövegbevivő állapot.");
				return;
			}

			if (this.brailleBinaryCode != 0) { //van lyukasztás
				// The limit is dot 7's mask, so only codes made of dots 1..6 are sent; a code with
				// dot 7 or 8 beeps. The dots are cleared in both cases.
				if (this.brailleBinaryCode < this.MASK_POINT_7) {
					// Example: dots 1, 2 and 5 give 1 + 2 + 16 = 19, which is sent as the
					// character code.
					fireBrailleEvent(new BrailleEvent(this, 0, this.brailleBinaryCode));
					logger.debug("braille character event in pdabraillekeyboard");
				}
				else {
                    Context.getPlayer().beep();
				}

				// Dots are cleared whether the code was sent or rejected.
				this.clearButtons();
			}
			else {
				// Accept with no dots set only beeps.
				Context.getPlayer().beep();
			}
		}
		else if (index == 1) { // törlés
			Context.testLogger.debug(System.currentTimeMillis() + " braille#B");

			BrailleEvent b = new BrailleEvent(this, 2);
			this.fireBrailleEventSync(b);
			if (b.isConsumed())
				return;

			// Backspace and space drop pending dots before their event goes out. New line does
			// not, so dots set before it stay pending.
			this.clearButtons();

			fireBrailleEvent(new BrailleEvent(this, -2));
			logger.debug("braille character (backspace) event in pdabraillekeyboard");

		}
		else if (index == 2) { //space 
			Context.testLogger.debug(System.currentTimeMillis() + " braille#S");

			BrailleEvent b = new BrailleEvent(this, 3);
			this.fireBrailleEventSync(b);
			if (b.isConsumed())
				return;

			this.clearButtons();

			fireBrailleEvent(new BrailleEvent(this, -3));
			logger.debug("braille character (space) event in pdabraillekeyboard");

		}
		else if (index == 3) { //new line 
			Context.testLogger.debug(System.currentTimeMillis() + " braille#N");

			BrailleEvent b = new BrailleEvent(this, 4);
			this.fireBrailleEventSync(b);
			if (b.isConsumed())
				return;

			fireBrailleEvent(new BrailleEvent(this, -4));
			logger.debug("braille character event (new line) in pdabraillekeyboard");

		}
		else if (index >= 4) {
			// -100 would remain only for an index outside 4 to 11, which the range check and the
			// enclosing condition already exclude.
			button = -100;
			
			// Datapoints jelenleg 1..12, de az normalMap0..11-ig vesz le...
			int k;
						
		    // Synchronous codes here are index + 1, which continues after the codes 1 to 4 used by
		    // keys 0 to 3.
		    switch(index)
		    {
		    	case  4:
		    		button = 5;
		    		break;
		    	case  5:
		    		button = 6;
		    		break;
		    	case  6:
		    		button = 7;
		    		break;
		    	case  7:
		    		button = 8;
		    		break;
		    	case  8:
		    		button = 9;
		    		break;
		    	case  9:
		    		button = 10;
		    		break;
		    	case 10:
		    		button = 11;
		    		break;
		    	case 11:
		    		button = 12;
		    		break;
		      default:
		    }
		    BrailleEvent b = new BrailleEvent(this, button);
		    fireBrailleEventSync(b);
		    if (b.isConsumed())
		      return;
		    // gombindex -> braille pont sorszáma (7: hangerő le, 8: hangerő fel)
		    k = index;
		    // Trace: indices 4, 5 and 6 give dots 1, 2 and 3; indices 8, 9 and 10 give 4, 5 and 6
		    // after the extra decrement. Index 7 stays 7 and index 11 becomes 8, which the next
		    // checks turn into volume down and volume up.
		    if (index != 7) k = index - 3;
		    if (index > 7 && index < 11) k--;

			// Volume keys work in every state, because they are handled before the state check.
			if (k == 7) { // volume down
				changeVolume(false);
				return;
			}
			else if (k == 8) { //volume up
				changeVolume(true);
				return;
			}

			// Outside states 1 and 5 the dot number is only spoken through the resource template,
			// and no dot changes.
			if (1 != State.state && 5 != State.state) {
				String s=MessageFormat.format(res.getString("braille_pont_temp"),new Double(k));
				Context.getTTSEngine().say(s);
				logger.debug(s);
				return;
			}

			// A press toggles the dot: if the flag is set, its bit is cleared with the off sound,
			// otherwise it is set with the on sound. Pressing the same dot twice therefore removes
			// it.
			if (this.brailleButtons[k].isSet()) {
				// ezek a pontok fordítottak!? minden sorrend passzol!!!
				switch (k) {
					case 1:
						this.brailleBinaryCode &= ~this.MASK_POINT_1;
						break;
					case 2:
						this.brailleBinaryCode &= ~this.MASK_POINT_2;
						break;
					case 3:
						this.brailleBinaryCode &= ~this.MASK_POINT_3;
						break;
					case 4:
						this.brailleBinaryCode &= ~this.MASK_POINT_4;
						break;
					case 5:
						this.brailleBinaryCode &= ~this.MASK_POINT_5;
						break;
					case 6:
						this.brailleBinaryCode &= ~this.MASK_POINT_6;
						break;
					case 7:
						this.brailleBinaryCode &= ~this.MASK_POINT_7;
						break;
					case 8:
						this.brailleBinaryCode &= ~this.MASK_POINT_8;
						break;
				}

				Context.testLogger.debug(System.currentTimeMillis() + " braille#" + k + "OFF");

				this.brailleButtons[k].clear();

				Context.getPlayer().play("\\most2\\sounds\\spotoff.wav");

				this.logger.debug("braille button #" + k + " off.");
			}
			else {
				// ezek a pontok fordítottak!? minden sorrend passzol!!!
				switch (k) {
					case 1:
						this.brailleBinaryCode |= this.MASK_POINT_1;
						break;
					case 2:
						this.brailleBinaryCode |= this.MASK_POINT_2;
						break;
					case 3:
						this.brailleBinaryCode |= this.MASK_POINT_3;
						break;
					case 4:
						this.brailleBinaryCode |= this.MASK_POINT_4;
						break;
					case 5:
						this.brailleBinaryCode |= this.MASK_POINT_5;
						break;
					case 6:
						this.brailleBinaryCode |= this.MASK_POINT_6;
						break;
					case 7:
						this.brailleBinaryCode |= this.MASK_POINT_7;
						break;
					case 8:
						this.brailleBinaryCode |= this.MASK_POINT_8;
						break;
				}

				Context.testLogger.debug(System.currentTimeMillis() + " braille#" + k + "ON");

				Context.getPlayer().play("\\most2\\sounds\\spoton.wav");

				this.logger.debug("braille button #" + k + " on.");

				this.brailleButtons[k].set();
			}
		}

		this.prevButtonIndex = index;
	}

	/**
	 * a szükséges értesítések elvégzéséhez szinkron módon
	 * 
	 * @param b
	 *            a brailleKeyEvent, amelyet továbbkapnak a listenerek
	 */
	private void fireBrailleEventSync(BrailleEvent b)
	{
		this.listeners.addEventSync(b);
	}

	/**
	 * a szükséges értesítések elvégzéséhez szinkronizálatlanul
	 * ( a végrehajtás a listeners-ben - lásd ListenerEventLoop - fog aszinkron módon történni)
	 * 
	 * @param evt
	 *            a BrailleKeyEvent
	 */
	private void fireBrailleEvent(BrailleEvent evt)
	{
		this.listeners.addEvent(evt);
	}

	/**
	 * Holds the last value passed to setLayout, even one that matched no table. It starts at 1,
	 * which is the value that selects normalMap, the initial lut.
	 */
	private int layout = 1;

	/**
	 * Beállítja a braille billentyűzet elrendezését.
	 * 
	 * @param newLayout
	 *            az elrendezés konstansa
	 */
	public void setLayout(int newLayout)
	{
		// Each value picks a table that maps polygon position to key index. For example,
		// flippedMap makes the top-left polygon (position 0) act as index 11, which is volume up.
		// Values outside 0 to 7 keep the current table.
		switch (newLayout) {

		  //fordított billentyűzet- elválasztott felek- tükrözött braillepontok
			case 6:
				this.lut = this.flippedSplitMirrorMap;
				break;
			//elválasztott felek- tükrözött braillepontok
			case 7:
				this.lut = this.normalSplitMirrorMap;
				break;
				//fordított billentyűzet- elválasztott felek
			case 4:
				this.lut = this.flippedSplitMap;
				break;
			//elválasztott felek
			case 5:
				this.lut = this.normalSplitMap;
				break;
				//fordított billentyűzet- tükrözött braillepontok
			case 2:
				this.lut = this.flippedMirrorMap;
				break;
			// The mirror tables swap the keys at positions 4 to 6 with those at 8 to 10, so the
			// polygons that gave dots 1 to 3 give dots 4 to 6, and the reverse.
			case 3:
				this.lut = this.normalMirrorMap;
				break;
			case 0:
				this.lut = this.flippedMap;
				break;
			case 1:
				this.lut = this.normalMap;
				break;
		}

		this.layout = newLayout;
	}

	/**
	 * @return a polygonalapú braille billentyûzet gombjai
	 */
	public Polygon[] getButtons()
	{
		// The internal array itself is returned, not a copy.
		return this.buttons;
	}

	/**
	 * {@inheritDoc}
	 */
	public void addBrailleKeyListener(BrailleKeyListener listener)
	{
		this.listeners.addListener(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeBrailleKeyListener(BrailleKeyListener listener)
	{
		this.listeners.removeListener(listener);
	}

	/**
	 * Visszaadja az utoljára beállított elrendezést.
	 * 
	 * @see most.braille.BrailleKeyboard#getLayout()
	 */
	public int getLayout()
	{
		return this.layout;
	}


	/**
	 * Visszaállítja a braille gombok állapotát.
	 */
    public void clearButtons()
    {
    	// Resets the bit code and every dot flag together. Clearing only one of them would make
    	// the next press of a dot act in reverse.
    	this.brailleBinaryCode = 0;
    	for (int i = 0; i < this.brailleButtons.length; i++ )
    		this.brailleButtons[i].clear();
    }
}

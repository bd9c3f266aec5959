/*
 * Turns the device's physical keys, hardware buttons, Braille keyboard and power events into the
 * input and speech of a talking handheld, and manages the one AWT frame that holds the drawing
 * canvas. Key events from AWT and from the hardware key listeners go through KeyEventFilter. The
 * filter remaps them when Context.flipped is set and handles status, volume and time keys itself.
 * It turns Enter into a short press or a held-down memo recording driven by RecordMemoWaitTask on
 * a shared timer, and forwards everything else to the active BFrame. Poweroff counts idle minutes
 * from the same input to switch the device off, while PowerStateListener speaks a status summary
 * on wake-up. activeFrame must be set through setActiveFrame before input arrives, because every
 * forwarding path uses it without a null check.
 */
package hu.lanlerex.irt.most.pda;

import com.ibm.ive.ui.hardkeys.HardKeyListener;
import com.ibm.ive.ui.hardkeys.HardKeys;

import creme.HotKeyListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.ChoiceFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import most.FrameContainer;
import most.applications.mplayer.FDialog;
import most.applications.mplayer.Mplayer;
import most.applications.mplayer.Recorder;
import most.applications.mplayer.Recorder_UI;
import most.applications.notepad.NotePad;
import most.applications.telephone.TelePhone;
import most.braille.BrailleEvent;
import most.braille.BrailleKeyListener;
import most.braille.BrailleKeyboard;
import most.pda.power.BatteryEvent;
import most.pda.power.PocketPCPowerManagement;
import most.pda.power.PowerButtonResumeEvent;
import most.pda.power.PowerEvent;
import most.pda.power.PowerEventListener;
import most.pda.power.PowerStatusEvent;
import most.pda.power.TransitionEvent;
import most.pda.power.TurnOnEvent;
import most.pda.sound.PDASoundManager;
import most.pda.system.Backlight;
import most.pda.telephony.Connection;
import most.pda.telephony.PhoneEvent;
import most.pda.telephony.PhoneEventListener;
import most.system.Context;
import most.ui.BFrame;
import most.ui.BTextField;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class PDAFrameContainer implements FrameContainer {
    /**
     * Set by the constructor to the most recently built container, so any later construction
     * replaces it.
     */
    public static PDAFrameContainer instance;

    /**
     * Alternates each time the non-iPAQ F3 key is pressed while the phone is powered, so presses
     * take turns between power status and signal strength.
     */
    private boolean powerOrSignal = false;
    /**
     * Read by Poweroff once a minute; while true, the busy conditions listed in Poweroff.run block
     * the idle count, and when false only input, calls and the off-time setting decide.
     */
    public volatile boolean poweroffSuspended = true;

    /**
     * Supplies every spoken template and word used here; a missing key makes getString throw at
     * the moment that message is spoken.
     */
    static ResourceBundle res = ResourceBundle.getBundle("hu.lanlerex.irt.most.pda.pda_locale_res");

    final java.awt.Frame frame;
    private final PDACanvas canvas;
    private final Dimension dimension;
    /**
     * Volatile because it is read from the timer thread, the power-event callbacks and the AWT
     * thread, while setActiveFrame may change it at any time.
     */
    private volatile BFrame activeFrame;
    /**
     * Compared by reference in sayStatusMessage to choose the main-menu template over the
     * application template.
     */
    private BFrame mainApp;

    private KeyEventFilter eventFilter;
    private Poweroff pwoff;

    private BrailleKeyboard bKeyboard;

    private PocketPCPowerManagement pwr = PocketPCPowerManagement.instance;
    private static final Logger logger = Logger.getLogger(PDAFrameContainer.class);
    private final BrailleKeyListener brailleEventListener = new BrailleEventListener();

    private static final boolean cremeJVM = false;

    /**
     * Chooses between the two key layouts in KeyEventFilter and the two Enter encodings in
     * pressEnter; fixed at construction.
     */
    private final boolean ipaq;

    /**
     * Daemon timer on which every RecordMemoWaitTask runs, so all Enter-hold steps execute one at
     * a time on this single thread and never keep the VM alive.
     */
    private Timer timer = new Timer(true);
    /**
     * The pending Enter-hold task, or null when none is waiting; processEnterDown only schedules a
     * new first-stage task when this is null.
     */
    private TimerTask currTask;
    /**
     * True between an Enter press and its release; the timer tasks read it to check that Enter is
     * still held before they start recording.
     */
    private volatile boolean enterDown;
    /**
     * Set by the first-stage task once the hold delay has passed, so the later release does not
     * also deliver an ordinary Enter to the active frame.
     */
    private volatile boolean cancelEnter;

    /**
     * Brings the frame forward the same way the power-on path does, after calling
     * Backlight.instance.swithcOff().
     */
    public void setToFront() {
        Backlight.instance.swithcOff();
        this.frame.setVisible(true);
        this.frame.toFront();
    }

    /**
     * Stops a memo recording that is in progress and speaks the completion message only if the
     * recorder then reports it is no longer recording. It waits for that speech to finish, and an
     * interrupt while waiting is swallowed.
     */
    private void endMemorec() {
        logger.debug("PDAFrameContainer: stop recording.");
        Recorder_UI.stopRecording();
        if(!Recorder_UI.isRecording()){
            try{
                Context.getTTSEngine().sayComplete("Felvétel kész.", false);
            } catch(InterruptedException intexc){}
        }
    }

    /**
     * Steps the system volume by one inside the range 1 to 5 and speaks the new level. At either
     * end it plays a limit sound instead and leaves the volume unchanged.
     */
    private void changeVolume(boolean up) {

        int vol = PDASoundManager.getInstance().getVolume();
        logger.debug("changevolume, current vol: " + vol);

        // If the bundled limit sound cannot be played, play returns false and the Windows system
        // sound is tried instead.
        if (vol == 5 && up) {
            //tovább már nem megy, csak hangot játszik
            if (!Context.getPlayer().play("/most2/sounds/maxvol.wav")) {
                Context.getPlayer().play("\\windows\\infbeg.wav");
            }
            return;
        } else if (vol == 1 && !up) {
            if (!Context.getPlayer().play("/most2/sounds/minvol.wav")) {
                Context.getPlayer().play("\\windows\\infbeg.wav");
            }

            return;
        }

        if (up) {
            vol++;
        } else {
            vol--;
        }

        PDASoundManager.getInstance().setVolume(vol);
        logger.debug("changevolume, set volume to: " + vol);

        // ChoiceFormat picks the spoken word whose limit is the largest one not above the value.
        // For example, going up from 3 sets vol to 4, and 4.0 matches limit 4, so the fourth word
        // is inserted into the vol_temp pattern.
        MessageFormat volFormat = new MessageFormat("");
        double[] limits = {1, 2, 3, 4, 5};
        String[] volstrings = {res.getString("egyes"), res.getString("kettes"),
                              res.getString("harmas"), res.getString("negyes"),
                              res.getString("otos")};
        ChoiceFormat volchoice = new ChoiceFormat(limits, volstrings);

        volFormat.applyPattern(res.getString("vol_temp"));
        volFormat.setFormats(new Format[] { volchoice });

        Context.getTTSEngine().say(volFormat.format(new Object[] { new Double(vol) }));
    }

    /**
     * Builds the frame and canvas, wires KeyEventFilter and the Poweroff thread to the frame, the
     * canvas, the phone and power management, and starts the daemon helpers. The static instance
     * is assigned first, before any of this wiring.
     */
    public PDAFrameContainer(int width, int height, boolean displayButtons,
                             boolean ipaqLayout) {
        instance=this;

        ipaq = ipaqLayout;

        eventFilter = new KeyEventFilter();
        frame = new Frame();
        canvas = new PDACanvas();
        canvas.displayButtons(displayButtons);
        dimension = new Dimension(width, height);
        canvas.setSize(dimension);

        // Both frame and canvas get the filter and the idle watcher, so key events reach the
        // filter and also mark activity for Poweroff, whichever component has focus.
        frame.addKeyListener(eventFilter);
        canvas.addKeyListener(eventFilter);
        frame.add(canvas);
        frame.pack();
        pwoff = new Poweroff(this);
        pwoff.start();
        frame.addKeyListener(pwoff);
        canvas.addKeyListener(pwoff);
        Context.getPhone().addPhoneEventListener(pwoff);
        pwr.addListener(pwoff);

        // Hardware key codes 193 through 198 are registered one by one, matching exactly the codes
        // J9HKeyListener translates.
        J9HKeyListener hListener = new J9HKeyListener();
        for (int i = 193; i <= 198; i++) {
            HardKeys.getInstance().addListener(i, hListener);
        }

        // másodpercenként előtérbe hozza az ablakot
        new Thread() {
            // Interval in seconds between bring-to-front calls; the no-argument start passes 1.
            private int intervall;

            // Overriding start makes the ordinary start() call below run with a one-second
            // interval on a daemon thread.
            public void start() {
                this.start(1);
            }

            public void start(int intervall) {
                this.setDaemon(true);
                this.intervall = intervall;
                super.start();
            }

            // Every interval the frame is made visible and raised again; an interrupt during sleep
            // ends the thread.
            public void run() {
                while (!interrupted()) {
                    try {
                        sleep(intervall * 1000);
                    } catch (InterruptedException ex) {
                        return;
                    }
                    frame.setVisible(true);
                    frame.toFront();
                }
            }
        }.start();

        // A second power listener, separate from Poweroff, that speaks the wake-up summary and
        // ends memo recording on suspend.
        pwr.addListener(new PowerStateListener());

    }

    public java.awt.Frame getFrame() {
        return frame;
    }

    /**
     * Must run after the constructor, since it registers pwoff, so Braille input counts as
     * activity for the idle timer. brailleEventListener then forwards the same input to the active
     * frame.
     */
    public void addBrailleKeyboard(BrailleKeyboard listener) {
        canvas.setButtons(listener.getButtons());
        canvas.addMouseListener(listener);
        listener.addBrailleKeyListener(pwoff);
        bKeyboard = listener;

        bKeyboard.addBrailleKeyListener(brailleEventListener);
    }

    /**
     * Every later key, Braille and synthesized Enter event goes to the frame stored here.
     */
    public void setActiveFrame(BFrame bFrame) {
        logger.debug(bFrame.getName() + " set to be the active frame");
        activeFrame = bFrame;
    }

    public void frameClosed(BFrame frame) {
    }

    public BFrame getActiveFrame() {
        return activeFrame;
    }

    public void setMainApplication(BFrame mainApplication) {
        mainApp = mainApplication;
    }

    /**
     * Converts the six hardware key codes into F1 to F6 and passes a synthetic press followed by a
     * release straight into the filter. These events therefore get the same remapping and
     * special-key handling as AWT keys, but they do not pass through Poweroff.
     */
    class J9HKeyListener implements HardKeyListener {

        public void keyPressed(int hKey) {
            int keyCode = 0;

            switch (hKey) {
                case (193):
                    keyCode = KeyEvent.VK_F1;
                    break;
                case (194):
                    keyCode = KeyEvent.VK_F2;
                    break;
                case (195):
                    keyCode = KeyEvent.VK_F3;
                    break;
                case (196):
                    keyCode = KeyEvent.VK_F4;
                    break;
                case (197):
                    keyCode = KeyEvent.VK_F5;
                    break;
                case (198):
                    keyCode = KeyEvent.VK_F6;
                    break;
                default:
                    return;
            }

            // Both events get the frame as source and no modifiers, and their timestamps are taken
            // from the clock.
            KeyEvent pressed = new KeyEvent(frame, KeyEvent.KEY_PRESSED, System.
                                            currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED);

            KeyEvent released = new KeyEvent(frame, KeyEvent.KEY_RELEASED, System.
                                             currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED);

            // The press is handled fully, including any spoken status or volume change, before the
            // release is handled; the release is then consumed or forwarded by the same rules.
            eventFilter.keyPressed(pressed);
            eventFilter.keyReleased(released);

        }
    }

    /**
     * Same mapping as J9HKeyListener, for the HotKeyListener callback interface: codes 193 to 198
     * become an F1 to F6 press and release sent through the filter, and other codes are ignored.
     */
    class HKeyListener implements HotKeyListener {

        public void keyNotify(int hKey) {
            int keyCode = 0;

            switch (hKey) {
                case (193):
                    keyCode = KeyEvent.VK_F1;
                    break;
                case (194):
                    keyCode = KeyEvent.VK_F2;
                    break;
                case (195):
                    keyCode = KeyEvent.VK_F3;
                    break;
                case (196):
                    keyCode = KeyEvent.VK_F4;
                    break;
                case (197):
                    keyCode = KeyEvent.VK_F5;
                    break;
                case (198):
                    keyCode = KeyEvent.VK_F6;
                    break;
                default:
                    return;
            }

            KeyEvent pressed = new KeyEvent(frame, KeyEvent.KEY_PRESSED, System.
                                            currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED);

            KeyEvent released = new KeyEvent(frame, KeyEvent.KEY_RELEASED, System.
                                             currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED);

            eventFilter.keyPressed(pressed);
            eventFilter.keyReleased(released);

        }

    }

    /**
     * One step of the Enter-hold sequence. Stage 0 (1000 ms) announces the next memo, stage 1 (500
     * ms) starts recording, and stage 2 (1000 ms) stops it. For example, holding Enter for over
     * 1.5 s runs stage 0 and then stage 1 and starts recording; releasing within the first second
     * cancels stage 0, so the release becomes a normal Enter.
     */
    private static class RecordMemoWaitTask extends TimerTask {
        final static long SHORTWTIME = 500;
        final static long LONGWTIME = 1000;

        int type;
        /**
         * TimerTask.cancel cannot stop a run that has already begun, so run checks this flag
         * before each follow-up step to avoid starting recording after Enter was released.
         */
        private volatile boolean canceld;
        private final PDAFrameContainer owner;

        /**
         * Scheduling happens in the constructor, so creating the object is enough to queue it on
         * the owner's timer. Type values outside 0 to 2 throw before anything is scheduled.
         */
        RecordMemoWaitTask(PDAFrameContainer container, int type) {
            owner = container;
            this.type = type;
            long wtime;

            if (type == 0) {
                wtime = LONGWTIME;
            } else if (type == 1) {
                wtime = SHORTWTIME;
            } else if (type == 2) {
                wtime = LONGWTIME;
            } else {
                throw new IllegalArgumentException("type must be 0 or 1");
            }
            container.timer.schedule(this, wtime);
        }

        /**
         * Runs on the timer thread; the spoken calls that wait for completion block later timer
         * tasks until the speech ends.
         */
        public void run() {
            if (type == 0) { //első ENTER nyomás, felvétel indítás, ha nem rögzítenek
                // From here on the Enter release is treated as the end of a hold, not as a key
                // press, even if recording is refused below.
                owner.cancelEnter = true;

                // Recorder status 1 or 2 refuses a quick recording and names which of the two
                // states blocked it.
                if (Recorder.getStatus() == 1 ||
                    Recorder.getStatus() == 2) {

                    try {
                        Context.getTTSEngine().sayComplete(
                                "Hiba! Nem lehet gyorsfelvételt készíteni." +
                                " " +
                                (Recorder.getStatus() == 1
                                 ? "Egy másik felvétel már folyamatban van."
                                 : "Egy másik felvétel pillanatállj állapotban van."), true);
                    } catch (InterruptedException intexc) {
                        Thread.currentThread().interrupt();
                    }

                    return;
                } else if (!Recorder_UI.isRecdirAvailable()) {
                    try {
                        Context.getTTSEngine().sayComplete(
                                "Hiba! Nem lehet felvételt készíteni." +
                                " " +
                                (Context.isStorageCard(Recorder_UI.getSavedir().getAbsolutePath()) ?
                                 "A memóriakártya nem elérhető." :
                                 "A mappa nem elérhető."), true);
                    } catch (InterruptedException intexc) {
                        Thread.currentThread().interrupt();
                    }

                    return;
                }

                // Waits for the announcement to finish, so the 500 ms second stage is measured
                // from the end of the speech, not from the press.
                try {
                    Context.getTTSEngine().sayComplete(
                            "Felvétel " + Recorder_UI.getNextMemonum() + " indul."
                            );
                }catch(InterruptedException ignore){}

                // The stage-1 task replaces currTask, so a release during the half second cancels
                // it through processEnterUp.
                if (!canceld && owner.enterDown) { //még mindig nyomva tartják
                    owner.currTask = new RecordMemoWaitTask(owner, 1);
                }

            } else if (type == 1) { //fél másodperc után elindítani a rögzítést, ha még mindig nyomva tartják
                if (!canceld && owner.enterDown) { //még mindig nyomva tartják

                    logger.debug("PDAFRAmecontainer: start recording.");
                    Recorder_UI.startNewMemo();
                }

                // Clears the pending slot, so the next Enter press starts a new stage-0 task.
                owner.currTask = null;
            } else if (type == 2) { // a második entert követő felvétel leállítására

                // Stage 2 stops recording only if Enter is still held when its delay ends, and
                // speaks completion only when the recorder confirms it has stopped.
                if (!canceld && owner.enterDown) { //még mindig nyomva tartják

                    logger.debug("PDAFrameContainer: stop recording.");
                    Recorder_UI.stopRecording();

                    if(!Recorder_UI.isRecording()){
                        Context.getTTSEngine().say("Felvétel kész.");
                    }

                }
            }

        }

        /**
         * Sets the flag before the superclass cancel, so a run already in progress sees it at its
         * next check.
         */
        public boolean cancel() {
            canceld = true;

            return super.cancel();
        }
    }


    /**
     * Translates every key event before it reaches the active frame. It drops auto-repeated arrow
     * presses, swaps directions and F1 to F4 when Context.flipped is set, and handles Enter and
     * the layout-specific status keys itself. Everything else it rebuilds with the remapped key
     * code and forwards.
     */
    class KeyEventFilter implements KeyListener {
        /**
         * Each arrow's flag is set on its first press and cleared on release, so repeat presses
         * while held are dropped, and a release with no recorded press is also dropped.
         */
        private boolean keyLeft;
        private boolean keyRight;
        private boolean keyUp;
        private boolean keyDown;
        private int whattosay = 1; //1 jelerősség, 2 idő, 3 dátum, különben akku

        public KeyEventFilter() {
        }

        /**
         * Typed characters go to the active frame unchanged except newline, which is skipped
         * because pressEnter sends its own Enter event after the key is released.
         */
        public void keyTyped(KeyEvent e) {

            logger.debug("key typed, char: "+e.getKeyChar());
            if ('\n' == e.getKeyChar()) {
                //az ENTER-t a processEnterUp kezeli
                return;
            }
            activeFrame.addEvent(e);

        }

        public void keyPressed(KeyEvent e) {
            // Any key press first ends a memo recording that is in progress, before the key itself
            // is processed.
            if (Recorder_UI.isMemorecStarted()) {
                endMemorec();
            }

            int kc = e.getKeyCode();
            int key = 0;

            switch (kc) {
            case KeyEvent.VK_UP:
                if (keyUp) {
                    return;
                } else {
                    keyUp = true;
                }

                // With Context.flipped each arrow becomes its opposite, and the F keys swap as F1
                // with F4 and F2 with F3, for both press and release.
                key = (Context.flipped ? KeyEvent.VK_DOWN : KeyEvent.VK_UP);

                break;
            case KeyEvent.VK_DOWN:
                if (keyDown) {
                    return;
                } else {
                    keyDown = true;
                }

                key = (Context.flipped ? KeyEvent.VK_UP : KeyEvent.VK_DOWN);

                break;
            case KeyEvent.VK_LEFT:
                if (keyLeft) {
                    return;
                } else {
                    keyLeft = true;
                }

                key = (Context.flipped ? KeyEvent.VK_RIGHT : KeyEvent.VK_LEFT);

                break;
            case KeyEvent.VK_RIGHT:
                if (keyRight) {
                    return;
                } else {
                    keyRight = true;
                }

                key = (Context.flipped ? KeyEvent.VK_LEFT : KeyEvent.VK_RIGHT);

                break;
            case KeyEvent.VK_F1:
                key = (Context.flipped ? KeyEvent.VK_F4 : KeyEvent.VK_F1);

                break;
            case KeyEvent.VK_F2:
                key = (Context.flipped ? KeyEvent.VK_F3 : KeyEvent.VK_F2);

                break;
            case KeyEvent.VK_F3:
                key = (Context.flipped ? KeyEvent.VK_F2 : KeyEvent.VK_F3);

                break;
            case KeyEvent.VK_F4:
                key = (Context.flipped ? KeyEvent.VK_F1 : KeyEvent.VK_F4);

                break;
            default:
                key = kc;
                break;
            }

            // Non-iPAQ layout: Enter, F3, F4, F5 and F6 are consumed here and never forwarded. F4
            // and F5 lower and raise the volume and F6 speaks the time.
            if (!ipaq) {
                switch (key) {
                case KeyEvent.VK_ENTER:
                    processEnterDown();
                    return;
                case KeyEvent.VK_F3: //power
                    // With the phone off, F3 always speaks power status and powerOrSignal is left
                    // unchanged.
                    if(Context.getPhone().isPowered()){
                        if(powerOrSignal)
                            sayPowerStatus();
                        else
                            saySignalStrength();
                        powerOrSignal = !powerOrSignal;
                    }
                    else
                        sayPowerStatus();
                    return;
                case KeyEvent.VK_F4:
                    changeVolume(false);
                    return;
                case KeyEvent.VK_F5:
                    changeVolume(true);
                    return;
                case KeyEvent.VK_F6:
                    sayCurrentTime();
                    return;
                }
            } else {
                // iPAQ layout: F1 cycles through the spoken status items and is consumed, while F3
                // and other keys are forwarded.
                switch (key) {
                case KeyEvent.VK_ENTER:
                    processEnterDown();
                    return;
                case KeyEvent.VK_F1:
                    // Rotates through signal, time, date and power, and then back to signal. For
                    // example, with the phone off and whattosay at 1, case 1 falls into case 2,
                    // speaks the time and leaves whattosay at 3.
                    switch (whattosay) {
                    case 1:
                        whattosay++;
                        if (Context.getPhone().isPowered()) {
                            saySignalStrength();
                            break;
                        }
                        //kikapcsolt telefonnál rögtön az időt mondja
                    case 2:
                        sayCurrentTime();
                        whattosay++;
                        break;
                    case 3:
                        sayCurrentDate();
                        whattosay++;
                        break;
                    default:
                        sayPowerStatus();
                        whattosay = 1;
                    }
                    return;
                case KeyEvent.VK_F3:
                    break;
                }
            }

            // The forwarded event keeps the original source, type, time, modifiers and character
            // and changes only the key code, so a flipped arrow arrives as its opposite direction.
            KeyEvent evt = new KeyEvent((Component)e.getSource(), e.getID(),
                                        e.getWhen(), e.getModifiers(), key, e.getKeyChar());

            activeFrame.addEvent(evt);
        }

        /**
         * Picks the spoken template by pwr.getPowerStatus() and fills in the remaining percentage
         * of the first battery. Any status other than 0 or 1 gives a fixed phrase without the
         * level.
         */
        private void sayPowerStatus() {
            String say = null;
            int status = pwr.getPowerStatus();
            int level = pwr.getBatteries()[0].getRemainingPercentage();
            switch(status){
            case 0:
            {
                say = MessageFormat.format(res.getString("akku_temp"), new Integer(level));

                break;
            }
            case 1:
            {
                say = MessageFormat.format(res.getString("online_temp"), new Integer(level));
                break;
            }
            default:
                say = res.getString("nemtudom");
            }

            Context.getTTSEngine().say(say);
        }

        /**
         * Speaks a prompt and waits for it to finish, then reads the phone's signal strength. A
         * value of -1 gives the unavailable phrase and stops there.
         */
        private void saySignalStrength(){

            try{
                Context.getTTSEngine().say(res.getString("signal_strength_prompt_temp"));
                Context.getTTSEngine().join();
            }catch(InterruptedException intexc){
                Thread.currentThread().interrupt();
            }

            int strength = Context.getPhone().getSignalStrength();
            if(strength == -1){
                Context.getTTSEngine().say(res.getString("signal_strength_unavailable_temp"));
                return;
            }

            // Scales the reading to a rounded percentage, so 65535 gives 100 and 32768 gives
            // 50.0008 plus 0.5, which truncates to 50.
            int percent = (int)(strength * 100.0 / 65535.0 + .5); //százalékra kerekítve
            try{
                Context.getTTSEngine().sayComplete(
                        MessageFormat.format(res.getString("signal_strength_percent_temp"), new Integer(percent)), false);
            }catch(InterruptedException intexc){
                Thread.currentThread().interrupt();
            }
            if(Context.getPhone().isGprsActivated()){
                Context.getTTSEngine().say(res.getString("aktiv_a_gprs_temp"));
            }
        }

        /**
         * Formats the current moment with the time_temp pattern; the same Date goes to date_temp
         * in sayCurrentDate.
         */
        private void sayCurrentTime(){
            Calendar currentTime = Calendar.getInstance();
            Context.getTTSEngine().say(MessageFormat.format(res.getString("time_temp"), currentTime.getTime()));


        }

        private void sayCurrentDate(){
            Calendar currentTime = Calendar.getInstance();
            Context.getTTSEngine().say(MessageFormat.format(res.getString("date_temp"), currentTime.getTime()));
        }

        /**
         * Mirrors keyPressed. Releases of keys consumed on press are consumed here too, Enter
         * release runs processEnterUp, and other keys are forwarded with the same remapped code.
         */
        public void keyReleased(KeyEvent e) {
            int kc = e.getKeyCode();
            int key = 0;

            switch (kc) {
            case KeyEvent.VK_UP:
                if (!keyUp) {
                    return;
                } else {
                    keyUp = false;
                }

                key = (Context.flipped ? KeyEvent.VK_DOWN : KeyEvent.VK_UP);

                break;
            case KeyEvent.VK_DOWN:
                if (!keyDown) {
                    return;
                } else {
                    keyDown = false;
                }

                key = (Context.flipped ? KeyEvent.VK_UP : KeyEvent.VK_DOWN);

                break;
            case KeyEvent.VK_LEFT:
                if (!keyLeft) {
                    return;
                } else {
                    keyLeft = false;
                }

                key = (Context.flipped ? KeyEvent.VK_RIGHT : KeyEvent.VK_LEFT);

                break;
            case KeyEvent.VK_RIGHT:
                if (!keyRight) {
                    return;
                } else {
                    keyRight = false;
                }

                key = (Context.flipped ? KeyEvent.VK_LEFT : KeyEvent.VK_RIGHT);

                break;
            case KeyEvent.VK_F1:
                key = (Context.flipped ? KeyEvent.VK_F4 : KeyEvent.VK_F1);

                break;
            case KeyEvent.VK_F2:
                key = (Context.flipped ? KeyEvent.VK_F3 : KeyEvent.VK_F2);

                break;
            case KeyEvent.VK_F3:
                key = (Context.flipped ? KeyEvent.VK_F2 : KeyEvent.VK_F3);

                break;
            case KeyEvent.VK_F4:
                key = (Context.flipped ? KeyEvent.VK_F1 : KeyEvent.VK_F4);

                break;
            default:
                key = kc;
                break;
            }

            // Non-iPAQ: releases of F3 through F6 are dropped, matching their consumed presses.
            if (!ipaq) {
                switch (key) {
                case KeyEvent.VK_ENTER:
                    processEnterUp();
                    return;
                case KeyEvent.VK_F3: //power
                return;
                case KeyEvent.VK_F4:
                    return;
                case KeyEvent.VK_F5:
                    return;
                case KeyEvent.VK_F6:
                    return;
                }
            } else {
                // iPAQ: only the F1 release is dropped, so F3, whose press was forwarded, also has
                // its release forwarded.
                switch (key) {
                case KeyEvent.VK_ENTER:
                    processEnterUp();
                    return;
                case KeyEvent.VK_F1:
                    return;
                }
            }

            KeyEvent evt = new KeyEvent((Component)e.getSource(), e.getID(),
                                        e.getWhen(), e.getModifiers(), key, e.getKeyChar());

            activeFrame.addEvent(evt);
        }

        /**
         * Variant of processEnterDown that, while a task is pending and memo recording has
         * started, schedules a stage-2 stopping task in place of the pending one.
         */
        private void processEnterDownNew() {
            enterDown = true;
            cancelEnter = false;
            if (currTask == null) {
                logger.debug("PDAFrameContainer: creating new waittask");
                currTask = new RecordMemoWaitTask(PDAFrameContainer.this, 0);
            } else
            if (Recorder_UI.isMemorecStarted()) {
                logger.debug("PDAFrameContainer: creating new stopping waittask");
                currTask = new RecordMemoWaitTask(PDAFrameContainer.this, 2);
            }
        }

        /**
         * Variant of processEnterUp that only clears enterDown and sends Enter unless a hold was
         * detected; it neither cancels the pending task nor stops recording.
         */
        private void processEnterUpNew() {
            enterDown = false;

            if (!cancelEnter) {
                pressEnter();
            }
        }

        /**
         * Marks Enter as held and schedules the first hold stage unless a task is already pending,
         * so auto-repeated Enter presses do not queue extra tasks.
         */
        private void processEnterDown(){
            logger.debug("PDAFrameContainer: processEnterDown");
            enterDown = true;
            cancelEnter = false;
            if(currTask == null){
                logger.debug("PDAFrameContainer: creating new waittask");
                currTask = new RecordMemoWaitTask(PDAFrameContainer.this, 0);
            }
        }

        /**
         * Cancels whatever hold stage is still pending, stops any memo recording started by the
         * hold, and delivers an ordinary Enter only if the hold threshold was never reached.
         */
        private void processEnterUp(){
            logger.debug("PDAFrameContainer: processEnterUP");
            enterDown = false;
            if(currTask != null){ //a függőben lévő várakozó feladat törlése
                currTask.cancel();
                logger.debug("PDAFrameContainer: canceltask");
                currTask = null;
            }
            if(Recorder_UI.isMemorecStarted()){
                logger.debug("PDAFrameContainer: stop recording");
                Recorder_UI.stopRecording();
                if(!Recorder_UI.isRecording()){
                    Context.getTTSEngine().say("Felvétel kész.");
                }
                logger.debug("PDAFrameContainer: recording: "+Recorder_UI.isRecording());
            }

            if (!cancelEnter) {
                pressEnter();
            }

        }

        /**
         * Synthesizes the Enter the active frame receives and hands it straight to activeFrame. It
         * bypasses this filter, so on the iPAQ layout the F1 it produces does not trigger the
         * status cycle.
         */
        private void pressEnter() {
            logger.debug("PDAFrameContainer: pressEnter");
            // Non-iPAQ uses an undefined key code with the Enter character, since VK_ENTER and
            // '\n' share the value 10. The iPAQ layout uses an F1 key code with no character.
            int keyCode = ipaq ? KeyEvent.VK_F1 : KeyEvent.VK_UNDEFINED;
            char keyChar = ipaq ? KeyEvent.CHAR_UNDEFINED : KeyEvent.VK_ENTER;

            KeyEvent e;

            // Non-iPAQ sends a single KEY_TYPED event.
            if (ipaq == false) {
                e = new KeyEvent(frame,
                                 KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
                                 keyCode, keyChar
                                 );

                activeFrame.addEvent(e);
            } else {
                // iPAQ sends a press followed by a release, both stamped with the current time.
                e = new KeyEvent(frame,
                                 KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                                 keyCode, keyChar);

                activeFrame.addEvent(e);

                e = new KeyEvent(frame,
                                 KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
                                 keyCode, keyChar);

                activeFrame.addEvent(e);
            }
        }


    }

    /**
     * Daemon idle watcher that powers the device off after Context.offTime consecutive idle
     * minutes. Key, Braille, suspend-transition and call events arrive on other threads and only
     * set flags, which the run loop reads and resets once a minute.
     */
    static class Poweroff extends Thread implements KeyListener,
            BrailleKeyListener, PhoneEventListener, PowerEventListener {
        /**
         * Set by any input or by a state-5 transition, and cleared by the run loop at the next
         * check, which also restarts the minute count.
         */
        private volatile boolean active;
        /**
         * Consecutive idle minutes; only the run loop touches it.
         */
        private int minutes;
        /**
         * Reflects the latest phone event: true while a call is accepted, connected or alerting,
         * and false after any other event.
         */
        private volatile boolean phoneCall;

        private final PDAFrameContainer owner;

        public Poweroff(PDAFrameContainer container) {
            owner = container;
            this.setDaemon(true);
        }

        /**
         * Checks once a minute. A minute counts as idle only if it had no activity and no call,
         * power-off is set (Context.offTime is not 0), and, while poweroffSuspended, nothing keeps
         * the device busy.
         */
        public void run() {
            while (true) {
                try {
                    sleep(60000);
                } catch (InterruptedException ex) {}

                // A minute counts only when all the conditions in the expression hold. Failing any
                // of them, including a key press during that minute, resets the count to zero. For
                // example, with offTime 3, three quiet checks in a row power off after about three
                // minutes.
                if (!active && Context.offTime != 0 && !phoneCall &&
                        !(owner.poweroffSuspended &&
                          (owner.pwr.getPwrStatus() == 1 ||
                           Context.getMP3Player().getStatus() == 1 ||
                           (Recorder.instance != null &&
                            Recorder.getStatus() == 1) || //recorder could be null
                           BTextField.readingStatus == 1 ||
                           Context.getPhone().isGprsActivated() || Context.getPhone().isGPRSConnecting()))) { //a GPRS kapcsolódás kezdése is számít
                    // The count is measured in wake-ups of this loop; an interrupted sleep still
                    // counts as one minute.
                    minutes++;

                    if (minutes >= Context.offTime) {
                        minutes = 0;

                        // The short sleep gives the shutdown sound time to start before powerOff
                        // is called.
                        if (PDA.mustSoundBePlayedBeforeShutdown()) {
                            Context.getPlayer().play("/most2/sounds/autoshutdown.wav");

                            try{ sleep(200); } catch(InterruptedException intexc){}
                        }
                        owner.pwr.powerOff();
                    }
                } else {
                    active = false;
                    minutes = 0;
                }
            }
        }

        /**
         * A TransitionEvent with state 5, which PowerStateListener labels suspend, counts as
         * activity so the idle count restarts.
         */
        public void notify(PowerEvent event) {
            if (event instanceof TransitionEvent) {
                if (((TransitionEvent)event).getState() == 5) {
                    active = true;
                }
            }
        }

        public void keyTyped(KeyEvent e) {
            active = true;
        }

        public void keyPressed(KeyEvent e) {
            active = true;
        }

        public void keyReleased(KeyEvent e) {
            active = true;
        }

        public void buttonPressed(BrailleEvent evt) {
            active = true;
        }

        public void brailleKeyPressed(BrailleEvent evt) {
            active = true;
        }

        /**
         * Any event other than the three call states clears phoneCall, so idle counting can resume
         * after the call.
         */
        public void phoneEvent(PhoneEvent phoneEvent) {
            phoneCall = phoneEvent.getEvent() == Connection.ACCEPTED ||
                    phoneEvent.getEvent() == Connection.CONNECTED || phoneEvent.getEvent() == Connection.ALERTING;
        }
    }

    /**
     * Reacts to power events. With Context.playDebugSounds set it logs each event and plays a
     * one-letter sound naming it. After that, a wake-up speaks a status summary and raises the
     * frame, and a state-5 transition ends memo recording.
     */
    private class PowerStateListener implements PowerEventListener {
        private final String[] powerState = {
                "on", "off", "critical", "boot", "iddle", "suspend", "reset"
        };

        private final String[] powerTransition = {
            "AC to DC", "DC to AC"
        };

        public void notify(PowerEvent event) {
            if (Context.playDebugSounds) {
                String logmsg = "Power event, class: " +
                            event.getClass().toString() + ". ";

                if (event instanceof TransitionEvent) {
                    int status = ((TransitionEvent)event).getState();
                    // States up to 6 are named from powerState; larger values are logged as
                    // numbers, with 9999 marked as resume.
                    if (status <= 6) {
                        logmsg += " Status: " + powerState[status] + ".";
                    } else {
                        logmsg += " Status: " + status +
                                (status == 9999 ? " resume." : ".");
                    }

                    char indicator;

                    switch (status) {
                        case 0: //PwrOn
                            indicator = 'o';
                            break;
                        case 1: //PwrOff
                            indicator = 'f';
                            break;
                        case 2: //PwrCritical
                            indicator = 'c';
                            break;
                        case 3: //PwrBoot
                            indicator = 'b';
                            break;
                        case 4: //PwrIddle
                            indicator = 'i';
                            break;
                        case 5: //PwrSuspend
                            indicator = 's';
                            break;
                        case 6: //PwrReset
                            indicator = 'r';
                            break;
                        case 7: //resume
                        case 9999:
                            indicator = 'e';
                            break;
                        default:
                            indicator = 'u';
                    }

                    Context.getPlayer().play("/most2/sounds/" + indicator + ".wav");
                } else if (event instanceof PowerStatusEvent) {
                    // The transition value indexes powerTransition for the log text and picks
                    // sound d for 0, a for 1, and n for anything else.
                    int status = ((PowerStatusEvent)event).getTransition();

                    logmsg += " Status: " + powerTransition[status] + ".";

                    char indicator;

                    switch (status) {
                        case 0: //disconnect
                            indicator = 'd';
                            break;
                        case 1:
                            indicator = 'a';
                            break;
                        default:
                            indicator = 'n';
                    }

                    Context.getPlayer().play("/most2/sounds/" + indicator + ".wav");
                } else if (event instanceof BatteryEvent) {
                    logmsg += " No details.";

                    Context.getPlayer().play("/most2/sounds/y.wav");
                } else if (event instanceof PowerButtonResumeEvent) {
                    Context.getPlayer().play("/most2/sounds/ee.wav");
                } else if (event instanceof TurnOnEvent) {
                    Context.getPlayer().play("/most2/sounds/t.wav");
                } else {
                    Context.getPlayer().play("/most2/sounds/Tick.wav");
                }

                logger.debug(logmsg);
            }

            // Only a TurnOnEvent whose wake status is true triggers the spoken summary and the
            // raising of the frame.
            if (event instanceof TurnOnEvent && event.getWakeStatus()) {
                sayStatusMessage();

                Backlight.instance.swithcOff();

                frame.setVisible(true);
                frame.toFront();
                logger.debug("PDA is turned on!");
                Context.testLogger.log(Level.OFF, new Date() + " PDA is switched on");
            } else if( (event instanceof TransitionEvent) && (((TransitionEvent)event).getState() == 5)){
                if(Recorder_UI.isMemorecStarted()){
                    logger.debug("PDAFrameContainer: stop recording.");
                    Context.getPlayer().play("/most2/sounds/endrec.wav");
                    Recorder_UI.stopRecording();

                    if(!Recorder_UI.isRecording()){
                        try{
                            Context.getTTSEngine().sayComplete("Felvétel kész.", false);
                        }catch(InterruptedException intexc){}
                    }
                }
            }
        }

        /**
         * Speaks a wake-up summary in up to four parts. These are the missed calls and unread
         * messages, where the user is, the open file and input mode, and finally the recorder
         * state unless the recorder frame is in use. Each later part waits with join for the
         * previous speech to finish.
         */
        void sayStatusMessage() {
            int unread = TelePhone.instance.getUnreadSMSNumber();
            int unacc = TelePhone.instance.getUnacceptedCallNumber();
            String s = "";
            // One of three templates is chosen by which counts are non-zero; when both are zero
            // the first part is an empty string.
            if (unacc != 0 && unread != 0) {
                MessageFormat msgFormat = new MessageFormat(res.getString("call_sms_temp"));
                s += msgFormat.format(new Object[] {
                                  new Double(unacc), new Double(unread) });

            } else if (unacc != 0) {
                MessageFormat msgFormat = new MessageFormat(res.getString("call_temp"));
                s += msgFormat.format(new Object[] { new Double(unacc) });

            } else if (unread != 0) {
                MessageFormat msgFormat = new MessageFormat(res.getString("sms_temp"));
                s += msgFormat.format(new Object[] { new Double(unread) });
            }

            // Stops any speech in progress so the summary is heard from its start.
            Context.getTTSEngine().stop();
            Context.getTTSEngine().say(s);

            // Outside the main application the template is filled with the frame's name and menu
            // descriptions. The main application uses main_menu_temp with parent and current
            // descriptions.
            if(activeFrame != mainApp){
                Mplayer mp;
                // A player with an open file announces the file name together with the play word
                // when its status is 1 and the pause word otherwise.
                if(activeFrame instanceof Mplayer && (mp = (Mplayer)activeFrame).isFileOPened()){
                    s = MessageFormat.format(
                            res.getString("magno_prg_temp"),
                            mp.getOpenedFileName(), mp.getStatus() == 1 ?
                            res.getString("play") :
                            res.getString("pause"));
                }else if(activeFrame instanceof FDialog){
                     // For FDialog the current menu description is passed before the parent one,
                     // the reverse of the general case below.
                     s = MessageFormat.format(
                                res.getString("app_temp"),
                                activeFrame.getName(),
                                activeFrame.getCurrentMenuDescription(),
                                activeFrame.getParentMenuDescription()
                                );
                }else {
                    s = MessageFormat.format(
                                res.getString("app_temp"),
                                activeFrame.getName(),
                                activeFrame.getParentMenuDescription(),
                                activeFrame.getCurrentMenuDescription()
                                );
                }
            }else{
                 s = MessageFormat.format(
                                res.getString("main_menu_temp"),
                                activeFrame.getParentMenuDescription(),
                                activeFrame.getCurrentMenuDescription()
                                );
            }

            try{
                Context.getTTSEngine().join();
            }catch(InterruptedException ex){
                Thread.currentThread().interrupt();
            }
            Context.getTTSEngine().say(s);

            s = "";

            // fn stays null unless the active frame is a NotePad, so the new-document phrase below
            // is added only for a NotePad whose current file name is empty.
            String fn = null;
            if(activeFrame instanceof NotePad){
                fn = ((NotePad)activeFrame).getCurrentFileName();
                if(fn != ""){
                    s += MessageFormat.format(res.getString("open_file_temp"), fn);
                }
            }

            // States 1 and 5 add the input-mode phrase, while states 4, 6 and 7 each add their own
            // mode phrase; other states add nothing.
            if(most.State.state == 1 || most.State.state == 5){
                 if("".equals(fn)){
                     s += res.getString("new_doc");
                 }
                s += res.getString("input_mode");
            }

            if(most.State.state == 4){
                s += res.getString("read_mode");
            }

            if(most.State.state == 6){
                s += res.getString("phonenumber_mode");
            }

            if(most.State.state == 7){
                s += res.getString("general_calculator_numpad_mode");
            }

            try{
                Context.getTTSEngine().join();
            }catch(InterruptedException ex2){
                Thread.currentThread().interrupt();
            }
            Context.getTTSEngine().say(s);

            // Recorder status is announced only when the active frame is neither the recorder
            // window nor a child of it, and only for status 1 or 2.
            if( activeFrame instanceof Recorder_UI == false && !Recorder_UI.instance.isParentFrameOf(activeFrame)){
                switch(Recorder.getStatus()){
                    case 2:
                        s = res.getString("hangfelvetel_pillanatallj_temp");
                        break;
                    case 1:
                        s = res.getString("hangfelvetel_folyamatban_temp");
                        break;
                    default: s = "";
                }

                if(!"".equals(s)){
                    try{
                        Context.getTTSEngine().join();
                    }catch(InterruptedException intexc){
                        Thread.currentThread().interrupt();
                    }
                    Context.getTTSEngine().say(s);
                }

            }
        }

    }

    /**
     * Forwards Braille keyboard input to the active frame: button presses as ordinary events,
     * Braille keys through the frame's own handler.
     */
    private class BrailleEventListener implements BrailleKeyListener {
        public void buttonPressed(BrailleEvent evt) {
            activeFrame.addEvent(evt);
        }

        /**
         * The Braille key is delivered first and then any running memo recording is ended, the
         * reverse of KeyEventFilter.keyPressed, which ends recording before handling the key.
         */
        public void brailleKeyPressed(BrailleEvent evt) {
            activeFrame.brailleKeyPressed(evt);
            if (Recorder_UI.isMemorecStarted()) {
                endMemorec();
            }
        }
    }
}

/*
 * Speaks text through a native speech library, one short piece at a time on background threads.
 * readText stops any running reading, then starts a ReadThread that cuts the text at punctuation
 * and, for long units, at spaces. Each piece goes to say0, which starts a SayThread calling the
 * native texsay, and sayJoin waits for it. The volatile fields are shared across threads: stopIt
 * ends ReadThread between pieces, threadFinished marks the last native call as returned, and
 * reading stays true until ReadThread ends.
 */
package hu.lanlerex.irt.braille.system.ui.tts;

import most.tts.TextToSpeech;

import org.apache.log4j.Logger;


public class TTSEngine implements TextToSpeech {
  private static final Logger logger = Logger.getLogger(TTSEngine.class);
  private static TTSEngine singleton = null;
  /**
   * Units at least this long are cut at spaces instead of being spoken whole.
   */
  private static int TTS_LIMIT = 64;
  private SayThread ttsThread = null;
  private volatile int stopIt = 0;
  private volatile boolean threadFinished = false;
  private volatile boolean reading = false;
  private ReadThread readThread = null;

  public static TTSEngine instance() {
    if (singleton == null) {
      singleton = new TTSEngine();
    }
    return singleton;
  }

  /**
   * Loads the native library behind SayThread's native methods, which the SayThread constructor
   * uses through init().
   */
  private TTSEngine(){
    try {
      System.loadLibrary("TTSEngine");
      System.out.println("ttsengine.dll loaded");
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void say(String textTosay) {
    System.out.println( "oldtts says: '" + textTosay + "'");
    readText(textTosay);
  }

  /**
   * Waits for threadFinished when a SayThread exists, so a new piece starts only after the
   * previous native call has returned.
   */
  private synchronized void say0(String textTosay) {
    if (ttsThread != null && ttsThread.isAlive()) {
      stop();
    }
    if (ttsThread != null) {
      while (!threadFinished) {}
    }
    stopIt = 0;
    ttsThread = new SayThread(this, textTosay);
    ttsThread.start();
  }

  private void sayJoin(){
    try {
      ttsThread.join();
    }
    catch(InterruptedException ex){}
  }

  /**
   * Polls every 50 ms until ReadThread clears reading; returns at once when nothing is being read.
   */
  public void join(){
    while (reading){
      try {
        Thread.currentThread().sleep(50);
      } catch (InterruptedException ex) {
      }
    }
  }

  /**
   * Lowercases the text, then replaces eight specific character codes with other codes and turns
   * every control character (code below 32) into a space; null yields an empty string.
   */
  public String charConverter(String text){
    if (text == null) return "";
    text = text.toLowerCase();
    int tmpLength = text.length();
    char[] tmpCharArr = text.toCharArray();
    for(int i = 0; i < tmpLength; i++){
      int tmpChar = tmpCharArr[i];
      switch (tmpChar){
        case 219 :
          tmpCharArr[i] = 368;
          break;
        case 251 :
          tmpCharArr[i] = 369;
          break;
        case 213 :
          tmpCharArr[i] = 336;
          break;
        case 245 :
          tmpCharArr[i] = 337;
          break;
        case 360 :
          tmpCharArr[i] = 368;
          break;
        case 361 :
          tmpCharArr[i] = 369;
          break;
        case 212 :
          tmpCharArr[i] = 336;
          break;
        case 244 :
          tmpCharArr[i] = 337;
          break;
        default : {
          if (tmpChar < 32) tmpCharArr[i] = ' ';
          break;
        }
      }
    }
    return String.copyValueOf(tmpCharArr);
  }

  /**
   * text must not be null, because compareTo would throw. A reading still going on is stopped and
   * waited for first. reading is set before the thread starts, so a join() called right after this
   * still waits.
   */
  public void readText(String text){
    if (readThread != null && readThread.isAlive()) {
      stop();
      try {
        readThread.join();
      }
      catch(InterruptedException ex){}
    }
    if (ttsThread != null) {
      while (!threadFinished) {}
    }
    // A lone newline or lone space is replaced by a fixed spoken word, so the key is named aloud
    // rather than sent as whitespace.
    if (text.compareTo("\n") == 0) {
      text = "sortörés.";
    }
    else if (text.equals(" ")) {
      text = "szóköz";
    }
    stopIt = 0;
    reading = true;
    readThread = new ReadThread(this, text);
    readThread.start();
  }

  public int getCurrPos() {
      return 0;
  }

  public void stop() {
    stopIt = 1;
  }

  public static void main(String[] args) {
    TTSEngine tts =  null;

  }

  public void setSpeed(int speed) {
  }

  public int getSpeed() {
    return 0;
  }

  public void setPitch(int pitch) {}

  public int getPitch() {
    return 0;
  }

  public void setVolume(int volume) {}

  public int getVolume() {
    return 0;
  }

  public void activateStringSubstitution(String fileName) {

  }

  public void deactivateStringSubstitution() {

  }

  /**
   * With cancel false it waits for the current reading to end first; otherwise readText stops it.
   * It returns after the new text is read.
   */
  public void sayComplete(String textTosay, boolean cancel) {
    if (!cancel) {
      join();
    }
    say(textTosay);
    join();
  }

  public void sayComplete(String textTosay) {
    sayComplete(textTosay, true);
  }

  private static class SayThread extends Thread {
    private String text;
    private final TTSEngine outer;

    public native void init();
    public native void texsay(String speechText, Object engine);
    public native void close();
    public native void setSoundVolume(int[] volume) ;
    /**
     * init() runs on the calling thread, and threadFinished is reset before start(), so waiters in
     * readText and say0 block until run() sets it again after texsay returns.
     */
    SayThread(TTSEngine engine, String text) {
      outer = engine;
      this.text = text;
      init();
      engine.threadFinished = false;
    }

    public void run() {

      logger.debug(text);
      texsay(outer.charConverter(text), TTSEngine.instance());
      outer.threadFinished = true;
    }

  }

  private static class ReadThread extends Thread{
    private String text;
    private final TTSEngine outer;

    ReadThread(TTSEngine engine, String text){
      outer = engine;
      this.text = new String(text);
    }

    public void run(){
      int beginIndex = 0;
      int endIndex = 0;
      int length = text.length();
      String unit = "";
      outer.reading = true;
      while (endIndex < length && outer.stopIt != 1){
        beginIndex = endIndex;
        // Each unit ends just after the next punctuation mark, or at the end of the text. "Yes,
        // no. Ok" gives "Yes,", " no." and " Ok".
        while (endIndex < length && (new String(".,;?:!")).lastIndexOf(text.charAt(endIndex)) == -1){
          endIndex++;
        }
        if (endIndex < length) endIndex++;
        unit = text.substring(beginIndex, endIndex);
        if (unit.length() < TTS_LIMIT){
          outer.say0(unit);
          outer.sayJoin();
        }
        else {
          int i = 0;
          int unitLength = unit.length();
          String currentUnit = null;
          // Cuts the long unit at spaces, keeping each trailing space. For a unit starting with
          // 30-letter words, the first chunk holds one word (31 chars); the second fits since 61 -
          // 31 + 31 = 61 < 64; the third breaks off since 92 - 62 + 62 = 92, so 62 chars are
          // spoken.
          while (i < unitLength && outer.stopIt != 1)
          {
            currentUnit = "";
            boolean enough = false;
            int spaceIndex = 0;
            while ((spaceIndex = unit.indexOf(" ", i)) != -1){
              // a single word longer than the limit is still taken whole
              if (currentUnit.length() > 0 && spaceIndex - i + currentUnit.length() >= TTS_LIMIT) break;
              currentUnit = currentUnit.concat(unit.substring(i, spaceIndex + 1));
              i = spaceIndex + 1;
            }
            if (spaceIndex == -1){
              currentUnit = currentUnit.concat(unit.substring(i));
              i = unitLength;
            }
            outer.say0(currentUnit);
            outer.sayJoin();
          }
        }
      }
      outer.reading = false;
    }
  }
}

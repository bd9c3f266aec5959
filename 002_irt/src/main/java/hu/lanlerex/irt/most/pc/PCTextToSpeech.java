/*
 * Singleton TextToSpeech that forwards every call to the shared TTSEngine instance. It prints each
 * text it says to standard output first, and null text is dropped before it reaches the engine.
 */
package hu.lanlerex.irt.most.pc;

import hu.lanlerex.irt.most.tts.TTSEngine;

import most.tts.TextToSpeech;

public class PCTextToSpeech implements TextToSpeech
{
  /**
   * Declared before instance, so the engine is already assigned when the static initialiser
   * constructs the singleton.
   */
  private static TTSEngine engine = TTSEngine.instance;
  private static PCTextToSpeech instance = new PCTextToSpeech();

  public static PCTextToSpeech instance()
  {
    return instance;
  }

  private PCTextToSpeech()
  {}

  public void say(String textTosay)
  {
    if (textTosay == null)
      return;

      System.out.println("say: '" + textTosay + "'");

    engine.say(textTosay);
  }

  public void stop()
  {
   engine.stop();  
    
  }

  public void setSpeed(int speed)
  {
      engine.setSpeed(speed);
  }

  public int getSpeed()
  {
    return engine.getSpeed();
  }

  /**
   * Blocks until the engine's join returns, and an interrupt is passed on to the caller.
   */
  public void join() throws InterruptedException
  {
      engine.join();
  }

  public void setPitch(int pitch)
  {
      engine.setPitch(pitch);
  }

  public int getPitch()
  {
    return engine.getPitch();
  }

  public void setVolume(int volume)
  {
      engine.setVolume(volume);
  }

  public int getVolume()
  {
    return engine.getVolume();
  }

  public void activateStringSubstitution(String fileName)
  {
      engine.activateStringSubstitution(fileName);
  }

  public void deactivateStringSubstitution()
  {
    engine.deactivateStringSubstitution();
  }

    /**
     * cancel is passed through unchanged, while the one-argument overload below always passes
     * true.
     */
    public void sayComplete(String textTosay, boolean cancel) throws InterruptedException {

    if (textTosay == null)
      return;

    System.out.println("saycomplete (" + cancel + "): '" + textTosay + "'");

    engine.sayComplete(textTosay, cancel);
    }

    public void sayComplete(String textTosay) throws InterruptedException {
        if (textTosay == null)
          return;

        System.out.println("saycomplete (true): '" + textTosay + "'");

        engine.sayComplete(textTosay, true);
  }
}

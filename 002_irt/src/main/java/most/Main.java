package most;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import most.braille.BrailleKeyboard;
import most.braille.BrailleKeyboardFactory;
import most.braille.BrailleProcessorFactory;
import most.sound.MP3PlayerFactory;
import most.sound.SoundPlayerFactory;
import most.swp.ShortWritingProcessorFactory;
import most.system.Context;
import most.tts.TextToSpeech;
import most.tts.TextToSpeechFactory;
import most.ui.BFrame;
import most.ui.BFrameFactory;

/**
 * Starts a profile: the settings bundle resources.PDA, or the one the first argument names
 * (resources.PDAProfile: the PDA profile), names the native libraries to load and the factory of
 * each part. They are made in this order: the window, the braille keyboard, speech,
 * sound (and the MP3 player, if named), the braille and short-writing processors, then the main
 * frame, which is opened in the window shown last.
 */
public class Main {
	public static void main(String[] args) throws Exception {
		ResourceBundle res = ResourceBundle.getBundle(args.length > 0 ? args[0] : "resources.PDA", Locale.getDefault());
		Locale locale = Locale.getDefault();
		StringTokenizer libraries = new StringTokenizer(res.getString("most.nativeLibraries"), " ,");
		while (libraries.hasMoreTokens()) System.loadLibrary(libraries.nextToken());

		FrameContainer container = ((FrameFactory) create(res, "most.frameFactory")).createFrameContainer();
		BrailleKeyboard keyboard = ((BrailleKeyboardFactory) create(res, "most.brailleKeyboardFactory")).createKeyboard();
		container.addBrailleKeyboard(keyboard);
		TextToSpeech tts = ((TextToSpeechFactory) create(res, "most.textToSpeechFactory")).createTTS(locale);
		Context.init(container, keyboard, tts,
			((SoundPlayerFactory) create(res, "most.soundPlayerFactory")).createSoundPlayer(),
			res.containsKey("most.mp3PlayerFactory") ? ((MP3PlayerFactory) create(res, "most.mp3PlayerFactory")).createMP3Player() : null,
			((BrailleProcessorFactory) create(res, "most.brailleProcessorFactory")).createProcessor(locale),
			((ShortWritingProcessorFactory) create(res, "most.shortWritingProcessorFactory")).createProcessor(
				res.getString("most.swp.dataDir"), Boolean.valueOf(res.getString("most.swp.convswp")), locale));

		BFrame frame = ((BFrameFactory) create(res, "most.mainApplicationFactory")).createBFrame(locale);
		container.setMainApplication(frame);
		container.setActiveFrame(frame);
		frame.open();
		container.getFrame().setVisible(true);
	}

	private static Object create(ResourceBundle res, String key) throws Exception {
		return Class.forName(res.getString(key)).getDeclaredConstructor().newInstance();
	}
}

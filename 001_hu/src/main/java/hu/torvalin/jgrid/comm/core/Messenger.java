package hu.torvalin.jgrid.comm.core;

import hu.torvalin.jgrid.comm.ManagedComponent;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The entry point to the Communication component.
 * To use the Communication component, one have to instantiate a Messenger class
 * and use its {@link Messenger#getSender()} method to obtain a {@link MessageSender}
 * instance.
 */
public class Messenger extends ManagedComponent {

	private final MessageDispatcher dispatcher;

	private final MessageSender sender;

	private final Properties config;

	/**
	 * Single shared instance; cleanUp resets it to null so the next getInstance builds a new one.
	 */
	private static Messenger INSTANCE = null;

	/**
	 * Get an instance of the Messenger class.
	 * @param config Configuration parameters.
	 * @return Component instance.
	 * @throws IOException if an error related to network occur.
	 * @throws ClassNotFoundException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public synchronized static Messenger getInstance(Properties config) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException{
		// Only the first call uses its config; later calls return the existing instance and ignore
		// their argument.
		if (INSTANCE == null){
		    INSTANCE = new Messenger(config);
		}
		return INSTANCE;
	}

	private Messenger(Properties config) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException{
		super("Messenger");

		// Kept as a copy so later changes to the caller's Properties do not show through
		// getConfig.
		this.config = (Properties) config.clone();

		// Setting log level ...
		log = Logger.getLogger(getClass().getName());

		Level logLevel = null;
		if (config.containsKey(getClass().getName() + ".logLevel")) {
			logLevel = Level.parse(config.getProperty(getClass().getName() + ".logLevel"));
        }

		// When the key is absent the level stays null, which makes the logger inherit its parent's
		// level.
		log.setLevel(logLevel);
		// Logging level set.

		dispatcher = MessageDispatcher.getInstace(config);
		addSubComponent(dispatcher);

		sender = MessageSender.getInstance(config);
		addSubComponent(sender);

		configure();
	}

	/**
	 * Resets this singleton and those of the sender and dispatcher, so all three are rebuilt
	 * together on the next getInstance.
	 */
	static void cleanUp(){
		INSTANCE = null;
		MessageSender.cleanUp();
		MessageDispatcher.cleanUp();
		System.gc();
	}

	private void configure(){
		// Setting link log level
		Level linkLogLevel = null;
		if (config.containsKey(Link.class.getName() + ".logLevel")){
			linkLogLevel = Level.parse(config.getProperty(Link.class.getName() + ".logLevel"));
		}
		Logger linkLogger = Logger.getLogger(Link.class.getName());
		// As with the Messenger logger, a missing key leaves a null level, so Link logging
		// inherits from its parent.
		linkLogger.setLevel(linkLogLevel);
	}

	public void start() {
		sender.start();
		dispatcher.start();
		setState(RUNNING);
	}

	public void shutdown() {
		setState(STOPPING);

		// Stops the sub-components in the reverse of the order start used.
		dispatcher.shutdown();
		sender.shutdown();

		removeSubComponent(sender);
		removeSubComponent(dispatcher);
		setState(STOPPED);
	}


	public MessageDispatcher getDispatcher() {
		return dispatcher;
	}

	public MessageSender getSender() {
		return sender;
	}

	public Properties getConfig() {
		return config;
	}
}

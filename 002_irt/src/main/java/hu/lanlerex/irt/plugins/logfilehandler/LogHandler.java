package hu.lanlerex.irt.plugins.logfilehandler;

import hu.lanlerex.irt.braille.util.plugin.AbstractPlugin;
import hu.lanlerex.irt.braille.util.plugin.PluginException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import most.applications.email.EMail;
import most.system.Context;
import most.ui.BCheckBox;
import most.ui.BFrame;
import most.ui.MenuItem;
import most.ui.MenuListener;
import most.ui.MenuNode;

import org.apache.log4j.Logger;

/**
 * For handling (saving, deleting and e-mailing) log files.
 * Uses a {@link SimpleDateFormat} to format the saved log file name. Saves the
 * log files to the directory: 
 * {@link Context#getDocumentPath()}/mentett_logok
 */

public class LogHandler extends AbstractPlugin implements MenuListener 
{
	private Logger logger;
	
	private final File logDir;
	private final String savePath;
	/**
	 * The pattern is appended after the original name, and its quoted txt is literal. For example,
	 * a.log becomes a.log-yy_MM_dd.HH_mm_ss.txt with the current time filled in.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat( "-yy_MM_dd.HH_mm_ss.'txt'" );
	
	private static class LogFilter implements FilenameFilter
	{
		public boolean accept( File dir, String name )
		{
			// Every entry whose name starts with "test" is skipped; the check is case-sensitive.
			// The same filter is used for saving and for e-mailing.
			return ! name.startsWith( "test" );
		}
	}
	
	private final LogFilter logFilter = new LogFilter();

    /**
     * Constructor that calls {@link AbstractPlugin#AbstractPlugin(BFrame, String, String)}.
     * @param parent the parent {@link BFrame}
     * @throws PluginException if something goes wrong.
     */
    public LogHandler(BFrame parent) throws PluginException
    {
        super( parent, "Logfájl kezelő", "MOST log fájlok kezelése" );
        System.out.println( "LogHandler ver. 1.1, 22 April 2008: Ensure GPRS, does not create phantom Storage Card (Context.isStorageCard()), sends email to logs@mail.example." );
        logger = Logger.getLogger( getClass() );
        logDir = new File( settings.getProperty( "logDir", "/storage/most2/log" ) );
        savePath = Context.getDocumentPath() + "/mentett_logok/";
    }

    /**
     * @see AbstractPlugin#createMenu()
     */
    protected void createMenu()
    {
    	MenuItem save = new MenuItem( "SAVE_CURR", "Aktuális logfájl mentése." );
    	BCheckBox delete = new BCheckBox( "DEL_SAVED", "Mentett logfájlok törlése.", new String[] { "mégsem.", "Törlés." } );
    	MenuItem email = new MenuItem( "EMAIL_CURR", "Aktuális logfájl küldése e-mailben." );
    	
    	save.addMenuListener( this );
    	delete.addMenuListener( this );
    	email.addMenuListener( this );
    	
        menu.addNode( save );
        menu.addNode( delete );
        menu.addNode( email );
    }


    /**
     * Copies the log files to save path with date format: 
     * {@link #dateFormat}.
     * If save path doesn't exist it creates it, but doesn't create its ancestors!
     * @see Context#isStorageCard(String)
     * Deletes the files in the save path, with confirm dialog.
     * Sends the log files in e-mail.
     * @param sel the clicked menu node.
     */
    public void itemSelected( Object sel )
    {
        // Every node registered with this listener is a MenuNode, so the cast holds.
        MenuNode node = ( MenuNode ) sel;

        if( node.getLabel().equals( "SAVE_CURR" ) )
        {
        	Context.getTTSEngine().say( "Mentés folyamatban." );
        	
        	File [] files = logDir.listFiles( logFilter );
        	// check the source dir:
        	if( files == null || files.length == 0 )
        	{
        		try
				{
					Context.getTTSEngine().sayComplete( "Fájlok nem találhatók." );
				} catch( InterruptedException ignored )
				{
					// This restores the interrupt flag, so code further up the thread can still
					// see the interruption after the message is cut short.
					Thread.currentThread().interrupt();
				}
        		return;
        	}

        	// check the destination dir:
        	File dir = new File( savePath );
        	// mkdir creates only the last folder level, so this fails when the document path
        	// itself is missing.
        	if( !dir.exists() && !dir.mkdir() )
        	{	// can not create dir.
        		try
				{
					Context.getTTSEngine().sayComplete( "Hiba a másolásnál! A célmappa nem létezik és nem hozható létre." );
				} catch( InterruptedException ignored )
				{
					Thread.currentThread().interrupt();
				}
				if( Context.isStorageCard( savePath ) )
					Context.getTTSEngine().say( "Lehet, hogy a memóriakártya nincs behelyezve, "
						+ "vagy alacsony az akkumulátor töltöttségi szintje." );
				return;
        	}

        	for( int i = 0; i < files.length; i++ )
        	{
        		// A new Date is taken per file, so files copied across a second boundary get
        		// different stamps. Saving again within the same second overwrites the earlier
        		// copies.
        		copyFile( files[i], savePath + files[i].getName() + dateFormat.format( new Date() ) );
        	}
        	Context.getTTSEngine().say( "Másolás befejezve!" );
        }
        
        else if( node.getLabel().equals( "DEL_SAVED" ) )
        {
        	// The cast holds because DEL_SAVED is the BCheckBox built in createMenu.
        	if( ( ( BCheckBox )node ).getState() )
        	{
	            // uncheck the BCheckBox:
	            ( ( BCheckBox )node ).setState( false );
	            // Unlike saving, this lists every entry in the save folder with no filter.
	            File[] files = new File( savePath ).listFiles();
	            if( files == null || files.length == 0 )
	            {
					if( files == null )
					{
						try
						{
							// Because + binds tighter than ?:, the storage card hint is added only
							// to the "not available" message. A null listing with an existing
							// parent means the save folder has not been created yet, so there is
							// nothing to delete.
							Context.getTTSEngine().sayComplete(
									( ( new File( savePath ).getParentFile().exists() )
										? "Nincs mit törölni!"
										: "A könyvtár nem elérhető!"
										+ ( Context.isStorageCard( savePath )
											? " Lehet, hogy a memóriakártya nincs behelyezve, "
													+ "vagy alacsony az akkumulátor töltöttségi szintje."
											: "" ) ) );
						} catch( InterruptedException ignored )
						{
							Thread.currentThread().interrupt();
						}
					} else if( files.length == 0 )
					{
						try
						{
							Context.getTTSEngine().sayComplete( "Nincs mit törölni!" );
						} catch( InterruptedException ignored )
						{
							Thread.currentThread().interrupt();
						}
					}
					jumpTo( node.getParent() );
	            } else
	            {
	            	for( int i = 0; i < files.length; i++ )
	            	{
	                    files[i].delete();
	                }
	                try
					{
						Context.getTTSEngine().sayComplete( "Fájlok törölve." );
					} catch( InterruptedException ignored )
					{
						Thread.currentThread().interrupt();
					}
		            jumpTo( node.getParent() );
	            }
        	} else
        	{
        		// The selected option is "Cancel".
	            jumpTo( node.getParent() );
        	}
        }
        
        else if( node.getLabel().equals( "EMAIL_CURR" ) )
        {
        	Context.getTTSEngine().say( "Türelmét kérem, az előkészítés folyamatban." );
        	
        	// readFiles returns null for a missing or empty log folder. Any file, even an
        	// unreadable one, still adds its header lines, so the text is then non-empty and gets
        	// sent.
        	String text = readFiles( logDir.listFiles( logFilter ) );
        	
        	if( text == null || text.length() == 0 )
        	{
        		try
				{
					Context.getTTSEngine().sayComplete( "Fájlok nem találhatóak vagy üresek!" );
				} catch( InterruptedException ignored )
				{
					Thread.currentThread().interrupt();
				}
        		return;
        	}
        	
        	// The arguments follow the inline labels. The log text goes in as content and no file
        	// is attached.
        	jumpTo( EMail.instance.getEMailMenu(
        			/* file to add */ null,
        			/* directory path of file to add */ null,
        			/* base of subject */ null,
        			/* new log file content */ text,
        			/* return node */ node,
        			/* MenuListener */ this,
        			/* recipients */ new String[] { "logs@mail.example", "",  "log files" } ) );
        }
    }


    /**
     * Reads files and puts their contents to a {@link StringBuffer}.
     * With {@link File#getName()} before each log file and simple formatting
     * (-------- currFilename --------).
     * @param files the log files to read.
     * @return the concatenated log files, or <code>null</code> if null or
     * 		empty parameter passed.
     */
    private String readFiles( File[] files )
    {
    	if( files == null || files.length == 0 )
    	{
    		return null;
    	}
    	// The text of the new message in a StringBuffer:
    	StringBuffer buff = new StringBuffer( 110000 );
    	
    	// Read all the files:
    	for( int i = 0; i < files.length; i++ )
    	{
    		buff.append( "-------- " ).append( files[i].getName() ).append( " --------\n" );
    		try
			{
				BufferedReader in = new BufferedReader( new FileReader( files[i] ) );
				String line;
				while( ( line = in.readLine() ) != null )
				{
					buff.append( line );
					buff.append( '\n' );
				}
				in.close();
			} catch( FileNotFoundException e )
			{
				// A read failure announces the copy error message, keeps the content read so far
				// and moves on to the next file.
				error();
			} catch( IOException e )
			{
				error();
			}
			buff.append( "________________\n" );
    	}
    	
    	return buff.toString();
    }

    /**
     * Copy the log file to the target path.
     * @param from file to copy.
     * @param to target path.
     */
    private void copyFile( File from, String to )
    {
        logger.debug( "copy file: " + from + " to: " + to );
        
        // The target's parent is the save folder, so this is checked again for each file.
        if( !( new File( to ) ).getParentFile().exists() )
        {
        	logger.debug( "Cannot copy file, target dir of " + ( ( to != null ) ? to : "null" ) + " not found." );
        	error();
        	return;
        }
        
        try
		{
            InputStream in = new FileInputStream( from );
            OutputStream out = new FileOutputStream( to );
            byte[] buff = new byte[ 10 * 1024 ]; // 10 kB buffer
            int len;
            // read returns -1 only at end of stream, and a short read writes just len bytes of the
            // 10240-byte buffer.
            while( ( len = in.read( buff ) ) != -1 )
            {
                out.write( buff, 0, len );
            }
            in.close();
            out.close();
        } catch( FileNotFoundException e )
		{
        	logger.debug( "can not copy file!", e );
        	error();
		} catch( IOException e )
		{
			logger.debug( "can not copy file!", e );
			error();
		}
    }

    /**
     * Error during copying.
     */
    private void error()
    {
        try
		{
			Context.getTTSEngine().sayComplete( "Hiba a fájl másolása közben!" );
		} catch( InterruptedException ignored )
		{
			Thread.currentThread().interrupt();
		}
    }
}

/*
 * Lets a user search an electronic library catalog and download chosen works through a spoken,
 * menu-driven plugin. createMenu builds the menu tree and attaches one MListener, whose
 * itemSelected dispatches on the selected node's label. Search fields fill a shared SearchOptions,
 * SEARCH_START runs an XmlParser query and lists the hits, and a chosen hit gets an operations
 * node. START_DL starts a background thread that fetches each of the hit's zip files and unpacks
 * them into a folder under the document path. The menu thread and the download thread share
 * downloadActive, hit and the progress counters, and clearing downloadActive is how a running
 * download is stopped.
 */
package hu.lanlerex.irt.plugins.mek;

import hu.lanlerex.irt.braille.util.plugin.AbstractPlugin;
import hu.lanlerex.irt.braille.util.plugin.PluginException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import mek.Xml.Fajl;
import mek.Xml.Query;
import mek.Xml.Talalat;
import mek.Xml.XmlParser;
import mek.ftp.LetoltThread;

import most.pda.system.Storage;
import most.system.Context;
import most.ui.BCheckBox;
import most.ui.BFrame;
import most.ui.BList;
import most.ui.BTextField;
import most.ui.MenuItem;
import most.ui.MenuListener;
import most.ui.MenuNode;

/**
 * The menu listener and the download thread both read and write the fields below. dlThread refers
 * to the most recently started download thread and stays set after that thread ends.
 */
public class MEKClient extends AbstractPlugin {
    private MListener menuListener;
    private Thread dlThread;
    /**
     * Written by both the menu thread and the download thread, hence volatile. It is set before a
     * download thread starts, and cleared by DL_CANCEL or when the thread finishes or aborts; the
     * thread's loops poll it to notice a cancel.
     */
    volatile boolean downloadActive;
    private SearchOptions srcOptions;
    /**
     * Starts as an empty list so it is never null before the first search. After a search,
     * RESULT_LIST indexes into it with the list selection index, which works because the result
     * BList is filled in this list's iteration order.
     */
    private List resultList = new ArrayList(0);
    /**
     * The hit chosen in RESULT_LIST. A download thread copies it when it is created, so choosing
     * another hit later does not change a running download.
     */
    Talalat hit;
    /**
     * Absolute temp directory path with a trailing slash, read by cleanUpTempDir.
     */
    private String tempDir;

    /**
     * Collects the search criteria entered through the menu; SEARCH_START passes its string fields
     * and local flag to Query.
     */
    private static class SearchOptions {

        /**
         * type receives the SEARCH_FORMAT list selection index, so these values line up with
         * positions 0, 1 and 2 in that list.
         */
        static final int SOUND = 0;
        static final int TEXT = 1;
        static final int HYBRID = 2;

        String topic;
        String author;
        String title;
        String content;
        int type;
        boolean local;

        /**
         * String fields start empty rather than null. local is set to true here, but createMenu
         * overwrites it from the saved setting right after construction.
         */
        public SearchOptions() {
            this.clear();
            local = true;
        }

        public SearchOptions(String topic, String author, String title, String content, int type,
                             boolean local) {
            this.topic = topic;
            this.author = author;
            this.title = title;
            this.content = content;
            this.type = type;
            this.local = local;
        }

        /**
         * Leaves type and local untouched, so the format choice and the search location survive a
         * new set of search parameters.
         */
        public void clear() {
            topic = "";
            author = "";
            title = "";
            content = "";
        }
    }

    /**
     * Non-static inner class, so it reads and writes MEKClient's fields and can call jumpTo,
     * settings and logger directly.
     */
    class MListener implements MenuListener {
        //kB/sec
        private static final double DOWNLOAD_SPEED = (double) 5000 / 3000;
        private LetoltThread downloadThread;
        /**
         * Formats a ratio as a percentage in the default locale, so 0.25 is spoken as 25%.
         */
        private final NumberFormat numberFormat = NumberFormat.getPercentInstance();
        /**
         * Absolute path of mek_kat.xml inside the plugin directory named by the most.pluginDir key
         * of the resources.PDA bundle. It is resolved once, when the class is initialised.
         */
        private static final String MEK_LOCAL_CATALOG = new File(ResourceBundle.getBundle("resources.PDA").getString("most.pluginDir"), "mek_kat.xml").getAbsolutePath();
        /**
         * Progress of the zip entry currently being written, set by the download thread and read
         * by DL_STATE. infsize comes from ZipEntry.getSize, which gives -1 when the size is not
         * known.
         */
        volatile double infsize;
        volatile double downsize;

        /**
         * Each label is tested by its own if rather than else-if, so every test runs, but a node
         * has one label and matches at most one branch. Most branches speak a result and return to
         * the node's parent; speech is waited for with sayComplete, and an interrupt during speech
         * only restores the thread's interrupt flag.
         */
        public void itemSelected(Object node) {
            MenuNode node_ = (MenuNode)node;
            if (node_.getLabel().equals("DL_STATE")) {
                if (downloadActive) {
                    try {
                        // With a known size, for example 2500 of 10000 bytes, this speaks 25%.
                        // With a size of -1 or 0 it speaks the bytes so far divided by 1024
                        // instead, for example 2048 bytes as 2.0 Kb.
                        if (infsize != -1 && infsize != 0) {
                            Context.getTTSEngine()
                                .sayComplete(numberFormat.format((downsize / infsize)));
                        } else {
                            Context.getTTSEngine()
                                .sayComplete("Ismeretlen méret, eddig letöltve: " +
                                    (downsize / 1024) + " Kb.");
                        }
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                } else {
                    try {
                        Context.getTTSEngine().sayComplete("Jelenleg nincs letöltés folyamatban.");
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                }

                jumpTo(node_.getParent());
            }
            if (node_.getLabel().equals("DL_CANCEL")) {
                // Clearing the flag is the whole cancel: the download thread sees it at its next
                // loop check. The message only depends on whether any thread was ever started, not
                // on whether it is still running.
                downloadActive = false;
                if (dlThread != null) {
                    try {
                        Context.getTTSEngine().sayComplete("Letöltés megszakítva!");
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                } else {
                    try {
                        Context.getTTSEngine().sayComplete("Nincs letöltés folyamatban.");
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                }
                jumpTo(node_.getParent());
            }
            if (node_.getLabel().equals("SET_SEARCH_IN")) {
                // Checkbox checked means searching the online catalog, so local is stored as the
                // inverse. The same searchinMEK property is read in createMenu with a default of
                // true.
                Boolean b = new Boolean(((BCheckBox)node_).getState());
                settings.setProperty("searchinMEK", b.toString());
                srcOptions.local = !b;
                try {
                    saveSettings();
                } catch (IOException ex) {
                    logger.debug("Can not save settings in mekclient", ex);
                    try {
                        Context.getTTSEngine()
                            .sayComplete("Nem sikerült elmenteni a beállításokat!");
                    } catch (InterruptedException ex1) {
                        Thread.currentThread().interrupt();
                    }
                    // When saving fails, the branch returns before jumpTo, so the menu stays on
                    // the checkbox.
                    return;
                }
                try {
                    Context.getTTSEngine().sayComplete("Beállítás elmentve.");
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                jumpTo(node_.getParent());
            }
            if (node_.getLabel().equals("SET_CATALOG")) {
                String s = "";
                Calendar c = Calendar.getInstance();
                // Index 0 speaks the local catalog file's modification time, index 1 the current
                // time, and index 2 a fixed text; any other index speaks a fallback text.
                switch (((BList)node_).getSelectionIndex()) {
                    case 0:
                        // File.lastModified returns 0 for a missing file, so a missing catalog is
                        // spoken as the epoch date.
                        s = DateFormat.getDateTimeInstance().format(new Date(
                            new File(MEK_LOCAL_CATALOG).lastModified()));
                        break;
                    case 1:
                        s = DateFormat.getDateTimeInstance().format(c.getTime());
                        break;
                    case 2:
                        s = "nem elérhető.";
                        break;
                    default:
                        s = "nincs ilyen menüpont!";
                }
                try {
                    Context.getTTSEngine().sayComplete(s);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                jumpTo(node_.getParent());
            }
            if (node_.getLabel().equals("SET_STORAGE")) {
                String s = "";
                switch (((BList)node_).getSelectionIndex()) {
                    case 0:
                        // Free space from Storage divided by 1024, spoken with a kb suffix.
                        s = String.valueOf(new Storage().getFree() / 1024) + " kb.";
                        break;
                    case 1:
                        s = "nem elérhető.";
                        break;
                    default:
                        s = "nincs ilyen menüpont.";
                }
                try {
                    Context.getTTSEngine().sayComplete(s);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                jumpTo(node_.getParent());
            }
            if (node_.getLabel().equals("SEARCH_PARAM")) {
                // Selecting the parameter node always starts from blank criteria: options and all
                // child text fields are cleared before the download check. Because of that order,
                // they are cleared even when a running download blocks a new search.
                srcOptions.clear();
                int ss = node_.getChildCount();
                MenuNode nd;
                for (int i = 0; i < ss; i++) {
                    if ((nd = node_.getChild(i)) instanceof BTextField) {
                        ((BTextField)nd).clearText();
                    }
                }
                if (downloadActive) {
                    try {
                        Context.getTTSEngine().sayComplete("Letöltés folyamatban, nem lehet új keresést indítani.");
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                    jumpTo(node_.getParent());
                    return;
                }

            }
            if (node_.getLabel().equals("SEARCH_TOPIC")) {
                // The topic is taken from the list's selected text, while SEARCH_FORMAT below
                // stores only the index.
                srcOptions.topic = ((BList)node_).getSelectedItem();
                jumpTo(node_.getParent());
            }
            if (node_.getLabel().equals("SEARCH_AUTHOR")) {
                // The text fields do not call jumpTo, so the user stays on the field after
                // entering text.
                srcOptions.author = ((BTextField)node_).getText();
            }
            if (node_.getLabel().equals("SEARCH_TITLE")) {
                srcOptions.title = ((BTextField)node_).getText();
            }
            if (node_.getLabel().equals("SEARCH_FORMAT")) {
                srcOptions.type = ((BList)node_).getSelectionIndex();
                jumpTo(node_.getParent());
            }
            if (node_.getLabel().equals("SEARCH_CONTENT")) {
                srcOptions.content = ((BTextField)node_).getText();
            }
            if (node_.getLabel().equals("SEARCH_START")) {
                try {
                    // say followed by join waits until the announcement has been spoken before the
                    // connection and parsing work starts.
                    Context.getTTSEngine().say("Keresés megkezdődött.");
                    Context.getTTSEngine().join();
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                // If no connection can be ensured, the search is abandoned with only a log entry
                // and no spoken message, and the menu position does not change.
                if (!Context.ensureConnect()) {
                    logger.debug("MEKClient: Ensuring GPRS connection failed, searching interrupted.");
                    return;
                }

                // The local catalog path is passed as a file URL, for example file:/x/mek_kat.xml,
                // together with the local flag.
                Query q = new Query(srcOptions.author, srcOptions.title, srcOptions.topic,
                    srcOptions.content, "file://" + MEK_LOCAL_CATALOG, srcOptions.local);
                XmlParser xp = new XmlParser(q);
                resultList = xp.parseDocument();

                // parseDocument may give null as well as an empty list; both are treated as no
                // hits and leave the menu at the parent.
                if (resultList == null || resultList.isEmpty()) {
                    try {
                        Context.getTTSEngine().sayComplete("Nincs találat!");
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                    jumpTo(node_.getParent());
                    return;
                }
                Context.getTTSEngine().say(resultList.size() + " találat.");
                // The result list is built new on each search, with one title and author line per
                // hit. Its parent is the SEARCH_START node, and this listener is attached so that
                // picking an entry comes back here as RESULT_LIST.
                BList bl = new BList("RESULT_LIST", "Találatok.");
                Iterator it = resultList.iterator();
                Talalat hit;
                while (it.hasNext()) {
                    hit = (Talalat)it.next();
                    bl.add(hit.getCim() + " szerző: " + hit.getSzerzo() + ".");
                }
                bl.setParent(node_);
                bl.addMenuListener(this);
                try {
                    Context.getTTSEngine().join();
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                jumpTo(bl);
            }
            if (node_.getLabel().equals("RESULT_LIST")) {
                // Sums the sizes of all the hit's files. For example, files of 40960 and 61440
                // bytes give 102400, which is 100 kB after the division below.
                hit = (Talalat)resultList.get(((BList)node_).getSelectionIndex());
                Iterator it = hit.fajllista.iterator();
                double sz = 0;
                Fajl fajl;
                while (it.hasNext()) {
                    fajl = (Fajl)it.next();
                    sz += Long.valueOf(fajl.getMeret());
                }
                sz = sz / 1024;
                // The size and time items only speak a navigation hint when selected; the figures
                // themselves are in their labels.
                MenuListener ml = new MenuListener() {
                    public void itemSelected(Object item) {
                        Context.getTTSEngine().say("Le-felnyíl felolvas, balnyíl kilép.");
                    }
                };
                MenuItem mi_filesize =
                    new MenuItem("FILE_SIZE", "Fájl mérete: " + (long)sz + "Kb.");
                // The estimate truncates to whole seconds, so 100 kB at 1.667 kB/s gives 60
                // seconds.
                MenuItem mi_timedl =
                    new MenuItem("TIME_DL",
                        "Letöltéshez szükséges idő: " + ((long)(sz / DOWNLOAD_SPEED)) +
                        " másodperc.");
                mi_filesize.addMenuListener(ml);
                mi_timedl.addMenuListener(ml);
                MenuItem mi_dl = new MenuItem("START_DL", "Letöltés indítása.");
                mi_dl.addMenuListener(this);
                MenuNode mn_ent_ops = new MenuNode("ENTRY_OPERATIONS", "Műveletek.");
                mn_ent_ops.addNode(mi_filesize);
                mn_ent_ops.addNode(mi_timedl);
                mn_ent_ops.addNode(mi_dl);
                // The operations node is a child of the result list, so leaving it returns to the
                // hits.
                mn_ent_ops.setParent(node_);
                jumpTo(mn_ent_ops);
            }
            if (node_.getLabel().equals("LISTEN")) {
                try {
                    Context.getTTSEngine().sayComplete("Belehallgatás.");
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                jumpTo(node_.getParent());
            }
            if (node_.getLabel().equals("START_DL")) {
                // One download at a time. The flag is set before the thread starts so a second
                // START_DL is refused at once; so is one while a cancelled download's thread has
                // not yet stopped.
                if (downloadActive || (dlThread != null && dlThread.isAlive())) {
                    try {
                        Context.getTTSEngine()
                            .sayComplete("Letöltés folyamatban, nem lehet új letöltést indítani.");
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                    return;
                }
                // The flag is set on the menu thread before the thread object exists, closing the
                // gap in which a second START_DL could pass the check above.
                downloadActive = true;
                // Removes leftover temporary zips before a new download begins; the thread runs
                // the same cleanup at its normal end.
                cleanUpTempDir();
                dlThread = new Thread() {
                    // Copies the selected hit into the thread at construction time, so the whole
                    // download works on one fixed hit.
                    Talalat hit = MEKClient.this.hit;
                    {
                        // Priority 3 is below Thread.NORM_PRIORITY (5), which leaves the menu and
                        // speech more CPU time.
                        setPriority(3);
                    }

                    public void run() {
                        Iterator it = hit.getFajllista().iterator();
                        Fajl fajl;
                        int i = -1;
                        int sz = hit.getFajllista().size();
                        boolean failed = false;
                        // Walks the hit's files in order; i tracks the current file's index so the
                        // entry loop can look it up again. The loop stops early once
                        // downloadActive is cleared.
                        while (it.hasNext() && downloadActive) {
                            i++;
                            fajl = (Fajl)it.next();
                            ZipInputStream zip_stream;
                            FileOutputStream fos = null;

                            // The connection is checked again before every file. On failure the
                            // thread clears the flag and returns, so the final message and temp
                            // cleanup at the end of run are skipped.
                            if (!Context.ensureConnect()) {
                                logger.debug("MEKClient: Ensuring GPRS connection failed, download interrupted.");
                                try {
                                    Context.getTTSEngine().sayComplete("A letöltés megszakadt.", false);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }
                                downloadActive = false;
                                return;
                            }

                            try {
                                // The base URL comes from the mekURL setting, with a built-in
                                // default, and the file's relative URL is appended to it.
                                zip_stream =
                                        new ZipInputStream(new URL(settings.getProperty("mekURL", "http://mek.oszk.hu/") + fajl.getUrl()).openStream());
                            } catch (IOException e) {
                                MEKClient.this.logger.warn("MEKClient: can not open connection:"+fajl.getUrl(),e);
                                failed = true;
                                // A file that cannot be opened is skipped, and failed makes the
                                // closing message report an error instead of completion.
                                continue;
                            }
                            logger.debug("MEKClient: started download thread: " +
                                fajl.getSorszam());

                            // An author adds a separator: author A and title B give the folder A -
                            // B. An empty author gives the folder B.
                            String szerzo = hit.getSzerzo();
                            if (!"".equals(szerzo)) {
                                szerzo += " - ";
                            }

                            String docRoot = Context.getDocumentPath() + "/" + szerzo +
                                hit.getCim();
                            File docDir = new File(docRoot);
                            if (!docDir.exists()){
                                // mkdir creates only the last path level, so this fails when the
                                // document path itself does not exist.
                                if (!docDir.mkdir()){
                                    MEKClient.this.logger.debug("MEKClient: directory "+docDir.getAbsolutePath()+" for the document to download does not exist and cannot be created.");
                                    try {
                                        Context.getTTSEngine().sayComplete("A mappa nem létezik és nem lehet létrehozni a letöltendő anyag számára!", false);
                                    }
                                    catch (InterruptedException e) {
                                        Thread.currentThread().interrupt();
                                    }
                                    // On a storage card path, an extra spoken hint about a missing
                                    // card or low battery is given before giving up.
                                    if (Context.isStorageCard(docDir.getAbsolutePath())){
                                        MEKClient.this.logger.debug("MEKClient: Storage Card may be unavailable.");
                                        try {
                                            Context.getTTSEngine().say("Lehet, hogy a memóriakártya nincs behelyezve, vagy alacsony az akkumulátor töltöttségi szintje.");
                                            Context.getTTSEngine().join();
                                        }
                                        catch (InterruptedException e) {
                                            Thread.currentThread().interrupt();
                                        }
                                    }
                                    // Returns directly, so later files are not tried and the
                                    // closing message and temp cleanup are skipped.
                                    downloadActive = false;
                                    MEKClient.this.logger.debug("MEKClient: download interrupted.");
                                    Context.getTTSEngine().say("A letöltés megszakítva.");
                                    return;
                                }
                            }
                            MEKClient.this.logger.debug("MEKClient: created dir: "+docRoot);
                            try {
                                ZipEntry entry;
                                File file;
                                MEKClient.this.logger.debug("MEKClient: unzipping file");
                                while ((entry = zip_stream.getNextEntry()) != null) {
                                    MEKClient.this.logger.debug("MEKClient: processing zipEntry: "+entry.getName());
                                    // Entries named MEK.HTML are skipped and never written.
                                    if (entry.getName().equals("MEK.HTML"))
                                        continue;
                                    // The output name uses the current file's data. With more than
                                    // one file, entries for file 3, chapter C, title T are written
                                    // to 3 - C - T.txt, while a single file gives just T.txt.
                                    Fajl fj = (Fajl)hit.getFajllista().get(i);
                                    MEKClient.this.logger.debug("MEKClient: unzipping file: "+fj.getUrl());
                                    file =
                                            new File(docRoot + File.separator + (sz > 1 ?
                                                fj.getSorszam() + " - " +
                                                fj.getFejezet() + " - " :
                                                "") +
                                                hit.getCim() + ".txt");
                                    fos = new FileOutputStream(file);
                                    // Progress restarts for each entry, so DL_STATE reports on the
                                    // entry being written, not on the whole download.
                                    infsize = entry.getSize();
                                    downsize = 0;
                                    byte[] buffer = new byte[5000];
                                    int len;
                                    // The flag is also checked per 5000-byte block, so a cancel
                                    // stops within one block instead of after the whole entry.
                                    while ((len = zip_stream.read(buffer)) != -1 && downloadActive) {
                                        fos.write(buffer, 0, len);
                                        downsize += len;
                                    }
                                    fos.close();
                                    // On cancel, the partial file is deleted. File.delete removes
                                    // the directory only if it is empty, so files from earlier
                                    // entries keep it in place.
                                    if (!downloadActive) {
                                        file.delete();
                                        docDir.delete();
                                        break;
                                    }
                                }
                                zip_stream.close();
                            } catch (ZipException e) {
                                docDir.delete();
                                try {
                                    Context.getTTSEngine().sayComplete("Hiba a letöltés közben!");
                                } catch (InterruptedException ex) {
                                    interrupt();
                                }
                                MEKClient.this.logger.debug("Can not unzip file.",e);
                            } catch (IOException e) {
                                docDir.delete();
                                try {
                                    Context.getTTSEngine().sayComplete("Hiba a letöltés közben!");
                                } catch (InterruptedException ex) {
                                    interrupt();
                                }
                                MEKClient.this.logger.debug("Exception during unzipping",e);
                            } catch (OutOfMemoryError e){
                                try {
                                    Context.getTTSEngine().sayComplete("Nincs elég memória!");
                                } catch (InterruptedException ex) {
                                    interrupt();
                                }
                                MEKClient.this.logger.debug("Not enough memory to unzip file!", e);
                            }
                        }
                        try {
                            // The completion message is spoken only if the run was not cancelled,
                            // an error instead if a file could not be fetched. The flag is cleared
                            // afterwards in both cases.
                            if (MEKClient.this.downloadActive)
                                Context.getTTSEngine().sayComplete(failed ? "Hiba a letöltés közben!" : "Letöltés befejezve.");
                        } catch (InterruptedException ex) {
                            interrupt();
                        }
                        // The flag is cleared after the closing message, so DL_STATE and START_DL
                        // treat the download as active until speech is finished.
                        downloadActive = false;
                        cleanUpTempDir();
                    }
                };
                // The thread starts before the spoken confirmation, and the menu then moves two
                // levels up from the selected item.
                dlThread.start();
                try {
                    Context.getTTSEngine().sayComplete("A letöltés megkezdődött.");
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                jumpTo(node_.getParent().getParent());
            }
        }
    }

    /**
     * The temp directory is taken from Context once, here, and reused by every cleanup.
     */
    public MEKClient(BFrame context) throws PluginException {
        super(context, "Magyar Elektronikus Könyvtár",
            "Magyar Elektronikus Könyvtár Kliens");
				System.out.println("MEKClient ver. 1.1, 22 April 2008: ensure GPRS, does not create a phantom Storage Card (Context.isStorageCard()), download and unzip directly to target dir, more strict handling of download thread.");
	    		tempDir = Context.getTempDir().getAbsolutePath() + "/";
    }

    /**
     * Builds the plugin's menu tree and attaches the one shared MListener to each interactive
     * node, so all selections arrive in its itemSelected.
     */
    protected void createMenu() {
        MenuItem dlState = new MenuItem("DL_STATE", "Letöltés állapota.");
        MenuItem dlCancel = new MenuItem("DL_CANCEL", "Letöltés megszakítása.");
        // The saved setting defaults to true, which makes local false, so the online catalog is
        // searched until the user changes the setting.
        boolean searchin = Boolean.valueOf(settings.getProperty("searchinMEK", "true"));
        srcOptions = new SearchOptions();
        srcOptions.local = !searchin;
        MenuNode mn_settings = new MenuNode("SETTINGS", "Beállítások.");
        BList blStorage =
            new BList("SET_STORAGE", "Tárhely állapota", new String[] {
                "Rendelkezésre álló szabad hely."});
        MenuItem mi_src_param = new MenuItem("SEARCH_PARAM", "Keresési paraméterek megadása.");
        BTextField tf_author = new BTextField("SEARCH_AUTHOR", "Szerző.", context);
        // Both text fields read their content aloud.
        tf_author.setSayContent(true);
        BTextField tf_title = new BTextField("SEARCH_TITLE", "Cím.", context);
        tf_title.setSayContent(true);
        MenuItem mi_start = new MenuItem("SEARCH_START", "Keresés indítása.");

        menuListener = new MListener();
        mi_src_param.addMenuListener(menuListener);
        dlState.addMenuListener(menuListener);
        dlCancel.addMenuListener(menuListener);
        blStorage.addMenuListener(menuListener);
        tf_author.addMenuListener(menuListener);
        tf_title.addMenuListener(menuListener);
        mi_start.addMenuListener(menuListener);

        mn_settings.addNode(blStorage);
        mi_src_param.addNode(tf_author);
        mi_src_param.addNode(tf_title);
        mi_src_param.addNode(mi_start);
        menu.addNode(mi_src_param);
        menu.addNode(dlState);
        menu.addNode(dlCancel);
        menu.addNode(mn_settings);
    }


		/**
		* Deletes the temporary files possibly left behind after downloading
		*/
    final void cleanUpTempDir(){
	// Picks only files named download_tmp*.zip, for example download_tmp1.zip, in the temp
	// directory.
	File[] tmpFiles = new File (tempDir).listFiles(new FilenameFilter(){
			public boolean accept(File dir, String name){
				return name.startsWith("download_tmp") && name.endsWith(".zip");
			}
		}
	);
	
	// listFiles returns null when the path is not a directory or cannot be read; then there is
	// nothing to clean.
	if (tmpFiles == null) {
	    return;
	}
	
	int ttl = tmpFiles.length;
	for (int i = 0; i < ttl; i++) {
	    // A file that cannot be deleted now is marked for deletion when the JVM exits.
	    boolean deleted = tmpFiles[i].delete();
	    if (!deleted) {
		tmpFiles[i].deleteOnExit();
	    }
	}
    }
}

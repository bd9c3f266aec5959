package mek.Xml;

/**
 * A file of a work: a zip on the e-library's server at url (relative to the library's address),
 * its size in bytes (meret), its number among the work's files (sorszam) and its chapter (fejezet).
 */
public class Fajl {
    private final String url;
    private final String meret;
    private final String sorszam;
    private final String fejezet;

    public Fajl(String url, String meret, String sorszam, String fejezet) {
        this.url = url;
        this.meret = meret;
        this.sorszam = sorszam;
        this.fejezet = fejezet;
    }

    public String getUrl() {
        return url;
    }

    public String getMeret() {
        return meret;
    }

    public String getSorszam() {
        return sorszam;
    }

    public String getFejezet() {
        return fejezet;
    }
}

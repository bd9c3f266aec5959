package mek.Xml;

import java.util.List;

/**
 * A hit of a catalog search: a work of the e-library, its title (cim), its author (szerzo) and the
 * list of its files (Fajl).
 */
public class Talalat {
    private final String cim;
    private final String szerzo;
    public List fajllista;

    public Talalat(String cim, String szerzo, List fajllista) {
        this.cim = cim;
        this.szerzo = szerzo;
        this.fajllista = fajllista;
    }

    public String getCim() {
        return cim;
    }

    /**
     * "" if the work has no author.
     */
    public String getSzerzo() {
        return szerzo;
    }

    public List getFajllista() {
        return fajllista;
    }
}

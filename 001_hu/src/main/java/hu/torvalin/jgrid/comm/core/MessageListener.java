package hu.torvalin.jgrid.comm.core;

import java.nio.ByteBuffer;

public interface MessageListener {
    /**
     * Lekerdezi az ad hoc internetes kommunikaciora alkalmas bejovo
     * uzenet(ek) kiolvasasara alkalmas buffer peldanyot.
     * Ezt a bejovo uzenetek kiolvasasa elott az uzenetkezelo rendszer hivja
     * @param header fogadandon uzenet fejlece
     * @return az uzenet feldolgozasara alkalmas buffer
     */
    public ByteBuffer getBuffer( Header header);
    
    /**
     * Fogadni kepes objektumnak kezb√∫itesi allapotrol ertesito metodus
     * @param status a feldolgozas allapota
     */
    public void onMessage( ReceiveStatus status);
}

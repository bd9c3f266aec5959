package hu.torvalin.jgrid.comm.core;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Egy bej√∂vo csatornat testesito link
 * @see SocketChannel
 *
 */
public class InboundLink extends Link {

    private ByteBuffer headerBuffer;

    private ByteBuffer body;

    private Header currentHeader;

    private int position;


    public InboundLink( SocketChannel channel) throws IOException {
        super( channel.socket().getRemoteSocketAddress());
        this.channel = channel;
        changeState( CONNECTED);
        log = Logger.getLogger( getClass().getName());
        headerBuffer = null;

        body = null;
        currentHeader = null;
        position = 0;

        this.channel.configureBlocking( false);
        this.channel.socket().setTcpNoDelay( true);
        if ( log.isLoggable( Level.FINER)) {
            log.log( Level.FINER, "InboudLink created by channel.", remoteNode);
        }
    }

    /* (non-Javadoc)
     * @see hu.torvalin.jgrid.comm.core.Link#close()
     */
    public synchronized void close() {
        if ( state == CLOSED) {
            return;
        }
        if ( state != DISCONNECTED) {
            headerBuffer = null;
            if ( body != null) {
                body.position( position);
                body = null;
            }
            position = 0;
            currentHeader = null;

            try {
                channel.close();
                if ( log.isLoggable( Level.FINEST)) {
                    log.log( Level.FINEST, "Closing link", this);
                }
            } catch ( IOException ignore) {
                log.log( Level.FINEST, "Exception when closing link", new Object[] { this, ignore});
            }
        }
        changeState( CLOSED);
    }

    /**
     * Fogadja egy uzenet fejlecet, ha nem all rendelkezesre megfelelo mennyisegu adat akkor returne null-al.
     * @param factory DI egy cimek peldanyositasara alkalmas gyarto eszkoz
     * @return uzenet fejlec, ha sikerult ilyet felepiteni az ki-lett onitva.
     * @throws IOException felmerult I/O hibavezetkor
     */
    public synchronized Header receive( TaskAddressFactory factory) throws IOException {
        updateTimeStamp();
        if ( currentHeader != null) {
            return currentHeader;
        }
        if ( headerBuffer == null) {
            headerBuffer = ByteBuffer.allocateDirect( Header.getMaxLength( factory));
        }
        if ( log.isLoggable( Level.FINEST)) {
            log.log( Level.FINEST, "Waiting for message header", this);
        }
        int retval = channel.read( headerBuffer);
        if ( retval == -1) {
            close();
            throw new IOException( "End of stream: " + toString());
        }
        int pos = headerBuffer.position();
        int limit = headerBuffer.limit();
        headerBuffer.flip();
        try {
            Header result = new Header( headerBuffer, factory);
            if ( log.isLoggable( Level.FINEST)) {
                log.log( Level.FINEST, "Received header", new Object[] { this, result});
            }
            // Bytes read past the header belong to the body (or the next message): they are kept
            // at the start of the buffer for the next receive.
            headerBuffer.compact();
            currentHeader = result;
            return result;
        } catch ( NotEnoughDataException ned) {
            headerBuffer.limit( limit);
            headerBuffer.position( pos);
            return null;
        }
    }

    /**
     * Fogadja egy uzenetet, ha nem all rendelkezesre megfelelo mennyisegu adat akkor false-al ter vissza.
     * @param messageHeader fogado uzenet fejlece
     * @param message beolvasott adatot tartalmazo buffer
     * @return true ha az uzenet befogadva false ha nem
     * @throws BufferTooShortException ha a fogado buffer kisebb mint amekkora allokalasra kerulne
     * @throws IOException felmerult I/O hibavezetkor
     */
    public boolean receive( Header messageHeader, ByteBuffer message) throws BufferTooShortException, IOException {
        updateTimeStamp();
        if ( body == null) {
            body = message.duplicate();
            position = message.position();
            if ( message.remaining() < messageHeader.getLength()) {
                throw new BufferTooShortException( "Buffer too short. Expected: " + messageHeader.getLength() +
                        ", got: " + message.remaining());
            }
            // A larger buffer is filled only up to the message's length, so the next message stays unread.
            body.limit( position + messageHeader.getLength());
        }
        if ( headerBuffer != null) {
            headerBuffer.flip();
            while ( headerBuffer.hasRemaining() && body.hasRemaining()) {
                body.put( headerBuffer.get());
            }
            headerBuffer.compact();
        }
        int retval = channel.read( body);
        if ( retval == -1) {
            close();
            throw new IOException( "End of stream: " + toString());
        }
        int receivedAmount = body.position() - position;
        if ( receivedAmount == messageHeader.getLength()) {
            body.position( position);
            body = null;
            position = 0;
            currentHeader = null;
            if ( log.isLoggable( Level.FINEST)) {
                log.log( Level.FINEST, "Message received. Amount: " + receivedAmount, this);
            }
            return true;
        } else {
            if ( log.isLoggable( Level.FINEST)) {
                log.log( Level.FINEST, "Some data received. Current amount " + receivedAmount + ", expected: " +
                        messageHeader.getLength(), this);
            }
            return false;
        }
    }
}

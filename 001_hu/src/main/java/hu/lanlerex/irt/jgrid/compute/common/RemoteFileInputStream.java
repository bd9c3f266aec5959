package hu.lanlerex.irt.jgrid.compute.common;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;

import net.jini.id.Uuid;

/**
 * Serializable stream handle. Only the server address, port and stream ID travel with it. The
 * socket is opened lazily on first use on the receiving side.
 */
public class RemoteFileInputStream extends InputStream implements Serializable {

    //The server we can read from.
    protected InetAddress server;
    protected int serverPort;
    //The socket we use for communication.
    protected transient Socket serverSocket;
    protected Uuid streamID;
    //The input stream through which we receive data.
    protected transient InputStream is;

    public RemoteFileInputStream(Uuid streamID, InetAddress server, int serverPort) {
        this.streamID = streamID;
        this.server = server;
        this.serverPort = serverPort;
    }

    //Connects to the server and sends the stream id on first use.
    private void checkInputStream() throws IOException {

        // The connection is opened only once. The handshake is the 16-byte stream ID, most
        // significant half first, and the server must read it in that order.
        if (serverSocket == null) {

            //Create a socket.
            serverSocket = new Socket(server, serverPort);

            // DataOutputStream writes each long big-endian, as 8 bytes.
            DataOutputStream dos = new DataOutputStream(serverSocket.getOutputStream());
            dos.writeLong(streamID.getMostSignificantBits());
            dos.writeLong(streamID.getLeastSignificantBits());

            //Flush the socket.
            dos.flush();

            // Initialize the inputstream.
            if (is == null)
                is = serverSocket.getInputStream();
        }
    }

    @Override
    /**
     * Get the number of available input bytes.
     */
    public int available() throws IOException {

        checkInputStream();
        return is.available();
    }

    @Override
    /**
     * Read a single byte.
     */
    public int read() throws IOException {


        checkInputStream();
        return is.read();
    }

    @Override
    /**
     * Read a sequence of bytes.
     */
    public int read(byte[] b, int off, int len) throws IOException {

        checkInputStream();
        return is.read(b, off, len);
    }

    @Override
    /**
     * Close the stream from the server.
     */
    public void close() throws IOException {

        // If nothing was read yet, this first connects to the server. Closing the socket's input
        // stream also closes the socket.
        checkInputStream();
        is.close();
    }
}

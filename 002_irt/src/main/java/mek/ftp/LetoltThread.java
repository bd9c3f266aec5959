package mek.ftp;

/**
 * A download (letöltés) thread of the e-library client. Only the type of a field that nothing sets
 * or reads: the client downloads on a thread of its own.
 */
public class LetoltThread extends Thread {
}

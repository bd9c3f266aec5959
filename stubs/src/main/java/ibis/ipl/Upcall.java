/*
 * Stand-in for ibis.ipl.Upcall of the Ibis 1.x library (see Ibis).
 */
package ibis.ipl;

import java.io.IOException;

public interface Upcall {

	void upcall(ReadMessage message) throws IOException;
}

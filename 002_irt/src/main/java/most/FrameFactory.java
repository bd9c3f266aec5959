/*
 * Main builds a profile's window through the FrameFactory class its settings name.
 */
package most;

public interface FrameFactory {
	FrameContainer createFrameContainer();
}

/*
 * A canvas that builds one startup screen, passing itself in, and hands painting, error recording
 * and init-stage steps to it, while exposing its own repaint, width and height.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas {

	private final StartupScreen screen = new StartupScreen(this);

	public final void paint(Graphics graphics) {
		// Each paint wraps the platform Graphics in a new PaintContext.
		screen.paintSplash(new PaintContext(graphics));
	}
	
	public final void showError(Exception displayError) {
		screen.recordError(displayError);
	}

	public final void start() {
		screen.advanceInitStage();
	}

	public final void redraw() {
		repaint();
	}

	public final int getScreenHeight() {
		return getHeight();
	}

	public final int getScreenWidth() {
		return getWidth();
	}
}

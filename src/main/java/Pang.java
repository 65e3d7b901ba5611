/*
 * Runs the game as a MIDlet: the first startApp builds a GameCanvas, shows it and runs it, and
 * quit saves that canvas's progress before ending.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Pang extends MIDlet
{
	private static GameCanvas screen;
	public boolean started = false;

	public final void initScreen()
	{
		screen = new GameCanvas (this);
		Display.getDisplay(this).setCurrent (screen);
		screen.run();
	}

	public void startApp() throws MIDletStateChangeException
	{
	    // Resuming from a pause calls startApp again, so this flag keeps the canvas from being
	    // built twice.
	    if (started == false)
	    {
	    	initScreen();
	    	started = true;
	    }
	}

	public void pauseApp()
	{

	}

	public void destroyApp (boolean unconditional)
	throws MIDletStateChangeException
	{
	}


	public final void quit()
	{
		try
		{
			// Progress is saved before notifyDestroyed; any exception is only printed, and the
			// MIDlet is not destroyed.
			screen.saveProgress();
			destroyApp (false);
			notifyDestroyed();
		}
		catch (Exception e)
		{
			System.out.println (e.toString());
		}
	}
}

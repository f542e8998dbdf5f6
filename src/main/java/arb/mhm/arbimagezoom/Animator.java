/*
 * Runs animations for a GestureImageView on its own thread. play installs an Animation, and
 * activate wakes the thread. run then repeatedly calls update with the milliseconds since the last
 * step, redraws, and waits up to 32 ms for the draw, until update returns false or cancel clears
 * active. Between animations the thread blocks in wait until activate or finish calls notifyAll;
 * finish also ends the outer loop.
 */
package arb.mhm.arbimagezoom;

public class Animator extends Thread
{
	private GestureImageView view;
	private boolean running = false;
	private boolean active = false;

	private long lastTime = -1;

	private Animation animation;
	
	public Animator(GestureImageView view, String name)
	{
		super(name);
		this.view = view;
	}
	
	public synchronized void activate()
	{
		lastTime = System.currentTimeMillis();
		active = true;
		this.notifyAll();
	}
	
	public void cancel()
	{
		active = false;
	}
	
	public synchronized void finish()
	{
		running = false;
		active = false;
		this.notifyAll();
	}
	
	public void play(Animation anim)
	{
		if (active) cancel();
		this.animation = anim;
		activate();
	}
	
	@Override
	public void run()
	{
		running = true;
		
		while(running)
		{
			while(active && animation != null)
			{
				long now = System.currentTimeMillis();
				// The animation decides whether to continue; a false return ends this inner loop
				// after one last redraw.
				active = animation.update(view, now - lastTime);
				view.redraw();
				lastTime = now;
				
				while(active)
				{
					try
					{
						if (view.waitForDraw(32))
							break;
					}
					catch(InterruptedException iex)
					{
						active = false;
					}
				}
			}
			
			synchronized(this)
			{
				if (running)
				{
					try
					{
						wait();
					}
					catch(InterruptedException iex) {}
				}
			}
		}
	}
}

public class HG_LoadingThread extends Thread
{
	
	HG_Canvas callBackObject;
	int afterLoadingCommand=-1;
	int loadingCommand=-1;
	
	int percentageDone=0;
	boolean loadingDone = false;
	
	public HG_LoadingThread(HG_Canvas callBackObj,int commandId,int execCommand)
	{
		// Registers itself and switches the canvas to state 5 before starting, so run sees every
		// field already set.
		callBackObj.setState(5);
		callBackObj.loadingThread = this;
		callBackObject=callBackObj;
		loadingCommand=commandId;
		afterLoadingCommand=execCommand;
		start();
	}
	
	
	public void run()
	{
		synchronized(this)
		{
			callBackObject.loadResources(loadingCommand);
			percentageDone = 100;

			try		// pause a bit to be able to see the loading bar once
			{
				Thread.sleep(500);
			}
			catch(Exception e)
			{
				// ignore
			}
			
			// Only the startup load (command 0) waits until 3 s after SplashTime; e.g. finishing
			// at SplashTime+1200 ms sleeps 1800 ms more.
			if (System.currentTimeMillis() > callBackObject.SplashTime+3000 || loadingCommand != 0) {	// at start always wait 3 sec, take 0.5 seconds away
				
			}
			else
			{
				try {
					sleep(callBackObject.SplashTime+3000 - System.currentTimeMillis() ); //wait till SPLASH_TIME is over
				}
				catch (Exception e) {
					// ignore
				}
			}
			callBackObject.loadingThread = null;
			
			if (afterLoadingCommand!=-1)
				HG.menuCommand(afterLoadingCommand);
		}
	}
}

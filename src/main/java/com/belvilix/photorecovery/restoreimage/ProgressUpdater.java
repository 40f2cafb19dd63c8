/*
 * Runs on the UI thread every 230 ms, copying RecoveryScanTask's counters into its views and
 * estimating the time left. Until progressReady is set it only shows the count and the path. After
 * that it combines a speed-based estimate with one built from the previous run's stored times,
 * smoothing either one before it is displayed.
 */
package com.belvilix.photorecovery.restoreimage;

/**
 * Self-reposting progress tick. After scanFinished is set it shows 100% and stops reposting.
 */
class ProgressUpdater implements Runnable {
	final RecoveryScanTask task;
	ProgressUpdater(RecoveryScanTask scanTask){
		this.task = scanTask;
	}
	public void run() {
		if(task.currentPath != "")
			task.pathText.setText(task.currentPath);
		task.maxText.setText("/" + task.maxFileCount);
		if(task.activity.scanFinished)
		{
			if(task.maxFileCount > -1)
			{
				task.percentText.setText("100%");
				task.progressBar.setProgress(task.maxFileCount);
				task.countText.setText("" + task.scannedCount);
				if(task.finishedBefore)
					task.timeLeftText.setText(task.activity.getString(R.string.time_left, 0,  0));
			}
		}
		else
		{
			task.activity.uiHandler.postDelayed(task.progressRunner, 230);
			if(task.progressReady)
			{
				int estimatedTimeLeft = 0;
				if(task.startTime != 0)
				{
					final float elapsed = (System.currentTimeMillis() - task.startTime) / 1000f;
					if(elapsed >= 20f)//let's not jump around at the beginning
					{
						
						float speed = task.scannedCount / elapsed;
						float remainingFilesRelative = 1f - (float)task.scannedCount / task.maxFileCount;
						float remainingFiles = task.maxFileCount - task.scannedCount;
						// The speed estimate is inflated by the unscanned share: 2000 of 10000
						// files after 40 s is 50 files/s, and 8000 × 1.8 / 50 gives 288 s.
						int timeLeft = (int)(remainingFiles*(1+remainingFilesRelative) / speed + 0.5f);
						if(timeLeft < 1) timeLeft = 1;
						estimatedTimeLeft = timeLeft;
						
						//let's smooth/average the time
						if(!task.finishedBefore)
						{
							if(timeLeft >= task.smoothedTimeLeft)
							{
								task.smoothedTimeLeft = 0.75f + timeLeft;
								//jumps up so we make it lag a little behind the jump
							}
							else
							{
								timeLeft = (int)task.smoothedTimeLeft;
								task.smoothedTimeLeft -= 0.25f;//fall slowly so we are ahead of the averaged value
							}
							
							
							// This text is shown only after 30 s, and only on runs with no earlier
							// finished scan; otherwise the branch below sets it.
							if(elapsed >= 30f)
								task.timeLeftText.setText(task.activity.getString(R.string.time_left, timeLeft / 60,  timeLeft % 60));
						}
					}
				}
				
				if(task.finishedBefore)
				{
					final long remainingExternalTime = task.estimatedTime - (System.currentTimeMillis() - task.startTime);
					// remainingTime minus remainingExternalTime is the time since the second phase
					// began, so this computes remainingTime × (1 − that time / the previous
					// second-phase time). For example, 60 s left, a 30 s previous phase and 15 s
					// in gives 30 s. Without an estimate it uses the stored total minus the time
					// elapsed.
					int timeLeftInt = (int)((task.hasTimeEstimate ? (long)(task.remainingTime - ((float)task.remainingTime - remainingExternalTime) / task.previousProcessTime * task.remainingTime) : remainingExternalTime) / 1000f + 0.5f);
					
					if(timeLeftInt < 1)
						timeLeftInt = 1;
					if(estimatedTimeLeft != 0)
						timeLeftInt = (estimatedTimeLeft + timeLeftInt) / 2;
					if(timeLeftInt >= task.smoothedTimeLeft)
					{
						task.smoothedTimeLeft = 0.75f + timeLeftInt;
					}
					else
					{
						timeLeftInt = (int)task.smoothedTimeLeft;
						task.smoothedTimeLeft -= 0.25f;
					}
					task.timeLeftText.setText(task.activity.getString(R.string.time_left, timeLeftInt / 60,  timeLeftInt % 60));
					
				}
			}
			task.countText.setText("" + task.scannedCount);
			task.progressBar.setProgress(task.scannedCount);
			// For example, 250 of 1000 shows 25%. Reaching the maximum shows 99% and raises the
			// maximum to the count, so the bar stays full until scanFinished. This branch also
			// keeps a zero maximum out of the division.
			if(task.scannedCount < task.maxFileCount)
				task.percentText.setText((task.scannedCount * 100) / task.maxFileCount + "%");
			else
			{
				task.percentText.setText("99%");
				task.maxFileCount = task.scannedCount;
				task.progressBar.setMax(task.maxFileCount);
				task.maxText.setText("/" + task.maxFileCount);
			}
			
		}
	}
}

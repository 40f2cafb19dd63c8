/*
 * Walks the device path and then any extra scan paths on a background thread. Image-like files
 * become ImageItem entries in photoItems, and each directory that gained one becomes a PreviewItem
 * in folderItems. A first pass counts entries to size the progress bar, unless a count from an
 * earlier run is stored in preferences. ProgressUpdater reads this task's counters and timing
 * fields from the UI thread. publishProgress routes through updateProgress to make the bar
 * determinate, refresh the folder list and start the finish animation once scanFinished is set.
 * Run times and the final count are saved so the next run can estimate its remaining time.
 */
package com.belvilix.photorecovery.restoreimage;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

public class RecoveryScanTask extends AsyncTask<Void, Void, Void> {
	/**
	 * The activity supplies the paths, the filters, the handler and the exitRequested and
	 * scanFinished flags shared with the UI thread.
	 */
	final FolderActivity activity;
	protected int dirCount = 0;
	/**
	 * Holds the last directory entered; ProgressUpdater displays it.
	 */
	protected String currentPath = "";
	protected int scannedCount = 0;
	protected int maxFileCount = -1;
	/**
	 * The default total estimate is 360,000,000 ms (100 hours); it is used until the constructor
	 * replaces it with a stored run time.
	 */
	protected long estimatedTime = 10000 * 36000;
	/**
	 * Holds the duration of the previous run's second phase (the extra scan paths). It stays -1
	 * when nothing is stored, which keeps hasTimeEstimate false.
	 */
	protected long previousProcessTime = -1;
	protected boolean hasTimeEstimate = false;
	protected long startTime = 0;
	
	/**
	 * Shared with ProgressUpdater: it jumps to a new higher estimate plus 0.75 s and otherwise
	 * falls by 0.25 per tick, so the shown time does not jitter.
	 */
	protected float smoothedTimeLeft = 0;
	final SimpleDateFormat exifDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
	final SimpleDateFormat exifDateFormatAlt = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
	/**
	 * These are one-shot flags consumed by updateProgress on the UI thread: maxKnown makes the bar
	 * determinate, refreshPending rebuilds the folder list and showingLoading hides the big
	 * loading view once.
	 */
	protected boolean maxKnown = false;
	/**
	 * Set only after the bar has a maximum; ProgressUpdater skips all time estimates until then.
	 */
	protected boolean progressReady = false;
	protected boolean updating = false;
	protected boolean refreshPending = false;
	protected boolean showingLoading = true;
	/**
	 * Estimated ms left when the second phase begins: the stored total minus the time the device
	 * path took.
	 */
	protected long remainingTime;
	protected boolean animationStarted = false;
	protected final Runnable progressRunner = new ProgressUpdater(this);
	/**
	 * Must run on the UI thread because it touches views. It shows the big loading view and an
	 * indeterminate bar until the file count is known. A stored MAX_FILE_CNT skips the counting
	 * pass, and only in that case are the previous run times loaded, so a first run keeps the
	 * defaults.
	 */
	public RecoveryScanTask(FolderActivity activity) {
		this.activity = activity;
		activity.findViewById(R.id.product_image_loading_big).setVisibility(View.VISIBLE);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
		finishedBefore = pref.getBoolean("FINISHED_AFTER_UPDATE_VERSION43", false);
		maxFileCount = pref.getInt("MAX_FILE_CNT", -1);
		progressBar = (ProgressBar) activity.findViewById(R.id.prgBar2);
		pathText = (TextView) activity.findViewById(R.id.txt_prgPath2);
		countText = (TextView) activity.findViewById(R.id.txt_prg2);
		percentText = (TextView) activity.findViewById(R.id.txt_per2);
		timeLeftText = (TextView) activity.findViewById(R.id.txt_timeLeft2);
		maxText = (TextView) activity.findViewById(R.id.txt_max2);
		progressBar.setIndeterminate(true);
		progressBar.getProgressDrawable().setColorFilter(activity.getResources().getColor(R.color.yellow), PorterDuff.Mode.SRC_IN);
		progressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.yellow), PorterDuff.Mode.SRC_IN);
		percentText.setVisibility(View.GONE);
		if(maxFileCount > -1)
		{
			maxText.setText("/" + maxFileCount);
			estimatedTime = pref.getLong("PROCES_TIME", 10000 * 36000);
			previousProcessTime = pref.getLong("PROCES_TIME_SD", -1);
		}
	}
	protected TextView pathText;
	protected TextView countText;
	protected TextView percentText;
	protected TextView timeLeftText;
	protected TextView maxText;
	protected boolean finishedBefore;
	protected ProgressBar progressBar;
	@Override
	protected Void doInBackground(Void... params) {
		
		// The first progress tick is posted before any scanning; the runnable keeps reposting
		// itself every 230 ms until activity.scanFinished is set.
		activity.uiHandler.postDelayed(progressRunner, 100);
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
		final SharedPreferences.Editor prefEd = pref.edit();
		// With no stored count, the whole tree is counted first; the bar stays indeterminate
		// meanwhile because maxKnown is still false.
		if(maxFileCount == -1)
		{
			maxFileCount = 0;
			countFiles(activity.devicePath);
			if(activity.scanPaths != null)
				for(String path : activity.scanPaths)
					countFiles(path);
			prefEd.putInt("MAX_FILE_CNT", maxFileCount);
			prefEd.commit();
		}
		maxKnown = true;
		// Lets updateProgress give the bar its maximum and set progressReady.
		publishProgress();
		long stopTime;
		// startTime is set after counting, so the stored PROCES_TIME covers scanning only.
		startTime = System.currentTimeMillis();
		// These marker items go in before any folder groups so the excluded path's groups follow
		// them in folderItems.
		RestoreBaseActivity.folderItems.add(new PreviewItem(-1));
		RestoreBaseActivity.folderItems.add(new PreviewItem(-11));
		activity.updateFolderItems();
		scanDirectory(activity.devicePath, false);
		activity.devicePath = null;
		// The device path is the first phase; time after this point is the second phase, saved as
		// PROCES_TIME_SD.
		final long scanPathsStart = System.currentTimeMillis();
		// For example, a stored total of 90 s with 30 s spent on the device path leaves 60 s for
		// the second phase.
		if(previousProcessTime > 0)
		{
			remainingTime = estimatedTime - (scanPathsStart - startTime);
			hasTimeEstimate = true;
		}
		if(activity.scanPaths != null)
		{
			// Pads folderItems to an even size, so the second section's markers start on an even
			// index; that index is kept in sdcardStart.
			if(RestoreBaseActivity.folderItems.size() % 2 == 1)
				RestoreBaseActivity.folderItems.add(new PreviewItem(-3));
			activity.sdcardStart = RestoreBaseActivity.folderItems.size();
			RestoreBaseActivity.folderItems.add(new PreviewItem(-2));
			RestoreBaseActivity.folderItems.add(new PreviewItem(-22));
			for(String path : activity.scanPaths)
				scanDirectory(path, false);
		}
		// refreshPending makes the next updateProgress call rebuild the folder list instead of
		// just notifying the adapter.
		if(!RestoreBaseActivity.reviewDisabled)
		{
			refreshPending  = true;
			publishProgress();
		}
		activity.scanPaths = null;
		// Stops ProgressUpdater from reposting; the publishProgress after it lets updateProgress
		// start the finish animation.
		activity.scanFinished = true;
		publishProgress();
		stopTime = System.currentTimeMillis();
		final SharedPreferences.Editor prefEdEnd = pref.edit();
		prefEdEnd.putLong("PROCES_TIME", stopTime - startTime);
		prefEdEnd.putLong("PROCES_TIME_SD", stopTime - scanPathsStart);
		prefEdEnd.putBoolean("FINISHED_AFTER_UPDATE_VERSION43", true);
		// The next run uses this run's scanned count as its maximum and skips the counting pass.
		prefEdEnd.putInt("MAX_FILE_CNT", scannedCount);
		prefEdEnd.commit();
		return null;
	}
	
	
	/**
	 * Sorts the list in place with ResultComparator and returns that same list. Any exception from
	 * the sort is logged and the list is returned anyway.
	 */
	public ArrayList sortResults(ArrayList input) {
		try{
			Collections.sort(input, new ResultComparator(this));
		}
		catch(RuntimeException ex)
		{
			ex.printStackTrace();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return input;
	}

	protected void showFinishStatus() {
		final TextView stat = (TextView) activity
				.findViewById(R.id.txt_status);
		stat.setText(activity.getString(R.string.finish_status));
		activity.findViewById(R.id.product_image_loading_status).setVisibility(View.INVISIBLE);
		// ResultComparator orders by descending sequence, so a fourth item with sequence 3 or more
		// means the first four all qualify. The size check also lets CategoryAnimationListener
		// read items 0 to 3.
		if(RestoreBaseActivity.photoItems.size() >= 4 && ((ImageItem) RestoreBaseActivity.photoItems.get(3)).sequence >= 3)
		{
			final Animation frameCateAni = AnimationUtils.loadAnimation(activity, R.anim.dialog_open);
		    frameCateAni.setAnimationListener(new CategoryAnimationListener(this));
		    activity.findViewById(R.id.rlt_frameCate).startAnimation(frameCateAni);
		}
		else
		{
			activity.findViewById(R.id.rlt_loading).setVisibility(View.GONE);
			activity.findViewById(R.id.rlt_frameCate).setVisibility(View.GONE);
		}
		
	}
	/**
	 * Counts every entry under path, directories included, adding one per entry. For eight fixed
	 * folder names it adds their direct children without descending further, mirroring
	 * scanDirectory so that scannedCount ends near this total. An unreadable folder (listFiles
	 * returns null) adds nothing.
	 */
	public void countFiles(final String path)
	{
		File folder = new File(path);
		final File[] files = folder.listFiles();
		if(files == null)
			return;
		for(File sub : files)
		{
			// An exit request ends the whole process from this background thread, without
			// unwinding the walk.
			if(activity.exitRequested)
			{
				cancel(true);
				Process.killProcess(Process.myPid());
				return;
			}
			maxFileCount++;
			if(!sub.isFile())
			{
				String subName = sub.getName();
				if("com.belvilix.photorecovery.restoreimage".equals(subName))
				{
					final File[] subFiles = sub.listFiles();
					if(subFiles != null)
					{
						maxFileCount += subFiles.length;
					}
				}
				else if("stickers".equals(subName))
				{
					final File[] subFiles = sub.listFiles();
					if(subFiles != null)
					{
						maxFileCount += subFiles.length;
					}
				}
				else if ("com.sonyericsson.music".equals(subName))
				{
					final File[] subFiles = sub.listFiles();
					if(subFiles != null)
					{
						maxFileCount += subFiles.length;
					}
				}
				else if ("skin".equals(subName))
				{
					final File[] subFiles = sub.listFiles();
					if(subFiles != null)
					{
						maxFileCount += subFiles.length;
					}
				}
				else if ("jp.naver.linemanga.android".equals(subName))
				{
					final File[] subFiles = sub.listFiles();
					if(subFiles != null)
					{
						maxFileCount += subFiles.length;
					}
				}
				else if ("jp.comico".equals(subName))
				{
					final File[] subFiles = sub.listFiles();
					if(subFiles != null)
					{
						maxFileCount += subFiles.length;
					}
				}
				else if ("MangaBox".equals(subName))
				{
					final File[] subFiles = sub.listFiles();
					if(subFiles != null)
					{
						maxFileCount += subFiles.length;
					}
				}
				else if (".smartlauncher".equals(subName))
				{
					final File[] subFiles = sub.listFiles();
					if(subFiles != null)
					{
						maxFileCount += subFiles.length;
					}
				}
				else
				{
					countFiles(sub.getPath());
				}
			}
		}
	}
	
	/**
	 * Returns early, with no group id used, when path cannot be listed. Each listed directory
	 * takes the next dirCount value as its groupId, shared by every image found directly in it.
	 * Subdirectories recurse before this directory's PreviewItem is added, so folderItems holds
	 * children ahead of their parent.
	 */
	public void scanDirectory(String path, boolean noMedia)
	{
		File folder = new File(path);
		final File[] files = folder.listFiles();
		if(files == null)
			return;
		final File noMediaFile = new File(path + "/.nomedia");
		// A .nomedia marker, or the inherited flag, widens the image pattern for this directory
		// and everything below it.
		if(noMediaFile != null && noMediaFile.exists())
			noMedia = true;
		dirCount++;
		final int groupId = dirCount;
		boolean added = false;
		
		for(File sub : files)
		{
			if(activity.exitRequested)
			{
				cancel(true);
				Process.killProcess(Process.myPid());
				return;
			}
			// Counts one per entry exactly as countFiles does, so the percentage tracks the first
			// pass.
			scannedCount++;
			if(!sub.isFile())
			{
				String subName = sub.getName();
				if("com.belvilix.photorecovery.restoreimage".equals(subName))
				{
					final File[] subFiles = sub.listFiles();
					if(subFiles != null)
					{
						scannedCount += subFiles.length;
					}
				}
				else if("stickers".equals(subName))
				{
					final File[] subFiles = sub.listFiles();
					if(subFiles != null)
					{
						scannedCount += subFiles.length;
					}
				}
				else if ("com.sonyericsson.music".equals(subName))
				{
					final File[] subFiles = sub.listFiles();
					if(subFiles != null)
					{
						scannedCount += subFiles.length;
					}
				}
				else if ("skin".equals(subName))
				{
					final File[] subFiles = sub.listFiles();
					if(subFiles != null)
					{
						scannedCount += subFiles.length;
					}
				}
				else if ("jp.naver.linemanga.android".equals(subName))
				{
					final File[] subFiles = sub.listFiles();
					if(subFiles != null)
					{
						scannedCount += subFiles.length;
					}
				}
				else if ("jp.comico".equals(subName))
				{
					final File[] subFiles = sub.listFiles();
					if(subFiles != null)
					{
						scannedCount += subFiles.length;
					}
				}
				else if ("MangaBox".equals(subName))
				{
					final File[] subFiles = sub.listFiles();
					if(subFiles != null)
					{
						scannedCount += subFiles.length;
					}
				}
				else if (".smartlauncher".equals(subName))
				{
					final File[] subFiles = sub.listFiles();
					if(subFiles != null)
					{
						scannedCount += subFiles.length;
					}
				}
				else
				{
					currentPath = sub.getPath();
					// A dot-prefixed subdirectory is scanned as no-media too; for example,
					// .thumbnails gets noMedia true.
					scanDirectory(sub.getPath(), noMedia || Pattern.compile("^\\..*", Pattern.CASE_INSENSITIVE).matcher(subName).matches());
				}
			}
			else
			{
				// Outside a no-media tree only dot-prefixed names can match the image pattern;
				// inside one, the leading dot is not required.
				final Pattern imagePatt = noMedia ? Pattern.compile(".*(\\.(jpg||jpeg||png))$", Pattern.CASE_INSENSITIVE) : Pattern.compile("^\\..*(\\.(jpg||jpeg||png))$", Pattern.CASE_INSENSITIVE);
				final Pattern cachePatt = Pattern.compile(".*(\\.(thumb||sdb||dat))$", Pattern.CASE_INSENSITIVE);
				final Pattern tecPatt = Pattern.compile(".*(\\.tec)$", Pattern.CASE_INSENSITIVE);
				final Pattern dotXPatt = Pattern.compile(".*(\\..*x.*)$", Pattern.CASE_INSENSITIVE);
				// Candidates also include cache-style extensions, names with no dot, and names
				// where an x follows some dot. .tec files are handled separately and decoded from
				// an in-memory copy.
				if(imagePatt.matcher(sub.getName()).matches() || cachePatt.matcher(sub.getName()).matches() || sub.getName().indexOf(".") == -1 || dotXPatt.matcher(sub.getName()).matches())
				{
					if(addImageIfValid(sub, groupId, false))
						added = true;
				}
				else if(tecPatt.matcher(sub.getName()).matches())
				{
					if(addImageIfValid(sub, groupId, true))
						added = true;
				}
			}
		}
		if(added)
		{
			// Sorting before the PreviewItem is built matters, because its constructor takes the
			// group's first two items in photoItems order as thumbnails.
			RestoreBaseActivity.photoItems = sortResults(RestoreBaseActivity.photoItems);
			RestoreBaseActivity.folderItems.add(new PreviewItem(path, groupId));
			activity.updateFolderItems();
			publishProgress();
		}
	}
	
	/**
	 * Decodes a downscaled copy and reports it blank when it fails to decode or when the midpoints
	 * of all four edges share one colour. An OutOfMemoryError leaves the result true, so the image
	 * is kept.
	 */
	protected boolean isNonBlankImage(File file, float min, byte[] buffer) throws IOException{
		boolean notBlank = true;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		// Picks the power of two closest to min/100. For min 1000, trueFactor is 10, the loop
		// stops with 8 set and 16 next, and 8 wins because it is nearer.
		int bestScaleFactor = 2;
		final int trueFactor = (int) Math.floor(min / 100);
		while(bestScaleFactor < trueFactor)
		{
			options.inSampleSize = bestScaleFactor;
			bestScaleFactor *= 2;
		}
		// For trueFactor 2 the loop never runs and inSampleSize is still 0, so this picks 2. For 0
		// or 1 it stays 0, which the decoder treats as no scaling.
		if(Math.abs(bestScaleFactor - trueFactor) < Math.abs(options.inSampleSize - trueFactor))
		{
			options.inSampleSize = bestScaleFactor;
		}
		Bitmap bmp;
		try{
			if(buffer != null)
				bmp = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
			else
			{
				try(InputStream str = new FileInputStream(file)) {
					bmp = BitmapFactory.decodeStream(str, null, options);
				}
			}
			if(bmp == null)
				notBlank = false;
			else
			{
				int left = bmp.getPixel(0, bmp.getHeight() / 2);
				int right = bmp.getPixel(bmp.getWidth() - 1, bmp.getHeight() / 2);
				int top = bmp.getPixel(bmp.getWidth() / 2, 0);
				int bottom = bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() - 1);
				// The edge pixels are read before recycle, which frees the bitmap.
				bmp.recycle();
				if(left == right && left == top && left == bottom)
					notBlank = false;
			}
		}
		catch(OutOfMemoryError ex)
		{
			ex.printStackTrace();
		}
		return notBlank;
	}
	/**
	 * Adds an ImageItem and returns true only for a file that decodes, has a short side of at
	 * least 320 px and is not blank; any exception returns false. With reencode, the file is read
	 * fully once and both decodes use that buffer.
	 */
	protected boolean addImageIfValid(File file, int groupId, boolean reencode)
	{
		try{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			byte[] buffer = null;
			if(reencode)
			{
				buffer = FileBytes.readFileBytes(file);
				if(buffer == null)
					return false;
				BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
			}
			else
			{
				// Decodes bounds only; isNonBlankImage later opens a fresh stream for the pixels.
				InputStream str = new FileInputStream(file);
				BitmapFactory.decodeStream(str, null, options);
				str.close();
			}
			
			final int min = options.outWidth < options.outHeight ? options.outWidth : options.outHeight;
			// The size class comes from the short side: 480 px gives 480/160 - 2 = 1, while 319 px
			// gives -1 and is rejected. A failed bounds decode reports a width of -1, giving -2.
			// Larger classes are clamped to the last sizeFilter index.
			int sizeClass = min / 160 - 2;
			int sizeIndex = sizeClass > RestoreBaseActivity.sizeFilter.length - 1 ? RestoreBaseActivity.sizeFilter.length - 1 : sizeClass;
			if(sizeIndex>=0 && isNonBlankImage(file, min, buffer)){
				// sortKey uses the unclamped class. Only an EXIF time adds stamp/100 to it; the
				// file-time fallback leaves it at the class alone.
				long sortKey = sizeClass;
				long stamp = readExifTime(file.getPath());
				if(stamp > 0)
					sortKey += stamp / 100;
				else
					stamp = file.lastModified();
				int dateIndex = 0;
				// timestamps is assumed to be in descending order, so dateIndex counts how many
				// thresholds are newer than the stamp.
				while(dateIndex < activity.timestamps.length && stamp < activity.timestamps[dateIndex])
					dateIndex++;
				ImageItem item = new ImageItem(file.getPath(), reencode, sizeIndex, options.outWidth, options.outHeight, dateIndex, stamp, sortKey, groupId);
				RestoreBaseActivity.photoItems.add(item);
				return true;
			}
					
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}
	/**
	 * Returns the EXIF date-time in ms, or -1 when the tag is missing, the file cannot be read or
	 * neither format parses. The second format covers strings with a colon instead of a space
	 * between date and time.
	 */
	public long readExifTime(String path){
		try{
			final ExifInterface exif = new ExifInterface(path);
			final String dateTimeString = exif.getAttribute(ExifInterface.TAG_DATETIME);
			if(dateTimeString != null)
			{
				try{
					return exifDateFormat.parse(dateTimeString).getTime();
					
				}
				catch(Exception ex)
				{
					return exifDateFormatAlt.parse(dateTimeString).getTime();
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return -1;
	}
	/**
	 * Runs on the UI thread for each publishProgress call. updating guards against re-entry, and
	 * nothing is touched once an exit is requested. Each flag is cleared as it is handled, so the
	 * bar setup, the loading-view removal and the finish animation each happen once.
	 */
	protected void updateProgress(Void... values) {
		if (!updating && !activity.exitRequested) {
			updating = true;
			if(activity.scanFinished && !animationStarted)
			{
				animationStarted = true;
				showFinishStatus();
			}
			if(maxKnown)
			{
				maxKnown = false;
				progressBar.setMax(maxFileCount);
				maxText.setText("/" + maxFileCount);
				progressBar.setIndeterminate(false);
				percentText.setVisibility(View.VISIBLE);
				progressReady  =true;
			}
			
			
			if(showingLoading) {
				showingLoading = false;
				activity.findViewById(R.id.product_image_loading_big).setVisibility(View.GONE);
			}
			// For this one call, a full refresh replaces the usual adapter notification.
			if(refreshPending) {
				refreshPending = false;
				activity.refreshFolderList();
			} else RestoreBaseActivity.folderAdapter.notifyDataSetChanged();
			updating = false;
		}
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		updateProgress(values);
	}
}

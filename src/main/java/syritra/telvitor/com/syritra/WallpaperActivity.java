/*
 * Lets the user crop an image, given by URI, to the screen's wallpaper aspect ratio and uploads
 * the result for a group found by id. onCreate sets up the toolbar, the progress views and the
 * crop view, then loads the image asynchronously. The save action crops, shows progress and starts
 * an upload through WallpaperService, whose cancel token is kept in pendingTasks. The saving flag
 * blocks repeat saves and removes the save menu item while set. Back and up both cancel pending
 * uploads before leaving.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.theartofdev.edmodo.cropper.CropImageView;

import com.telvitor.groupmodel.CancelToken;
import com.telvitor.groupmodel.Group;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class WallpaperActivity extends AppCompatActivity
{
	private static final String TAG = "WallpaperActivity";

	private static final String PARAM_URI = "syritra.telvitor.com.syritra.WallpaperActivity.uri";

	private static final String PARAM_GROUP = "syritra.telvitor.com.syritra.WallpaperActivity.group_id";

	/**
	 * Widest width-to-height ratio a saved crop may keep; adjustCropRect makes wider crops taller
	 * to approach it.
	 */
	@SuppressWarnings("FieldCanBeLocal")
	private final float RATIO = 1.6f;

	/**
	 * Errors are shown only while this is true, between onResume and onPause.
	 */
	private boolean resumed = false;

	private boolean hintVisible = true;

	private List<CancelToken> pendingTasks = new ArrayList<>();

	/**
	 * Set by showProgress and cleared by onSaveComplete; while true, save is ignored and the save
	 * menu item is not inflated.
	 */
	private boolean saving = false;

	View hintView;

	CropImageView cropView;

	private Group group;

	private View progressContainer;

	private ProgressBar circularProgress;

	private MaterialProgressBar horizontalProgress;

	/**
	 * Only the group id travels in the intent; onCreate looks the group up again by that id.
	 */
	public static Intent createIntent(Context context, Group group, Uri uri)
	{
		Intent intent = new Intent(context, WallpaperActivity.class);

		intent.putExtra(PARAM_URI, uri);
		intent.putExtra(PARAM_GROUP, group.getGroupId());

		return intent;
	}

	final void handleError(AppException exception)
	{
		if (resumed)
		{
			exception.show(this);
		}
	}

	final void updateProgress(int progress)
	{
		Log.v(TAG, "Progress: " + progress);
		horizontalProgress.setProgress(progress);
	}

	final void hideHint()
	{
		if (hintVisible)
		{
			hintVisible = false;
			// Slides the hint up by its own height; hintVisible makes this happen at most once.
			hintView.animate().translationY(-hintView.getHeight()).setDuration(500).setListener(new HintHideListener(this)).start();
		}
	}

	/**
	 * Removing through the iterator lets the list be emptied while it is being walked, with no
	 * ConcurrentModificationException.
	 */
	private void cancelPendingTasks()
	{
		Iterator<CancelToken> itr = pendingTasks.iterator();
		while (itr.hasNext())
		{
			CancelToken cancelToken = itr.next();
			cancelToken.cancel();
			itr.remove();
		}
	}

	private void save()
	{
		if (saving)
		{
			Log.w(TAG, "Cannot save while waiting. Request ignored");
			return;
		}
		// The crop is first made taller if it is too wide, then cropped to fit within 1024 by
		// 1024.
		Bitmap bitmap = cropBitmap(adjustCropRect(cropView.getCropRect(), cropView.getWholeImageRect()), 1024, 1024, CropImageView.RequestSizeOptions.RESIZE_INSIDE);

		if (bitmap == null)
		{
			handleError(AppException.fromContext(this, new IllegalArgumentException("Crop view did not return a bitmap")));
			return;
		}

		// The horizontal progress bar is shown only for groups that have a code; otherwise only
		// the spinner is shown.
		boolean spinnerOnly = !group.hasCode();

		showProgress(spinnerOnly);
		updateProgress(0);

		WallpaperService service = new WallpaperService();
		// The token is kept so that back or up can cancel this upload.
		CancelToken cancelToken = service.uploadWallpaper(group, bitmap, new SaveWallpaperCallback(this));
		pendingTasks.add(cancelToken);
	}

	final void onSaveComplete()
	{
		saving = false;
		// Rebuilds the menu so the save item returns now that saving is false.
		invalidateOptionsMenu();
		progressContainer.animate().alpha(0).setDuration(300).start();
	}

	@Override
	public void onBackPressed()
	{
		cancelPendingTasks();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		group = ModelUtilities.findGroupById(this.getIntent().getStringExtra(PARAM_GROUP));

		if (group == null)
		{
			finish();
		}

		setContentView(R.layout.activity_wallpaper);

		Toolbar toolbar = findViewById(R.id.padded_toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setElevation(0);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		progressContainer = findViewById(R.id.wallpaper_progress_container);
		horizontalProgress = progressContainer.findViewById(R.id.wallpaper_progress_horizontal);
		circularProgress = progressContainer.findViewById(R.id.wallpaper_progress_circular);

		hintView = findViewById(R.id.wallpaper_hint);

		cropView = findViewById(R.id.wallpaper_crop);
		cropView.setFixedAspectRatio(true);
		// Fixes the crop frame to the screen width over the wallpaper height.
		cropView.setAspectRatio(OverviewFragment.ScreenSizes.getScreenWidth(this), OverviewFragment.ScreenSizes.getWallpaperHeight(this));

		cropView.setOnSetCropOverlayMovedListener(new CropOverlayMovedListener(this));
		cropView.setOnSetImageUriCompleteListener(new CropResultListener(this));

		// Load image to crop
		Uri imageUri = this.getIntent().getParcelableExtra(PARAM_URI);
		// Loading runs asynchronously; CropResultListener receives the completion.
		cropView.setImageUriAsync(imageUri);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		if (!saving)
		{
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu_save, menu);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			cancelPendingTasks();
			finish();
			return true;
		}
		else if (item.getItemId() == R.id.action_save)
		{
			save();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		resumed = false;
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		resumed = true;
	}

	/**
	 * The container starts at alpha 0 and fades in over 300 ms; exactly one of the two progress
	 * views is visible.
	 */
	private void showProgress(boolean spinnerOnly)
	{
		saving = true;
		// Rebuilds the menu so the save item disappears while saving.
		invalidateOptionsMenu();
		progressContainer.setAlpha(0);
		progressContainer.setVisibility(View.VISIBLE);
		progressContainer.animate().alpha(1).setDuration(300).start();
		horizontalProgress.setVisibility(spinnerOnly ? View.GONE : View.VISIBLE);
		circularProgress.setVisibility(spinnerOnly ? View.VISIBLE : View.GONE);
	}

	/**
	 * Keeps the width and the horizontal centre, and grows the height symmetrically, limited by
	 * the smaller vertical margin. Example: a 1000x500 crop in a 1200-high image with top 300 and
	 * bottom 800 has ratio 2.0. The free space is min(300, 400) = 300, so the height may grow by
	 * 600. The new height is min(625, 1100) = 625, diff is 125 and amount is 62, giving top 238
	 * and bottom 862. Crops with a ratio of 1.6 or less come back as the same object.
	 */
	private Rect adjustCropRect(Rect cropRect, Rect wholeImageRect)
	{
		int cropImageWidth = cropRect.width();
		int cropImageHeight = cropRect.height();

		float ratio = (float)cropImageWidth / (float)cropImageHeight;

		if (ratio <= RATIO)
		{
			return cropRect;
		}

		int wholeHeight = wholeImageRect.height();
		float freeVerticalSpace = Math.min((float)cropRect.top, (float)wholeHeight - (float)cropRect.bottom);

		int heightIncrease = (int)Math.floor(freeVerticalSpace * 2.0f);

		int newCropHeight = (int)Math.floor(Math.min((float)cropImageWidth / RATIO, (float)cropImageHeight + heightIncrease));

		int diff = (newCropHeight - cropImageHeight);

		int amount = (int)Math.floor((float)diff / 2.0f);

		Rect newRect = new Rect(cropRect);
		newRect.top = newRect.top - amount;
		newRect.bottom = newRect.bottom + amount;
		return newRect;
	}

	/**
	 * With NONE, the requested size is zeroed. The rect goes to CropBitmapUtils as four corner
	 * points, together with the rotation and the full image size, and the result is then resized
	 * with the given mode.
	 */
	private Bitmap cropBitmap(Rect cropRect, int reqWidth, int reqHeight, CropImageView.RequestSizeOptions scaleType)
	{
		if (scaleType == CropImageView.RequestSizeOptions.NONE)
		{
			reqWidth = 0;
			reqHeight = 0;
		}

		Rect wholeImageRect = cropView.getWholeImageRect();
		int fullWidth = wholeImageRect.width();
		int fullHeight = wholeImageRect.height();
		int rotatedDegrees = cropView.getRotatedDegrees();
		float[] cropPoints = rectToPoints(cropRect);
		Bitmap cropBitmap = null;

		Uri imageUri = cropView.getImageUri();
		cropBitmap = CropBitmapUtils.cropBitmap(this, imageUri, cropPoints, rotatedDegrees, fullWidth, fullHeight, false, cropRect.width(), cropRect.height(), reqWidth, reqHeight, false, false).bitmap;
		cropBitmap = CropBitmapUtils.resizeBitmap(cropBitmap, reqWidth, reqHeight, scaleType);

		return cropBitmap;
	}

	/**
	 * Converts the given rectangle into the coordinates of its four corners
	 *
	 * @return the corner points as x/y pairs, clockwise from the top left corner
	 */
	private float[] rectToPoints(Rect rect)
	{
		float[] points = new float[8];
		points[0] = rect.left;
		points[1] = rect.top;
		points[2] = rect.right;
		points[3] = rect.top;
		points[4] = rect.right;
		points[5] = rect.bottom;
		points[6] = rect.left;
		points[7] = rect.bottom;
		return points;
	}


}

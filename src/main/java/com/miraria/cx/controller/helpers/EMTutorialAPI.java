/*
 * Subclasses fill the image list in setupTutorial and act on completion in reactToPositiveButton.
 * setupView starts again at the first image every time it is called. The dialog is rebuilt for
 * each image, and mIndex tracks which image is shown.
 */
package com.miraria.cx.controller.helpers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ImageView;

import com.garvatec.core.activity.EMCoreActivity;
import com.miraria.cx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A tutorial: a sequence of images in a popup. Next steps through them; on the last one the
 * positive button hands over to reactToPositiveButton.
 */
public abstract class EMTutorialAPI {

	/** The images of the tutorial, in order. */
	public static class Tutorial {
		/**
		 * Package-private; subclasses add images through addTutorial, and setupView clears the
		 * list.
		 */
		final List<Integer> images = new ArrayList<>();

		public void addTutorial(int drawable) {
			images.add(drawable);
		}
	}

	protected final EMCoreActivity mAct;
	protected final Tutorial mTutorial = new Tutorial();
	private AlertDialog mPopup;
	private int mIndex;

	public EMTutorialAPI(EMCoreActivity act) {
		mAct = act;
	}

	/** Fills mTutorial for the current step. */
	public abstract void setupTutorial();

	protected abstract void reactToPositiveButton();

	public void setupView() {
		// Cleared first, so a repeated setupView never keeps the images of an earlier run.
		mTutorial.images.clear();
		setupTutorial();
		mIndex = 0;
		showImage();
	}

	private void showImage() {
		// Dismisses the previous image's dialog so that only one stays on screen.
		closeOverviewPopup();
		// Example with three images: indexes 0 and 1 show Next, and index 2 shows the start
		// button. With no images, size - 1 is -1, so index 0 is already last and shows an empty
		// image.
		final boolean last = mIndex >= mTutorial.images.size() - 1;
		ImageView image = new ImageView(mAct);
		if (!mTutorial.images.isEmpty()) {
			image.setImageResource(mTutorial.images.get(mIndex));
		}
		// The dialog cannot be cancelled, so only its buttons close it. The negative button has no
		// listener and only dismisses the dialog.
		mPopup = new AlertDialog.Builder(mAct).setView(image).setCancelable(false)
				.setNegativeButton(R.string.complete_later, null)
				.setPositiveButton(last ? R.string.lets_start : R.string.next, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// last was fixed when this dialog was built, so it matches the button text
						// shown.
						if (last) {
							closeOverviewPopup();
							reactToPositiveButton();
						} else {
							mIndex++;
							showImage();
						}
					}
				}).create();
		mPopup.show();
	}

	public void closeOverviewPopup() {
		if (mPopup != null && mPopup.isShowing()) {
			mPopup.dismiss();
		}
		// Cleared even when the dialog was already dismissed, for example by its negative button.
		mPopup = null;
	}
}

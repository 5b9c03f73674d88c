/*
 * Turns taps on an image managed by a PhotoViewAttacher into zoom changes and callbacks. A double
 * tap steps the zoom from below medium to medium, then to maximum, then back to minimum, centred
 * on the tap. A single tap inside the displayed photo goes to the photo listener as relative
 * coordinates; otherwise it goes to the view listener. Both tap handlers return false while no
 * attacher is set.
 */
package uk.co.senab.photoview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class DefaultOnDoubleTapListener implements GestureDetector.OnDoubleTapListener {

	private PhotoViewAttacher photoViewAttacher;

	public DefaultOnDoubleTapListener(PhotoViewAttacher attacher) {
		setPhotoViewAttacher(attacher);
	}

	public void setPhotoViewAttacher(PhotoViewAttacher attacher) {
		this.photoViewAttacher = attacher;
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		if (null == this.photoViewAttacher)
			return false;

		try {
			float scale = this.photoViewAttacher.getScale();
			float x = event.getX();
			float y = event.getY();

			// With medium 1.75 and maximum 3, scale 1.0 goes to 1.75, 1.75 goes to 3, and 3 goes
			// back to minimum.
			if (scale < this.photoViewAttacher.getMediumScale()) {
				this.photoViewAttacher.setScale(this.photoViewAttacher.getMediumScale(), x, y, true);
			} else if (scale >= this.photoViewAttacher.getMediumScale() && scale < this.photoViewAttacher.getMaximumScale()) {
				this.photoViewAttacher.setScale(this.photoViewAttacher.getMaximumScale(), x, y, true);
			} else {
				this.photoViewAttacher.setScale(this.photoViewAttacher.getMinimumScale(), x, y, true);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// ignored; the double tap is still consumed
		}

		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		if (null == this.photoViewAttacher)
			return false;

		ImageView imageView = this.photoViewAttacher.getImageView();

		if (null != this.photoViewAttacher.getOnPhotoTapListener()) {
			final RectF displayRect = this.photoViewAttacher.getDisplayRect();

			if (null != displayRect) {
				final float x = event.getX(), y = event.getY();

				// Check to see if the user tapped on the photo
				if (displayRect.contains(x, y)) {

					// Gives a fraction from 0 to 1 across the displayed image; for example, left
					// 100, width 400 and x 300 give 0.5.
					float xResult = (x - displayRect.left) / displayRect.width();
					float yResult = (y - displayRect.top) / displayRect.height();

					this.photoViewAttacher.getOnPhotoTapListener().onPhotoTap(imageView, xResult, yResult);
					return true;
				}
			}
		}
		// Reached when there is no photo listener or the tap missed the photo, and it still
		// returns false.
		if (null != this.photoViewAttacher.getOnViewTapListener()) {
			this.photoViewAttacher.getOnViewTapListener().onViewTap(imageView, event.getX(), event.getY());
		}

		return false;
	}
}

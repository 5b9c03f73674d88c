package uk.co.senab.photoview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class b_2 implements GestureDetector.OnDoubleTapListener {

	private d a;

	public b_2(d attacher) {
		a(attacher);
	}

	public void a(d attacher) {
		this.a = attacher;
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		if (null == this.a)
			return false;

		try {
			float scale = this.a.getScale();
			float x = event.getX();
			float y = event.getY();

			// Each double tap steps the zoom up: below medium goes to medium, below maximum goes
			// to maximum, and anything else returns to minimum, centred on the tap.
			if (scale < this.a.getMediumScale()) {
				this.a.setScale(this.a.getMediumScale(), x, y, true);
			} else if (scale >= this.a.getMediumScale() && scale < this.a.getMaximumScale()) {
				this.a.setScale(this.a.getMaximumScale(), x, y, true);
			} else {
				this.a.setScale(this.a.getMinimumScale(), x, y, true);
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
		if (null == this.a)
			return false;

		ImageView imageView = this.a.c();

		if (null != this.a.getOnPhotoTapListener()) {
			final RectF displayRect = this.a.getDisplayRect();

			if (null != displayRect) {
				final float x = event.getX(), y = event.getY();

				// Check to see if the user tapped on the photo
				if (displayRect.contains(x, y)) {

					// Position as a fraction of the shown image; x=150 on a rect with left 100 and
					// width 200 gives 0.25.
					float xResult = (x - displayRect.left) / displayRect.width();
					float yResult = (y - displayRect.top) / displayRect.height();

					this.a.getOnPhotoTapListener().a(imageView, xResult, yResult);
					return true;
				}
			}
		}
		// Reached on a tap outside the photo or with no photo listener set; gets raw view
		// coordinates.
		if (null != this.a.getOnViewTapListener()) {
			this.a.getOnViewTapListener().a(imageView, event.getX(), event.getY());
		}

		return false;
	}
}

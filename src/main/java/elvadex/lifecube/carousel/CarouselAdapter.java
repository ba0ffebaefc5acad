/*
 * Base of Carousel: a horizontal LinearLayout that holds the click and selection listeners, which
 * subclasses call when a child is tapped.
 */
package elvadex.lifecube.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of items of which one is selected, with the listeners that hear selection and clicks.
 */
public abstract class CarouselAdapter<T extends View> extends LinearLayout {

	public interface OnItemClickListener {
		void onItemClick(CarouselAdapter<?> parent, View view, int position, long id);
	}

	public interface OnItemSelectedListener {
		/**
		 * Receives both position and id; Carousel passes the same number for both.
		 */
		void onItemSelected(CarouselAdapter<?> parent, View view, int position, long id);

		void onNothingSelected(CarouselAdapter<?> parent);
	}

	/**
	 * Read directly by subclasses. Null means nobody listens, so callers check it before use.
	 */
	protected OnItemClickListener mOnItemClickListener;
	protected OnItemSelectedListener mOnItemSelectedListener;

	public CarouselAdapter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mOnItemSelectedListener = listener;
	}
}

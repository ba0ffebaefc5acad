/*
 * Builds a row of equal-width text views from the resource arrays in the XML attributes, each with
 * its picture above the label. It starts at UserData.ExitPos when that is a valid index, else at
 * SelectedItem. Tapping another item moves the highlight and reports a selection; tapping the
 * highlighted item reports a click.
 */
package elvadex.lifecube.carousel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import elvadex.lifecube.data.UserData;

import mycity.lite.R;

/**
 * A plain carousel: the pictures of the Items array, labelled from the Names array, in one row.
 * It starts at UserData.ExitPos (else SelectedItem); tapping another item selects it, tapping the
 * selected one clicks it.
 */
public class Carousel extends CarouselAdapter<TextView> implements View.OnClickListener {
	/**
	 * Index of the highlighted child. If SelectedItem exceeds the item count and ExitPos is not
	 * valid, nothing is highlighted.
	 */
	private int mSelected;

	public Carousel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Carousel);
		// Without the attributes, R.array.entries and R.array.names are used.
		TypedArray items = getResources().obtainTypedArray(a.getResourceId(R.styleable.Carousel_Items, R.array.entries));
		String[] names = getResources().getStringArray(a.getResourceId(R.styleable.Carousel_Names, R.array.names));
		// The default 14 is treated as pixels, like the dimension, by setTextSize below.
		float textSize = a.getDimension(R.styleable.Carousel_TextSize, 14);
		mSelected = a.getInt(R.styleable.Carousel_SelectedItem, 0);
		a.recycle();
		for (int i = 0; i < items.length(); i++) {
			TextView item = new TextView(context);
			item.setCompoundDrawablesWithIntrinsicBounds(0, items.getResourceId(i, 0), 0, 0);
			// Items beyond the end of the names array get empty labels.
			item.setText(i < names.length ? names[i] : "");
			item.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			item.setGravity(Gravity.CENTER);
			item.setOnClickListener(this);
			// Width 0 with weight 1 splits the row equally.
			addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		items.recycle();
		// A saved UserData.ExitPos wins over SelectedItem only when it is a valid child index; -1
		// or an index past the end keeps SelectedItem.
		if (UserData.ExitPos >= 0 && UserData.ExitPos < getChildCount())
			mSelected = UserData.ExitPos;
		showSelection();
	}

	private void showSelection() {
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).setBackgroundColor(i == mSelected ? 0xFF9FA8DA : Color.TRANSPARENT);
	}

	@Override
	public void onClick(View view) {
		int position = indexOfChild(view);
		// The first tap on an item only selects it; a second tap on the same item clicks it.
		if (position != mSelected) {
			mSelected = position;
			showSelection();
			// The position is passed both as position and as id.
			if (mOnItemSelectedListener != null)
				mOnItemSelectedListener.onItemSelected(this, view, position, position);
		} else if (mOnItemClickListener != null) {
			mOnItemClickListener.onItemClick(this, view, position, position);
		}
	}
}

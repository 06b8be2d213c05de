/*
 * Binds each knot list row: it finds the drawable resource named by the row's thumbimg column,
 * sets it on the knot_icon view, and then lets SimpleCursorAdapter bind the mapped text columns.
 */
package com.zendavan.knotguidefree;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

/**
 * - adapter calculates icon ID from thumbimg filename and adds it to list view
 *
 */
public class KnotIconCursorAdapter extends SimpleCursorAdapter {

    private Context ctx;
	private Cursor c;

	public KnotIconCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.c = c;
		this.ctx = context;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ImageView knot_icon = (ImageView) view.findViewById(R.id.knot_icon);
		int thumb_idx = c.getColumnIndex(KnotGuideDB.KNOTS_THUMB);
		String thumbimg = c.getString(thumb_idx);
		// getIdentifier returns 0 when no drawable has that name, so thumbnail names must match
		// drawable resource names in this package.
		int icon_id = context.getResources().getIdentifier(thumbimg, "drawable", "com.zendavan.knotguidefree");
		knot_icon.setImageResource(icon_id);
		super.bindView(view, context, cursor);
	}

}

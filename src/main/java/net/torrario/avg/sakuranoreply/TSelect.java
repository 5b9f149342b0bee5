/*
 * A full-size, invisible view that its constructor adds on top of the activity's content;
 * getVisible reports whether it is currently shown.
 */
package net.torrario.avg.sakuranoreply;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 選択肢の表示面です。まだ選択肢を出すコマンドはないので、見えないまま重なっています。
 */
public class TSelect extends View {
	/**
	 * The context is cast to Avg to add the view, so any other Context throws ClassCastException.
	 */
	public TSelect(Context context) {
		super(context);
		((Avg) context).addContentView(this, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		setVisibility(View.INVISIBLE);
	}

	public boolean getVisible() {
		return getVisibility() == View.VISIBLE;
	}
}

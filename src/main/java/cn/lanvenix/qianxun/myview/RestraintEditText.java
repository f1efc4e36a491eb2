/*
 * EditText subclass adding no behavior of its own; the two-argument constructor lets it be
 * inflated from XML layouts.
 */
package cn.lanvenix.qianxun.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class RestraintEditText extends EditText {

	public RestraintEditText(Context context) {
		super(context);
	}

	public RestraintEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}

package br.com.bratevan.cbu2015.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that draws a line under each text line (as Notas_Escrever_fragment.LineEditText). The
 * line colour is transparent, so the lines are drawn but not seen.
 */
public class LineEditText extends EditText {

	private Rect mRect;
	private Paint mPaint;

	// we need this constructor for LayoutInflater
	public LineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		mRect = new Rect();
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(0x00000000); // cor transparente
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int height = getHeight();
		int line_height = getLineHeight();

		// Enough lines to fill the view, more if the text is longer.
		int count = height / line_height;
		if (getLineCount() > count)
			count = getLineCount();

		Rect r = mRect;
		Paint paint = mPaint;
		// Each line is drawn 1 px below a baseline, one line height apart.
		int baseline = getLineBounds(0, r);
		for (int i = 0; i < count; i++) {
			canvas.drawLine(r.left, baseline + 1, r.right, baseline + 1, paint);
			baseline += getLineHeight();
		}

		// The text is drawn after the lines so it sits on top of them.
		super.onDraw(canvas);
	}

}

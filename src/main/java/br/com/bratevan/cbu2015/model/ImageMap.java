package br.com.bratevan.cbu2015.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Floor plan view: the image is shown at its own size and moved with moveX/moveY. Clickable areas
 * and bubbles (area id = Expositor.id) are still to be written; until then no area is clicked and
 * showBubble only records the id.
 */
public class ImageMap extends ImageView {

	/**
	 * Callbacks for a touched area and for a touched bubble.
	 */
	public interface OnImageMapClickedHandler {
		void onImageMapClicked(int id, ImageMap imageMap);

		void onBubbleClicked(int id);
	}

	// Current offset of the image's top left corner in the view, in pixels (0 or negative).
	public int mScrollLeft, mScrollTop;

	private float mEscala = 1f;
	private int mBalaoId = -1;
	private ArrayList<OnImageMapClickedHandler> mHandlers = new ArrayList<OnImageMapClickedHandler>();

	public ImageMap(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		mScrollLeft = 0;
		mScrollTop = 0;
		mEscala = 1f;
		aplicarMatriz();
	}

	public void addOnImageMapClickedHandler(OnImageMapClickedHandler handler) {
		if (handler != null && !mHandlers.contains(handler)) {
			mHandlers.add(handler);
		}
	}

	/**
	 * Shows the bubble of the area with this id.
	 */
	public void showBubble(int id) {
		mBalaoId = id;
		invalidate();
	}

	/**
	 * Back to the image's own size (scale 1).
	 */
	public void originalScale() {
		mEscala = 1f;
		aplicarMatriz();
	}

	/**
	 * Moves the image deltaX pixels (negative = to the left), kept inside the view.
	 */
	public void moveX(int deltaX) {
		mScrollLeft = limitar(mScrollLeft + deltaX, getWidth(), larguraImagem());
		aplicarMatriz();
	}

	/**
	 * Moves the image deltaY pixels (negative = up), kept inside the view.
	 */
	public void moveY(int deltaY) {
		mScrollTop = limitar(mScrollTop + deltaY, getHeight(), alturaImagem());
		aplicarMatriz();
	}

	// An image larger than the view may move from 0 down to (view - image); a smaller one stays at 0.
	private int limitar(int valor, int tamanhoView, int tamanhoImagem) {
		int minimo = Math.min(0, tamanhoView - tamanhoImagem);
		if (valor < minimo) {
			return minimo;
		}
		return Math.min(valor, 0);
	}

	private int larguraImagem() {
		return getDrawable() == null ? 0 : (int) (getDrawable().getIntrinsicWidth() * mEscala);
	}

	private int alturaImagem() {
		return getDrawable() == null ? 0 : (int) (getDrawable().getIntrinsicHeight() * mEscala);
	}

	private void aplicarMatriz() {
		Matrix matriz = new Matrix();
		matriz.setScale(mEscala, mEscala);
		matriz.postTranslate(mScrollLeft, mScrollTop);
		setImageMatrix(matriz);
		invalidate();
	}

}

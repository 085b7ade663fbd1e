package br.com.bratevan.cbu2015.model;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import org.xmlpull.v1.XmlPullParser;

import br.com.bratevan.cbu2015.R;

/**
 * Floor plan view: the image is shown at its own size, moved with moveX/moveY or by dragging.
 * The areas and their bubbles are defined on the map file res/xml/mapa_feira.xml (area id =
 * Expositor.id, coords = the stand's rectangle on the image). A tap on an area calls
 * onImageMapClicked (the handler shows that bubble); a tap on the shown bubble calls
 * onBubbleClicked.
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
	private OnImageMapClickedHandler mHandler;
	// Areas of the map file by id: the rectangle on the image and the bubble's text.
	private SparseArray<Rect> mAreas = new SparseArray<Rect>();
	private SparseArray<String> mTextos = new SparseArray<String>();
	private Paint mPincel = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mToqueX, mToqueY;
	private boolean mArrastou;

	public ImageMap(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mPincel.setTextSize(14 * getResources().getDisplayMetrics().density);
		lerMapa(R.xml.mapa_feira);
	}

	private void lerMapa(int arquivo) {
		XmlResourceParser xml = getResources().getXml(arquivo);
		try {
			for (int e = xml.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
				if (e == XmlPullParser.START_TAG && xml.getName().equals("area")) {
					int id = Integer.parseInt(xml.getAttributeValue(null, "id"));
					String[] c = xml.getAttributeValue(null, "coords").split(",");
					mAreas.put(id, new Rect(Integer.parseInt(c[0].trim()), Integer.parseInt(c[1].trim()),
							Integer.parseInt(c[2].trim()), Integer.parseInt(c[3].trim())));
					mTextos.put(id, xml.getAttributeValue(null, "name"));
				}
			}
		} catch (Exception e) {
			// A broken map file leaves the areas read so far.
		} finally {
			xml.close();
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		mScrollLeft = 0;
		mScrollTop = 0;
		mEscala = 1f;
		aplicarMatriz();
	}

	/**
	 * Sets the handler of taps; a new one replaces the previous (Exp_Detalhes gives one for every
	 * exhibitor it shows).
	 */
	public void addOnImageMapClickedHandler(OnImageMapClickedHandler handler) {
		mHandler = handler;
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

	// The shown bubble on the view: centred above its area, or null when none is shown.
	private RectF balao() {
		Rect area = mAreas.get(mBalaoId);
		if (area == null) {
			return null;
		}
		float margem = mPincel.getTextSize() / 2;
		float largura = mPincel.measureText(mTextos.get(mBalaoId)) + 2 * margem;
		float x = mScrollLeft + area.exactCenterX() * mEscala;
		float y = mScrollTop + area.top * mEscala;
		return new RectF(x - largura / 2, y - mPincel.getTextSize() - 2 * margem, x + largura / 2, y);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		RectF balao = balao();
		if (balao != null) {
			float margem = mPincel.getTextSize() / 2;
			mPincel.setColor(Color.WHITE);
			mPincel.setStyle(Paint.Style.FILL);
			canvas.drawRoundRect(balao, margem, margem, mPincel);
			mPincel.setColor(Color.DKGRAY);
			mPincel.setStyle(Paint.Style.STROKE);
			canvas.drawRoundRect(balao, margem, margem, mPincel);
			mPincel.setStyle(Paint.Style.FILL);
			canvas.drawText(mTextos.get(mBalaoId), balao.left + margem, balao.bottom - margem - mPincel.descent(), mPincel);
		}
	}

	// A drag moves the image; a tap goes to the bubble shown, or else to the area under it.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mToqueX = event.getX();
				mToqueY = event.getY();
				mArrastou = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				int dx = (int) (event.getX() - mToqueX), dy = (int) (event.getY() - mToqueY);
				if (mArrastou || Math.abs(dx) + Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
					mArrastou = true;
					moveX(dx);
					moveY(dy);
					mToqueX = event.getX();
					mToqueY = event.getY();
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (!mArrastou && mHandler != null) {
					tocar(event.getX(), event.getY());
				}
				return true;
		}
		return super.onTouchEvent(event);
	}

	private void tocar(float x, float y) {
		RectF balao = balao();
		if (balao != null && balao.contains(x, y)) {
			mHandler.onBubbleClicked(mBalaoId);
			return;
		}
		int xImagem = (int) ((x - mScrollLeft) / mEscala), yImagem = (int) ((y - mScrollTop) / mEscala);
		for (int i = 0; i < mAreas.size(); i++) {
			if (mAreas.valueAt(i).contains(xImagem, yImagem)) {
				mHandler.onImageMapClicked(mAreas.keyAt(i), this);
				return;
			}
		}
	}

}

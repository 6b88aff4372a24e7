/*
 * Renders a horizontal peak meter with OpenGL ES 1.x. It draws a white body that widens from left
 * to right, an orange fill up to the current value, grey tick lines and three numeric labels.
 * onSurfaceChanged sets an orthographic view where x runs from 0 to the width/height ratio and y
 * from 0 to 1, and every geometry helper works in those units. onDrawFrame draws the frame, the
 * value fill and then the scale, reading value and params afresh each frame. Without params only
 * the body and tick lines appear, and without a value no fill is drawn.
 */
package com.obtevia.android.opengl;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import com.obtevia.enigma.Logger;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PeakMeter implements GLSurfaceView.Renderer {
	/**
	 * 目盛り表示に関するパラメータ
	 * @param minValue   目盛り表示開始点
	 * @param maxValue   目盛り表示場終点
	 * @param scaleTextInterval 目盛り表示間隔
	 */
	public interface Params {
		/**
		 * The fill and the labels map values linearly between getMinValue and getMaxValue; of
		 * these members, only those two are called in this class.
		 */
		public int getMinValue();
		public int getMaxValue();
		public int getScale();
		public int scaleTextInterval();
		public String getScaleText(int value);
	}

	static final String LOG_TAG = "PeakMeter";
	static final float METER_BOTTOM = 0.0f;
	/**
	 * The meter spans y 0 to 0.7 of the view height, leaving the band above it for the scale
	 * labels.
	 */
	static final float METER_TOP = 0.7f;

	/**
	 * This is the height of each wedge, so the left end of the meter is 0.7 − 2 × 0.15 = 0.4 tall
	 * and the right end is the full 0.7.
	 */
	static final float RATIO_METER_TRIANGLE = 0.15f;
	public Params params;

	private int width;
	private int height;
	private float aspectRatio;

	private FloatBuffer textureVertexBuffer;
	private FloatBuffer coordsBuffer;

	/**
	 * Null until setValue is given a number; while null, drawValue draws nothing.
	 */
	private Integer value;
	private int scaleFontSize = 24;

	private int frameColor = Color.WHITE;
	private int fontColor = Color.WHITE;
	private float[] meterColor = new float[]{1.0f, 1.0f, 1.0f, 1.0f};

	private float[] valueColor = new float[]{1.0f, 0.59765625f, 0.0f, 1.0f};


	private float[] scaleColor = new float[]{0.4140625f, 0.4140625f, 0.4140625f, 1.0f};
	private float[] redColor = new float[]{1.0f, 0.0f, 0.0f, 1.0f};//Color.RED
	static final float METER_LEFT = 0.0f;
	static final float METER_RIGHT = 1.0f;
	private float scaleLength = 0.08f;
	private int scaleWeight = 5;
	/**
	 * Tick positions as fractions of the width; scalesForText places labels at both ends and the
	 * middle.
	 */
	static float[] scales = {0.25f, 0.5f, 0.75f};
	static float[] scalesForText = {0.0f, 0.5f, 1.0f};


	/**
	 * drawText reuses this one slot, generating and deleting a texture on each call.
	 */
	private int[] textures = new int[1];
	private int textureId = 0;

	public PeakMeter() {
		super();
	}

	public void setValue(Integer value) {
		this.value = value;
	}
	public void setScaleFontSize(int scaleFontSize) {
		this.scaleFontSize = scaleFontSize;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Logger.v(LOG_TAG, "onSurfaceChanged");
		this.width = width;
		this.height = height;
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		// With width 800 and height 400 the ratio is 2, so x runs from 0 to 2 and y from 0 to 1.
		aspectRatio = (float)width / (float)height;
		gl.glOrthof(0.0f, aspectRatio, 0.0f, 1.0f, -100.0f, 100.0f);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Layers go in this order so the fill covers the body and the ticks and labels sit on top
		// of the fill.
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
        gl.glPushMatrix();
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glDisable(GL10.GL_DEPTH_TEST);

		// Both arrays stay enabled; drawScale turns the colour array off only while texturing
		// labels and back on afterwards.
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		drawFrame(gl);
		drawValue(gl);
		drawScale(gl);

        gl.glPopMatrix();
	}


	private void drawFrame(GL10 gl) {
		// The rectangle covers y 0.15 to 0.55. The upper wedge rises from 0.55 at the left to 0.7
		// at the right, and the lower wedge drops from 0.15 to 0.
		OpenGLUtils.drawFillRectangle(gl, left(), topOfRectangle(), right(), bottomOfRectanhle(), meterColor);
		OpenGLUtils.drawFillTriangle(gl, left(), bottomOfUpperTriangle(), right(), topOfMeter() , right(), bottomOfUpperTriangle(), meterColor);
		OpenGLUtils.drawFillTriangle(gl, left(), topOfLowerTriangle(), right(), topOfLowerTriangle() , right(), bottomOfMeter(), meterColor);
	}

	private void drawValue(GL10 gl) {
		if (params == null) {
			return;
		}
		Integer value = this.value;
		if (value == null) {
			return;
		}
		// The value's offset from minValue over the span, so with min 50 and max 250 a value of
		// 100 gives 0.25; equal min and max give an infinite or NaN fraction.
		float valuePercentage = (float)(value - params.getMinValue()) / (float)(params.getMaxValue() - params.getMinValue());
		// The fill repeats the body shape cut at x(valuePercentage), with the wedge tips lowered
		// to match; at 0.25 the top tip is 0.7 − 0.75 × 0.15 = 0.5875.
		OpenGLUtils.drawFillRectangle(gl, left(), topOfRectangle(), right(valuePercentage), bottomOfRectanhle(), valueColor);
		OpenGLUtils.drawFillTriangle(
				gl,
				left(),
				bottomOfUpperTriangle(),
				right(valuePercentage),
				topOfMeter(valuePercentage),
				right(valuePercentage), bottomOfUpperTriangle(),
				valueColor
				);
		OpenGLUtils.drawFillTriangle(
				gl,
				left(),
				topOfLowerTriangle(),
				right(valuePercentage),
				topOfLowerTriangle(),
				right(valuePercentage),
				bottomOfMeter(valuePercentage),
				valueColor
				);
	}

	private void drawScale(GL10 gl) {
		// 目盛りのせ線と数字を描画する

		// 座標バッファを作成する
		textureVertexBuffer = OpenGLUtils.allovateFloatBuffer(4 * 3);
		coordsBuffer = OpenGLUtils.allovateFloatBuffer(4 * 2);

		for (float scalePercentage : scales) {
			// Each tick spans the full meter height at its own x.
			OpenGLUtils.drawLine(gl, x(scalePercentage), topOfMeter(scalePercentage), x(scalePercentage), bottomOfMeter(scalePercentage), 1, scaleColor);
		}
		// As in drawValue, there is no range to label without params.
		if (params == null) {
			return;
		}
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		for (float scalePercentage : scalesForText) {
			int scaleValue = 0;
			int minValue = params.getMinValue();
			int maxValue = params.getMaxValue();
			// With min 50 and max 250 the labels read 50, 150 and 250; the cast truncates before
			// min is added.
			scaleValue = (int)((maxValue - minValue) * scalePercentage) + params.getMinValue();

			float translateX = 0;
			// drawText centres the text on x, so the end labels move half a text width inward: the
			// first then starts at the left edge and the last ends at the right edge.
			if (scalePercentage == 1.0f) {
				translateX -= pxWidthToOpenGLWidth(OpenGLUtils.getTextSizeOfBitmap(scaleValue + "", scaleFontSize)) /2;
			}
			if (scalePercentage == 0.0f) {
				translateX += pxWidthToOpenGLWidth(OpenGLUtils.getTextSizeOfBitmap(scaleValue + "", scaleFontSize)) /2;
			}
			drawText(gl, scaleValue + "", x(scalePercentage) + translateX, topOfMeter(scalePercentage), scaleFontSize, fontColor);
		}
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
	}



	private void drawText(GL10 gl, String scaleText, float x, float top, final int fontSize, int color) {
		gl.glGenTextures(1, textures, 0);
		textureId = textures[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		Bitmap bitmap = OpenGLUtils.createTextBitmap(scaleText, fontSize, color, true);
		int bitmapWidth = bitmap.getWidth();
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_BLEND);
		// The bitmap can be recycled once texImage2D has copied its pixels into the texture.
		// Blending stays enabled after this method returns.
		bitmap.recycle();

		float textWidth = OpenGLUtils.getTextSizeOfBitmap(scaleText, fontSize);
		float textWidthOpenGL = pxWidthToOpenGLWidth(textWidth);
		float bitmapWidthOpenGL = pxWidthToOpenGLWidth(bitmapWidth);
		// Both pixel conversions divide by the view height, so 24 px × 1.2 in a 400 px tall view
		// becomes 0.072 units.
		float bitmapHeightOpenGL = pxHeightToOpenGLHeight(fontSize * 1.2f);
		// The quad's bottom sits on the given top, so labels appear just above the meter.
		float _x = x - textWidthOpenGL / 2;
		float _bottom = top;
		float _top = top + bitmapHeightOpenGL;
		float _right = _x + bitmapWidthOpenGL;

		// Vertex order top-left, bottom-left, top-right, bottom-right forms the quad as a
		// two-triangle strip.
		float[] texture = new float[] {
				_x, _top, 0.0f,
				_x, _bottom, 0.0f,
				_right, _top, 0.0f,
				_right, _bottom, 0.0f,
		};

		float bitmapHeightPx = fontSize * 1.2f;

		// Only a band 1.2 × fontSize pixels out of bitmapWidth is sampled; with width 128 and font
		// 24, v runs from 0.775 to 1.
		float[] coords = new float[] {
				 0.0f,  1.0f,
				 0.0f,  (bitmapWidth - bitmapHeightPx) / (float)bitmapWidth,
				 1.0f,  1.0f,
				 1.0f,  (bitmapWidth - bitmapHeightPx) / (float)bitmapWidth,
		};

		// Position is reset before put so the data starts at index 0, and again after so GL reads
		// from the start.
		textureVertexBuffer.position(0);
		textureVertexBuffer.put(texture);
		textureVertexBuffer.position(0);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, textureVertexBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		coordsBuffer.position(0);
		coordsBuffer.put(coords);
		coordsBuffer.position(0);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, coordsBuffer);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		// デリート
		gl.glDeleteTextures(1, textures, 0);
	}

	private float topOfRectangle() {
		return bottomOfUpperTriangle();
	}
	private float bottomOfRectanhle() {
		return topOfLowerTriangle();
	}
	/**
	 * Equals 0.55, where the upper wedge meets the rectangle.
	 */
	private float bottomOfUpperTriangle() {
		return topOfMeter() - RATIO_METER_TRIANGLE;
	}
	/**
	 * Equals 0.15, where the lower wedge meets the rectangle.
	 */
	private float topOfLowerTriangle() {
		return bottomOfMeter() + RATIO_METER_TRIANGLE;
	}
	private float right() {
		return left() + aspectRatio * (METER_RIGHT - METER_LEFT);
	}
	private float left() {
		return aspectRatio * METER_LEFT;
	}
	private float FromY(float y) {
		return y;
	}
	/**
	 * left() is 0, so at ratio 2 a fraction of 0.5 gives x 1.0.
	 */
	private float x(float valuePercentage) {
		return left() + ((METER_RIGHT - METER_LEFT) * valuePercentage * aspectRatio);
	}
	private float right(float valuePercentage) {
		return x(valuePercentage);
	}
	private float bottomOfMeter() {
		return FromY(METER_BOTTOM);
	}
	/**
	 * ゲージの値でのトップ
	 * @param valuePercentage
	 * @return OpenGL単位
	 */
	private float topOfMeter(float valuePercentage) {
		// At 0 this is 0.55, the rectangle top, and at 1 it reaches 0.7.
		return topOfMeter() - (1.0f - valuePercentage) * RATIO_METER_TRIANGLE;
	}
	/**
	 * ゲージの値でのボトム
	 * @param valuePercentage
	 * @return OpenGL単位
	 */
	private float bottomOfMeter(float valuePercentage) {
		// At 0 this is 0.15, the rectangle bottom, and at 1 it reaches 0.
		return bottomOfMeter() + (1.0f - valuePercentage) * RATIO_METER_TRIANGLE;
	}

	@SuppressWarnings("unused")
	private float scale(float percentage) {
		return (right() - left()) * percentage;
	}
	private float topOfMeter() {
		return FromY(METER_TOP);
	}
	private float pxHeightToOpenGLHeight(float px) {
		// height is 0 until onSurfaceChanged runs, and the result is then infinite.
		return 1.0f /(height) * px;
	}
	private float pxWidthToOpenGLWidth(float px) {
		// aspectRatio / width equals 1 / height, so this matches the height conversion; in an 800
		// × 400 view, 40 px gives 0.1.
		return aspectRatio /(width) * px;
	}

}

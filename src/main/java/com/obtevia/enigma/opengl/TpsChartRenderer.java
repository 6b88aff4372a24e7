/*
 * Draws a horizontal chart with OpenGL ES 1.x: filled bands, one bar and two text labels.
 * onSurfaceChanged sets an orthographic view where x runs from 0 to the width/height ratio and y
 * from 0 to 1. The setters store plain ints that each frame maps to x through valueToOpenGLX over
 * the chart range. Each label is rendered to a bitmap, uploaded as a temporary texture and drawn
 * as a textured quad, using buffers that drawScale allocates before drawText fills them.
 */
package com.obtevia.enigma.opengl;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import com.obtevia.android.opengl.OpenGLUtils;
import com.obtevia.enigma.Logger;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class TpsChartRenderer implements GLSurfaceView.Renderer {
	static final String LOG_TAG = "TpsChartRenderer";

	private static final float SCALE_TOP = 0.02f;
	private static final float TPS_ANALOG_HEIGHT = 0.35f;
	private static final float CHART_BOTTOM = 0.3f;
	private static final float CHART_TOP = 1.0f;

	private int width;

	private int height;

	// 文字の大きさ (pixel)
	private int fontSize = 20;

	//////////////////////////////////////////////////////////////////////////////////////
	// OpenGL関連

	private float[] tpsAnalogColor = {0.0f, 0.0f, 0.0f, 1.0f};
	private float[] tpsLowColor = {0.0f, 0.0f, 1.0f, 1.0f};
	private float[] tpsHighColor = {1.0f, 0.0f, 0.0f, 1.0f};
	private float[] tpsSpaceColor = {0.0f, 1.0f, 0.0f, 1.0f};
	private float[] tpsOverlapColor = {1.0f, 0.0f, 1.0f, 1.0f};

	/**
	 * Allocated anew by every drawScale call and then filled by drawText, so drawText relies on
	 * drawScale having run first in the same frame.
	 */
	private FloatBuffer coordsBuffer = null;
	private FloatBuffer textureVertexBuffer = null;

	private int[] textures = new int[1];
	private int textureId = 0;

	private int minValue = 0;
	private int maxValue = 0;
	/**
	 * Chart range: minChartValue maps to x = 0 and maxChartValue to x = aspectRatio.
	 */
	private int maxChartValue = 0;
	private int minChartValue = 0;
	private int tpsAnalog = 0;
	private int tpsHigh = 0;
	private int tpsLow = 0;

	private float aspectRatio;

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Logger.v(LOG_TAG, "onSurfaceChanged");
		this.width = width;
		this.height = height;

		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		aspectRatio = (float) width / height;

		// One GL unit covers the same number of pixels on both axes, e.g. 800 × 480 gives x
		// 0..1.667 and y 0..1.
		gl.glOrthof(0, aspectRatio, 0, 1, -100, 100);
	}

	public void onDrawFrame(GL10 gl) {
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glPushMatrix();

		gl.glClearColor(51.0f / 256, 51.0f / 256, 51.0f / 256, 1);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

		// Order matters: the bands go down first, then the analog bar over them, then the labels,
		// since later geometry covers earlier geometry where they overlap.
		drawTpsValues(gl);
		drawTpsAnalog(gl);
		drawScale(gl);

		gl.glPopMatrix();
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	public void setMaxChartValue(int maxChartValue) {
		this.maxChartValue = maxChartValue;
	}

	public void setMinChartValue(int minChartValue) {
		this.minChartValue = minChartValue;
	}

	public void setTpsAnalog(int tpsAnalog) {
		this.tpsAnalog = tpsAnalog;
	}

	public void setTpsHigh(int tpsHigh) {
		this.tpsHigh = tpsHigh;
	}

	public void setTpsLow(int tpsLow) {
		this.tpsLow = tpsLow;
	}

	/**
	 * アナログTPSを描画する.
	 *
	 * @param gl gl
	 */
	private void drawTpsAnalog(GL10 gl) {
		// Bar from x = 0 to the mapped tpsAnalog value, between y = 0.475 and 0.825; with range
		// 0..100 and aspectRatio 2.0, tpsAnalog = 50 ends at x = 1.0.
		OpenGLUtils.drawFillRectangle(gl, 0.0f, 0.825f, valueToOpenGLX(tpsAnalog),
		 0.47500002f, tpsAnalogColor);
	}

	/**
	 * TPS High/Lowを描画する.
	 *
	 * @param gl gl
	 */
	private void drawTpsValues(GL10 gl) {
		// Skipped when tpsLow is at or below the chart minimum, where the band would have no
		// width. E.g. range 0..100, low 20, high 80 gives low 0..20, high 80..100 and gap 20..80.
		if (tpsLow > minChartValue) {
			OpenGLUtils.drawFillRectangle(gl, valueToOpenGLX(minChartValue), CHART_BOTTOM, valueToOpenGLX(tpsLow),
			 CHART_TOP, tpsLowColor);
		}
		if (tpsHigh < maxChartValue) {
			OpenGLUtils.drawFillRectangle(gl, valueToOpenGLX(tpsHigh), CHART_BOTTOM, valueToOpenGLX(maxChartValue),
			 CHART_TOP, tpsHighColor);
		}
		// The middle band depends on the order of the two thresholds: gap color when high is above
		// low, overlap color when below, nothing when equal.
		if (tpsHigh > tpsLow) {
			OpenGLUtils.drawFillRectangle(gl, valueToOpenGLX(tpsLow), CHART_BOTTOM, valueToOpenGLX(tpsHigh), CHART_TOP,
			 tpsSpaceColor);
		} else if (tpsHigh < tpsLow) {
			// Drawn after the low and high bands so it covers where they cross; e.g. low 70 and
			// high 40 paint 40..70 in this color.
			OpenGLUtils.drawFillRectangle(gl, valueToOpenGLX(tpsHigh), CHART_BOTTOM, valueToOpenGLX(tpsLow), CHART_TOP,
			 tpsOverlapColor);
		}
	}

	/**
	 * 目盛りを描画する.
	 *
	 * @param gl gl
	 */
	private void drawScale(GL10 gl) {
		// drawText puts the 12 XYZ floats in textureVertexBuffer and the 8 UV floats in
		// coordsBuffer, one four-vertex quad each.
		textureVertexBuffer = OpenGLUtils.allovateFloatBuffer(12);         // 4頂点 x XYZ = 12
		coordsBuffer = OpenGLUtils.allovateFloatBuffer(8);         // 4頂点 x UV = 8
		gl.glEnable(GL10.GL_TEXTURE_2D);
		// Per-vertex colors are off while labels draw because the quads supply only positions and
		// texture coordinates; they are switched back on for the next frame's bands.
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		// 目盛り
		drawText(gl, "0%", valueToOpenGLX(minValue), SCALE_TOP, fontSize, Color.WHITE);
		// Labels are centered on the mapped x of minValue and maxValue, with their bottom edge at
		// SCALE_TOP.
		drawText(gl, "100%", valueToOpenGLX(maxValue), SCALE_TOP, fontSize, Color.WHITE);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

		((Buffer) textureVertexBuffer).clear();
		((Buffer) coordsBuffer).clear();
	}

	/**
	 * 指定された値をOpenGLの座標系に変換した値を返す.
	 *
	 * @param value 変換を行う値
	 * @return OpenGLの座標系に変換した値
	 */
	private float valueToOpenGLX(int value) {
		// Linear map: with range 0..100 and aspectRatio 2.0, value 25 gives 2.0 / 100 × (25 − 0) =
		// 0.5.
		return aspectRatio / (maxChartValue - minChartValue) * (value + (0 - minChartValue));
	}

	/**
	 * 文字を描画する.
	 *
	 * @param gl           GL10
	 * @param str          描画する文字列
	 * @param px           X座標 (文字の中央が配置される)
	 * @param py           Y座標 (文字の下部(ベースライン)が配置される)
	 * @param textSize     文字サイズ (ピクセル)
	 * @param textColor    色
	 */
	private void drawText(GL10 gl, String str, float px, float py, int textSize, int textColor) {
		// テクスチャ生成
		gl.glGenTextures(1, textures, 0);
		textureId = textures[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

		// 文字列をBitmapに描画する
		Bitmap bitmap = OpenGLUtils.createTextBitmap(str, textSize, textColor, true);
		int w = bitmap.getWidth();

		// フィルタリング
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_BLEND);

		bitmap.recycle();

		// 意味のある文字幅を算出する
		float markerXSize = pxWidthToOpenGLWidth(OpenGLUtils.getTextSizeOfBitmap(str, textSize));
		// Centering uses the measured text width, while the quad spans the whole bitmap width; any
		// extra width extends to the right.
		float imageWidth = pxWidthToOpenGLWidth(w);
		// Height is 1.2 × the font size: 20 px on a 480-pixel view gives 24 / 480 = 0.05 units.
		float imageHeight = pxHeightToOpenGLHeight(textSize * 1.2f);

		// X軸表示位置の調整 (中央に来るようにする)
		float left = px - (markerXSize / 2);
		float right = left + imageWidth;

		float top = py + imageHeight;
		float bottom = py;

		// 頂点座標(左上, 左下, 右上, 右下)ごとのXYZ
		float[] vCoords = {
		 left, top, 0.0f,
		 left, bottom, 0.0f,
		 right, top, 0.0f,
		 right, bottom, 0.0f};


		// 頂点座標(左上, 左下, 右上, 右下)ごとのUV

		float tU = (w - textSize * 1.2f) / w;
		// Top vertices sample V = 1 and bottom ones V = tU; with w = 64 and textSize = 20, tU =
		// (64 − 24) / 64 = 0.625.
		float[] coords = new float[]{
		 0.0f, 1.0f,
		 0.0f, tU,
		 1.0f, 1.0f,
		 1.0f, tU};

		((Buffer) textureVertexBuffer).position(0);
		// Rewound before put so writing starts at index 0, and again after so glVertexPointer
		// reads from the start; coordsBuffer follows the same order.
		textureVertexBuffer.put(vCoords);

		((Buffer) textureVertexBuffer).position(0);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, textureVertexBuffer);

		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		((Buffer) coordsBuffer).position(0);
		coordsBuffer.put(coords);
		((Buffer) coordsBuffer).position(0);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, coordsBuffer);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		// Deleted right after drawing, so each frame regenerates and re-uploads every label.
		gl.glDeleteTextures(1, textures, 0);
	}

	/**
	 * 幅をpx(ピクセル)からOpenGLの座標系に変換する.
	 *
	 * @param width 幅(ピクセル)
	 * @return OpenGLでの幅
	 */
	private float pxWidthToOpenGLWidth(float width) {
		// aspectRatio units span this.width pixels, which works out to the same per-pixel scale as
		// the height conversion.
		return aspectRatio / this.width * width;
	}

	/**
	 * 高さをpx(ピクセル)からOpenGLの座標系に変換する.
	 *
	 * @param height 高さ(ピクセル)
	 * @return OpenGLでの高さ
	 */
	private float pxHeightToOpenGLHeight(float height) {
		return 1.0f / this.height * height;
	}
}

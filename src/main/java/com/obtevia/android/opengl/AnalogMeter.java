/*
 * Renders a round analog meter as a GLSurfaceView renderer using OpenGL ES 1.0 fixed-function
 * calls. onSurfaceChanged stores the surface size and sets an orthographic view. onDrawFrame then
 * paints, with depth testing off so later shapes cover earlier ones: the frame and dial face, the
 * scale arc, labels and ticks, the needle and digital readout, and finally the center hub and red
 * zone. Callers feed it through params, setValue and setNoteText, and a null params or value
 * switches parts of the dial off. Text is drawn by rendering a bitmap, uploading it as a temporary
 * texture and mapping it onto a quad.
 */
package com.obtevia.android.opengl;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import com.obtevia.enigma.Logger;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class AnalogMeter implements GLSurfaceView.Renderer {
	static final String LOG_TAG = "AnalogMeter"; 
	/**
	 * Outer radius in projection units; since y spans -1..1, a radius of 1.0 reaches the top and
	 * bottom of the view.
	 */
	private static final float FRAME_RADIUS = 1.0f;
	/**
	 * 0.96, which leaves a 0.04 ring of frame color around the dial face.
	 */
	private static final float METER_RADIUS = FRAME_RADIUS -0.04f;
	/**
	 * Supplies the range, tick steps and label text; while it is null, only the frame, face, scale
	 * arc, hub and note are drawn.
	 */
	public Params params;
	/**
	 * Text sizes in projection units, turned into pixel sizes by openGLWidthToPx each time text is
	 * drawn.
	 */
	private float scaleTextSize = 0.12f;
	private float valueTextSize = 0.25f;
	private float noteTextSize = 0.15f;
	/**
	 * Hold four vertices of three floats and four texture coordinates of two floats for one text
	 * quad; they are reallocated at the start of each text pass.
	 */
	private FloatBuffer textureVertexBuffer;
	private FloatBuffer coordsBuffer;
	
	/**
	 * Filled by glGenTextures and emptied by glDeleteTextures inside each single text draw.
	 */
	private int[] textures = new int[1]; // テクスチャ領域が１つ分
	private int textureId = 0; // テクスチャに描写するときに利用

	/**
	 * Surface size in pixels from onSurfaceChanged, used by the pixel and projection unit
	 * conversions.
	 */
	private int width;
	private int height;
	private String noneValue;
	private int scaleFontSize = 24;
	private int valueFontSize = 34;
	/**
	 * Color of the scale labels and the note text.
	 */
	private int fontColor = Color.BLACK;
	/**
	 * The readout uses valueFontColor while a value is set and inactiveValueFontColor while it is
	 * null, both drawn on valueBackgroundColor.
	 */
	private int valueFontColor = Color.WHITE;
	private int inactiveValueFontColor = Color.GRAY;
	private int valueBackgroundColor = Color.BLACK;
	
	/**
	 * RGBA colors with components in 0..1, passed to the OpenGLUtils drawing calls.
	 */
	private float[] frameColor = new float[] {
		0.7490196f, 0.7490196f, 0.7490196f, 1.0f
	};
	
	/**
	 * The dial face takes the active color while value is non-null and the inactive color
	 * otherwise.
	 */
	private float[] activeMeterColor = new float[] {
		1.0f, 1.0f, 1.0f, 1.0f
	};
	
	private float[] inactiveMeterColor = new float[] {
		0.49803922f, 0.49803922f, 0.49803922f, 1.0f
	};

	private float[] centerColor = new float[] {
		0.12109375f, 0.12109375f, 0.12109375f, 1.0f
	};
	
	private float[] scaleColor = new float[] {
		0.0f, 0f, 0f, 1.0f
	};
	
	/**
	 * Used for the scale arc and for the medium and large ticks.
	 */
	private float[] largeScaleColor = new float[] {
		1.0f, 0.0f, 0f, 1.0f
	};
	
	/**
	 * Fill of the red zone band.
	 */
	private float[] redColor = new float[] {
		1.0f, 0.0f, 0f, 1.0f
	};

	/**
	 * The radii work out to 0.96 - 0.02 = 0.94 for the small ticks and red zone, and 0.94 - 0.07 =
	 * 0.87 for the scale arc and the medium and large ticks.
	 */
	private static final float METER_SCALE_CIRCLE_RADIUS = METER_RADIUS -0.02f;
	private static final float METER_SCALE_LINE_RADIUS = METER_SCALE_CIRCLE_RADIUS -0.07f;
	/**
	 * Small tick length, which is also the thickness of the red zone band; the band's inner edge
	 * is 0.94 - 0.04 = 0.90.
	 */
	private float scaleLength = 0.04f;
	
	private float medimuScaleLength = 0.04f;
	private float largeScaleLength = 0.1f;
	
	/**
	 * Passed as the line weight of the ticks and of the scale arc.
	 */
	private int scaleWeight = 5;
	private int scaleLineWeight = 5;
	
	private float centerRadius = 0.15f;
	
	/**
	 * Three RGBA colors (12 floats), handed to drawNeedleInCircle together with the needle sizes
	 * below.
	 */
	private float[] needleColor = new float[] {
			1.0f, 0f, 0f, 1.0f, 
			1.0f, 0.64705884f, 0f, 1.0f,
			1.0f, 0.0f, 0f, 1.0f,
	};
	
	private float needleLength = 0.85f;
	private float needleCoreLength = 0.25f;
	
	private float needleWeight = 0.1f;
	
	/**
	 * scale size
	 * 1.0f = right side
	 * 0.5f = down
	 * 0f   = left side
	 * 0.75f = initial position
	 */
	private float drawnRatio = 0.75f;
	
	private Integer value;
	/**
	 * A null value leaves the face and readout in their inactive colors, shows a placeholder
	 * readout and puts the needle at 0.
	 */
	public void setValue(Integer value) {
		this.value = value;
	}
	private String noteText;
	public void setScaleFontSize(int scaleFontSize) {
		this.scaleFontSize = scaleFontSize;
	}
	public void setValueFontSize(int valueFontSize) {
		this.valueFontSize = valueFontSize;
	}
	public void setNoneValue(String noneValue) {
		this.noneValue = noneValue;
	}
	/**
	 * Nothing is set up here, because each text texture is created and deleted within one draw and
	 * so no GL object outlives a frame.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Logger.v(LOG_TAG, "onSurfaceChanged");
		// Stored for the unit conversions used when sizing and placing text.
		this.width = width;
		this.height = height;

		gl.glViewport(0, 0, width, height);
		// projection
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// The y range is fixed at -1..1 and x spans -base..base with base = width/height, so a
		// unit is the same number of pixels on both axes; at 1080x720 base is 1.5.
		float base = (float)width/(float)height;
		gl.glOrthof(-base, base, -1.0f, 1.0f, -100.0f, 100.0f);

	}
	/**
	 * Depth testing is off, so draw order decides what covers what: the frame comes first, then
	 * the needle and readout, and last the hub, which is painted over whatever the needle drew
	 * within 0.15 of the center, followed by the red zone.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		Logger.v(LOG_TAG, "onDrawFrame");
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glPushMatrix();
		
		// Clears to opaque black, which shows around the frame wherever the view is wider than it
		// is tall.
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f); 
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		// setting z buffer test disabled
		gl.glDisable(GL10.GL_DEPTH_TEST);
		
		drawFrame(gl);
		drawValue(gl);
		
		drawOther(gl);

		gl.glPopMatrix();
	}
	/**
	 * Paints the frame and face as two filled circles, then the scale arc, and, when params is
	 * set, the labels and three tick sets; the note text goes on last in both cases.
	 */
	private void drawFrame(GL10 gl) {
		
		// draw frame circle
		OpenGLUtils.drawFillCircle(gl, 0.0f, 0.0f, FRAME_RADIUS, 150, frameColor);
		OpenGLUtils.drawFillCircle(gl, 0.0f, 0.0f, METER_RADIUS, 150, value != null ? activeMeterColor : inactiveMeterColor);

		
		// The arc follows drawnRatio, the same ratio used to place the ticks, labels, needle and
		// red zone.
		OpenGLUtils.drawCircle(gl, 0.0f, 0.0f, METER_SCALE_LINE_RADIUS, 250, scaleLineWeight, drawnRatio, largeScaleColor);
		
		// As in drawValue, there is no range for the labels and ticks without params.
		if(params == null) {
			drawNoteText(gl);
			return;
		}
		// Labels are drawn first, then three tick sets, each with a count of (max - min) / step;
		// e.g. a range of 0..100 with steps 5, 10 and 50 gives 20, 10 and 2 ticks. Medium and
		// large ticks share the 0.87 radius, and the longer large ticks are drawn after the medium
		// ones.
		drawTextTextures(gl);
		

		// draw scales
		OpenGLUtils.drawLinesInCircle(gl, 
				0.0f, 0.0f,
				METER_SCALE_CIRCLE_RADIUS, 
				(params.getMaxValue() - params.getMinValue()) /params.getScale(), 
				scaleLength,
				drawnRatio,
				scaleWeight,
				scaleColor);
		// draw medium scale
		OpenGLUtils.drawLinesInCircle(gl, 
				0.0f, 0.0f,
				METER_SCALE_LINE_RADIUS, 
				(params.getMaxValue() - params.getMinValue()) /params.getMediumScale(), 
				medimuScaleLength,
				drawnRatio,
				scaleWeight,
				largeScaleColor);
		// draw large scale
		OpenGLUtils.drawLinesInCircle(gl, 
				0.0f, 0.0f,
				METER_SCALE_LINE_RADIUS, 
				(params.getMaxValue() - params.getMinValue()) /params.getLargeScale(), 
				largeScaleLength,
				drawnRatio,
				scaleWeight,
				largeScaleColor);
		drawNoteText(gl);
	}
	/**
	 * The readout and needle both need params, for the range and for the readout width.
	 */
	private void drawValue(GL10 gl) {
		if(params == null) {
			return;
		}
		// With no value, the placeholder readout is drawn first so the needle crosses over it;
		// with a value, the readout is drawn after, on top of the needle. The needle gets the raw
		// value (or 0) and the span max - min; e.g. min 0, max 100 and value 40 pass 40 and 100.
		if(value == null) {
			drawValueText(gl, null);
		}
		// draw needle
		OpenGLUtils.drawNeedleInCircle(gl, 
				0.0f, 0.0f,
				value == null ? 0 : value, 
				params.getMaxValue() - params.getMinValue(), 
				needleLength,
				needleCoreLength,
				drawnRatio,
				needleWeight,
				needleColor);
		if(value != null) {
			drawValueText(gl, value);
		}
		
	}
	
	/**
	 * Paints the hub over the needle's center, then the red zone band along the small-tick ring.
	 */
	private void drawOther(GL10 gl) {
		// draw center circle
		OpenGLUtils.drawFillCircle(gl, 0.0f, 0.0f, centerRadius, 150, centerColor);
		
		// The band runs from getRedZoneValue to getMaxValue, both turned into angles with the same
		// span and drawnRatio as the ticks; a null red zone value draws no band.
		if(params != null && params.getRedZoneValue() != null) {
			float start = OpenGLUtils.getRadianForCircle(
					params.getRedZoneValue(), 
					params.getMaxValue() - params.getMinValue(), 
					drawnRatio);
			float end = OpenGLUtils.getRadianForCircle(
					params.getMaxValue(), 
					params.getMaxValue() - params.getMinValue(), 
					drawnRatio);
			OpenGLUtils.fillTorus(gl, 0.0f, 0.0f, METER_SCALE_CIRCLE_RADIUS, METER_SCALE_CIRCLE_RADIUS - scaleLength, 400, start, end, redColor);
		}
	}
	/**
	 * Labels are drawn with texturing on and the color array off, and both are set back
	 * afterwards; the push and pop keep the label pass from changing the model-view matrix.
	 */
	private void drawTextTextures(GL10 gl) {
		gl.glPushMatrix();
		gl.glEnable(GL10.GL_TEXTURE_2D); // テクスチャ利用することを宣言
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		drawScaleTexts(gl);
		
		gl.glDisable(GL10.GL_TEXTURE_2D); // テクスチャ利用終了を宣言
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glPopMatrix();
	}
	/**
	 * Places one label per interval around the arc, just inside the large ticks.
	 */
	private void drawScaleTexts(GL10 gl) {
		textureVertexBuffer = OpenGLUtils.allovateFloatBuffer(12);
		coordsBuffer = OpenGLUtils.allovateFloatBuffer(8);
		// E.g. at 1080x720, openGLWidthToPx(0.12) is 1080 / 3.0 * 0.12 = 43 px after truncation.
		int textSizeOfPx = 
				openGLWidthToPx(scaleTextSize);
		// Width of a "0" in projection units plus 20%, subtracted from the label radius so that
		// labels sit at 0.87 - 0.1 - correction from the center, inside the large ticks.
		float correction = pxWidthToOpenGLWidth(
				OpenGLUtils.getTextSizeOfBitmap("0", textSizeOfPx)) * 1.2f;
		Logger.v(LOG_TAG, "scale text - text size (px) - " + textSizeOfPx);
		
		// Runs from min to max inclusive in steps of scaleTextInterval, which must be positive for
		// the loop to end; e.g. 0..100 by 20 gives six labels, and max is labelled only when the
		// step divides the span.
		for(int value = params.getMinValue(); value <= params.getMaxValue(); value += params.scaleTextInterval()) {
			float radian = OpenGLUtils.getRadianForCircle(
					value, 
					params.getMaxValue() -params.getMinValue(),
					drawnRatio);
			float x = OpenGLUtils.getXOfCircle(radian, 
					METER_SCALE_LINE_RADIUS - largeScaleLength - correction);
			float y = OpenGLUtils.getYOfCircle(radian, 
					METER_SCALE_LINE_RADIUS - largeScaleLength - correction);
			
			// Each label is centered on its computed point by drawText.
			String text = params.getScaleText(value);
			drawText(gl,
					text,
					x, y, textSizeOfPx, fontColor, 0, false);
		}
	}
	
	/**
	 * Draws the readout centered 0.6 from the center at the 270 degree point, with its own
	 * texturing-on, color-array-off block around it.
	 */
	private void drawValueText(GL10 gl, Integer value) {
		// initialize buffers
		textureVertexBuffer = OpenGLUtils.allovateFloatBuffer(12);
		coordsBuffer = OpenGLUtils.allovateFloatBuffer(8);
		final float radianY = 4.712389f;
		final float radius = 0.6f;
		// 270 degree
		float x = OpenGLUtils.getXOfCircle(radianY, radius);
		float y= OpenGLUtils.getYOfCircle(radianY, radius);
		int textSizeOfPx = 
				openGLWidthToPx(valueTextSize);
		gl.glPushMatrix();
		gl.glEnable(GL10.GL_TEXTURE_2D); // テクスチャ利用することを宣言
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		if(value != null) {
			// % 10d right-aligns to ten characters, e.g. 42 becomes eight spaces then 42;
			// drawValueText maps only the right end of the bitmap onto the quad.
			drawValueText(gl, 
					String.format("% 10d", value),
					x, y, textSizeOfPx, valueFontColor(), valueBackgroundColor);
		} else {
			// The placeholder is likewise a run of spaces ending in 0.
			drawValueText(gl, 
					"               0",
					x, y, textSizeOfPx, valueFontColor(), valueBackgroundColor);
		}

		int maxTextSizeOfPx = valueFontSize;
		float maxTextWidth = pxWidthToOpenGLWidth(
				maxTextSizeOfPx);
		
		gl.glDisable(GL10.GL_TEXTURE_2D); // テクスチャ利用終了を宣言
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glPopMatrix();
	}
	/**
	 * Does nothing while noteText is null; otherwise it uses drawText's note mode, which widens
	 * the quad by 11%.
	 */
	private void drawNoteText(GL10 gl) {
		if(noteText == null) {
			return;
		}
		// initialize buffers
		textureVertexBuffer = OpenGLUtils.allovateFloatBuffer(12);
		coordsBuffer = OpenGLUtils.allovateFloatBuffer(8);
		final float radianY = 4.712389f;
		final float radius = 0.35f;
		// 270 degree
		float x = 0 - OpenGLUtils.getXOfCircle(radianY, radius);
		float y= 0 - OpenGLUtils.getYOfCircle(radianY, radius);
		int textSizeOfPx =  openGLWidthToPx(noteTextSize);
		float correction = pxWidthToOpenGLWidth(
				OpenGLUtils.getTextSizeOfBitmap(noteText, textSizeOfPx));
		gl.glPushMatrix();
		gl.glEnable(GL10.GL_TEXTURE_2D); // テクスチャ利用することを宣言
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		drawText(gl,
				noteText,
				x, y, textSizeOfPx, fontColor, 0, true);

		gl.glDisable(GL10.GL_TEXTURE_2D); // テクスチャ利用終了を宣言
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glPopMatrix();
	}
	/**
	 * Draws one centered text quad: it builds a bitmap of the text, uploads it into a fresh
	 * texture, maps the bitmap's left part onto a quad around (x, y) and deletes the texture.
	 * Blending by source alpha lets transparent bitmap pixels show what lies beneath. The caller
	 * must allocate both buffers first.
	 */
	private void drawText(GL10 gl, String text, float x, float y, int textSize, int textColor, int backgroundColor, boolean note) {
		// generate texture
		gl.glGenTextures(1, // テクスチャ数
				textures, // テクスチャ格納変数の配列
				0 // オフセット
		);
		textureId= textures[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId); // テクスチャ割り当て
		// create bitmap
		Bitmap bitmap = OpenGLUtils.createTextBitmap(text, textSize, 
				textColor, true, backgroundColor,
				note);
		// Both texture coordinates below are divided by this width, the text height as well as the
		// text width.
		int bitmapWidth = bitmap.getWidth(); // 一応ビットマップのサイズ保持
		// bind texture to generated bitmap
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, // テクスチャタイプ
				0, // mip map 階層
				bitmap, // ビットマップ
				0 // 境界線ピクセル数
		);
		// OpenGL settings
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, // テクスチャタイプ
				GL10.GL_TEXTURE_MIN_FILTER, // 縮小時の補完法
				GL10.GL_LINEAR // 線形補完
		);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, // テクスチャタイプ
				GL10.GL_TEXTURE_MAG_FILTER, // 拡大時の補完法
				GL10.GL_LINEAR // 線形補完
		);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_BLEND);
		// texImage2D has already copied the pixels into the texture, so the bitmap can be released
		// before drawing.
		bitmap.recycle(); // もう使わないのでビットマップ参照解放
		// define texture width, height
		float textWidth = 
				OpenGLUtils.getTextSizeOfBitmap(text, textSize) * (note ? 1.11f : 1.0f);
		float textWidthOfOpenGL = pxWidthToOpenGLWidth(
				OpenGLUtils.getTextSizeOfBitmap(text, textSize));
		float textWidthOfOpenGLScaled = pxWidthToOpenGLWidth(
				textWidth);
		
		// Quad height is 1.2 times the text size, e.g. 43 px gives 51.6 px.
		float textHeight = textSize * 1.2f;
		float textHeightOfOpenGL = pxHeightToOpenGLHeight(textHeight);
		// vertex of polygon
		float left = x - (textWidthOfOpenGL / 2);
		float right = left + textWidthOfOpenGLScaled;
		float bottom = y - (textHeightOfOpenGL / 2);
		float top = bottom + textHeightOfOpenGL;

		// The order top-left, bottom-left, top-right, bottom-right makes a two-triangle strip
		// covering the rectangle. Texture u runs from 0 to textWidth / bitmapWidth, and v from
		// (bitmapWidth - textHeight) / bitmapWidth to 1, e.g. about 0.80 to 1 for a 256 px bitmap
		// and a 51.6 px height.
		float[] vertices = new float[]{
				left,top , 0.0f, // 左上
				left, bottom, 0.0f, // 左下
				right, top, 0.0f, // 右上
				right, bottom, 0.0f // 右下
		};
		// vertex of texture
		float[] coords = new float[]{
				0, 1, // 左上
				0, (bitmapWidth - textHeight) / bitmapWidth, // 左下
				textWidth / bitmapWidth, 1, // 右上
				textWidth / bitmapWidth, (bitmapWidth - textHeight) / bitmapWidth // 右下
		};
		((Buffer) textureVertexBuffer).position(0);
		// put advances the buffer position, so the position is reset to 0 before and after the
		// put; glVertexPointer reads from the current position.
		textureVertexBuffer.put(vertices);
		((Buffer) textureVertexBuffer).position(0);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, textureVertexBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		((Buffer) coordsBuffer).position(0);
		coordsBuffer.put(coords);
		((Buffer) coordsBuffer).position(0);
		gl.glTexCoordPointer(2, // coordinate count
				GL10.GL_FLOAT, // data type
				0, // stride
				coordsBuffer // buffer
		);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY); // テクスチャ座標設定
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, // ドローイングモード三角形ストリップ
			0, // 取り出し開始オフセット値
			4 // 頂点座標の数
			);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// The texture is deleted right after the draw, so each label is uploaded again every frame
		// and no texture carries over to the next.
		gl.glDeleteTextures(1, textures, 0); 
	}

	/**
	 * Works like drawText, but the quad width is measured from params.getMaxValue() rather than
	 * from the text, and the height is 1.4 times the size. u runs from 1 - textWidth / bitmapWidth
	 * to 1, so the quad shows the right end of the bitmap; e.g. with max 9000, only a strip as
	 * wide as "9000" is taken from the bitmap's right side.
	 */
	private void drawValueText(GL10 gl, String text, float x, float y, int textSize, int textColor, int backgroundColor) {
		// generate texture
		gl.glGenTextures(1, // テクスチャ数
				textures, // テクスチャ格納変数の配列
				0 // オフセット
		);
		textureId= textures[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId); // テクスチャ割り当て
		// create bitmap
		Bitmap bitmap = OpenGLUtils.createTextBitmap(text, textSize, 
				textColor, false, backgroundColor);
		int bitmapWidth = bitmap.getWidth(); // 一応ビットマップのサイズ保持
		// bind texture to generated bitmap
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, // テクスチャタイプ
				0, // mip map 階層
				bitmap, // ビットマップ
				0 // 境界線ピクセル数
		);
		// OpenGL settings
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, // テクスチャタイプ
				GL10.GL_TEXTURE_MIN_FILTER, // 縮小時の補完法
				GL10.GL_LINEAR // 線形補完
		);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, // テクスチャタイプ
				GL10.GL_TEXTURE_MAG_FILTER, // 拡大時の補完法
				GL10.GL_LINEAR // 線形補完
		);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_BLEND);
		bitmap.recycle(); // もう使わないのでビットマップ参照解放
		// define texture width, height

		float textWidth = 
				OpenGLUtils.getTextSizeOfBitmap(String.valueOf(params.getMaxValue()), textSize);
		float textWidthOfOpenGL =
				pxWidthToOpenGLWidth(
						OpenGLUtils.getTextSizeOfBitmap(String.valueOf(this.params.getMaxValue()), textSize));
		float textWidthOfOpenGLScaled = pxWidthToOpenGLWidth(
				textWidth);
		
		float textHeight = textSize * 1.4f;
		float textHeightOfOpenGL = pxHeightToOpenGLHeight(textHeight);
		// vertex of polygon
		float left = x - (textWidthOfOpenGL / 2);
		float right = left + textWidthOfOpenGLScaled;
		float bottom = y - (textHeightOfOpenGL / 2);
		float top = bottom + textHeightOfOpenGL;

		// draw
		float[] vertices = new float[]{
				left,top , 0.0f, // 左上
				left, bottom, 0.0f, // 左下
				right, top, 0.0f, // 右上
				right, bottom, 0.0f // 右下
		};
		// vertex of texture
		float[] coords = new float[]{
				1 - (textWidth / bitmapWidth), 1 , // 左上
				1 - (textWidth / bitmapWidth), (bitmapWidth - textHeight) / bitmapWidth, // 左下
				1 , 1, // 右上
				1, (bitmapWidth - textHeight) / bitmapWidth // 右下
		};
		((Buffer) textureVertexBuffer).position(0);
		textureVertexBuffer.put(vertices);
		((Buffer) textureVertexBuffer).position(0);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, textureVertexBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		((Buffer) coordsBuffer).position(0);
		coordsBuffer.put(coords);
		((Buffer) coordsBuffer).position(0);
		gl.glTexCoordPointer(2, // coordinate count
				GL10.GL_FLOAT, // data type
				0, // stride
				coordsBuffer // buffer
		);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY); // テクスチャ座標設定
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, // ドローイングモード三角形ストリップ
			0, // 取り出し開始オフセット値
			4 // 頂点座標の数
			);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDeleteTextures(1, textures, 0); 
	}
	
	
	/**
	 * Projection x spans 2 * width / height over width pixels, which reduces to 2 / height per
	 * pixel, the same as the height conversion; e.g. 100 px at a height of 720 is about 0.278.
	 */
	private float pxWidthToOpenGLWidth(float pixcel) {
		return (((float)width/(float)height)*2.0f)/(float)width * pixcel;
	}
	private float pxHeightToOpenGLHeight(float pixcel) {
		return 2.0f/(float)height * pixcel;
	}
	
	/**
	 * Inverse of pxWidthToOpenGLWidth, truncated to int: a projection length times height / 2,
	 * e.g. 0.25 at a height of 720 gives 90 px.
	 */
	private int openGLWidthToPx(float openGLWidth) {
		float currentWidth = width;
		float openGLEndWidth = ((float)width/(float)height) *2.0f;
		return (int)(currentWidth / openGLEndWidth * openGLWidth);
	}
	/**
	 * Meter settings, read on every frame. The max - min span is integer-divided by each tick
	 * step, so a zero step throws ArithmeticException. getScaleText gives the text for each
	 * labelled value, and a null getRedZoneValue means no red band.
	 */
	public interface Params {
		int getMaxValue();
		int getMinValue();
		int getScale();
		int getMediumScale();
		int getLargeScale();
		String getScaleText(int position);
		int scaleTextInterval();
		Integer getRedZoneValue();
	}
	
	private int valueFontColor() {
		return value == null ? inactiveValueFontColor : valueFontColor;
	}
	/**
	 * A null text leaves the note off; drawNoteText reads this field each frame.
	 */
	public void setNoteText(String text) {
		this.noteText = text;
	}

}

package com.obtevia.android.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGLユーティリティクラス<br>
 *
 */
public class OpenGLUtils {

	/**
	 * 円を描画します。
	 * @param gl GL10
	 * @param centerX 中心のX座標
	 * @param centerY 中心のY座標
	 * @param radius 半径
	 * @param numOfPoint 円弧が均等になるような点の数(多いほど円弧が滑らかになります)
	 * @param colorRGBA 4つで1セットのfloat配列 色
	 */
	public static void drawFillCircle(GL10 gl
			, float centerX, float centerY, float radius, int numOfPoint, float[] colorRGBA) {
		// One center vertex plus a rim/center pair per point: numOfPoint = 8 gives 17 vertices and
		// 51 floats.
		final int arraySize = numOfPoint * 2 + 1;
		//should be a size of (each point (x(float), y(float), z(float)) x number of point) + center point(x, y, z)
		float[] array = new float[arraySize * 3];
		// Each vertex gets its own copy of colorRGBA; glColorPointer below reads 4 floats per
		// vertex, so colorRGBA must hold exactly 4 values to stay aligned.
		float[] colorArray = new float[colorRGBA.length * arraySize];
		//set center of circle
		array[0] = centerX;
		array[1] = centerY;
		array[2] = 0.0f;

		//set points which shape the circle
		for (int i = 1; i < arraySize; i+=2) {
			array[i * 3] = (float) (centerX + radius * Math.cos((float) (2 * Math.PI * i / ((float) numOfPoint))));
			array[i * 3 + 1] = (float) (centerY + radius * Math.sin((float) (2 * Math.PI * i / ((float) numOfPoint))));
			array[i * 3 + 2] = 0.0f;
			//set center point of the circle
			array[(i + 1) * 3 + 0] = centerX;
			array[(i + 1) * 3 + 1] = centerY;
			array[(i + 1) * 3 + 2] = 0.0f;
		}

		for (int i = 0; i < arraySize; i++) {
			System.arraycopy(colorRGBA, 0, colorArray, colorRGBA.length * i, colorRGBA.length);
		}

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, makeFloatBuffer(array));
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, makeFloatBuffer(colorArray));


		gl.glPushMatrix();
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, arraySize);
		gl.glPopMatrix();

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
	}

	/**
	 * 扇形（パックマン）を描画します
	 * @param gl GL10
	 * @param centerX 中心のX座標
	 * @param centerY 中心のY座標
	 * @param radius 半径
	 * @param detail 描画の詳細
	 * @param start 開始角度（ラジアン）
	 * @param end 終了角度（ラジアン）
	 * @param RGBA カラー float配列のrgba（透過色あり）
	 */
	public static void drawFillCircleSector(GL10 gl
			, float centerX, float centerY, float radius, int detail, float start, float end, float[] RGBA) {
		//扇の角度(ラジアン)
		double sector = Math.abs(end - start);
		// Points scale with the swept fraction of a full turn: detail = 36 and a half turn (π)
		// give 18 points. A sector too small to give one point yields 0, and radDiff below becomes
		// a division by zero.
		int numOfPoint = (int)(sector / (Math.PI*2) * detail);
		final int arraySize = numOfPoint * 2 + 1;
		//should be a size of (each point (x(float), y(float), z(float)) x number of point) + center point(x, y, z)
		float[] array = new float[arraySize * 3];
		float[] colorArray = new float[RGBA.length * arraySize];
		
		//set center of circle
		array[0] = centerX;
		array[1] = centerY;
		array[2] = 0.0f;
		// Signed step, so end < start sweeps clockwise; the first rim point is already one step
		// past start, so start itself gets no rim point.
		float radDiff = (end - start) / numOfPoint;

		//set points which shape the circle
		for (int i = 1; i < arraySize; i+=2) {
			// start is reused as the running angle; after the loop it no longer holds the argument
			// value.
			start = start + radDiff;
			array[i * 3] = (float) (centerX + radius * Math.cos(start));
			array[i * 3 + 1] = (float) (centerY + radius * Math.sin(start));
			array[i * 3 + 2] = 0.0f;
			//set center point of the circle
			array[(i + 1) * 3 + 0] = centerX;
			array[(i + 1) * 3 + 1] = centerY;
			array[(i + 1) * 3 + 2] = 0.0f;
		}

		for (int i = 0; i < arraySize; i++) {
			System.arraycopy(RGBA, 0, colorArray, RGBA.length * i, RGBA.length);
		}

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, makeFloatBuffer(array));
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, makeFloatBuffer(colorArray));


		gl.glPushMatrix();
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP , 0, arraySize);
		gl.glPopMatrix();

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
	}
	
	
	/**
	 * 同心円の点2つのx,y座標をトライアングルストリップで描画します
	 * @param gl GL10
	 * @param centerX x座標
	 * @param centerY y座標
	 * @param innerRadius 内側の半径
	 * @param outerRadius 外側の半径
	 * @param detail 描画の詳細
	 * @param start 開始角度（ラジアン）
	 * @param end 終了角度（ラジアン）
	 * @param array カラー float配列のrgba（透過色あり）
	 */
	public static void fillTorus(GL10 gl,
			float centerX, float centerY, float innerRadius, float outerRadius,
			int detail, float start, float end, float[] array) {
		//扇の角度(ラジアン)
		float sector = Math.abs(end - start);
		// Same point count rule as drawFillCircleSector: detail = 36 over π gives 18 inner/outer
		// pairs, 36 vertices. A result of 0 draws nothing.
		int numOfPoint = (int)(sector / (Math.PI*2) * detail);
		float[] pointArray = new float[numOfPoint*3*2];
		float[] colorArray = new float[array.length * numOfPoint*2];
		
		float diffOfRad = (end - start) / numOfPoint;
		
		// Each step writes an inner then an outer vertex, so the strip zig-zags between the two
		// radii. The first pair is one step past start, so the band begins diffOfRad after start.
		for(int n = 0; n < numOfPoint; n++){
			start = start + diffOfRad;
			//内側を左、外側を右に
			pointArray[2 * n * 3] = (float) (centerX + innerRadius * Math.cos(start));
			pointArray[2 * n * 3 + 1] = (float) (centerY + innerRadius * Math.sin(start));
			pointArray[2 * n * 3 + 2] = 0.0f;
			pointArray[2 * n * 3 + 3] = (float) (centerX + outerRadius * Math.cos(start));
			pointArray[2 * n * 3 + 4] = (float) (centerY + outerRadius * Math.sin(start));
			pointArray[2 * n * 3 + 5] = 0.0f;
		}
		
		for(int i=0; i < numOfPoint*2; i++){
			System.arraycopy(array, 0, colorArray, array.length * i, array.length);
		}
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, makeFloatBuffer(pointArray));
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, makeFloatBuffer(colorArray));

		gl.glPushMatrix();
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP , 0, numOfPoint*2);
		gl.glPopMatrix();

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
	}

	/**
	 * 円を線で描画します。
	 * @param gl GL10
	 * @param centerX 中心のX座標
	 * @param centerY 中心のY座標
	 * @param radius 半径
	 * @param numOfPoint 円弧が均等になるような点の数(多いほど円弧が滑らかになります)
	 * @param lineSize 線の太さ(px)
	 * @param startRadian 角度の算出に用いる係数(getRadianForCircleを参照)
	 * @param colorRGBA 4つで1セットのfloat配列 色
	 */
	public static void drawCircle(GL10 gl
			, float centerX, float centerY, float radius, int numOfPoint, int lineSize, float startRadian, float[] colorRGBA) {
		gl.glLineWidth(lineSize);
		//円弧を構成する頂点をまとめた配列
		float[] pointArray = new float[numOfPoint * 3];
		float[] colorArray = new float[colorRGBA.length * numOfPoint];
		float angleRadian = 0.0f;

		for (int i = 0; i < numOfPoint; i++) {
			// Angles come from getRadianForCircle; startRadian is its offsetRadian, not a plain
			// start angle.
			angleRadian = getRadianForCircle(i, numOfPoint, startRadian);
			pointArray[i * 3]     = (float) (centerX + radius * Math.cos(angleRadian));
			pointArray[i * 3 + 1] = (float) (centerY + radius * Math.sin(angleRadian));
			pointArray[i * 3 + 2] = 0.0f;
		}

		for (int i = 0; i < numOfPoint; i++) {
			System.arraycopy(colorRGBA, 0, colorArray, colorRGBA.length * i, colorRGBA.length);
		}

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, makeFloatBuffer(pointArray));
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, makeFloatBuffer(colorArray));

		gl.glPushMatrix();
		// The line strip is not closed, so the last point does not join the first. The point pass
		// then draws each vertex as a dot.
		gl.glDrawArrays(GL10.GL_LINE_STRIP , 0, numOfPoint);
		gl.glDrawArrays(GL10.GL_POINTS, 0, numOfPoint);
		gl.glPopMatrix();

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
	}

	/**
	 * 円を線で描画します。
	 * @param gl GL10
	 * @param centerX 中心のX座標
	 * @param centerY 中心のY座標
	 * @param radius 半径
	 * @param numOfPoint 円弧が均等になるような点の数(多いほど円弧が滑らかになります)
	 * @param lineSize 線の太さ(px)
	 * @param colorRGBA 4つで1セットのfloat配列 色
	 */
	public static void drawCircle(GL10 gl
			, float centerX, float centerY, float radius, int numOfPoint, int lineSize, float[] colorRGBA) {
		gl.glLineWidth(lineSize);
		//円弧を構成する頂点をまとめた配列
		float[] array = new float[numOfPoint * 3];
		float[] colorArray = new float[colorRGBA.length * numOfPoint];

		for (int i = 0; i < numOfPoint; i++) {
			// Evenly spaced from angle 0: numOfPoint = 4 gives 0, π/2, π, 3π/2. GL_LINE_LOOP
			// closes the ring.
			array[i * 3]     = (float) (centerX + radius * Math.cos((float) (2 * Math.PI * i / ((float) numOfPoint))));
			array[i * 3 + 1] = (float) (centerY + radius * Math.sin((float) (2 * Math.PI * i / ((float) numOfPoint))));
			array[i * 3 + 2] = 0.0f;
		}

		for (int i = 0; i < numOfPoint; i++) {
			System.arraycopy(colorRGBA, 0, colorArray, colorRGBA.length * i, colorRGBA.length);
		}

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, makeFloatBuffer(array));
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, makeFloatBuffer(colorArray));

		gl.glPushMatrix();
		gl.glDrawArrays(GL10.GL_LINE_LOOP , 0, numOfPoint);
		gl.glDrawArrays(GL10.GL_POINTS, 0, numOfPoint);
		gl.glPopMatrix();

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
	}



	/**
	 * 線を複数本描画する
	 * @param gl GL10
	 * @param startX 開始点のX座標
	 * @param startY 開始点のY座標
	 * @param endX 終了点のX座標
	 * @param endY 終了点のY座標
	 * @param spanX 線同士のX座標の間隔
	 * @param spanY 線同士のY座標の間隔
	 * @param num 線の本数
	 * @param size 線の大きさ(ピクセル)
	 * @param color カラー(RGBA)
	 */
	public static void drawLines(
			GL10 gl
			, float startX, float startY
			, float endX, float endY
			, float spanX, float spanY
			, int num, int size, float[] color
		){
		gl.glLineWidth(size);
		float[] colorArray = new float[color.length * num * 2];
		for(int i = 0; i < num * 2; i++){
			System.arraycopy(color, 0, colorArray, color.length * i, color.length);
		}
		FloatBuffer colors = makeFloatBuffer(colorArray);
		// Room for num lines, each with 2 vertices of 3 floats: num = 3 gives 18 floats.
		FloatBuffer vertexs = allovateFloatBuffer(num * 3 * 2);

		vertexs.position(0);
		// put() advances the position, so it must be reset to 0 before glVertexPointer, or GL
		// reads from the end.
		for(int i = 0; i < num; i++){
			vertexs.put((spanX * i) + startX);
			vertexs.put((spanY * i) + startY);
			vertexs.put(0);
			vertexs.put((spanX * i) + endX);
			vertexs.put((spanY * i) + endY);
			vertexs.put(0);
		}

		vertexs.position(0);
		colors.position(0);
		gl.glPushMatrix();
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexs);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colors);
		// One two-vertex draw per line, starting at vertex i*2, so lines are not joined.
		for(int i = 0; i < num; i++){
			gl.glDrawArrays(GL10.GL_LINE_STRIP, i * 2, 2);
		}
		gl.glPopMatrix();
	}

	/**
	 * 線を1本描画
	 * @param gl GL10
	 * @param startX 開始点のX座標
	 * @param startY 開始点のY座標
	 * @param endX 終了点のX座標
	 * @param endY 終了点のY座標
	 * @param lineSize 線の大きさ(ピクセル)
	 * @param color カラー(RGBA)
	 */
	public static void drawLine(GL10 gl, float startX, float startY, float endX, float endY, int lineSize, float[] color){
		gl.glLineWidth(lineSize);
		float[] colorArray = new float[color.length * 2];
		for(int i = 0; i < 2; i++){
			System.arraycopy(color, 0, colorArray, color.length * i, color.length);
		}
		float[] vertexArray = {startX, startY, 0.0f, endX, endY, 0.0f};
		FloatBuffer vertexBuffer = makeFloatBuffer(vertexArray);
		FloatBuffer colorBuffer = makeFloatBuffer(colorArray);

		vertexBuffer.position(0);
		colorBuffer.position(0);
		gl.glPushMatrix();
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
		gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, 2);
		gl.glPopMatrix();
	}


	/**
	 * 多角形を構成する線を描画
	 * @param gl GL10
	 * @param centerX 中心のX座標
	 * @param centerY 中心のY座標
	 * @param radius 半径
	 * @param num 角の数
	 * @param lineLength 円周上の点から内側へ伸びる線の長さ
	 * @param rotateRadian 線の傾きの基準となる初期の角度(ラジアン    0なら初期設定で角が北に向かう)
	 * @param lineSize 線の大きさ(ピクセル)
	 * @param color カラー(RGBA)
	 */
	public static void drawLinesInCircle(
			GL10 gl
			, float centerX, float centerY, float radius
			, int num, float lineLength
			, float rotateRadian
			, int lineSize, float[] color
	){
		gl.glLineWidth(lineSize);
		float[] colorArray = new float[color.length * 2];
		for(int i=0; i < 2; i++){
			System.arraycopy(color, 0, colorArray, color.length * i, color.length);
		}
		// A single segment from (-lineLength, 0) to the origin. Each copy is moved so its end sits
		// on the rim and turned to the radial angle, so it points from inside to the rim.
		FloatBuffer vertexBuffer = makeFloatBuffer(new float[]{-lineLength, 0, 0, 0, 0, 0});;
		FloatBuffer colorBuffer = makeFloatBuffer(colorArray);
		colorBuffer.position(0);
		
		// i runs through num inclusive, so num + 1 lines are drawn; order num gives the same angle
		// as order 0 minus 2π and repeats it.
		for(int i = 0; i<=num; i++){
			// Reset every pass so the pointer always reads from the first vertex.
			vertexBuffer.position(0);
			float rad = getRadianForCircle(i, num, rotateRadian);
			gl.glPushMatrix();
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
			gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
			//ポイントを円周上に移動
			gl.glTranslatef((float) (centerX + radius * Math.cos(rad)), (float) (centerY + radius * Math.sin(rad)),0);
			gl.glRotatef(radianToDegrees(rad), 0, 0, 1);
			gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, 2);
			gl.glPopMatrix();
		}
	}

	/**
	 * 多角形の針を描画
	 * @param gl GL10
	 * @param centerX 中心のX座標
	 * @param centerY 中心のY座標
	 * @param order 何番目の角を指すか
	 * @param num 角の数
	 * @param radius 半径(針の先端までの長さ)
	 * @param tailLength 中心から針の後端までの長さ
	 * @param rotateRadian 線の傾きの基準となる初期の角度(ラジアン    0なら初期設定で角が北に向かう)
	 * @param lineSize 線の大きさ(ピクセル)、針の後端の幅
	 * @param color カラー(RGBA)
	 */
	public static void drawNeedleInCircle(GL10 gl
			, float centerX, float centerY
			, int order, int num, float radius, float tailLength
			, float rotateRadian, float lineSize, float[] color
	){
		gl.glLineWidth(lineSize);
		float[] colorBufferArray = new float[12];
		// A 4-value color is repeated for all 3 vertices. Otherwise the array is copied as is, so
		// it must hold per-vertex colors of up to 12 floats.
		if (color.length == 4) {
			for(int i = 0; i < 3; i++){
				System.arraycopy(color, 0, colorBufferArray, color.length * i, color.length);
			}
		}else{
			System.arraycopy(color, 0, colorBufferArray, 0, color.length);
		}
		float vertexArray[] = new float[9];
		// Needle drawn pointing along +x, tip at radius and tail base lineSize wide at
		// -tailLength. The rotation below turns it to the wanted corner.
		vertexArray[0] = radius; vertexArray[1] = 0; vertexArray[2] = 0;//tip
		vertexArray[3] = -tailLength; vertexArray[4] = -lineSize / 2.0f; vertexArray[5] = 0;//tail point 1
		vertexArray[6] = -tailLength; vertexArray[7] = lineSize / 2.0f; vertexArray[8] = 0;//tail point 2
		FloatBuffer vertexBuffer = makeFloatBuffer(vertexArray);
		FloatBuffer colorBuffer = makeFloatBuffer(colorBufferArray);

		colorBuffer.position(0);
		vertexBuffer.position(0);
		gl.glPushMatrix();
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
		//ポイントを円の中心に移動
		if (centerX != 0.0f || centerY != 0.0f) {
			gl.glTranslatef(centerX, centerY, 0);
		}
		float rad = getRadianForCircle(order, num, rotateRadian);
		// glRotatef takes degrees, so the radian result is converted first.
		gl.glRotatef(radianToDegrees(rad), 0, 0, 1);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP , 0, 3);
		gl.glPopMatrix();
	}


	/**
	 * 円周上の点の番号から、ポインタ角度を算出する
	 * @param order 何番目の角か(始点角を0とする)
	 * @param num 角の数
	 * @param offsetRadian 角度の算出に用いる係数
	 * @return 角度(ラジアン)
	 */
	public static float getRadianForCircle(int order, int num, float offsetRadian){
		// With offsetRadian = 1.0: angle = (num - order) * 2π / num - π/4. For num = 4, order = 0
		// this is 2π - π/4, and each higher order steps 2π / num back (clockwise). offsetRadian
		// also scales the step, so values other than 1 change both spacing and start; num = 0
		// divides by zero.
		return (float) ((float) (num - order) * (2 * Math.PI) / (num / offsetRadian)) - (float) ((offsetRadian - 0.5f) / 2.0f * (2 * Math.PI));
	}

	/**
	 * 円周上の点のY座標を算出する
	 * @param radian 角度(ラジアン)
	 * @param radius 円の半径
	 * @return Y座標
	 */
	public static float getYOfCircle(float radian, float radius){
		return (float) (radius * Math.sin(radian));
	}

	/**
	 * 円周上の角度から座標を算出する
	 * @param radian 角度(ラジアン)
	 * @param radius 円の半径
	 * @return X座標
	 */
	public static float getXOfCircle(float radian, float radius){
		return (float) (radius * Math.cos(radian));
	}

	/**
	 * 三角形を塗りつぶして描画
	 * @param gl GLコンテキスト
	 * @param x1 頂点1のX座標
	 * @param y1 頂点1のY座標
	 * @param x2 頂点2のX座標
	 * @param y2 頂点2のY座標
	 * @param x3 頂点3のX座標
	 * @param y3 頂点3のY座標
	 * @param color カラー(RGBA)
	 */
	public static void drawFillTriangle(GL10 gl, float x1, float y1, float x2, float y2, float x3, float y3, float[] color) {
		float[] colorArray = new float[color.length * 3];
		for(int i = 0; i < 3; i++){
			System.arraycopy(color, 0, colorArray, color.length * i, color.length);
		}
		FloatBuffer vertexBuffer = makeFloatBuffer(new float[]{
				x1, y1, 0,
				x2, y2, 0,
				x3, y3, 0
		});;
		FloatBuffer colorBuffer = makeFloatBuffer(colorArray);
		colorBuffer.position(0);
		vertexBuffer.position(0);
		gl.glPushMatrix();
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 3);
		gl.glPopMatrix();
	}
	
	/**
	 * 四角を描画
	 * @param gl GLコンテキスト
	 * @param left 左端の座標
	 * @param top 上端の座標
	 * @param right 右端の座標
	 * @param bottom 下端の座標
	 * @param color カラー(RGBA)
	 */
	public static void drawFillRectangle(GL10 gl, float left, float top, float right, float bottom, float[] color) {
		float[] colorArray = new float[color.length * 4];
		for(int i = 0; i < 4; i++){
			System.arraycopy(color, 0, colorArray, color.length * i, color.length);
		}
		FloatBuffer vertexBuffer = makeFloatBuffer(new float[]{
				left,  top,    0,
				right, top,    0,
				left,  bottom, 0,
				right, bottom, 0
		});;
		FloatBuffer colorBuffer = makeFloatBuffer(colorArray);
		colorBuffer.position(0);
		vertexBuffer.position(0);
		gl.glPushMatrix();
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
	}

	/**
	 * Bitmapにテキストを書き込み
	 * @param text 書き込む文章
	 * @param fontSize フォントサイズ(sp)
	 * @param color カラー(argb)
	 * @param toLeft 左詰の場合はtrue
	 * @return テキストを描画したBitmap
	 */
	public static Bitmap createTextBitmap(String text, int fontSize, int color, boolean toLeft) {
		return createTextBitmap(text, fontSize, color, toLeft, 0);
	}
	
	/**
	 * Bitmapにテキストを書き込み
	 * @param text 書き込む文章
	 * @param fontSize フォントサイズ(sp)
	 * @param color フォントカラー(例：0xFFFFFFFF)
	 * @param toLeft 左詰の場合はtrue
	 * @param bgColor 背景カラー（例：0xFF0000FF）
	 * @return テキストを描画したBitmap
	 */
	public static Bitmap createTextBitmap(String text, int fontSize, int color, boolean toLeft, int bgColor) {
		return createTextBitmap(text, fontSize, color, toLeft, bgColor, false);
	}
	
	/**
	 * Bitmapにテキストを書き込み
	 * @param text 書き込む文章
	 * @param fontSize フォントサイズ(sp)
	 * @param color フォントカラー(例：0xFFFFFFFF)
	 * @param toLeft 左詰の場合はtrue
	 * @param bgColor 背景カラー（例：0xFF0000FF）
	 * @param italic 斜体の場合はtrue
	 * @return テキストを描画したBitmap
	 */
	public static Bitmap createTextBitmap(String text, int fontSize, int color, boolean toLeft, int bgColor, boolean italic) {
		Matrix mtx = new Matrix();
		//上下逆の画像を戻すためにmatrix記載
		mtx.postScale(1.0f,-1.0f);
		Paint paint = new Paint(); // new paintのインスタンス化
		paint.setTextSize(fontSize);
		if(italic){
			paint.setTextSkewX(-0.25f);
		}
		int bitmapSize = 64;	//文字列の幅が収まる2のべき乗のサイズを求める
		// Double from 64 until the text width fits: a width of 150 px gives 256. The bitmap is
		// square, so height follows the width.
		while(getTextSizeOfBitmap(text, fontSize) > bitmapSize){
			bitmapSize = 2 * bitmapSize;
		}
		paint.setColor(color);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		Bitmap textBitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_4444);
		Canvas  textCanvas = new Canvas(textBitmap);
		//背景色
		textCanvas.drawColor(bgColor);
		// The baseline is at -top so the tallest glyphs start at y = 0. Right aligned text starts
		// at bitmapSize minus its width.
		textCanvas.drawText(text, toLeft ? 0 : bitmapSize - getTextSizeOfBitmap(text, fontSize), -fontMetrics.top, paint);
		// Flipped vertically by mtx, since GL texture rows run bottom to top.
		Bitmap retVal = Bitmap.createBitmap(textBitmap, 0, 0, textBitmap.getWidth(), textBitmap.getHeight(), mtx, false);
		// The scratch bitmap is released here; the caller owns the flipped copy returned.
		textBitmap.recycle();
		return retVal;
	}

	/*
	 * テキストビットマップの幅を算出
	 */
	public static int getTextSizeOfBitmap(String text, int pix) {
		Paint paint = new Paint();
		paint.setTextSize(pix); 
		float[] widths = new float[text.length()];
		paint.getTextWidths(text.toString(), widths);
		int textLenth = 0;
		for(int i = 0; i < widths.length; i++){
			// Each glyph width is added to an int and truncated, so the total can be a little less
			// than the real text width.
			textLenth += widths[i];
		}
		return textLenth;
	}

	/**
	 * float配列からFloatBufferを作成
	 * @param array float[]
	 * @return FloatBuffer
	 */
	public static FloatBuffer makeFloatBuffer(float[] array) {
		// 4 bytes per float. The buffer is direct and in native byte order, as GL needs when
		// reading client arrays.
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(array.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		FloatBuffer floatBuffer = byteBuf.asFloatBuffer();
		floatBuffer.put(array);
		// Rewound after put() so GL reads from the first value.
		floatBuffer.position(0);
		return floatBuffer;
	}

	public static float degreesToRadian(float degrees) {
		// π / 180.
		return degrees * 0.017453292f;
	}

	public static float radianToDegrees(float radian) {
		// 180 / π.
		return radian * 57.295776f;
	}

	/**
	 * ByteBufferからFloatBufferを取得
	 * @param length 取得するバッファのサイズ(float換算)
	 * @return FloatBuffer
	 */
	public static FloatBuffer allovateFloatBuffer(int length) {
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		FloatBuffer floatBuffer = byteBuf.asFloatBuffer();
		// Contents are zero on allocation; the caller fills it with put() and must rewind it
		// before use.
		floatBuffer.position(0);
		return floatBuffer;
	}
}

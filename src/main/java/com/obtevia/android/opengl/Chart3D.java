/*
 * Draws a 3D surface chart with OpenGL ES 1.0 as a GLSurfaceView renderer: three shaded walls with
 * tick lines, a colored value surface with black grid lines, and text labels drawn as textured
 * quads. Every onDrawFrame rebuilds the geometry from the model: initBuffers sizes the vertex and
 * color buffers from the count methods, addVertex fills them section by section and records where
 * each section starts, and the draw methods replay the same loops to step through those sections.
 * Chart extents and pixel-to-unit conversions all depend on the width and height stored by
 * onSurfaceChanged, so that call must come before any frame is drawn. A model change only asks the
 * view to render again.
 */
package com.obtevia.android.opengl;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;

import com.obtevia.android.event.Chart3DMOdelEvent;
import com.obtevia.android.event.Chart3DModelListener;
import com.obtevia.android.model.Chart3DModel;
import com.obtevia.enigma.Logger;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Acts both as the GL renderer and as a listener of the model it draws.
 */
public class Chart3D implements GLSurfaceView.Renderer, Chart3DModelListener{
	static final String LOG_TAG = "Chart3D";
	
	//opengl用の座標系のグラフの最大値系に対する表示位置のratio
	static final float Chart_RATIO_TO_RENDERING_X = 0.65f;
	static final float Chart_RATIO_TO_RENDERING_Y = 0.8f;
	static final float Chart_RATIO_TO_RENDERING_Z = 0.85f;
	
	/**
	 * Half-extents of the chart box in GL units. The _HOR set is used when width/height is above
	 * 1, the other set otherwise. The X value is further scaled by the aspect ratio in
	 * maxXOfChart.
	 */
	static final float Chart_RATIO_TO_RENDERING_X_HOR = 0.8f;
	static final float Chart_RATIO_TO_RENDERING_Y_HOR = 0.75f;
	static final float Chart_RATIO_TO_RENDERING_Z_HOR = 0.75f;
	
	/**
	 * The surface face vertices are lowered by this amount while the black value lines stay at the
	 * exact height, so the faces and lines do not share the same depth once depth testing is on.
	 */
	static final float SUB_FROM_TRIAGLE_Y = 0.003f;
	
    GLSurfaceView view ;
 
	/**
	 * Components are a 0-255 value divided by 256, so 204 gives about 0.797.
	 */
	static final float[] FRAME_BACKGROUND_COLOR = { 204/256f, 204/256f, 204/256f, 1.0f };
	static final float[] BOTTOM_FRAME_BACKGROUND_COLOR  = { 170/256f, 170/256f, 170/256f, 1.0f };

    //フレームのライン色
	static final float[] FRAME_LINE_COLOR = { 1.0f, 1.0f, 1.0f, 1.0f };
    //グラフに表示する値の色
    static final float[] VALUE_LINE_COLOR = { 0.0f, 0.0f, 0.0f, 1.0f };
    //目盛のテキストの背景色
    static final float[] TEXT_BACKGROUND_COLOR = { 0.0f, 0.0f, 0.0f, 1.0f };
	
	/**
	 * Filled in step with colorBuffer, 3 floats per vertex here and 4 per vertex there, so vertex
	 * i always pairs with color i. Both are set to null at the end of drawVertexArray and
	 * reallocated by initBuffers on the next frame.
	 */
	private FloatBuffer vertexBuffer;  // buffer holding the vertices
	private FloatBuffer colorBuffer;  // buffer holding the colors

	/**
	 * Holds one 4-vertex quad (12 floats) and is overwritten by every drawText call. coordsBuffer
	 * is replaced with a new buffer on each call.
	 */
	private FloatBuffer textureVertexBuffer;  
	private FloatBuffer textureColorBuffer; 
	private FloatBuffer coordsBuffer;

	
	/**
	 * Set only in onSurfaceChanged. With height 0 the float ratios become Infinity or NaN, and
	 * every chart coordinate becomes Infinity or NaN with them.
	 */
	private int width, height;

	//Z軸の向きを反転するかを指定する。
	boolean isReversedZAxis  = false;
	/**
	 * Read by every axis mapping, loop and label on each frame, so changes take effect on the next
	 * render.
	 */
	Chart3DModel model; 
	ColorProvider colorProvider;
	
	//各軸のスケール値のフォントサイズ
	private int scaleFontSize = 24;
	//各軸のスケール値のフォントカラー
	private int scaleFontColor = 0xFFFFFFFF;
	
	
	//各軸のタイトルのフォントサイズ
	private int titleFontSize = 26;
	//各軸のタイトルのフォントカラー
	private int titleFontColor = 0xFFFFFFFF;
	
	//任意回転させるX軸のデフォルト値
	private int rotateByAngelX = 15;
	//任意回転させるY軸のデフォルト値
	private int rotateByAngelY = 15;

	/**
	 * Start offsets into vertexBuffer, counted in floats rather than vertices. The draw methods
	 * divide them by 3 to get the vertex index that glDrawArrays expects.
	 */
	private int firstOfXYAxis;
	private int firstOfYZAxis;
	private int firstOfXZAxis;
	private int firstOfValue;
	
	/**
	 * A single-slot array reused for every label: each text call generates one texture name into
	 * it and deletes it again.
	 */
	private int[] textures = new int[1];
	private int textureId = 0;
	/**
	 * Registers itself with the model so that model events reach chartModelChanged.
	 */
	public Chart3D(GLSurfaceView view, Chart3DModel model, ColorProvider colorProvider){
		this.view = view;
		this.model = model;
		this.colorProvider = colorProvider;
		model.addChart3DModelListener(this);
	}
	
	
	/**
	 * Moves the registration from the old model to the new one. The geometry is read from it on
	 * the next frame.
	 */
	public void setModel(Chart3DModel model){
		this.model.removeChart3DModelListener(this);
		this.model = model;
		model.addChart3DModelListener(this);
	}
	
	/**
	 * The angle accumulates without wrapping and is applied in degrees at the next onDrawFrame.
	 */
	public void addRotateByAngleX(int degree){
		rotateByAngelX += degree;
	}

	public void addRotateByAngleY(int degree){
		rotateByAngelY += degree;
	}

	public void setReversedZAxis(boolean isReversed){
		this.isReversedZAxis = isReversed;
	}
	
	public boolean isReversedZAxis(){
		return isReversedZAxis;
	}
	
	public void setAxisTitleFontSize(int size){
		titleFontSize = size;
	}

	public void setScaleFontSize(int size){
		scaleFontSize = size;
	}
	
	/**
	 * Builds the projection as a frustum followed by a look-at from z=20 toward the origin, both
	 * on the projection matrix.
	 */
	public void onSurfaceChanged( GL10 gl , int _width , int _height)
    {
    	Logger.v(LOG_TAG,"onSurfaceChanged" );
        width = _width;
        height = _height;

        gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		// Integer width over height as a float. For example, 600x1000 gives 0.6.
		float ratio = (float) width / height;
		Logger.v(LOG_TAG,"view - width / height - " + width + " / " + height );
		
		// The near plane at 15 spans -ratio..ratio horizontally and -1..1 vertically. The eye sits
		// at z=20, so a point at z=0 lands at 15/20 of its value in normalized coordinates. A y of
		// 0.8 therefore reaches 0.6 of the half-height.
		gl.glFrustumf( -ratio, ratio, -1, 1, 15, 45);
    	GLU.gluLookAt(gl, 0f, 0f, 20f, 0f, 0f, 0f, 0f, 1f, 0f);
    }

    /** {@inheritDoc} */
    public void onSurfaceCreated( GL10 gl , EGLConfig config)
    {
    }

	/**
	 * The order matters: the buffers are allocated and filled before the model-view rotation is
	 * set, and labels are drawn before the frame and surface. With depth testing off, later
	 * geometry paints over text wherever the two overlap.
	 */
	public void onDrawFrame( GL10 gl )
    {

		Logger.v(LOG_TAG,"onDrawFrame" );

		// The vertexBuffer from the previous frame was set to null in drawVertexArray, so these
		// two calls must run on every frame before anything is drawn.
		initBuffers();
		addVertex();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glPushMatrix();

		// Background Black
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		
		// The walls and grid lines are drawn without a depth test. drawValueVertex turns it on
		// later, and this line turns it off again for the next frame.
		gl.glDisable(GL10.GL_DEPTH_TEST);

		//回転
		gl.glRotatef(rotateByAngelY, 0.0f, 1.0f, 0.0f);
		// The Y rotation is multiplied in first, so vertices are rotated about X and then about Y.
		gl.glRotatef(rotateByAngelX, 1.0f, 0.0f, 0.0f);
		
		vertexBuffer.position(0);
		colorBuffer.position(0);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		
	    //反時計回りの頂点順を前面とする
	    gl.glFrontFace(GL10.GL_CCW);

	    //グラフ軸に目盛の名前を表示する。
		drawTextTextures(gl);

		//frameを表示する。
		drawVertexArray(gl);

	    gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	    gl.glPopMatrix();
    }

    /**
     * requestRender asks the GLSurfaceView for another onDrawFrame, and that call rebuilds
     * everything from the current model.
     */
    public void chartModelChanged(Chart3DMOdelEvent e){
		Logger.v(LOG_TAG,"chartModelChanged" );
    	view.requestRender();
    }
	/**
	 * Each add method returns the buffer position after its own section, and that position becomes
	 * the start of the next section. The order XY, YZ, XZ, values must match the order used in
	 * drawVertexArray.
	 */
	private void addVertex(){
		
		
		vertexBuffer.position(0);
		colorBuffer.position(0);
		firstOfXYAxis = 0;
		//X-Y軸をopenGLに登録
		firstOfYZAxis = addXYAxisVertex();
		//Y-Z軸をopenGLに登録
		firstOfXZAxis = addYZAxisVertex();
		//X-Z軸をopenGLに登録
		firstOfValue = addXZAxisVertex();
		
		//系列で設定された値をopengglに登録
		addValueVertex();
		
	}
	/**
	 * Points GL at the filled buffers and draws all four sections. The buffers are then cleared
	 * and set to null, so calling this again without initBuffers throws a NullPointerException.
	 */
	private void drawVertexArray( GL10 gl ){
		

	    gl.glPushMatrix();

		vertexBuffer.position(0);
		colorBuffer.position(0);
		
	    //頂点配列にOpeglGL用のバッファを設定
	    gl.glEnableClientState(GL10.GL_COLOR_ARRAY);	    
	    // A stride of 0 means the floats are tightly packed: 3 per vertex here and 4 per color.
	    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
	    gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);

	    
	    //テクスチャを表示しない。
	    gl.glDisable(GL10.GL_TEXTURE_2D);
	  
		//X-Y軸をopenGLで描画する。
		drawXYAxisVertex(gl,firstOfXYAxis);
		//Y-Z軸をopenGLで描画する。
		drawYZAxisVertex(gl,firstOfYZAxis);
		//X-Z軸をopenGLで描画する。
		drawXZAxisVertex(gl,firstOfXZAxis);
		//系列で設定された値をopenGLで描画する。
		drawValueVertex(gl,firstOfValue);

	    gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	    gl.glPopMatrix();
	    // Because the buffers are released here, the two arrays live for exactly one frame.
	    vertexBuffer.clear();
	    vertexBuffer = null;
	    colorBuffer.clear();
	    colorBuffer = null;
	    
	}

	/**
	 * Draws the Z, Y and X labels with texturing on, inside a pushed matrix so the rotation set in
	 * onDrawFrame is kept.
	 */
	private void drawTextTextures( GL10 gl ){

	    gl.glPushMatrix();

	    //テクスチャを表示する。
	    gl.glEnable(GL10.GL_TEXTURE_2D);

	    // Turns off the color array so the label quads do not read per-vertex colors from
	    // colorBuffer.
	    gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	    
		//Z軸の目盛文字をopengglで表示する。
		drawZAxisNames(gl);
		//Y軸の目盛文字をopengglで表示する。
		drawYAxisNames(gl);
		//X軸の目盛文字をopengglで表示する。
		drawXAxisNames(gl);
	    gl.glDisable(GL10.GL_TEXTURE_2D);
	    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	    gl.glPopMatrix();
	    
	}

	
	//x-y軸の座標をopenGLに設定する。
	private int addXYAxisVertex()
	{
		// Back wall at z = -maxZ. The four corners go in the order top-left, bottom-left,
		// top-right, bottom-right, which a triangle strip turns into two triangles covering the
		// rectangle.
		float[] coords = new float[3];
		//左上
		coords[0] = -maxXOfChart();
		coords[1] = maxYOfChart();
		coords[2] = -maxZOfChart();
		vertexBuffer.put(coords);
		//左下
		coords[0] = -maxXOfChart();
		coords[1] = -maxYOfChart();
		vertexBuffer.put(coords);

		//右上
		coords[0] = maxXOfChart();
		coords[1] = maxYOfChart();
		vertexBuffer.put(coords);
		//右下
		coords[0] = maxXOfChart();
		coords[1] = -maxYOfChart();
		vertexBuffer.put(coords);
		for(int i = 0 ; i < 4 ; i++){
			colorBuffer.put(FRAME_BACKGROUND_COLOR);
		}
		
		// One horizontal line pair per Y tick. For example, min 0, max 100 and scale 20 give y =
		// 0, 20, ..., 100, which is 6 lines and 12 vertices.
		for(int y = model.getAxisYMin() ; y <= model.getAxisYMax() ; y += model.getAxisYScale()){
			coords[0] = -maxXOfChart();
			coords[1] = yAxisToPoint(y);
			coords[2] = -maxZOfChart();
			vertexBuffer.put(coords);
			coords[0] = maxXOfChart();
			vertexBuffer.put(coords);
			
			colorBuffer.put(FRAME_LINE_COLOR);
			colorBuffer.put(FRAME_LINE_COLOR);
		}

		// One vertical line pair per X tick, spanning the full height of the back wall.
		for(int x = model.getAxisXMin() ; x <= model.getAxisXMax() ; x += model.getAxisXScale()){
			coords[0] = xAxisToPoint(x);
			coords[1] = -maxYOfChart();
			coords[2] = -maxZOfChart();
			vertexBuffer.put(coords);
			coords[1] = maxYOfChart();
			vertexBuffer.put(coords);
			
			colorBuffer.put(FRAME_LINE_COLOR);
			colorBuffer.put(FRAME_LINE_COLOR);
		}


		// Returns the float offset where the next section begins.
		return vertexBuffer.position();
	}

	/**
	 * Matches the number of vertices put by addXYAxisVertex. For example, 0..100 with scale 30
	 * runs 0, 30, 60, 90, and 100/30+1 is also 4. A scale of 0 throws ArithmeticException here,
	 * before any loop runs.
	 */
	private int countXYAxisVertex(){
		return 4 + 
				scaleCountOfXAxis() * 2 +
				scaleCountOfYAxis() * 2;
	}
	
	/**
	 * Its loops must match those in addXYAxisVertex exactly, because each pass only advances the
	 * vertex index by the amount that section put into the buffer.
	 */
	private void drawXYAxisVertex( GL10 gl , int first)
	{
		// Converts the float offset to a vertex index, since each vertex takes 3 floats.
		first = first / 3;
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, first, 4);
		first += 4;

		for(int y = model.getAxisYMin() ; y <= model.getAxisYMax() ; y += model.getAxisYScale()){
			gl.glDrawArrays(GL10.GL_LINES, first, 2);
			first += 2;
		}
		//X軸の目盛とフレームの横線を表示する。
		for(int x = model.getAxisXMin() ; x <= model.getAxisXMax() ; x += model.getAxisXScale()){
			gl.glDrawArrays(GL10.GL_LINES, first, 2);
			first += 2;
		}
	}
	//Y-Z軸の座標をopenGLに設定する。
	private int addYZAxisVertex()
	{
		// Right wall at x = maxX, built with the same corner order as the back wall, followed by Y
		// tick lines across its depth and Z tick lines up its height.
		float[] coords = new float[3];
		//左上
		coords[0] = maxXOfChart();
		coords[1] = -maxYOfChart();
		coords[2] = maxZOfChart();
		vertexBuffer.put(coords);
		//左下
		coords[1] = -maxYOfChart();
		coords[2] = -maxZOfChart();
		vertexBuffer.put(coords);

		//右上
		coords[1] = maxYOfChart();
		coords[2] = maxZOfChart();
		vertexBuffer.put(coords);
		//右下
		coords[1] = maxYOfChart();
		coords[2] = -maxZOfChart();
		vertexBuffer.put(coords);
		for(int i = 0 ; i < 4 ; i++){
			colorBuffer.put(FRAME_BACKGROUND_COLOR);
		}
		
		//Y軸の目盛とフレームの横線を表示する。
		for(int y = model.getAxisYMin() ; y <= model.getAxisYMax() ; y += model.getAxisYScale()){
			coords[0] = maxXOfChart();
			coords[1] = yAxisToPoint(y);
			coords[2] = maxZOfChart();
			vertexBuffer.put(coords);
			coords[2] = -maxZOfChart();
			vertexBuffer.put(coords);
			
			colorBuffer.put(FRAME_LINE_COLOR);
			colorBuffer.put(FRAME_LINE_COLOR);
		}

		//Z軸の目盛とフレームの横線を表示する。
		for(int z = model.getAxisZMin() ; z <= model.getAxisZMax() ; z += model.getAxisZScale()){
			coords[0] = maxXOfChart();
			coords[1] = -maxYOfChart();
			coords[2] = zAxisToPoint(z);
			vertexBuffer.put(coords);
			coords[1] = maxYOfChart();
			vertexBuffer.put(coords);
			
			colorBuffer.put(FRAME_LINE_COLOR);
			colorBuffer.put(FRAME_LINE_COLOR);
		}

		
		return vertexBuffer.position();
	}

	/**
	 * Matches the vertices put by addYZAxisVertex: 4 corners plus 2 per Y tick and 2 per Z tick.
	 */
	private int countYZAxisVertex(){
		return 4 + 
				scaleCountOfYAxis() * 2 + 
				scaleCountOfZAxis() * 2;
	}
	
	/**
	 * Steps through the right-wall section with the same loop structure that filled it.
	 */
	private void drawYZAxisVertex( GL10 gl, int first)
	{
		first = first / 3;
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, first, 4);
		first += 4;
		//Y軸の目盛を横線を表示する。
		for(int y = model.getAxisYMin() ; y <= model.getAxisYMax() ; y += model.getAxisYScale()){
			gl.glDrawArrays(GL10.GL_LINES, first, 2);
			first += 2;
		}
		//Z軸の目盛とフレームの横線を表示する。
		for(int z = model.getAxisZMin() ; z <= model.getAxisZMax() ; z += model.getAxisZScale()){
			gl.glDrawArrays(GL10.GL_LINES, first, 2);
			first += 2;
		}
	}

	//X-Z軸の座標をopenGLに設定する。
	private int addXZAxisVertex()
	{
		// Floor at y = -maxY in the darker bottom color, with X tick lines running front to back
		// and Z tick lines running across.
		float[] coords = new float[3];
		//左上
		coords[0] = -maxXOfChart();
		coords[1] = -maxYOfChart();
		coords[2] = maxZOfChart();
		vertexBuffer.put(coords);
		//左下
		coords[0] = -maxXOfChart();
		coords[2] = -maxZOfChart();
		vertexBuffer.put(coords);

		//右上
		coords[0] = maxXOfChart();
		coords[2] = maxZOfChart();
		vertexBuffer.put(coords);
		//右下
		coords[2] = -maxZOfChart();
		vertexBuffer.put(coords);
		for(int i = 0 ; i < 4 ; i++){
			colorBuffer.put(BOTTOM_FRAME_BACKGROUND_COLOR);
		}


		//X軸の目盛とフレームの横線を表示する。
		for(int x = model.getAxisXMin() ; x <= model.getAxisXMax() ; x += model.getAxisXScale()){
			coords[0] = xAxisToPoint(x);
			coords[1] = -maxYOfChart();
			coords[2] = -maxZOfChart();
			vertexBuffer.put(coords);
			coords[2] = maxZOfChart();
			vertexBuffer.put(coords);
			
			colorBuffer.put(FRAME_LINE_COLOR);
			colorBuffer.put(FRAME_LINE_COLOR);
		}

		//Z軸の目盛を横線を表示する。
		for(int z = model.getAxisZMin() ; z <= model.getAxisZMax() ; z += model.getAxisZScale()){
			coords[0] = -maxXOfChart();
			coords[1] = -maxYOfChart();
			coords[2] = zAxisToPoint(z);
			vertexBuffer.put(coords);
			coords[0] = maxXOfChart();
			vertexBuffer.put(coords);
			
			colorBuffer.put(FRAME_LINE_COLOR);
			colorBuffer.put(FRAME_LINE_COLOR);
		}

		return vertexBuffer.position();
	}

	/**
	 * Matches the vertices put by addXZAxisVertex: 4 corners plus 2 per X tick and 2 per Z tick.
	 */
	private int countXZAxisVertex(){
		return 4 + 
			scaleCountOfXAxis() * 2 +
			scaleCountOfZAxis() * 2; 
	}
	
	/**
	 * Steps through the floor section with the same loop structure that filled it.
	 */
	private void drawXZAxisVertex( GL10 gl,int first )
	{
		first = first / 3;
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, first, 4);
		first += 4;
		
		//X軸の目盛とフレームの横線を表示する。
		for(int x = model.getAxisXMin() ; x <= model.getAxisXMax() ; x += model.getAxisXScale()){
			gl.glDrawArrays(GL10.GL_LINES, first, 2);
			first += 2;
		}
		//Z軸の目盛を横線を表示する。
		for(int z = model.getAxisZMin() ; z <= model.getAxisZMax() ; z += model.getAxisZScale()){
			gl.glDrawArrays(GL10.GL_LINES, first, 2);
			first += 2;
		}
	}
	
	/**
	 * Puts four groups in a fixed order: the surface cells, the line segments along X, the line
	 * segments along Z, then the lines dropped to the floor. drawValueVertex walks these groups in
	 * the same order.
	 */
	private void addValueVertex() {
		float[] coords = new float[3];
		
		//各格子の4頂点を面として登録する。
		for(int x = model.getAxisXMin() ; x + model.getAxisXScaleForValue() <= model.getAxisXMax() ; x += model.getAxisXScaleForValue()){
			for(int z = model.getAxisZMin() ; z + model.getAxisZScaleForValue() <= model.getAxisZMax() ; z += model.getAxisZScaleForValue()){
				//各頂点のカラーはその頂点のyの値から決める。

				int y;
				
				// The corners go in the order (x,z), (x,z+s), (x+s,z), (x+s,z+s), which a triangle
				// strip turns into two triangles. Each corner is colored by colorProvider from its
				// own y value.
				y = model.getY(x,z);
				coords[0] = xAxisToPoint(x);
				coords[1] = yAxisToPoint(y)-SUB_FROM_TRIAGLE_Y;
				coords[2] = zAxisToPoint(z);
				vertexBuffer.put(coords);
				colorBuffer.put(colorProvider.colorForY(y).toArrayRef());
				
				y = model.getY(x,z + model.getAxisZScaleForValue());
				coords[0] = xAxisToPoint(x);
				coords[1] = yAxisToPoint(y)-SUB_FROM_TRIAGLE_Y;
				coords[2] = zAxisToPoint(z + model.getAxisZScaleForValue());
				vertexBuffer.put(coords);
				colorBuffer.put(colorProvider.colorForY(y).toArrayRef());
				
				y = model.getY(x + model.getAxisXScaleForValue(),z);
				coords[0] = xAxisToPoint(x + model.getAxisXScaleForValue());
				coords[1] = yAxisToPoint(y)-SUB_FROM_TRIAGLE_Y;
				coords[2] = zAxisToPoint(z);
				vertexBuffer.put(coords);
				colorBuffer.put(colorProvider.colorForY(y).toArrayRef());
				
				y = model.getY(x + model.getAxisXScaleForValue(),z + model.getAxisZScaleForValue());
				coords[0] = xAxisToPoint(x + model.getAxisXScaleForValue());
				coords[1] = yAxisToPoint(y)-SUB_FROM_TRIAGLE_Y;
				coords[2] = zAxisToPoint(z + model.getAxisZScaleForValue());
				vertexBuffer.put(coords);
				colorBuffer.put(colorProvider.colorForY(y).toArrayRef());
			}
		}
		
		// z runs up to and including the maximum, so every value row gets its own polyline along
		// X.
		for(int x = model.getAxisXMin() ; x + model.getAxisXScaleForValue() <= model.getAxisXMax() ; x += model.getAxisXScaleForValue()){
			for(int z = model.getAxisZMin() ; z <= model.getAxisZMax() ; z += model.getAxisZScaleForValue()){
				//Xに対する応答曲線を設定する
				coords[0] = xAxisToPoint(x);
				coords[1] = yAxisToPoint(model.getY(x,z));
				coords[2] = zAxisToPoint(z);
				vertexBuffer.put(coords);
				colorBuffer.put(VALUE_LINE_COLOR );
				
				coords[0] = xAxisToPoint(x + model.getAxisXScaleForValue());
				coords[1] = yAxisToPoint(model.getY(x + model.getAxisXScaleForValue(),z));
				vertexBuffer.put(coords);
				colorBuffer.put(VALUE_LINE_COLOR );
			}
		}
		
		// The mirror of the previous loop: every x column, up to and including the maximum, gets a
		// polyline along Z.
		for(int z = model.getAxisZMin() ; z + model.getAxisZScaleForValue() <= model.getAxisZMax() ; z += model.getAxisZScaleForValue()){
			for(int x = model.getAxisXMin() ; x <= model.getAxisXMax() ; x += model.getAxisXScaleForValue()){
				
				//Zに対する応答曲線を設定する
				coords[0] = xAxisToPoint(x);
				coords[1] = yAxisToPoint(model.getY(x,z));
				coords[2] = zAxisToPoint(z);
				vertexBuffer.put(coords);
				colorBuffer.put(VALUE_LINE_COLOR );

				coords[1] = yAxisToPoint(model.getY(x,z + model.getAxisZScaleForValue()));
				coords[2] = zAxisToPoint(z + model.getAxisZScaleForValue());
				vertexBuffer.put(coords);
				colorBuffer.put(VALUE_LINE_COLOR );
			}
		}
		
		//Z軸の原点から軸の原点（床）に各軸のポイントから線を設定する
		for(int x = model.getAxisXMin() ; x <= model.getAxisXMax() ; x += model.getAxisXScale()){
			coords[0] = xAxisToPoint(x);
			// The line sits at z = +maxZ. zAxisToPoint puts the minimum there unless the axis is
			// reversed, in which case it puts the maximum there. The y sample is taken from that
			// same edge so the line starts on the surface.
			coords[1] = yAxisToPoint(model.getY(x,isReversedZAxis?model.getAxisZMax():model.getAxisZMin()));
			coords[2] = maxZOfChart();
			vertexBuffer.put(coords);
			colorBuffer.put(VALUE_LINE_COLOR );
			coords[1] = yAxisToPoint(model.getAxisYMin());
			vertexBuffer.put(coords);
			colorBuffer.put(VALUE_LINE_COLOR );
		}

		//X軸の原点から軸の原点（床）に各軸のポイントから線を設定する
		for(int z = model.getAxisZMin() ; z <= model.getAxisZMax() ; z += model.getAxisZScale()){
			coords[0] = -maxXOfChart();
			// x = -maxX is where xAxisToPoint puts the X minimum, so the height is sampled at
			// getAxisXMin.
			coords[1] = yAxisToPoint(model.getY(model.getAxisXMin(),z));
			coords[2] = zAxisToPoint(z);
			vertexBuffer.put(coords);
			colorBuffer.put(VALUE_LINE_COLOR );
			coords[1] = yAxisToPoint(model.getAxisYMin());
			vertexBuffer.put(coords);
			colorBuffer.put(VALUE_LINE_COLOR );
		}

	}
	/**
	 * Sums the same groups that addValueVertex puts. For example, if X and Z each have 3 value
	 * samples: cells (2*2*4=16), X lines (2*3*2=12), Z lines (3*2*2=12), then drop lines for each
	 * axis tick.
	 */
	private int countValueVertex(){
		return (scaleCountOfXAxisForValue() - 1) * (scaleCountOfZAxisForValue() - 1) * 4 + 
				(scaleCountOfXAxisForValue() - 1) * (scaleCountOfZAxisForValue()) * 2 + 
				(scaleCountOfXAxisForValue()) * (scaleCountOfZAxisForValue() - 1) * 2 +
				scaleCountOfXAxis() * 2 + 
				scaleCountOfZAxis() * 2;
	}
	
	/**
	 * Clears the depth buffer and enables the depth test so the surface cells hide each other
	 * correctly. The walls were drawn with depth testing off and left no depth values behind. The
	 * depth test stays on until onDrawFrame turns it off on the next frame.
	 */
	private void drawValueVertex( GL10 gl, int first )
	{

	    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	    gl.glEnable(GL10.GL_DEPTH_TEST);
	    gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);
	    gl.glPushMatrix();
		
		// Converts the float offset to a vertex index, since each vertex takes 3 floats.
		first = first / 3;
		
		//各格子の面を描画する。
		for(int x = model.getAxisXMin() ; x + model.getAxisXScaleForValue() <= model.getAxisXMax() ; x += model.getAxisXScaleForValue()){
			for(int z = model.getAxisZMin() ; z + model.getAxisZScaleForValue() <= model.getAxisZMax() ; z += model.getAxisZScaleForValue()){
				
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, first, 4);
				first += 4;
			}
		}
		gl.glPopMatrix();
		
	    gl.glPushMatrix();
		
		// The line groups below use the same loop bounds as addValueVertex. Any change to one
		// group must be made in both methods, or the following draws will read the wrong vertices.
		for(int x = model.getAxisXMin() ; x + model.getAxisXScaleForValue() <= model.getAxisXMax() ; x += model.getAxisXScaleForValue()){
			for(int z = model.getAxisZMin() ; z <= model.getAxisZMax() ; z += model.getAxisZScaleForValue()){
				gl.glDrawArrays(GL10.GL_LINES, first, 2);
				first += 2;
			}
		}
		
		for(int z = model.getAxisZMin() ; z + model.getAxisZScaleForValue() <= model.getAxisZMax() ; z += model.getAxisZScaleForValue()){
			for(int x = model.getAxisXMin() ; x <= model.getAxisXMax() ; x += model.getAxisXScaleForValue()){
				gl.glDrawArrays(GL10.GL_LINES, first, 2);
				first += 2;
			}
		}
		
		for(int x = model.getAxisXMin() ; x <= model.getAxisXMax() ; x += model.getAxisXScale()){
			gl.glDrawArrays(GL10.GL_LINES, first, 2);
			first += 2;
		}
		
		for(int z = model.getAxisZMin() ; z <= model.getAxisZMax() ; z += model.getAxisZScale()){
			gl.glDrawArrays(GL10.GL_LINES, first, 2);
			first += 2;
		}
		
		gl.glPopMatrix();
		
		
	}


	//X軸の目盛名を表示座標にopenGLで表示する。
	private void drawXAxisNames( GL10 gl )
	{
		// Starts one scale step past the minimum, so the X minimum gets no label.
		for(int x = model.getAxisXMin()+model.getAxisXScale() ; x <= model.getAxisXMax() ; x += model.getAxisXScale()){
			
			// Labels sit along the front-bottom edge (y = -maxY, z = maxZ), each shifted left by
			// about 10 px.
			drawText( gl
					,model.getAxisXName(x)
					, xAxisToPoint(x) - pxWidthToOpenGLWidth(10f)
					,-maxYOfChart()
					,maxZOfChart()
					,scaleFontSize
					,scaleFontColor
					,true
					,false
					);
		}
		
		//軸のタイトル
		drawText( gl
				,model.getAxisXTitle()
				,-maxXOfChart()/2
				,-maxYOfChart() - pxHeightToOpenGLHeight((float)scaleFontSize*1.2f) 
				,maxZOfChart()
				,titleFontSize
				,titleFontColor
				,true
				,false
				);
		
	}

	//Y軸の目盛名を表示座標にopenGLで表示する。
	private void drawYAxisNames( GL10 gl )
	{

		// Starts one scale step past the minimum, so the Y minimum gets no label.
		for(int y = model.getAxisYMin()+model.getAxisYScale() ; y <= model.getAxisYMax() ; y += model.getAxisYScale()){
			
			// Each Y label is drawn twice: on the back-left edge, ending just left of the anchor,
			// and on the front-right edge, starting just right of it. Both rise upward from the
			// tick height.
			drawText( gl
					,model.getAxisYName(y)
					,-maxXOfChart()
					,yAxisToPoint(y)
					,-maxZOfChart()
					,scaleFontSize
					,scaleFontColor
					,false
					,true
					);
			// The right-hand copy uses drawToLeft=true, which places the quad just to the right of
			// the anchor.
			drawText( gl
					,model.getAxisYName(y)
					,maxXOfChart()
					,yAxisToPoint(y)
					,maxZOfChart()
					,scaleFontSize
					,scaleFontColor
					,true
					,true
					);
		}

		//軸のタイトル
		drawText( gl
				,model.getAxisYTitle()
				,-maxXOfChart()
				,maxYOfChart() + pxHeightToOpenGLHeight((float)scaleFontSize * 1.2f)
				,-maxZOfChart()
				,titleFontSize
				,titleFontColor
				,true
				,true
				);

	}

	//Z軸の目盛名を表示座標にopenGLで表示する。
	private void drawZAxisNames( GL10 gl )
	{

		// Every Z tick is labeled, including the minimum, on the left-bottom edge. Each label ends
		// left of the edge and hangs below it.
		for(int z = model.getAxisZMin() ; z <= model.getAxisZMax() ; z += model.getAxisZScale()){
			drawText( gl
					,model.getAxisZName(z)
					,-maxXOfChart()
					,-maxYOfChart()
					,zAxisToPoint(z)
					,scaleFontSize
					,scaleFontColor
					,false
					,false
					);
		}
		
		//軸のタイトルを270度回転して座標に表示する。
		int viewWidth = width;
		int viewHeight = height;
		// The title sits three scale-font widths left of the chart and two title-font heights
		// above the floor. It is turned 270 degrees about its own top-left corner.
		drawXRotatedText( gl
				,model.getAxisZTitle()
				,-maxXOfChart() 
					- pxWidthToOpenGLWidth(scaleFontSize)*3.0f 
				,-maxYOfChart() 
					+ pxHeightToOpenGLHeight((float)titleFontSize*2)
				,-maxZOfChart()
				,titleFontSize
				,titleFontColor
				,true
				,true
				,270
				);
	}
	
	/**
	 * Uploads a bitmap of the text as a new texture, draws it on one quad placed in GL units at
	 * the anchor, then deletes the texture. drawToLeft=true starts the quad just right of startX,
	 * and false makes it end just left of startX. drawToTop=true grows the quad upward from
	 * startY, and false makes it end at startY.
	 */
	private void drawText(GL10 gl 
			,String text
			,float startX
			,float startY
			,float z
			,int fontSize
			,int fontColor
			,boolean drawToLeft
			,boolean drawToTop
			){
	    //テクスチャを設定して、描画する。
		//...（テクスチャを生成して、VRAMに送るテクスチャ処理）
	    gl.glGenTextures(
	        1,         // ：生成するテクスチャ数
	        textures,  // ：テクスチャ識別子を格納する配列
	        0          // ：テクスチャ識別子を格納する配列オフセット
	    );
	    // The texture name is generated again on every call. glDeleteTextures at the end frees it.
	    textureId = textures[0];
	    // テクスチャ識別子textureIdで識別されるテクスチャを操作対象とする
	    gl.glBindTexture(
	        GL10.GL_TEXTURE_2D,  //  ：2Dテクスチャ対象
	        textureId             // ：テクスチャ識別子
	    );
		 	 
	    //テクスチャを用意する
		 Bitmap bmp = createTextBitmap(text,fontSize,fontColor,drawToLeft,drawToTop);
	    //使用するBitmapの幅を保持する
		int textureBmpWidth = bmp.getWidth();
		 
	    //テクスチャを有効にする
	    GLUtils.texImage2D(
	        GL10.GL_TEXTURE_2D,  // ：2Dテクスチャ対象指定
	        0,                   // ：LODレベル（0が基本レベルを意味する）
	        bmp,                 // ：使用するBitmap
	        0                    // ：テクセルの境界の幅（通常は0）
	    );
	    // テクスチャ拡大・縮小時の補間方法を指定
	    gl.glTexParameterf(
	        GL10.GL_TEXTURE_2D,
	        GL10.GL_TEXTURE_MIN_FILTER,
	        GL10.GL_LINEAR
	    );
	    gl.glTexParameterf(
	        GL10.GL_TEXTURE_2D,
	        GL10.GL_TEXTURE_MAG_FILTER,
	        GL10.GL_LINEAR
	    );
	     
	    // アルファブレンディングを有効にする
	    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	    // Blending is left on after the call, so later draws in the frame also blend.
	    gl.glEnable(GL10.GL_BLEND);
	     
	    // テクスチャで使用したBitmapをクリアする
	    bmp.recycle();
	    // The bitmap width is read before recycle() and is used both for the quad width and for
	    // the texture V range.
	    float bitmapWidth = textureBmpWidth;
	    float textWidth = pxWidthToOpenGLWidth(bitmapWidth);
	   
	    //pxのフォントサイズのポイントからテクスチャを表示する座標を算出する。
	    float f = fontSize;
	    //1文字分若干ずらす
	    float startWeight =  pxWidthToOpenGLWidth(f * 0.2f);
	    
	    //フォントのheightにマージンを分ずらす。
	    float fontHeight = f * 1.2f;
	    // Quad height is 1.2 times the font size in pixels. For example, font 24 at height 1000
	    // gives 28.8 px, or 0.0576 units.
	    float h = pxHeightToOpenGLHeight(fontHeight);
	    
	    // A 0.2-font-size gap separates the text from its anchor on whichever side it is drawn.
	    if(drawToLeft){
	    startX = startX + startWeight;
	    }else{
	    	startX -= (textWidth + startWeight);
	    }
	    float endX = textWidth + startX;
	    
	    if(!drawToTop){
	    	startY -= h;
	    }
	    float endY = h + startY;
	    // Only texture rows from V = startTextureY to 1 are shown. This band is fontHeight texels
	    // tall when the bitmap height equals its width. For example, a width of 256 and font 24
	    // give (256-28.8)/256 ≈ 0.8875.
	    float startTextureY = (bitmapWidth - fontHeight)/bitmapWidth;
		 
	    // テクスチャ描画用の頂点データ配列
	    float[] textureVertices = {
	    	//左上
	    	startX, endY, z,
	        //左下
	    	startX, startY, z,
	    	//右上
	        endX, endY, z,
	        //右下
	        endX, startY, z,
	    };
	     
	    // Listed in the same corner order as the vertices, so V = 1 maps to the top edge (endY) of
	    // the quad.
	    float[] textureCoords = {
	        0.0f, 1.0f, 
	        0.0f, startTextureY,
	        
	        1.0f, 1.0f, 
	        1.0f,  startTextureY,
	        
	    };
	     

	    // The quad is rewritten into the shared 12-float buffer. The position is reset both before
	    // the put and before glVertexPointer so GL reads from the first float.
	    textureVertexBuffer.position(0);
	    textureVertexBuffer.put(textureVertices);
	     
	    // 座標のセット
	    textureVertexBuffer.position(0);
	    gl.glVertexPointer(3,                 // ：1頂点あたりの座標数
	                       GL10.GL_FLOAT,     // ：セットするデータ型
	                       0,                 // ：ストライド幅
	                       textureVertexBuffer   // ：描画用頂点データFloatBuffer
	    );
	    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY); // 頂点座標配列を有効にする
	     
	    // テクスチャ座標のセット
	    coordsBuffer = makeFloatBuffer(textureCoords);
	    coordsBuffer.position(0);
	    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, coordsBuffer);
	    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY); // テクスチャ座標配列を有効にする
	     
	    gl.glDrawArrays(  // 頂点座標配列とテクスチャ座標配列の描画
	            GL10.GL_TRIANGLE_STRIP,
	            0,
	            4
	    );
	     
	    // The draw has already been issued, so the texture name can be released right away.
	    gl.glDeleteTextures(1, textures, 0);
		
	}
	
	/**
	 * Works like drawText, except that the quad is turned by degree about the Z axis inside its
	 * own pushed matrix.
	 */
	private void drawXRotatedText(GL10 gl 
			,String text
			,float startX
			,float startY
			,float z
			,int fontSize
			,int fontColor
			,boolean drawToLeft
			,boolean drawToTop
			,int degree
			){
	    gl.glPushMatrix();
	    //テクスチャを設定して、描画する。
		//...（テクスチャを生成して、VRAMに送るテクスチャ処理）
	    gl.glGenTextures(
	        1,         // ：生成するテクスチャ数
	        textures,  // ：テクスチャ識別子を格納する配列
	        0          // ：テクスチャ識別子を格納する配列オフセット
	    );
	    textureId = textures[0];
	    // テクスチャ識別子textureIdで識別されるテクスチャを操作対象とする
	    gl.glBindTexture(
	        GL10.GL_TEXTURE_2D,  //  ：2Dテクスチャ対象
	        textureId             // ：テクスチャ識別子
	    );
		 	 
	    //テクスチャを用意する
		Bitmap bmp = createTextBitmap(text,fontSize,fontColor,drawToLeft,drawToTop);
		int textureBmpWidth = bmp.getWidth();
		 
	    //テクスチャを有効にする
	    GLUtils.texImage2D(
	        GL10.GL_TEXTURE_2D,  // ：2Dテクスチャ対象指定
	        0,                   // ：LODレベル（0が基本レベルを意味する）
	        bmp,                 // ：使用するBitmap
	        0                    // ：テクセルの境界の幅（通常は0）
	    );
	    // テクスチャ拡大・縮小時の補間方法を指定
	    gl.glTexParameterf(
	        GL10.GL_TEXTURE_2D,
	        GL10.GL_TEXTURE_MIN_FILTER,
	        GL10.GL_LINEAR
	    );
	    gl.glTexParameterf(
	        GL10.GL_TEXTURE_2D,
	        GL10.GL_TEXTURE_MAG_FILTER,
	        GL10.GL_LINEAR
	    );
	     
	    // アルファブレンディングを有効にする
	    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	    gl.glEnable(GL10.GL_BLEND);
	     
	    // テクスチャで使用したBitmapをクリアする
	    bmp.recycle();
	    float bitmapWidth = textureBmpWidth;
	    float textWidth = pxWidthToOpenGLWidth(bitmapWidth);
	    
	    //pxのフォントサイズのポイントからテクスチャを表示する座標を算出する。
	    float f = fontSize;
	    //1文字分若干ずらす
	    float startWeight =  pxWidthToOpenGLWidth(f * 0.2f);
	    
	    //フォントのheightにマージンを分ずらす。
	    float fontHeight = f * 1.2f;
	    float h = pxHeightToOpenGLHeight(fontHeight);
	    
	    if(drawToLeft){
	    	startX = startX + startWeight;
	    }else{
	    	startX -= (textWidth + startWeight);
	    }
	    float endX = textWidth + startX;
	    
	    if(!drawToTop){
	    	startY -= h;
	    }
	    float endY = h + startY;
	    float startTextureY = (bitmapWidth - fontHeight)/bitmapWidth;
		 
	    // テクスチャ描画用の頂点データ配列
	    float[] textureVertices = {
	    	//左上
	    	startX, endY, z,
	        //左下
	    	startX, startY, z,
	    	//右上
	        endX, endY, z,
	        //右下
	        endX, startY, z,
	    };
	     
	    float[] textureCoords = {
	        0.0f, 1.0f, 
	        0.0f, startTextureY,
	        
	        1.0f, 1.0f, 
	        1.0f,  startTextureY,
	        
	    };
	     

	    textureVertexBuffer.position(0);
	    textureVertexBuffer.put(textureVertices);
	     
	    // 座標のセット
	    textureVertexBuffer.position(0);
	    gl.glVertexPointer(3,                 // ：1頂点あたりの座標数
	                       GL10.GL_FLOAT,     // ：セットするデータ型
	                       0,                 // ：ストライド幅
	                       textureVertexBuffer   // ：描画用頂点データFloatBuffer
	    );
	    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY); // 頂点座標配列を有効にする
	     
	    // テクスチャ座標のセット
	    coordsBuffer = makeFloatBuffer(textureCoords);
	    coordsBuffer.position(0);
	    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, coordsBuffer);
	    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY); // テクスチャ座標配列を有効にする
	    
	    //左上の頂点を中心に回転させる
	    gl.glTranslatef(startX ,endY ,z );
	    // Translate, rotate, then translate back, so the quad turns about its top-left corner
	    // (startX, endY, z) instead of about the origin.
	    gl.glRotatef(degree,0f,0f,1f);
	    gl.glTranslatef(-startX ,-endY ,-z );
		gl.glDrawArrays(  // 頂点座標配列とテクスチャ座標配列の描画
	            GL10.GL_TRIANGLE_STRIP,
	            0,
	            4
	    );
	     
	    gl.glDeleteTextures(1, textures, 0);
		// Restores the matrix pushed at the start, so the rotation does not carry over into the
		// next label.
		gl.glPopMatrix();
    }
	
	/**
	 * Passes text, size, color and drawToLeft on to OpenGLUtils.
	 */
	private Bitmap createTextBitmap(String text,int fontSize,int fontColor,boolean drawToLeft,boolean drawToTop){
		return OpenGLUtils.createTextBitmap(text,fontSize,fontColor,drawToLeft);
	}
	
	/**
	 * Maps the model range linearly onto -maxY..maxY. For example, with min 0, max 100 and maxY
	 * 0.75, y=25 gives 0.25*1.5-0.75 = -0.375. If min equals max, the 0/0 division yields NaN.
	 */
	private float yAxisToPoint(int y){
		return 	(float)(y - model.getAxisYMin()) / (float)(model.getAxisYMax() - model.getAxisYMin()) * 2.0f * maxYOfChart() - maxYOfChart();
	}
	
	private float xAxisToPoint(int x){
		return 	(float)(x - model.getAxisXMin()) / (float)(model.getAxisXMax() - model.getAxisXMin()) * 2.0f * maxXOfChart() - maxXOfChart()  ;
	}

	/**
	 * The result is negated unless the axis is reversed. By default the Z minimum therefore lands
	 * at +maxZ, the side facing the eye at z=20.
	 */
	private float zAxisToPoint(int z){
		float coord = 	(float)(z - model.getAxisZMin()) / (float)(model.getAxisZMax() - model.getAxisZMin()) * 2.0f * maxZOfChart() - maxZOfChart();
		if(isReversedZAxis)
			return coord;
		return -coord;
	}
	
	/**
	 * Scales with the aspect ratio so the chart fills the wider frustum. For example, 1920x1080
	 * gives ratio 1.78 and 0.8*1.78 ≈ 1.42, while 600x1000 gives 0.65*0.6 = 0.39.
	 */
	private float maxXOfChart(){
		float ratio = (float) width/height;
		if(ratio > 1){
			return Chart_RATIO_TO_RENDERING_X_HOR * ratio;
		}else{
			return Chart_RATIO_TO_RENDERING_X * ratio;
		}
	}
	/**
	 * An exactly square view (ratio 1) uses the portrait constants.
	 */
	private float maxYOfChart(){
		if((float)width/height > 1)
			return Chart_RATIO_TO_RENDERING_Y_HOR;
		return Chart_RATIO_TO_RENDERING_Y;
	}
	private float maxZOfChart(){
		if((float)width/height > 1)
			return Chart_RATIO_TO_RENDERING_Z_HOR;
		return Chart_RATIO_TO_RENDERING_Z;
	}
	/**
	 * A point 0.15 units left of the chart's left edge.
	 */
	private float axisXTitle(){
		return -maxXOfChart() - 0.15f;
	}
	private float axisYTitle(){
		return -maxYOfChart() - 0.1f;
	}
	
	/**
	 * Counts the ticks that the Z loops visit: floor((max-min)/scale)+1. For example, 0..10 with
	 * scale 5 gives 3.
	 */
	private int scaleCountOfZAxis(){
		return (model.getAxisZMax() - model.getAxisZMin()) / model.getAxisZScale() + 1;
	}
	private int scaleCountOfZAxisForValue(){
		return (model.getAxisZMax() - model.getAxisZMin()) / model.getAxisZScaleForValue() + 1;
	}
	private int scaleCountOfXAxisForValue(){
		return (model.getAxisXMax() - model.getAxisXMin()) / model.getAxisXScaleForValue() + 1;
	}
	private int scaleCountOfXAxis(){
		return (model.getAxisXMax() - model.getAxisXMin()) / model.getAxisXScale() + 1;
	}
	
	private int scaleCountOfYAxis(){
		return (model.getAxisYMax() - model.getAxisYMin()) / model.getAxisYScale() + 1;
	}
	
	/**
	 * Called on every frame, so both buffers are sized freshly for the current model. Each total
	 * vertex count is multiplied by 3 for positions and by 4 for colors. Only the total matters
	 * here, not the order of the terms.
	 */
	private void initBuffers(){
	    vertexBuffer = allovateFloatBuffer(( countXYAxisVertex() + countXZAxisVertex() + countYZAxisVertex() + countValueVertex() ) * 3);
	    colorBuffer  = allovateFloatBuffer(( countXYAxisVertex() + countXZAxisVertex() + countYZAxisVertex() + countValueVertex() ) * 4);
	    
	    // 12 floats hold one quad of 4 vertices with 3 coordinates each.
	    textureVertexBuffer = allovateFloatBuffer( 12);
	    textureColorBuffer  = allovateFloatBuffer( 16);

	}

	private static FloatBuffer makeFloatBuffer(float[] arr) {
	        return OpenGLUtils.makeFloatBuffer(arr);
	}

	private static FloatBuffer allovateFloatBuffer(int count){
		return OpenGLUtils.allovateFloatBuffer(count);
	}
	
	//ピクセル位置を座標に変換
	private float pxWidthToOpenGLWidth(float pxWidth){
		// Reduces to 2/height per pixel, the same factor used for heights, so a pixel has the same
		// size on both axes. For example, with a height of 1000, 10 px becomes 0.02 units.
		return (float)width/(float)height * 2.0f/(float)width * pxWidth;
	}
	
	private float pxHeightToOpenGLHeight(float pxHeight){
		return 2.0f/(float)height * pxHeight;
	}
	
	private float pxDepthToOpenGLDepth(float pxDepth){
		// Scales pixels the same way as heights and multiplies the result by the current maxZ.
		return maxZOfChart() * 2.0f/(float)height * pxDepth;
	}

}

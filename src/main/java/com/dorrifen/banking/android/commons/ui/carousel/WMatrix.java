/*
 * Adds a getY helper to the Android Matrix, reading the vertical translation out of the nine
 * matrix values.
 */
package com.dorrifen.banking.android.commons.ui.carousel;

import android.graphics.Matrix;

public class WMatrix extends Matrix {
	
    private static final String TAG = WMatrix.class.getSimpleName();
    
    /**
     * Scratch buffer reused by getY so each call allocates nothing.
     */
    private float[] values = new float[9];
    
    public WMatrix(Matrix src) {
		super(src);
	}
    
    public WMatrix() {
    	super();
    }
    
    @Override
    public void set(Matrix src) {    	
    	super.set(src);
    }
    
    @Override
    public boolean postTranslate(float dx, float dy) {
    	
    	return super.postTranslate(dx, dy);
    }
    
    /**
     * Returns the Y position value of this matrix.
     */
    public float getY() {
    	getValues(values);
    	return values[MTRANS_Y];
    }
}

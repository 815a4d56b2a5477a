package com.rarepebble.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the colour picker library's ColorPickerView, which no registry here serves. The
 * upper part is a field of colours, hue from left to right and brightness from top to bottom; the
 * strip below it shows the current colour. A touch on the field picks the colour under it, keeping
 * the alpha that setColor gave.
 */
public class ColorPickerView extends View {
	private final Paint paint = new Paint();
	private int color = Color.BLACK;
	private Shader hueShader;
	private Shader shadeShader;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	private int fieldHeight() {
		return getHeight() * 4 / 5;
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		int[] hues = new int[7];
		for (int i = 0; i < hues.length; i++) {
			hues[i] = Color.HSVToColor(new float[] { i * 60f, 1f, 1f });
		}
		hueShader = new LinearGradient(0, 0, width, 0, hues, null, Shader.TileMode.CLAMP);
		shadeShader = new LinearGradient(0, 0, 0, fieldHeight(), Color.TRANSPARENT, Color.BLACK,
				Shader.TileMode.CLAMP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int fieldHeight = fieldHeight();
		paint.setShader(hueShader);
		canvas.drawRect(0, 0, width, fieldHeight, paint);
		paint.setShader(shadeShader);
		canvas.drawRect(0, 0, width, fieldHeight, paint);
		paint.setShader(null);
		paint.setColor(color);
		canvas.drawRect(0, fieldHeight, width, getHeight(), paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getY() > fieldHeight()) {
			return false;
		}
		float hue = 360f * Math.min(Math.max(event.getX() / getWidth(), 0f), 1f);
		float value = 1f - Math.max(event.getY(), 0f) / fieldHeight();
		color = Color.HSVToColor(Color.alpha(color), new float[] { hue, 1f, value });
		invalidate();
		return true;
	}
}

// Stand-in for MPAndroidChart's ColorTemplate (library not served here): the five colour lists the
// app joins for its pie slices. The colours are this stand-in's own choice.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
	public static final int[] VORDIPLOM_COLORS = {
			Color.rgb(190, 240, 150), Color.rgb(250, 245, 150), Color.rgb(250, 210, 150),
			Color.rgb(150, 215, 245), Color.rgb(250, 150, 160)
	};
	public static final int[] JOYFUL_COLORS = {
			Color.rgb(215, 80, 120), Color.rgb(250, 150, 60), Color.rgb(245, 200, 90),
			Color.rgb(105, 160, 125), Color.rgb(50, 150, 130)
	};
	public static final int[] COLORFUL_COLORS = {
			Color.rgb(195, 40, 75), Color.rgb(70, 145, 225), Color.rgb(245, 190, 20),
			Color.rgb(105, 175, 60), Color.rgb(170, 85, 180)
	};
	public static final int[] LIBERTY_COLORS = {
			Color.rgb(205, 240, 240), Color.rgb(150, 210, 220), Color.rgb(120, 185, 200),
			Color.rgb(45, 135, 150), Color.rgb(30, 95, 120)
	};
	public static final int[] PASTEL_COLORS = {
			Color.rgb(65, 90, 130), Color.rgb(100, 145, 100), Color.rgb(180, 145, 110),
			Color.rgb(170, 120, 160), Color.rgb(140, 135, 190)
	};
}

// Stand-in for MPAndroidChart's Easing (library not served here): the easing names the app passes
// to animateX. The stand-in charts draw their data at once, so the option is only accepted.
package com.github.mikephil.charting.animation;

public class Easing {
	public enum EasingOption {
		EaseInOutQuad
	}
}

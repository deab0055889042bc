// Stand-in for MPAndroidChart's Description (library not served here): the chart's description
// text, of which the app only turns the display off.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}

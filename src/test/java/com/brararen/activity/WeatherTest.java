package com.brararen.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.brararen.standin.CloudServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The home screen shows the weather of the device's city. The weather host t.weather.sojson.com is
 * mapped to 127.0.0.1 by the test run's hosts file (surefire argLine -Djdk.net.hosts.file), where a
 * second cloud stand-in answers on port 80.
 */
public class WeatherTest extends DeviceRun {

	private CloudServer weatherHost;

	@Before
	public void startWeatherHost() throws Exception {
		weatherHost = new CloudServer(80);
		weatherHost.start();
	}

	@After
	public void stopWeatherHost() {
		weatherHost.stop();
	}

	@Test
	public void theHomeScreenShowsTheWeatherOfTheDevicesCity() throws Exception {
		MainActivity main = startWith("13800000321", "A1B2C3D4E5FA:box");
		JSONObject today = new JSONObject(post("/api/weather/city/101010100", ""));
		String expected = today.getJSONObject("data").getString("wendu") + "，"
				+ today.getJSONObject("data").getJSONArray("forecast").getJSONObject(0).getString("type");
		TextView weather = (TextView) main.findViewById(R.id.weather);
		waitFor("the weather shown", () -> expected.equals(weather.getText().toString()));
	}
}

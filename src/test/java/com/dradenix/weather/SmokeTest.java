package com.dradenix.weather;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp", shadows = SurfaceHost.class)
public class SmokeTest
{
	@Test
	public void starts() throws Exception
	{
		AppHost.stub();
		MainActivity main = AppHost.startFromLauncher(320, 480);
		assertEquals("请选择城市", org.robolectric.Shadows.shadowOf(AppHost.dialog()).getTitle());
		AppHost.chooseCity("北京", "海淀");
		AppHost.pump(3000);
		CityWeather c = main.shareData.getCityInfo(0);
		System.out.println("STATUS " + c.status + " " + c.cityCode + " " + c.type + " t=" + c.current.temperature + " " + c.current.description);
		AppHost.savePng(SurfaceHost.snapshot(), "smoke");
	}
}

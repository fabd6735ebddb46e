/*
 * Shows a slideshow by building a SlideShowView in code, giving it a LocalDataSource and using it
 * as the whole screen.
 */
package photo.view.hd.gallery.activity;

import android.os.Bundle;

import photo.view.hd.gallery.activity.base.BaseActivity;
import photo.view.hd.gallery.module.data.LocalDataSource;
import photo.view.hd.gallery.view.SlideShowView;

public class SlideShowActivity extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		SlideShowView slideShowView = new SlideShowView(this);
		slideShowView.setDataSource(new LocalDataSource());
		setContentView(slideShowView);
	}
}

package com.galdelin.apps.learn.helper;

import android.app.Activity;
import android.widget.ImageView;

import com.galdelin.apps.learn.R;

public class PhraseHelper {

	public PhraseHelper(Activity activity) {
	}

	// Status 1 shows the "on" star, anything else the "off" star.
	public void setFavoriteStatus(ImageView imageView, int status) {
		imageView.setImageResource(status == 1 ? R.drawable.ic_star_on : R.drawable.ic_star_off);
	}
}

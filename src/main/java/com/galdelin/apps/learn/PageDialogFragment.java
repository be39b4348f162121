package com.galdelin.apps.learn;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

public class PageDialogFragment extends DialogFragment {

	/**
	 * These are held statically, not in the arguments Bundle, so all instances share the latest
	 * values. They are saved with the fragment's state for a restarted process.
	 */
	private static String txtTitle = "";
	private static String txtPage = "";
	private static final String KEY_TITLE = "keyTitle";
	private static final String KEY_PAGE = "keyPage";

	public static PageDialogFragment newInstance(String title, String page) {
		PageDialogFragment f = new PageDialogFragment();
		//
		txtTitle = title;
		txtPage = page;
		return f;
	}
	
	/**
	 * Shows whatever title and page the last two-argument call set.
	 */
	public static PageDialogFragment newInstance() {
		PageDialogFragment f = new PageDialogFragment();	
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			txtTitle = savedInstanceState.getString(KEY_TITLE);
			txtPage = savedInstanceState.getString(KEY_PAGE);
		}

		int style = DialogFragment.STYLE_NO_FRAME;
		int theme = R.style.ThemeDialogCustom;
		setStyle(style, theme);
		// Retain the fragment information including its members
		setRetainInstance(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_TITLE, txtTitle);
		outState.putString(KEY_PAGE, txtPage);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_page, container, false);
		//
		TextView textViewTitle = (TextView) v.findViewById(R.id.textViewTitle);
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/museo.ttf");
		textViewTitle.setTypeface(face);
		textViewTitle.setText(txtTitle);
		//
		String customHtml = LearnApp.prepareHtml(getActivity(), txtPage);
		WebView webView = (WebView) v.findViewById(R.id.webViewPage);
		webView.loadDataWithBaseURL(null, customHtml, "text/html", "UTF-8", null);
		// Watch for button clicks.
		Button buttonClose = (Button) v.findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});
		return v;
	}
	
	@Override
	public void onDestroyView() {
		// The view also goes while the dialog shows, as the screen turns: the dismiss that follows
		// must not remove the retained fragment, whose dialog is built again.
		if (getDialog() != null) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	   @Override
	   public void onViewCreated(View view, Bundle savedInstanceState) {
	       super.onViewCreated(view, savedInstanceState);
	       // This will allow to dismiss the dialog if the outside of it is tapped.
	       getDialog().setCanceledOnTouchOutside(true);
	   }
}

package com.alnora.bjbj.total.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.alnora.bjbj.R;

public class ProgressHUD extends Dialog {
	
	private Activity activity;
	/**
	 * Back key presses on this dialog go to the given activity, so it must stay valid while the
	 * dialog is shown.
	 */
	public ProgressHUD(Activity context) {
		super(context,R.style.progress_hud);
		activity = context;
		init();
	}

	private void init() {
		setContentView(R.layout.view_progress_hud);
		setCanceledOnTouchOutside(false);
		// Back key is forwarded to the owning activity
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean isHandled = false;
				// Only the back key is consumed; every other key returns false and keeps its
				// default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// a press comes as key down and key up; the activity hears it once
					if (event.getAction() == KeyEvent.ACTION_UP) {
						activity.onBackPressed();
					}
					isHandled = true;
				}
				return isHandled;
			}
		});
	}
}

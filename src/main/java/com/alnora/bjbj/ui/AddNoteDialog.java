/*
 * Wraps an AlertDialog with a custom layout for entering a text note, and hands each non-empty
 * note to a caller-supplied callback as a TraceAction. The constructor builds the dialog and wires
 * both buttons. show() clears the text, displays the dialog and asks for the soft keyboard after a
 * delay. OK trims the text, builds an action stamped with the current time and passes it on; then
 * both OK and Cancel dismiss the dialog.
 */
package com.alnora.bjbj.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.alnora.bjbj.R;
import com.alnora.bjbj.trace.DateUtil;
import com.alnora.bjbj.trace.TraceAction;

import java.util.Timer;
import java.util.TimerTask;

public class AddNoteDialog implements View.OnClickListener{

    private AlertDialog adlg;
    private Context mContext;
    private OnAddNote onAddNote;
    private InputMethodManager imm;
    private Button ok;
    private Button cancel;
    private EditText ev_desc;

    public AddNoteDialog(Context mContext, OnAddNote onAddNote) {
        this.mContext = mContext;
        this.adlg = new AlertDialog.Builder(mContext).create();
        this.onAddNote = onAddNote;
        init();
    }

    private void init() {
        LayoutInflater li = LayoutInflater.from(mContext);
        View adlgLayout = li.inflate(R.layout.dialog_note, null);
        cancel = (Button) adlgLayout.findViewById(R.id.cancel);
        ok = (Button) adlgLayout.findViewById(R.id.ok);
        ev_desc = (EditText) adlgLayout.findViewById(R.id.ev_desc);
        adlg.setCanceledOnTouchOutside(true);
        // Showing once before setting the layout lets the dialog build its default content first,
        // so the custom view set on the window afterwards is not replaced when show() is next
        // called.
        adlg.show();
        Window window = adlg.getWindow();
        adlg.dismiss();
        window.setContentView(adlgLayout);
        // allow the soft keyboard to appear for the EditText
        adlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    public void show() {
        // Clears text left from the previous note, so every opening starts empty.
        if (ev_desc != null)
            ev_desc.setText(null);
        adlg.show();
        // Keyboard request is delayed 300 ms so the dialog's window has focus first; it runs on
        // the timer's thread, not the UI thread, and then ends that thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                imm = (InputMethodManager) ev_desc.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(ev_desc, 0);
                timer.cancel();
            }
        }, 300);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ok:
                String desc = ev_desc.getText().toString().trim();
                // Whitespace-only input trims to empty and creates no action, but it still reaches
                // the dismiss below.
                if (!desc.isEmpty()){
                    if (onAddNote != null){
                        long time = DateUtil.getMillis();
                        TraceAction ac = new TraceAction();
                        ac.setType(2);
                        ac.setTimeStamp(time);
                        ac.setActionNote(desc);
                        onAddNote.onAddNote(ac);
                    }
                }
                // falls through to dismiss the dialog
            case R.id.cancel:
                adlg.dismiss();
                break;
            default:break;
        }
    }

    /**
     * Receives each note built on OK; the dialog keeps no reference to the action after the call.
     */
    public static interface OnAddNote{
        public void onAddNote(TraceAction ac);
    }
}

/*
 * Shows a drop-down panel of settings switches under an anchor view, whose background is swapped
 * while the panel is open. The constructor inflates the layout and wires each row and switch. show
 * displays the panel, then initData loads the current values into the switches. Tapping a row
 * flips its switch, and checked changes reach onCheckedChanged, which writes the value to
 * GlobalParam or, for background audio, to the ifremind SharedPreferences. On dismissal the
 * anchor's old background is restored and the listener from setOnHideListener runs.
 */
package com.alnora.bjbj.map.popupwindow;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.alnora.bjbj.R;
import com.alnora.bjbj.service.GlobalParam;

public class GuideSettingPopupwindow extends PopupWindow implements CompoundButton.OnCheckedChangeListener,View.OnClickListener {

    private Context context;
    private View upView;
    /**
     * Outside listener set through setOnHideListener; it is separate from PopupWindow's own
     * dismiss listener, which the constructor takes for itself.
     */
    private OnDismissListener onDismissListener;
    /**
     * Anchor background captured at construction and put back on dismiss, since show replaces it
     * with btn_close.
     */
    private Drawable oldDrawable;


    private RelativeLayout rl_slideSwitch_common;
    private SwitchCompat slideSwitch_common;

    private RelativeLayout rl_slideSwitch_periphery;
    private SwitchCompat slideSwitch_periphery;

    private RelativeLayout rl_slideSwitch_auto_play;
    private SwitchCompat slideSwitch_auto_play;
    private RelativeLayout rl_slideSwitch_spot_noreport;
    private SwitchCompat slideSwitch_spot_noreport;
    private RelativeLayout rl_slideSwitch_bg_audio;
    private SwitchCompat slideSwitch_bg_audio;

    private RelativeLayout rl_slideSwitch_click_play;
    private SwitchCompat slideSwitch_click_play;
    private RelativeLayout rl_slideSwitch_foot;
    private SwitchCompat slideSwitch_foot;


    /**
     * upView supplies the Context for inflation and resources, and is both the anchor for show and
     * the view whose background changes while the panel is open.
     */
    public GuideSettingPopupwindow(View upView) {
        this.upView = upView;
        this.context = upView.getContext();
        oldDrawable = upView.getBackground();

        View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_guidesetting, null);
        setContentView(view);
        //设置宽度
        setWidth(android.view.WindowManager.LayoutParams.FILL_PARENT);
        //设置高度
        setHeight(android.view.WindowManager.LayoutParams.WRAP_CONTENT);
        //设置是否能获取焦点
        setFocusable(true);
        //设置PopupWindow的背景(透明)
        setBackgroundDrawable(upView.getContext().getResources().getDrawable(
                android.R.color.transparent));
        //显示和关闭的动画效果
        setAnimationStyle(R.style.right_popup_anim);

        //关闭时恢复原背景，并通知外部监听
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // PopupWindow keeps one dismiss listener, so callers must use setOnHideListener;
                // calling setOnDismissListener would replace this one and the background would not
                // be restored.
                GuideSettingPopupwindow.this.upView.setBackgroundDrawable(oldDrawable);
                if (onDismissListener != null) {
                    onDismissListener.onDismiss();
                }
            }
        });

        rl_slideSwitch_common=(RelativeLayout) view.findViewById(R.id.rl_slideSwitch_common);
        rl_slideSwitch_common.setOnClickListener(this);
        slideSwitch_common = (SwitchCompat) view.findViewById(R.id.slideSwitch_common);
        // Row clicks go to onClick and toggle the switch; the switch change then goes to
        // onCheckedChanged, which stores it.
        slideSwitch_common.setOnCheckedChangeListener(this);


        rl_slideSwitch_periphery=(RelativeLayout) view.findViewById(R.id.rl_slideSwitch_periphery);
        rl_slideSwitch_periphery.setOnClickListener(this);
        slideSwitch_periphery = (SwitchCompat) view.findViewById(R.id.slideSwitch_periphery);
        slideSwitch_periphery.setOnCheckedChangeListener(this);


        rl_slideSwitch_auto_play=(RelativeLayout) view.findViewById(R.id.rl_slideSwitch_auto_play);
        rl_slideSwitch_auto_play.setOnClickListener(this);
        slideSwitch_auto_play=(SwitchCompat)view.findViewById(R.id.slideSwitch_auto_play);
        slideSwitch_auto_play.setOnCheckedChangeListener(this);

        rl_slideSwitch_spot_noreport=(RelativeLayout) view.findViewById(R.id.rl_slideSwitch_spot_noreport);
        rl_slideSwitch_spot_noreport.setOnClickListener(this);
        slideSwitch_spot_noreport=(SwitchCompat)view.findViewById(R.id.slideSwitch_spot_noreport);

        rl_slideSwitch_bg_audio=(RelativeLayout) view.findViewById(R.id.rl_slideSwitch_bg_audio);
        rl_slideSwitch_bg_audio.setOnClickListener(this);
        slideSwitch_bg_audio=(SwitchCompat)view.findViewById(R.id.slideSwitch_bg_audio);
        slideSwitch_bg_audio.setOnCheckedChangeListener(this);

        rl_slideSwitch_click_play=(RelativeLayout) view.findViewById(R.id.rl_slideSwitch_click_play);
        rl_slideSwitch_click_play.setOnClickListener(this);
        slideSwitch_click_play=(SwitchCompat)view.findViewById(R.id.slideSwitch_click_play);
        slideSwitch_click_play.setOnCheckedChangeListener(this);

        rl_slideSwitch_foot=(RelativeLayout) view.findViewById(R.id.rl_slideSwitch_foot);
        rl_slideSwitch_foot.setOnClickListener(this);
        slideSwitch_foot=(SwitchCompat)view.findViewById(R.id.slideSwitch_foot);
        slideSwitch_foot.setOnCheckedChangeListener(this);

        LinearLayout content=(LinearLayout)view.findViewById(R.id.content);
        content.setOnClickListener(this);
        LinearLayout allset=(LinearLayout)view.findViewById(R.id.allset);
        // Passing null still makes the view clickable, so taps on this layout are consumed and do
        // nothing, while a tap on content closes the panel.
        allset.setOnClickListener(null);


    }

    /**
     * setChecked fires onCheckedChanged only when a switch's state actually changes, and then
     * writes the same value back, so loading rewrites stored values without altering them.
     */
    private void initData(){
        boolean isShowCommodSpot = GlobalParam.getShowCommodSpot();
        slideSwitch_common.setChecked(isShowCommodSpot);

        boolean isShowPeripherySpot = GlobalParam.getShowPeripherySpot();
        slideSwitch_periphery.setChecked(isShowPeripherySpot);

        boolean isAppAutoPlay = GlobalParam.getAppAutoPlay();
        slideSwitch_auto_play.setChecked(isAppAutoPlay);

        SharedPreferences prefs_ifremind=context.getSharedPreferences("ifremind",context.MODE_PRIVATE);
        // Falls back to false when the key has never been written.
        boolean bg_audio=prefs_ifremind.getBoolean("BG_AUDIO_STATUS_TAG",false);
        Log.e("test","bg_audio "+bg_audio);
        slideSwitch_bg_audio.setChecked(bg_audio);

        boolean isClickPlay = GlobalParam.getClickPlay();
        slideSwitch_click_play.setChecked(isClickPlay);

        boolean isScenicAreaRecordFoots = GlobalParam.getInstance().isScenicAreaRecordFoots();
        slideSwitch_foot.setChecked(isScenicAreaRecordFoots);

        rl_slideSwitch_spot_noreport.setVisibility(View.GONE);
    }



    public void show() {
        // The negative offset pulls the panel up 6 dp over the anchor. initData runs after
        // showing, so switches are reloaded from storage on every show.
        showAsDropDown(upView, 0, -dp2Px(upView.getContext(), 6));
        upView.setBackgroundResource(R.drawable.btn_close);
        initData();
    }

    public void hide() {
        dismiss();
    }

    /**
     * The listener runs after the anchor's background has been restored.
     */
    public void setOnHideListener(OnDismissListener hide) {
        this.onDismissListener = hide;
    }

    /**
     * Rounds to the nearest pixel: 6 dp at density 2.75 gives 16.5 + 0.5 = 17.0, so 17; at 1.33 it
     * gives 7.98 + 0.5 = 8.48, cast to 8.
     */
    private int dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public void onClick(View v) {
        // Rows only flip their switch, so the value is saved once, through onCheckedChanged.
        switch (v.getId()) {
            case R.id.rl_slideSwitch_common:
                slideSwitch_common.setChecked(!slideSwitch_common.isChecked());
                break;
            case R.id.rl_slideSwitch_periphery:
                slideSwitch_periphery.setChecked(!slideSwitch_periphery.isChecked());
                break;
            case R.id.rl_slideSwitch_auto_play:
                slideSwitch_auto_play.setChecked(!slideSwitch_auto_play.isChecked());
                break;
            case R.id.rl_slideSwitch_spot_noreport:
                slideSwitch_spot_noreport.setChecked(!slideSwitch_spot_noreport.isChecked());
                break;
            case R.id.rl_slideSwitch_bg_audio:
                slideSwitch_bg_audio.setChecked(!slideSwitch_bg_audio.isChecked());
                break;
            case R.id.rl_slideSwitch_click_play:
                slideSwitch_click_play.setChecked(!slideSwitch_click_play.isChecked());
                break;
            case R.id.rl_slideSwitch_foot:
                slideSwitch_foot.setChecked(!slideSwitch_foot.isChecked());
                break;
            case R.id.content:
                this.dismiss();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.e("test","isChecked = "+isChecked);
        // Handles user toggles, row clicks and initData's setChecked calls alike; an id with no
        // case changes nothing.
        switch (buttonView.getId()) {
            case R.id.slideSwitch_common:
                GlobalParam.setShowCommodSpot(isChecked);
                break;
            case R.id.slideSwitch_periphery:
                GlobalParam.setShowPeripherySpot(isChecked);
                break;
            case R.id.slideSwitch_auto_play:
                GlobalParam.setAppAutoPlay(isChecked);
                break;
            case R.id.slideSwitch_bg_audio:
                // Saved under BG_AUDIO_STATUS_TAG in the private ifremind preferences, the same
                // key initData reads; apply writes in the background without blocking.
                SharedPreferences prefs_ifremind=context.getSharedPreferences("ifremind",context.MODE_PRIVATE);
                SharedPreferences.Editor editor_ifremind=prefs_ifremind.edit();
                editor_ifremind.putBoolean("BG_AUDIO_STATUS_TAG", isChecked);
                editor_ifremind.apply();
                break;
            case R.id.slideSwitch_click_play:
                GlobalParam.setClickPlay(isChecked);
                break;
            case R.id.slideSwitch_foot:
                // This switch goes through the GlobalParam instance instead of a static setter.
                GlobalParam.getInstance().setScenicAreaRecordFoots(isChecked);
                break;

        }

    }
}

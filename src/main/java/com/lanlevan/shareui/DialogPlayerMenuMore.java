/*
 * Builds a bottom sheet of share icons and extra action icons for a played item, and decides which
 * icons show before the dialog opens. The constructor looks up every view, makes each child of the
 * share row and of the action row clickable, and hides them all. At show(), either a
 * caller-supplied list of integer action codes turns icons on one by one, or bindActionDef() picks
 * icons from the item's data source, the app language and its pic mode. A click is turned back
 * into the same integer code and passed to the IShareDialogEvent listener, so menuItemEvent() and
 * onClick() must keep the same code for each icon.
 */
package com.lanlevan.shareui;

import android.content.Context;
import android.support.annotation.AnimRes;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevan.module.app.AppSettingInfo;
import com.lanlevan.module.dialog.DTDialog;
import com.lanlevan.module.libs.DTUtils;
import com.lanlevan.module.net.player.PlaySourceInfo;
import com.lanlevan.module.net.player.PlayerData;
import com.lanlevan.module.widget.badge.BadgeView;

import java.util.List;
import java.util.Locale;

/**
 * 全景播放列表更多功能弹窗
 */
public class DialogPlayerMenuMore extends DTDialog implements View.OnClickListener {

    /**
     * Log tag, used only when a click arrives with no listener set.
     */
    private static final String TAG = "DialogPlayerMenuMore";

    /**
     * Receives the integer code of a clicked icon together with this dialog; when null, any click
     * just closes the dialog.
     */
    public IShareDialogEvent shareDialogEvent;

    /**
     * Item whose source and pic mode bindActionDef() reads; it is used only when actionList is
     * null or empty.
     */
    public PlaySourceInfo playSourceInfo;

    public LinearLayout linearLayoutTitle, linearLayoutCancel;

    public ImageView iv_share_qq,
            iv_share_qZone,
            iv_share_weixin,
            iv_share_weixin_circle,
            iv_share_sina,
            iv_share_Facebook,
            iv_share_Twitter,
            iv_share_Youtube,
            iv_share_more;

    //分享分割线
    public View viewLineMore;
    //分享布局
    public LinearLayout linearLayoutShare;
    //显示功能菜单区域
    public LinearLayout linearLayoutMore;
    //模版 删除 下载 编辑 重编辑 上传
    public ImageView iv_more_template, iv_more_del, iv_more_download, iv_more_edit, iv_more_re_edit, iv_more_upload;

    /**
     * Codes of the icons to show; when set and non-empty it fully replaces the default rules in
     * bindActionDef().
     */
    public List<Integer> actionList;

    /**
     * Must be called before show() to take effect, since the list is read only there; returns this
     * for chaining.
     */
    public DialogPlayerMenuMore setActionList(List<Integer> actionList) {
        this.actionList = actionList;
        return this;
    }

    /**
     * Visibility is settled first and the width check is armed next, so the layout pass that
     * super.show() brings measures the rows with their final set of icons.
     */
    @Override
    public void show(@AnimRes int enterAnim, @AnimRes int exitAnim) {
        // With a list, only its codes become visible and all other row children stay hidden from
        // the constructor; duplicate codes just set the same icon visible again.
        if( actionList != null && !actionList.isEmpty() ){
            for (Integer integer : actionList) {
                menuItemEvent(integer);
            }
        }else{
            bindActionDef();
        }
        initViewSize(); //初始化尺寸
        super.show(enterAnim, exitAnim);
    }

    /**
     * @description 是否显示分享区域
     */
    public DialogPlayerMenuMore toggleShareView(boolean isShow) {
        // Hides or shows the whole share row, whatever visibility its icons have.
        linearLayoutShare.setVisibility(isShow ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * @description 是否显示更多区域
     */
    public DialogPlayerMenuMore toggleMenuMoreView(boolean isShow) {
        // The divider above the action row follows the row, so no stray line is left when it is
        // hidden.
        linearLayoutMore.setVisibility(isShow ? View.VISIBLE : View.GONE);
        viewLineMore.setVisibility(isShow ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * @description 是否显示 头部信息
     */
    public DialogPlayerMenuMore toggleTitleView(boolean isShow) {
        linearLayoutTitle.setVisibility(isShow ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * @description 是否显示 取消
     */
    public DialogPlayerMenuMore toggleCancel(boolean isShow) {
        // The divider for the cancel area is looked up on each call rather than kept in a field,
        // and follows the cancel layout's visibility.
        linearLayoutCancel.setVisibility(isShow ? View.VISIBLE : View.GONE);
        View lineCancel = (View) this.findViewById(R.id.lineCancel);
        lineCancel.setVisibility(isShow ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Attaches a badge to the given view, taking its text colour, background and text size from
     * this module's resources; the caller sets the text.
     */
    public BadgeView createBadgeView(View view) {
        Context context = view.getContext();
        BadgeView badgeView = new BadgeView(view);
        badgeView.bindTarget(view);
        badgeView.setBadgeTextColor(context.getResources().getColor(R.color.share_ui_badge_textColor));  //设置Badge字体颜色
        badgeView.setBadgeBackgroundColor(context.getResources().getColor(R.color.share_ui_badge_background)); //设置Badge背景颜色
        badgeView.setBadgeTextSize(context.getResources().getDimensionPixelSize(R.dimen.share_ui_badge_text_size), false);
        return badgeView;
    }

    /**
     * 显示   功能模版     标签
     */
    public DialogPlayerMenuMore showEventTemplateBadge() {
        // Puts the poster label on the template icon; each call creates a new badge on that icon.
        BadgeView badgeView = createBadgeView(iv_more_template);
        badgeView.setBadgeText(iv_more_template.getResources().getString(R.string.share_ui_text_poster));
        return this;
    }

    /**
     * 功能菜单事件
     *
     * @param type 事件类型
     */
    private void menuItemEvent(int type) {
        // Codes 0–7 and 13 show share icons, 8–12 and 14 show action icons; any other code falls
        // through with no change.
        switch (type) {
            case 14:
                //模版功能 ,mini功能弹出 + badge 标签
                iv_more_template.setVisibility(View.VISIBLE);
                showEventTemplateBadge();
                break;
            case 0:
                iv_share_Facebook.setVisibility(View.VISIBLE);
                break;
            case 1:
                iv_share_Twitter.setVisibility(View.VISIBLE);
                break;
            case 13:
                iv_share_Youtube.setVisibility(View.VISIBLE);
                break;
            case 2:
                iv_share_qq.setVisibility(View.VISIBLE);
                break;
            case 3:
                iv_share_qZone.setVisibility(View.VISIBLE);
                break;
            case 4:
                iv_share_weixin.setVisibility(View.VISIBLE);
                break;
            case 5:
                iv_share_weixin_circle.setVisibility(View.VISIBLE);
                break;
            case 6:
                //新浪微博
                iv_share_sina.setVisibility(View.VISIBLE);
                break;
            case 7:
                iv_share_more.setVisibility(View.VISIBLE);
                break;
            case 9:
                iv_more_del.setVisibility(View.VISIBLE);
                break;
            case 10:
                iv_more_download.setVisibility(View.VISIBLE);
                break;
            case 11:
                //编辑
                iv_more_edit.setVisibility(View.VISIBLE);
                break;
            case 12:
                //重编辑
                iv_more_re_edit.setVisibility(View.VISIBLE);
                break;
            case 8:
                iv_more_upload.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Each branch sends the code that menuItemEvent() uses for the same icon; for example, the
     * upload icon sends 8, which is the code that shows it.
     */
    @Override
    public void onClick(View v) {

        // With no listener, even the cancel button goes through this branch, so the dialog still
        // closes and a warning is logged.
        if (shareDialogEvent == null) {
            dismiss();
            Log.w(TAG, "shareDialogEvent  is  null  !!! ");
            return;
        }

        // Cancel only dismisses and never reaches the listener; any other click leaves the dialog
        // open here.
        if (v.getId() == R.id.tv_cancel) {
            this.dismiss();
        } else if (v.getId() == R.id.iv_share_more) {
            shareDialogEvent.onDialogEvent(7, this);
        } else if (v.getId() == R.id.iv_share_qq) {
            shareDialogEvent.onDialogEvent(2, this);
        } else if (v.getId() == R.id.iv_share_qzone) {
            shareDialogEvent.onDialogEvent(3, this);
        } else if (v.getId() == R.id.iv_share_sina) {
            shareDialogEvent.onDialogEvent(6, this);
        } else if (v.getId() == R.id.iv_share_weixin) {
            shareDialogEvent.onDialogEvent(4, this);
        } else if (v.getId() == R.id.iv_share_weixin_circle) {
            shareDialogEvent.onDialogEvent(5, this);
        } else if (v.getId() == R.id.iv_share_Twitter) {
            shareDialogEvent.onDialogEvent(1, this);
        } else if (v.getId() == R.id.iv_share_facebook) {
            shareDialogEvent.onDialogEvent(0, this);
        }else if(v.getId()==R.id.iv_share_YouTube){
            shareDialogEvent.onDialogEvent(13, this);
        }  else if (v.getId() == R.id.iv_more_del) {
            shareDialogEvent.onDialogEvent(9, this);
        } else if (v.getId() == R.id.iv_more_download) {
            shareDialogEvent.onDialogEvent(10, this);
        } else if (v.getId() == R.id.iv_more_edit) {
            shareDialogEvent.onDialogEvent(11, this);
        } else if (v.getId() == R.id.iv_more_re_edit) {
            shareDialogEvent.onDialogEvent(12, this);
        } else if (v.getId() == R.id.iv_more_upload) {
            shareDialogEvent.onDialogEvent(8, this);
        } else if (v.getId() == R.id.iv_more_template) {
            shareDialogEvent.onDialogEvent(14, this);
        }

    }

    /**
     * Screen width in pixels, stored by initViewSize() before the layout listeners read it.
     */
    int screenWidth;

    /**
     * 根据数据类型, 决定页面功能显示
     */
    private void bindActionDef() {
        // Returns with no change, so every icon keeps the hidden state from the constructor.
        if (playSourceInfo == null) {
            return;
        }

        // The source must not be null, since a switch on a null enum throws NullPointerException.
        PlayerData.DataSource source = playSourceInfo.getSource();
        // Each case only hides views and never shows one; any icon made visible here comes from
        // the language and mode checks below.
        switch (source) {
            case Net:
                //显示 分享
                linearLayoutMore.setVisibility(View.GONE);
                ((View) this.findViewById(R.id.view_line_more)).setVisibility(View.GONE);
                iv_more_upload.setVisibility(View.GONE);
                iv_more_del.setVisibility(View.GONE);
                iv_more_download.setVisibility(View.GONE);
                iv_more_edit.setVisibility(View.GONE);
                iv_more_re_edit.setVisibility(View.GONE);
                break;
            case Local:
                //不显示  删除 下载 编辑  重编辑
                iv_more_del.setVisibility(View.GONE);
                iv_more_download.setVisibility(View.GONE);
                iv_more_edit.setVisibility(View.GONE);
                iv_more_re_edit.setVisibility(View.GONE);
                break;
            case Live:
                //不显示 删除 下载 上传 编辑  重编辑
                iv_more_del.setVisibility(View.GONE);
                iv_more_download.setVisibility(View.GONE);
                iv_more_upload.setVisibility(View.GONE);
                iv_more_edit.setVisibility(View.GONE);
                iv_more_re_edit.setVisibility(View.GONE);
                break;
            case Camera:
                //显示  删除 下载
                ((View) this.findViewById(R.id.view_line_more)).setVisibility(View.GONE);
                // For this source the whole share row is hidden, not just some of its icons.
                linearLayoutShare.setVisibility(View.GONE);
                iv_more_upload.setVisibility(View.GONE);
                iv_more_edit.setVisibility(View.GONE);
                iv_more_re_edit.setVisibility(View.GONE);
                break;
        }
        // The language check compares toString() forms, so a zh_CN setting matches Locale.CHINA
        // and hides the icons for codes 0 and 1, while any other locale, including other Chinese
        // variants, hides the icons for codes 2 to 6.
        Locale appSettingLanguage = AppSettingInfo.getAppSettingLanguage();

        if(appSettingLanguage.toString().equals(Locale.CHINA.toString())){
            iv_share_Facebook.setVisibility(View.GONE);
            iv_share_Twitter.setVisibility(View.GONE);
        }else{
            iv_share_qq.setVisibility(View.GONE);
            iv_share_qZone.setVisibility(View.GONE);
            iv_share_weixin.setVisibility(View.GONE);
            iv_share_weixin_circle.setVisibility(View.GONE);
            iv_share_sina.setVisibility(View.GONE);
        }

        //本地数据且非中文环境时才显示分享到 YouTube
        if(playSourceInfo.getPicMode() == 6 && playSourceInfo.getSource() == PlayerData.DataSource.Local && !appSettingLanguage.toString().equals(Locale.CHINA.toString()))
        {
            // Shown only when pic mode is 6, the source is Local and the language is not zh_CN;
            // for example, pic mode 6 with a Net source stays hidden.
            iv_share_Youtube.setVisibility(View.VISIBLE);
        }else{
            iv_share_Youtube.setVisibility(View.GONE);
        }

        //如果来自本地，更多选项打开
        if(playSourceInfo.getSource() == PlayerData.DataSource.Local)
        {
            // The icon for code 7 is tied only to the Local source, whatever the language.
            iv_share_more.setVisibility(View.VISIBLE);
        }else{
            iv_share_more.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog is bottom-aligned and spans the full width; all findViewById lookups come after
     * setView(), which gives them the layout to search.
     */
    public DialogPlayerMenuMore(Context context, PlaySourceInfo playSourceInfo, IShareDialogEvent shareDialogEvent) {
        super(context, R.style.share_ui__style_dtdialogMenuMore, R.style.dtdialogAnim);
        this.setView(R.layout.share_ui_dialog_playermenu);
        this.setGravity(Gravity.BOTTOM);
        this.setWidthPercentage(1f);

        this.shareDialogEvent = shareDialogEvent;
        this.playSourceInfo = playSourceInfo;
        linearLayoutTitle = (LinearLayout) this.findViewById(R.id.ll_title);
        linearLayoutCancel = (LinearLayout) this.findViewById(R.id.cancelLayLayout);
        iv_share_qq = (ImageView) this.findViewById(R.id.iv_share_qq);
        iv_share_qZone = (ImageView) this.findViewById(R.id.iv_share_qzone);
        iv_share_weixin = (ImageView) this.findViewById(R.id.iv_share_weixin);
        iv_share_weixin_circle = (ImageView) this.findViewById(R.id.iv_share_weixin_circle);
        iv_share_sina = (ImageView) this.findViewById(R.id.iv_share_sina);
        iv_share_Facebook=(ImageView)this.findViewById(R.id.iv_share_facebook);
        iv_share_Twitter=(ImageView)this.findViewById(R.id.iv_share_Twitter);
        iv_share_Youtube=(ImageView)this.findViewById(R.id.iv_share_YouTube);
        iv_share_more = (ImageView) this.findViewById(R.id.iv_share_more);

        viewLineMore = (View) this.findViewById(R.id.view_line_more);

        linearLayoutShare = (LinearLayout) this.findViewById(R.id.ll_share_more);
        // Every child of the share row starts hidden with this dialog as its click listener, so an
        // icon shows only if show() turns it on later.
        int childCount = linearLayoutShare.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = linearLayoutShare.getChildAt(i);
            view.setOnClickListener(this);
            view.setVisibility(View.GONE);
        }

        linearLayoutMore = (LinearLayout) this.findViewById(R.id.ll_menu_more);
        // Same setup for the action row, including the template icon if it is a child there.
        int childCountMore = linearLayoutMore.getChildCount();
        for (int i = 0; i < childCountMore; i++) {
            View view = linearLayoutMore.getChildAt(i);
            view.setOnClickListener(this);
            view.setVisibility(View.GONE);
        }

        iv_more_template = (ImageView) this.findViewById(R.id.iv_more_template);
        iv_more_del = (ImageView) this.findViewById(R.id.iv_more_del);
        iv_more_download = (ImageView) this.findViewById(R.id.iv_more_download);
        iv_more_edit = (ImageView) this.findViewById(R.id.iv_more_edit);
        iv_more_re_edit = (ImageView) this.findViewById(R.id.iv_more_re_edit);
        iv_more_upload = (ImageView) this.findViewById(R.id.iv_more_upload);

        //cancel
        TextView cancelBtn = (TextView) this.findViewById(R.id.tv_cancel);
        // Cancel sits outside both rows, so it gets its listener here and is never hidden by the
        // loops above.
        cancelBtn.setOnClickListener(this);

    }

    /**
     * 是否完全 显示
     **/
    private void initViewSize() {

        // Read on every show so a rotation since the last show is taken into account.
        screenWidth = DTUtils.getScreenWidth(getContext());

        // A listener is added on every show and removes itself after the first layout pass: it
        // replaces the layout params, which lays the row out again and would call it forever.
        linearLayoutShare.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                linearLayoutShare.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The measured width is read only after layout, which is why this runs in the
                // listener and not straight after show().
                int layoutWidth = linearLayoutShare.getMeasuredWidth();
                // For a 1200 px row on a 1080 px screen, CENTER_VERTICAL keeps the row at its
                // start edge so its first icons stay in view; a row of 900 px would be centered
                // instead.
                if (layoutWidth > screenWidth) {
                    // The new params copy the width and height of the current ones and set gravity
                    // on top.
                    FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(linearLayoutShare.getLayoutParams());
                    param.gravity = Gravity.CENTER_VERTICAL;
                    linearLayoutShare.setLayoutParams(param);
                } else {
                    FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(linearLayoutShare.getLayoutParams());
                    param.gravity = Gravity.CENTER;
                    linearLayoutShare.setLayoutParams(param);
                }

            }
        });

        // Same width check for the action row, which is laid out and aligned on its own.
        linearLayoutMore.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                linearLayoutMore.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Compared against the same stored screen width as the share row.
                int layoutWidth = linearLayoutMore.getMeasuredWidth();
                // A row wider than the screen is kept at its start edge, while a narrower one is
                // centered both ways.
                if (layoutWidth > screenWidth) {
                    FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(linearLayoutMore.getLayoutParams());
                    param.gravity = Gravity.CENTER_VERTICAL;
                    linearLayoutMore.setLayoutParams(param);
                } else {
                    FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(linearLayoutMore.getLayoutParams());
                    param.gravity = Gravity.CENTER;
                    linearLayoutMore.setLayoutParams(param);
                }

            }
        });
    }

}

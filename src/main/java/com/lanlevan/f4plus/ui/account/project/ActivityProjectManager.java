/*
 * Shows two pages of projects, local and cloud, switched only through custom-view tabs. It also
 * puts a title-bar avatar button that leads either to login or to a logout dialog, and a button
 * that asks for a new project name before opening the scene manager. Login state travels by the
 * "com.lanlevan.login.stateChange" broadcast: logout() sends it, and this screen's own receiver
 * reloads the avatar. initViews must build the adapter and add the tabs before addTabLayoutView
 * runs, because that method styles only the tabs that exist at that moment. It also starts the
 * upload-check service each time it runs.
 */
package com.lanlevan.f4plus.ui.account.project;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.ui.ActivityConnect;
import com.lanlevan.f4plus.ui.account.login.ActivityLogin;
import com.lanlevan.f4plus.ui.account.login.DialogLogout;
import com.lanlevan.f4plus.ui.account.project.create.DialogEditText;
import com.lanlevan.f4plus.ui.account.project.data.FragmentCloudManager;
import com.lanlevan.f4plus.ui.account.project.data.FragmentLocalManager;
import com.lanlevan.f4plus.ui.account.project.data.scene.ActivitySceneManager;
import com.lanlevan.f4plus.ui.account.project.mode.F4PlusPanoramicProject;
import com.lanlevan.f4plus.ui.account.project.upload.ServiceUploadCheckNet;
import com.lanlevan.f4plus.ui.account.project.upload.UploadTask;
import com.lanlevan.module.app.ActivityWithTitleBar;
import com.lanlevan.module.app.DTBaseApplication;
import com.lanlevan.module.dialog.DTTipDialog;
import com.lanlevan.module.libs.DTUtils;
import com.lanlevan.module.libs.ViewUtil;
import com.lanlevan.module.net.user.NetIdentity;
import com.lanlevan.module.widget.DTMenuItem;
import com.lanlevan.module.widget.DTViewPager;

import java.util.ArrayList;
import java.util.List;

public class ActivityProjectManager extends ActivityWithTitleBar implements TabLayout.OnTabSelectedListener, View.OnClickListener {

    FragmentCloudManager fragmentCloud;
    /**
     * Index of the page on screen. It starts at 0, which matches the local tab that
     * addTabLayoutView marks as selected. onTabSelected moves the pager only when a tab's position
     * differs from this value.
     */
    int curPage;
    TabLayout tabLayout;
    DTViewPager viewPager;
    FragmentPagerAdapter fragmentPagerAdapter;
    /**
     * Page count read from the adapter, which is 2 with the local and cloud fragments.
     */
    int tabCount;

    @Override
    public View getViewContent(LayoutInflater inflater, ViewGroup group, boolean attachToRoot) {

        return inflater.inflate(R.layout.project_activity_manager, group, attachToRoot);
    }

    @Override
    public void initViews() {

        this.toggleBottomLineVisible(false);
        this.registerBroadcastReceiver(new String[]{"com.lanlevan.login.stateChange"});

        DTMenuItem backMemuItem = this.getBackMemuItem();
        backMemuItem.setImageResource(R.mipmap.ic_back_black);

        viewPager = this.findViewById(R.id.viewPager);
        viewPager.setEnableSwap(false);
        tabLayout = this.findViewById(R.id.tabLayout);
        tabLayout.addOnTabSelectedListener(this);


        // List order fixes the page indices: 0 is local and 1 is cloud. addTabLayoutView labels
        // index 0 as local and the last index as cloud, so any reordering must keep the two in
        // step.
        final List<Fragment> fragmentArrayList = new ArrayList<>();

        fragmentArrayList.add(new FragmentLocalManager());

        fragmentCloud = new FragmentCloudManager();
        fragmentArrayList.add(fragmentCloud);

        fragmentPagerAdapter = new FragmentPagerAdapter(this.getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int i) {
                return fragmentArrayList.get(i);
            }

            @Override
            public int getCount() {

                return fragmentArrayList.size();
            }

            @Override
            @Nullable
            public CharSequence getPageTitle(int position) {
                // No adapter titles are given, so the tab text comes only from the custom views
                // set in addTabLayoutView.
                return null;
            }
        };

        tabLayout.setupWithViewPager(viewPager);
        tabCount = fragmentPagerAdapter.getCount();
        // Adds one tab per adapter page, so the two fragments give two tabs for addTabLayoutView
        // to walk.
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tabLayout.addTab(tab);
        }

        this.setViewPager(viewPager, fragmentPagerAdapter);

        // The limit equals the page count (2), so neither fragment is dropped as the user switches
        // between them.
        viewPager.setOffscreenPageLimit(fragmentPagerAdapter.getCount());

        addTabLayoutView(tabLayout);


        //监听项目提交
        ProjectManager.get().addCallback(new ProjectManager.ProjectCommitCallBack() {
            @Override
            public void onProjectCommit(F4PlusPanoramicProject proInfo, boolean success) {
                if(success)
                    onTabSelected(tabLayout.getTabAt(0));
            }
        });

        this.findViewById(R.id.createProjectBtn).setOnClickListener(this);

        loadHeadPhoto();

        Intent intent = new Intent(this, ServiceUploadCheckNet.class);
        this.startService(intent);

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        // The indicator is restyled even when the tab is already current, for example when the
        // commit callback fires while page 0 is showing.
        this.setTextViewColor(tab, true);

        if (curPage != tab.getPosition()) {

            curPage = tab.getPosition();
            viewPager.setCurrentItem(curPage);
        }

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

        this.setTextViewColor(tab, false);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Returning true makes the right item visible. It starts with the default avatar and a 10 dp
     * right margin, and loadHeadPhoto then swaps in the user's photo when someone is logged in.
     */
    @Override
    protected boolean configIsShowRightMemuItem(DTMenuItem item) {

        item.setImageResource(R.mipmap.project_ic_head_default);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) item.getLayoutParams();
        layoutParams.rightMargin = DTUtils.dpToPxInt(getContext(), 10);

        return true;
    }

    @Override
    protected void onRightMenuItemClicked(DTMenuItem item) {
        super.onRightMenuItemClicked(item);

        // A logged-in user gets the logout dialog, anyone else is sent to the login screen.
        if(NetIdentity.isLogin()){

            DialogLogout dialogLogout = new DialogLogout(getContext(), new DialogLogout.LogoutClickListener() {
                @Override
                public void onClickLogout() {

                    final UploadTask uploadTask = UploadTask.get();
                    // While files are uploading, logout waits for a tip dialog. Its positive
                    // button dismisses the dialog and then logs out; the negative button only
                    // dismisses it. With no uploads in progress, logout happens at once.
                    if (uploadTask.hasUploadingFile()) {

                        final DTTipDialog dialog = new DTTipDialog(getContext());
                        dialog.updateMessage(R.string.project_logoutPauseUpload)
                                .setNegativeText(R.string.project_cancel)
                                .setOnNegativeClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveText(R.string.project_ok)
                                .setPositiveTextColor(Color.parseColor("#007AFF"))
                                .setOnPositiveClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        dialog.dismiss();

                                        logout();
                                    }
                                })
                                .show();
                    } else {

                        logout();
                    }
                }
            });
            dialogLogout.show();
        }else {

            startActivity(new Intent(ActivityProjectManager.this, ActivityLogin.class));
        }
    }

    /**
     * Clears the identity first, then sends the same action that initViews registered for.
     * onReceiveBroadcast therefore runs loadHeadPhoto, which now sees no login and restores the
     * default avatar.
     */
    private void logout(){

        NetIdentity.logout();
        this.getContext().sendBroadcast(new Intent("com.lanlevan.login.stateChange"));
    }

    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        super.onReceiveBroadcast(context, intent);

        String action = intent.getAction();
        if ("com.lanlevan.login.stateChange".equals(action)) {

            loadHeadPhoto();
        }
    }


    /**
     * Only the first and the last tab get text. With exactly two tabs that covers both, but any
     * middle tab would keep an empty custom view. The loop stops at the first null tab.
     */
    private void addTabLayoutView(TabLayout tabLayout) {
        final int tabCount = tabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(R.layout.project_tabitem_data_local);

                View view = tab.getCustomView();
                if (view != null && view instanceof TextView) {

                    TextView textView = (TextView) view;
                    textView.setTextSize(14.0f);

                    if (i == 0) {
                        textView.setText(R.string.project_local);
                        this.setTextViewColor(tab, true);
                    } else if (i == tabCount - 1) {
                        textView.setText(R.string.project_cloud);
                        this.setTextViewColor(tab, false);
                    }
                }
            } else {
                break;
            }
        }
    }

    /**
     * The text color is the same dark gray in both states. Selection shows only through the bottom
     * compound drawable: the checked indicator when selected, the unchecked one otherwise.
     */
    private void setTextViewColor(TabLayout.Tab tab, boolean isSelected) {

        int textColor = Color.parseColor("#3A3A3A");

        View view = tab.getCustomView();
        if (view != null && view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextColor(textColor);

            Drawable checked = this.getResources().getDrawable(R.drawable.project_data_tab_indicator);
            Drawable unchecked = this.getResources().getDrawable(R.drawable.project_data_tab_indicator_unchecked);
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, isSelected ? checked : unchecked);

        }
    }

    @Override
    public void onClick(View v) {

        // createProjectBtn is the only view registered with this listener, so other ids are
        // ignored.
        if(v.getId() == R.id.createProjectBtn){
            startCreateProject();
        }
    }


    private void startCreateProject(){

        final DialogEditText dialog = new DialogEditText(this.getContext(), new DialogEditText.OnDialogEditTextListener() {
            @Override
            public void onClickDialogEditTextOk(DialogEditText dialog, CharSequence textContent) {


                // Rejects null, empty and whitespace-only names: "   " trims to empty and only
                // raises the toast. A valid name is stored untrimmed, so " A " keeps its spaces.
                if(TextUtils.isEmpty(textContent) || TextUtils.isEmpty(textContent.toString().trim())) {

                    toast(R.string.project_errorTitleEmpty, true);
                }else {

                    ViewUtil.hideSoftKeyboard(dialog.getEditTextView());
                    dialog.dismiss();

                    // The project is a fresh F4PlusPanoramicProject carrying only the typed name.
                    // It is handed to ActivitySceneManager under the "project" extra.
                    Intent intent = new Intent(getContext(), ActivitySceneManager.class);
                    F4PlusPanoramicProject project = new F4PlusPanoramicProject();
                    project.setProjectName(textContent.toString());
                    intent.putExtra("project", project);
                    startActivity(intent);
                }
            }

            @Override
            public void onClickDialogEditTextCancel(DialogEditText dialog) {

                ViewUtil.hideSoftKeyboard(dialog.getEditTextView());
                dialog.dismiss();
            }
        });
        dialog.setTitle(R.string.project_dialogEditProjectTitle).setCanceledOnTouchOutside(false);

        EditText edit = dialog.getEditTextView();
        if (edit != null) {

            edit.setHint("");
            edit.setMaxLines(1);
            edit.setEllipsize(TextUtils.TruncateAt.END);
            // Caps the name at 100 characters as it is typed. The ok handler therefore never sees
            // a longer name.
            edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        }

        // The keyboard is requested before the dialog is shown. The cancel handler hides it again
        // with the same EditText.
        ViewUtil.showSoftKeyboard(edit, null);
        dialog.show();
    }

    /**
     * Called from initViews and on every login state broadcast. When logged in, Glide loads the
     * user's head photo into the right item, circle-cropped and sized to 32 dp square. Otherwise
     * the default avatar resource is set.
     */
    private void loadHeadPhoto(){

        DTMenuItem rightItem = this.getRightMemuItem();
        ImageView imageView = rightItem.getImageView();
        if(NetIdentity.isLogin()){

            RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop());
            options.override(DTUtils.dpToPxInt(getContext(), 32f), DTUtils.dpToPxInt(getContext(), 32f));
            Glide.with(this)
                    .load(NetIdentity.getUserInfo().getHeadphoto())
                    .apply(options)
                    .into(imageView);
        }else {
            imageView.setImageResource(R.mipmap.project_ic_head_default);
        }

    }

    @Override
    protected void onBackArrowClicked(DTMenuItem item) {

        onBackPressed();
    }

    /**
     * When the base application reports this as its last activity, ActivityConnect is started with
     * "connect_mode" set to true before this screen finishes. Otherwise the screen just finishes.
     */
    @Override
    public void onBackPressed() {

        DTBaseApplication mApp = (DTBaseApplication) getApplication();
        if(mApp.isLastActivity()){ //退出应用，跳转到主页
            Intent intent = new Intent(getContext(), ActivityConnect.class);
            intent.putExtra("connect_mode", true);
            startActivity(intent);
        }
        finish();
    }
}

/*
 * Shows a non-cancelable dialog, built on DTDialog, that names one permission and this app. The
 * constructor inflates the layout, resolves the permission code to a localized name, and fills the
 * title and message templates. Callers then attach the OK-button handler through
 * setOnPositiveClickListener and may register a PermissionDialogCallback.
 */
package com.lanlevan.module.permission;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanlevan.module.R;
import com.lanlevan.module.dialog.DTDialog;
import com.lanlevan.module.libs.ViewUtil;

public class DTPermissionDialog extends DTDialog {

    private TextView tv_title;
    private TextView tv_message;
    private Button bt_ok;
    private PermissionDialogCallback dialogCallback;
    private int permission;

    public DTPermissionDialog(Context context, int permission) {
        super(context);
        View view = View.inflate(context, R.layout.public_dialog_permission, null);
        this.tv_title = ViewUtil.findViewById(view, R.id.title);
        this.tv_message = ViewUtil.findViewById(view, R.id.message);
        this.bt_ok = ViewUtil.findViewById(view, R.id.bt_ok);
        this.permission = permission;

        // An unknown code leaves the name empty, so the templates are formatted with an empty
        // permission name instead of failing.
        String permissionName = "";
        switch (permission) {
            case DPermission.PERMISSION_CAMERA:
                permissionName = getContext().getString(R.string.permission_camera);
                break;
            case DPermission.PERMISSION_INTERNET:
                permissionName = getContext().getString(R.string.permission_net);
                break;
            case DPermission.PERMISSION_STORAGE:
                permissionName = getContext().getString(R.string.permission_storage);
                break;
            case DPermission.PERMISSION_LOCATION:
                permissionName = getContext().getString(R.string.permission_location);
                break;
        }
        tv_title.setText(String.format(getContext().getString(R.string.permission_title), permissionName));
        // The message template takes two arguments in order, app name then permission name;
        // getAppName may return null, which String.format renders as "null".
        tv_message.setText(String.format(getContext().getString(R.string.permission_message),getAppName(context), permissionName));

        setView(view);
        setCancelable(false);
    }

    /**
     * A null listener leaves any listener already on the button in place; returns this so the call
     * can be chained after the constructor.
     */
    public DTPermissionDialog setOnPositiveClickListener(View.OnClickListener listener) {
        if (listener != null) {
            this.bt_ok.setOnClickListener(listener);
        }
        if (dialogCallback != null) {
            dialogCallback.OnClickOK();
        }
        return this;
    }

    public void setDialogCallback(PermissionDialogCallback dialogCallback) {
        this.dialogCallback = dialogCallback;
    }

    /**
     * Reads the application label's string resource id from the package info and resolves it
     * through the context's resources; returns null if the package lookup fails.
     */
    public String getAppName(Context context)
    {
        try
        {
            PackageManager pm = context.getPackageManager();
            String package_name = context.getPackageName();
            PackageInfo package_info = pm.getPackageInfo(package_name, 0);
            int app_icon_id = package_info.applicationInfo.labelRes;
            return context.getResources().getString(app_icon_id);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }
    }
}

/*
 * Shows a modal window where the player picks a login method, then starts that login through YSDK.
 * showDialog resolves the style and builds the object, whose constructor only creates a hidden,
 * non-cancelable AlertDialog; doShow then shows it, chooses one of three layouts from the YSDK
 * flags, and wires the buttons to numbered login calls. A login result listener registered on YSDK
 * dismisses the window, and dismiss unregisters that listener before closing the inner
 * AlertDialog.
 */
package com.torlavio.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torlavio.sdk.utils.ResourceHelper;
import com.torlavio.sdk.ysdk.ILoginResultListener;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;

/**
 * 登录方式选择界面
 */
public class ChooseLoginTypeDialog extends Dialog {
    /**
     * This inner dialog is the window the user sees; the outer Dialog's own window is never shown
     * here.
     */
    private AlertDialog dialog;
    private Activity context;

    private View btnQQ;
    private View btnWX;
    private View btnGuest;


    public ChooseLoginTypeDialog(Activity context, int themeResId) {
        super(context, themeResId);
        this.context = context;

        dialog = new AlertDialog.Builder(context).create();
        // With cancel and outside-touch both off, the window closes only through dismiss, normally
        // reached from the login result listener.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
    }

    private void doShow() {
        dialog.show();

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        int layoutID = 0;
        // Guest support is checked first, so if guest and custom login are both enabled, the guest
        // layout wins. Only that layout looks up btn_guest, so btnGuest stays null in the other
        // two branches.
        if (YSDK.getInstance().isSupportGuestLogin()) {
            layoutID = context.getResources().getIdentifier("mar_layout_login_choice2", "layout", context.getPackageName());
            window.setContentView(layoutID);
            btnGuest = window.findViewById(context.getResources().getIdentifier("btn_guest", "id", context.getPackageName()));
        }
        else if (YSDK.getInstance().isCustomLogin()) {
            layoutID = context.getResources().getIdentifier("mar_custom_login_choice", "layout", context.getPackageName());
            window.setContentView(layoutID);
        }
        else {
            layoutID = context.getResources().getIdentifier("mar_layout_login_choice", "layout", context.getPackageName());
            window.setContentView(layoutID);
        }


        // Every branch relies on its layout defining btn_qq and btn_wx, since the listeners below
        // are set without null checks.
        btnQQ = window.findViewById(context.getResources().getIdentifier("btn_qq", "id", context.getPackageName()));
        btnWX = window.findViewById(context.getResources().getIdentifier("btn_wx", "id", context.getPackageName()));

        btnQQ.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only QQ is checked for installation. If it is missing, a login failure is
                // reported and a tip is shown, but the window stays open for another choice.
                if(YSDKApi.isPlatformInstalled(ePlatform.QQ)){
                    // 1: QQ login
                    YSDK.getInstance().login(1);
                }
                else{
                    MARSDK.getInstance().onResult(MARSDK.CODE_LOGIN_FAIL, "login failed");
                    YSDK.showTip("您还没有安装QQ，请先安装QQ");
                }
            }
        });

        btnWX.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 2: WeChat login
                YSDK.getInstance().login(2);
            }
        });

        if (btnGuest != null) {
            btnGuest.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // 3: guest login
                    YSDK.getInstance().login(3);
                }
            });
        } else {
            Log.w("MARSDK", "btnGuest is null");
        }

        // Any later call replaces this listener, and any login result, success or not, closes the
        // window.
        YSDK.getInstance().setLoginResultListener(new ILoginResultListener() {
            @Override
            public void onLoginResult() {
                try {
                    Log.d("MARSDK", "to finish ChooseLoginTypeDialog");
                    ChooseLoginTypeDialog.this.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void dismiss() {
        // The listener is cleared first, so a late login result cannot call back into a closed
        // window. super.dismiss is not called because only the inner dialog was shown.
        YSDK.getInstance().setLoginResultListener(null);
        if (null == dialog)
            return;

        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showDialog(Activity context) {
        int resId = ResourceHelper.getIdentifier(context, "R.style.dialogcustom");
        ChooseLoginTypeDialog dialog = new ChooseLoginTypeDialog(context, resId);
        // The constructor only builds the dialog; doShow is what displays it and binds the
        // buttons.
        dialog.doShow();
    }
}

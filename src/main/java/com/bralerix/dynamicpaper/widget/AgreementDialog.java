/*
 * Modal first-run dialog. The two link views open WebViewActivity with a URL from setUrlAndTitle
 * and a fixed title, leaving the dialog showing behind the page. Confirm and cancel call the
 * matching listener method with this dialog and then dismiss it. With setCancelable(false), back
 * and outside touches cannot close it, so one of those two buttons must be pressed.
 */
package com.bralerix.dynamicpaper.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bralerix.dynamicpaper.R;
import com.bralerix.dynamicpaper.activity.WebViewActivity;

/**
 * First-run agreement: two links open the privacy policy and the user agreement, confirm and
 * cancel report to the listener and close the dialog. Back does not close it.
 */
public class AgreementDialog extends Dialog implements View.OnClickListener {
    private DialogListener listener;
    private String privacyUrl;
    private String agreementUrl;

    public AgreementDialog(Context context, DialogListener listener) {
        super(context, R.style.CustomDialog);
        this.listener = listener;
        setContentView(R.layout.dialog_agreement);
        // Back and outside touches are ignored; only confirm or cancel dismiss the dialog.
        setCancelable(false);
        findViewById(R.id.tv_privacy).setOnClickListener(this);
        findViewById(R.id.tv_agreement).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    /**
     * Until this is called both URLs are null, and a link then passes null as the extra "url".
     */
    public void setUrlAndTitle(String privacyUrl, String agreementUrl) {
        this.privacyUrl = privacyUrl;
        this.agreementUrl = agreementUrl;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_privacy:
                // The title is fixed here while the URL comes from setUrlAndTitle; WebViewActivity
                // shows it in its header.
                openPage(privacyUrl, "隐私政策");
                break;
            case R.id.tv_agreement:
                openPage(agreementUrl, "用户协议");
                break;
            case R.id.btn_confirm:
                // The listener runs first, while the dialog is still showing, and the dialog is
                // dismissed right after whatever the listener did.
                listener.onConfirmClick(this);
                dismiss();
                break;
            case R.id.btn_cancel:
                listener.onCancelClick(this);
                dismiss();
                break;
        }
    }

    private void openPage(String url, String title) {
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // The page starts from the dialog's context, and the dialog is not dismissed, so it is
        // still there when the page closes.
        getContext().startActivity(intent);
    }

    public interface DialogListener {
        void onConfirmClick(Dialog dialog);

        void onCancelClick(Dialog dialog);
    }
}

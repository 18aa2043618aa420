/*
 * On dismissal, drops every pending callback and message on the pay dialog's handler and clears
 * the reference; once the handler is null, a repeated dismissal does nothing.
 */
package live.pay;

import android.content.DialogInterface;

import com.nornezo.iptv.pay.DialogPay;

public class PayDialogDismissListener implements DialogInterface.OnDismissListener {
    public final DialogPay dialogPay;

    public PayDialogDismissListener(DialogPay dialogPay) {
        this.dialogPay = dialogPay;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialogPay.handler != null) {
            dialogPay.handler.removeCallbacksAndMessages(null);
            dialogPay.handler = null;
        }
    }
}

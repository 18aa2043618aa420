/*
 * Cancels the pay dialog's inner Android dialog when run; being a Runnable, it can be posted.
 */
package live.pay;

import com.nornezo.iptv.pay.DialogPay;

public class DismissPayDialogTask implements Runnable {
    public final DialogPay dialogPay;

    public DismissPayDialogTask(DialogPay dialogPay) {
        this.dialogPay = dialogPay;
    }

    @Override
    public void run() {
        dialogPay.dialog.cancel();
    }
}

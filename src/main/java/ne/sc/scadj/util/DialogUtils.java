/*
 * Shows AlertDialogs on an Activity: confirm, plain message, item list and two-button dialogs.
 * Each method first checks that the activity is not finishing, because showing a dialog on a
 * window that is being torn down can throw. Confirm and list dialogs take an OnClickListener,
 * while showTwoButtonDialog reports the user's choice through ConfirmCallback. The fixed Chinese
 * labels for OK and Cancel are kept in two constants.
 */
package ne.sc.scadj.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogUtils {

    private static final String POSITIVE_LABEL = "确定";
    private static final String NEGATIVE_LABEL = "取消";

    /**
     * The private constructor stops anyone from creating an instance, since every method is
     * static.
     */
    private DialogUtils() {
        super();
    }

    public static void showConfirmDialog(Activity activity, String title, CharSequence msg,
                                         DialogInterface.OnClickListener listener) {
        if (activity.isFinishing())
        {
            return;
        }
        // The cancel button has a null listener, so pressing it only closes the dialog and the
        // caller gets no callback.
        new AlertDialog.Builder(activity).setTitle(title)
                .setMessage(msg).setPositiveButton(POSITIVE_LABEL, listener)
                .setNegativeButton(NEGATIVE_LABEL, null).show();
    }

    public static void showMessageDialog(final Activity activity, final String title,
                                         final CharSequence message)
    {
        // Passing a null listener means the OK button just closes the dialog.
        showInfoDialog(activity, title, message, null);
    }

    public static void showInfoDialog(final Activity activity, final String title, final CharSequence message,
            DialogInterface.OnClickListener listener)
    {
        if (activity.isFinishing())
        {
            return;
        }
        new AlertDialog.Builder(activity).setTitle(title)
                .setMessage(message).setPositiveButton(POSITIVE_LABEL, listener).show();
    }

    public static void showListDialog(Activity activity, CharSequence[] items,
            DialogInterface.OnClickListener listener)
    {
        if (activity.isFinishing())
        {
            return;
        }
        // The listener's which argument is the index of the tapped entry in items.
        new AlertDialog.Builder(activity).setItems(items, listener).setNegativeButton(NEGATIVE_LABEL, null).show();
    }

    /**
     * 两个按钮的dialog
     *
     * @param activity      上下文
     * @param title         dialog标题
     * @param message       dialog内容
     * @param positiveLabel positive按钮的内容
     * @param negativeLabel negative按钮的内容
     * @param callback      回调
     */
    public static void showTwoButtonDialog(final Activity activity, final String title, final CharSequence message,
            final CharSequence positiveLabel, final CharSequence negativeLabel, final ConfirmCallback callback)
    {
        if (activity.isFinishing())
        {
            return;
        }
        // callback must not be null, because both buttons call it. AlertDialog closes itself after
        // either button is pressed, so the callback does not need to close it.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(positiveLabel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which)
                    {
                        callback.onConfirm();
                    }
                })
                .setNegativeButton(negativeLabel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which)
                    {
                        callback.onCancel();
                    }
                }).show();
    }

    /**
     * Receives the outcome of showTwoButtonDialog: onConfirm for the positive button and onCancel
     * for the negative one.
     */
    public interface ConfirmCallback
    {

        void onConfirm();

        void onCancel();
    }
}

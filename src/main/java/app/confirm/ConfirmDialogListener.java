package app.confirm;

/**
 * Buttons of a confirm sheet such as DeletePostDialog: onConfirm once the action went through,
 * onCancel when the user backs out (the holder closes the dialog itself).
 */
public interface ConfirmDialogListener {
    void onConfirm();

    void onCancel();
}

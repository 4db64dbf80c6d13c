/*
 * newInstance puts the permission strings into the fragment arguments and turns off cancelling, so
 * back presses and outside touches do nothing and the user must press one of the two buttons.
 * After setListener and showDialog, onCreateDialog appends one short name per permission to the
 * content text and sends each button press to the listener.
 */
package com.quadanix.permission;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.quadanix.basepushlib.R;

/**
 * Tells the user which permissions are about to be asked for, before the system asks.
 */
public class PermissionTipsDialog extends DialogFragment {

    public interface PermissionTipsListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * The listener is not kept in the arguments, so a dialog recreated by the system has no
     * listener and its buttons only close it.
     */
    private PermissionTipsListener listener;

    public static PermissionTipsDialog newInstance(String[] permissions) {
        PermissionTipsDialog dialog = new PermissionTipsDialog();
        Bundle args = new Bundle();
        args.putStringArray("permission", permissions);
        dialog.setArguments(args);
        dialog.setCancelable(false);
        return dialog;
    }

    public void setListener(PermissionTipsListener listener) {
        this.listener = listener;
    }

    public void showDialog(FragmentManager manager, String tag) {
        // The isAdded check stops a second add of the same instance, and commitAllowingStateLoss
        // lets the add go through even after the activity has saved its state.
        if (!isAdded()) {
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] permissions = requireArguments().getStringArray("permission");
        StringBuilder names = new StringBuilder();
        if (permissions != null) {
            for (String permission : permissions) {
                // Keeps the text after the last dot, so "android.permission.CAMERA" gives
                // "CAMERA"; a string without a dot stays whole, because lastIndexOf gives -1 and
                // the substring starts at 0.
                names.append('\n').append(permission.substring(permission.lastIndexOf('.') + 1));
            }
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.permission_tips_title)
                .setMessage(getString(R.string.permission_tips_content) + names)
                .setNegativeButton(R.string.permission_tips_cancel, (dialog, which) -> {
                    if (listener != null) {
                        listener.onCancel();
                    }
                })
                .setPositiveButton(R.string.permission_tips_confirm, (dialog, which) -> {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                })
                .create();
    }
}

/*
 * Shows a non-cancellable dialog with cancel and sync buttons and hands both actions to a
 * ConnectionPresenter created with this dialog as its view. Cancel passes the stored pending
 * action to the presenter, and sync passes the stored connection list. Through the
 * SyncConnectionDialogView methods, the dialog's button labels, buttons, progress bar and toasts
 * can be changed from outside, and dismissal can be reported to a DismissListener. The layout is
 * inflated once and shared by onCreateDialog and onCreateView.
 */
package com.tordabex.authorization.signin.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.Magento.MobileAssistant.R;
import com.tordabex.connection.ConnectionConfig;

import java.util.List;

/**
 * Asks whether to sync found connections; setConnections and setPendingAction must be called
 * before it is shown because the click handlers read those fields. Both are kept across
 * recreation.
 */
public class SyncConnectionDialog extends DialogFragment implements SyncConnectionDialogView {

    /**
     * Layout inflated in onCreateDialog and reused by onCreateView, so both work with the same
     * buttons and progress bar.
     */
    private View rootView;
    private Button cancelButton;
    private Button syncButton;
    private ProgressBar progressBar;
    private int pendingAction;
    /**
     * List offered for syncing; it is saved as JSON across recreation.
     */
    private List<ConnectionConfig> connections;
    private ConnectionPresenter presenter;

    /**
     * Receives this dialog when notifyDismiss is called; it must be set before then, or that call
     * throws NullPointerException.
     */
    private DismissListener dismissListener;

    @Override
    public void setSyncLabelBusy(boolean display) {
        syncButton.setText(display ? R.string.sync_ellipsize : R.string.sync);
    }

    @Override
    public void setCancelLabelBusy(boolean display) {
        cancelButton.setText(display ? R.string.cancel_ellipsis : R.string.cancel);
    }

    @Override
    public void setProgressVisible(boolean display) {
        progressBar.setVisibility(display ? View.VISIBLE : View.GONE);
    }


    @Override
    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public int getPendingAction() {
        return pendingAction;
    }


    @Override
    public void notifyDismiss() {
        dismissListener.onDismissed(this);
    }

    public void setConnections(List<ConnectionConfig> connections) {
        this.connections = connections;
    }

    @Override
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setPendingAction(int pendingAction) {
        this.pendingAction = pendingAction;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new presenter is made on every creation, including after recreation.
        presenter = new ConnectionPresenter(this);
        // A dialog recreated after rotation gets its connections and action back from the state
        // saved below.
        if (savedInstanceState != null) {
            pendingAction = savedInstanceState.getInt("pending_action");
            // TypeToken.getParameterized builds the type List<ConnectionConfig>, so Gson creates
            // ConnectionConfig elements instead of generic maps.
            connections = new Gson().fromJson(savedInstanceState.getString("connections"),
                    TypeToken.getParameterized(List.class, ConnectionConfig.class).getType());
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pending_action", pendingAction);
        // A null list is written as the JSON text null and reads back as null.
        outState.putString("connections", new Gson().toJson(connections));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@NonNull Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Both the fragment and the builder are set non-cancellable, so back presses and outside
        // touches do not close the dialog; it closes through dismiss.
        setCancelable(false);
        builder.setCancelable(false);
        // Inflated with a null parent because the dialog, not a view group, hosts this layout.
        rootView = LayoutInflater.from(builder.getContext()).inflate(R.layout.dialog_ask_async_coonection_dialog, null);
        builder.setView(rootView);
        return builder.create();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Reuses the view from onCreateDialog when one exists and inflates only when it is null,
        // so the buttons found below belong to that same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_ask_async_coonection_dialog, container, false);
        }
        cancelButton = rootView.findViewById(R.id.cancelBtn);
        syncButton = rootView.findViewById(R.id.syncBtn);
        progressBar = rootView.findViewById(R.id.progressBar);
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listeners read the fields at click time, so the values set through the setters or
        // restored in onCreate are the ones used.
        cancelButton.setOnClickListener(v -> presenter.onActionSelected(pendingAction));
        syncButton.setOnClickListener(v -> presenter.saveConnections(connections));
    }

    @Override
    public void setButtonsEnabled(boolean enable) {
        cancelButton.setEnabled(enable);
        syncButton.setEnabled(enable);
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface DismissListener {
        void onDismissed(DialogFragment fragment);
    }
}

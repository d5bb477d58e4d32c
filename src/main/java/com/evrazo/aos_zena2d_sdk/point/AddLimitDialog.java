/*
 * Shows a modal panel with two alternative layouts: a confirmation layout in COMFIRM mode, with a
 * count filled in, and a completion layout in COMPLETE mode. The owner calls showWithMode to open
 * it. From its dismiss listener, the owner reads getMode and isConfirmed to learn which layout was
 * shown and whether the confirm button was pressed.
 */
package com.evrazo.aos_zena2d_sdk.point;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrazo.aos_zena2d_sdk.IdResources;
import com.evrazo.aos_zena2d_sdk.LayoutIds;
import com.evrazo.aos_zena2d_sdk.StringIds;

public class AddLimitDialog extends Dialog {

    /**
     * NONE hides both layouts; COMFIRM and COMPLETE each show exactly one of them.
     */
    enum DialogMode { NONE, COMFIRM, COMPLETE }

    private RelativeLayout confirmLayout;
    private RelativeLayout completeLayout;

    private Resources resources;

    private DialogMode mode;
    private int count;
    /**
     * Null until the first showWithMode, reset to false on every show, and set true only by the
     * confirm button.
     */
    private Boolean confirmed;

    AddLimitDialog(Context context) {
        super(context);
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.point_window_dialog);

        resources = getContext().getResources();

        confirmLayout = findViewById(IdResources.confirmLayout);
        completeLayout = findViewById(IdResources.completeLayout);

        initViews();
    }

    private void initViews() {
        TextView detailText = findViewById(IdResources.addLimitDetail);

        Button completeButton = findViewById(IdResources.completeBtn);
        Button confirmButton = findViewById(IdResources.confirmBtn);
        Button cancelButton = findViewById(IdResources.cancelBtn);
        Button closeButton = findViewById(IdResources.closeBtn);

        detailText.setText(Html.fromHtml(resources.getString(StringIds.addLimitDetail)));

        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    Boolean isConfirmed() {
        return confirmed;
    }

    public void showWithMode(DialogMode mode, int count) {
        // Show comes first because the first show runs onCreate, which inflates the layouts that
        // updateView touches. Reversing the order would leave confirmLayout null here.
        super.show();

        this.mode = mode;
        this.count = count;
        confirmed = false;

        updateView();
    }

    private void confirm() {
        // The flag is set before dismissing so the dismiss listener already sees it as true.
        confirmed = true;
        dismiss();
    }

    DialogMode getMode() {
        return mode;
    }

    private void updateView() {
        switch (mode) {
            case COMFIRM:
                TextView countTextView = findViewById(IdResources.addLimitCount);
                // Every '0' character in the resource string is replaced by the count, so with
                // count 5 each '0' becomes '5'.
                countTextView.setText(resources.getString(StringIds.addLimitCount).replace("0", String.valueOf(count)));
                confirmLayout.setVisibility(View.VISIBLE);
                completeLayout.setVisibility(View.GONE);
                break;
            case COMPLETE:
                confirmLayout.setVisibility(View.GONE);
                completeLayout.setVisibility(View.VISIBLE);
                break;
            case NONE:
                confirmLayout.setVisibility(View.GONE);
                completeLayout.setVisibility(View.GONE);
                break;
        }
    }

}

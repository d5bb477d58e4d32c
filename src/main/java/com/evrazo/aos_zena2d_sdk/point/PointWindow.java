/*
 * Shows a point balance, sends points to a wallet address, and lets the user add or edit that
 * address. It swaps between a main layout and an address-entry layout, and uses an AddLimitDialog
 * first to confirm a new address and then to report it saved. Requests go through AdApiClient, and
 * their replies arrive in callbacks registered with SdkHolder per request type; parseResponse
 * checks each successful reply before fields and views change. UI state lives in fields that are
 * saved and restored across recreation, and onCreate must restore them before building the dialogs
 * and views that read them.
 */
package com.evrazo.aos_zena2d_sdk.point;

import callback.AdResponseCallback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrazo.aos_zena2d_sdk.Zena2d;
import com.evrazo.aos_zena2d_sdk.ViewUtils;
import com.evrazo.aos_zena2d_sdk.IdResources;
import com.evrazo.aos_zena2d_sdk.LayoutIds;
import com.evrazo.aos_zena2d_sdk.StringIds;
import com.evrazo.aos_zena2d_sdk.SdkHolder;
import com.evrazo.aos_zena2d_sdk.AdApiClient;
import com.evrazo.aos_zena2d_sdk.listener.IListenerZena2d;

import org.json.JSONObject;

public class PointWindow extends Activity {

    /**
     * MAIN shows the balance and send controls; ADD shows the address-entry panel.
     */
    enum PointMode {
        MAIN,
        ADD
    }

    private RelativeLayout mainLayout;
    private RelativeLayout addLayout;

    private TextView coinText;
    private TextView addressText;
    private TextView sendPointLabel;
    private TextView pointEnd;
    private EditText pointInput;
    private Button addressButton;
    private EditText addressInput;
    private Button addButton;
    private Button cancelButton;

    private TextWatcher textWatcher;

    private AddLimitDialog confirmDialog;

    private AlertDialog messageDialog;

    /**
     * One params object is reused by setAddress, which only changes its gravity before reapplying
     * it.
     */
    private FrameLayout.LayoutParams addressLayoutParams;

    /**
     * Read once in onCreate; it chooses the marker spacing in the text watcher and in
     * updatePointEndPosition.
     */
    private boolean portrait = true;
    private String coin = "0.0";
    private String address = "";
    /**
     * Holds the address typed in the entry panel until the server accepts it; only then does it
     * become address.
     */
    private String addressTemp = "";
    /**
     * The minimum send amount as text; sendPoint parses it as the lower bound.
     */
    private String withdrawableEther = "0.0";

    private String sendAmount = "0.0";
    /**
     * Non-empty while the message dialog is up, so the message can be shown again after
     * recreation; the OK button clears it.
     */
    private String errorMessage = "";
    /**
     * True while the SDK loading dialog is shown; it is saved so a recreated screen shows that
     * dialog again.
     */
    private boolean loading = false;

    /**
     * Passed to the confirm dialog as the count it displays; here it is only read from saved
     * state.
     */
    private int maxCount = 0;

    private PointMode pointMode = PointMode.MAIN;
    private AddLimitDialog.DialogMode dialogMode = AddLimitDialog.DialogMode.NONE;

    /**
     * Together with dialogMode, mirrors whether confirmDialog is open, so both can be saved and
     * the dialog reopened in the same mode.
     */
    private boolean dialogShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.point_window);

        addressLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        portrait = (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation);

        // Order matters: restoreState fills fields such as dialogShowing, errorMessage and
        // address, which initDialogs and initViews read.
        restoreState(savedInstanceState);
        initDialogs();
        initViews();
        registerCallbacks();
    }

    @Override
    protected void onDestroy() {

        // 리스너 제거
        pointInput.removeTextChangedListener(textWatcher);
        pointInput.setOnFocusChangeListener(null);
        addressInput.setOnFocusChangeListener(null);

        // Drops the callbacks that registerCallbacks set, for all three request types.
        SdkHolder.getInstance().unregisterCallback(SdkHolder.RequestType.GET_MYINFO);
        SdkHolder.getInstance().unregisterCallback(SdkHolder.RequestType.WITH_DRAW);
        SdkHolder.getInstance().unregisterCallback(SdkHolder.RequestType.PUT_ADDRESS);

        // 네트워크 다이얼로그 종료
        stopLoading();

        super.onDestroy();

        // Both dialogs are dismissed so their windows don't outlive the activity. Nulling
        // confirmDialog makes showDialog and onDialogDismissed return early afterwards.
        if(null != confirmDialog) {
            confirmDialog.dismiss();
        }
        confirmDialog = null;

        if (null != messageDialog) {
            messageDialog.dismiss();
        }
        messageDialog = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repositions the marker from the current sendAmount, whose text width decides its place.
        updatePointEndPosition();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read in restoreState; sendAmount is not among them.
        outState.putString("coin", coin);
        outState.putString("address", address);
        outState.putString("addressTemp", addressTemp);
        outState.putString("withdrawableEther", withdrawableEther);
        outState.putString("errorMessage", errorMessage);

        outState.putBoolean("isLoading", loading);
        outState.putInt("maxCount", maxCount);
        outState.putSerializable("pointMode", pointMode);

        outState.putBoolean("isPointWindowDialog", dialogShowing);

        // Stores the mode of the last show, which restoreState uses to reopen the dialog when
        // dialogShowing was true.
        outState.putSerializable("dialogMode", confirmDialog.getMode());
    }

    @Override
    public void onBackPressed() {
        // In the address panel, back returns to the main layout instead of closing. Otherwise the
        // SDK listener, if any, gets onClose with code 3 before the activity finishes.
        if (PointMode.ADD == pointMode) {
            cancelAddAddress();
        } else {
            IListenerZena2d listener = SdkHolder.getInstance().getListener();
            if (null != listener) {
                listener.onClose(3, "");
            }
            super.onBackPressed();
        }
    }

    private void initViews() {

        mainLayout = findViewById(IdResources.mainLayout);

        addLayout = findViewById(IdResources.addLayout);

        TextView versionText = findViewById(IdResources.versionText);
        TextView userText = findViewById(IdResources.userText);
        TextView infoText = findViewById(IdResources.infoText);

        coinText = findViewById(IdResources.coinText);
        addressText = findViewById(IdResources.addressText);
        sendPointLabel = findViewById(IdResources.sendPointLabel);
        pointEnd = findViewById(IdResources.pointEnd);
        pointInput = findViewById(IdResources.pointText);

        textWatcher = createTextWatcher();

        addressButton = findViewById(IdResources.addressBtn);
        Button sendButton = findViewById(IdResources.sendBtn);
        Button closeButton = findViewById(IdResources.closeBtn);

        versionText.setText("1.3.9");

        String adId = Zena2d.getInstance().getAdID();
        // Shows the ad ID passed through ViewUtils.maskAdId with 4 and false, or an empty text
        // when no ID is available.
        userText.setText(null == adId ? "" : ViewUtils.maskAdId(adId, 4, false));
        infoText.setText(Html.fromHtml(getResources().getString(StringIds.pointInfo)));

        // At this point the fields hold either defaults or restored values, and the views are
        // filled from them.
        pointInput.setText(sendAmount);
        setCoin(coin);
        setAddress(address);
        setWithdrawableEther(withdrawableEther);

        // The watcher is added after the initial setText, so setting the starting text does not
        // trigger it.
        pointInput.addTextChangedListener(textWatcher);
        pointInput.setOnFocusChangeListener(ViewUtils.createFocusListener());

        addressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pointMode = PointMode.ADD;
                updateView();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPoint();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // initAddViews must run before updateView, which sets addButton's label in ADD mode.
        initAddViews();
        updateView();
    }

    private void initAddViews() {
        TextView addInfoDetailText = findViewById(IdResources.addInfoDetailText);
        addInfoDetailText.setText(Html.fromHtml(getResources().getString(StringIds.addInfoDetail)));

        addressInput = findViewById(IdResources.inputAddress);
        addButton = findViewById(IdResources.addBtn);
        cancelButton = findViewById(IdResources.cancelBtn);

        addressInput.setOnFocusChangeListener(ViewUtils.createFocusListener());

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAddress();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAddAddress();
            }
        });
    }

    /**
     * On a fresh start, asks the server for balance and address and shows loading only if the
     * request was accepted. It returns early when there is no ad ID or the client rejects the
     * request. On recreation no request is sent: the saved fields are reloaded, and loading is
     * shown again only if it was showing before.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (null == savedInstanceState) {
            String adId = Zena2d.getInstance().getAdID();
            if (null == adId) {
                return;
            }

            if (!AdApiClient.getInstance().getMyEthInfo(adId, SdkHolder.RequestType.GET_MYINFO)) {
                return;
            }
        } else {
            coin = savedInstanceState.getString("coin", coin);
            address = savedInstanceState.getString("address", address);
            addressTemp = savedInstanceState.getString("addressTemp", addressTemp);
            withdrawableEther = savedInstanceState.getString("withdrawableEther", withdrawableEther);

            errorMessage = savedInstanceState.getString("errorMessage", errorMessage);
            loading = savedInstanceState.getBoolean("isLoading", loading);
            maxCount = savedInstanceState.getInt("maxCount", maxCount);

            // getSerializable gives null for an absent key, so MAIN and NONE serve as the
            // fallbacks.
            pointMode = (PointMode) savedInstanceState.getSerializable("pointMode");
            if (null == pointMode) {
                pointMode = PointMode.MAIN;
            }
            dialogShowing = savedInstanceState.getBoolean("isPointWindowDialog", dialogShowing);
            dialogMode = (AddLimitDialog.DialogMode) savedInstanceState.getSerializable("dialogMode");
            if (null == dialogMode) {
                dialogMode = AddLimitDialog.DialogMode.NONE;
            }

            if (!loading) {
                return;
            }
        }

        showLoading();
    }

    private void initDialogs() {
        confirmDialog = new AddLimitDialog(this);
        // Marked not cancelable, though AddLimitDialog's own back handling still cancels it.
        confirmDialog.setCancelable(false);
        confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every way the dialog closes, including its cancel and close buttons, ends in
        // onDialogDismissed.
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDialogDismissed();
            }
        });
        // Reopens the dialog after recreation in the mode it had.
        if (dialogShowing) {
            showDialog(dialogMode);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        // Pressing OK clears errorMessage so the message won't reappear after recreation.
        builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                errorMessage = "";
            }
        });
        messageDialog = builder.create();

        if (!"".equals(errorMessage)) {
            showMessage(errorMessage);
        }
    }

    private void showDialog(AddLimitDialog.DialogMode mode) {
        if (null == confirmDialog) {
            return;
        }

        // maxCount is passed every time, though only the COMFIRM layout displays it.
        confirmDialog.showWithMode(mode, maxCount);
        dialogShowing = true;
    }

    private void showMessage(String error) {
        // Ends any loading state and records the text in errorMessage so it is saved and shown
        // again after recreation.
        stopLoading();
        errorMessage = error;
        messageDialog.setMessage(errorMessage);
        messageDialog.show();
    }

    private void onDialogDismissed() {
        if (null == confirmDialog) {
            return;
        }

        // The dialog's last mode decides what follows. A confirmed COMFIRM sends addressTemp to
        // the server; COMPLETE makes addressTemp the displayed address and returns to the main
        // layout. A COMFIRM closed by cancel, back or close does nothing, leaving the entry panel
        // open.
        AddLimitDialog.DialogMode mode = confirmDialog.getMode();
        dialogMode = mode;
        dialogShowing = false;

        switch (mode) {
            case COMFIRM:
                if (confirmDialog.isConfirmed()) {
                    requestPutAddress();
                }
                break;
            case COMPLETE:
                setAddress(addressTemp);
                cancelAddAddress();
                break;
            case NONE:
                break;
        }
    }

    private void updateView() {
        switch (pointMode) {
            case MAIN:
                mainLayout.setVisibility(View.VISIBLE);
                addLayout.setVisibility(View.GONE);
                break;
            case ADD:
                // The add button reads "add" when no address is stored yet and "edit" otherwise.
                addButton.setText((null == address || address.isEmpty()) ? StringIds.add : StringIds.edit);
                mainLayout.setVisibility(View.GONE);
                addLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Returns the parsed JSON only when its Error field is SUCCESS; otherwise it shows a message
     * and returns null, so callers simply stop. A null response shows the network error, and a
     * known code maps to its string resource. Any other code is shown raw, e.g. code FOO gives
     * "error : FOO".
     */
    private JSONObject parseResponse(int status, String message, String response) {
        if (null == response) {
            showMessage(getResources().getString(StringIds.networkError));
            return null;
        }

        JSONObject content = ViewUtils.parseJson(response);
        String code = ViewUtils.getJsonString(content, "Error");
        String text;

        switch (code) {
            case "SUCCESS":
                return content;
            case "CANNOT_EDITADDR":
                text = getResources().getString(StringIds.cannotEditAddress);
                break;
            case "EXCEEDED_ADDR":
                text = getResources().getString(StringIds.exceededAddress);
                break;
            case "INSUFFICIENT_FUNDS":
                text = getResources().getString(StringIds.insufficientFunds);
                break;
            case "IS_BLOCKED":
                text = getResources().getString(StringIds.isBlocked);
                break;
            case "INVALID_ADDR":
                text = getResources().getString(StringIds.invalidAddress);
                break;
            case "NOTENOUGH_POINT":
                text = getResources().getString(StringIds.notEnoughPoint);
                break;
            case "NEED_ADDR":
                text = getResources().getString(StringIds.pleaseWalletAddress);
                break;
            case "WITHDRAW_TIMEOUT":
                text = getResources().getString(StringIds.withDrawTimeOut);
                break;
            case "UNKNOWN":
                text = getResources().getString(StringIds.unknown);
                break;
            case "ONLY_ONCEDAY":
                text = getResources().getString(StringIds.onlyOnceDay);
                break;
            default:
                text = "error : " + code;
                break;
        }

        showMessage(text);
        return null;
    }

    private void showNetworkError() {
        // runOnUiThread makes showMessage's dialog and view calls run on the UI thread, whichever
        // thread calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMessage(getResources().getString(StringIds.networkError));
            }
        });
    }

    private void requestPutAddress() {
        String adId = Zena2d.getInstance().getAdID();
        if (null == adId) {
            return;
        }

        // Loading is shown only if the client accepted the request; the reply arrives in the
        // PUT_ADDRESS callback.
        if (AdApiClient.getInstance().putEthAddress(adId, addressTemp, SdkHolder.RequestType.PUT_ADDRESS)) {
            showLoading();
        }
    }

    private void stopLoading() {
        Zena2d.getInstance().stopDialog();
        loading = false;
    }

    private void showLoading() {
        loading = true;
        Zena2d.getInstance().startDialog(this);
    }

    private void sendPoint() {
        // Checks run in order: a stored address, an input that is non-empty and not a bare ".", an
        // amount no lower than withdrawableEther, and an amount below 100.
        if (null == address || address.isEmpty()) {
            // The toast is skipped while the activity is finishing.
            if (!isFinishing()) {
                Toast.makeText(this, StringIds.noWallet, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        sendAmount = pointInput.getText().toString();
        if (sendAmount.isEmpty() || ".".equals(sendAmount)) {
            showMessage(getResources().getString(StringIds.sendMinCheck));
            return;
        }

        float pointAmount = Float.parseFloat(sendAmount);
        // Example: with withdrawableEther "0.5", input "0.3" is rejected as too small and "0.5"
        // passes, while "100" fails the next check.
        if (pointAmount < Float.parseFloat(withdrawableEther)) {
            showMessage(getResources().getString(StringIds.sendMinCheck));
            return;
        }

        if (pointAmount >= 100) {
            showMessage(getResources().getString(StringIds.sendMaxCheck));
            return;
        }

        String adId = Zena2d.getInstance().getAdID();
        if (null == adId) {
            return;
        }

        // Sends the text as typed, not the parsed float; loading starts only if the request was
        // accepted.
        if (AdApiClient.getInstance().withdrawEth(adId, sendAmount, SdkHolder.RequestType.WITH_DRAW)) {
            showLoading();
        }
    }

    private void setCoin(String coinUpdate) {
        coin = coinUpdate;
        coinText.setText(String.format("%s %s", coinUpdate, getResources().getString(StringIds.point)));
    }

    private void setAddress(String addressUpdate) {
        address = addressUpdate;

        // A null or empty address shows the no-wallet text in grey, centred, with the button
        // offering to add. Otherwise the address appears in dark text aligned to the start, and
        // the button offers to edit.
        if (null == address || address.isEmpty()) {
            addressText.setTextColor(Color.parseColor("#cccccc"));
            addressText.setText(StringIds.noWallet);
            addressButton.setText(StringIds.addAddress);
            addressLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        } else {
            addressText.setTextColor(Color.parseColor("#191919"));
            addressText.setText(addressUpdate);
            addressButton.setText(StringIds.editAddress);
            addressLayoutParams.gravity = Gravity.START;
        }

        addressText.setLayoutParams(addressLayoutParams);
    }

    private void setWithdrawableEther(String withdrawableEtherUpdate) {
        withdrawableEther = withdrawableEtherUpdate;
        // Each '0' character in the label resource is replaced by the minimum, e.g. by "0.5".
        sendPointLabel.setText(getResources().getString(StringIds.sendPointLabel).replace("0", withdrawableEther));
    }

    private void registerCallbacks() {
        // Balance reply: fills balance, address and minimum, resets the input to "0.0" and moves
        // the marker, then ends loading.
        AdResponseCallback responseGetMyInfo = new AdResponseCallback() {
            @Override
            public void onError(int status, String message, String response) {
                showNetworkError();
            }

            @Override
            public void onSuccess(int status, String message, String response) {
                JSONObject content = parseResponse(status, message, response);
                if(null == content) {
                    return;
                }

                setCoin(ViewUtils.getJsonString(content, "Ether"));
                setAddress(ViewUtils.getJsonString(content, "Address"));
                setWithdrawableEther(ViewUtils.getJsonString(content, "WithdrawableEther"));

                pointInput.setText("0.0");
                updatePointEndPosition();
                stopLoading();
            }
        };

        // Withdraw reply: updates the balance and resets the input; showMessage with the
        // completion text also ends loading.
        AdResponseCallback responseWithDraw = new AdResponseCallback() {
            @Override
            public void onError(int status, String message, String response) {
                showNetworkError();
            }

            @Override
            public void onSuccess(int status, String message, String response) {
                JSONObject content = parseResponse(status, message, response);
                if(null == content) {
                    return;
                }

                ViewUtils.getJsonString(content, "Receipt");
                setCoin(ViewUtils.getJsonString(content, "Ether"));

                pointInput.setText("0.0");
                updatePointEndPosition();

                showMessage(getResources().getString(StringIds.sendComplete));
            }
        };

        // Address reply: ends loading and shows the COMPLETE panel, whose dismissal makes
        // addressTemp the displayed address.
        AdResponseCallback responsePutAddress = new AdResponseCallback() {
            @Override
            public void onError(int status, String message, String response) {
                showNetworkError();
            }

            @Override
            public void onSuccess(int status, String message, String response) {
                JSONObject content = parseResponse(status, message, response);
                if (null == content) {
                    return;
                }

                stopLoading();
                showDialog(AddLimitDialog.DialogMode.COMPLETE);
            }
        };

        SdkHolder.getInstance().setResponseCallback(SdkHolder.RequestType.GET_MYINFO, responseGetMyInfo);
        SdkHolder.getInstance().setResponseCallback(SdkHolder.RequestType.WITH_DRAW, responseWithDraw);
        SdkHolder.getInstance().setResponseCallback(SdkHolder.RequestType.PUT_ADDRESS, responsePutAddress);
    }

    private TextWatcher createTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While the user types, keeps sendAmount in step with the text. It also places the
                // marker past the input field's right edge, 20 pixels in portrait and 100 in
                // landscape.
                int pointEndSpace = portrait ? 20 : 100;
                sendAmount = pointInput.getText().toString();
                pointEnd.setX(pointInput.getX() + pointInput.getWidth() + pointEndSpace);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    private void updatePointEndPosition() {
        // pointEnd is null before initViews, so an early call does nothing.
        if (null == pointEnd) {
            return;
        }

        // Marker x = (screen width + text width + space) / 2. Example: portrait, a 1080-pixel
        // screen and 60-pixel text give (1080 + 60 + 50) / 2 = 595. That is 25 pixels past the
        // text's right edge when the text is centred.
        int pointEndSpace = portrait ? 50 : 200;
        Point screenSize = ViewUtils.getScreenSize();
        Rect textRect = ViewUtils.measureText(sendAmount, pointInput.getPaint());
        float position = (screenSize.x + textRect.width() + pointEndSpace) * 0.5f;
        pointEnd.setX(position);
    }

    private void cancelAddAddress() {
        if (PointMode.ADD != pointMode) {
            return;
        }

        pointMode = PointMode.MAIN;
        // Clears the typed address so the panel opens empty next time; addressTemp keeps its
        // value.
        addressInput.setText("");
        updateView();
    }

    private void submitAddress() {
        if (PointMode.ADD != pointMode) {
            return;
        }

        addressTemp = addressInput.getText().toString();
        // Blank means empty once spaces are removed, e.g. "   ". Such input gets an error on the
        // field and no dialog opens.
        if (addressTemp.replace(" ", "").equals("")) {
            addressInput.setError(getResources().getString(StringIds.addWalletMsg));
            return;
        }

        // The confirm panel's dismissal sends the address, once confirmed.
        showDialog(AddLimitDialog.DialogMode.COMFIRM);
    }
}

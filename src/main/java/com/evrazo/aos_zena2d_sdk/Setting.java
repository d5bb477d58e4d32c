/*
 * Settings screen for choosing a server type from a spinner and editing three server addresses. A
 * spinner choice is written to ServerConfig as soon as it is made. The three fields are filled
 * from ServerConfig when the screen opens. They are saved back only when the screen is destroyed
 * while the selected label is "ETC". initState must run before initDefaults, because initDefaults
 * uses the views that initState looks up.
 */
package com.evrazo.aos_zena2d_sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

public class Setting extends Activity {

    private Spinner modeSpinner;
    private EditText keyInput, valueInput, extraInput;

    /**
     * Looks up the views and attaches listeners. initDefaults sets the spinner selection after
     * this, so any selection callback that triggers writes the current type back.
     */
    private void initState() {
        modeSpinner = findViewById(IdResources.modeSpinner);
        keyInput = findViewById(IdResources.keyInput);
        valueInput = findViewById(IdResources.valueInput);
        extraInput = findViewById(IdResources.extraInput);

        // The selected position is the server type.
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ServerConfig.setServerType(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // One shared focus listener from ViewUtils serves all three fields.
        View.OnFocusChangeListener hideKeyboard = ViewUtils.createFocusListener();
        keyInput.setOnFocusChangeListener(hideKeyboard);
        valueInput.setOnFocusChangeListener(hideKeyboard);
        extraInput.setOnFocusChangeListener(hideKeyboard);
    }

    private void setupCloseButton() {
        findViewById(IdResources.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * The adapter must be set before setSelection, since the stored server type is used as a
     * position into the setting_modes list.
     */
    private void initDefaults() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, StringIds.setting_modes, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        modeSpinner.setAdapter(adapter);
        modeSpinner.setSelection(ServerConfig.getServerType());

        // keyInput shows the server URL, valueInput the base URL, and extraInput the eth base URL.
        // onDestroy saves them through saveKey, saveValue and saveExtra in that order.
        keyInput.setText(ServerConfig.getServerUrl());
        valueInput.setText(ServerConfig.getBaseUrl());
        extraInput.setText(ServerConfig.getEthBaseUrl());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data ) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with a result intent is handled; all other results are ignored.
        if(1 != requestCode || null == data) { return; }

        Bundle extras = data.getExtras();
        extras.getString("authAccount");
        extras.getString("accountType");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);

        setContentView(LayoutIds.setting);
        initState();
        setupCloseButton();
        initDefaults();
    }

    /**
     * Listeners are removed before the values are read. Edits are kept only for the "ETC" entry;
     * with any other label, text typed into the fields is dropped on close.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        modeSpinner.setOnItemSelectedListener(null);
        keyInput.setOnFocusChangeListener(null);
        valueInput.setOnFocusChangeListener(null);
        extraInput.setOnFocusChangeListener(null);

        // This compares the displayed label, so it depends on setting_modes containing the exact
        // text "ETC".
        String selected = modeSpinner.getSelectedItem().toString();
        if(!"ETC".equals(selected)) {
            return;
        }

        ServerConfig.saveKey(keyInput.getText().toString());
        ServerConfig.saveValue(valueInput.getText().toString());
        ServerConfig.saveExtra(extraInput.getText().toString());
    }
}

/*
 * Full-screen dialog that collects either a single customer value or an xtream-codes URL, username
 * and password, and reports the result through OnButtonClickListener. newInstance fills plain
 * fields. onCreateView binds the widgets, lays them out for the current mode and can prefill the
 * credential fields. onClick checks the input for the active mode and calls one listener method.
 * The listener must be set with setOnButtonClickListener before any button other than back or
 * cancel is pressed, because those handlers call it directly.
 */
package com.norlabex.cat.fcd.player.dlg;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.norlabex.cat.fcd.player.R;

import es.dmoral.toasty.Toasty;

public class CustomerDlgFragment extends DialogFragment implements View.OnClickListener {
    public OnButtonClickListener buttonClickListener;
    public EditText passwordInput;
    public EditText usernameInput;
    public TextView passwordLabel;
    public TextView usernameLabel;
    public EditText urlInput;
    public TextView urlLabel;
    public Button settingButton;
    public Button customerButton;
    public Button addXtreamButton;
    public ImageButton backButton;
    /**
     * When true the dialog asks only for the customer value; the add-xtream and customer buttons
     * flip it at runtime.
     */
    public boolean customerMode = true;
    public Button okButton;
    public Button cancelButton;
    public String initialUrl = "";
    public String initialUsername = "";
    public String initialPassword = "";
    public boolean prefillFields = false;
    /**
     * Outside customer mode, true makes OK check and submit the credentials, and false makes OK
     * just call onPayButtonClick.
     */
    public boolean xtreamMode = false;

    /**
     * Values go straight into fields, so they must be set before the fragment's view is created;
     * onCreateView reads them.
     */
    public static CustomerDlgFragment newInstance(boolean customerMode, boolean prefillFields, String url, String username, String password, boolean xtreamMode) {
        CustomerDlgFragment f = new CustomerDlgFragment();
        f.customerMode = customerMode;
        f.prefillFields = prefillFields;
        f.initialUsername = username;
        f.initialPassword = password;
        f.initialUrl = url;
        f.xtreamMode = xtreamMode;
        return f;
    }

    /**
     * Switches the layout only by changing visibility, so text typed into hidden fields is kept
     * and shows again after switching back. For example, true hides both credential rows, shows
     * the setting button and labels the OK button "OK"; false does the reverse and labels it
     * "Login".
     */
    private void changeDlgDesign(boolean customerMode){
        if(customerMode){
            usernameLabel.setVisibility(View.GONE);
            usernameInput.setVisibility(View.GONE);
            passwordLabel.setVisibility(View.GONE);
            passwordInput.setVisibility(View.GONE);
            settingButton.setVisibility(View.VISIBLE);
            urlLabel.setText(getString(R.string.customer));
            okButton.setText("OK");
        }
        else {
            okButton.setText("Login");
            usernameLabel.setVisibility(View.VISIBLE);
            usernameInput.setVisibility(View.VISIBLE);
            passwordLabel.setVisibility(View.VISIBLE);
            passwordInput.setVisibility(View.VISIBLE);
            urlLabel.setText("xtream-codes url");
            settingButton.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every widget from the inflated view, so it must run before changeDlgDesign, which
     * uses these fields. All six buttons share this fragment as their click listener, and onClick
     * tells them apart by id.
     */
    private void initView(View dailogView) {
        backButton = dailogView.findViewById(R.id.btn_back);
        customerButton = dailogView.findViewById(R.id.btn_customer);
        addXtreamButton = dailogView.findViewById(R.id.btn_add_xc);
        cancelButton = dailogView.findViewById(R.id.btnCancel);
        okButton = dailogView.findViewById(R.id.btnOk);
        settingButton = dailogView.findViewById(R.id.btnSetting);
        urlLabel = dailogView.findViewById(R.id.str_url);
        usernameLabel = dailogView.findViewById(R.id.str_username);
        passwordLabel = dailogView.findViewById(R.id.str_password);
        urlInput = dailogView.findViewById(R.id.et_url);
        usernameInput = dailogView.findViewById(R.id.et_username);
        passwordInput = dailogView.findViewById(R.id.et_password);

        backButton.setOnClickListener(this);
        customerButton.setOnClickListener(this);
        addXtreamButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
            case R.id.btnCancel:
                dismiss();
                break;
            case R.id.btnOk:
                // Customer mode only needs a non-empty field and passes its text on untrimmed.
                if(customerMode){ //customerMode
                    if(TextUtils.isEmpty(urlInput.getText().toString())){
                        Toasty.error(getContext(), getString(R.string.empty_customer), Toast.LENGTH_SHORT, true).show();
                        return;
                    }
                    dismiss();
                    buttonClickListener.onCustomerButtonClick(urlInput.getText().toString());
                }
                else{ //xcMode
                    // Without xtream mode the OK button checks no fields and the dialog stays
                    // open.
                    if(!xtreamMode) {
                        buttonClickListener.onPayButtonClick();
                        break;
                    }
                    // Each check stops at the first empty field with its own error toast.
                    // Emptiness is tested on the untrimmed text, so a field holding only spaces
                    // passes and reaches the listener as an empty string after trim.
                    if(TextUtils.isEmpty(urlInput.getText().toString())){
                        Toasty.error(getContext(), getString(R.string.empty_url), Toast.LENGTH_SHORT, true).show();
                        return;
                    }
                    if(TextUtils.isEmpty(usernameInput.getText().toString())){
                        Toasty.error(getContext(), getString(R.string.empty_username), Toast.LENGTH_SHORT, true).show();
                        return;
                    }
                    if(TextUtils.isEmpty(passwordInput.getText().toString())){
                        Toasty.error(getContext(), getString(R.string.empty_password), Toast.LENGTH_SHORT, true).show();
                        return;
                    }
                    dismiss();
                    buttonClickListener.onXtreamButtonClick(urlInput.getText().toString().trim(), usernameInput.getText().toString().trim(), passwordInput.getText().toString().trim());
                }
                break;
            case R.id.btnSetting:
                buttonClickListener.onSettingButtonClick();
                break;
            case R.id.btn_add_xc:
                // Changing the mode here also changes what OK does, because the btnOk case reads
                // customerMode on each click.
                customerMode = false;
                changeDlgDesign(customerMode);
                break;
            case R.id.btn_customer:
                customerMode = true;
                changeDlgDesign(customerMode);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style has to be set in onCreate, before DialogFragment builds its dialog, for the
        // full-screen theme to apply.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.fragment_customer, container, false);
        initView(dialogView);
        // Runs after initView so the widgets exist, and uses the mode from newInstance or from an
        // earlier toggle each time the view is rebuilt.
        changeDlgDesign(customerMode);

        // Prefilled values are used only in the xtream layout; in customer mode the URL field
        // starts empty even when initialUrl is set.
        if (!customerMode && prefillFields) {
            urlInput.setText(initialUrl);
            usernameInput.setText(initialUsername);
            passwordInput.setText(initialPassword);
        }

        return dialogView;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.buttonClickListener = listener;
    }

    public interface OnButtonClickListener {
        void onCustomerButtonClick(String customer);
        void onPayButtonClick();
        void onSettingButtonClick();
        void onXtreamButtonClick(String url, String username, String password);
    }
}

/*
 * Shows a form for adding a new device or editing a stored one, chosen by the "type" intent extra,
 * and writes the result through the device and channel managers and the database helper. onCreate
 * wires the views, then either fills add-mode defaults or loads the stored device into the mPre*
 * baseline fields and copies them into the views. The register mode index decides whether the
 * address comes from the serial-number field (modes 0 and 4) or from the address and port fields
 * (mode 1), and getIP, setIP, setUIByDevType and validate all switch on it. The title's right
 * image saves: validate runs first, then insertDevice in add mode or updateDeviceInfo in edit
 * mode, and a successful save closes the screen with RESULT_OK. A scan screen can fill the serial
 * number through onActivityResult.
 */
package com.mm.arc.devicelist;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.mm.arc.R;
import com.mm.arc.base.BaseActivity;
import com.mm.arc.datacenter.Device;
import com.mm.arc.db.ChannelManager;
import com.mm.arc.db.DeviceDBHelper;
import com.mm.arc.db.DeviceManager;
import com.mm.arc.device.login.ArcLoginModule;
import com.mm.arc.utility.OEMConfig;
import com.mm.arc.utility.UIUtility;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

/**
 * Activity behind the add and edit forms; the caller passes "type", plus "id" for edit, an
 * optional "index" for add, and "titlename" as the title's string resource id.
 */
public class DeviceDetailActivity extends BaseActivity
{
    /** Type : add */
    public static final String TYPE_ADD = "add";
    
    /** Type : edit */
    public static final String TYPE_EDIT = "edit";
    
    /** Port Max value */
    private static final int PORT_MAX = 0xFFFF;
    
    /** Name Max length */
    private static final int NAME_LENGHT = 80;
    
    /** DDNS representation for Dahua */
    private static final String DAHUA_DDNS_HINT = ".dahuaddns.com";
    
    /** DDNS representation for Quock */
    private static final String QUOCK_DDNS_HINT = ".quickddns.com";
    
    private EditText mNameView;
    
    private EditText mAddressView;
    
    private EditText mPortView;
    
    private EditText mUserNameView;
    
    private EditText mPassWordView;
    
    /**
     * Holds the serial number that serves as the device address in modes 0 and 4; getIP
     * upper-cases it.
     */
    private EditText mSNView;
    
    /**
     * Labels for the two stream choices, main at index 0 and the other at index 1, shared by both
     * pickers.
     */
    private String[] mSubTypes;
    
    private Spinner mPreviewSpinner;
    
    private Spinner mPlayBackSpinner;
    
    /**
     * Either TYPE_ADD or TYPE_EDIT; onCreate and the save click call equals on it, so the "type"
     * extra must be present.
     */
    private String mType;
    
    private ProgressDialog mProgressDialog;
    
    /**
     * Baseline values the form was filled from: the stored device in edit mode, or the saved
     * values after a successful insert. validate treats a name, or an address and port pair, equal
     * to these as unchanged and skips the duplicate check for it; in add mode onCreate leaves them
     * null, so every name and address gets checked.
     */
    private String mPreName, mPreAddress, mPrePort, mPreUserName, mPrePassWord;
    
    /**
     * Stream choices as indexes into mSubTypes, both defaulting to 1. The preview index is stored
     * as is, while the playback index is stored plus one and getEdit subtracts one on load, so
     * index 0 is saved as 1.
     */
    private int mPreSubTye = 1, mPbSubType = 1;
    
    private TableRow mPortRow, mSNRow, mAddressRow;
    
    private View mAddressViewLine, mPortViewLine;
    
    private TextView livePreviewText, playBackText;
    
    /** 手动添加或者编辑设备成功后的设备id */
    private int mDeviceId = -1;
    
    /** 用箭头返回时是否提醒有信息还未添加到设备库中 */
    private boolean notifyed = false;
    
    private TextView registerModeText;
    
    private TableRow registerModeRow, livePreviewRow;
    
    /**
     * Selected register mode, also the index into RegisterMode; modes 0 and 4 use the
     * serial-number field, mode 1 the address and port fields.
     */
    private int mRegisterModeIndex = 0;
    
    /**
     * Channel count saved with the device: the stored value in edit mode, or the count
     * insertDevice created.
     */
    private int mChannelCount = 0;
    
    /**
     * Mode labels from the door_device_type array; each label's position is also that mode's id.
     */
    private String[] RegisterMode;
    
    private ArrayList<DeviceTypeItem> deviceTypeItems;
    
    /**
     * Labels shown in the mode picker, in the same order as deviceTypeItems.
     */
    private String[] showDeviceTypeArray;
    
    /**
     * Scan icon beside the serial-number field; the focus listener and setIP show it only while
     * the serial number is empty.
     */
    private ImageView pic_scan;
    
    /**
     * Leaves without saving, except while mDeviceId is still -1 (add mode before a save) and name,
     * address, port and user name are all filled: then the first call only shows a not-saved toast
     * and sets notifyed, and the next call closes with RESULT_CANCELED. If any of the four is
     * empty it closes at once.
     */
    private void exit()
    {
        if (mDeviceId == -1)
        {
            boolean flag = true;
            if (!(mNameView.getText().toString().length() > 0))
            {
                flag = false;
            }
            else if (!(mAddressView.getText().toString().length() > 0))
            {
                flag = false;
            }
            else if (!(mPortView.getText().toString().length() > 0))
            {
                flag = false;
            }
            else if (!(mUserNameView.getText().toString().length() > 0))
            {
                flag = false;
            }
            if (flag)
            {
                if (!notifyed)
                {
                    notifyed = true;
                    showToast(R.string.mm_dev_msg_no_save);
                    return;
                }
            }
        }
        setResult(RESULT_CANCELED);
        finish();
    }
    
    /**
     * The back key goes to exit() instead of the base handling and false is returned for it; every
     * other key goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            exit();
        }
        else
        {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_edit);
        
        // 设置默认不弹出虚拟键盘
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        
        mType = getIntent().getStringExtra("type");
        initData();
        getViewElement();
        // Add mode fills default credentials and port 37777 and empties name and address; the
        // inner block always runs since mPreName was just assigned, and it sets the baseline back
        // to null so validate finds nothing unchanged.
        if (mType.equals(DeviceDetailActivity.TYPE_ADD))
        {
            mUserNameView.setText("admin");
            mPassWordView.setText("admin");
            mPreName = "";
            mPrePort = "37777";
            mPreAddress = "";
            if (mPreName != null)
            {
                mNameView.setText(mPreName);
                mAddressView.setText(mPreAddress);
                mPortView.setText(mPrePort);
                mPreName = null;
                mPrePort = null;
                mPreAddress = null;
            }
        }
        else if (mType.equals(DeviceDetailActivity.TYPE_EDIT))
        {
            // A missing "id" extra gives -1, which getEdit passes on to getDeviceByID.
            int id = this.getIntent().getIntExtra("id", -1);
            mDeviceId = id;
            getEdit(id);
        }
        
        title_right.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (mType.equals(DeviceDetailActivity.TYPE_ADD))
                {
                    int index = getIntent().getIntExtra("index", -1);
                    // insertDevice runs only after validate passes; when it returns false it has
                    // already shown its own error dialog.
                    if (validate() && insertDevice())
                    {
                        // Stores mChannelCount, the one channel insertDevice() created, against
                        // the id it left in mDeviceId.
                        DeviceManager.instance().updateChnCountById(mDeviceId, mChannelCount);
                        // The "index" extra, when given, is handed back to the caller unchanged
                        // along with RESULT_OK.
                        if (index != -1)
                        {
                            Intent intent = new Intent();
                            intent.putExtra("index", index);
                            setResult(RESULT_OK, intent);
                        }
                        else
                        {
                            setResult(RESULT_OK);
                        }
                        finish();
                    }
                }
                else
                {
                    DeviceManager.instance().getDeviceByID(mDeviceId);
                    // Edit mode logs the device out before saving; this happens even when validate
                    // then fails and the screen stays open.
                    ArcLoginModule.instance().logOut(mDeviceId);
                    updateDeviceInfo();
                }
            }
        });
        
        // In add mode the index is still 0, so the serial-number row is shown; in edit mode
        // getEdit has set it to the stored type.
        setUIByDevType(mRegisterModeIndex);
        livePreviewText = (TextView) findViewById(R.id.live_preview_text);
        playBackText = (TextView) findViewById(R.id.play_back_text);
        TextView preview = (TextView) findViewById(R.id.text_preview);
        preview.setText(preview.getText() + ":");
        TextView playback = (TextView) findViewById(R.id.text_playback);
        playback.setText(playback.getText() + ":");
        
        String main = getString(R.string.mm_device_option_mainstream);
        String extra = getString(R.string.mm_device_option_assistream);
        mSubTypes = new String[] { main, extra };
        // One adapter serves both spinners; their selections and labels come from mPreSubTye and
        // mPbSubType, which getEdit may have set.
        ArrayAdapter<?> previewAdapter = new ArrayAdapter<Object>(this, android.R.layout.simple_spinner_item, mSubTypes);
        previewAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPreviewSpinner.setAdapter(previewAdapter);
        mPreviewSpinner.setSelection(mPreSubTye);
        livePreviewText.setText(mSubTypes[mPreSubTye]);
        
        mPlayBackSpinner.setAdapter(previewAdapter);
        mPlayBackSpinner.setSelection(mPbSubType);
        playBackText.setText(mSubTypes[mPbSubType]);
    }
    
    /**
     * Writes the form over the stored record with id mDeviceId, passing the playback index plus
     * one to match createDeviceByUI; if validate fails nothing is written and the screen stays.
     */
    private void updateDeviceInfo()
    {
        if (this.validate())
        {
            DeviceDBHelper.instance().updataDeviceInfo(getIP(mRegisterModeIndex).toUpperCase(Locale.US), mPortView.getText().toString().trim(),
                    this.mUserNameView.getText().toString().trim(), this.mPassWordView.getText().toString().trim(),
                    this.mNameView.getText().toString().trim(), this.mChannelCount,
                    mPreSubTye, mPbSubType + 1, mRegisterModeIndex, mDeviceId);
            
            this.setResult(RESULT_OK);
            this.finish();
        }
    }
    
    /**
     * Builds deviceTypeItems, pairing each door_device_type label with its position as id, and the
     * picker's label array; when OEMConfig reports "true" the labels are copied out of the items,
     * otherwise the resource array itself is used.
     */
    private void initData()
    {
        deviceTypeItems = new ArrayList<DeviceTypeItem>();
        RegisterMode = getResources().getStringArray(R.array.door_device_type);
        for (int i = 0; i < RegisterMode.length; i++)
        {
            DeviceTypeItem deviceTypeItem = new DeviceTypeItem(RegisterMode[i], i);
            deviceTypeItems.add(deviceTypeItem);
        }
        
        if (OEMConfig.instance().getIsOSVersion().equals("true"))
        {
            showDeviceTypeArray = new String[deviceTypeItems.size()];
            for (int i = 0; i < deviceTypeItems.size(); i++)
            {
                showDeviceTypeArray[i] = deviceTypeItems.get(i).deviceType;
            }
        }
        else
        {
            showDeviceTypeArray = RegisterMode;
        }
    }
    
    /**
     * 设置IP COMBO默认的提示.
     */
    private void setAddressHint()
    {
        // The hint is empty, so the address field loses any hint; a field holding only one of the
        // two DDNS suffixes is cleared, and the focus listener writes the same empty hint into an
        // empty field on focus, with the cursor at the start.
        String hint = "";
        mAddressView.setHint(hint);
        
        String addStr = mAddressView.getText().toString().trim();
        if (DAHUA_DDNS_HINT.equals(addStr) || QUOCK_DDNS_HINT.equals(addStr))
        {
            mAddressView.setText("");
        }
        
        final String finalHint = hint;
        
        mAddressView.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View arg0, boolean isFocus)
            {
                if (mAddressView.getText().toString().length() == 0 && isFocus)
                {
                    mAddressView.setText(finalHint);
                    mAddressView.setSelection(0);
                }
            }
        });
    }
    
    /**
     * Opens CaptureActivity with request code 0; its "result" extra comes back through
     * onActivityResult into the serial-number field.
     */
    public void onTDCodeClick(View v)
    {
        Intent openCameraIntent = new Intent(this, com.mm.arc.devicelist.CaptureActivity.class);
        startActivityForResult(openCameraIntent, 0);
    }
    
    /**
     * Builds an unsaved Device from the form with a fresh random UUID, one channel, the chosen
     * stream types (playback as index plus one), the register mode as device type and subscribe
     * set to 0. The address is upper-cased with Locale.US, the same form validate compares
     * against.
     */
    private Device createDeviceByUI()
    {
        UUID uid = UUID.randomUUID();
        Device newDeivce = new Device();
        newDeivce.setDeviceName(this.mNameView.getText().toString().trim());
        newDeivce.setIp(getIP(mRegisterModeIndex).toUpperCase(Locale.US));
        newDeivce.setPort(mPortView.getText().toString().trim());
        newDeivce.setUserName(this.mUserNameView.getText().toString().trim());
        newDeivce.setPassWord(this.mPassWordView.getText().toString().trim());
        newDeivce.setChannelCount(1);// 直连时默认传1
        newDeivce.setUid(uid.toString().trim());
        newDeivce.setPreviewType(mPreSubTye);
        newDeivce.setPlaybackType(mPbSubType + 1);
        newDeivce.setDeviceType(mRegisterModeIndex);
        newDeivce.setSubscribe(0);
        return newDeivce;
    }
    
    /**
     * Adds the device, then reads the last sequence value of "devices" as its new id. Only when an
     * id comes back does mDeviceId change and one channel row get created. After that, the entered
     * values become the mPre* baseline. A thrown exception shows a dialog whose OK button cancels
     * and closes the screen, and false comes back.
     */
    private boolean insertDevice()
    {
        try
        {
            Device device = createDeviceByUI();
            DeviceManager.instance().addDevice(device);
            int deviceId = DeviceDBHelper.instance().getSequence("devices");
            if (deviceId != -1)
            {
                mDeviceId = deviceId;
                ChannelManager.instance().insertChannelsByDid(deviceId, 1, getString(R.string.mm_device_channel));
                // createDeviceByUI fixed the count at 1, so mChannelCount becomes 1, matching the
                // single channel row just inserted.
                mChannelCount = device.getChannelCount();
            }
            
            mPreName = device.getDeviceName();
            mPreAddress = device.getIp();
            mPrePort = device.getPort();
            mPreUserName = device.getUserName();
            mPrePassWord = device.getPassWord();
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            new AlertDialog.Builder(this).setMessage(R.string.mm_dev_insert_database_error).setTitle(R.string.mm_common_msg_title)
                    .setPositiveButton(R.string.mm_common_ok, new android.content.DialogInterface.OnClickListener()
                    {
                        public void onClick(android.content.DialogInterface dialog, int which)
                        {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }).show();
            return false;
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Re-applies each field's current error before the base handling, so errors set before the
        // configuration change are shown again.
        resertError();
        super.onConfigurationChanged(newConfig);
    }
    
    private void resertError()
    {
        mNameView.setError(mNameView.getError());
        mAddressView.setError(mAddressView.getError());
        mPortView.setError(mPortView.getError());
        mUserNameView.setError(mUserNameView.getError());
        mPassWordView.setError(mPassWordView.getError());
    }
    
    /**
     * Looks up the form views and installs the row and focus listeners; it calls initTitle, which
     * must run before onCreate attaches the save listener to title_right.
     */
    private void getViewElement()
    {
        initTitle();
        mPortRow = (TableRow) findViewById(R.id.port_row);
        mSNRow = (TableRow) findViewById(R.id.sn_row);
        mAddressRow = (TableRow) findViewById(R.id.address_row);
        mNameView = (EditText) findViewById(R.id.device_edit_name);
        mAddressView = (EditText) findViewById(R.id.device_edit_address);
        mPortView = (EditText) findViewById(R.id.device_edit_port);
        mUserNameView = (EditText) findViewById(R.id.device_edit_user_name);
        mPassWordView = (EditText) findViewById(R.id.device_edit_password);
        mPreviewSpinner = (Spinner) findViewById(R.id.spinner_preview);
        mPlayBackSpinner = (Spinner) findViewById(R.id.spinner_play_back);
        mAddressViewLine = (View) findViewById(R.id.address_line_down);
        mPortViewLine = (View) findViewById(R.id.port_line_up);
        pic_scan = (ImageView) findViewById(R.id.pic_scan);
        mSNView = (EditText) findViewById(R.id.device_edit_sn);
        
        mSNView.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View arg0, boolean isFocus)
            {
                // Gaining focus hides the scan icon; losing focus shows it again only if the
                // serial number is still empty.
                if (isFocus)
                {
                    if (pic_scan.getVisibility() == View.VISIBLE)
                    {
                        pic_scan.setVisibility(View.GONE);
                    }
                }
                else
                {
                    if (pic_scan.getVisibility() == View.GONE)
                    {
                        if (mSNView.getText().toString().isEmpty())
                        {
                            pic_scan.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
        View playbackType = findViewById(R.id.playback_row);
        
        playbackType.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                playBackType();
            }
        });
        registerModeText = (TextView) findViewById(R.id.register_mode_text);
        registerModeRow = (TableRow) findViewById(R.id.register_mode_row);
        registerModeRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // The address field's focus is cleared before the mode picker opens.
                mAddressView.clearFocus();
                registerMode();
            }
        });
        livePreviewRow = (TableRow) findViewById(R.id.live_preview_row);
        livePreviewRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                livePreviewType();
            }
        });
        
    }
    
    private ImageView title_left, title_right;
    
    /**
     * The left image runs exit(); the right image becomes the save button, whose listener onCreate
     * attaches. The "titlename" extra is used directly as a string resource id.
     */
    private void initTitle()
    {
        title_left = (ImageView) findViewById(R.id.title_left_image);
        title_left.setImageResource(R.drawable.equipment_title_back_n);
        title_left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                exit();
            }
        });
        
        TextView title_center = (TextView) findViewById(R.id.title_center);
        int titleNameId = getIntent().getIntExtra("titlename", 0);
        title_center.setText(titleNameId);
        
        title_right = (ImageView) findViewById(R.id.title_right_image);
        title_right.setImageResource(R.drawable.equipment_title_ok_n);
        title_right.setVisibility(View.VISIBLE);
    }
    
    /**
     * Shows the serial-number row for modes 0 and 4, or the address and port rows for mode 1,
     * stores the mode and sets its label; modes 0 and 4 both show RegisterMode[0], so mode 4 reads
     * the same as mode 0. Any other mode changes no rows but shows RegisterMode at its own index.
     */
    private void setUIByDevType(int devType)
    {
        switch (devType)
        {
            case 0:
            case 4:
                mPortRow.setVisibility(View.GONE);
                mAddressRow.setVisibility(View.GONE);
                mSNRow.setVisibility(View.VISIBLE);
                mPortViewLine.setVisibility(View.GONE);
                mAddressViewLine.setVisibility(View.GONE);
                break;
            case 1:
                mPortRow.setVisibility(View.VISIBLE);
                mAddressRow.setVisibility(View.VISIBLE);
                mSNRow.setVisibility(View.GONE);
                mAddressViewLine.setVisibility(View.VISIBLE);
                break;
        }
        mRegisterModeIndex = devType;
        String modeText = "";
        switch (mRegisterModeIndex)
        {
            case 0:
            case 4:
                modeText = RegisterMode[0];
                break;
            default:
                modeText = RegisterMode[mRegisterModeIndex];
                break;
        }
        registerModeText.setText(modeText);
    }
    
    /**
     * Dismisses the progress dialog only if it exists and is showing, then drops the reference so
     * a later call does nothing.
     */
    private void dismissDialog()
    {
        if (null != mProgressDialog && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
    
    /**
     * Loads the stored device into the baseline and state fields, turning the stored playback type
     * back into an index by subtracting one, then fills the views through cancelEdit.
     * mRegisterModeIndex is set before cancelEdit because setIP picks the field by it.
     */
    private void getEdit(int id)
    {
        Device device = DeviceManager.instance().getDeviceByID(id);
        mPreAddress = device.getIp();
        mPrePort = device.getPort();
        mPreUserName = device.getUserName();
        mPrePassWord = device.getPassWord();
        mPreName = device.getDeviceName();
        mPreSubTye = device.getPreviewType();
        mPbSubType = device.getPlaybackType() - 1;
        mRegisterModeIndex = device.getDeviceType();
        mChannelCount = device.getChannelCount();
        
        cancelEdit();
    }
    
    /**
     * Clears the field errors and refills the form from the baseline; the address goes to the
     * serial-number or the address field depending on the mode.
     */
    private void cancelEdit()
    {
        mNameView.setError(null);
        mAddressView.setError(null);
        mPortView.setError(null);
        mUserNameView.setError(null);
        mPassWordView.setError(null);
        setIP(mRegisterModeIndex);
        mNameView.setText(mPreName);
        mPortView.setText(mPrePort);
        mUserNameView.setText(mPreUserName);
        mPassWordView.setText(mPrePassWord);
        
    }
    
    /**
     * Checks fields in a fixed order and stops at the first failure, setting its error and focus
     * and returning false. The name must be non-empty, accepted by UIUtility.stringFilter, at most
     * 80 characters, and not an existing name unless it equals mPreName; the port must be present
     * and within 1 to 65535.
     */
    private boolean validate()
    {
        boolean flag = false;
        if (mNameView.getText().toString().trim().length() == 0)
        {
            mNameView.setError(getString(R.string.mm_device_error_name_empty));
            mNameView.requestFocus();
        }
        else if (!UIUtility.stringFilter(mNameView.getText().toString().trim()))
        {
            mNameView.setError(getString(R.string.mm_common_name_invalid));
            mNameView.requestFocus();
        }
        else if (mNameView.getText().toString().trim().length() > NAME_LENGHT)
        {
            mNameView.setError(getString(R.string.mm_remote_chn_chn_name_too_long));
            mNameView.requestFocus();
        }
        else if (!mNameView.getText().toString().trim().equals(mPreName)
                && DeviceManager.instance().isNameExist(mNameView.getText().toString().trim()))
        {
            mNameView.setError(getString(R.string.mm_devicedetail_device_exist));
            mNameView.requestFocus();
        }
        
        else if (mPortView.getText().toString().length() == 0)
        {
            mPortView.setError(getString(R.string.mm_dev_msg_port_null));
            mPortView.requestFocus();
        }
        else
        {
            try
            {
                // The untrimmed text is parsed, so non-digits or surrounding spaces raise the
                // caught exception; "70000" is above 0xFFFF and "0" is not positive, so both are
                // rejected too.
                int port = Integer.parseInt(mPortView.getText().toString());
                if (port > PORT_MAX || port <= 0)
                {
                    mPortView.setError(getString(R.string.mm_device_error_port_illegal));
                    mPortView.requestFocus();
                    return flag;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                mPortView.setError(getString(R.string.mm_device_error_port_illegal));
                mPortView.requestFocus();
                return flag;
            }
            
            // An empty address puts the error on whichever field the mode uses.
            if (getIP(mRegisterModeIndex).length() == 0)
            {
                switch (mRegisterModeIndex)
                {
                    case 0:
                    case 4:
                        mSNView.setError(getString(R.string.mm_device_error_sn_empty));
                        mSNView.requestFocus();
                        break;
                    default:
                        mAddressView.setError(getString(R.string.mm_device_error_ip_empty));
                        mAddressView.requestFocus();
                        break;
                }
            }
            else if (getIP(mRegisterModeIndex).toUpperCase(Locale.US).equals(mPreAddress) && mPortView.getText().toString().trim().equals(mPrePort)
                    || !DeviceManager.instance().isDevExist(getIP(mRegisterModeIndex).toUpperCase(Locale.US),
                            mPortView.getText().toString().trim()))
            {
                // Reached when the upper-cased address and port both equal the baseline pair (&&
                // binds before ||) or no stored device has them; keeping a device's address and
                // port while editing therefore skips isDevExist. Then the user name must be
                // non-empty and pass stringFilter, and the password must pass checkPasswordLen.
                if (mUserNameView.getText().toString().trim().length() == 0)
                {
                    mUserNameView.setError(getString(R.string.mm_device_error_user_empty));
                    mUserNameView.requestFocus();
                }
                else if (!UIUtility.stringFilter(mUserNameView.getText().toString().trim()))
                {
                    mUserNameView.setError(getString(R.string.mm_common_name_invalid));
                    mUserNameView.requestFocus();
                }
                else if (!checkPasswordLen())
                {
                    mPassWordView.setError(getString(R.string.mm_dev_msg_password_invalid));
                    mPassWordView.requestFocus();
                }
                else
                {
                    flag = true;
                }
            }
            else
            {
                // Otherwise the address and port belong to another stored device, reported on the
                // field the mode uses.
                switch (mRegisterModeIndex)
                {
                    case 0:
                    case 4:
                        mSNView.setError(getString(R.string.mm_devicedetail_device_exist));
                        mSNView.requestFocus();
                        break;
                    default:
                        mAddressView.setError(getString(R.string.mm_devicedetail_device_exist));
                        mAddressView.requestFocus();
                        break;
                }
            }
        }
        
        return flag;
    }
    
    /**
     * Puts the baseline address into the field the mode uses; for modes 0 and 4 the scan icon
     * shows only if that address is empty, so mPreAddress must be non-null here. Other modes fill
     * neither field.
     */
    private void setIP(int deviceType)
    {
        switch (deviceType)
        {
            case 0:
            case 4:
                mSNView.setText(mPreAddress);
                if (mPreAddress.isEmpty())
                {
                    pic_scan.setVisibility(View.VISIBLE);
                }
                else
                {
                    pic_scan.setVisibility(View.GONE);
                }
                break;
            case 1:
                mAddressView.setText(mPreAddress);
                break;
        }
    }
    
    /**
     * Reads the address from the field the mode uses, trimmed, with the serial number also
     * upper-cased; modes other than 0, 1 and 4 give null.
     */
    private String getIP(int deviceType)
    {
        String ip = null;
        switch (deviceType)
        {
            case 0:
            case 4:
                ip = mSNView.getText().toString().trim().toUpperCase(Locale.US);
                break;
            case 1:
                ip = mAddressView.getText().toString().trim();
                break;
        }
        return ip;
    }
    
    /**
     * 判断密码长度合法性.
     */
    private boolean checkPasswordLen()
    {
        boolean result = false;
        
        try
        {
            /** 判断密码长度合法性 */
            String psdStr = mPassWordView.getText().toString().trim();
            // Length counts UTF-8 bytes, not characters: 32 ASCII characters pass, while 11
            // three-byte characters make 33 bytes and fail.
            byte[] psdBuffer = psdStr.getBytes("utf-8");
            if (psdBuffer.length <= 32)
            {
                result = true;
            }
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        
        return result;
    }
    
    /**
     * Opens the mode picker preselected at the item whose id is the current mode, or the first
     * item if none matches; a choice maps the list position back to its id, updates rows and label
     * through setUIByDevType and clears the address hint.
     */
    private void registerMode()
    {

        int selectIndex = 0;
        for (DeviceTypeItem item : deviceTypeItems)
        {
            if (item.id == mRegisterModeIndex)
            {
                selectIndex = deviceTypeItems.indexOf(item);
                break;
            }
        }

        new AlertDialog.Builder(this).setTitle(R.string.mm_device_option_devicetype)
                .setSingleChoiceItems(showDeviceTypeArray, selectIndex, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {

                        mRegisterModeIndex = deviceTypeItems.get(whichButton).id;

                        // setUIByDevType right after rewrites this label, showing RegisterMode[0]
                        // for mode 4.
                        registerModeText.setText(RegisterMode[mRegisterModeIndex]);
                        setUIByDevType(mRegisterModeIndex);
                        setAddressHint();
                        dialog.dismiss();
                    }
                }).show();
    }
    
    /**
     * Single-choice dialog for the preview stream; the picked position becomes mPreSubTye and its
     * label is shown.
     */
    private void livePreviewType()
    {
        new AlertDialog.Builder(this).setTitle(R.string.mm_device_property_realtime)
                .setSingleChoiceItems(mSubTypes, mPreSubTye, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        mPreSubTye = whichButton;
                        livePreviewText.setText(mSubTypes[whichButton]);
                        dialog.dismiss();
                    }
                }).show();
    }
    
    /**
     * Same for playback; mPbSubType keeps the position, and the plus one is added only when
     * saving.
     */
    private void playBackType()
    {
        new AlertDialog.Builder(this).setTitle(R.string.mm_device_property_playback)
                .setSingleChoiceItems(mSubTypes, mPbSubType, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        mPbSubType = whichButton;
                        playBackText.setText(mSubTypes[whichButton]);
                        dialog.dismiss();
                    }
                }).show();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any OK result, whatever the request code, is read as a scan: the mode switches to 0, the
        // "result" extra fills the serial number and the scan icon is hidden.
        if (resultCode == RESULT_OK)
        {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            setUIByDevType(0);
            mSNView.setText(scanResult);
            pic_scan.setVisibility(View.GONE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onDestroy()
    {
        // Dismisses any showing progress dialog before the window goes away.
        dismissDialog();
        super.onDestroy();
    }
    
    /**
     * Pairs a mode label with its id; toString returns the label so adapters can show the item.
     */
    public class DeviceTypeItem
    {
        public String deviceType;
        
        public int id;
        
        public DeviceTypeItem(String deviceType, int id)
        {
            this.deviceType = deviceType;
            this.id = id;
        }
        
        @Override
        public String toString()
        {
            return deviceType;
        }
    }
}

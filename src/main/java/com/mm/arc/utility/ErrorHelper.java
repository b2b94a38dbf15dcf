/*
 * Maps numeric error codes to localized message strings. Each listed negative code or custom code
 * selects one string resource. A null context gives an empty string, and any unlisted code falls
 * back to the connection-failed message.
 */
package com.mm.arc.utility;

import android.content.Context;

import com.mm.arc.R;

public class ErrorHelper {
	/**
	 * The custom codes already contain all the bits of 20000, so ORing it into one leaves that
	 * code unchanged: 20000 | 20003 is 20003.
	 */
	public final static int BASE_CUSTOM_ERROR = 20000;
	public final static int UNKNOW_ERROR = 20001;
	
	public final static int GET_CONFIG_ERROR = 20003;
	public final static int SET_CONFIG_ERROR = 20004;
	
	public final static int NO_ALARMOUT_CHANNEL = 20005;
	

	
	public static String getError(int nError, Context context){
		if(context == null)
		   return "";
		int nErrorDescIndex = -1;
		switch (nError) {	
		case -2147483542:
			nErrorDescIndex = R.string.mm_login_system_busy;
			break;
		    
        // This code and -2147483546 both show the timeout message.
        case -2147483541:
        	nErrorDescIndex = R.string.mm_login_timeout;
			break;

		case -2147483540:
			nErrorDescIndex = R.string.mm_common_connect_failed;
			break;

		case -2147483548:
			nErrorDescIndex = R.string.mm_login_psw_error;
			break;

		case -2147483547:
			nErrorDescIndex = R.string.mm_login_user_not_exist;
			break;

		case -2147483546:
			nErrorDescIndex = R.string.mm_login_timeout;
			break;

		case -2147483545:
			nErrorDescIndex = R.string.mm_login_user_logined;
			break;

		case -2147483544:
			nErrorDescIndex = R.string.mm_login_user_locked;
			break;

		case -2147483543:
			nErrorDescIndex = R.string.mm_login_user_in_black_list;
			break;

		case -2147483538:
			nErrorDescIndex = R.string.mm_login_out_of_max_con;
			break;

		case -2147483623:
			nErrorDescIndex = R.string.mm_login_no_permission;
			break;
		case -2147483569:
			   nErrorDescIndex = R.string.mm_login_msg_dev_not_supported;
			   break;
		case -2147483624:
			   nErrorDescIndex = R.string.mm_download_file_no_record;
			   break;	   	   
		// This equals UNKNOW_ERROR itself, 20001, because BASE_CUSTOM_ERROR's bits are already set
		// in it.
		case BASE_CUSTOM_ERROR | UNKNOW_ERROR:
			nErrorDescIndex = R.string.mm_common_msg_unknow_error;
			break;
		case NO_ALARMOUT_CHANNEL:
			  nErrorDescIndex = R.string.mm_remote_no_alarm_out;
			  break;
		case BASE_CUSTOM_ERROR | GET_CONFIG_ERROR:
			nErrorDescIndex = R.string.mm_common_msg_get_cfg_failed;
			break;
		case BASE_CUSTOM_ERROR | SET_CONFIG_ERROR:
			nErrorDescIndex = R.string.mm_common_msg_save_cfg_failed;
			break;	
		default:
			nErrorDescIndex = -1;
			int endDesc = nError & 0xFFFF;
			break;
		}
		// -1 means no case matched, so an unknown code shows the connection-failed text instead of
		// an empty or missing string.
		if(nErrorDescIndex == -1){
			return context.getString(R.string.mm_common_connect_failed);
		}else{
			return context.getString(nErrorDescIndex);
		}
	}
	
	
}

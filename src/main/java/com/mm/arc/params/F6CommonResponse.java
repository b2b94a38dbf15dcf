/*
 * Holds a response's result fields; Deserialize only turns the received bytes into text, logs it
 * under tag f6 and reports success.
 */
package com.mm.arc.params;

import android.util.Log;

public class F6CommonResponse {
	public boolean bOK = false;							// HTTP是否OK		
	public byte nRetCode = 0;							// 返回代码
	public boolean bRetResult = false;					// 返回成功还是失败
	public Object value; 								// 返回参数类型
	public boolean Deserialize(byte[] szRecvBuffer)
	{
		String strResult = StringUtility.byteArray2String(szRecvBuffer);
		
		if (strResult != null)
		{
			Log.d("f6", strResult);
		}
	
		return true;
	}
}

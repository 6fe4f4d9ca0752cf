package ne.sc.scadj.yxapi;

import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import app.common.PreferenceStore;

import im.yixin.sdk.api.a_2;
import im.yixin.sdk.api.b_2;
import im.yixin.sdk.api.c_2;
import im.yixin.sdk.api.e_2;
import im.yixin.sdk.api.h_2;
import im.yixin.sdk.api.j;

import ne.sc.scadj.ShareToGetDiscount;

public class YXEntryActivity extends c_2
{
	private static final int SDK_FLAG = 0x21020001;
	private e_2 yxApi = null; 

	private Button okButton;
	private Button retryButton;
	private Button cancelButton;
	private Button shareButton;
	
	@Override
	public void a(b_2 paramBaseResponse){
		Log.i("Yixin.SDK.YXEntryActivity","onResp called: errCode=" + paramBaseResponse.a + ",errStr=" + paramBaseResponse.b + ",transaction=" + paramBaseResponse.c);
			
		// Responses whose c() is not 1 are ignored and leave the activity open.
		if ((paramBaseResponse.c() != 1)){
			return;
		}
		 
		// Each listed code shows a toast and finishes. Any other code leaves the activity open.
		switch (((h_2.b_2)paramBaseResponse).a)               
		{  
			default:  
		    break;  
			case 0:
				if(ShareToGetDiscount.isDiscountShare)
				{
					ShareToGetDiscount.onDiscountShareSucceeded();
					// Records the discount right before the success toast, only when the share was
					// started for a discount.
					PreferenceStore.putValue("haveRightToGetDiscount", "1");
				}
				Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
				finish();
				break;
			case -1:
				Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
				finish();
				break;
		 	case -2:
				Toast.makeText(this, "用户取消", Toast.LENGTH_LONG).show();
				finish();
				break;
			case -3:
				Toast.makeText(this, "发送失败", Toast.LENGTH_LONG).show();
				finish();
			    break; 
		}
	}

	@Override
	public void b(a_2 paramBaseRequest){
			 Log.i("YX-SDK-Client","onReq called: transaction=" + paramBaseRequest.a);
			 
			 // Requests whose c() is not 1 are ignored.
			 if ((paramBaseRequest.c() != 1)){
				 return;
			 }
				
			h_2.a_2 localSendMessageReq = (h_2.a_2)paramBaseRequest;
			Toast.makeText(this, localSendMessageReq.b.title, Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected e_2 c(){  
		return j.a(this,"YOUR_YIXIN_APP_ID");
	}  
}

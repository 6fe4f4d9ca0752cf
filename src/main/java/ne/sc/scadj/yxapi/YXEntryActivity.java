/*
 * Receives share-SDK callbacks after a share. onRsp handles only command type 1 responses: it
 * shows a toast for result codes 0, -1, -2 and -3 and finishes the screen, while other codes leave
 * it open. A success while ShareToGetDiscount.discountShared is set resets that screen's button
 * and stores "1" under "haveRightToGetDiscount". onReq shows an incoming type-1 request's message
 * title. getIYXAPI supplies the API object built with the app id string.
 */
package ne.sc.scadj.yxapi;

import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import app.common.PreferenceStore;

import im.yixin.sdk.api.BaseRequest;
import im.yixin.sdk.api.BaseResponse;
import im.yixin.sdk.api.BaseYXEntryActivity;
import im.yixin.sdk.api.YixinApi;
import im.yixin.sdk.api.ShareMessages;
import im.yixin.sdk.api.YXAPIFactory;

import ne.sc.scadj.ShareToGetDiscount;

public class YXEntryActivity extends BaseYXEntryActivity
{
	private static final int SDK_FLAG = 0x21020001;
	private YixinApi yxApi = null; 

	private Button okButton;
	private Button retryButton;
	private Button cancelButton;
	private Button shareButton;
	
	@Override
	public void onRsp(BaseResponse paramBaseResponse){
		Log.i("Yixin.SDK.YXEntryActivity","onResp called: errCode=" + paramBaseResponse.errCode + ",errStr=" + paramBaseResponse.errStr + ",transaction=" + paramBaseResponse.transaction);
			
		// Responses whose getCommandType() is not 1 are ignored and leave the activity open.
		if ((paramBaseResponse.getCommandType() != 1)){
			return;
		}
		 
		// The cast assumes every command type 1 response is a SendMessageResp.
		switch (((ShareMessages.SendMessageResp)paramBaseResponse).errCode)               
		{  
			default:  
		    break;  
			case 0:
				// The discount flag is granted only for a successful share while the discount
				// screen has marked one as in progress.
				if(ShareToGetDiscount.discountShared)
				{
					ShareToGetDiscount.resetDiscountButton();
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
	public void onReq(BaseRequest paramBaseRequest){
			 Log.i("YX-SDK-Client","onReq called: transaction=" + paramBaseRequest.transaction);
			 
			 // Requests whose getCommandType() is not 1 are ignored.
			 if ((paramBaseRequest.getCommandType() != 1)){
				 return;
			 }
				
			ShareMessages.SendMessageReq localSendMessageReq = (ShareMessages.SendMessageReq)paramBaseRequest;
			// Displays the title of the message carried by the incoming request.
			Toast.makeText(this, localSendMessageReq.message.title, Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected YixinApi getIYXAPI(){  
		// The second argument is the app id the SDK registers with.
		return YXAPIFactory.createYXAPI(this,"YOUR_YIXIN_APP_ID");
	}  
}

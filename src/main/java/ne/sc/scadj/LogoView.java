/*
 * Shows a logo bitmap centred on the screen and, two seconds after the view is built, runs
 * LogoDelayTask through a Handler bound to the constructing thread.
 */
package ne.sc.scadj;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;

import ne.sc.scadj.activity.GuidePaperActivity;

public class LogoView extends View {
	public static Paint paint = null;
	Bitmap logoBitmap;
	
	GuidePaperActivity activity;
	Timer timer;
	long lastTime = 0;

	public LogoView(Context context, AttributeSet set) {
		super(context, set);		
		// The context must be a GuidePaperActivity, because onDraw reads its screenWidth and
		// screenHeight. Any other context makes this cast throw ClassCastException.
		this.activity = (GuidePaperActivity) context;
		paint = new Paint();
		paint.setAntiAlias(true);
		
		logoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
		postInvalidate();	
		
		//延迟2秒
		new Handler().postDelayed(new LogoDelayTask(this), 2000L);
	}

	@Override
	public void onDraw(Canvas g) {
		super.onDraw(g);
		if(logoBitmap != null){
			// Centring uses integer division. With screenWidth 720 and a 200-pixel-wide bitmap, x
			// is 360 - 100 = 260.
			g.drawBitmap(logoBitmap, activity.screenWidth /2-logoBitmap.getWidth()/2, activity.screenHeight/2 - logoBitmap.getHeight()/2, paint);
		}

		
	}


}

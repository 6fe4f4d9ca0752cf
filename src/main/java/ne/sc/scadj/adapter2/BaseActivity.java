package ne.sc.scadj.adapter2;

import android.app.Activity;

/**
 * Base of the app's plain screens. It is a plain Activity, because the screens call
 * requestWindowFeature after super.onCreate.
 */
public class BaseActivity extends Activity {
}

/*
 * A FragmentActivity whose own behaviour is mostly at teardown: onDestroy runs the superclass
 * cleanup, asks for a garbage collection and then ends the whole process with exit status 0. A
 * public Handler, bound to the looper of the thread that constructs the activity, lets other code
 * post messages to it. It reads the integer stored under the "msg" key of each message's data
 * bundle.
 */
package ne.sc.scadj;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;

public class GameActivity extends FragmentActivity {

    public boolean finishing;
    public final Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            bundle.getInt("msg");
        }
    };

    public GameActivity() {
        finishing = false;
    }

    private String appendTimestamp(String s) {
        String s1;
        if (s == null)
            s1 = String.valueOf(System.currentTimeMillis());
        else
            s1 = (new StringBuilder()).append(s).append(System.currentTimeMillis()).toString();
        return s1;
    }

    public void handleStatus(int i) {

    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    protected void onDestroy() {
        super.onDestroy();
        System.gc();
        System.exit(0);
        finish();
    }

    public void clearState() {
        
    }
}

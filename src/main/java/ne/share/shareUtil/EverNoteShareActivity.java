/*
 * An Activity subclass that adds no fields or behavior.
 */
package ne.share.shareUtil;

import android.app.Activity;

public class EverNoteShareActivity extends Activity{
}

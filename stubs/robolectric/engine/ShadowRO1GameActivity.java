// Stand-in for the native engine: RO1GameActivity loads libRO1Mobile, which a shadowed class skips.
package engine;

import com.brilania.ro1mobile.RO1GameActivity;

import org.robolectric.annotation.Implements;

@Implements(RO1GameActivity.class)
public class ShadowRO1GameActivity extends ShadowGameActivity {
}

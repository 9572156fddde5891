// Stand-in for the native engine's analytics setup: nativeSetupFlurry logs under the tag "Engine".
package engine;

import com.brilania.android.stats.GameBehaviourLogger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GameBehaviourLogger.class)
public class ShadowGameBehaviourLogger {
	@Implementation
	protected void nativeSetupFlurry() {
		ShadowGameActivity.call("nativeSetupFlurry");
	}
}

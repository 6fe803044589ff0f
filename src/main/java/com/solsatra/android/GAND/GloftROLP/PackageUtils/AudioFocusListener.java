/*
 * Reports audio focus changes to native code: permanent or transient loss sends false, full gain
 * sends true, and any other change, such as ducking loss, is ignored.
 */
package com.solsatra.android.GAND.GloftROLP.PackageUtils;

import android.media.AudioManager;

class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

	public void onAudioFocusChange(int focusChange) {
    	switch (focusChange) {
        case AudioManager.AUDIOFOCUS_LOSS:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			JNIBridge.NativeAudioFocusChanged(false);
            break;
        case AudioManager.AUDIOFOCUS_GAIN:
			JNIBridge.NativeAudioFocusChanged(true);
            break;
        default:
            break;
    	}
	}
}

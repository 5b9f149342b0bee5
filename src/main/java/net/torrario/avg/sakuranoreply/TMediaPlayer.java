/*
 * Plays one voice clip at a time from assets through a MediaPlayer. Starting a clip first stops
 * and releases the previous player, and a clip that fails to open leaves no player, so
 * isPlayingVoice then reports false.
 */
package net.torrario.avg.sakuranoreply;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * assets のボイスを再生します。
 */
public class TMediaPlayer {
	private Context context;
	private MediaPlayer voice;

	public TMediaPlayer(Context context) {
		this.context = context;
	}

	/**
	 * 再生中のボイスを止めて、新しいボイスを再生します。
	 */
	public void playVoice(String filename) {
		// Releasing first means a new clip never plays over the old one.
		stopVoice(true);
		try (AssetFileDescriptor afd = context.getAssets().openFd(filename)) {
			voice = new MediaPlayer();
			voice.setDataSource(afd);
			voice.prepare();
			voice.start();
		} catch (IOException e) {
			voice = null;
		}
	}

	public boolean isPlayingVoice() {
		// A null player counts as not playing, which covers both the case before any clip and the
		// case after a failed or released one.
		return voice != null && voice.isPlaying();
	}

	/**
	 * @param release true ならプレイヤーも解放します
	 */
	public void stopVoice(boolean release) {
		if (voice != null) {
			voice.stop();
			// With release false the stopped player stays in the field, so isPlayingVoice keeps
			// asking it.
			if (release) {
				voice.release();
				voice = null;
			}
		}
	}
}

/*
 * Loads the scan and error beeps once into a shared SoundPool and plays them on demand; before
 * initSound runs, the play calls do nothing.
 */
package com.example.zbclient.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.example.zbclient.R;

/**
 * 扫描提示音
 */
public class VoiceHint {

	private static SoundPool s_soundPool;
	private static int s_nScanSound;
	private static int s_nErrorSound;

	public static void initSound(Context context) {
		s_soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		// Loading is asynchronous, so a play right after initSound may be silent.
		s_nScanSound = s_soundPool.load(context, R.raw.scan, 1);
		s_nErrorSound = s_soundPool.load(context, R.raw.error, 1);
	}

	/** 扫描成功 */
	public static void playSounds() {
		play(s_nScanSound);
	}

	/** 出错 */
	public static void playErrorSounds() {
		play(s_nErrorSound);
	}

	private static void play(int nSoundId) {
		if (s_soundPool != null) {
			// Plays at full volume on both channels, with no loop and at normal rate.
			s_soundPool.play(nSoundId, 1, 1, 0, 0, 1);
		}
	}
}

/*
 * Plays short sound effects from one SoundPool that all callers share through static fields. The
 * constructor releases any earlier pool, builds a new one with a single music stream and loads
 * seven raw effects into soundIdxs. soundPlay then plays one effect by index when
 * Tools.getIsAnSound allows. A SoundManager must be built before soundPlay is called, or the
 * static fields are still null.
 */
package com.drabedex.android.guli.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.drabedex.android.guli.R;

public class SoundManager {
	static Context mContext;
	private static SoundPool sp;
	private static int[] soundIdxs;

	public SoundManager(Context context) {
		mContext = context.getApplicationContext();
		// The pool of a manager built earlier is released before it is replaced.
		if (sp != null) {
			sp.release();
		}
		sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundIdxs = new int[7];
		soundIdxs[0] = sp.load(mContext, R.raw.effect1, 1);
		soundIdxs[1] = sp.load(mContext, R.raw.effect2, 1);
		soundIdxs[2] = sp.load(mContext, R.raw.effect3, 1);
		soundIdxs[3] = sp.load(mContext, R.raw.effect4, 1);
		soundIdxs[4] = sp.load(mContext, R.raw.effect5, 1);
		soundIdxs[5] = sp.load(mContext, R.raw.effect6, 1);
		soundIdxs[6] = sp.load(mContext, R.raw.effect7, 1);
	}

	/**
	 * index must be 0 to 6. SoundPool loads in the background, so a play right after construction
	 * may be silent.
	 */
	public static void soundPlay(int index) {
		if (Tools.getIsAnSound(mContext)) {
			sp.play(soundIdxs[index], 1, // 左声道音量
					1, // 右声道音量
					0, // 优先级
					0, // 循环次数，0无不循环，-1无永远循环
					1 // 回放速度，0.5-2.0之间。1为正常速度
			);
		}
	}
}

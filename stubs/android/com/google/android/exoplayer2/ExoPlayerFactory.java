// Stand-in for the ExoPlayer API that LectureChaine.initializePlayer names; the served ExoPlayer
// versions no longer have it, and a player is not rebuilt here. It only lets that code compile.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

	public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
		return new SimpleExoPlayer();
	}
}

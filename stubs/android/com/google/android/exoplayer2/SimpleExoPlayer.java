// Stand-in for the ExoPlayer API that LectureChaine.initializePlayer names; the served ExoPlayer
// versions no longer have it, and a player is not rebuilt here. It only lets that code compile.
package com.google.android.exoplayer2;

public class SimpleExoPlayer {
}

package co.selrania.android.medi.videoplayer.player

// Stand-in for PLDroidPlayer's completion listener, com.pili.pldroid.player.f (the library is not
// served; its obfuscated name kept as the project calls it): a() when the video has played to the end.
package com.pili.pldroid.player;

public interface f {
	void a();
}

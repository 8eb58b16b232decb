// Stand-in for PLDroidPlayer's prepared listener, com.pili.pldroid.player.j (the library is not
// served; its obfuscated name kept as the project calls it): a(preparedTime) when the video is
// ready to start, with the milliseconds it took since the URI was set.
package com.pili.pldroid.player;

public interface j {
	void a(int preparedTime);
}

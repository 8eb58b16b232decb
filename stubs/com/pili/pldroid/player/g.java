// Stand-in for PLDroidPlayer's error listener, com.pili.pldroid.player.g (the library is not
// served; its obfuscated name kept as the project calls it): a(errorCode) when the video cannot be
// played; true when the error was handled.
package com.pili.pldroid.player;

public interface g {
	boolean a(int errorCode);
}

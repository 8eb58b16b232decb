package io.agora.openvcall.model;

/**
 * Who the call screens are in the video engine: the own uid and the channel of the current call.
 */
public class EngineConfig {

	public int mUid;
	public String mChannel;
}

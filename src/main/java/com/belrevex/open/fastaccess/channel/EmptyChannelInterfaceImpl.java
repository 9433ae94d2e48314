package com.belrevex.open.fastaccess.channel;

/**
 * What FastSdk.getChannelInterface() answers before init: it does nothing and gives the neutral
 * answers of the base class (has* false, balance 0).
 */
public class EmptyChannelInterfaceImpl extends AbstractChannelInterfaceImpl {

	public static final EmptyChannelInterfaceImpl EMPTY_IMPL = new EmptyChannelInterfaceImpl();

	private EmptyChannelInterfaceImpl() {
		super(null);
	}

	@Override
	public ChannelInfo getChannelInfo() {
		return null;
	}

}

package com.fenvomex.q4034.utils;

/**
 * The mobile network's proxy as WeatherHelper finds it.
 */
public class NetType {
	/**
	 * These stay null, 0 and false until the setters are called.
	 */
	private String mProxy;
	private int mPort;
	private boolean mWap;

	public void setProxy(String proxy) {
		this.mProxy = proxy;
	}

	public void setPort(int port) {
		this.mPort = port;
	}

	public void setWap(boolean wap) {
		this.mWap = wap;
	}
}

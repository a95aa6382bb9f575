// Stand-in for the Baidu location options (outside library): holds what the app asks for (public fields, readable by tests).
package com.baidu.location;

public class LocationClientOption {
	/**
	 * Only Hight_Accuracy exists here; the real enum also has Battery_Saving and Device_Sensors.
	 */
	public enum LocationMode {
		Hight_Accuracy
	}

	public LocationMode mode;
	public String coorType;
	public int scanSpan;
	public boolean needAddress;

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}

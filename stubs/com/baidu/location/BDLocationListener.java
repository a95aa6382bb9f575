// Stand-in for the Baidu location listener (outside library).
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}

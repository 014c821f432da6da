// Stand-in for the camera maker's SDK utilities (com.utility): what SE_MP4 tells about an opened recording.
package com.utility;

public class FILE_INFO {
	int m_nDurationInSecond = 0;

	public int getDurationInSecond() {
		return m_nDurationInSecond;
	}
}

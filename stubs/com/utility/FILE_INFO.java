// Stand-in for the camera maker's SDK (com.utility): what SE_MP4 tells of a recording it opens.
package com.utility;

public class FILE_INFO {
	int m_nDurationInSecond = 0;

	public int getDurationInSecond() {
		return m_nDurationInSecond;
	}
}
